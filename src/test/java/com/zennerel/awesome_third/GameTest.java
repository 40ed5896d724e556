/*
 * Base for the instrumented tests. Before each test it launches the runner and keeps the Firebase
 * extension as gm. The helpers idle the main looper, then search every async event posted since
 * launch by its event or category name.
 */
package com.zennerel.awesome_third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.yoyogames.runner.RunnerJNILib;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Starts the runner as the example does, and reads the async events that the game would get. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

	protected FirebaseGM gm;
	/**
	 * Events are kept across calls because RunnerExample.idle hands each event out only once.
	 */
	private final List<Map<String, Object>> posted = new ArrayList<>();

	@Before
	public void launch() {
		RunnerExample.launch();
		gm = RunnerExample.firebase;
	}

	/** Idles the main looper, then gives each event since launch whose "event" or "category" is name. */
	protected List<Map<String, Object>> events(String name) {
		for (RunnerJNILib.AsyncEvent event : RunnerExample.idle()) {
			// Every event must have type 70, or the test fails.
			assertEquals(70, event.type);
			posted.add(event.map);
		}
		List<Map<String, Object>> named = new ArrayList<>();
		for (Map<String, Object> map : posted) {
			if (name.equals(map.get("event")) || name.equals(map.get("category"))) {
				named.add(map);
			}
		}
		return named;
	}

	protected Map<String, Object> last(String name) {
		List<Map<String, Object>> named = events(name);
		// This fails the test when no event of that name was posted, instead of returning null.
		assertFalse(name + " was not posted", named.isEmpty());
		return named.get(named.size() - 1);
	}

	protected Object value(String name) {
		// This is the value field of the latest matching event.
		return last(name).get("value");
	}

	/** The last line logged under tag. */
	protected static String log(String tag) {
		List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag(tag);
		assertFalse("nothing logged under " + tag, items.isEmpty());
		return items.get(items.size() - 1).msg;
	}
}
