package com.torrira.melon.bean;

import android.text.TextUtils;

/**
 * Every field is held as a string, including playTime. Getters never return null: a null or empty
 * field reads as "", so callers cannot tell unset from empty.
 */
public class StreamingInfo {

	private String sessionId;
	private String fullTrack;
	private String slfLyrics;
	private String errorCode;
	private String contentId;
	private String sampling;
	private String codecTypeCd;
	private String bitRateCd;
	private String playTime;
	
	public StreamingInfo() {
	}

	/**
	 * The arguments are all positional strings, so swapping two of them still compiles. They must
	 * follow the field order.
	 */
	public StreamingInfo(String sessionId, String fullTrack, String slfLyrics,
			String errorCode, String contentId, String sampling,
			String codecTypeCd, String bitRateCd, String playTime) {
		super();
		this.sessionId = sessionId;
		this.fullTrack = fullTrack;
		this.slfLyrics = slfLyrics;
		this.errorCode = errorCode;
		this.contentId = contentId;
		this.sampling = sampling;
		this.codecTypeCd = codecTypeCd;
		this.bitRateCd = bitRateCd;
		this.playTime = playTime;
	}

	/**
	 * @return the sessionId
	 */
	public String getSessionId() {
		// Null or "" both come back as "".
		return TextUtils.isEmpty(sessionId) ? "" : sessionId;
	}

	/**
	 * @param sessionId the sessionId to set
	 */
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * @return the fullTrack
	 */
	public String getFullTrack() {
		return TextUtils.isEmpty(fullTrack) ? "" : fullTrack;
	}

	/**
	 * @param fullTrack the fullTrack to set
	 */
	public void setFullTrack(String fullTrack) {
		this.fullTrack = fullTrack;
	}

	/**
	 * @return the slfLyrics
	 */
	public String getSlfLyrics() {
		return TextUtils.isEmpty(slfLyrics) ? "" : slfLyrics;
		
	}

	/**
	 * @param slfLyrics the slfLyrics to set
	 */
	public void setSlfLyrics(String slfLyrics) {
		this.slfLyrics = slfLyrics;
	}

	/**
	 * @return the errorCode
	 */
	public String getErrorCode() {
		return TextUtils.isEmpty(errorCode) ? "" : errorCode;
	}

	/**
	 * @param errorCode the errorCode to set
	 */
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * @return the contentId
	 */
	public String getContentId() {
		return TextUtils.isEmpty(contentId) ? "" : contentId;
	}

	/**
	 * @param contentId the contentId to set
	 */
	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	/**
	 * @return the sampling
	 */
	public String getSampling() {
		return TextUtils.isEmpty(sampling) ? "" : sampling;
	}

	/**
	 * @param sampling the sampling to set
	 */
	public void setSampling(String sampling) {
		this.sampling = sampling;
	}

	/**
	 * @return the codecTypeCd
	 */
	public String getCodecTypeCd() {
		return TextUtils.isEmpty(codecTypeCd) ? "" : codecTypeCd;
	}

	/**
	 * @param codecTypeCd the codecTypeCd to set
	 */
	public void setCodecTypeCd(String codecTypeCd) {
		this.codecTypeCd = codecTypeCd;
	}

	/**
	 * @return the bitRateCd
	 */
	public String getBitRateCd() {
		return TextUtils.isEmpty(bitRateCd) ? "" : bitRateCd;
	}

	/**
	 * @param bitRateCd the bitRateCd to set
	 */
	public void setBitRateCd(String bitRateCd) {
		this.bitRateCd = bitRateCd;
	}

	/**
	 * @return the playTime
	 */
	public String getPlayTime() {
		// Play time comes back as text, not a number. Callers must parse it, and "" means absent.
		return TextUtils.isEmpty(playTime) ? "" : playTime;
	}

	/**
	 * @param playTime the playTime to set
	 */
	public void setPlayTime(String playTime) {
		this.playTime = playTime;
	}

}
