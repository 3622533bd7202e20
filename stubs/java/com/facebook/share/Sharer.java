// Stand-in for the Facebook Android SDK 4.x (com.facebook.share.Sharer).
package com.facebook.share;

public interface Sharer {
	class Result {
	}
}
