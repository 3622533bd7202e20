package com.torrira.melon.slfsubs;

/**
 * The returned time is what MiddleMgr.onCurrTime hands to the decoder to choose the lyric line.
 */
public interface MediaTimeInterface {
    /* Call getCurrentTime() 
     * In, Out
     * params: None
     * result : return media time
     * */
	public int getCurrentTime();
}
