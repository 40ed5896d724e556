/*
 * Stand-in for Firebase Authentication, which no registry here serves. The sign-in service is not
 * rebuilt: the accounts live in memory for the life of the process.
 */
package com.google.firebase.auth;

public class PlayGamesAuthProvider {

	public static AuthCredential getCredential(String serverAuthCode) {
		return new AuthCredential("playgames.google.com", serverAuthCode, null);
	}
}
