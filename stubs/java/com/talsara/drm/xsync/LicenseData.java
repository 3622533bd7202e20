// Stand-in for the XSync DRM library (com.talsara.drm.xsync.LicenseData).
package com.talsara.drm.xsync;

public class LicenseData {
	public enum LicenseType {
		LICENSE_UNLIMITED, LICENSE_TERM, LICENSE_NO, LICENSE_EXPIRED, LICENSE_IS_NOT_DRM_FILE,
		LICENSE_INVALID_VERSION, LICENSE_INVALID_DOMAIN, LICENSE_INVALID_UID,
		LICENSE_INVALID_DEVICE_KEY, LICENSE_INVALID_TERM, LICENSE_ROLLBACK
	}

	private LicenseType licenseType = LicenseType.LICENSE_NO;
	private String laUrl;
	private String uid;

	public LicenseData() {
	}

	void set(LicenseType licenseType, String laUrl, String uid) {
		this.licenseType = licenseType;
		this.laUrl = laUrl;
		this.uid = uid;
	}

	public LicenseType getLicenseType() {
		return licenseType;
	}

	public String getLAURL() {
		return laUrl;
	}

	public String getUID() {
		return uid;
	}

	public String getStartDate() {
		return "";
	}

	public String getEndDate() {
		return "";
	}

	public void delete() {
	}
}
