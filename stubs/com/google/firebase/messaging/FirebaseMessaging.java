/*
 * Stand-in for Firebase Cloud Messaging. The registry serves it, but its topic calls go to Google's
 * servers, which can't be had here. The server is not rebuilt: a topic name is checked, and the
 * auto-init flag lives in memory for the life of the process.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.regex.Pattern;

public class FirebaseMessaging {

	private static final Pattern TOPIC = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");
	private static final FirebaseMessaging instance = new FirebaseMessaging();

	private boolean autoInitEnabled = true;

	public static FirebaseMessaging getInstance() {
		return instance;
	}

	private static Task<Void> invalid(String topic) {
		return Tasks.forException(new IllegalArgumentException("Invalid topic name: " + topic));
	}

	public Task<Void> subscribeToTopic(String topic) {
		// A name that starts with /topics/ fails here, though the real library strips that prefix
		// first; a valid name succeeds with no server call.
		if (!TOPIC.matcher(topic).matches()) {
			return invalid(topic);
		}
		return Tasks.forResult(null);
	}

	public Task<Void> unsubscribeFromTopic(String topic) {
		if (!TOPIC.matcher(topic).matches()) {
			return invalid(topic);
		}
		return Tasks.forResult(null);
	}

	public boolean isAutoInitEnabled() {
		return autoInitEnabled;
	}

	public void setAutoInitEnabled(boolean enabled) {
		autoInitEnabled = enabled;
	}
}
