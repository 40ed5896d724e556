/*
 * Tests the performance monitoring extension through the line it logs under FirebasePerformance
 * when a trace stops. The line gives the trace name, elapsed ms, metrics and attributes. Only one
 * trace is held at a time.
 */
package com.zennerel.awesome_third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class PerformanceMonitoringTest extends GameTest {

	@Test
	public void traceIsReportedWithItsMetricsAndAttributes() {
		gmdevbloggamemakerfirebaseperformancemonitoring performance = RunnerExample.performance;
		performance.firebase_performance_monitoring_debug_mode(1);
		performance.firebase_performance_monitoring_init();
		performance.firebase_performance_monitoring_trace_start("load_level");
		performance.firebase_performance_monitoring_trace_increment_metric("enemies", 3);
		performance.firebase_performance_monitoring_trace_put_attribute_string("level", "3");
		performance.firebase_performance_monitoring_trace_stop();
		String trace = log("FirebasePerformance");
		assertTrue(trace, trace.matches("Trace load_level: \\d+ ms, metrics \\{enemies=3\\}, attributes \\{level=3\\}"));
	}

	@Test
	public void metricsDropFractionsAndANewTraceReplacesTheHeldOne() {
		gmdevbloggamemakerfirebaseperformancemonitoring performance = RunnerExample.performance;
		performance.firebase_performance_monitoring_trace_start("first");
		// Starting second drops first, which is never logged, as the single log line confirms.
		performance.firebase_performance_monitoring_trace_start("second");
		// Increments are truncated toward zero: 2.9 adds 2 and -1.5 adds -1, which leaves coins=1.
		performance.firebase_performance_monitoring_trace_increment_metric("coins", 2.9);
		performance.firebase_performance_monitoring_trace_increment_metric("coins", -1.5);
		performance.firebase_performance_monitoring_trace_stop();
		assertEquals(1, ShadowLog.getLogsForTag("FirebasePerformance").size());
		assertTrue(log("FirebasePerformance").matches("Trace second: \\d+ ms, metrics \\{coins=1\\}, attributes \\{\\}"));
	}
}
