/*
 * Links the SLF decoder, a playback thread and two callbacks. Lyrics are loaded by pulling the ID3
 * tag through MP3FileTag and passing it to setSLFData, where a decoder result of 0 means success.
 * runSLF starts an SLFThread that is handed this instance. onCurrTime maps a playback time to a
 * line index and sends the current and next line to the lyrics listener. Both callbacks are
 * dereferenced without null checks, so they must be set before getCurrTime or onCurrTime is
 * called.
 */
package com.torrira.melon.slfsubs;

import java.util.Map;

import timber.log.Timber;

public class MiddleMgr {
	private MediaTimeInterface mMediaTimeInterface;	
	private LyricsChangeInterface mLyricsChangeInterface;
	private SLFThread mSLFThread;
	private SLFDecoder mSLFDecoder;
 
	public MiddleMgr() {
		mSLFDecoder = new SLFDecoder();
	}
	
	// 가사 변경 콜백 설정
	public void setLyricsChangeInterface( LyricsChangeInterface lyricsChangeInterface ) {
		mLyricsChangeInterface = lyricsChangeInterface;
	}
	public int onLyricsChangeData( int nIndex, String strOne, String strTwo) {
		return mLyricsChangeInterface.onLyricsChange( nIndex, strOne, strTwo );
	}
	
	// 재생 시간 getter 콜백 설정
	public void setMediaTimeInterface( MediaTimeInterface mediaTimeInterface ) {
		mMediaTimeInterface = mediaTimeInterface;
	}
	
	// 현재 곡 재생 시간을 얻음.
	public int getCurrTime() {
		return mMediaTimeInterface.getCurrentTime( );
	}
	
	/**
	 * Any earlier thread is signalled through setRunning(false) and its reference dropped; the old
	 * thread is not joined. A fresh thread is then started, so only the newest thread stays
	 * referenced.
	 */
	public void runSLF() { 
		if ( mSLFThread != null ) {
			mSLFThread.setRunning( false );       
			mSLFThread = null;
			Timber.d("Destroy old SLF Thread");
		}
		
		Timber.d("Create new SLF Thread");
		mSLFThread = new SLFThread( this );
		mSLFThread.setRunning(true);
        mSLFThread.start( );
	}
	// 쓰레드 해제
	public void stopSLF() {
		if ( mSLFThread != null ) {
			// The reference is cleared only while the thread reports running; a stopped thread's
			// reference is kept until runSLF replaces it.
			if ( mSLFThread.isRunning() ) {
				mSLFThread.setRunning( false );
				mSLFThread = null;
			}
		}		
	}
	
	// 미디어 플레이 현재 시간 받아서, 가사 현재 라인 가사라인으로 동기화 및 가사라인 변경 요청
	public void onCurrTime( int currTime ) {
		int nCurrentIndex = mSLFDecoder.getLineIndex( currTime );
		// A negative index means no line matches currTime, so the listener is not called.
		if(nCurrentIndex >= 0 )	{
			String str1 = mSLFDecoder.getLineLyrics( nCurrentIndex );
			String str2 = mSLFDecoder.getLineLyrics( nCurrentIndex +1 );
			onLyricsChangeData( nCurrentIndex, str1, str2 );
		}
	}
	
	// SLFTag Data set
	public int setSLFData( byte[] dataBuffer, int nBuffSize ) {
		// The decoder is created in the constructor, so in practice -10 is returned only for a
		// null buffer.
		if( ( dataBuffer == null ) || ( mSLFDecoder == null ) ) {
			return -10;
		}
		return mSLFDecoder.getSLFSampling( dataBuffer, nBuffSize  );
	}
	
	// Dump Lyrics Data
	public Lyric[] dumpData() {
		return mSLFDecoder.dumpLyrics();
	}

	public Map<Integer, String> dumpDataMap() {
		return mSLFDecoder.dumpLyricsMap();
	}

	public boolean setLyricsFromFile(String strFilePath) {
		boolean blnRes = false;
		byte[] byteLyrics = MP3FileTag.getID3V2TagBuffer( strFilePath );
		if( byteLyrics == null ) {
			Timber.d( "Error get ID3 tag" );
		} else {
			int nResult = setSLFData( byteLyrics, byteLyrics.length);
			if( nResult != 0 ) {
				Timber.d("Error Set tag buffer" );
			} else {
				blnRes = true;
			}
		}
		return blnRes;
	}

	public boolean setLyricsFromBuffer(byte[] buffer) {
		boolean blnRes = false;
		// The do-while(false) lets each failed step break out, leaving blnRes false; an empty
		// buffer is rejected before any tag parsing.
		do {
			if (buffer == null || buffer.length == 0) {
				break;
			}
			
			// copy 에러시 null return
			byte[] byteLyrics = MP3FileTag.getID3V2TagBufferFromByteArray(buffer);
			if (byteLyrics == null) {
				Timber.e("Error get ID3 tag");
				break;
			}
			
			int nResult = setSLFData(byteLyrics, byteLyrics.length);
			if (nResult != 0) {
				Timber.e("Error Set tag buffer");
				break;
			} else {
				blnRes = true;
			}
		} while (false);
		return blnRes;
	}
	
}
