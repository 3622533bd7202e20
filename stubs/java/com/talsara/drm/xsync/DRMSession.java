// Stand-in for the XSync DRM library (com.talsara.drm.xsync.DRMSession): a .dcf file has no licence,
// and the session gives no playable URL.
package com.talsara.drm.xsync;

import android.net.Uri;

import java.io.File;
import java.util.Locale;

public class DRMSession {
	static final String LICENSE_URL = "http://ri.tunestore.example:8200/drm/ri/roAcquisition.jsp";
	private static final int ERROR_NO_LICENSE = 278;

	private final DRMServer server;
	private final String path;
	private DRMSessionCallBack callBack;

	DRMSession(DRMServer server, String path) {
		this.server = server;
		this.path = path;
	}

	public boolean IsDRMFile() {
		return path.toLowerCase(Locale.US).endsWith(".dcf");
	}

	public int GetLicense(LicenseData data) {
		if (!IsDRMFile()) {
			data.set(LicenseData.LicenseType.LICENSE_IS_NOT_DRM_FILE, null, server.getUserId());
			return 0;
		}
		String laUrl = LICENSE_URL + "?userId=" + Uri.encode(server.getUserId())
				+ "&contentId=" + Uri.encode(new File(path).getName());
		data.set(LicenseData.LicenseType.LICENSE_NO, laUrl, server.getUserId());
		return ERROR_NO_LICENSE;
	}

	public String GetUrl() {
		return null;
	}

	public int GetCustomDataLength() {
		return 0;
	}

	public void GetCustomData(byte[] buffer) {
	}

	public DRMSessionCallBack GetCallBack() {
		return callBack;
	}

	public void SetCallBack(DRMSessionCallBack callBack) {
		this.callBack = callBack;
	}

	public void delete() {
	}
}
