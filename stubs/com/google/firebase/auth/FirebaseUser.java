/*
 * Stand-in for Firebase Authentication, which no registry here serves. The sign-in service is not
 * rebuilt: the accounts live in memory for the life of the process.
 */
package com.google.firebase.auth;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** One account of the stand-in service. */
public class FirebaseUser {

	private final FirebaseAuth auth;
	private final String uid = UUID.randomUUID().toString().replace("-", "");
	String email;
	String password;
	private String displayName;
	boolean anonymous;
	/** Linked providers in the order they were linked, each with its token ("" for "password"). */
	final Map<String, String> providers = new LinkedHashMap<>();
	private int tokens;

	FirebaseUser(FirebaseAuth auth, boolean anonymous) {
		this.auth = auth;
		this.anonymous = anonymous;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getEmail() {
		return email;
	}

	public String getUid() {
		return uid;
	}

	/** No mail is ever opened here, so no address becomes verified. */
	public boolean isEmailVerified() {
		return false;
	}

	public boolean isAnonymous() {
		return anonymous;
	}

	public List<UserInfo> getProviderData() {
		List<UserInfo> data = new ArrayList<>();
		data.add(() -> "firebase");
		for (String provider : providers.keySet()) {
			data.add(() -> provider);
		}
		return data;
	}

	public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
		// Every call makes a new token, whatever forceRefresh says, where Firebase returns its
		// cached JWT until it expires.
		tokens++;
		return Tasks.forResult(new GetTokenResult(uid + "." + tokens));
	}

	public Task<Void> updateProfile(UserProfileChangeRequest request) {
		// A request built without setDisplayName clears the name here; Firebase changes only the
		// fields the builder set.
		displayName = request.displayName;
		return Tasks.forResult(null);
	}

	public Task<Void> updateEmail(String newEmail) {
		if (!FirebaseAuth.isEmail(newEmail)) {
			return FirebaseAuth.fail("The email address is badly formatted");
		}
		FirebaseUser holder = auth.find("password", newEmail);
		if (holder != null && holder != this) {
			return FirebaseAuth.fail("The email address is already in use by another account");
		}
		email = newEmail;
		return Tasks.forResult(null);
	}

	public Task<Void> updatePassword(String newPassword) {
		if (newPassword.length() < 6) {
			return FirebaseAuth.fail("The password must be 6 characters long or more");
		}
		password = newPassword;
		return Tasks.forResult(null);
	}

	public Task<Void> sendEmailVerification() {
		if (email == null) {
			return FirebaseAuth.fail("The account has no email address");
		}
		Log.i("FirebaseAuth", "Mail to " + email + ": verify your email address");
		return Tasks.forResult(null);
	}

	public Task<Void> delete() {
		auth.accounts.remove(this);
		if (auth.current == this) {
			auth.current = null;
		}
		auth.changed();
		return Tasks.forResult(null);
	}

	public Task<Void> reauthenticate(AuthCredential credential) {
		if ("password".equals(credential.provider) && credential.key.equals(email) && credential.password.equals(password)) {
			return Tasks.forResult(null);
		}
		return FirebaseAuth.fail("The credential does not match the signed-in user");
	}

	public Task<AuthResult> linkWithCredential(AuthCredential credential) {
		if (credential.key.isEmpty()) {
			return FirebaseAuth.fail("The credential is empty");
		}
		FirebaseUser holder = auth.find(credential.provider, credential.key);
		if (holder != null && holder != this) {
			return FirebaseAuth.fail("The credential is already linked to another account");
		}
		// Linking a provider that is already linked overwrites its token here, while Firebase
		// fails.
		if ("password".equals(credential.provider)) {
			email = credential.key;
			password = credential.password;
			providers.put("password", "");
		} else {
			providers.put(credential.provider, credential.key);
		}
		anonymous = false;
		return Tasks.forResult(new AuthResult());
	}
}
