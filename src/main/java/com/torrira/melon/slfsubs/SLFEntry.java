/*
 * Holds one raw lyric record, made of two 4-byte fields and its decoded text. loadEntry sizes its
 * bounds checks from the two width getters.
 */
package com.torrira.melon.slfsubs;

public class SLFEntry {
	public byte []m_btEntryLength;
	public byte []m_btEntryTime; 
	public String m_szEntryContents;

	public SLFEntry () {
		m_btEntryLength= new byte[getSizebtEntryLength()]; 
		m_btEntryTime= new byte[getSizebtEntryTime()];
		m_szEntryContents= ""; 
	}
	
	int getSizebtEntryLength() {return 4;} 
	int getSizebtEntryTime() {return 4;} 
}
