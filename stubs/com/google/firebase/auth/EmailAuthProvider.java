/*
 * Stand-in for Firebase Authentication, which no registry here serves. The sign-in service is not
 * rebuilt: the accounts live in memory for the life of the process.
 */
package com.google.firebase.auth;

public class EmailAuthProvider {

	public static AuthCredential getCredential(String email, String password) {
		return new AuthCredential("password", email, password);
	}
}
