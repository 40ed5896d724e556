/*
 * Stand-in for the Firebase Realtime Database, which no registry here serves. The database server
 * is not rebuilt: one JSON tree lives in memory for the life of the process.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** A place in the tree, named by the keys from the root down. Writes always succeed. */
public class DatabaseReference extends Query {

	private static int pushes;

	DatabaseReference(List<String> path) {
		super(path);
	}

	public DatabaseReference child(String pathString) {
		List<String> childPath = new ArrayList<>(path);
		// Keys with . # $ [ or ] pass here; Firebase throws for them.
		for (String key : pathString.split("/")) {
			if (!key.isEmpty()) {
				childPath.add(key);
			}
		}
		return new DatabaseReference(childPath);
	}

	public String getKey() {
		return path.isEmpty() ? null : path.get(path.size() - 1);
	}

	public DatabaseReference getParent() {
		return path.isEmpty() ? null : new DatabaseReference(path.subList(0, path.size() - 1));
	}

	/** A new child whose key sorts after every key pushed before it. */
	public DatabaseReference push() {
		pushes++;
		// Keys are -K plus a count that restarts each process, unlike Firebase's 20-character
		// time-and-random keys.
		return child(String.format("-K%09d", pushes));
	}

	public Task<Void> setValue(Object value) {
		data = put(data, path, 0, normalize(value));
		changed();
		return Tasks.forResult(null);
	}

	public Task<Void> updateChildren(Map<String, Object> children) {
		for (Map.Entry<String, Object> child : children.entrySet()) {
			data = put(data, child(child.getKey()).path, 0, normalize(child.getValue()));
		}
		changed();
		return Tasks.forResult(null);
	}

	public Task<Void> removeValue() {
		return setValue(null);
	}

	/** The tree with value at path below node, copied along the path; empty nodes vanish. */
	@SuppressWarnings("unchecked")
	private static Object put(Object node, List<String> path, int depth, Object value) {
		if (depth == path.size()) {
			return value;
		}
		TreeMap<String, Object> copy = new TreeMap<>(Query::compareKeys);
		if (node instanceof Map) {
			copy.putAll((Map<String, Object>) node);
		}
		String key = path.get(depth);
		Object child = put(copy.get(key), path, depth + 1, value);
		if (child == null) {
			copy.remove(key);
		} else {
			copy.put(key, child);
		}
		return copy.isEmpty() ? null : copy;
	}

	/** Turns a written value into the tree's shapes: maps and lists become nodes, numbers Long or Double. */
	private static Object normalize(Object value) {
		if (value instanceof List) {
			TreeMap<String, Object> node = new TreeMap<>(Query::compareKeys);
			List<?> list = (List<?>) value;
			for (int i = 0; i < list.size(); i++) {
				node.put(String.valueOf(i), list.get(i));
			}
			value = node;
		}
		if (value instanceof Map) {
			Map<?, ?> map = (Map<?, ?>) value;
			if (map.equals(ServerValue.TIMESTAMP)) {
				// Uses the device clock; Firebase sets this time on the server.
				return System.currentTimeMillis();
			}
			TreeMap<String, Object> node = new TreeMap<>(Query::compareKeys);
			for (Map.Entry<?, ?> child : map.entrySet()) {
				Object childValue = normalize(child.getValue());
				if (childValue != null) {
					node.put(String.valueOf(child.getKey()), childValue);
				}
			}
			return node.isEmpty() ? null : node;
		}
		if (value instanceof Number) {
			double number = ((Number) value).doubleValue();
			if (number == Math.rint(number) && Math.abs(number) < 9.0e18) {
				return (long) number;
			}
			return number;
		}
		// Other objects become null, so writing one removes the node; Firebase writes a class's
		// fields instead.
		return value instanceof String || value instanceof Boolean ? value : null;
	}

	static List<String> split(String pathString) {
		return FirebaseDatabase.getInstance().getReference().child(pathString).path;
	}
}
