/*
 * Drives the FirebaseGM auth functions in the order a game would, and checks the async event each
 * one posts. The event's value is 1 on success and 0 on failure, and its Id matches the number the
 * call returned. Accounts persist across the calls of a test, so signing out and then back in
 * shows what earlier calls stored. getUserInfo gives NULL when nobody is signed in; otherwise it
 * gives JSON with string fields, including Provider0, Provider1 and so on, in link order.
 * Email-link sign-in takes its link from the mail logged under the tag FirebaseAuth.
 */
package com.zennerel.awesome_third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class FirebaseAuthTest extends GameTest {

	@Test
	public void startAndEveryChangePostAuthState() {
		// Signing out first makes the state the new instance reports known: 0, meaning no user.
		gm.Firebase_Auth_signOut_();
		// The count is taken first because events returns everything posted since launch, not just
		// new events.
		int before = events("AuthStateChanged").size();
		new FirebaseGM();
		assertEquals(before + 1, events("AuthStateChanged").size());
		assertEquals(0.0, value("AuthStateChanged"));
		gm.Firebase_Auth_signInAnonymously_();
		assertEquals(1.0, value("AuthStateChanged"));
	}

	@Test
	public void emailAccountIsCreatedSignedOutAndSignedIn() throws Exception {
		// The returned number is the request Id, echoed in the event so that a game can match each
		// answer to its call.
		double id = gm.Firebase_Auth_createUserWithEmailAndPassword_("create@auth.example", "secret1");
		assertEquals(id, last("createUserWithEmailAndPassword").get("Id"));
		assertEquals(1.0, value("createUserWithEmailAndPassword"));
		gm.Firebase_Auth_signOut_();
		assertEquals("NULL", gm.Firebase_Auth_getUserInfo_());
		gm.Firebase_Auth_signInWithEmailAndPassword_("create@auth.example", "secret1");
		assertEquals(1.0, value("signInWithEmailAndPassword"));
		assertEquals("create@auth.example", new JSONObject(gm.Firebase_Auth_getUserInfo_()).getString("Email"));
	}

	@Test
	public void rejectedEmailSignInsAnswerZero() {
		// The 5-character "12345" is refused while the 6-character "secret1" is accepted
		// elsewhere, so the password length limit lies between the two.
		gm.Firebase_Auth_createUserWithEmailAndPassword_("weak@auth.example", "12345");
		assertEquals(0.0, value("createUserWithEmailAndPassword"));
		gm.Firebase_Auth_createUserWithEmailAndPassword_("taken@auth.example", "secret1");
		// A second account with the same email fails. Signing in with the refused password then
		// fails too.
		gm.Firebase_Auth_createUserWithEmailAndPassword_("taken@auth.example", "secret2");
		assertEquals(0.0, value("createUserWithEmailAndPassword"));
		gm.Firebase_Auth_signInWithEmailAndPassword_("taken@auth.example", "secret2");
		assertEquals(0.0, value("signInWithEmailAndPassword"));
	}

	@Test
	public void anonymousSignIn() throws Exception {
		gm.Firebase_Auth_signInAnonymously_();
		assertEquals(1.0, value("signInAnonymously"));
		assertEquals("true", new JSONObject(gm.Firebase_Auth_getUserInfo_()).getString("Anonymous"));
	}

	@Test
	public void facebookSignInKeepsTheAccountOfItsToken() throws Exception {
		gm.Firebase_Auth_signInFacebook_("fb-signin");
		assertEquals(1.0, value("signInFacebook"));
		String uid = new JSONObject(gm.Firebase_Auth_getUserInfo_()).getString("Uid");
		// The same token signs back into the same account instead of creating a new one. The empty
		// token after it is refused.
		gm.Firebase_Auth_signInFacebook_("fb-signin");
		assertEquals(uid, new JSONObject(gm.Firebase_Auth_getUserInfo_()).getString("Uid"));
		gm.Firebase_Auth_signInFacebook_("");
		assertEquals(0.0, value("signInFacebook"));
	}

	@Test
	public void playGamesSignIn() throws Exception {
		gm.Firebase_Auth_signInGooglePlay_("pg-signin");
		assertEquals(1.0, value("signInGooglePlay"));
		assertEquals("playgames.google.com", new JSONObject(gm.Firebase_Auth_getUserInfo_()).getString("Provider1"));
	}

	@Test
	public void userInfoAndIdToken() throws Exception {
		gm.Firebase_Auth_createUserWithEmailAndPassword_("info@auth.example", "secret1");
		// Creating the account already produces a getIdToken event, which is read below as first
		// without any getIdToken call. This call idles the looper before the user info is read.
		events("getIdToken");
		JSONObject info = new JSONObject(gm.Firebase_Auth_getUserInfo_());
		assertEquals("false", info.getString("EmailVerified"));
		assertEquals("password", info.getString("Provider1"));
		String first = (String) value("getIdToken");
		gm.Firebase_Auth_getIdToken_();
		assertEquals(1.0, last("getIdToken").get("exists"));
		// The explicit call answers with exists 1 and a token different from the one issued at
		// sign-in.
		assertNotEquals(first, value("getIdToken"));
	}

	@Test
	public void profileUpdates() throws Exception {
		gm.Firebase_Auth_createUserWithEmailAndPassword_("profile@auth.example", "secret1");
		gm.Firebase_Auth_updateProfile_("Knight");
		assertEquals(1.0, value("updateProfile"));
		gm.Firebase_Auth_updateEmail_("renamed@auth.example");
		assertEquals(1.0, value("updateEmail"));
		gm.Firebase_Auth_updatePassword_("secret2");
		assertEquals(1.0, value("updatePassword"));
		// "short" has 5 characters, below the limit shown in rejectedEmailSignInsAnswerZero. The
		// update fails and secret2 stays the password, as the later sign-in proves.
		gm.Firebase_Auth_updatePassword_("short");
		assertEquals(0.0, value("updatePassword"));
		gm.Firebase_Auth_signOut_();
		gm.Firebase_Auth_signInWithEmailAndPassword_("renamed@auth.example", "secret2");
		assertEquals(1.0, value("signInWithEmailAndPassword"));
		assertEquals("Knight", new JSONObject(gm.Firebase_Auth_getUserInfo_()).getString("Name"));
	}

	@Test
	public void verificationAndResetMails() {
		gm.Firebase_Auth_createUserWithEmailAndPassword_("mail@auth.example", "secret1");
		gm.Firebase_Auth_sendEmailVerification_();
		assertEquals(1.0, value("sendEmailVerification"));
		gm.Firebase_Auth_sendPasswordResetEmail_("mail@auth.example");
		assertEquals(1.0, value("sendPasswordResetEmail"));
		// The mail is only written to the log under FirebaseAuth, and it begins with the address.
		assertTrue(log("FirebaseAuth").startsWith("Mail to mail@auth.example"));
		// A reset mail to an address that has no account fails.
		gm.Firebase_Auth_sendPasswordResetEmail_("nobody@auth.example");
		assertEquals(0.0, value("sendPasswordResetEmail"));
	}

	@Test
	public void reauthenticateTellsSuccessFromFailure() {
		gm.Firebase_Auth_createUserWithEmailAndPassword_("reauth@auth.example", "secret1");
		gm.Firebase_Auth_reauthenticate_("reauth@auth.example", "secret1");
		assertEquals(1.0, value("reauthenticate"));
		gm.Firebase_Auth_reauthenticate_("reauth@auth.example", "wrong1");
		assertEquals(0.0, value("reauthenticate"));
	}

	@Test
	public void deleteAccountSignsOut() {
		gm.Firebase_Auth_createUserWithEmailAndPassword_("delete@auth.example", "secret1");
		assertEquals(1.0, value("createUserWithEmailAndPassword"));
		gm.Firebase_Auth_deleteAccount_();
		// Deleting also reports AuthStateChanged 0, and the deleted credentials no longer sign in.
		assertEquals(1.0, value("deleteAccount"));
		assertEquals(0.0, value("AuthStateChanged"));
		gm.Firebase_Auth_signInWithEmailAndPassword_("delete@auth.example", "secret1");
		assertEquals(0.0, value("signInWithEmailAndPassword"));
	}

	@Test
	public void anonymousAccountLinksProvidersNumberedInOrder() throws Exception {
		gm.Firebase_Auth_signInAnonymously_();
		gm.Firebase_Auth_signInAnonymouslyToProviderEmail_("link@auth.example", "secret1");
		assertEquals(1.0, value("signAnonToEmail"));
		gm.Firebase_Auth_signInAnonymouslyToProviderFacebook_("fb-link");
		assertEquals(1.0, value("signAnonToFacebook"));
		gm.Firebase_Auth_signInAnonymouslyToProviderGooglePlay_("pg-link");
		assertEquals(1.0, value("signAnonToPlayGame"));
		JSONObject info = new JSONObject(gm.Firebase_Auth_getUserInfo_());
		assertEquals("false", info.getString("Anonymous"));
		// Provider0 is the account itself. Each link takes the next number in the order it was
		// linked.
		String[] providers = {"firebase", "password", "facebook.com", "playgames.google.com"};
		for (int i = 0; i < providers.length; i++) {
			assertEquals(providers[i], info.getString("Provider" + i));
		}
		gm.Firebase_Auth_signOut_();
		gm.Firebase_Auth_signInWithEmailAndPassword_("link@auth.example", "secret1");
		// Linking keeps the anonymous account's Uid, so the linked email signs into that same
		// account.
		assertEquals(info.getString("Uid"), new JSONObject(gm.Firebase_Auth_getUserInfo_()).getString("Uid"));
	}

	@Test
	public void linkToATakenEmailFails() {
		gm.Firebase_Auth_createUserWithEmailAndPassword_("held@auth.example", "secret1");
		gm.Firebase_Auth_signInAnonymously_();
		// An email that another account already holds cannot be linked, whatever password is
		// given.
		gm.Firebase_Auth_signInAnonymouslyToProviderEmail_("held@auth.example", "secret2");
		assertEquals(0.0, value("signAnonToEmail"));
	}

	private String mailedLink(String email) {
		gm.FirebaseSendSignInLink_(email, "game.page.link", "com.zennerel.awesome_third");
		assertEquals(1.0, value("SendSignInLink"));
		String mail = log("FirebaseAuth");
		return mail.substring(mail.indexOf("https://"));
	}

	@Test
	public void emailLinkSignIn() throws Exception {
		gm.FirebaseVerifySignInLink_("emaillink@auth.example", mailedLink("emaillink@auth.example"));
		assertEquals(1.0, value("FirebaseVerifySignInLink"));
		assertEquals("emaillink@auth.example", new JSONObject(gm.Firebase_Auth_getUserInfo_()).getString("Email"));
	}

	@Test
	public void signInCodeServesOnceAndOnlyItsEmail() {
		String link = mailedLink("once@auth.example");
		// The wrong address fails without using up the code, since the right address still
		// succeeds next. After that one use, the code fails.
		gm.FirebaseVerifySignInLink_("other@auth.example", link);
		assertEquals(0.0, value("FirebaseVerifySignInLink"));
		gm.FirebaseVerifySignInLink_("once@auth.example", link);
		assertEquals(1.0, value("FirebaseVerifySignInLink"));
		gm.FirebaseVerifySignInLink_("once@auth.example", link);
		assertEquals(0.0, value("FirebaseVerifySignInLink"));
	}
}
