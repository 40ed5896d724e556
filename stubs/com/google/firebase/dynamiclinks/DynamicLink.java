/*
 * Stand-in for Firebase Dynamic Links, which no registry here serves. The link-shortening server is
 * not rebuilt: the short links made live in memory for the life of the process.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

public class DynamicLink {

	public static class Builder {

		private final FirebaseDynamicLinks links;
		private Uri longLink = Uri.EMPTY;

		Builder(FirebaseDynamicLinks links) {
			this.links = links;
		}

		public Builder setLongLink(Uri longLink) {
			this.longLink = longLink;
			return this;
		}

		/**
		 * The link is shortened in memory by FirebaseDynamicLinks here, where the real library
		 * sends it to the Dynamic Links server.
		 */
		public Task<ShortDynamicLink> buildShortDynamicLink() {
			return links.shorten(longLink);
		}
	}
}
