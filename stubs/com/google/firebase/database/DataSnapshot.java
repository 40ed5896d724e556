/*
 * Stand-in for the Firebase Realtime Database, which no registry here serves. The database server
 * is not rebuilt: one JSON tree lives in memory for the life of the process.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The data at a place, or the children that a query keeps there, in the query's order. */
public class DataSnapshot {

	private final DatabaseReference ref;
	final Object value;

	DataSnapshot(DatabaseReference ref, Object value) {
		this.ref = ref;
		this.value = value;
	}

	public boolean exists() {
		return value != null;
	}

	public DatabaseReference getRef() {
		return ref;
	}

	/** A String, Long, Double or Boolean, or for an object node a HashMap of the same shapes. */
	public Object getValue() {
		return plain(value);
	}

	@SuppressWarnings("unchecked")
	public <T> T getValue(Class<T> type) {
		if (type == long.class) {
			return (T) Long.valueOf(((Number) value).longValue());
		}
		if (type == double.class) {
			return (T) Double.valueOf(((Number) value).doubleValue());
		}
		// This only casts, so a model class throws ClassCastException, where Firebase fills the
		// class's fields from the node.
		return type.cast(value);
	}

	@SuppressWarnings("unchecked")
	public Iterable<DataSnapshot> getChildren() {
		List<DataSnapshot> children = new ArrayList<>();
		if (value instanceof Map) {
			for (Map.Entry<String, Object> child : ((Map<String, Object>) value).entrySet()) {
				children.add(new DataSnapshot(ref.child(child.getKey()), child.getValue()));
			}
		}
		return children;
	}

	@SuppressWarnings("unchecked")
	private static Object plain(Object value) {
		if (!(value instanceof Map)) {
			return value;
		}
		HashMap<String, Object> map = new HashMap<>();
		for (Map.Entry<String, Object> child : ((Map<String, Object>) value).entrySet()) {
			map.put(child.getKey(), plain(child.getValue()));
		}
		return map;
	}
}
