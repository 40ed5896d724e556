/*
 * Stand-in for Firebase Instance ID, which no registry here serves. The server is not rebuilt: the
 * token is made once and kept in memory for the life of the process.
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
