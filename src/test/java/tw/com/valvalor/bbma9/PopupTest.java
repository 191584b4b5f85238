/*
 * Checks the platform's web-view popups, notices, exit screen, free-charge page, event data and
 * banners by calling the Unity plugin methods on MainActivity and reading their callbacks. It also
 * drives two sample activities through taps and typing. Every test goes through start(), which
 * clears the platform Session before launching, and close() clears it again, so configuration
 * never carries between tests. game() must run before any plugin call, because it sets the
 * configuration and initializes. Answers are read by callback name with reply(), and views are
 * found by id name with app.view().
 */
package tw.com.valvalor.bbma9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.zalvovan.m.Session;
import net.zalvovan.m.banner.layout.BannerLayoutBottom;
import net.zalvovan.m.banner.layout.BannerLayoutTop;
import net.zalvovan.m.platform.api.Banner;
import net.zalvovan.m.platform.api.Result;
import net.zalvovan.m.platform.manager.Manager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Popups, notices, exit, free charge, event data and banners (F1-F4, F9, F10) and the two sample panels (A3, A4). */
@RunWith(AppRunner.class)
public class PopupTest {
	private App app;
	private String notices; // the stand-in's notice pages, at the address the hosts file gives the fixed names

	/** Starts as a new process would: the platform's session (with its configuration) is new. */
	private void start(String activity) throws Exception {
		Session.clear();
		app = App.launch(activity);
		// The address is resolved once here so it matches the WebView URLs, which carry the IP and
		// port 80 rather than the host name.
		notices = "http://" + InetAddress.getByName("mobileapi.sample.example").getHostAddress() + ":80/marblepop/webview/mobileNotice/";
	}

	/** The game, initialized from Unity with the given game code. */
	private void game(String gameCode) throws Exception {
		start(MainActivity.class.getName());
		// The game code given here selects what the server returns: bbma9 has notices, and quiet
		// has none.
		call("setConfiguration_Internal " + gameCode + " dev netmarbles");
		call("initialize PluginManager 1");
		// The initialize callback is read here, before any of the test's own calls.
		app.reply("nm_mobilePlatform_initialize_callback");
	}

	@After
	public void close() {
		app.close();
		Session.clear();
	}

	private void call(String step) throws Exception {
		app.step("NMUnityPlayerActivity nm_mobilePlatform_" + step);
	}

	private String reply(String name) {
		return app.reply("nm_mobilePlatform_" + name + "_callback");
	}

	/** Is a view of that id on the screen shown now? */
	private boolean shown(String id) {
		try {
			// An id name that can't be resolved throws IllegalArgumentException, which counts as
			// not shown, just like an absent view.
			return app.view(id) != null;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	private String page(String webView) {
		// The loaded page text is taken from the WebView's shadow.
		return Shadow.<Browser>extract(app.view(webView)).page();
	}

	@Test
	public void noticeWithAndWithoutTitle() throws Exception {
		game("bbma9");
		call("createNoticeView '{\"titleText\":\"News\"}' 3");
		// Each answer starts with the number passed as the call's last argument. The second field
		// is 0 once the view opens, 3 after a reward link, and 1 once it closes by the close
		// button or back.
		assertEquals("3$0$", reply("createNoticeView"));
		assertEquals(notices + "bbma9/list", ((WebView) app.view("marblepop_noticeview_webview")).getUrl());
		assertTrue(page("marblepop_noticeview_webview").contains("Puzzle Land is out"));
		app.step("open http://receiveRewardOk?action=" + notices + "bbma9/list");
		assertEquals("3$3$", reply("createNoticeView"));
		app.step("tap marblepop_noticeview_close");
		assertEquals("3$1$", reply("createNoticeView"));
		call("createNoticeView '{\"locType\":2}' 4");
		assertEquals("4$0$", reply("createNoticeView"));
		app.step("back");
		assertEquals("4$1$", reply("createNoticeView"));
	}

	@Test
	public void noticeLinksAskTheGameServerAndToastItsErrors() throws Exception {
		game("bbma9");
		call("createNoticeView '{}' 3");
		// A [selfLink] prefix makes the notice view load the address after it in the same WebView.
		app.step("open http://[selfLink]" + notices + "bbma9/1");
		assertEquals(notices + "bbma9/1", ((WebView) app.view("marblepop_noticeview_webview")).getUrl());
		app.step("open " + notices + "bbma9/2");
		app.step("open http://[run]puzzle");
		// A [run] link asks first; the dialog's right button then opens the linked game's store
		// page outside the app.
		app.step("tap dialog_right_button");
		assertTrue(app.outside.get(0).getDataString().startsWith("market://details?id=net.example.puzzle&referrer="));
		app.step("open http://[run]nosuchgame");
		// An unknown game name gives the network-error toast instead.
		assertEquals("Network error. Please try again.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noNoticesClosesAtOnce() throws Exception {
		game("quiet");
		call("createNoticeView '{}' 3");
		// With no notices, the view answers closed at once and its WebView is never shown.
		assertEquals("3$1$", reply("createNoticeView"));
		assertFalse(shown("marblepop_noticeview_webview"));
	}

	@Test
	public void popupPagesSubAndFullWithDontShowToday() throws Exception {
		game("bbma9");
		call("createPopupView '{\"isPopup\":1}' 4");
		assertEquals("4$0$", reply("createPopupView"));
		// isPopup 1 builds the sub popup, inset from the left; its first page hides the
		// don't-show-today checkbox.
		assertTrue(((FrameLayout.LayoutParams) app.view("marblepop_webview_layout").getLayoutParams()).leftMargin > 0);
		assertEquals(View.INVISIBLE, app.view("marblepop_webview_checkbox").getVisibility());
		// The first close moves on to the image page, whose first image is 480 pixels wide.
		app.step("tap marblepop_webview_closebutton");
		ViewGroup images = (ViewGroup) app.view("marblepop_webview_imageview_layout");
		assertEquals(480, ((BitmapDrawable) ((ImageView) images.getChildAt(0)).getDrawable()).getBitmap().getWidth());
		((CheckBox) app.view("marblepop_webview_checkbox")).setChecked(true);
		// With the checkbox ticked, this close ends the popup, and the next popup with the same
		// options then closes after one tap instead of two.
		app.step("tap marblepop_webview_closebutton");
		assertEquals("4$1$", reply("createPopupView"));
		call("createPopupView '{\"isPopup\":1}' 5");
		app.step("tap marblepop_webview_closebutton");
		assertEquals("5$1$", reply("createPopupView"));

		call("createPopupView '{\"isPopup\":0,\"locType\":3}' 6");
		// isPopup 0 builds the full popup, which has no left margin.
		assertEquals(0, ((FrameLayout.LayoutParams) app.view("marblepop_webview_layout").getLayoutParams()).leftMargin);
		((ViewGroup) app.view("marblepop_webview_imageview_layout")).getChildAt(0).performClick();
		// Clicking the image opens a dialog, and its left button closes the popup.
		app.settle(null);
		app.step("tap dialog_left_button");
		assertEquals("6$1$", reply("createPopupView"));
	}

	@Test
	public void exitWithUrlMoreGamesCloseThenExit() throws Exception {
		game("bbma9");
		call("showExitWithUrl http://more.example/games");
		app.step("tap marblepop_exitview_moregamebutton");
		assertEquals("http://more.example/games", app.outside.get(0).getDataString());
		app.step("tap marblepop_exitview_closebutton");
		call("showExitWithUrl http://more.example/again"); // the popup is there now: the reuse path
		app.step("tap marblepop_exitview_moregamebutton");
		assertEquals("http://more.example/again", app.outside.get(1).getDataString());
		app.step("tap marblepop_exitview_closebutton");
		call("showExit");
		// After the game button's dialog is dismissed with its left button, the exit button sends
		// a home intent and kills the app's own process.
		app.step("tap marblepop_exitview_gamebutton");
		app.step("tap dialog_left_button");
		app.step("tap marblepop_exitview_exitbutton");
		assertTrue(app.outside.get(2).hasCategory("android.intent.category.HOME"));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void freeChargeForTheSignedInUser() throws Exception {
		game("bbma9");
		call("showFreeCharge 5");
		// Before sign-in, the free-charge call answers 2 and opens nothing; after sign-in it opens
		// and answers 0.
		assertEquals("5$2$", reply("showFreeCharge"));
		call("signIn 2");
		reply("signIn");
		call("showFreeCharge 6");
		assertEquals("6$0$", reply("showFreeCharge"));
		String offers = page("nm_freecharge_view_webview");
		assertTrue(offers.contains("Install Puzzle Land"));
		// The regex keeps only the digits after "Rewards received: ", across lines. A page showing
		// "Rewards received: 4" gives 4, so after the reward the page must show 5.
		int before = Integer.parseInt(offers.replaceAll("(?s).*Rewards received: (\\d+).*", "$1"));
		app.step("open http://receiverewardok?action=http://mobileapi.zalvovan.net/freecharge?reward=puzzle");
		// The reward link answers 3, and the page reloads with the new count.
		assertEquals("6$3$", reply("showFreeCharge"));
		assertTrue(page("nm_freecharge_view_webview").contains("Rewards received: " + (before + 1)));
		app.step("open run://racing");
		app.step("tap dialog_right_button");
		assertTrue(app.outside.get(0).getDataString().startsWith("market://details?id=net.example.racing"));
		app.step("tap nm_freecharge_view_close");
		assertEquals("6$1$", reply("showFreeCharge"));
	}

	@Test
	public void eventViewDataIsDeprecated() throws Exception {
		game("bbma9");
		call("requestEventViewData 9");
		// The deprecated call still answers, and its error string is compared whole.
		assertEquals("9$14$NETMARBLES_SDK$81921$34$requestEventViewData is deprecated$0$", reply("requestEventViewData"));
	}

	@Test
	public void bannerThroughTheManager() throws Exception {
		game("bbma9");
		RelativeLayout layout = new RelativeLayout(app.top());
		app.top().addContentView(layout, new RelativeLayout.LayoutParams(-1, -1));
		// Art set before the banner is built (none is, in a new process) is kept for it.
		ReflectionHelpers.setStaticField(net.zalvovan.m.banner.Banner.class, "banner", null);
		net.zalvovan.m.banner.Banner.setBannerBackgroundResource(R.drawable.banner_dialog_shadow);
		List<Result> results = new CopyOnWriteArrayList<>();
		Banner banner = Manager.getInstance().createBannerExternal(app.top(), layout, results::add);
		// The result arrives through the callback, so the test waits until one is listed and
		// expects response 0.
		app.settle(() -> !results.isEmpty());
		assertEquals(0, results.get(0).getResponse());
		banner.show();
		app.settle(null);
		assertTrue(layout.getChildAt(0) instanceof BannerLayoutTop);
		// The first grandchild's background must be the art set before the banner existed, which
		// is checked at its first pixel.
		Bitmap art = ((BitmapDrawable) ((ViewGroup) ((ViewGroup) layout.getChildAt(0)).getChildAt(0)).getChildAt(0).getBackground()).getBitmap();
		assertEquals(0xFF9E9E9E, art.getPixel(0, 0));
		banner.setBackgroundImage(0);
	}

	@Test
	public void marblepopPanel() throws Exception {
		start("net.zalvovan.m.marblepop.test.MainActivity");
		// Notice stays disabled until a client id is typed and resetInfo is tapped.
		assertFalse(app.view("notice").isEnabled());
		app.step("type editClientId alice");
		app.step("tap resetInfo");
		assertTrue(app.view("webview_etc").isEnabled());
		app.step("tap notice");
		assertTrue(page("marblepop_noticeview_webview").contains("Server check on Thursday"));
		app.step("tap marblepop_noticeview_close");
		for (String kind : new String[] {"webview_main_sub", "webview_main_full", "webview_event", "webview_etc"}) {
			app.step("tap " + kind);
			assertTrue(shown("marblepop_webview_closebutton"));
			// A popup may have several pages, so close is tapped until its button is gone.
			while (shown("marblepop_webview_closebutton")) {
				app.step("tap marblepop_webview_closebutton");
			}
		}
		app.step("tap getSizeInfo");
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("KB"));
		app.step("tap removeLocalFile");
		app.step("tap getSizeInfo");
		// After removeLocalFile the reported size is exactly 0, where before it ended in KB.
		assertEquals("Local File Size : 0", ShadowToast.getTextOfLatestToast());
		app.step("back");
		// Back on the panel opens the exit view.
		assertTrue(shown("marblepop_exitview_exitbutton"));
	}

	@Test
	public void bannerPanelEachPositionAndTheme() throws Exception {
		start("net.zalvovan.m.banner.sample.MainActivity");
		RelativeLayout main = (RelativeLayout) app.view("main_layout");
		app.step("type gameCodeEditText nosuchgame");
		app.step("tap topPortrait");
		// An unknown game code adds no banner, so the layout keeps its one child.
		assertEquals(1, main.getChildCount());
		app.step("type gameCodeEditText bbma9");
		String[] positions = {"topPortrait", "topLandscape", "bottomPortrait", "bottomLandscape"};
		for (int i = 0; i < positions.length; i++) {
			// The theme is toggled before every position, so positions 0 and 2 share one theme and
			// positions 1 and 3 the other.
			app.step("tap themeToggle");
			app.step("tap " + positions[i]);
			ViewGroup banner = (ViewGroup) main.getChildAt(main.getChildCount() - 1);
			// The newest banner is the layout's last child: a top banner for the first two
			// positions and a bottom one for the last two.
			assertEquals(i < 2 ? BannerLayoutTop.class : BannerLayoutBottom.class, banner.getClass());
			if (i < 2) { // the theme's art as it is (the bottom turns it round)
				Bitmap art = ((BitmapDrawable) ((ViewGroup) banner.getChildAt(0)).getChildAt(0).getBackground()).getBitmap();
				assertEquals(i == 0 ? 0xFF212121 : 0xFFEEEEEE, art.getPixel(0, 0));
			}
		}
	}
}
