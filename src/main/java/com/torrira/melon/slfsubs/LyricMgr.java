/*
 * A facade that creates one private MiddleMgr and forwards every call to it unchanged, including
 * lyric loading, callback setup, starting and stopping the sync thread, and dumps of the decoded
 * lyrics.
 */
package com.torrira.melon.slfsubs;

import java.util.Map;

public class LyricMgr {
	private MiddleMgr mMiddleMgr = new MiddleMgr();
    public LyricMgr() { }
    /**
     * Passes on MiddleMgr's result code: -10 for a null buffer, otherwise the decoder's result,
     * where 0 means success.
     */
    public int setSLFData(byte[] datasrc, int nbuffersize) { return mMiddleMgr.setSLFData(datasrc, nbuffersize); }
   
	public void setMediaTimeInterface( MediaTimeInterface mediaTimeInterface) { mMiddleMgr.setMediaTimeInterface(mediaTimeInterface); } 	
	public void setLyricsChangeInterface( LyricsChangeInterface lyricsChangeInterface ) { mMiddleMgr.setLyricsChangeInterface( lyricsChangeInterface ); } 
	
	public void runSLF() { mMiddleMgr.runSLF(); }
	public void stopSLF() { mMiddleMgr.stopSLF(); }
	
	public Lyric[] dumpData() { return mMiddleMgr.dumpData(); }
	public Map<Integer, String> dumpDataMap() { return mMiddleMgr.dumpDataMap(); }

	public boolean setLyricsFromFile(String strFilePath) {
		return mMiddleMgr.setLyricsFromFile(strFilePath);
	}
	public boolean setLyricsFromBuffer( byte[] buffer ) {
		return mMiddleMgr.setLyricsFromBuffer(buffer);
	}

}
