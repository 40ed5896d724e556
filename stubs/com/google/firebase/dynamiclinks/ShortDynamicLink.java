/*
 * Stand-in for Firebase Dynamic Links, which no registry here serves. The link-shortening server is
 * not rebuilt: the short links made live in memory for the life of the process.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class ShortDynamicLink {

	private final Uri shortLink, previewLink;

	ShortDynamicLink(Uri shortLink, Uri previewLink) {
		this.shortLink = shortLink;
		this.previewLink = previewLink;
	}

	public Uri getShortLink() {
		return shortLink;
	}

	public Uri getPreviewLink() {
		return previewLink;
	}
}
