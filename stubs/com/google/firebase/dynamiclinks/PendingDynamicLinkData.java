/*
 * Stand-in for Firebase Dynamic Links, which no registry here serves. The link-shortening server is
 * not rebuilt: the short links made live in memory for the life of the process.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class PendingDynamicLinkData {

	private final Uri link;

	PendingDynamicLinkData(Uri link) {
		this.link = link;
	}

	/** The deep link that the dynamic link carries. */
	public Uri getLink() {
		return link;
	}
}
