/*
 * Tests the dynamic links extension through the events it posts and the lines it logs under the
 * tag yoyo. A link is opened by setting the activity's intent and then calling init, which answers
 * with dynamic_links_deeplink: status 1 with the deep link, 0 with N/A when there is no link, or
 * -1 with FAILED for an unknown one. Short links come either from the fast call or from the
 * builder calls, which run as begin, then any parameter calls, then finish.
 */
package com.zennerel.awesome_third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import java.util.Map;

import org.junit.Test;

public class DynamicLinksTest extends GameTest {

	/**
	 * The intent must be set before init, because init is the call whose answer is read. The last
	 * deeplink event is that answer.
	 */
	private Map<String, Object> open(String uri) {
		RunnerActivity.CurrentActivity.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
		RunnerExample.dynamicLinks.firebase_dynamic_links_init();
		return last("dynamic_links_deeplink");
	}

	@Test
	public void openingLinkGivesItsDeepLink() {
		RunnerExample.dynamicLinks.firebase_dynamic_links_debug_mode(1);
		Map<String, Object> opened = open("https://game.page.link/?link=https://game.example/level/3");
		assertEquals(1.0, opened.get("status"));
		assertEquals("https://game.example/level/3", opened.get("data"));
		assertTrue(log("yoyo").endsWith("opened from an URL : https://game.example/level/3"));
	}

	@Test
	public void openingWithNoLinkOrAnUnknownOne() {
		RunnerExample.dynamicLinks.firebase_dynamic_links_init();
		assertEquals(0.0, last("dynamic_links_deeplink").get("status"));
		assertEquals("N/A", last("dynamic_links_deeplink").get("data"));
		Map<String, Object> unknown = open("https://game.page.link/unknown");
		assertEquals(-1.0, unknown.get("status"));
		assertEquals("FAILED", unknown.get("data"));
	}

	@Test
	public void quickShortLinkOpensToItsDeepLink() {
		RunnerExample.dynamicLinks.firebase_dynamic_links_shorturl_fast("https://game.page.link", "https://game.example/fast", "com.zennerel.awesome_third");
		Map<String, Object> made = last("dynamic_link_shorturl");
		assertEquals(1.0, made.get("status"));
		assertEquals(6161.0, made.get("id"));
		// The short link from the fast call resolves back to the deep link it was given.
		assertEquals("https://game.example/fast", open((String) made.get("data")).get("data"));
	}

	@Test
	public void builtShortLinkCarriesTheGivenParametersInOrder() {
		gmdevbloggamemakerfirebasedynamiclinks links = RunnerExample.dynamicLinks;
		links.firebase_dynamic_links_debug_mode(1);
		links.firebase_dynamic_links_builder_begin("https://game.page.link", "https://game.example/shop");
		// An empty argument adds no query parameter. Here the android call yields only apn and
		// amv=19, and the social meta call yields only sd=Swords.
		links.firebase_dynamic_links_builder_android_params("com.zennerel.awesome_third", "", "19");
		links.firebase_dynamic_links_builder_social_meta_params("", "Swords", "");
		links.firebase_dynamic_links_builder_analytics_params("game", "", "winter");
		links.firebase_dynamic_links_builder_finish();
		assertEquals(1.0, last("dynamic_link_shorturl_ext").get("status"));
		// The leading space anchors the match to the whole link at the end of the logged line. The
		// parameters follow in call order, with d=1 last.
		assertTrue(log("yoyo").endsWith(" https://game.page.link/?link=https://game.example/shop"
				+ "&apn=com.zennerel.awesome_third&amv=19&sd=Swords&utm_source=game&utm_campaign=winter&d=1"));
	}

	@Test
	public void longLinkWithoutLinkParameterAnswersStatusZero() {
		// An empty deep link leaves the long link without a link parameter. finish then answers
		// with status 0 and ERROR instead of a short link.
		RunnerExample.dynamicLinks.firebase_dynamic_links_builder_begin("https://game.page.link", "");
		RunnerExample.dynamicLinks.firebase_dynamic_links_builder_finish();
		assertEquals(0.0, last("dynamic_link_shorturl_ext").get("status"));
		assertEquals("ERROR", last("dynamic_link_shorturl_ext").get("data"));
	}
}
