// Stand-in for the XSync DRM library (com.talsara.drm.xsync.DRMSessionCallBack).
package com.talsara.drm.xsync;

public class DRMSessionCallBack {

	public boolean OnError(int errorCode, String errorString) {
		return false;
	}

	public boolean OnNewConnection(DRMSession session) {
		return false;
	}
}
