/*
 * Stand-in for Firebase Performance Monitoring, which no registry here serves. The reporting server
 * is not rebuilt: each trace stopped is written to the log under the tag FirebasePerformance.
 */
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformance {

	private static final FirebasePerformance instance = new FirebasePerformance();

	public static FirebasePerformance getInstance() {
		return instance;
	}

	public Trace newTrace(String name) {
		return new Trace(name);
	}
}
