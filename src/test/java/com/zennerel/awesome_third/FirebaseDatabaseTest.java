/*
 * Tests the FirebaseGM database functions. Each takes a reference as a JSON object whose keys "0",
 * "1", and so on hold the path segments in order; ref builds these. Writes, reads and listeners
 * answer through async events that carry the call's Id. node makes a single read and parses the
 * node JSON it returns, and items picks one listener's results out of events shared by every
 * listener of that kind. The numeric flags after a value are: push (third), post an answer event
 * (fourth) and, for setNode, update instead of replace (fifth).
 */
package com.zennerel.awesome_third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class FirebaseDatabaseTest extends GameTest {

	/**
	 * For example, ref("a","b") gives {"0":"a","1":"b"}. The checked JSONException from put
	 * becomes a test failure.
	 */
	private static String ref(String... keys) {
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < keys.length; i++) {
				json.put(String.valueOf(i), keys[i]);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return json.toString();
	}

	private JSONObject node(String... keys) throws Exception {
		gm.Firebase_DataBase_startListenerForSingle_Node_(ref(keys));
		// The single-node answer carries the node as a JSON string in its value.
		return new JSONObject((String) value("DataBase_ForSingle_Node"));
	}

	/** The values of the item events named event that carry this Id, in the order posted. */
	private List<Object> items(String event, double id) {
		List<Object> values = new ArrayList<>();
		for (Map<String, Object> item : events(event)) {
			// id is boxed to a Double, so only an Id stored as a Double with the same value
			// matches. Results from other listeners under the same event name are left out.
			if (item.get("Id").equals(id)) {
				values.add(item.get("value"));
			}
		}
		return values;
	}

	@Test
	public void writesReachTheDatabase() throws Exception {
		double id = gm.Firebase_DataBase_setString_(ref("writes", "name"), "Knight", 0, 1);
		assertEquals(id, last("DataBase_setString").get("Id"));
		assertEquals(1.0, value("DataBase_setString"));
		gm.Firebase_DataBase_setDouble_(ref("writes", "gold"), 2.5, 0, 1);
		gm.Firebase_DataBase_setTimeStamp_(ref("writes", "seen"), 0, 1);
		assertEquals(1.0, value("DataBase_setTimeStamp"));
		// trash is written with no answer event, so the only DataBase_removeValue event is the
		// removal's own.
		gm.Firebase_DataBase_setString_(ref("writes", "trash"), "bin", 0, 0);
		gm.Firebase_DataBase_removeValue_(ref("writes", "trash"));
		assertEquals(1.0, value("DataBase_removeValue"));
		JSONObject node = node("writes");
		assertEquals("Knight", node.getString("name"));
		assertEquals(2.5, node.getDouble("gold"), 0);
		// seen holds epoch milliseconds written at the time of the call, so it must exceed this
		// fixed bound.
		assertTrue(node.getLong("seen") > 1700000000000L);
		assertFalse(node.has("trash"));
	}

	@Test
	public void refJsonRoundTripsAndBadRefsAnswerMinusOne() {
		String ref = ref("a", "b");
		// DecodeRef and ref2json invert each other, including for the empty reference {}.
		assertEquals(ref, gm.ref2json(gm.Firebase_DataBase_DecodeRef(ref)));
		assertEquals("{}", gm.ref2json(gm.Firebase_DataBase_DecodeRef("{}")));
		// Keys must run 0, 1, and so on without a gap, so "0" followed by "2" is refused with -1.
		// Node JSON that is an array, and a reference that is not JSON, are refused the same way.
		assertEquals(-1.0, gm.Firebase_DataBase_setString_("{\"0\":\"a\",\"2\":\"b\"}", "x", 0, 1), 0);
		assertEquals(-1.0, gm.Firebase_DataBase_setNode_(ref, "[1]", 0, 1, 0), 0);
		assertEquals(-1.0, gm.Firebase_DataBase_startListener_String_("not json"), 0);
		assertEquals(-1.0, gm.Firebase_DataBase_removeValue_("not json"), 0);
	}

	@Test
	public void setNodePushesCallsBackAndUpdates() throws Exception {
		gm.Firebase_DataBase_setNode_(ref("nodes"), "{\"a\":1,\"b\":{\"c\":[\"x\",\"y\"]}}", 0, 1, 0);
		assertEquals(1.0, value("DataBase_setNode"));
		gm.Firebase_DataBase_setNode_(ref("nodes"), "{\"a\":2}", 0, 1, 1);
		gm.Firebase_DataBase_setNode_(ref("nodes"), "{\"p\":true}", 1, 0, 0);
		// Only the first call's answer appears under this name. The push asked for no answer, and
		// the update's answer is not posted as DataBase_setNode.
		assertEquals(1, events("DataBase_setNode").size());
		JSONObject node = node("nodes");
		assertEquals(2, node.getInt("a"));
		// The array ["x","y"] is stored keyed by index, so it reads back as {"0":"x","1":"y"}.
		assertEquals("y", node.getJSONObject("b").getJSONObject("c").getString("1"));
		node.remove("a");
		node.remove("b");
		// Once a and b are removed, only the pushed child remains. Its key is generated, so it is
		// found as the first key left.
		assertTrue(node.getJSONObject(node.keys().next()).getBoolean("p"));
	}

	@Test
	public void referenceExists() {
		gm.Firebase_DataBase_setString_(ref("present"), "yes", 0, 0);
		double id = gm.Firebase_DataBase_ReferenceExists_(ref("present"));
		assertEquals(id, last("DataBase_ReferenceExists").get("Id"));
		assertEquals(1.0, last("DataBase_ReferenceExists").get("exists"));
		gm.Firebase_DataBase_ReferenceExists_(ref("absent"));
		assertEquals(0.0, last("DataBase_ReferenceExists").get("exists"));
	}

	@Test
	public void liveListenersReportUntilRemoved() throws Exception {
		double nameId = gm.Firebase_DataBase_startListener_String_(ref("live", "name"));
		// A listener on an absent path answers at once with exists 0.
		assertEquals(0.0, last("DataBase_String").get("exists"));
		gm.Firebase_DataBase_startListener_Double_(ref("live", "gold"));
		gm.Firebase_DataBase_startListener_Node_(ref("live"));
		gm.Firebase_DataBase_startListener_Child(ref("livechat"));
		gm.Firebase_DataBase_setString_(ref("live", "name"), "Knight", 0, 0);
		gm.Firebase_DataBase_setDouble_(ref("live", "gold"), 2.5, 0, 0);
		// The third argument 1 pushes "hello" under a new key, which the child listener on
		// livechat reports.
		gm.Firebase_DataBase_setString_(ref("livechat"), "hello", 1, 0);
		assertEquals("Knight", value("DataBase_String"));
		assertEquals(2.5, value("DataBase_Double"));
		assertEquals(2.5, new JSONObject((String) value("DataBase_Node")).getDouble("gold"), 0);
		assertEquals("hello", value("DataBase_Child"));
		gm.Firebase_DataBase_RemoveListener_(nameId);
		int strings = events("DataBase_String").size();
		gm.Firebase_DataBase_setString_(ref("live", "name"), "Rogue", 0, 0);
		assertEquals(strings, events("DataBase_String").size());
		gm.Firebase_DataBase_RemoveAllListeners_();
		int doubles = events("DataBase_Double").size();
		gm.Firebase_DataBase_setDouble_(ref("live", "gold"), 3, 0, 0);
		assertEquals(doubles, events("DataBase_Double").size());
	}

	@Test
	public void singleReads() throws Exception {
		gm.Firebase_DataBase_setNode_(ref("single"), "{\"name\":\"Knight\",\"gold\":2.5,\"bag\":{\"keys\":2}}", 0, 0, 0);
		gm.Firebase_DataBase_startListenerForSingle_String_(ref("single", "name"));
		assertEquals("Knight", value("DataBase_ForSingle_String"));
		gm.Firebase_DataBase_startListenerForSingle_Double_(ref("single", "gold"));
		assertEquals(2.5, value("DataBase_ForSingle_Double"));
		assertEquals("{\"keys\":2}", node("single", "bag").toString());
		gm.Firebase_DataBase_startListenerForSingle_String_(ref("single", "none"));
		assertEquals(0.0, last("DataBase_ForSingle_String").get("exists"));
	}

	@Test
	public void orderedQueriesKeepOrderBoundsAndLimits() {
		gm.Firebase_DataBase_setNode_(ref("ranking"), "{\"ann\":{\"score\":30,\"name\":\"ann\"},\"bob\":{\"score\":10,\"name\":\"bob\"},"
				+ "\"cid\":{\"score\":20,\"name\":\"cid\"},\"dan\":{\"name\":\"dan\"}}", 0, 0, 0);
		// Ordering by child score puts dan, which has no score, first, then bob 10, cid 20 and ann
		// 30. Limit type 1 with 2 keeps the last two, cid and ann.
		double live = gm.Firebase_DataBase_startListener_Ordened_(0, "score", -1, "", -1, "", 1, 2, ref("ranking"));
		assertEquals(Arrays.asList("{\"score\":20,\"name\":\"cid\"}", "{\"score\":30,\"name\":\"ann\"}"), items("DataBase_Ordened", live));
		gm.Firebase_DataBase_setNode_(ref("ranking", "eve"), "{\"score\":40}", 0, 0, 0);
		// The live listener reports the new eve child, and then ends that round with
		// DataBase_Ordened_End carrying its Id.
		assertEquals("{\"score\":40}", last("DataBase_Ordened").get("value"));
		assertEquals(live, last("DataBase_Ordened_End").get("Id"));
		// Ordering by name, start type 0 at "b" drops ann, and end type 1 at "d" drops dan,
		// because "dan" sorts after "d". Limit type 0 with 5 keeps the first five, leaving bob and
		// cid.
		double byName = gm.Firebase_DataBase_startListenerForSingle_Ordened_(0, "name", 0, "b", 1, "d", 0, 5, ref("ranking"));
		assertEquals(Arrays.asList("{\"score\":10,\"name\":\"bob\"}", "{\"score\":20,\"name\":\"cid\"}"), items("DataBase_ForSingle_Ordened", byName));
		// Scores from 15 to 30 match cid 20 and ann 30. Limit type 0 with 1 keeps the first, cid.
		double byScore = gm.Firebase_DataBase_startListenerForSingle_Ordened_FilterDouble(0, "score", 0, 15, 1, 30, 0, 1, ref("ranking"));
		assertEquals(Arrays.asList("{\"score\":20,\"name\":\"cid\"}"), items("DataBase_ForSingle_Ordened", byScore));
		double none = gm.Firebase_DataBase_startListenerForSingle_Ordened_FilterDouble(0, "score", 2, 99, -1, 0, -1, 0, ref("ranking"));
		// When nothing matches, the _Start event's value is 0 and no item events follow.
		assertEquals(0.0, last("DataBase_ForSingle_Ordened_Start").get("value"));
		assertEquals(0, items("DataBase_ForSingle_Ordened", none).size());
	}

	@Test
	public void valuesAndKeysSortByKindThenValue() {
		gm.Firebase_DataBase_setNode_(ref("kinds"), "{\"1\":\"b\",\"10\":5,\"9\":true,\"a\":\"a\",\"x\":2.5,\"y\":false}", 0, 0, 0);
		double byValue = gm.Firebase_DataBase_startListenerForSingle_Ordened_(2, "", -1, "", -1, "", -1, 0, ref("kinds"));
		// Ordering by value (type 2) sorts booleans, then numbers, then strings, each ascending.
		assertEquals(Arrays.asList("false", "true", "2.5", "5", "a", "b"), items("DataBase_ForSingle_Ordened", byValue));
		double byKey = gm.Firebase_DataBase_startListenerForSingle_Ordened_(1, "", 0, "9", -1, "", 0, 4, ref("kinds"));
		// Ordering by key (type 1) puts integer keys first in numeric order (1, 9, 10), then
		// string keys (a, x, y). Starting at "9" and keeping four gives 9, 10, a and x.
		assertEquals(Arrays.asList("true", "5", "a", "2.5"), items("DataBase_ForSingle_Ordened", byKey));
	}
}
