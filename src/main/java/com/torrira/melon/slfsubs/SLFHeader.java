/*
 * Holds the fields read after the marker. The width getters fix the layout that loadFrameHeader
 * reads: 4, 2, 1 and 3 bytes before the zero-terminated string, then 4 bytes for the entry count.
 */
package com.torrira.melon.slfsubs;

public class SLFHeader {
	public byte []m_btFrameSize;
	public byte []m_btFrameHeaderFlag;
	public byte m_btEncoding; 
	public byte []m_btLanguage;
	public String m_szMineType; 
	public byte []m_btEntryCount;
	

	public SLFHeader () {
		m_btFrameSize = new byte[getSizebtFrameSize()];
		m_btFrameHeaderFlag = new byte[getSizebtFrameHeaderFlag()];
		m_btEncoding = 0;
		m_btLanguage = new byte[getSizebtLanguage()];
		m_szMineType = "";
		m_btEntryCount = new byte[getSizebtEntryCount()];		
	}
	
	 public int getSizebtFrameSize() {return 4;}
	 public int getSizebtFrameHeaderFlag() {return 2;}  
	 public int getSizebtEncoding() {return 1;} 
	 public int getSizebtLanguage() {return 3;}
	 public int getSizebtEntryCount() {return 4;}
	 
}
