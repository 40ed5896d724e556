/*
 * Stand-in for Fabric Crashlytics, which no registry here serves. The crash reporting server is not
 * rebuilt: the user, keys and lines are kept in memory, and a crash writes the report that the
 * server would receive to the log under the tag Crashlytics.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Crashlytics {

	private String userIdentifier, userName, userEmail;
	/**
	 * Custom keys are kept here without limit. Fabric Crashlytics keeps at most 64 and ignores new
	 * keys beyond that.
	 */
	private final Map<String, Object> keys = new LinkedHashMap<>();
	private final List<String> lines = new ArrayList<>();

	/** The kit that Fabric started; fails when Fabric was not started with one. */
	public static Crashlytics getInstance() {
		Crashlytics kit = Fabric.getKit(Crashlytics.class);
		if (kit == null) {
			throw new IllegalStateException("Crashlytics must be started with Fabric.with first");
		}
		return kit;
	}

	public static void log(int priority, String tag, String message) {
		Log.println(priority, tag, message);
		getInstance().lines.add(tag + ": " + message);
	}

	public static void setUserIdentifier(String identifier) {
		getInstance().userIdentifier = identifier;
	}

	public static void setUserName(String name) {
		getInstance().userName = name;
	}

	public static void setUserEmail(String email) {
		getInstance().userEmail = email;
	}

	public static void setString(String key, String value) {
		getInstance().keys.put(key, value);
	}

	public static void setFloat(String key, float value) {
		getInstance().keys.put(key, value);
	}

	public static void setInt(String key, int value) {
		getInstance().keys.put(key, value);
	}

	public static void setBool(String key, boolean value) {
		getInstance().keys.put(key, value);
	}

	/** Writes the crash report to the log, then crashes. */
	public void crash() {
		Log.e("Crashlytics", "Crash report: user id=" + userIdentifier + " name=" + userName + " email=" + userEmail
				+ " keys=" + keys + " log=" + lines);
		throw new RuntimeException("Forced crash from Crashlytics.crash()");
	}
}
