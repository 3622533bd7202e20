/*
 * Every 200 ms, passes the manager's current time to its onCurrTime while the volatile flag is
 * true. Call setRunning(true) before start, or run exits at once; an interrupt is only logged.
 */
package com.torrira.melon.slfsubs;

import timber.log.Timber;

public class SLFThread extends Thread {
	
	private volatile boolean mIsRunning;
	private int mSleepRate = 200;
	
	private MiddleMgr mMiddleMgr;
	
	public SLFThread(MiddleMgr middleMgr){
		super();
		Timber.d("SLFThread");
		mMiddleMgr = middleMgr;
	}

	public void setRunning(boolean run){
		mIsRunning = run;
	}

	public boolean isRunning(){
		return mIsRunning;
	}
	
	@Override
	public void run(){
		Timber.d("SLF Thread Run");
		while(mIsRunning){
			try {
				mMiddleMgr.onCurrTime(mMiddleMgr.getCurrTime());
				sleep(mSleepRate);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
	}
}
