/*
 * Stand-in for the Firebase Realtime Database, which no registry here serves. The database server
 * is not rebuilt: one JSON tree lives in memory for the life of the process.
 */
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
	/** Replaced by the current time in milliseconds as it is written. */
	public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
