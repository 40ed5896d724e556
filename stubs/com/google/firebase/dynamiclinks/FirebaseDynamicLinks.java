/*
 * Stand-in for Firebase Dynamic Links, which no registry here serves. The link-shortening server is
 * not rebuilt: the short links made live in memory for the life of the process.
 */
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDynamicLinks {

	private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();

	/** The long link behind each short link made: the n-th short link ends in /n. */
	private final Map<String, Uri> longLinks = new HashMap<>();

	public static FirebaseDynamicLinks getInstance() {
		return instance;
	}

	public DynamicLink.Builder createDynamicLink() {
		return new DynamicLink.Builder(this);
	}

	private static String deepLink(Uri link) {
		String deepLink = link.isHierarchical() ? link.getQueryParameter("link") : null;
		return deepLink == null || deepLink.isEmpty() ? null : deepLink;
	}

	Task<ShortDynamicLink> shorten(Uri longLink) {
		String scheme = longLink.getScheme();
		if (!("http".equals(scheme) || "https".equals(scheme)) || longLink.getHost() == null || deepLink(longLink) == null) {
			return Tasks.forException(new IllegalArgumentException("Not a long dynamic link: " + longLink));
		}
		// Each short link here is the long link's scheme and host with a counter path such as /1
		// or /2, known only to this process; the real service makes short links on its server.
		Uri shortLink = new Uri.Builder().scheme(scheme).authority(longLink.getAuthority())
				.appendPath(String.valueOf(longLinks.size() + 1)).build();
		longLinks.put(shortLink.toString(), longLink);
		return Tasks.forResult(new ShortDynamicLink(shortLink, Uri.parse(longLink + "&d=1")));
	}

	/** The link that opened the app: null with none, its deep link, or a failure for a link it does not know. */
	public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
		Uri link = intent == null ? null : intent.getData();
		if (link == null) {
			return Tasks.forResult(null);
		}
		Uri longLink = longLinks.get(link.toString());
		String deepLink = deepLink(longLink == null ? link : longLink);
		if (deepLink == null) {
			return Tasks.forException(new IllegalArgumentException("Not a dynamic link: " + link));
		}
		return Tasks.forResult(new PendingDynamicLinkData(Uri.parse(deepLink)));
	}
}
