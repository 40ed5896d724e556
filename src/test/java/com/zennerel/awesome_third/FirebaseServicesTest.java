/*
 * Tests the smaller FirebaseGM services: the user-message toast, remote config loaded from a
 * template file named by a system property, analytics lines under FirebaseAnalytics, the messaging
 * token and topics, auto-init, and Crashlytics keys and reports. The game passes flags as doubles,
 * and these tests fix where each flag turns true. Auto-init and the Crashlytics booleans need more
 * than 0.5, while 0.4 already turns analytics off.
 */
package com.zennerel.awesome_third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class FirebaseServicesTest extends GameTest {

	@Test
	public void userMessageShowsAToast() {
		gm.Firebase_UserMessage_("Hello from the game");
		// This idles the looper so the queued toast is shown. The empty name matches no event.
		events("");
		assertEquals("Hello from the game", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void remoteConfigFetchesAndActivatesTheTemplate() {
		// The property is set before Firebase_Test and the fetch, so the fetch loads this
		// template.
		System.setProperty(FirebaseRemoteConfig.TEMPLATE_PROPERTY, "example/remote_config.json");
		gm.Firebase_Test();
		gm.Firebase_RemoteConfig_fetch_();
		assertEquals(1.0, value("RemoteConfig_fetch"));
		assertEquals("Welcome back!", gm.Firebase_RemoteConfig_getString_("welcome"));
		assertEquals(150, gm.Firebase_RemoteConfig_getDouble_("coins"), 0);
	}

	@Test
	public void missingTemplateFailsAndAbsentKeysAreEmpty() {
		FirebaseRemoteConfig.getInstance().setConfigSettings(new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(true).build());
		System.setProperty(FirebaseRemoteConfig.TEMPLATE_PROPERTY, "example/no_such_template.json");
		gm.Firebase_RemoteConfig_fetch_();
		assertEquals(0.0, value("RemoteConfig_fetch"));
		// After a failed fetch, a key with no value reads as an empty string or as 0.
		assertEquals("", gm.Firebase_RemoteConfig_getString_("absent"));
		assertEquals(0, gm.Firebase_RemoteConfig_getDouble_("absent"), 0);
	}

	@Test
	public void analyticsLogsTypedParameters() {
		gm.Firebase_Analytics_Enabled_(1);
		gm.Firebase_Analytics_logEvent_("level_up", "{\"hero\":\"knight\",\"level\":4.9,\"score\":12.5}",
				"{\"hero\":\"string\",\"level\":\"long\",\"score\":\"double\"}");
		// Each parameter is converted by its declared type. long drops the fraction, so 4.9
		// becomes 4, while double keeps 12.5.
		assertEquals("level_up: hero=knight (String) level=4 (Long) score=12.5 (Double)", log("FirebaseAnalytics"));
	}

	@Test
	public void analyticsLeavesOutUntypedParametersAndStopsWhenDisabled() {
		gm.Firebase_Analytics_Enabled_(1);
		gm.Firebase_Analytics_logEvent_("shop", "{\"item\":\"sword\",\"price\":3,\"count\":2}", "{\"item\":\"text\",\"price\":\"double\"}");
		// item's type "text" is not one the logger accepts, and count has no type, so both are
		// left out. price 3 as a double logs 3.0.
		assertEquals("shop: price=3.0 (Double)", log("FirebaseAnalytics"));
		gm.Firebase_Analytics_logEvent_("broken", "not json", "{}");
		// A values string that is not JSON logs only the event name.
		assertEquals("broken:", log("FirebaseAnalytics"));
		// 0.4 turns logging off, so hidden never reaches the log and the last line is still
		// "broken:".
		gm.Firebase_Analytics_Enabled_(0.4);
		gm.Firebase_Analytics_logEvent_("hidden", "{}", "{}");
		gm.Firebase_Analytics_Enabled_(1);
		assertEquals("broken:", log("FirebaseAnalytics"));
	}

	@Test
	public void messagingTokenStaysTheSame() {
		gm.Firebase_FCM_getToken_();
		String token = (String) value("FCM_getToken");
		assertFalse(token.isEmpty());
		gm.Firebase_FCM_getToken_();
		assertEquals(token, value("FCM_getToken"));
	}

	@Test
	public void topicsSubscribeAndRefuseInvalidNames() {
		gm.Firebase_FCM_subscribeToTopic_("news");
		assertEquals(1.0, value("FCM_subscribeToTopic"));
		gm.Firebase_FCM_unsubscribeFromTopic_("news");
		// An unsubscribe answer reports its result in exists instead of value.
		assertEquals(1.0, last("FCM_unsubscribeFromTopic").get("exists"));
		gm.Firebase_FCM_subscribeToTopic_("bad topic!");
		assertEquals(0.0, value("FCM_subscribeToTopic"));
		// An invalid topic name answers with value 0 and exists 0.
		assertEquals(0.0, last("FCM_subscribeToTopic").get("exists"));
	}

	@Test
	public void autoInitFollowsTheHalfThreshold() {
		// Exactly 0.5 still counts as off; only values above 0.5 turn auto-init on.
		gm.Firebase_FCM_setAutoInitEnabled_(0.5);
		assertEquals(0.0, gm.Firebase_FCM_isAutoInitEnabled_(), 0);
		gm.Firebase_FCM_setAutoInitEnabled_(0.51);
		assertEquals(1.0, gm.Firebase_FCM_isAutoInitEnabled_(), 0);
	}

	@Test
	public void crashReportCarriesTheUserKeysAndLines() {
		gm.Firebase_Crashlytics_startWithAPIKey("key");
		gm.Firebase_Crashlytics_log("entered the shop");
		gm.Firebase_Crashlytics_setUserIdentifier("player-7");
		gm.Firebase_Crashlytics_setUserName("Seven");
		gm.Firebase_Crashlytics_setUserEmail("seven@crash.example");
		gm.Firebase_Crashlytics_setString("weapon", "sword");
		// Narrowing to float turns 1.23456789 into 1.2345679. The integer key truncates -3.9
		// toward zero, giving -3. The boolean 0.5 is false and 0.6 is true.
		gm.Firebase_Crashlytics_setFloat("speed", 1.23456789);
		gm.Firebase_Crashlytics_setInt("lives", -3.9);
		gm.Firebase_Crashlytics_setBoolean("boss", 0.5);
		gm.Firebase_Crashlytics_setBoolean("shield", 0.6);
		// The last line logged under GML is still the one from Crashlytics_log.
		gm.Firebase_Crashlytics_throwException();
		assertEquals("entered the shop", log("GML"));
		assertThrows(RuntimeException.class, () -> gm.Firebase_Crashlytics_crash("report"));
		String report = log("Crashlytics");
		assertTrue(report, report.contains("user id=player-7 name=Seven email=seven@crash.example"));
		assertTrue(report, report.contains("weapon=sword, speed=1.2345679, lives=-3, boss=false, shield=true"));
		assertTrue(report, report.contains("GML: entered the shop"));
	}

	@Test
	public void forcedCrashReportsThenThrows() {
		assertThrows(RuntimeException.class, () -> gm.Firebase_Crashlytics_crash("boom"));
		// A forced crash writes exactly one report line before it throws.
		assertEquals(1, ShadowLog.getLogsForTag("Crashlytics").size());
	}
}
