/*
 * Stand-in for Firebase Authentication, which no registry here serves. The sign-in service is not
 * rebuilt: the accounts live in memory for the life of the process.
 */
package com.google.firebase.auth;

public class UserProfileChangeRequest {

	final String displayName;

	private UserProfileChangeRequest(String displayName) {
		this.displayName = displayName;
	}

	public static class Builder {

		private String displayName;

		public Builder setDisplayName(String displayName) {
			this.displayName = displayName;
			return this;
		}

		public UserProfileChangeRequest build() {
			return new UserProfileChangeRequest(displayName);
		}
	}
}
