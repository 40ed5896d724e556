/*
 * Stand-in for Firebase Performance Monitoring, which no registry here serves. The reporting server
 * is not rebuilt: a trace stopped writes what the server would receive to the log under the tag
 * FirebasePerformance.
 */
package com.google.firebase.perf.metrics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Trace {

	private static final String TAG = "FirebasePerformance";

	private final String name;
	private final Map<String, Long> metrics = new LinkedHashMap<>();
	private final Map<String, String> attributes = new LinkedHashMap<>();
	private long startNanos = -1;
	private boolean stopped;

	public Trace(String name) {
		this.name = name;
	}

	public void start() {
		startNanos = System.nanoTime();
	}

	public void stop() {
		if (startNanos < 0 || stopped) {
			Log.w(TAG, "Trace " + name + " was not started, or was stopped already: nothing is sent");
			return;
		}
		stopped = true;
		long millis = (System.nanoTime() - startNanos) / 1000000;
		Log.i(TAG, "Trace " + name + ": " + millis + " ms, metrics " + metrics + ", attributes " + attributes);
	}

	public void incrementMetric(String metricName, long by) {
		// The metric is counted here whether or not the trace has started or stopped, while the
		// real library ignores an increment outside start and stop.
		metrics.merge(metricName, by, Long::sum);
	}

	public void putAttribute(String attributeName, String value) {
		attributes.put(attributeName, value);
	}
}
