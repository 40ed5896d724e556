/*
 * Connects Firebase Dynamic Links to the GameMaker runner: it reads the deep link the current
 * activity was opened with, and it builds long dynamic-link URLs and asks Firebase to shorten
 * them. Each result comes back later in a Firebase callback and is sent to the game as a new ds
 * map, posted through RunnerJNILib as an async event with "category", "status" and "data" keys.
 * The builder methods share the static string dynaLinkStrExt, so the calls must go in order:
 * builder_begin, then any of the parameter methods, then builder_finish. The dynaDebugMode flag
 * only controls logging.
 */
package com.zennerel.awesome_third;

import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.yoyogames.runner.RunnerJNILib;

public class gmdevbloggamemakerfirebasedynamiclinks extends RunnerActivity
{
	//---GMS-FIREBASE-DYNAMIC-LINKS---
	public static boolean dynaDebugMode = true;
	/**
	 * GameMaker passes booleans as doubles, so 0.5 is the cut-off: 1 turns logging on, while 0 or
	 * 0.4 turns it off.
	 */
	public void firebase_dynamic_links_debug_mode(double logEnabled)
	{
		if(logEnabled >= .5) dynaDebugMode = true;
		else dynaDebugMode = false;
	}
	
	private static final int EVENT_OTHER_SOCIAL = 70;
	/**
	 * Sends exactly one "dynamic_links_deeplink" event per call: status 1 with the link, 0 with
	 * "N/A" when there is no link data, or -1 with "FAILED" when the lookup fails. The listeners
	 * are tied to CurrentActivity, so the Tasks API drops them when that activity stops.
	 */
	public void firebase_dynamic_links_init()
	{
		FirebaseDynamicLinks.getInstance()
		.getDynamicLink(CurrentActivity.getIntent())
		.addOnSuccessListener(CurrentActivity, new OnSuccessListener<PendingDynamicLinkData>() {
			@Override
			public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
				
				// A null result is treated as "opened without a dynamic link", not as an error;
				// only the failure listener reports -1.
				if( pendingDynamicLinkData != null )//We checked if data exists. If it does, send the data with category and status values
				{
					String deepLink = pendingDynamicLinkData.getLink().toString();
					// Each event gets a fresh map; its index is handed straight to
					// CreateAsynEventWithDSMap after the keys are filled in.
					int dsMapIndex = RunnerJNILib.jCreateDsMap(null, null, null);
					RunnerJNILib.DsMapAddString(dsMapIndex, "category", "dynamic_links_deeplink");
					RunnerJNILib.DsMapAddString(dsMapIndex, "data", deepLink);
					RunnerJNILib.DsMapAddDouble(dsMapIndex, "status", 1);
					RunnerJNILib.CreateAsynEventWithDSMap(dsMapIndex, EVENT_OTHER_SOCIAL);
					if(dynaDebugMode) Log.i("yoyo", "Game Maker Firebase | Dynamic Links : The app is opened from an URL : " + deepLink);
				}else //No data
				{
					int dsMapIndex = RunnerJNILib.jCreateDsMap(null, null, null);
					RunnerJNILib.DsMapAddString(dsMapIndex, "category", "dynamic_links_deeplink");
					RunnerJNILib.DsMapAddString(dsMapIndex, "data", "N/A");
					RunnerJNILib.DsMapAddDouble(dsMapIndex, "status", 0);
					RunnerJNILib.CreateAsynEventWithDSMap(dsMapIndex, EVENT_OTHER_SOCIAL);
					if(dynaDebugMode) Log.i("yoyo", "Game Maker Firebase | Dynamic Links : The app is not opened from a DeepLink");
				}				
			}
		})
		.addOnFailureListener(CurrentActivity, new OnFailureListener() { //Something went wrong
			@Override
		    public void onFailure (@NonNull Exception e)
			{
				int dsMapIndex = RunnerJNILib.jCreateDsMap(null, null, null);
				RunnerJNILib.DsMapAddString(dsMapIndex, "category", "dynamic_links_deeplink");
				RunnerJNILib.DsMapAddString(dsMapIndex, "data", "FAILED");
				RunnerJNILib.DsMapAddDouble(dsMapIndex, "status", -1);
				RunnerJNILib.CreateAsynEventWithDSMap(dsMapIndex, EVENT_OTHER_SOCIAL);
				if(dynaDebugMode) Log.i("yoyo", "Game Maker Firebase | Dynamic Links : Failed to get the DeepLink data of the app. Error : " + e.toString());
			}			
		});
	}
	
	/**
	 * Builds the long link by plain string joining and then shortens it in one call. For example,
	 * prefix P, linkTo L and androidparam A give "P/?link=L&apn=A". The result arrives as a
	 * "dynamic_link_shorturl" event.
	 */
	public void firebase_dynamic_links_shorturl_fast(String prefix, String linkTo, String androidparam)
	{
		//Create the dynamic link first
		String yoDynaLink = prefix + "/?link=" + linkTo;
		// An empty androidparam leaves out the apn parameter entirely, so the link carries no
		// Android package.
		if(!"".equals(androidparam)) yoDynaLink = yoDynaLink + "&apn=" + androidparam ; //Add the Android package parameter
		if(dynaDebugMode) Log.i("yoyo", "Game Maker Firebase | Dynamic Links : Long URL is created as " + yoDynaLink + ". Shortening now...");
		FirebaseDynamicLinks.getInstance()
		.createDynamicLink()
		.setLongLink(Uri.parse(yoDynaLink))
		.buildShortDynamicLink()
		.addOnCompleteListener(this, new OnCompleteListener<ShortDynamicLink>() {
		@Override
		public void onComplete(@NonNull Task<ShortDynamicLink> task) {
			if (task.isSuccessful())
			{
				// Short link created
				Uri shortLink = task.getResult().getShortLink();
				// The preview link is used only in the debug log and is never sent to the game.
				Uri flowchartLink = task.getResult().getPreviewLink();
				if(dynaDebugMode) Log.i("yoyo", "Game Maker Firebase | Dynamic Links : Short URL is created as " + shortLink.toString()
				+ "For debugging purposes, use " + flowchartLink.toString());
				//Pass short URL to Game Maker
				int dsMapIndex = RunnerJNILib.jCreateDsMap(null, null, null);
				// Both shortening paths use id 6161, so the game must read "category" to tell a
				// fast link from a builder link.
				RunnerJNILib.DsMapAddDouble(dsMapIndex, "id", 6161); //Constant ID of 6161 dynamic_link_shorturl
				RunnerJNILib.DsMapAddString(dsMapIndex, "category", "dynamic_link_shorturl");
				RunnerJNILib.DsMapAddDouble(dsMapIndex, "status", 1); //1: Success
				RunnerJNILib.DsMapAddString(dsMapIndex, "data",  shortLink.toString());
				RunnerJNILib.CreateAsynEventWithDSMap(dsMapIndex, EVENT_OTHER_SOCIAL);
			}else{ //Failed. Pass status=0 to Game Maker
				if(dynaDebugMode) Log.i("yoyo", "GMFirebase | Dynamic Links : Couldn't create the Short URL!");
				int dsMapIndex = RunnerJNILib.jCreateDsMap(null, null, null);
				RunnerJNILib.DsMapAddDouble(dsMapIndex, "id", 6161); //Constant ID of 6161 dynamic_link_shorturl
				RunnerJNILib.DsMapAddString(dsMapIndex, "category", "dynamic_link_shorturl");
				RunnerJNILib.DsMapAddDouble(dsMapIndex, "status", 0); //0: Fail
				RunnerJNILib.DsMapAddString(dsMapIndex, "data",  "ERROR");
				RunnerJNILib.CreateAsynEventWithDSMap(dsMapIndex, EVENT_OTHER_SOCIAL);
			}
		}
		});
	}
	
	/**
	 * Static, so every instance shares one build in progress; starting a second build before
	 * finishing the first mixes their parameters.
	 */
	public static String dynaLinkStrExt = ""; //String to use with advanced dynamic link creation via the builder functions
	/**
	 * Overwrites whatever a previous unfinished build left behind, so an abandoned build is simply
	 * discarded.
	 */
	public void firebase_dynamic_links_builder_begin(String prefix, String linkTo)
	{
		dynaLinkStrExt = ""; //Clear first
		dynaLinkStrExt = prefix + "/?link=" + linkTo; //Add the base
	}
	
	/**
	 * Each empty argument skips its parameter. Parameters are appended in call order, so calling
	 * this twice adds duplicate keys.
	 */
	public void firebase_dynamic_links_builder_android_params(String androidparam, String fallback, String minVersion)
	{
		if(!"".equals(androidparam)) dynaLinkStrExt = dynaLinkStrExt + "&apn=" + androidparam ; //Add androidparam
		if(!"".equals(fallback)) dynaLinkStrExt = dynaLinkStrExt + "&afl=" + fallback ; //Add fallback URL
		if(!"".equals(minVersion)) dynaLinkStrExt = dynaLinkStrExt + "&amv=" + minVersion ; //Add minimum App version
	}
	
	/**
	 * Works like the Android parameters: an empty string omits st, sd or si, and any other value
	 * is appended as given.
	 */
	public void firebase_dynamic_links_builder_social_meta_params(String title, String description, String thumbnail)
	{
		if(!"".equals(title)) dynaLinkStrExt = dynaLinkStrExt + "&st=" + title ; //Add title for social meta
		if(!"".equals(description)) dynaLinkStrExt = dynaLinkStrExt + "&sd=" + description ; //Add description for social meta
		if(!"".equals(thumbnail)) dynaLinkStrExt = dynaLinkStrExt + "&si=" + thumbnail ; //Add thumbnail for social meta
	}
	
	/**
	 * Adds the utm_source, utm_medium and utm_campaign values only when they are not empty.
	 */
	public void firebase_dynamic_links_builder_analytics_params(String source, String medium, String campaign)
	{
		if(!"".equals(source)) dynaLinkStrExt = dynaLinkStrExt + "&utm_source=" + source ; //Add source for analytics
		if(!"".equals(medium)) dynaLinkStrExt = dynaLinkStrExt + "&utm_medium=" + medium ; //Add medium for analytics
		if(!"".equals(campaign)) dynaLinkStrExt = dynaLinkStrExt + "&utm_campaign=" + campaign ; //Add campaign for analytics
	}
	
	/**
	 * Shortens the accumulated link and reports the result as a "dynamic_link_shorturl_ext" event.
	 * Calling this without builder_begin uses whatever is in dynaLinkStrExt, which is an empty
	 * string after the last finish.
	 */
	public void firebase_dynamic_links_builder_finish()
	{
		if(dynaDebugMode) Log.i("yoyo", "Game Maker Firebase | Dynamic Links : Long URL is created as " + dynaLinkStrExt + ". Shortening now...");
		// The string is parsed into a Uri before the request is queued, so clearing dynaLinkStrExt
		// straight after this chain does not affect the link being shortened.
		FirebaseDynamicLinks.getInstance()
		.createDynamicLink()
		.setLongLink(Uri.parse(dynaLinkStrExt))
		.buildShortDynamicLink()
		.addOnCompleteListener(this, new OnCompleteListener<ShortDynamicLink>() {
		@Override
		public void onComplete(@NonNull Task<ShortDynamicLink> task) {
			if (task.isSuccessful())
			{
				// Short link created
				Uri shortLink = task.getResult().getShortLink();
				Uri flowchartLink = task.getResult().getPreviewLink();
				if(dynaDebugMode) Log.i("yoyo", "Game Maker Firebase | Dynamic Links : Short URL is created as " + shortLink.toString()
					+ "For debugging purposes, use " + flowchartLink.toString());
				//Pass short URL to Game Maker
				int dsMapIndex = RunnerJNILib.jCreateDsMap(null, null, null);
				RunnerJNILib.DsMapAddDouble(dsMapIndex, "id", 6161); //Constant ID of 6161 dynamic_link_shorturl_ext
				RunnerJNILib.DsMapAddString(dsMapIndex, "category", "dynamic_link_shorturl_ext");
				RunnerJNILib.DsMapAddDouble(dsMapIndex, "status", 1); //1: Success
				RunnerJNILib.DsMapAddString(dsMapIndex, "data",  shortLink.toString());
				RunnerJNILib.CreateAsynEventWithDSMap(dsMapIndex, EVENT_OTHER_SOCIAL);
			}else{ //Failed. Pass status=0 to Game Maker
				if(dynaDebugMode) Log.i("yoyo", "GMFirebase | Dynamic Links : Couldn't create the Short URL!");
				int dsMapIndex = RunnerJNILib.jCreateDsMap(null, null, null);
				RunnerJNILib.DsMapAddDouble(dsMapIndex, "id", 6161); //Constant ID of 6161 dynamic_link_shorturl_ext
				RunnerJNILib.DsMapAddString(dsMapIndex, "category", "dynamic_link_shorturl_ext");
				RunnerJNILib.DsMapAddDouble(dsMapIndex, "status", 0); //0: Fail
				RunnerJNILib.DsMapAddString(dsMapIndex, "data",  "ERROR");
				RunnerJNILib.CreateAsynEventWithDSMap(dsMapIndex, EVENT_OTHER_SOCIAL);
			}
		}
		});
		//Reset the string for the next build
		dynaLinkStrExt = "";
	}
}
