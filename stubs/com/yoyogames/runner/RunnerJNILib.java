/*
 * Stand-in for GameMaker's runner library. The runner keeps DS maps and hands each async event to
 * the game's code; here the maps live in a list, and each posted event is kept in order for the
 * example and the tests to read.
 */
package com.yoyogames.runner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RunnerJNILib {

	/** An async event as the game receives it: its event type and its map. */
	public static class AsyncEvent {
		public final int type;
		public final Map<String, Object> map;

		AsyncEvent(int type, Map<String, Object> map) {
			this.type = type;
			this.map = map;
		}
	}

	private static final List<Map<String, Object>> maps = new ArrayList<>();
	public static final List<AsyncEvent> events = new ArrayList<>();

	public static int jCreateDsMap(String[] keys, String[] values, double[] numbers) {
		// The key, value and number arrays are ignored, so the map always starts empty, where the
		// runner fills it from them.
		maps.add(new LinkedHashMap<String, Object>());
		return maps.size() - 1;
	}

	public static void DsMapAddString(int map, String key, String value) {
		maps.get(map).put(key, value);
	}

	public static void DsMapAddDouble(int map, String key, double value) {
		maps.get(map).put(key, value);
	}

	public static void CreateAsynEventWithDSMap(int map, int type) {
		events.add(new AsyncEvent(type, maps.get(map)));
	}
}
