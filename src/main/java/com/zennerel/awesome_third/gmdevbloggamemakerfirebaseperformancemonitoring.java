/*
 * Gives GameMaker a single Firebase Performance custom trace at a time, held in the static
 * traceVal. trace_start creates and starts a new trace and replaces the stored reference. The
 * stop, metric and attribute methods all act on the most recently started trace, so trace_start
 * must run before any of them, because traceVal is null until then. The perfDebug flag controls
 * logging.
 */
package com.zennerel.awesome_third;

import android.util.Log;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

public class gmdevbloggamemakerfirebaseperformancemonitoring extends RunnerActivity
{
	//---GMS-FIREBASE-PERFORMANCE-MONITORING---
	static final int EVENT_OTHER_SOCIAL = 70;
	public static boolean perfDebug = false;
	public static Trace traceVal;
	/**
	 * Uses the same 0.5 cut-off, so 1 enables logging and 0 disables it.
	 */
	public void firebase_performance_monitoring_debug_mode(double logEnabled)
	{
		if(logEnabled >= .5) perfDebug = true;
		else perfDebug = false;
	}
	
	public void firebase_performance_monitoring_init()
	{
		// Only writes information lines to the log; no trace is created here.
		Log.i("yoyo", "Game Maker Firebase Performance Monitoring Extension. For more information check the blog post : https://extensions.example/firebase-analytics/");
		Log.i("yoyo", "For any questions and suggestions, please comment to the post. Credits would be appreciated. Have fun!");
	} 
	
	public void firebase_performance_monitoring_trace_start(String trace)
	{
		// Each call makes a new Trace object, so a later start points every following call at the
		// new trace.
		traceVal = FirebasePerformance.getInstance().newTrace(trace);
		traceVal.start();
		if(perfDebug) Log.i("yoyo", "Game Maker Firebase | Performance Monitoring : Trace <" + trace + "> is started!");
	}
	
	public void firebase_performance_monitoring_trace_stop()
	{
		traceVal.stop();
		if(perfDebug) Log.i("yoyo", "Game Maker Firebase | Performance Monitoring : Trace stopped!");
	}
	
	public void firebase_performance_monitoring_trace_increment_metric(String metricName, double howMuch)
	{
		// The cast truncates toward zero, so 2.9 adds 2 and -1.5 adds -1.
		traceVal.incrementMetric(metricName, (long) howMuch);
		if(perfDebug) Log.i("yoyo", "Game Maker Firebase | Performance Monitoring : Metric name " + metricName + " is increased by " + howMuch);
	}
	
	public void firebase_performance_monitoring_trace_put_attribute_string(String attributeName, String value)
	{
		traceVal.putAttribute(attributeName, value);
		if(perfDebug) Log.i("yoyo", "Game Maker Firebase | Performance Monitoring : Attribute name " + attributeName + " is set as " + value);
	}
}
