/*
 * Stand-in for Firebase Authentication, which no registry here serves. The sign-in service is not
 * rebuilt: the accounts live in memory for the life of the process.
 */
package com.google.firebase.auth;

public class GetTokenResult {

	private final String token;

	GetTokenResult(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
