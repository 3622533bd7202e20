package com.torrira.melon.bean;

/**
 * The signed-in user as the login answers give it, kept by TorriRaApp.
 */
public class UserBean {
	private String usrEmail;
	private String usrGender;
	private String usrNickname;
	private String usrStatus;
	private String usrPassword;
	private int usrUserID;
	private boolean usrMelon;
	private boolean usrFacebook;
	private boolean usrGoogle;
	private boolean usrIndiHome;

	public void clear() {
		usrEmail = null;
		usrGender = null;
		usrNickname = null;
		usrStatus = null;
		usrPassword = null;
		usrUserID = 0;
		usrMelon = false;
		usrFacebook = false;
		usrGoogle = false;
		usrIndiHome = false;
	}

	public String getUsrEmail() {
		return usrEmail;
	}

	public void setUsrEmail(String usrEmail) {
		this.usrEmail = usrEmail;
	}

	public String getUsrGender() {
		return usrGender;
	}

	public void setUsrGender(String usrGender) {
		this.usrGender = usrGender;
	}

	public String getUsrNickname() {
		return usrNickname;
	}

	public void setUsrNickname(String usrNickname) {
		this.usrNickname = usrNickname;
	}

	public String getUsrStatus() {
		return usrStatus;
	}

	public void setUsrStatus(String usrStatus) {
		this.usrStatus = usrStatus;
	}

	public String getUsrPassword() {
		return usrPassword;
	}

	public void setUsrPassword(String usrPassword) {
		this.usrPassword = usrPassword;
	}

	public int getUsrUserID() {
		return usrUserID;
	}

	public void setUsrUserID(int usrUserID) {
		this.usrUserID = usrUserID;
	}

	public boolean isUsrMelon() {
		return usrMelon;
	}

	public void setUsrMelon(boolean usrMelon) {
		this.usrMelon = usrMelon;
	}

	public boolean isUsrFacebook() {
		return usrFacebook;
	}

	public void setUsrFacebook(boolean usrFacebook) {
		this.usrFacebook = usrFacebook;
	}

	public boolean isUsrGoogle() {
		return usrGoogle;
	}

	public void setUsrGoogle(boolean usrGoogle) {
		this.usrGoogle = usrGoogle;
	}

	public boolean isUsrIndiHome() {
		return usrIndiHome;
	}

	public void setUsrIndiHome(boolean usrIndiHome) {
		this.usrIndiHome = usrIndiHome;
	}
}
