/*
 * Stand-in for the Firebase Realtime Database, which no registry here serves. The database server
 * is not rebuilt: one JSON tree lives in memory for the life of the process.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The children at a place, ordered by a child, the key or the value (by the key when no order is
 * given), bounded and limited. Listeners are called on the main looper.
 */
public class Query {

	private static final int BY_KEY = 0, BY_CHILD = 1, BY_VALUE = 2;

	/** The whole tree: null, or a map from key to child, sorted by key. */
	static Object data;
	private static final List<Registration> registrations = new ArrayList<>();

	final List<String> path;
	private int order = BY_KEY;
	private List<String> orderChild;
	private Object start, end;
	private int limit = -1;
	private boolean fromEnd;

	Query(List<String> path) {
		this.path = path;
	}

	private Query copy() {
		Query query = new Query(path);
		query.order = order;
		query.orderChild = orderChild;
		query.start = start;
		query.end = end;
		query.limit = limit;
		query.fromEnd = fromEnd;
		return query;
	}

	private Query ordered(int order, String child) {
		// A second orderBy call replaces the first here, while Firebase throws.
		Query query = copy();
		query.order = order;
		query.orderChild = child == null ? null : DatabaseReference.split(child);
		return query;
	}

	public Query orderByChild(String path) {
		return ordered(BY_CHILD, path);
	}

	public Query orderByKey() {
		return ordered(BY_KEY, null);
	}

	public Query orderByValue() {
		return ordered(BY_VALUE, null);
	}

	private Query bounded(Object start, Object end) {
		Query query = copy();
		// A second start or end bound replaces the first here, while Firebase throws when one is
		// set twice.
		query.start = start == null ? this.start : start;
		query.end = end == null ? this.end : end;
		return query;
	}

	public Query startAt(String value) {
		return bounded(value, null);
	}

	public Query startAt(double value) {
		return bounded(value, null);
	}

	public Query endAt(String value) {
		return bounded(null, value);
	}

	public Query endAt(double value) {
		return bounded(null, value);
	}

	public Query equalTo(String value) {
		return bounded(value, value);
	}

	public Query equalTo(double value) {
		return bounded(value, value);
	}

	private Query limited(int limit, boolean fromEnd) {
		// Any limit is taken here, even zero or a second one, while Firebase throws for a limit
		// below 1 or one set twice.
		Query query = copy();
		query.limit = limit;
		query.fromEnd = fromEnd;
		return query;
	}

	public Query limitToFirst(int limit) {
		return limited(limit, false);
	}

	public Query limitToLast(int limit) {
		return limited(limit, true);
	}

	public DatabaseReference getRef() {
		return new DatabaseReference(path);
	}

	public void addValueEventListener(ValueEventListener listener) {
		Registration registration = new Registration(this, listener, null);
		registrations.add(registration);
		registration.deliver();
	}

	public void addListenerForSingleValueEvent(ValueEventListener listener) {
		DataSnapshot snapshot = snapshot();
		new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
	}

	public void addChildEventListener(ChildEventListener listener) {
		Registration registration = new Registration(this, null, listener);
		registrations.add(registration);
		registration.deliver();
	}

	/** Removes the listener from every query at this place. */
	public void removeEventListener(ValueEventListener listener) {
		// Child listeners have no remove method here, unlike Firebase, so an added
		// ChildEventListener stays registered.
		registrations.removeIf(registration -> registration.value == listener && registration.query.path.equals(path));
	}

	/** Tells every listener whose data a write has changed. */
	static void changed() {
		for (Registration registration : new ArrayList<>(registrations)) {
			registration.deliver();
		}
	}

	@SuppressWarnings("unchecked")
	private static Object get(Object node, List<String> path) {
		for (String key : path) {
			node = node instanceof Map ? ((Map<String, Object>) node).get(key) : null;
		}
		return node;
	}

	@SuppressWarnings("unchecked")
	DataSnapshot snapshot() {
		Object value = get(data, path);
		if (value instanceof Map) {
			List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) value).entrySet());
			children.sort((a, b) -> {
				int byOrder = compare(orderValue(a), orderValue(b));
				return byOrder != 0 ? byOrder : compareKeys(a.getKey(), b.getKey());
			});
			children.removeIf(child -> start != null && compare(orderValue(child), start) < 0
					|| end != null && compare(orderValue(child), end) > 0);
			if (limit >= 0 && children.size() > limit) {
				children = fromEnd ? children.subList(children.size() - limit, children.size()) : children.subList(0, limit);
			}
			Map<String, Object> kept = new LinkedHashMap<>();
			for (Map.Entry<String, Object> child : children) {
				kept.put(child.getKey(), child.getValue());
			}
			value = kept.isEmpty() ? null : kept;
		}
		return new DataSnapshot(getRef(), value);
	}

	private Object orderValue(Map.Entry<String, Object> child) {
		switch (order) {
			case BY_CHILD:
				return get(child.getValue(), orderChild);
			case BY_VALUE:
				return child.getValue();
			default:
				return child.getKey();
		}
	}

	private int compare(Object a, Object b) {
		// Under orderByKey a number bound is compared as its text, such as "3.0", while Firebase
		// throws unless key bounds are strings.
		return order == BY_KEY ? compareKeys(String.valueOf(a), String.valueOf(b)) : compareValues(a, b);
	}

	/** Missing first, then false, true, numbers, strings and objects; each kind in its own order. */
	static int compareValues(Object a, Object b) {
		int byKind = Integer.compare(kind(a), kind(b));
		if (byKind != 0) {
			return byKind;
		}
		if (a instanceof Number) {
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		}
		return a instanceof String ? ((String) a).compareTo((String) b) : 0;
	}

	private static int kind(Object value) {
		if (value == null) {
			return 0;
		}
		if (value instanceof Boolean) {
			return (Boolean) value ? 2 : 1;
		}
		return value instanceof Number ? 3 : value instanceof String ? 4 : 5;
	}

	/** Keys that are 32-bit integers sort as numbers, before every other key. */
	static int compareKeys(String a, String b) {
		Integer numberA = integerKey(a), numberB = integerKey(b);
		if (numberA != null && numberB != null) {
			return numberA.compareTo(numberB);
		}
		if (numberA != null || numberB != null) {
			return numberA != null ? -1 : 1;
		}
		return a.compareTo(b);
	}

	private static Integer integerKey(String key) {
		try {
			Integer number = Integer.valueOf(key);
			return number.toString().equals(key) ? number : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** A listener at a query, with what it was last told. */
	private static class Registration {

		final Query query;
		final ValueEventListener value;
		final ChildEventListener child;
		private boolean started;
		private Object last;
		private final Set<String> known = new HashSet<>();

		Registration(Query query, ValueEventListener value, ChildEventListener child) {
			this.query = query;
			this.value = value;
			this.child = child;
		}

		void deliver() {
			DataSnapshot snapshot = query.snapshot();
			if (value != null) {
				if (!started || !Objects.equals(last, snapshot.value)) {
					started = true;
					last = snapshot.value;
					new Handler(Looper.getMainLooper()).post(() -> value.onDataChange(snapshot));
				}
				return;
			}
			Set<String> present = new HashSet<>();
			String previous = null;
			for (DataSnapshot added : snapshot.getChildren()) {
				String key = added.getRef().getKey();
				present.add(key);
				if (known.add(key)) {
					String before = previous;
					new Handler(Looper.getMainLooper()).post(() -> child.onChildAdded(added, before));
				}
				previous = key;
			}
			known.retainAll(present);
		}
	}
}
