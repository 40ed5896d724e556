/*
 * Stand-in for Firebase Remote Config, which no registry here serves. The server is not rebuilt:
 * its template is a JSON file named by the system property firebase.remoteconfig.template.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

	final boolean developerMode;

	private FirebaseRemoteConfigSettings(boolean developerMode) {
		this.developerMode = developerMode;
	}

	public static class Builder {

		private boolean developerMode;

		/** With developer mode on, every fetch reads the template, whatever the cache says. */
		public Builder setDeveloperModeEnabled(boolean enabled) {
			developerMode = enabled;
			return this;
		}

		public FirebaseRemoteConfigSettings build() {
			return new FirebaseRemoteConfigSettings(developerMode);
		}
	}
}
