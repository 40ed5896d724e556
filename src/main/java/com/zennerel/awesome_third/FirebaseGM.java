/*
 * Connects the game runner to Firebase Authentication, Remote Config, Analytics, Realtime
 * Database, Cloud Messaging and Crashlytics through public methods the runner calls directly.
 * Calls return at once, and results arrive later as async events. Each event is a DS map built
 * with RunnerJNILib, carrying "type" set to "Firebase", an "event" name and fields such as
 * "value", "exists", "Id" and "ref". Most asynchronous calls draw a number from getListenerInd,
 * return it, and put the same number in the reply's "Id" field so the caller can match the reply
 * to the request. Database paths travel both ways as JSON objects that map a depth index to a key,
 * built by ref2json and read back by Firebase_DataBase_DecodeRef. Persistent value listeners are
 * kept in two maps keyed by that id so they can be detached later.
 */
package com.zennerel.awesome_third;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.ActionCodeSettings;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.PlayGamesAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.yoyogames.runner.RunnerJNILib;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one set of Firebase service handles, obtained in the constructor and shared by every
 * instance method.
 */
public class FirebaseGM extends RunnerSocial{

	/**
	 * Static, so it holds the activity seen by the most recently constructed instance. The Toast
	 * in Firebase_UserMessage_ and every activity-scoped task listener below use it.
	 */
	public static Activity activity;
	
    /**
     * valueListernerMap and valueListernerRefMap always receive the same key together in
     * listenerToMaps and lose it together on removal. The listener in one map belongs to the
     * reference or query in the other.
     */
    private HashMap<String, ValueEventListener> valueListernerMap;
    private HashMap<String, Query> valueListernerRefMap;

    /**
     * Counter behind getListenerInd, shared by auth, database and other calls, so one id is never
     * handed to two operations of this instance. It starts at 0.0, so the first id returned is
     * 1.0.
     */
    private double valueListernerInd = 0.0;
    private double childListenerInd = 0.0;

	private FirebaseAnalytics mFirebaseAnalytics;
	private FirebaseRemoteConfig mFirebaseRemoteConfig;
	private FirebaseAuth mAuth;
	/**
	 * Root of the database. Firebase_DataBase_DecodeRef walks down from here, and an empty path
	 * object "{}" resolves to this root itself.
	 */
	private DatabaseReference mDatabase;
	private FirebaseInstanceId mFirebaseInstanceId;
	private FirebaseMessaging mFirebaseMessaging;

	/**
	 * Event code passed with every DS map to CreateAsynEventWithDSMap. Events are told apart by
	 * the "type" and "event" entries inside the map, not by this code.
	 */
	private static final int EVENT_OTHER_SOCIAL = 70;

	private HashMap<String, ValueEventListener> crashMap;
	
	public FirebaseGM(){
		// Must be set before FirebaseAnalytics.getInstance below, which takes this activity as its
		// context.
		activity = RunnerActivity.CurrentActivity;

		// Obtain the FirebaseAnalytics instance.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);

		// The same default instance that several methods below reach again through
		// FirebaseAuth.getInstance().
		mAuth = FirebaseAuth.getInstance();

		// Obtain FirebaseRemoteConfig instance.
		mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

		// Base reference
		mDatabase = FirebaseDatabase.getInstance().getReference();

        valueListernerMap = new HashMap<>();
        valueListernerRefMap = new HashMap<>();

        // Obtain FirebaseInstanceId.
        mFirebaseInstanceId = FirebaseInstanceId.getInstance();

        // Obtain FirebaseMessaging.
        mFirebaseMessaging = FirebaseMessaging.getInstance();

        // Create and register the AuthStateListener
		mAuth.addAuthStateListener(new FirebaseAuth.AuthStateListener() {
			@Override
			public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
				// Posts AuthStateChanged with value 1.0 when a user is signed in and 0.0
				// otherwise, whatever caused the change. No Id is attached because the listener is
				// not tied to any single call.
				int dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
				RunnerJNILib.DsMapAddString(dsMap, "type","Firebase");
				RunnerJNILib.DsMapAddString(dsMap,"event", "AuthStateChanged");
				if(firebaseAuth.getCurrentUser() != null){
					RunnerJNILib.DsMapAddDouble(dsMap, "value", 1.0);
				}else{
					RunnerJNILib.DsMapAddDouble(dsMap, "value", 0.0);
				}
				RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);
			}
		});

		// Crashlytics is initialized through Fabric here; every Firebase_Crashlytics_ method calls
		// the static Crashlytics API and depends on this step having run.
		Fabric.with(RunnerActivity.CurrentActivity, new Crashlytics());
	}
	
	public void onStart(){
	}

	/**
	 * The Toast is created inside a Runnable posted to RunnerActivity.ViewHandler, so it is built
	 * and shown on that handler's thread rather than on the calling thread.
	 */
	public void Firebase_UserMessage_(final String pMessage){
	    RunnerActivity.ViewHandler.post( new Runnable() {
			 public void run() {
				 Toast.makeText(FirebaseGM.activity, pMessage, Toast.LENGTH_SHORT).show();
			 }
	    });
	}

	/**
	 * Applies Remote Config settings with developer mode off and fetches nothing. In this Remote
	 * Config API, developer mode relaxes fetch throttling, so turning it off keeps normal
	 * throttling for later calls to Firebase_RemoteConfig_fetch_.
	 */
	public void Firebase_Test(){

		FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
				.setDeveloperModeEnabled(false)
				.build();
		mFirebaseRemoteConfig.setConfigSettings(configSettings);

	}

	/**
	 * getIdToken(true) forces a refresh from the server instead of returning a cached token. The
	 * reply is a getIdToken event with no Id. It reads getCurrentUser() directly, so a user must
	 * already be signed in.
	 */
	public void Firebase_Auth_getIdToken_(){

		FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
			@Override
			public void onComplete(@NonNull Task<GetTokenResult> task) {
				int dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
				RunnerJNILib.DsMapAddString(dsMap,"type","Firebase");
				RunnerJNILib.DsMapAddString(dsMap,"event", "getIdToken");
				if (task.isSuccessful()) {
					String idToken = task.getResult().getToken();
					RunnerJNILib.DsMapAddString(dsMap, "value", idToken);
					RunnerJNILib.DsMapAddDouble(dsMap, "exists", 1.0);
				}else{
					// On failure "value" holds the literal string "null", so a receiver should
					// check "exists" rather than the value.
					RunnerJNILib.DsMapAddString(dsMap, "value", "null");
					RunnerJNILib.DsMapAddDouble(dsMap, "exists", 0.0);
				}
				RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);
			}
		});

	}

	/**
	 * Answers synchronously, not by event. It returns a JSON string with Name, Email, Uid,
	 * EmailVerified and Anonymous, plus one ProviderN entry per provider record, numbered from 0
	 * in iteration order. For example, two records give Provider0 and Provider1. With no signed-in
	 * user it returns the literal "NULL".
	 */
	public String Firebase_Auth_getUserInfo_(){

		String user_info = "NULL";

		FirebaseUser firebaseUser;
		try {
			firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

			if (firebaseUser != null) {

				HashMap<String, String> map = new HashMap<>();
				map.put("Name", firebaseUser.getDisplayName());
				map.put("Email", firebaseUser.getEmail());
				map.put("Uid", firebaseUser.getUid());
				// The booleans are stored as the strings "true" and "false" because the map is
				// typed HashMap<String, String>.
				if (firebaseUser.isEmailVerified()) {
					map.put("EmailVerified", "true");
				} else {
					map.put("EmailVerified", "false");
				}
				if (firebaseUser.isAnonymous()) {
					map.put("Anonymous", "true");
				} else {
					map.put("Anonymous", "false");
				}

				int idx = 0;
				for (UserInfo use : FirebaseAuth.getInstance().getCurrentUser().getProviderData()) {
					map.put("Provider" + String.valueOf(idx), use.getProviderId());
					idx++;
				}

				JSONObject json = new JSONObject(map);
				user_info = json.toString();
			}
		}catch(NullPointerException e){

		}
		return user_info;
	}

	/**
	 * Posts nothing itself. The sign-out reaches the caller through the constructor's
	 * AuthStateChanged listener, with value 0.0.
	 */
	public void Firebase_Auth_signOut_(){
		mAuth.signOut();
	}

	/**
	 * Shape shared by the account-update methods below. Each draws an id, starts a Firebase task
	 * on the current user, and returns the id at once. On completion it posts an event carrying
	 * that "Id", with "value" 1.0 for success or 0.0 for failure. Each one calls getCurrentUser()
	 * directly, so a signed-in user is a precondition.
	 */
	public double Firebase_Auth_updateProfile_(String displayName){
		final double listenerId = getListenerInd();
		FirebaseAuth.getInstance().getCurrentUser().updateProfile(
				new UserProfileChangeRequest.Builder()
						.setDisplayName(displayName)
						.build()
		).addOnCompleteListener(new OnCompleteListener<Void>() {
			@Override
			public void onComplete(@NonNull Task<Void> task) {
				int dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
				RunnerJNILib.DsMapAddString(dsMap,"type","Firebase");
				RunnerJNILib.DsMapAddString(dsMap,"event", "updateProfile");
				RunnerJNILib.DsMapAddDouble(dsMap, "Id", listenerId);
				if (task.isSuccessful()) {
					RunnerJNILib.DsMapAddDouble(dsMap, "value", 1.0);
				}else{
					RunnerJNILib.DsMapAddDouble(dsMap, "value", 0.0);
				}
				RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);
			}
		});
		return listenerId;
	}

	/**
	 * Every failure is reported only as value 0.0, with no error detail, including Firebase
	 * refusing the change until the user signs in again.
	 */
	public double Firebase_Auth_updateEmail_(String email){
		final double listenerId = getListenerInd();
		FirebaseAuth.getInstance().getCurrentUser().updateEmail(email).addOnCompleteListener(new OnCompleteListener<Void>() {
			@Override
			public void onComplete(@NonNull Task<Void> task) {
				int dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
				RunnerJNILib.DsMapAddString(dsMap,"type","Firebase");
				RunnerJNILib.DsMapAddString(dsMap,"event", "updateEmail");
				RunnerJNILib.DsMapAddDouble(dsMap, "Id", listenerId);
				if (task.isSuccessful()) {
					RunnerJNILib.DsMapAddDouble(dsMap, "value", 1.0);
				}else{
					RunnerJNILib.DsMapAddDouble(dsMap, "value", 0.0);
				}
				RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);
			}
		});
		return listenerId;
	}

	/**
	 * Value 1.0 means Firebase accepted the request to send the mail, not that the address has
	 * been verified.
	 */
	public double Firebase_Auth_sendEmailVerification_(){
		final double listenerId = getListenerInd();
		FirebaseAuth.getInstance().getCurrentUser().sendEmailVerification().addOnCompleteListener(new OnCompleteListener<Void>() {
			@Override
			public void onComplete(@NonNull Task<Void> task) {
				int dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
				RunnerJNILib.DsMapAddString(dsMap,"type","Firebase");
				RunnerJNILib.DsMapAddString(dsMap,"event", "sendEmailVerification");
				RunnerJNILib.DsMapAddDouble(dsMap, "Id", listenerId);
				if (task.isSuccessful()) {
					RunnerJNILib.DsMapAddDouble(dsMap, "value", 1.0);
				}else{
					RunnerJNILib.DsMapAddDouble(dsMap, "value", 0.0);
				}
				RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);
			}
		});
		return listenerId;
	}

	public double Firebase_Auth_updatePassword_(String newPassword){
		final double listenerId = getListenerInd();
		FirebaseAuth.getInstance().getCurrentUser().updatePassword(newPassword).addOnCompleteListener(new OnCompleteListener<Void>() {
			@Override
			public void onComplete(@NonNull Task<Void> task) {
				int dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
				RunnerJNILib.DsMapAddString(dsMap,"type","Firebase");
				RunnerJNILib.DsMapAddString(dsMap,"event", "updatePassword");
				RunnerJNILib.DsMapAddDouble(dsMap, "Id", listenerId);
				if (task.isSuccessful()) {
					RunnerJNILib.DsMapAddDouble(dsMap, "value", 1.0);
				}else{
					RunnerJNILib.DsMapAddDouble(dsMap, "value", 0.0);
				}
				RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);
			}
		});
		return listenerId;
	}

	/**
	 * Unlike the other account calls, this one goes through FirebaseAuth rather than
	 * getCurrentUser(), so it needs no signed-in user.
	 */
	public double Firebase_Auth_sendPasswordResetEmail_(String email){
		final double listenerId = getListenerInd();
		FirebaseAuth.getInstance().sendPasswordResetEmail(email).addOnCompleteListener(new OnCompleteListener<Void>() {
			@Override
			public void onComplete(@NonNull Task<Void> task) {
				int dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
				RunnerJNILib.DsMapAddString(dsMap,"type","Firebase");
				RunnerJNILib.DsMapAddString(dsMap,"event", "sendPasswordResetEmail");
				RunnerJNILib.DsMapAddDouble(dsMap, "Id", listenerId);
				if (task.isSuccessful()) {
					RunnerJNILib.DsMapAddDouble(dsMap, "value", 1.0);
				}else{
					RunnerJNILib.DsMapAddDouble(dsMap, "value", 0.0);
				}
				RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);
			}
		});
		return listenerId;
	}

	/**
	 * Deleting the account also signs the user out, so an AuthStateChanged event with value 0.0
	 * follows the deleteAccount event.
	 */
	public double Firebase_Auth_deleteAccount_(){
		final double listenerId = getListenerInd();
		FirebaseAuth.getInstance().getCurrentUser().delete().addOnCompleteListener(new OnCompleteListener<Void>() {
			@Override
			public void onComplete(@NonNull Task<Void> task) {
				int dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
				RunnerJNILib.DsMapAddString(dsMap,"type","Firebase");
				RunnerJNILib.DsMapAddString(dsMap,"event", "deleteAccount");
				RunnerJNILib.DsMapAddDouble(dsMap, "Id", listenerId);
				if (task.isSuccessful()) {
					RunnerJNILib.DsMapAddDouble(dsMap, "value", 1.0);
				}else{
					RunnerJNILib.DsMapAddDouble(dsMap, "value", 0.0);
				}
				RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);
			}
		});
		return listenerId;
	}

	/**
	 * Builds an email/password credential and reauthenticates the current user with it. Success
	 * leaves the same user signed in, and the reply carries no user info or token.
	 */
	public double Firebase_Auth_reauthenticate_(String email, String password){
		final double listenerId = getListenerInd();
		// Get auth credentials from the user for re-authentication
		AuthCredential credential = EmailAuthProvider
				.getCredential(email, password);
		FirebaseAuth.getInstance().getCurrentUser().reauthenticate(credential).addOnCompleteListener(new OnCompleteListener<Void>() {
			@Override
			public void onComplete(@NonNull Task<Void> task) {
				int dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
				RunnerJNILib.DsMapAddString(dsMap,"type","Firebase");
				RunnerJNILib.DsMapAddString(dsMap,"event", "reauthenticate");
				RunnerJNILib.DsMapAddDouble(dsMap, "Id", listenerId);
				if (task.isSuccessful()) {
					RunnerJNILib.DsMapAddDouble(dsMap, "value", 1.0);
				}else{
					RunnerJNILib.DsMapAddDouble(dsMap, "value", 0.0);
				}
				RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);
			}
		});
		return listenerId;
	}

	/**
	 * The listener is registered with the activity, so the Tasks API drops it if the activity
	 * stops before the task completes, and then no event is posted. On success it first calls
	 * Firebase_Auth_getUserInfo_, whose returned string is not kept here. It then calls
	 * Firebase_Auth_getIdToken_, which posts its own getIdToken event when the token arrives.
	 */
	public double Firebase_Auth_signInWithEmailAndPassword_(final String email, String password){
		final double listenerId = getListenerInd();
		mAuth.signInWithEmailAndPassword(email, password)
		.addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
			@Override
			public void onComplete(@NonNull Task<AuthResult> task) {
				int dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
				RunnerJNILib.DsMapAddString(dsMap,"type","Firebase");
				RunnerJNILib.DsMapAddString(dsMap,"event", "signInWithEmailAndPassword");
				RunnerJNILib.DsMapAddDouble(dsMap, "Id", listenerId);
				if (task.isSuccessful()) {
					Firebase_Auth_getUserInfo_();
					Firebase_Auth_getIdToken_();
					RunnerJNILib.DsMapAddDouble(dsMap, "value", 1.0);
				} else {
					RunnerJNILib.DsMapAddDouble(dsMap, "value", 0.0);
				}
				RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);
			}
		});
		return listenerId;
	}

	/**
	 * Same completion flow as the email sign-in. A successful creation also signs the new user in,
	 * so AuthStateChanged fires with 1.0 as well.
	 */
	public double Firebase_Auth_createUserWithEmailAndPassword_(final String email, String password){
		final double listenerId = getListenerInd();
		mAuth.createUserWithEmailAndPassword(email, password)
		.addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
			@Override
			public void onComplete(@NonNull Task<AuthResult> task) {
				int dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
				RunnerJNILib.DsMapAddString(dsMap,"type","Firebase");
				RunnerJNILib.DsMapAddString(dsMap,"event", "createUserWithEmailAndPassword");
				RunnerJNILib.DsMapAddDouble(dsMap, "Id", listenerId);
				if (task.isSuccessful()) {
					Firebase_Auth_getUserInfo_();
					Firebase_Auth_getIdToken_();
					RunnerJNILib.DsMapAddDouble(dsMap, "value", 1.0);
				} else {
					RunnerJNILib.DsMapAddDouble(dsMap, "value", 0.0);
				}
				RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);
			}
		});
		return listenerId;

	}

	/**
	 * Turns an access token from the Facebook SDK into a Firebase credential. The completion flow
	 * matches Firebase_Auth_signInWithEmailAndPassword_, with event name signInFacebook.
	 */
	public double Firebase_Auth_signInFacebook_(String accessToken){
		final double listenerId = getListenerInd();

		AuthCredential credential = FacebookAuthProvider.getCredential(accessToken);
		mAuth.signInWithCredential(credential).addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
			@Override
			public void onComplete(@NonNull Task<AuthResult> task) {
				int dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
				RunnerJNILib.DsMapAddString(dsMap,"type","Firebase");
				RunnerJNILib.DsMapAddString(dsMap,"event", "signInFacebook");
				RunnerJNILib.DsMapAddDouble(dsMap, "Id", listenerId);
				if (task.isSuccessful()) {
					Firebase_Auth_getUserInfo_();
					Firebase_Auth_getIdToken_();
					RunnerJNILib.DsMapAddDouble(dsMap, "value", 1.0);
				} else {
					RunnerJNILib.DsMapAddDouble(dsMap, "value", 0.0);
				}
				RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);
			}
		});

		return listenerId;
	}

	/**
	 * Same completion flow as the email sign-in, reported as signInAnonymously.
	 */
	public double Firebase_Auth_signInAnonymously_(){
		final double listenerId = getListenerInd();

		mAuth.signInAnonymously().addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
			@Override
			public void onComplete(@NonNull Task<AuthResult> task) {
				int dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
				RunnerJNILib.DsMapAddString(dsMap,"type","Firebase");
				RunnerJNILib.DsMapAddString(dsMap,"event", "signInAnonymously");
				RunnerJNILib.DsMapAddDouble(dsMap, "Id", listenerId);
				if (task.isSuccessful()) {
					Firebase_Auth_getUserInfo_();
					Firebase_Auth_getIdToken_();
					RunnerJNILib.DsMapAddDouble(dsMap, "value", 1.0);
				} else {
					RunnerJNILib.DsMapAddDouble(dsMap, "value", 0.0);
				}
				RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);
			}
		});

		return listenerId;

	}

	/**
	 * Unlike the other sign-in methods, success here posts only its own signInGooglePlay event. It
	 * neither reads user info nor requests an ID token.
	 */
	public double Firebase_Auth_signInGooglePlay_(String serverAuthCode){
		final double listenerId = getListenerInd();

		// Auth
		// Pass the serverAuthCode to the Firebase library to sign in to Firebase.
		AuthCredential credential = PlayGamesAuthProvider.getCredential(serverAuthCode);
		FirebaseAuth.getInstance().signInWithCredential(credential)
				.addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
					@Override
					public void onComplete(@NonNull Task<AuthResult> task) {
						int dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
						RunnerJNILib.DsMapAddString(dsMap,"type","Firebase");
						RunnerJNILib.DsMapAddString(dsMap,"event", "signInGooglePlay");
						RunnerJNILib.DsMapAddDouble(dsMap, "Id", listenerId);
						if (task.isSuccessful()) {
							RunnerJNILib.DsMapAddDouble(dsMap, "value", 1.0);
						} else {
							RunnerJNILib.DsMapAddDouble(dsMap, "value", 0.0);
						}
						RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);
					}
				});

		return listenerId;
	}

	/**
	 * Links an email/password credential to whichever user is signed in; the code does not check
	 * that this user is anonymous. Both outcomes post signAnonToEmail with the call's Id. On
	 * success it first calls Firebase_Auth_getUserInfo_, but unlike sign-in it requests no token.
	 */
	public double Firebase_Auth_signInAnonymouslyToProviderEmail_(final String email, String password){
		final double listenerId = getListenerInd();

		AuthCredential credential = EmailAuthProvider.getCredential(email, password);
		mAuth.getCurrentUser()
				.linkWithCredential(credential)
				.addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
					@Override
					public void onComplete(@NonNull Task<AuthResult> task) {
						if (task.isSuccessful()) {
							Firebase_Auth_getUserInfo_();
							int dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
							RunnerJNILib.DsMapAddString(dsMap,"type","Firebase");
							RunnerJNILib.DsMapAddString(dsMap,"event", "signAnonToEmail");
							RunnerJNILib.DsMapAddDouble(dsMap, "value", 1.0);
							RunnerJNILib.DsMapAddDouble(dsMap, "Id", listenerId);
							RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);
						} else {
							int dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
							RunnerJNILib.DsMapAddString(dsMap,"type","Firebase");
							RunnerJNILib.DsMapAddString(dsMap,"event", "signAnonToEmail");
							RunnerJNILib.DsMapAddDouble(dsMap, "value", 0.0);
							RunnerJNILib.DsMapAddDouble(dsMap, "Id", listenerId);
							RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);
						}
					}
				});
		return listenerId;
	}

	/**
	 * Same linking flow with a Facebook credential, reported as signAnonToFacebook.
	 */
	public double Firebase_Auth_signInAnonymouslyToProviderFacebook_(String accessToken){
		final double listenerId = getListenerInd();

		AuthCredential credential = FacebookAuthProvider.getCredential(accessToken);
		mAuth.getCurrentUser()
				.linkWithCredential(credential)
				.addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
					@Override
					public void onComplete(@NonNull Task<AuthResult> task) {
						if (task.isSuccessful()) {
							Firebase_Auth_getUserInfo_();
							int dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
							RunnerJNILib.DsMapAddString(dsMap,"type","Firebase");
							RunnerJNILib.DsMapAddString(dsMap,"event", "signAnonToFacebook");
							RunnerJNILib.DsMapAddDouble(dsMap, "value", 1.0);
							RunnerJNILib.DsMapAddDouble(dsMap, "Id", listenerId);
							RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);
						} else {
							int dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
							RunnerJNILib.DsMapAddString(dsMap,"type","Firebase");
							RunnerJNILib.DsMapAddString(dsMap,"event", "signAnonToFacebook");
							RunnerJNILib.DsMapAddDouble(dsMap, "value", 0.0);
							RunnerJNILib.DsMapAddDouble(dsMap, "Id", listenerId);
							RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);
						}
					}
				});

		return listenerId;
	}

	/**
	 * Same linking flow with a Play Games credential, reported as signAnonToPlayGame.
	 */
	public double Firebase_Auth_signInAnonymouslyToProviderGooglePlay_(String serverAuthCode){
		final double listenerId = getListenerInd();

		AuthCredential credential = PlayGamesAuthProvider.getCredential(serverAuthCode);
		mAuth.getCurrentUser()
				.linkWithCredential(credential)
				.addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
					@Override
					public void onComplete(@NonNull Task<AuthResult> task) {
						if (task.isSuccessful()) {
							Firebase_Auth_getUserInfo_();
							int dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
							RunnerJNILib.DsMapAddString(dsMap,"type","Firebase");
							RunnerJNILib.DsMapAddString(dsMap,"event", "signAnonToPlayGame");
							RunnerJNILib.DsMapAddDouble(dsMap, "value", 1.0);
							RunnerJNILib.DsMapAddDouble(dsMap, "Id", listenerId);
							RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);
						} else {
							int dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
							RunnerJNILib.DsMapAddString(dsMap,"type","Firebase");
							RunnerJNILib.DsMapAddString(dsMap,"event", "signAnonToPlayGame");
							RunnerJNILib.DsMapAddDouble(dsMap, "value", 0.0);
							RunnerJNILib.DsMapAddDouble(dsMap, "Id", listenerId);
							RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);
						}
					}
				});
		return listenerId;
	}


	/**
	 * Sends a passwordless sign-in link by mail. The url argument becomes the dynamic link domain
	 * and bundle_id the Android package to open, while the continue URL is set in the builder.
	 * Handling the code in the app is what lets FirebaseVerifySignInLink_ complete the flow. The
	 * reply is SendSignInLink with value 1.0 or 0.0; no Id is returned or attached.
	 */
	public void FirebaseSendSignInLink_(final String email, String url, String bundle_id){
		ActionCodeSettings actionCodeSettings =
				ActionCodeSettings.newBuilder()
						.setUrl("https://signin.example/FirebaseSendSignInLink")
						.setHandleCodeInApp(true) // This must be set to true
						.setAndroidPackageName(
								bundle_id,
								true, /* installIfNotAvailable */
								"19"    /* minimumVersion */)
						.setDynamicLinkDomain(url)
						.build();

		FirebaseAuth auth = FirebaseAuth.getInstance();
		auth.sendSignInLinkToEmail(email, actionCodeSettings)
				.addOnCompleteListener(new OnCompleteListener<Void>() {
					@Override
					public void onComplete(@NonNull Task<Void> task) {
						if (task.isSuccessful()) {
							int dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
							RunnerJNILib.DsMapAddString(dsMap,"type","Firebase");
							RunnerJNILib.DsMapAddString(dsMap,"event", "SendSignInLink");
							RunnerJNILib.DsMapAddDouble(dsMap, "value", 1.0);
							RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);
						} else {
							int dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
							RunnerJNILib.DsMapAddString(dsMap,"type","Firebase");
							RunnerJNILib.DsMapAddString(dsMap,"event", "SendSignInLink");
							RunnerJNILib.DsMapAddDouble(dsMap, "value", 0.0);
							RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);
						}
					}
				});
	}

	/**
	 * Completes the email-link flow. dynamicLink1 must be the link received by mail, and email the
	 * address the link was sent to. When isSignInWithEmailLink rejects the link, no event is
	 * posted at all, so the caller gets no reply in that case.
	 */
	public void FirebaseVerifySignInLink_(String email, String dynamicLink1){
		FirebaseAuth auth = FirebaseAuth.getInstance();
		if (auth.isSignInWithEmailLink(dynamicLink1)) {

			auth.signInWithEmailLink(email, dynamicLink1)
					.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
						@Override
						public void onComplete(@NonNull Task<AuthResult> task) {
							if (task.isSuccessful()) {
								Log.d("yoyo", "Successfully signed in with email link!");
								int dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
								RunnerJNILib.DsMapAddString(dsMap,"type","Firebase");
								RunnerJNILib.DsMapAddString(dsMap,"event", "FirebaseVerifySignInLink");
								RunnerJNILib.DsMapAddDouble(dsMap, "value", 1.0);
								RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);
							} else {
								int dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
								RunnerJNILib.DsMapAddString(dsMap,"type","Firebase");
								RunnerJNILib.DsMapAddString(dsMap,"event", "FirebaseVerifySignInLink");
								RunnerJNILib.DsMapAddDouble(dsMap, "value", 0.0);
								RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);
							}
						}
					});
		}

	}

	/**
	 * On success the fetched values are activated before RemoteConfig_fetch is posted with 1.0, so
	 * Firebase_RemoteConfig_getString_ and Firebase_RemoteConfig_getDouble_ already see them when
	 * the event arrives. A failed fetch posts 0.0 and leaves the earlier active values in place.
	 */
	public void Firebase_RemoteConfig_fetch_(){

		Log.i("yoyo","Firebase_RemoteConfig_fetch_ Start");

		// 48000 seconds is about 13.3 hours (48000 / 3600).
		long cacheExpiration = 48000; // in seconds.
		// Cached parameter values older than cacheExpiration seconds are fetched again from the service.
		mFirebaseRemoteConfig.fetch(cacheExpiration)
		.addOnCompleteListener(activity, new OnCompleteListener<Void>() {
			@Override
			public void onComplete(@NonNull Task<Void> task) {
				int dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
				RunnerJNILib.DsMapAddString(dsMap,"type","Firebase");
				RunnerJNILib.DsMapAddString(dsMap,"event", "RemoteConfig_fetch");
				if (task.isSuccessful()) {
					// After config data is successfully fetched, it must be activated before newly fetched
					// values are returned.
					mFirebaseRemoteConfig.activateFetched();
					RunnerJNILib.DsMapAddDouble(dsMap, "value", 1.0);
				} else {
					RunnerJNILib.DsMapAddDouble(dsMap, "value", 0.0);
				}
				RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);
			}
		});
	}

	/**
	 * Reads only the activated config, so results change after a successful
	 * Firebase_RemoteConfig_fetch_ has run its activateFetched step.
	 */
	public String Firebase_RemoteConfig_getString_(String key){
		return mFirebaseRemoteConfig.getString(key);
	}

	public double Firebase_RemoteConfig_getDouble_(String key){
		return mFirebaseRemoteConfig.getDouble(key);
	}

	// ---------------------------------------------------------- Firebase Analytics events ----------------------------------------------

	public void Firebase_Analytics_Enabled_(double value){
		// 0.5 is the cutoff, so 1 enables collection and 0 disables it.
		if( value >= 0.5 ){
			mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
		}else{
			mFirebaseAnalytics.setAnalyticsCollectionEnabled(false);
		}
	}

	/**
	 * Takes two JSON objects with the same keys. dataDsList holds the values, and dataDtList names
	 * each key's type as "string", "double" or "long". A key whose type is any other word is
	 * skipped.
	 */
	public void Firebase_Analytics_logEvent_(String eventName, String dataDsList, String dataDtList) {

		// Create Bundle from JSON String
		// Example is {"total":4.9,"subtotal":2.5,"tax":0.25,"discount":0.1,"shipping":5.3}
		// returns Bundle([total=4.9, subtotal=2.5, tax=0.25, discount=0.1, shipping=5.3])
		Bundle bundle = new Bundle();
		// Any JSONException, from either constructor or from a lookup, is swallowed by the catch
		// below, so logEvent still runs.
		try {
			JSONObject jsonObjData = new JSONObject(dataDsList);
			JSONObject jsonObjType = new JSONObject(dataDtList);

			Iterator<String> keysToCopyIterator = jsonObjData.keys();
			String key;
			while(keysToCopyIterator.hasNext()) {
				key = keysToCopyIterator.next();
				// getString throws when the type object lacks this key. The loop then ends in the
				// catch, and the event is logged with only the keys copied before that point.
				String value = jsonObjType.getString(key);
				switch (value) {
					case "string":
						Log.i("yoyo","KAGUVA --->"+key+" String: "+jsonObjData.getString(key));
						bundle.putString(key, jsonObjData.getString(key));
						break;
					case "double":
						Log.i("yoyo","KAGUVA --->"+key+" Double: "+String.valueOf(jsonObjData.getDouble(key)));
						bundle.putDouble(key, jsonObjData.getDouble(key));
						break;
					// "long" values are read as double and cast, which truncates toward zero: 4.9
					// becomes 4 and -2.7 becomes -2.
					case "long":
						Log.i("yoyo","KAGUVA --->"+key+" Long: "+String.valueOf((long )jsonObjData.getDouble(key)));
						bundle.putLong(key, (long )jsonObjData.getDouble(key));
						break;
				}
			}

		} catch (JSONException e) {

		}
		// The parameters sent with the event are the ones typed above. Malformed JSON logs the
		// event with no parameters.
		mFirebaseAnalytics.logEvent(eventName, bundle);
	};

	/**
	 * Converts a flat JSON object: string values stay strings, and everything else goes through
	 * getDouble. A value getDouble cannot convert, such as a boolean or a nested object, throws,
	 * and the whole result is then an empty Bundle rather than a partial one.
	 */
	public static Bundle jsonStringToBundle(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			Bundle bundle = new Bundle();
			Iterator<String> iter = json.keys();
			while(iter.hasNext()){
				String key = iter.next();
				if (json.get(key) instanceof String)
					bundle.putString(key, json.getString(key));
				else
					bundle.putDouble(key, json.getDouble(key));
			}
			return bundle;
		} catch(JSONException e){
			return new Bundle();
		}
	}

	// ---------------------------------------------------------- Firebase Real Time DataBase ---------------------------------------------

	// Encodes the path of a reference as a JSON object of depth index -> key
	public String ref2json(DatabaseReference ref)
	{
		// The first loop counts references from ref up to and including the root. For
		// root/users/abc it runs three times, leaving i at 3.
		int i = 0;
		DatabaseReference aux = ref;
		while(aux != null){
			aux = aux.getParent();
			i++;
		}

		// Dropping the root leaves i as the number of keys below it, 2 in the example. The second
		// loop fills indexes from deepest to shallowest, giving {"0":"users","1":"abc"}; the root
		// reference itself yields "{}".
		i--;
		aux = ref;
		HashMap<String, String> map = new HashMap<String, String>();
		for(int idx=i-1; idx>=0; idx--){
			map.put(String.valueOf(idx), aux.getKey());
			aux = aux.getParent();
		}

		JSONObject json = new JSONObject(map);
		return json.toString();
	}

	/**
	 * Writes value at dataRef, or under a new child with a generated key when push is above 0.5.
	 * Both outcomes post asyncEvent with the call's Id: exists and value are 1.0 on success and
	 * both 0.0 on failure. "ref" is always dataRef's path, not the pushed child's, so the
	 * generated key is not reported.
	 */
	private double databaseSetValue(final DatabaseReference dataRef, Object value, final String asyncEvent, double push){
		final double listenerId = getListenerInd();

		// push() makes a key ordered by creation time, so repeated pushes under one path sort in
		// the order they were made.
		if(push > 0.5){
			dataRef.push().setValue(value)
			.addOnSuccessListener(new OnSuccessListener<Void>() {
				@Override
				public void onSuccess(Void aVoid) {
					int dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
					RunnerJNILib.DsMapAddString(dsMap,"type","Firebase");
					RunnerJNILib.DsMapAddString(dsMap,"event", asyncEvent);
					RunnerJNILib.DsMapAddString(dsMap, "ref", ref2json(dataRef));
					RunnerJNILib.DsMapAddDouble(dsMap, "exists", 1.0);
					RunnerJNILib.DsMapAddDouble(dsMap, "value", 1.0);
					RunnerJNILib.DsMapAddDouble(dsMap, "Id", listenerId);
					RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);
				}
			})
			.addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(@NonNull Exception e) {
					int dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
					RunnerJNILib.DsMapAddString(dsMap,"type","Firebase");
					RunnerJNILib.DsMapAddString(dsMap,"event", asyncEvent);
					RunnerJNILib.DsMapAddString(dsMap, "ref", ref2json(dataRef));
					RunnerJNILib.DsMapAddDouble(dsMap, "exists", 0.0);
					RunnerJNILib.DsMapAddDouble(dsMap, "value", 0.0);
					RunnerJNILib.DsMapAddDouble(dsMap, "Id", listenerId);
					RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);
				}
			});
		}else{
			dataRef.setValue(value)
			.addOnSuccessListener(new OnSuccessListener<Void>() {
				@Override
				public void onSuccess(Void aVoid) {
					int dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
					RunnerJNILib.DsMapAddString(dsMap,"type","Firebase");
					RunnerJNILib.DsMapAddString(dsMap,"event", asyncEvent);
					RunnerJNILib.DsMapAddString(dsMap, "ref", ref2json(dataRef));
					RunnerJNILib.DsMapAddDouble(dsMap, "exists", 1.0);
					RunnerJNILib.DsMapAddDouble(dsMap, "value", 1.0);
					RunnerJNILib.DsMapAddDouble(dsMap, "Id", listenerId);
					RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);
				}
			})
			.addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(@NonNull Exception e) {
					int dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
					RunnerJNILib.DsMapAddString(dsMap,"type","Firebase");
					RunnerJNILib.DsMapAddString(dsMap,"event", asyncEvent);
					RunnerJNILib.DsMapAddString(dsMap, "ref", ref2json(dataRef));
					RunnerJNILib.DsMapAddDouble(dsMap, "exists", 0.0);
					RunnerJNILib.DsMapAddDouble(dsMap, "value", 0.0);
					RunnerJNILib.DsMapAddDouble(dsMap, "Id", listenerId);
					RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);
				}
			});
		}
		return listenerId;
	}

	/**
	 * Map overload with the same event fields. Here push must equal exactly 1 to push: 1.0 pushes,
	 * while 0.7 writes at dataRef itself, where the value overload above would push.
	 */
	private double databaseSetValue(final DatabaseReference dataRef, final Map<String, Object> map, final String asyncEvent, double push){
		final double listenerId = getListenerInd();
		if(push == 1){
			dataRef.push().setValue(map)
			.addOnSuccessListener(new OnSuccessListener<Void>() {
				@Override
				public void onSuccess(Void aVoid) {
					int dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
					RunnerJNILib.DsMapAddString(dsMap,"type","Firebase");
					RunnerJNILib.DsMapAddString(dsMap,"event", asyncEvent);
					RunnerJNILib.DsMapAddString(dsMap, "ref", ref2json(dataRef));
					RunnerJNILib.DsMapAddDouble(dsMap, "exists", 1.0);
					RunnerJNILib.DsMapAddDouble(dsMap, "value", 1.0);
					RunnerJNILib.DsMapAddDouble(dsMap, "Id", listenerId);
					RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);
				}
			})
			.addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(@NonNull Exception e) {
					int dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
					RunnerJNILib.DsMapAddString(dsMap,"type","Firebase");
					RunnerJNILib.DsMapAddString(dsMap,"event", asyncEvent);
					RunnerJNILib.DsMapAddString(dsMap, "ref", ref2json(dataRef));
					RunnerJNILib.DsMapAddDouble(dsMap, "exists", 0.0);
					RunnerJNILib.DsMapAddDouble(dsMap, "value", 0.0);
					RunnerJNILib.DsMapAddDouble(dsMap, "Id", listenerId);
					RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);
				}
			});
		}else{
			dataRef.setValue(map)
			.addOnSuccessListener(new OnSuccessListener<Void>() {
				@Override
				public void onSuccess(Void aVoid) {
					int dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
					RunnerJNILib.DsMapAddString(dsMap,"type","Firebase");
					RunnerJNILib.DsMapAddString(dsMap,"event", asyncEvent);
					RunnerJNILib.DsMapAddString(dsMap, "ref", ref2json(dataRef));
					RunnerJNILib.DsMapAddDouble(dsMap, "exists", 1.0);
					RunnerJNILib.DsMapAddDouble(dsMap, "value", 1.0);
					RunnerJNILib.DsMapAddDouble(dsMap, "Id", listenerId);
					RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);
				}
			})
			.addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(@NonNull Exception e) {
					int dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
					RunnerJNILib.DsMapAddString(dsMap,"type","Firebase");
					RunnerJNILib.DsMapAddString(dsMap,"event", asyncEvent);
					RunnerJNILib.DsMapAddString(dsMap, "ref", ref2json(dataRef));
					RunnerJNILib.DsMapAddDouble(dsMap, "exists", 0.0);
					RunnerJNILib.DsMapAddDouble(dsMap, "value", 0.0);
					RunnerJNILib.DsMapAddDouble(dsMap, "Id", listenerId);
					RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);
				}
			});
		}

		return listenerId;
	}

	/**
	 * Deletes the node at dataRef and reports through the same success and failure fields as
	 * databaseSetValue.
	 */
	private double databaseRemoveValue(final DatabaseReference dataRef, final String asyncEvent){
		final double listenerId = getListenerInd();
		dataRef.removeValue()
		.addOnSuccessListener(new OnSuccessListener<Void>() {
			@Override
			public void onSuccess(Void aVoid) {
				int dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
				RunnerJNILib.DsMapAddString(dsMap,"type","Firebase");
				RunnerJNILib.DsMapAddString(dsMap,"event", asyncEvent);
				RunnerJNILib.DsMapAddString(dsMap, "ref", ref2json(dataRef));
				RunnerJNILib.DsMapAddDouble(dsMap, "exists", 1.0);
				RunnerJNILib.DsMapAddDouble(dsMap, "value", 1.0);
				RunnerJNILib.DsMapAddDouble(dsMap, "Id", listenerId);
				RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);
			}
		})
		.addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(@NonNull Exception e) {
				int dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
				RunnerJNILib.DsMapAddString(dsMap,"type","Firebase");
				RunnerJNILib.DsMapAddString(dsMap,"event", asyncEvent);
				RunnerJNILib.DsMapAddString(dsMap, "ref", ref2json(dataRef));
				RunnerJNILib.DsMapAddDouble(dsMap, "exists", 0.0);
				RunnerJNILib.DsMapAddDouble(dsMap, "value", 0.0);
				RunnerJNILib.DsMapAddDouble(dsMap, "Id", listenerId);
				RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);
			}
		});
		return listenerId;
	}

	/**
	 * updateChildren merges map into the node, leaving keys absent from map untouched instead of
	 * replacing the whole node. No listener is attached, so no event ever carries the returned id;
	 * the call still advances the shared counter.
	 */
	private double databaseUpdateValueNoCallback(final DatabaseReference dataRef, final Map<String, Object> map, final String asyncEvent, double push){
		final double listenerId = getListenerInd();

		if(push == 1){
			dataRef.push().updateChildren(map);
		}else{
			dataRef.updateChildren(map);
		}

		return listenerId;
	}

	/**
	 * Write with no completion listener, using the same push threshold as databaseSetValue; no
	 * event is posted.
	 */
	private double databaseSetValueNoCallback(final DatabaseReference dataRef, Object value, final String asyncEvent, double push){
		final double listenerId = getListenerInd();

		if(push > 0.5){

			dataRef.push().setValue(value);

		}else{

			dataRef.setValue(value);
		}
		return listenerId;
	}

	/**
	 * Map write with no completion listener; as in the map overload of databaseSetValue, only push
	 * equal to 1 pushes.
	 */
	private double databaseSetValueNoCallback(final DatabaseReference dataRef, final Map<String, Object> map, final String asyncEvent, double push){
		final double listenerId = getListenerInd();
		if(push == 1){
			dataRef.push().setValue(map);
		}else{
			dataRef.setValue(map);
		}

		return listenerId;
	}

	/**
	 * The public database writers share this shape. Each decodes refJson and returns -1 when the
	 * path does not parse; otherwise it picks the callback or no-callback helper by callback > 0.5
	 * and returns that helper's id. -1 cannot collide with a real id, because ids start at 1.0 and
	 * only grow.
	 */
	public double Firebase_DataBase_setString_(String refJson, String dataString, double push, double callback){

		DatabaseReference dataRef = Firebase_DataBase_DecodeRef(refJson);

		if(dataRef == null) return -1;

		if(callback>0.5){
			return databaseSetValue(dataRef, dataString, "DataBase_setString", push);
		}else{
			return databaseSetValueNoCallback(dataRef, dataString, "DataBase_setString", push);
		}

	}



	public double Firebase_DataBase_setDouble_(String refJson, double dataDouble, double push, double callback){

		DatabaseReference dataRef = Firebase_DataBase_DecodeRef(refJson);

		if(dataRef == null) return -1;

		if(callback>0.5){
			return databaseSetValue(dataRef, dataDouble, "DataBase_setDouble", push);
		}else{
			return databaseSetValueNoCallback(dataRef, dataDouble, "DataBase_setDouble", push);
		}

	}

	/**
	 * ServerValue.TIMESTAMP is a placeholder that the server replaces with its own time in
	 * milliseconds since the epoch, so the stored value does not depend on the device clock.
	 */
	public double Firebase_DataBase_setTimeStamp_(String refJson, double push, double callback){

		DatabaseReference dataRef = Firebase_DataBase_DecodeRef(refJson);

		if(dataRef == null) return -1;

		if(callback>0.5){
			return databaseSetValue(dataRef, ServerValue.TIMESTAMP, "DataBase_setTimeStamp", push);
		}else{
			return databaseSetValueNoCallback(dataRef, ServerValue.TIMESTAMP, "DataBase_setTimeStamp", push);
		}

	}

	/**
	 * dataJsonString must be a JSON object; jsonToMap turns it into nested maps and lists. update
	 * > 0.5 takes precedence over callback and always goes through databaseUpdateValueNoCallback,
	 * so a merge is never reported by an event. A parse failure happens before any helper runs, so
	 * it returns -1 with nothing written and no id consumed.
	 */
	public double Firebase_DataBase_setNode_(String refJson, String dataJsonString, double push, double callback, double update){

		DatabaseReference dataRef = Firebase_DataBase_DecodeRef(refJson);

		if(dataRef == null) return -1;

		try {
			if(update > 0.5){
				return databaseUpdateValueNoCallback(dataRef, jsonToMap(new JSONObject(dataJsonString)), "DataBase_setNode", push);
			}else if(callback > 0.5){
				return databaseSetValue(dataRef, jsonToMap(new JSONObject(dataJsonString)), "DataBase_setNode", push);
			}else{
				return databaseSetValueNoCallback(dataRef, jsonToMap(new JSONObject(dataJsonString)), "DataBase_setNode", push);
			}
		} catch (JSONException e) {
			return -1;
		}
	}

	/**
	 * Returns the id echoed in the DataBase_removeValue event, or -1 when the path cannot be
	 * decoded.
	 */
	public double Firebase_DataBase_removeValue_(String refJson){

		DatabaseReference dataRef = Firebase_DataBase_DecodeRef(refJson);

		if(dataRef == null) return -1;

		return databaseRemoveValue(dataRef, "DataBase_removeValue");

	}

	/**
	 * Looks entries up by String.valueOf(listenerId), so the id must come back as the same double:
	 * 3.0 maps to the key "3.0". An id that is not stored, such as that of a write, a one-time
	 * read or a child listener, is ignored.
	 */
	public void Firebase_DataBase_RemoveListener_(double listenerId) {
		if(valueListernerRefMap.containsKey(String.valueOf(listenerId))){
			// remove returns the stored Query, and getRef() gives its location, where the listener
			// removed from the other map is detached.
			valueListernerRefMap
					.remove(String.valueOf(listenerId))
					.getRef()
					.removeEventListener(
							valueListernerMap
									.remove(String.valueOf(listenerId)));
		}
	}

	/**
	 * Detaches every stored value listener, then empties both maps. Child listeners from
	 * Firebase_DataBase_startListener_Child are not in the maps, so they stay attached.
	 */
	public void Firebase_DataBase_RemoveAllListeners_() {
		for(String key : valueListernerRefMap.keySet()){
			valueListernerRefMap.get(key).removeEventListener(valueListernerMap.get(key));
		}

		valueListernerMap.clear();
		valueListernerRefMap.clear();

	}

	/**
	 * Inverse of ref2json: reads the keys "0", "1" and so on in order and descends one child per
	 * key. A missing index, as in {"0":"a","2":"b"}, makes getString throw; the stack trace is
	 * printed and null is returned, which callers turn into -1.
	 */
	public DatabaseReference Firebase_DataBase_DecodeRef(String refJson) {

		try {
			JSONObject json = new JSONObject(refJson);
			DatabaseReference dataRef = mDatabase;
			// The loop counts up to the object's length rather than walking its keys. So
			// {"0":"a","x":"b"} has length 2, the lookup of "1" fails, and null results.
			for(int idx=0; idx<json.length(); idx++){
				dataRef = dataRef.child(json.getString(String.valueOf(idx)));
			}

			return dataRef;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Here the id is drawn before the path is decoded, so a -1 return still consumes a number,
	 * whereas the write methods decode first. It is a one-time read that posts
	 * DataBase_ReferenceExists with exists 1.0 or 0.0 and no value; a cancelled read posts
	 * nothing.
	 */
	public double Firebase_DataBase_ReferenceExists_(String refJson) {

		final double listenerId = getListenerInd();

		DatabaseReference dataRef;

		dataRef = Firebase_DataBase_DecodeRef(refJson);

		if(dataRef == null) return -1;

		dataRef.addListenerForSingleValueEvent(
				new ValueEventListener() {
					@Override
					public void onDataChange(DataSnapshot dataSnapshot) {

						int dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
						RunnerJNILib.DsMapAddString(dsMap,"type","Firebase");
						RunnerJNILib.DsMapAddString(dsMap,"event", "DataBase_ReferenceExists");
						// For a plain reference the snapshot's ref is the queried location, so
						// this echoes the path that refJson named.
						RunnerJNILib.DsMapAddString(dsMap, "ref", ref2json(dataSnapshot.getRef()));
						RunnerJNILib.DsMapAddDouble(dsMap, "Id", listenerId);

						if(dataSnapshot.exists()){
							RunnerJNILib.DsMapAddDouble(dsMap, "exists", 1.0);
						}else{
							RunnerJNILib.DsMapAddDouble(dsMap, "exists", 0.0);
						}

						RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);
					}

					@Override
					public void onCancelled(DatabaseError databaseError) {

					}
				});
		return listenerId;
	}

	/**
	 * Pre-increments, so ids run 1.0, 2.0, 3.0 and so on for the life of this instance. Whole
	 * numbers stay exact in a double up to 2^53, so ids remain distinct for any count reached in
	 * practice.
	 */
	private double getListenerInd(){
		valueListernerInd = valueListernerInd+1.0;
		return valueListernerInd;
	}

	/**
	 * Attaches the listener, then records it and its query under the same key in both maps. Only
	 * listeners registered here can be removed by id.
	 */
	private void listenerToMaps(Query dataRef, ValueEventListener valueListener, double listenerId){
		dataRef.addValueEventListener(valueListener);
		valueListernerMap.put(String.valueOf(listenerId),valueListener);
		valueListernerRefMap.put(String.valueOf(listenerId),dataRef);

	}

	/**
	 * Posts DataBase_Child for each added child, and Firebase also delivers one such event for
	 * every child already present when the listener attaches. Each event's "ref" is that child's
	 * own path, and its value is read as a String. Changes, removals and moves post nothing, and
	 * the listener is not stored in the maps.
	 */
	public double Firebase_DataBase_startListener_Child(String refJson) {

		final double listenerId = getListenerInd();

		DatabaseReference dataRef;

		dataRef = Firebase_DataBase_DecodeRef(refJson);

		if(dataRef == null) return -1;

		dataRef.addChildEventListener(new ChildEventListener() {
			@Override
			public void onChildAdded(DataSnapshot dataSnapshot, String prevChildKey) {

				int dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
				RunnerJNILib.DsMapAddString(dsMap,"type","Firebase");
				RunnerJNILib.DsMapAddString(dsMap,"event", "DataBase_Child");
				RunnerJNILib.DsMapAddString(dsMap, "ref", ref2json(dataSnapshot.getRef()));
				RunnerJNILib.DsMapAddDouble(dsMap, "Id", listenerId);

				if(dataSnapshot.exists()){
					String value = dataSnapshot.getValue(String.class);
					RunnerJNILib.DsMapAddDouble(dsMap, "exists", 1.0);
					RunnerJNILib.DsMapAddString(dsMap,"value", value);
				}else{
					RunnerJNILib.DsMapAddDouble(dsMap, "exists", 0.0);
				}

				RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);
			}

			@Override
			public void onChildChanged(DataSnapshot dataSnapshot, String s) {

			}

			@Override
			public void onChildRemoved(DataSnapshot dataSnapshot) {

			}

			@Override
			public void onChildMoved(DataSnapshot dataSnapshot, String s) {

			}

			@Override
			public void onCancelled(DatabaseError databaseError) {

			}
		});

		return listenerId;
	}

	/**
	 * Persistent value listener. It posts DataBase_String with the same Id on the first read and
	 * again after every change, until Firebase_DataBase_RemoveListener_ or
	 * Firebase_DataBase_RemoveAllListeners_ detaches it. A deleted node arrives as exists 0.0 with
	 * no value entry.
	 */
	public double Firebase_DataBase_startListener_String_(String refJson) {

		final double listenerId = getListenerInd();

		DatabaseReference dataRef;

		dataRef = Firebase_DataBase_DecodeRef(refJson);

		if(dataRef == null) return -1;

		listenerToMaps(dataRef, new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {

				int dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
				RunnerJNILib.DsMapAddString(dsMap,"type","Firebase");
				RunnerJNILib.DsMapAddString(dsMap,"event", "DataBase_String");
				RunnerJNILib.DsMapAddString(dsMap, "ref", ref2json(dataSnapshot.getRef()));
				RunnerJNILib.DsMapAddDouble(dsMap, "Id", listenerId);

				if(dataSnapshot.exists()){
					String value = dataSnapshot.getValue(String.class);
					RunnerJNILib.DsMapAddDouble(dsMap, "exists", 1.0);
					RunnerJNILib.DsMapAddString(dsMap,"value", value);
				}else{
					RunnerJNILib.DsMapAddDouble(dsMap, "exists", 0.0);
				}

				RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {

			}
		}, listenerId);
		return listenerId;
	}

	/**
	 * Same lifecycle as the string listener, with the value read as a double and posted as
	 * DataBase_Double.
	 */
	public double Firebase_DataBase_startListener_Double_(String refJson) {


		final double listenerId = getListenerInd();

		DatabaseReference dataRef;

		dataRef = Firebase_DataBase_DecodeRef(refJson);

		if(dataRef == null) return -1;

		listenerToMaps(dataRef, new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {

				int dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
				RunnerJNILib.DsMapAddString(dsMap,"type","Firebase");
				RunnerJNILib.DsMapAddString(dsMap,"event", "DataBase_Double");
				RunnerJNILib.DsMapAddString(dsMap, "ref", ref2json(dataSnapshot.getRef()));
				RunnerJNILib.DsMapAddDouble(dsMap, "Id", listenerId);

				if(dataSnapshot.exists()){
					// The stored value is read as a double for the DS map. A value must exist
					// here, because exists() is checked first.
					double value = dataSnapshot.getValue(double.class);
					RunnerJNILib.DsMapAddDouble(dsMap, "exists", 1.0);
					RunnerJNILib.DsMapAddDouble(dsMap,"value", value);
				}else{
					RunnerJNILib.DsMapAddDouble(dsMap, "exists", 0.0);
				}

				RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {

			}
		}, listenerId);
		return listenerId;
	}

	/**
	 * Same lifecycle, posted as DataBase_Node. A node holding child keys is sent as JSON text, and
	 * any other value as its toString(): a number 5 arrives as "5", and a list in Java's "[a, b]"
	 * form.
	 */
	public double Firebase_DataBase_startListener_Node_(String refJson) {

		final double listenerId = getListenerInd();

		DatabaseReference dataRef;

		dataRef = Firebase_DataBase_DecodeRef(refJson);

		if(dataRef == null) return -1;

		listenerToMaps(dataRef, new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {

				int dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
				RunnerJNILib.DsMapAddString(dsMap,"type","Firebase");
				RunnerJNILib.DsMapAddString(dsMap,"event", "DataBase_Node");
				RunnerJNILib.DsMapAddString(dsMap, "ref", ref2json(dataSnapshot.getRef()));
				RunnerJNILib.DsMapAddDouble(dsMap, "Id", listenerId);

				if(dataSnapshot.exists()){
					String json;
					// The database client returns object nodes as HashMap, and JSONObject also
					// converts nested maps and lists inside it to JSON.
					if(dataSnapshot.getValue() instanceof HashMap){
						HashMap<String, Object> map = (HashMap<String, Object>) dataSnapshot.getValue();
						JSONObject jsonObject = new JSONObject(map);
						json = jsonObject.toString();
					}else{
						json = dataSnapshot.getValue().toString();
					}

					RunnerJNILib.DsMapAddDouble(dsMap, "exists", 1.0);
					RunnerJNILib.DsMapAddString(dsMap,"value", json);
				}else{
					RunnerJNILib.DsMapAddDouble(dsMap, "exists", 0.0);
				}

				RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {

			}
		}, listenerId);
		return listenerId;
	}

	/**
	 * One-time counterpart of the string listener: addListenerForSingleValueEvent fires once and
	 * then detaches itself. So this listener is not stored in the maps, and its single
	 * DataBase_ForSingle_String event carries the Id returned here.
	 */
	public double Firebase_DataBase_startListenerForSingle_String_(String refJson) {

		final double listenerId = getListenerInd();

		DatabaseReference dataRef;

		dataRef = Firebase_DataBase_DecodeRef(refJson);

		if(dataRef == null) return -1;

		dataRef.addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {

				int dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
				RunnerJNILib.DsMapAddString(dsMap,"type","Firebase");
				RunnerJNILib.DsMapAddString(dsMap,"event", "DataBase_ForSingle_String");
				RunnerJNILib.DsMapAddString(dsMap, "ref", ref2json(dataSnapshot.getRef()));
				RunnerJNILib.DsMapAddDouble(dsMap, "Id", listenerId);

				if(dataSnapshot.exists()){
					String value = dataSnapshot.getValue(String.class);
					RunnerJNILib.DsMapAddDouble(dsMap, "exists", 1.0);
					RunnerJNILib.DsMapAddString(dsMap,"value", value);
				}else{
					RunnerJNILib.DsMapAddDouble(dsMap, "exists", 0.0);
				}

				RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {

			}
		});
		return listenerId;
	}

	/**
	 * One-time double read, posted once as DataBase_ForSingle_Double.
	 */
	public double Firebase_DataBase_startListenerForSingle_Double_(String refJson) {

		final double listenerId = getListenerInd();

		DatabaseReference dataRef;

		dataRef = Firebase_DataBase_DecodeRef(refJson);

		if(dataRef == null) return -1;

		dataRef.addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {

				int dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
				RunnerJNILib.DsMapAddString(dsMap,"type","Firebase");
				RunnerJNILib.DsMapAddString(dsMap,"event", "DataBase_ForSingle_Double");
				RunnerJNILib.DsMapAddString(dsMap, "ref", ref2json(dataSnapshot.getRef()));
				RunnerJNILib.DsMapAddDouble(dsMap, "Id", listenerId);

				if(dataSnapshot.exists()){
					double value = dataSnapshot.getValue(double.class);
					RunnerJNILib.DsMapAddDouble(dsMap, "exists", 1.0);
					RunnerJNILib.DsMapAddDouble(dsMap,"value", value);
				}else{
					RunnerJNILib.DsMapAddDouble(dsMap, "exists", 0.0);
				}

				RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {

			}
		});
		return listenerId;
	}

	/**
	 * One-time node read, formatted as in Firebase_DataBase_startListener_Node_ and posted once as
	 * DataBase_ForSingle_Node.
	 */
	public double Firebase_DataBase_startListenerForSingle_Node_(String refJson) {

		final double listenerId = getListenerInd();

		DatabaseReference dataRef;

		dataRef = Firebase_DataBase_DecodeRef(refJson);

		if(dataRef == null) return -1;

		dataRef.addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {

				int dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
				RunnerJNILib.DsMapAddString(dsMap,"type","Firebase");
				RunnerJNILib.DsMapAddString(dsMap,"event", "DataBase_ForSingle_Node");
				RunnerJNILib.DsMapAddString(dsMap, "ref", ref2json(dataSnapshot.getRef()));
				RunnerJNILib.DsMapAddDouble(dsMap, "Id", listenerId);

				if(dataSnapshot.exists()){
					String json;
					if(dataSnapshot.getValue() instanceof HashMap){
						HashMap<String, Object> map = (HashMap<String, Object>) dataSnapshot.getValue();
						JSONObject jsonObject = new JSONObject(map);
						json = jsonObject.toString();
					}else{
						json = dataSnapshot.getValue().toString();
					}

					RunnerJNILib.DsMapAddDouble(dsMap, "exists", 1.0);
					RunnerJNILib.DsMapAddString(dsMap,"value", json);
				}else{
					RunnerJNILib.DsMapAddDouble(dsMap, "exists", 0.0);
				}

				RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {

			}
		});
		return listenerId;
	}

	/**
	 * Builds a query from up to four stages, each chosen by a type number; a type outside a
	 * stage's cases, such as -1, leaves that stage out. Both filter slots accept startAt, endAt or
	 * equalTo: startAtType 0 with "a" and endAtType 1 with "m" give startAt("a").endAt("m"). Types
	 * are cast with (int), so 1.9 counts as 1.
	 */
	public double Firebase_DataBase_startListener_Ordened_(double orderType, String childKey,
															   double startAtType, String startAtValue,
															   double endAtType, String endAtValue,
															   double limitToType, double limitToValue, String refJson){

		final double listenerId = getListenerInd();
		Query query;

		DatabaseReference dataRef;

		dataRef = Firebase_DataBase_DecodeRef(refJson);

		if(dataRef == null) return -1;

		query = dataRef;

		// TYPE 0 "orderByChild", 1 "orderByKey", 2 "orderByValue".
		switch ((int)orderType){
			// Only orderByChild uses childKey; with orderByKey or orderByValue it is ignored.
			case 0:
				query = query.orderByChild(childKey);
				break;
			case 1:
				query = query.orderByKey();
				break;
			case 2:
				query = query.orderByValue();
				break;
		}

		// TYPE 0 "startAt", 1 "endAt", 2 "equalTo".
		switch ((int)startAtType){
			case 0:
				query = query.startAt(startAtValue);
				break;
			case 1:
				query = query.endAt(startAtValue);
				break;
			case 2:
				query = query.equalTo(startAtValue);
				break;
		}

		// TYPE 0 "startAt", 1 "endAt", 2 "equalTo".
		switch ((int)endAtType){
			case 0:
				query = query.startAt(endAtValue);
				break;
			case 1:
				query = query.endAt(endAtValue);
				break;
			case 2:
				query = query.equalTo(endAtValue);
				break;
		}

		// TYPE 0 "limitToFirst", 1 "limitToLast".
		switch ((int)limitToType){
			case 0:
				// limitToValue is truncated the same way: 10.7 gives limitToFirst(10).
				query = query.limitToFirst((int) limitToValue);
				break;
			case 1:
				query = query.limitToLast((int) limitToValue);
				break;
		}


		// On every data change this posts a sequence sharing one Id: DataBase_Ordened_Start, then
		// one DataBase_Ordened per child in query order, then DataBase_Ordened_End. The whole
		// sequence is sent again after each change, so earlier items are resent in full rather
		// than as differences.
		listenerToMaps(query, new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {

				// Special Event to check if exists anything
				int dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
				RunnerJNILib.DsMapAddString(dsMap,"type","Firebase");
				RunnerJNILib.DsMapAddString(dsMap,"event", "DataBase_Ordened_Start");
				RunnerJNILib.DsMapAddString(dsMap, "ref", ref2json(dataSnapshot.getRef()));
				RunnerJNILib.DsMapAddDouble(dsMap, "Id", listenerId);

				if(dataSnapshot.exists()){
					RunnerJNILib.DsMapAddDouble(dsMap, "exists", 1.0);
					RunnerJNILib.DsMapAddDouble(dsMap,"value", 1.0);
				}else{
					// With no matching data, Start carries exists 0.0 and no value entry; the
					// one-time variant also sets value 0.0 here.
					RunnerJNILib.DsMapAddDouble(dsMap, "exists", 0.0);
				}
				RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);

				// Lest iterate and create items!
				for (DataSnapshot child: dataSnapshot.getChildren()) {

					String json;
					// Each child is formatted as in the Node listener: JSON text for a map, and
					// toString() for anything else.
					if(child.getValue() instanceof HashMap){
						HashMap<String, Object> map = (HashMap<String, Object>) child.getValue();
						JSONObject jsonObject = new JSONObject(map);
						json = jsonObject.toString();
					}else{
						json = child.getValue().toString();
					}

					dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
					RunnerJNILib.DsMapAddString(dsMap,"type","Firebase");
					RunnerJNILib.DsMapAddString(dsMap,"event", "DataBase_Ordened");
					// Each item's "ref" is the query location taken from the parent snapshot, not
					// the child's own key. Its exists mirrors the parent, which is 1.0 whenever a
					// child is being iterated.
					RunnerJNILib.DsMapAddString(dsMap, "ref", ref2json(dataSnapshot.getRef()));
					RunnerJNILib.DsMapAddDouble(dsMap, "Id", listenerId);

					if(dataSnapshot.exists()){
						RunnerJNILib.DsMapAddDouble(dsMap, "exists", 1.0);
						RunnerJNILib.DsMapAddString(dsMap,"value", json);
					}else{
						RunnerJNILib.DsMapAddDouble(dsMap, "exists", 0.0);
					}

					RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);
				}

				// End Special event!
				dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
				RunnerJNILib.DsMapAddString(dsMap,"type","Firebase");
				RunnerJNILib.DsMapAddString(dsMap,"event", "DataBase_Ordened_End");
				RunnerJNILib.DsMapAddString(dsMap, "ref", ref2json(dataSnapshot.getRef()));
				RunnerJNILib.DsMapAddDouble(dsMap, "Id", listenerId);

				if(dataSnapshot.exists()){
					RunnerJNILib.DsMapAddDouble(dsMap, "exists", 1.0);
					RunnerJNILib.DsMapAddDouble(dsMap,"value", 1.0);
				}else{
					RunnerJNILib.DsMapAddDouble(dsMap, "exists", 0.0);
				}
				RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {

			}
		}, listenerId);
		return listenerId;
	}

	/**
	 * One-time version of Firebase_DataBase_startListener_Ordened_, with the same query stages and
	 * the same three-part sequence. Its event names begin with DataBase_ForSingle_Ordened, and it
	 * is not stored in the maps.
	 */
	public double Firebase_DataBase_startListenerForSingle_Ordened_(double orderType, String childKey,
															   double startAtType, String startAtValue,
															   double endAtType, String endAtValue,
															   double limitToType, double limitToValue, String refJson){

		final double listenerId = getListenerInd();
		Query query;

		DatabaseReference dataRef;

		dataRef = Firebase_DataBase_DecodeRef(refJson);

		if(dataRef == null) return -1;

		query = dataRef;

		// TYPE 0 "orderByChild", 1 "orderByKey", 2 "orderByValue".
		switch ((int)orderType){
			case 0:
				query = query.orderByChild(childKey);
				break;
			case 1:
				query = query.orderByKey();
				break;
			case 2:
				query = query.orderByValue();
				break;
		}

		// TYPE 0 "startAt", 1 "endAt", 2 "equalTo".
		switch ((int)startAtType){
			case 0:
				query = query.startAt(startAtValue);
				break;
			case 1:
				query = query.endAt(startAtValue);
				break;
			case 2:
				query = query.equalTo(startAtValue);
				break;
		}

		// TYPE 0 "startAt", 1 "endAt", 2 "equalTo".
		switch ((int)endAtType){
			case 0:
				query = query.startAt(endAtValue);
				break;
			case 1:
				query = query.endAt(endAtValue);
				break;
			case 2:
				query = query.equalTo(endAtValue);
				break;
		}

		// TYPE 0 "limitToFirst", 1 "limitToLast".
		switch ((int)limitToType){
			case 0:
				query = query.limitToFirst((int) limitToValue);
				break;
			case 1:
				query = query.limitToLast((int) limitToValue);
				break;
		}

		query.addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				// Special Event to check if exists anything
				int dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
				RunnerJNILib.DsMapAddString(dsMap,"type","Firebase");
				RunnerJNILib.DsMapAddString(dsMap,"event", "DataBase_ForSingle_Ordened_Start");
				RunnerJNILib.DsMapAddString(dsMap, "ref", ref2json(dataSnapshot.getRef()));
				RunnerJNILib.DsMapAddDouble(dsMap, "Id", listenerId);

				if(dataSnapshot.exists()){
					RunnerJNILib.DsMapAddDouble(dsMap, "exists", 1.0);
					RunnerJNILib.DsMapAddDouble(dsMap,"value", 1.0);
				}else{
					RunnerJNILib.DsMapAddDouble(dsMap, "exists", 0.0);
					RunnerJNILib.DsMapAddDouble(dsMap,"value", 0.0);
				}
				RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);

				// Lest iterate and create items!
				for (DataSnapshot child: dataSnapshot.getChildren()) {

					String json;
					if(child.getValue() instanceof HashMap){
						HashMap<String, Object> map = (HashMap<String, Object>) child.getValue();
						JSONObject jsonObject = new JSONObject(map);
						json = jsonObject.toString();
					}else{
						json = child.getValue().toString();
					}

					dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
					RunnerJNILib.DsMapAddString(dsMap,"type","Firebase");
					RunnerJNILib.DsMapAddString(dsMap,"event", "DataBase_ForSingle_Ordened");
					RunnerJNILib.DsMapAddString(dsMap, "ref", ref2json(dataSnapshot.getRef()));
					RunnerJNILib.DsMapAddDouble(dsMap, "Id", listenerId);

					if(dataSnapshot.exists()){
						RunnerJNILib.DsMapAddDouble(dsMap, "exists", 1.0);
						RunnerJNILib.DsMapAddString(dsMap,"value", json);
					}else{
						RunnerJNILib.DsMapAddDouble(dsMap, "exists", 0.0);
					}

					RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);
				}

				// End Special event!
				dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
				RunnerJNILib.DsMapAddString(dsMap,"type","Firebase");
				RunnerJNILib.DsMapAddString(dsMap,"event", "DataBase_ForSingle_Ordened_End");
				RunnerJNILib.DsMapAddString(dsMap, "ref", ref2json(dataSnapshot.getRef()));
				RunnerJNILib.DsMapAddDouble(dsMap, "Id", listenerId);

				if(dataSnapshot.exists()){
					RunnerJNILib.DsMapAddDouble(dsMap, "exists", 1.0);
					RunnerJNILib.DsMapAddDouble(dsMap,"value", 1.0);
				}else{
					RunnerJNILib.DsMapAddDouble(dsMap, "exists", 0.0);
				}
				RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {

			}
		});
		return listenerId;
	}

	/**
	 * Same as the one-time ordered query above, except that both filter values are doubles, so
	 * startAt, endAt and equalTo compare numbers. It posts the same DataBase_ForSingle_Ordened
	 * event names, so only the Id tells its replies apart from the string variant.
	 */
	public double Firebase_DataBase_startListenerForSingle_Ordened_FilterDouble(double orderType, String childKey,
															   double startAtType, double startAtValue,
															   double endAtType, double endAtValue,
															   double limitToType, double limitToValue, String refJson){

		final double listenerId = getListenerInd();
		Query query;

		DatabaseReference dataRef;

		dataRef = Firebase_DataBase_DecodeRef(refJson);

		if(dataRef == null) return -1;

		query = dataRef;

		// TYPE 0 "orderByChild", 1 "orderByKey", 2 "orderByValue".
		switch ((int)orderType){
			case 0:
				query = query.orderByChild(childKey);
				break;
			case 1:
				query = query.orderByKey();
				break;
			case 2:
				query = query.orderByValue();
				break;
		}

		// TYPE 0 "startAt", 1 "endAt", 2 "equalTo".
		switch ((int)startAtType){
			case 0:
				query = query.startAt(startAtValue);
				break;
			case 1:
				query = query.endAt(startAtValue);
				break;
			case 2:
				query = query.equalTo(startAtValue);
				break;
		}

		// TYPE 0 "startAt", 1 "endAt", 2 "equalTo".
		switch ((int)endAtType){
			case 0:
				query = query.startAt(endAtValue);
				break;
			case 1:
				query = query.endAt(endAtValue);
				break;
			case 2:
				query = query.equalTo(endAtValue);
				break;
		}

		// TYPE 0 "limitToFirst", 1 "limitToLast".
		switch ((int)limitToType){
			case 0:
				query = query.limitToFirst((int) limitToValue);
				break;
			case 1:
				query = query.limitToLast((int) limitToValue);
				break;
		}

		query.addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				// Special Event to check if exists anything
				int dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
				RunnerJNILib.DsMapAddString(dsMap,"type","Firebase");
				RunnerJNILib.DsMapAddString(dsMap,"event", "DataBase_ForSingle_Ordened_Start");
				RunnerJNILib.DsMapAddString(dsMap, "ref", ref2json(dataSnapshot.getRef()));
				RunnerJNILib.DsMapAddDouble(dsMap, "Id", listenerId);

				if(dataSnapshot.exists()){
					RunnerJNILib.DsMapAddDouble(dsMap, "exists", 1.0);
					RunnerJNILib.DsMapAddDouble(dsMap,"value", 1.0);
				}else{
					RunnerJNILib.DsMapAddDouble(dsMap, "exists", 0.0);
					RunnerJNILib.DsMapAddDouble(dsMap,"value", 0.0);
				}
				RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);

				// Lest iterate and create items!
				for (DataSnapshot child: dataSnapshot.getChildren()) {

					String json;
					if(child.getValue() instanceof HashMap){
						HashMap<String, Object> map = (HashMap<String, Object>) child.getValue();
						JSONObject jsonObject = new JSONObject(map);
						json = jsonObject.toString();
					}else{
						json = child.getValue().toString();
					}

					dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
					RunnerJNILib.DsMapAddString(dsMap,"type","Firebase");
					RunnerJNILib.DsMapAddString(dsMap,"event", "DataBase_ForSingle_Ordened");
					RunnerJNILib.DsMapAddString(dsMap, "ref", ref2json(dataSnapshot.getRef()));
					RunnerJNILib.DsMapAddDouble(dsMap, "Id", listenerId);

					if(dataSnapshot.exists()){
						RunnerJNILib.DsMapAddDouble(dsMap, "exists", 1.0);
						RunnerJNILib.DsMapAddString(dsMap,"value", json);
					}else{
						RunnerJNILib.DsMapAddDouble(dsMap, "exists", 0.0);
					}

					RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);
				}

				// End Special event!
				dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
				RunnerJNILib.DsMapAddString(dsMap,"type","Firebase");
				RunnerJNILib.DsMapAddString(dsMap,"event", "DataBase_ForSingle_Ordened_End");
				RunnerJNILib.DsMapAddString(dsMap, "ref", ref2json(dataSnapshot.getRef()));
				RunnerJNILib.DsMapAddDouble(dsMap, "Id", listenerId);

				if(dataSnapshot.exists()){
					RunnerJNILib.DsMapAddDouble(dsMap, "exists", 1.0);
					RunnerJNILib.DsMapAddDouble(dsMap,"value", 1.0);
				}else{
					RunnerJNILib.DsMapAddDouble(dsMap, "exists", 0.0);
				}
				RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {

			}
		});
		return listenerId;
	}

	/**
	 * Returns a new HashMap. A JSONObject built with new JSONObject is never the JSONObject.NULL
	 * sentinel, so the callers in this class always reach toMap.
	 */
	public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
		Map<String, Object> retMap = new HashMap<String, Object>();

		if(json != JSONObject.NULL) {
			retMap = toMap(json);
		}
		return retMap;
	}

	/**
	 * Recursively turns each nested JSONObject into a map and each JSONArray into a list, so the
	 * database client receives plain Java collections. Strings, numbers, booleans and
	 * JSONObject.NULL are kept as they are. Example: {"a":[1,{"b":2}]} becomes {a=[1, {b=2}]}.
	 */
	public static Map<String, Object> toMap(JSONObject object) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();

		Iterator<String> keysItr = object.keys();
		while(keysItr.hasNext())
		{
			String key = keysItr.next();
			Object value = object.get(key);

			if(value instanceof JSONArray) {
				value = toList((JSONArray) value);
			}

			else if(value instanceof JSONObject) {
				value = toMap((JSONObject) value);
			}
			map.put(key, value);
		}
		return map;
	}

	/**
	 * List counterpart of toMap; elements keep their array order, and nested arrays and objects
	 * are converted the same way.
	 */
	public static List<Object> toList(JSONArray array) throws JSONException {
		List<Object> list = new ArrayList<Object>();
		for(int i = 0; i < array.length(); i++) {
			Object value = array.get(i);
			if(value instanceof JSONArray) {
				value = toList((JSONArray) value);
			}

			else if(value instanceof JSONObject) {
				value = toMap((JSONObject) value);
			}
			list.add(value);
		}
		return list;
	}

	// ---------------------------------------------------------- Firebase Cloud Messaging (FCM) ---------------------------------------------

	public void Firebase_FCM_getToken_(){

		// Posts FCM_getToken with the registration token as its value. Only the success path
		// posts; a failed getInstanceId produces no event.
		mFirebaseInstanceId.getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
			@Override
			public void onSuccess(InstanceIdResult instanceIdResult) {
				String token = instanceIdResult.getToken();

				int dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
				RunnerJNILib.DsMapAddString(dsMap,"type","Firebase");
				RunnerJNILib.DsMapAddString(dsMap,"event", "FCM_getToken");
				RunnerJNILib.DsMapAddString(dsMap, "value", token);
				RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);
			}
		});
	}

	public void Firebase_FCM_subscribeToTopic_(String topic){

		// Posts FCM_subscribeToTopic with value and exists both 1.0 on success or both 0.0 on
		// failure. The event carries neither an Id nor the topic name.
		mFirebaseMessaging.subscribeToTopic(topic).addOnCompleteListener(new OnCompleteListener<Void>() {
			@Override
			public void onComplete(@NonNull Task<Void> task) {
				int dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
				RunnerJNILib.DsMapAddString(dsMap,"type","Firebase");
				RunnerJNILib.DsMapAddString(dsMap,"event", "FCM_subscribeToTopic");
				if(task.isSuccessful()){
					RunnerJNILib.DsMapAddDouble(dsMap, "value", 1.0);
					RunnerJNILib.DsMapAddDouble(dsMap, "exists", 1.0);
				}else{
					RunnerJNILib.DsMapAddDouble(dsMap, "value", 0.0);
					RunnerJNILib.DsMapAddDouble(dsMap, "exists", 0.0);
				}
				RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);
			}
		});
	}

	public void Firebase_FCM_unsubscribeFromTopic_(String topic){

		// Same reply shape as the subscribe call, posted as FCM_unsubscribeFromTopic.
		mFirebaseMessaging.unsubscribeFromTopic(topic).addOnCompleteListener(new OnCompleteListener<Void>() {
			@Override
			public void onComplete(@NonNull Task<Void> task) {
				int dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
				RunnerJNILib.DsMapAddString(dsMap,"type","Firebase");
				RunnerJNILib.DsMapAddString(dsMap,"event", "FCM_unsubscribeFromTopic");
				if(task.isSuccessful()){
					RunnerJNILib.DsMapAddDouble(dsMap, "value", 1.0);
					RunnerJNILib.DsMapAddDouble(dsMap, "exists", 1.0);
				}else{
					RunnerJNILib.DsMapAddDouble(dsMap, "value", 0.0);
					RunnerJNILib.DsMapAddDouble(dsMap, "exists", 0.0);
				}
				RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);
			}
		});
	}

	public double Firebase_FCM_isAutoInitEnabled_(){
		if(mFirebaseMessaging.isAutoInitEnabled()){
			return 1.0;
		}else{
			return 0.0;
		}
	}

	/**
	 * Above 0.5 enables automatic generation of the FCM token at app start; 0 turns it off.
	 */
	public void Firebase_FCM_setAutoInitEnabled_(double enabled){
		if(enabled>0.5){
			mFirebaseMessaging.setAutoInitEnabled(true);
		}else{
			mFirebaseMessaging.setAutoInitEnabled(false);
		}
	}

	// ---------------------------------------------------------- Firebase Crashlytics ---------------------------------------------

	public void Firebase_Crashlytics_startWithAPIKey(String API_KEY){
		// Crashlytics is started in the constructor.
	}


	/**
	 * Logs at Log.ERROR priority under the tag "GML"; Crashlytics attaches such log lines to the
	 * next crash report it sends.
	 */
	public void Firebase_Crashlytics_log(String message){
		Crashlytics.log(Log.ERROR, "GML", message);
	}

	/**
	 * Ends the process with a test crash, which Crashlytics reports once the app runs again.
	 */
	public void Firebase_Crashlytics_crash(String crashName){
		// Force a crash
		Crashlytics.getInstance().crash();
	}

	public void Firebase_Crashlytics_throwException(){
		Log.i("yoyo","Dont Works on Android . . .");
	}

	public void Firebase_Crashlytics_setUserIdentifier(String identifier){
		Crashlytics.getInstance();
		Crashlytics.setUserIdentifier(identifier);
	}

	public void Firebase_Crashlytics_setUserName(String name){
		Crashlytics.getInstance();
		Crashlytics.setUserName(name);
	}

	public void Firebase_Crashlytics_setUserEmail(String email){
		Crashlytics.getInstance();
		Crashlytics.setUserEmail(email);
	}

	public void Firebase_Crashlytics_setString(String key, String value){
		Crashlytics.getInstance();
		Crashlytics.setString(key,value);
	}

	/**
	 * Narrowing to float keeps about 7 significant digits: 0.123456789 is stored as about
	 * 0.12345679.
	 */
	public void Firebase_Crashlytics_setFloat(String key, double value){
		Crashlytics.getInstance();
		Crashlytics.setFloat(key,(float)value);
	}

	/**
	 * (int) truncates toward zero: 2.9 becomes 2 and -2.9 becomes -2.
	 */
	public void Firebase_Crashlytics_setInt(String key, double value){
		Crashlytics.getInstance();
		Crashlytics.setInt(key,(int)value);
	}

	public void Firebase_Crashlytics_setBoolean(String key, double value){
		// 0.5 is the cutoff, so 1 stores true and 0 stores false.
		if(value>0.5){
			Crashlytics.getInstance();
			Crashlytics.setBool(key,true);
		}else{
			Crashlytics.getInstance();
			Crashlytics.setBool(key,false);
		}
	}

	/**
	 * No work on resume. Persistent database listeners stay attached across pause and resume until
	 * they are removed by id or all at once.
	 */
	public void onResume(){
	}
	
	
	public void onPause(){
	}
	
	public void onStop(){
	}
}
