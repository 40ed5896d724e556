/*
 * Stand-in for Firebase Authentication, which no registry here serves. The sign-in service is not
 * rebuilt: the accounts live in memory for the life of the process.
 */
package com.google.firebase.auth;

/** Settings of a sign-in link mail: the URL that the link is built on, and whether the app handles the code. */
public class ActionCodeSettings {

	final String url;
	final boolean handleCodeInApp;

	private ActionCodeSettings(String url, boolean handleCodeInApp) {
		this.url = url;
		this.handleCodeInApp = handleCodeInApp;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {

		private String url;
		private boolean handleCodeInApp;

		public Builder setUrl(String url) {
			this.url = url;
			return this;
		}

		public Builder setHandleCodeInApp(boolean handleCodeInApp) {
			this.handleCodeInApp = handleCodeInApp;
			return this;
		}

		/** The app that opens the link; the stand-in mails the link as it is. */
		public Builder setAndroidPackageName(String packageName, boolean installIfNotAvailable, String minimumVersion) {
			return this;
		}

		/** The domain that would shorten the link; the stand-in mails the link as it is. */
		public Builder setDynamicLinkDomain(String dynamicLinkDomain) {
			return this;
		}

		public ActionCodeSettings build() {
			// Without setUrl this builds with a null URL, while Firebase throws
			// IllegalArgumentException from build.
			return new ActionCodeSettings(url, handleCodeInApp);
		}
	}
}
