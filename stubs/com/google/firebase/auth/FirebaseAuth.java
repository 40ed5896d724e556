/*
 * Stand-in for Firebase Authentication, which no registry here serves. The sign-in service is not
 * rebuilt: the accounts live in memory for the life of the process.
 */
package com.google.firebase.auth;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAuth {

	public interface AuthStateListener {
		void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth);
	}

	private static FirebaseAuth instance;

	final List<FirebaseUser> accounts = new ArrayList<>();
	FirebaseUser current;
	private final List<AuthStateListener> listeners = new ArrayList<>();
	/** Each sign-in link code that is still unused, with the email it was mailed to. */
	private final Map<String, String> linkCodes = new HashMap<>();
	private int links;

	public static synchronized FirebaseAuth getInstance() {
		if (instance == null) {
			instance = new FirebaseAuth();
		}
		return instance;
	}

	public FirebaseUser getCurrentUser() {
		return current;
	}

	public void addAuthStateListener(AuthStateListener listener) {
		listeners.add(listener);
		new Handler(Looper.getMainLooper()).post(() -> listener.onAuthStateChanged(this));
	}

	void changed() {
		for (AuthStateListener listener : listeners) {
			new Handler(Looper.getMainLooper()).post(() -> listener.onAuthStateChanged(this));
		}
	}

	static boolean isEmail(String email) {
		// Only the presence of @ is checked here; Firebase also rejects other badly formed
		// addresses.
		return email.contains("@");
	}

	static <T> Task<T> fail(String message) {
		// Failures are IllegalArgumentException here, not the FirebaseAuthException subclasses
		// with error codes that Firebase gives.
		return Tasks.forException(new IllegalArgumentException(message));
	}

	/** The account that holds this email ("password") or this provider's token, or null. */
	FirebaseUser find(String provider, String key) {
		for (FirebaseUser account : accounts) {
			String held = "password".equals(provider) ? account.email : account.providers.get(provider);
			if (key.equals(held)) {
				return account;
			}
		}
		return null;
	}

	private Task<AuthResult> signIn(FirebaseUser account) {
		current = account;
		changed();
		// The Task returned is already complete, while Firebase completes it after a network round
		// trip.
		return Tasks.forResult(new AuthResult());
	}

	private FirebaseUser create(boolean anonymous) {
		FirebaseUser account = new FirebaseUser(this, anonymous);
		accounts.add(account);
		return account;
	}

	public void signOut() {
		current = null;
		changed();
	}

	public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
		if (!isEmail(email)) {
			return fail("The email address is badly formatted");
		}
		if (password.length() < 6) {
			return fail("The password must be 6 characters long or more");
		}
		if (find("password", email) != null) {
			return fail("The email address is already in use by another account");
		}
		FirebaseUser account = create(false);
		account.linkWithCredential(EmailAuthProvider.getCredential(email, password));
		return signIn(account);
	}

	public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
		FirebaseUser account = find("password", email);
		if (account == null || !password.equals(account.password)) {
			return fail("The email or the password is wrong");
		}
		return signIn(account);
	}

	public Task<AuthResult> signInAnonymously() {
		// Each call makes a new anonymous account here, while Firebase returns the anonymous user
		// already signed in.
		return signIn(create(true));
	}

	public Task<AuthResult> signInWithCredential(AuthCredential credential) {
		if (credential.key.isEmpty()) {
			return fail("The credential is empty");
		}
		if ("password".equals(credential.provider)) {
			return signInWithEmailAndPassword(credential.key, credential.password);
		}
		FirebaseUser account = find(credential.provider, credential.key);
		if (account == null) {
			account = create(false);
			account.linkWithCredential(credential);
		}
		return signIn(account);
	}

	public Task<Void> sendPasswordResetEmail(String email) {
		if (find("password", email) == null) {
			return fail("There is no account with this email address");
		}
		Log.i("FirebaseAuth", "Mail to " + email + ": reset your password");
		return Tasks.forResult(null);
	}

	public Task<Void> sendSignInLinkToEmail(String email, ActionCodeSettings settings) {
		if (!isEmail(email)) {
			return fail("The email address is badly formatted");
		}
		if (!settings.handleCodeInApp) {
			return fail("A sign-in link must be handled in the app");
		}
		links++;
		// Codes here are 1, 2, 3 in the order of sending, while Firebase mails opaque codes; each
		// still works only once.
		linkCodes.put(String.valueOf(links), email);
		String link = settings.url + (settings.url.contains("?") ? "&" : "?") + "mode=signIn&oobCode=" + links;
		Log.i("FirebaseAuth", "Mail to " + email + ": sign in with " + link);
		return Tasks.forResult(null);
	}

	public boolean isSignInWithEmailLink(String link) {
		Uri uri = Uri.parse(link);
		return uri.isHierarchical() && "signIn".equals(uri.getQueryParameter("mode"))
				&& uri.getQueryParameter("oobCode") != null;
	}

	public Task<AuthResult> signInWithEmailLink(String email, String link) {
		String code = Uri.parse(link).getQueryParameter("oobCode");
		if (!email.equals(linkCodes.get(code))) {
			return fail("The sign-in link is used, unknown or for another email");
		}
		linkCodes.remove(code);
		FirebaseUser account = find("password", email);
		if (account == null) {
			account = create(false);
			account.email = email;
			account.providers.put("password", "");
		}
		return signIn(account);
	}
}
