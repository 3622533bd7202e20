// Stand-in for the Facebook Android SDK 4.x (com.facebook.GraphResponse).
package com.facebook;

public class GraphResponse {
	private final FacebookException error;

	GraphResponse(FacebookException error) {
		this.error = error;
	}

	public FacebookException getError() {
		return error;
	}
}
