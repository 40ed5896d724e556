/*
 * Stand-in for Firebase Instance ID, which no registry here serves. The server is not rebuilt: the
 * token is made once and kept in memory for the life of the process.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {

	private static final FirebaseInstanceId instance = new FirebaseInstanceId();

	private final String token = UUID.randomUUID().toString();

	public static FirebaseInstanceId getInstance() {
		return instance;
	}

	public Task<InstanceIdResult> getInstanceId() {
		return Task.success(new InstanceIdResult(token));
	}
}
