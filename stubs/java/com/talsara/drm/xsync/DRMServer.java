// Stand-in for the XSync DRM library (com.talsara.drm.xsync.DRMServer): it holds no licence for any
// file and every licence it is given is refused, so no DRM file ever plays.
package com.talsara.drm.xsync;

import java.io.File;

public class DRMServer {
	public enum State {
		Running, Stopped
	}

	static final int ERROR_INVALID_RO = 8194;

	private State state = State.Stopped;
	private String userId = "";
	private String lastError = "No licence is installed";

	public DRMServer(String root, String storagePath) {
	}

	public State GetState() {
		return state;
	}

	public boolean Start(int firstPort, int lastPort) {
		state = State.Running;
		return true;
	}

	public void Stop() {
		state = State.Stopped;
	}

	public void delete() {
		state = State.Stopped;
	}

	public void SetDeviceKey(String deviceKey) {
	}

	public void SetUserID(String userId) {
		this.userId = userId;
	}

	public void SetTimeServer(String url) {
	}

	public void SetMimeType(String extension, String mimeType) {
	}

	public DRMSession OpenSession(String name, String url) {
		if (state != State.Running) {
			lastError = "The DRM server is not running";
			return null;
		}
		if (url == null || !url.startsWith("file://") || !new File(url.substring(7)).isFile()) {
			lastError = "Content not found: " + url;
			return null;
		}
		return new DRMSession(this, url.substring(7));
	}

	public void CloseSession(DRMSession session) {
	}

	public String GetLastErrorString() {
		return lastError;
	}

	public int InstallLicense(String ro, int length) {
		lastError = "No licence: the rights object was refused";
		return ERROR_INVALID_RO;
	}

	String getUserId() {
		return userId;
	}
}
