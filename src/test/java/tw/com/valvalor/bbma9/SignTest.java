/*
 * Tests sign-in, sign-up, channel sign-ins, account changes and token refresh by calling the Unity
 * bridge methods, following links on the sign page with open, and splitting each callback on "$".
 * fresh resets the session, the Manager singleton and the Facebook, Google and Kakao logins before
 * and after each test, because these are static and outlive an App. The server keeps accounts
 * between tests, so emails and ids are made unique with unique. restart destroys and reinitializes
 * the platform, keeping persisted sign-in data, so persistedSignIn can be checked as on a next
 * start.
 */
package tw.com.valvalor.bbma9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.kakao.api.Kakao;

import java.net.InetAddress;

import net.zalvovan.m.platform.manager.Manager;
import net.zalvovan.m.sign.SignActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

/** Sign-in and account jobs (D1-D11, B1) from Unity, through the sign pages and SDK stand-ins, against the stand-in server. */
@RunWith(AppRunner.class)
public class SignTest {
	private App app;
	/**
	 * Built from the resolved address of the server host on port 80; open appends "/sign/" and a
	 * page path to it.
	 */
	private String base;

	@Before
	public void launch() throws Exception {
		// Runs before launching as well as after closing, so no state from an earlier test class
		// leaks into the first test.
		fresh();
		base = "http://" + InetAddress.getByName("mobileapi.sample.example").getHostAddress() + ":80";
		app = App.launch(MainActivity.class.getName());
	}

	@After
	public void close() {
		app.close();
		fresh();
	}

	/** A new process for each run, as on a device: the platform's session, the manager and the SDK logins start empty. */
	private static void fresh() {
		net.zalvovan.m.Session.clear();
		// Clearing the static instance makes the next Manager.getInstance build a new manager.
		ReflectionHelpers.setStaticField(Manager.class, "instance", null);
		com.facebook.Session fb = com.facebook.Session.getActiveSession();
		if (fb != null) {
			fb.closeAndClearTokenInformation();
		}
		GoogleApiClient.account = null;
		Kakao.setAccount(null, null, null);
	}

	private Object call(String step) throws Exception {
		return app.step("NMUnityPlayerActivity nm_mobilePlatform_" + step);
	}

	/** The callback's fields: [1] domain, [3] code, [5] message, [7] user key (of sign-in callbacks). */
	private String[] reply(String method) {
		String m = app.reply("nm_mobilePlatform_" + method + "_callback");
		// Fails with the method's name instead of a NullPointerException when no callback came.
		assertTrue("no " + method + "_callback", m != null);
		// The limit of -1 keeps trailing empty fields: "2$14$X$0$7$success$" splits into seven
		// parts, with an empty last part, instead of six.
		return m.split("\\$", -1);
	}

	private void init(String signType) throws Exception {
		// Sets game code, zone and sign type before initialize; the initialize callback's code
		// field must then be "0".
		call("setConfiguration_Internal bbma9 dev " + signType);
		call("initialize PluginManager 1");
		assertEquals("0", reply("initialize")[3]);
	}

	private void restart() throws Exception {
		call("destroy");
		call("initialize PluginManager 1");
		assertEquals("0", reply("initialize")[3]);
	}

	/** Follows a link in the sign page shown now. */
	private void open(String path) throws Exception {
		// Fails here, where the cause is clear, when the step before it did not bring up a sign
		// page.
		assertTrue(app.top() instanceof SignActivity);
		app.step("open " + base + "/sign/" + path);
	}

	/** A key of this run's own (the stand-in keeps accounts across tests). */
	private static String unique(String name) {
		// A nanoTime suffix keeps keys distinct between tests and runs.
		return name + System.nanoTime();
	}

	/** Ages the sign-in by that many minutes, as if the game had run that long. */
	private static void age(int minutes) {
		// Moves the private signTime of the manager's sign object back by the given minutes;
		// age(170) moves it back 10,200,000 ms. The long literal keeps the multiplication in long
		// arithmetic.
		Object sign = ReflectionHelpers.getField(Manager.getInstance(), "sign");
		ReflectionHelpers.setField(sign, "signTime", System.currentTimeMillis() - minutes * 60000L);
	}

	@Test
	public void gateAnswersBeforeInitializeAndForUnsupportedCalls() throws Exception {
		call("signIn 1");
		// Before initialize, signIn is answered with 65541. After init with the default sign type,
		// the Kakao sign-in and the Facebook disconnect are both answered with 81921.
		assertEquals("65541", reply("signIn")[3]);
		init("netmarbles");
		call("signInWithChannelCode kakao 2");
		assertEquals("81921", reply("signInWithChannelCode")[3]);
		call("disconnectFromChannel facebook 3");
		assertEquals("81921", reply("disconnectFromChannel")[3]);
	}

	@Test
	public void deviceSignInGivesTheDevicesAccount() throws Exception {
		init("netmarbles");
		call("persistedSignIn 1");
		// Before any sign-in, persistedSignIn answers 98306 and isSigned is false. After a device
		// sign-in, it answers 98307.
		assertEquals("98306", reply("persistedSignIn")[3]);
		assertEquals(false, call("isSigned"));
		call("signIn 2");
		String[] r = reply("signIn");
		assertEquals("0", r[3]);
		String key = r[7];
		assertEquals(true, call("isSigned"));
		assertEquals(key, call("getUserKey"));
		String token = (String) call("getUserToken");
		assertTrue(token.length() > 8 && !token.equals(key));
		// The pin id must be eight uppercase hex digits. The key from GetZalvovanUserKey below
		// must be sixteen lowercase hex digits.
		assertTrue(((String) call("getPinId")).matches("[0-9A-F]{8}"));
		assertEquals("KR", call("getCountryCode"));
		app.step("MainActivity GetZalvovanUserKey");
		assertTrue(app.reply("OnGetZalvovanUserKey").matches("[0-9a-f]{16}"));
		call("persistedSignIn 3");
		assertEquals("98307", reply("persistedSignIn")[3]);
		call("signIn 4");
		// A second device sign-in returns the same user key.
		assertEquals(key, reply("signIn")[7]);
	}

	@Test
	public void signUpThenSignOutWebLoginAndPersistedSignIn() throws Exception {
		String email = unique("ann") + "@example.com";
		init("netmarbles");
		call("signUp 1");
		open("ssign_up?email=" + email + "&password=pw1");
		String[] r = reply("signUp");
		assertEquals("0", r[3]);
		String key = r[7];
		app.step("MainActivity GetZalvovanUserKey");
		String extra = app.reply("OnGetZalvovanUserKey");
		assertEquals(16, extra.length());
		call("signOut 2");
		// The message field of the signOut callback holds the email that was signed in.
		assertEquals(email, reply("signOut")[5]);
		assertEquals(false, call("isSigned"));
		assertNull(call("getUserKey"));
		call("signInWithChannelCode netmarbles 3");
		open("slogin_result?email=" + email + "&password=wrong");
		// A wrong password leaves the sign page open and sends no callback.
		assertTrue(app.top() instanceof SignActivity);
		open("slogin_result?email=" + email + "&password=pw1");
		r = reply("signInWithChannelCode");
		assertEquals("0", r[3]);
		assertEquals(key, r[7]);
		app.step("MainActivity GetZalvovanUserKey");
		// The extra key is unchanged across sign-out and sign-in.
		assertEquals(extra, app.reply("OnGetZalvovanUserKey"));
		restart();
		call("persistedSignIn 4");
		assertEquals(key, reply("persistedSignIn")[7]);
	}

	@Test
	public void guestChoosesSignUpInTheDeviceDialog() throws Exception {
		init("netmarbles");
		call("signIn 1");
		String key = reply("signIn")[7];
		call("signInWithChannelCode netmarbles 2");
		// Choosing the negative button in the device dialog leads to the sign-up page, and the
		// resulting key is the guest's device key.
		app.step("tap dialog_negativebutton");
		open("ssign_up?email=" + unique("guest") + "@example.com&password=pw");
		assertEquals(key, reply("signInWithChannelCode")[7]);
	}

	@Test
	public void facebookSignInAgainAfterTheNoticeAndDisconnect() throws Exception {
		String fb = unique("fb");
		init("facebook");
		// The Facebook account must be set before the sign-in call reads it.
		com.facebook.Session.setAccount(fb, "Ann");
		call("signInWithChannelCode facebook 1");
		String[] r = reply("signInWithChannelCode");
		assertEquals("0", r[3]);
		call("signOut 2");
		assertEquals(fb, reply("signOut")[5]);
		call("signInWithChannelCode facebook 3");
		// Signing in again after sign-out shows a notice with the Facebook id; the positive button
		// goes on and returns the same key.
		assertEquals(fb, ((TextView) app.view("facebookId")).getText().toString());
		app.step("tap dialog_positivebutton");
		assertEquals(r[7], reply("signInWithChannelCode")[7]);
		call("disconnectFromChannel facebook 4");
		assertEquals("0", reply("disconnectFromChannel")[3]);
		call("disconnectFromChannel facebook 5");
		// Disconnecting a second time is answered with 65538.
		assertEquals("65538", reply("disconnectFromChannel")[3]);
	}

	@Test
	public void setUserLinksFacebookAddsAnEmailAndAPhone() throws Exception {
		String fb = unique("fb"), other = unique("fb");
		init("facebook");
		call("signIn 1");
		String key = reply("signIn")[7];
		com.facebook.Session.setAccount(fb, "Ann");
		// The first argument of setUser picks what is changed: 2 links the current Facebook
		// account, 0 adds an email through add_info, and 1 sets a phone number.
		call("setUser 2 2");
		assertEquals("0", reply("setUser")[3]);
		call("setUser 0 3");
		open("add_info?email=" + unique("ann") + "@example.com&password=pw");
		assertEquals("0", reply("setUser")[3]);
		call("setUser 1 4");
		open("modify_phone_number?phone=010-1234-5678");
		assertEquals("0", reply("setUser")[3]);
		// Next start, another Facebook account is signed in: the player is asked, and may go on with the device.
		com.facebook.Session.setAccount(other, "Bob");
		restart();
		call("persistedSignIn 5");
		assertEquals(other, ((TextView) app.view("facebookId")).getText().toString());
		// The negative button keeps the device account, returning the key from the first sign-in.
		app.step("tap dialog_negativebutton");
		assertEquals(key, reply("persistedSignIn")[7]);
	}

	@Test
	public void googleSignInNamesThePlayersAccount() throws Exception {
		String player = unique("player");
		init("netmarblepc");
		// Sets the account the Google client will report as chosen.
		app.step("com.google.android.gms.common.api.GoogleApiClient setAccount " + player);
		call("signInWithChannelCode google 1");
		String[] r = reply("signInWithChannelCode");
		assertEquals("0", r[3]);
		// Signing out forgets the chosen account: the person picks it again.
		call("signOut 2");
		call("signInWithChannelCode google 3");
		assertEquals("69635", reply("signInWithChannelCode")[3]);
		// Sets the static account directly, as if the person had picked it again.
		GoogleApiClient.account = player;
		call("signInWithChannelCode google 4");
		assertEquals(r[7], reply("signInWithChannelCode")[7]);
	}

	@Test
	public void kakaoSignInGivesTheKakaoUser() throws Exception {
		init("kakao");
		Kakao.setAccount(4321L, "Ann", "http://img.example/ann.png");
		call("signInWithChannelCode kakao 1");
		String[] r = reply("signInWithChannelCode");
		assertEquals("0", r[3]);
		// The Kakao user id 4321 becomes both the callback's key field and the user key.
		assertEquals("4321", r[7]);
		assertEquals("4321", call("getUserKey"));
	}

	@Test
	public void pcSignInSelfAuthAndPersistedSignIn() throws Exception {
		String id = unique("pc");
		init("netmarblepc");
		call("signInWithChannelCode netmarblepc 1");
		open("pc_signin?id=" + id + "&password=pw");
		String[] r = reply("signInWithChannelCode");
		assertEquals("0", r[3]);
		call("mobileSelfAuth true 2");
		// A birth date in 2015 does not finish the self-auth: after going back, the answer is
		// 69635. A birth date in 1990 gets 0.
		open("adult_mobile_self_auth_in_client?birth=20150101&phone=0101234567");
		app.step("back");
		assertEquals("69635", reply("mobileSelfAuth")[3]);
		call("mobileSelfAuth true 3");
		open("adult_mobile_self_auth_in_client?birth=19900101&phone=0101234567");
		assertEquals("0", reply("mobileSelfAuth")[3]);
		restart();
		call("persistedSignIn 4");
		assertEquals(r[7], reply("persistedSignIn")[7]);
		// Signed out, the sign key is "" again, not null: self-auth opens its page and answers.
		call("signOut 5");
		call("mobileSelfAuth true 6");
		assertTrue(app.top() instanceof SignActivity);
		app.step("back");
		assertEquals("69635", reply("mobileSelfAuth")[3]);
	}

	@Test
	public void modifyIdPhoneAndPasswordThenOldSessionIsRefused() throws Exception {
		String email = unique("ann") + "@example.com", email2 = unique("ann") + "@example.com";
		init("netmarbles");
		call("signUp 1");
		open("ssign_up?email=" + email + "&password=pw1");
		String key = reply("signUp")[7];
		call("modifyId 2");
		open("modify_id?email=" + email2);
		assertEquals("0", reply("modifyId")[3]);
		call("modifyPhoneNumber 3");
		open("modify_phone_number?phone=010-1111-2222");
		assertEquals("0", reply("modifyPhoneNumber")[3]);
		call("modifyPassword 4");
		open("modify_password?password=pw1&newPassword=pw2");
		assertEquals("0", reply("modifyPassword")[3]);
		// The password change ended the session: its next refresh is refused.
		age(170);
		call("modifyId 5");
		// Once the session is aged, a gated call is answered with 77825.
		assertEquals("77825", reply("modifyId")[3]);
		call("signOut 6");
		call("signInWithChannelCode netmarbles 7");
		// The old email with the new password is tried first. The sign page must still be open for
		// the second link, which uses the new email and returns the original key.
		open("slogin_result?email=" + email + "&password=pw2");
		open("slogin_result?email=" + email2 + "&password=pw2");
		assertEquals(key, reply("signInWithChannelCode")[7]);
	}

	@Test
	public void gatedCallRefreshesTheTokenThenSignsInAgain() throws Exception {
		init("netmarbles");
		call("signIn 1");
		// The cookies are captured before aging, so the comparisons below can show the token was
		// refreshed.
		Object cookies = Manager.getCookieWithoutDomain();
		age(170);
		call("modifyPhoneNumber 2");
		assertTrue(app.top() instanceof SignActivity);
		// The refresh also changes the cookies, and the second assignment captures the new ones
		// for the comparison after the next aging.
		assertNotEquals(cookies, cookies = Manager.getCookieWithoutDomain());
		open("modify_phone_number?phone=010-3333-4444");
		assertEquals("0", reply("modifyPhoneNumber")[3]);
		age(180);
		call("modifyPhoneNumber 3");
		assertTrue(app.top() instanceof SignActivity);
		assertNotEquals(cookies, Manager.getCookieWithoutDomain());
	}
}
