// Stand-in for the XSync DRM library (com.talsara.drm.xsync.LicenseResult): an empty result container.
package com.talsara.drm.xsync;

public class LicenseResult {

	public LicenseResult() {
	}

	public int getResult() {
		return 0;
	}

	public String getDescription() {
		return "";
	}

	public void delete() {
	}
}
