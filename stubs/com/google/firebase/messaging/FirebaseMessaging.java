/*
 * Stand-in for Firebase Cloud Messaging, which no registry here serves. The server is not rebuilt:
 * the subscribed topics and the auto-init flag live in memory for the life of the process.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class FirebaseMessaging {

	private static final Pattern TOPIC = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");
	private static final FirebaseMessaging instance = new FirebaseMessaging();

	private final Set<String> topics = new HashSet<>();
	private boolean autoInitEnabled = true;

	public static FirebaseMessaging getInstance() {
		return instance;
	}

	private static Task<Void> invalid(String topic) {
		return Task.failure(new IllegalArgumentException("Invalid topic name: " + topic));
	}

	public Task<Void> subscribeToTopic(String topic) {
		if (!TOPIC.matcher(topic).matches()) {
			return invalid(topic);
		}
		topics.add(topic);
		return Task.success(null);
	}

	public Task<Void> unsubscribeFromTopic(String topic) {
		if (!TOPIC.matcher(topic).matches()) {
			return invalid(topic);
		}
		topics.remove(topic);
		return Task.success(null);
	}

	public boolean isAutoInitEnabled() {
		return autoInitEnabled;
	}

	public void setAutoInitEnabled(boolean enabled) {
		autoInitEnabled = enabled;
	}
}
