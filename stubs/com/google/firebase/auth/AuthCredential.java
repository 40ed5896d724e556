/*
 * Stand-in for Firebase Authentication, which no registry here serves. The sign-in service is not
 * rebuilt: the accounts live in memory for the life of the process.
 */
package com.google.firebase.auth;

/**
 * A provider and what proves the account to it: an email and a password for "password", a token
 * or a code for the others.
 */
public class AuthCredential {

	/**
	 * These fields are read only inside the package; this credential has no getProvider or
	 * getSignInMethod, unlike Firebase's.
	 */
	final String provider;
	final String key;
	final String password;

	AuthCredential(String provider, String key, String password) {
		this.provider = provider;
		this.key = key;
		this.password = password;
	}
}
