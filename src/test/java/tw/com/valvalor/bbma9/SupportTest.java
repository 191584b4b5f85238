/*
 * Drives the app's plugin the way Unity does, one step at a time through App, and checks the
 * answers it sends back on the coupon, achievement, customer-centre and review paths. Before each
 * test, signIn gives the device a new ANDROID_ID, destroys and re-initialises the plugin and signs
 * in, so every test meets the server as a new user. close ends the app after each test. call
 * builds a plugin step and result builds an answer string a test expects. page, text,
 * deviceReports and closeWith read back the web view, a label, the server's report log and the
 * answers given when a view closes.
 */
package tw.com.valvalor.bbma9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

/** Coupon, achievement and customer-support jobs (F5-F8) from Unity, against the stand-in server; each test on its own device, so its own user. */
@RunWith(AppRunner.class)
public class SupportTest {
	/**
	 * The server's numeric address on port 80, resolved again before every test; URLs the tests
	 * open on the server are built from it.
	 */
	private static String BASE;
	/**
	 * Static because JUnit makes a new instance for each test method, so an instance field would
	 * start at 0 every time and repeat the device id.
	 */
	private static int devices;
	private App app;

	@Before
	public void signIn() throws Exception {
		BASE = "http://" + InetAddress.getByName("mobileapi.sample.example").getHostAddress() + ":80";
		app = App.launch(MainActivity.class.getName());
		// Pre-increment, so the first test's device is "support-device-1", the second
		// "support-device-2", and so on; it is set before the first plugin call of the test.
		Settings.Secure.putString(app.top().getContentResolver(), Settings.Secure.ANDROID_ID, "support-device-" + ++devices);
		call("destroy");
		call("initialize PluginManager 1");
		app.reply("nm_mobilePlatform_initialize_callback");
		call("signIn 2");
		// Only the sign-in answer is checked: handle 2 and code 0, with any message after it.
		assertTrue(app.reply("nm_mobilePlatform_signIn_callback").startsWith("2$14$NETMARBLES_SDK$0$"));
	}

	@After
	public void close() {
		app.close();
	}

	private void call(String step) throws Exception {
		// The last number in a step is the handle the callback echoes, so call("signIn 2") sends
		// "NMUnityPlayerActivity nm_mobilePlatform_signIn 2" and expects an answer starting "2$".
		app.step("NMUnityPlayerActivity nm_mobilePlatform_" + step);
	}

	/**
	 * The message length comes before the message, so result(3, 0, "success") ends in
	 * "$0$7$success$".
	 */
	private static String result(int h, int code, String message) {
		return h + "$14$NETMARBLES_SDK$" + code + "$" + message.length() + "$" + message + "$";
	}

	/** The page of the web view shown now. */
	private String page() {
		// The first WebView under the root, read through its Robolectric shadow.
		Browser b = Shadow.extract(App.find(app.root(), WebView.class, 0));
		return b.page();
	}

	/** The device reports that reached the stand-in, oldest first. */
	private static JSONArray deviceReports() throws Exception {
		// The whole log comes back on every call, so callers compare its length before and after a
		// step.
		try (InputStream in = new URL(BASE + "/debug/devicelogs").openStream()) {
			return new JSONArray(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	private String text(String id) {
		// The view is looked up by its id name, such as "dialog_message".
		return ((TextView) app.view(id)).getText().toString();
	}

	/** Presses back until the web view closes; the messages it gave. */
	private List<String> closeWith(String method) throws Exception {
		List<String> got = new ArrayList<>();
		// At most five back presses, stopping after the first press that brings a matching answer;
		// the list is empty if none comes.
		for (int i = 0; i < 5 && got.isEmpty(); i++) {
			app.step("back");
			// Every matching answer seen at that press is kept, so one close can give two, as in
			// "3$3$" then "3$1$".
			app.replies().stream().filter(m -> m[1].equals(method)).forEach(m -> got.add(m[2]));
		}
		return got;
	}

	@Test
	public void couponGivesEachCouponOnce() throws Exception {
		call("createCouponView {\"titleBar\":\"Coupons\"} 3");
		// The coupon view must show the form that posts to the coupon-use page.
		assertTrue(page().contains("action=\"http://mobileapi.zalvovan.net/coupon/use\""));
		app.step("open http://mobileapi.zalvovan.net/coupon/use?code=welcome");
		// The redeemed coupon adds "3$3$" ahead of the closing "3$1$".
		assertEquals(Arrays.asList("3$3$", "3$1$"), closeWith("nm_mobilePlatform_createCouponView_callback"));

		call("createCouponView {} 4");
		// The same code in capitals counts as the coupon already given.
		app.step("open http://mobileapi.zalvovan.net/coupon/use?code=WELCOME");
		assertTrue(page().contains("used already"));
		// A refused code gives only the closing answer.
		assertEquals(Arrays.asList("4$1$"), closeWith("nm_mobilePlatform_createCouponView_callback"));

		call("destroy");
		call("createCouponView {} 6");
		// After destroy, the coupon view is not shown and the call answers "6$2$" at once.
		assertEquals("6$2$", app.reply("nm_mobilePlatform_createCouponView_callback"));
	}

	@Test
	public void achievementRewardOnceAndOtherGames() throws Exception {
		call("createAchievementView {\"titleBar\":\"Achievements\"} 3");
		app.step("open " + BASE + "/achievement/reward?code=A01");
		assertTrue(page().contains("Clear stage 10 (10 gems) received"));
		app.step("open http://[run]bbma7");
		// A link to another game opens the download dialog.
		assertEquals(app.top().getString(R.string.achievement_dialog_downloadgame_message), text("dialog_message_text"));
		app.step("tap dialog_right_button");
		// The right button sends a store intent for that game with a referrer; app.outside holds
		// intents sent out of the app.
		assertTrue(app.outside.get(0).getDataString().startsWith("market://details?id=tw.com.valvalor.bbma7&referrer="));
		app.step("open http://[run]nogame");
		// A link to a game with no store page shows the network-error toast instead.
		assertEquals(app.top().getString(R.string.achievement_dialog_network_error), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("3$3$", "3$1$"), closeWith("nm_mobilePlatform_createAchievementView_callback"));

		call("createAchievementView {} 4");
		app.step("open " + BASE + "/achievement/reward?code=A01");
		// The same reward asked for again in a second view is refused.
		assertTrue(page().contains("Received already"));
		assertEquals(Arrays.asList("4$1$"), closeWith("nm_mobilePlatform_createAchievementView_callback"));
	}

	@Test
	public void customerCentreShowsEachPage() throws Exception {
		// Counted first, because the server's log also holds reports from earlier tests; the new
		// one is the entry at index reports.
		int reports = deviceReports().length();
		call("showConsult 3");
		assertEquals(result(3, 0, "success"), app.reply("nm_mobilePlatform_showConsult_callback"));
		// The consult leaves the device report (CheckInfo) at the stand-in, the pin id encrypted in it.
		JSONArray arrived = deviceReports();
		assertEquals(reports + 1, arrived.length());
		assertEquals(200, arrived.getJSONObject(reports).getInt("I_LogDetailId"));
		assertTrue(arrived.getJSONObject(reports).getJSONObject("I_LogDes").getString("d").length() > 8);
		assertTrue(page().contains("<h1>Customer centre</h1>"));
		// The consult page is closed before the loop shows the next one.
		app.step("tap nm_customersupport_close");
		String[] titles = {"Customer centre", "FAQ", "Ask us", "Guide", "My questions"};
		for (int i = 0; i < titles.length; i++) {
			// Index i picks the page and 4 + i is the handle, so i = 2 sends "showCustomerSupport
			// 2 6" and expects "Ask us".
			call("showCustomerSupport " + i + " " + (4 + i));
			assertEquals(result(4 + i, 0, "success"), app.reply("nm_mobilePlatform_showCustomerSupport_callback"));
			assertTrue(titles[i], page().contains("<h1>" + titles[i] + "</h1>"));
			// The last page, "My questions", stays open for the checks that follow.
			if (i < titles.length - 1) {
				app.step("tap nm_customersupport_close");
			}
		}
		// A new user has asked nothing yet.
		assertTrue(page().contains("No questions yet."));
		// A page that fails to load shows the error layout; the next page that loads is shown again.
		app.step("open http://offline.invalid/");
		app.step("open " + BASE + "/cs/consult/ask?text=Where+is+my+reward%3F");
		assertTrue(page().contains("<li>Where is my reward?</li>"));
		// The web view is visible again once a page loads.
		assertEquals(View.VISIBLE, app.view("nm_customersupport_webview").getVisibility());
	}

	@Test
	public void reviewInTheStoreIsRewardedOnce() throws Exception {
		call("showReview 3");
		assertEquals("Do you like this game?", text("dialog_title"));
		app.step("tap dialog_market");
		// The store button opens this game's store page.
		assertEquals(Intent.ACTION_VIEW, app.outside.get(0).getAction());
		assertEquals("market://details?id=tw.com.valvalor.bbma9", app.outside.get(0).getDataString());
		// Coming back from the store shows the reward message.
		assertEquals("30 gems for your review.", text("dialog_message"));
		app.step("tap dialog_confirm");
		assertEquals(result(3, 0, "Rewarded"), app.reply("nm_mobilePlatform_showReview_callback"));

		call("showReview 4");
		// A second review call answers at once with code 65538 and shows no dialog.
		assertEquals(result(4, 65538, "User already rewarded"), app.reply("nm_mobilePlatform_showReview_callback"));
	}

	@Test
	public void reviewByOpinionIsRewarded() throws Exception {
		// Messages already sent, the sign-in answers among them, are skipped when counting this
		// test's answers.
		int from = UnityPlayer.messages().size();
		call("showReview 3");
		app.step("tap dialog_opinion");
		assertTrue(page().contains("action=\"" + BASE + "/cs/review/reply/bbma9/99/send\""));
		app.step("open " + BASE + "/cs/review/reply/bbma9/99/send?text=Great");
		assertEquals("30 gems for your review.", text("dialog_message"));
		app.step("tap dialog_confirm");
		app.reply("nm_mobilePlatform_showReview_callback");
		List<String> got = new ArrayList<>(); // every answer of the path: a sent opinion is no back press
		UnityPlayer.messages().stream().skip(from).filter(m -> m[1].equals("nm_mobilePlatform_showReview_callback")).forEach(m -> got.add(m[2]));
		// Exactly one answer: the opinion path gives no extra answer on close.
		assertEquals(Arrays.asList(result(3, 0, "Rewarded")), got);
	}

	@Test
	public void reviewLaterAsksAgainAtTheServersCountThenNoMore() throws Exception {
		call("showReview 3");
		assertEquals("Later", text("dialog_later"));
		app.step("tap dialog_later");
		// The first "Later" ends the call with code 65538.
		assertEquals(result(3, 65538, "User clicked later button"), app.reply("nm_mobilePlatform_showReview_callback"));
		call("showReview 4");
		// The next call is answered at once with the counts the server gave, without a dialog.
		assertEquals(result(4, 65538, "Server Access Count : 2 review open Count : 1"), app.reply("nm_mobilePlatform_showReview_callback"));
		call("showReview 5");
		// The third call shows the dialog again, now labelled "Not now"; after it, calls answer
		// "Do not show review".
		assertEquals("Not now", text("dialog_later"));
		app.step("tap dialog_later");
		call("showReview 6");
		assertEquals(result(6, 65538, "Do not show review"), app.reply("nm_mobilePlatform_showReview_callback"));
	}

	@Test
	public void reviewRewardNeedsTheSignIn() throws Exception {
		call("showReview 3");
		call("signOut 4");
		// Signed out while the dialog is open, so the store tap gets the not-authenticated answer.
		app.step("tap dialog_market");
		String notSigned = "Not Authenticated. Please Check your sign. Cookie not contains PublicToken";
		assertEquals(result(3, 65540, notSigned), app.reply("nm_mobilePlatform_showReview_callback"));
		app.step("tap dialog_confirm");
		call("showReview 5");
		// The next call fails the same way straight away.
		assertEquals(result(5, 65540, notSigned), app.reply("nm_mobilePlatform_showReview_callback"));
	}

	@Test
	public void destroyClosesAnOpenReviewPage() throws Exception {
		call("showReview 3");
		app.step("tap dialog_opinion");
		// Looks up the web view, so the opinion page is open before destroy.
		app.view("nm_customersupport_webview");
		call("destroy");
		// Only the window's own decor view is left as the root.
		assertEquals(app.top().getWindow().getDecorView(), app.root());
	}
}
