/*
 * Stand-in for Firebase Instance ID. The registry serves it, but its token comes from Google's
 * servers, which can't be had here. The server is not rebuilt: the token is made once and kept in
 * memory for the life of the process.
 */
package com.google.firebase.iid;

public class InstanceIdResult {

	private final String token;

	InstanceIdResult(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
