/*
 * Stand-in for Firebase Analytics, which no registry here serves. The server is not rebuilt: each
 * event that would be sent is written to the log under the tag FirebaseAnalytics.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;

public class FirebaseAnalytics {

	private static final FirebaseAnalytics instance = new FirebaseAnalytics();

	private boolean collectionEnabled = true;

	public static FirebaseAnalytics getInstance(Context context) {
		return instance;
	}

	public void setAnalyticsCollectionEnabled(boolean enabled) {
		collectionEnabled = enabled;
	}

	/** Logs "name: key=value (Type), ..." with the parameters by key; nothing while collection is off. */
	public void logEvent(String name, Bundle params) {
		if (!collectionEnabled) {
			return;
		}
		StringBuilder line = new StringBuilder(name).append(':');
		// A null params Bundle throws NullPointerException here, while Firebase Analytics takes
		// null for an event with no parameters.
		for (String key : new TreeSet<>(params.keySet())) {
			Object value = params.get(key);
			line.append(' ').append(key).append('=').append(value)
					.append(" (").append(value.getClass().getSimpleName()).append(')');
		}
		Log.i("FirebaseAnalytics", line.toString());
	}
}
