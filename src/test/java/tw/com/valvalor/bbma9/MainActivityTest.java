/*
 * Runs the game's MainActivity under the test runner and calls its Unity-facing methods as Unity
 * would, by step lines, then reads each answer by its callback name with reply(). Every test
 * launches a new app in launch() and closes it in close(), so each test starts on a fresh
 * activity.
 */
package tw.com.valvalor.bbma9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Vibrator;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadow.api.Shadow;

/** A1, A2 and MainActivity's own calls (B1-B5), as Unity makes them, against the stand-in server. */
@RunWith(AppRunner.class)
public class MainActivityTest {
	/**
	 * The exact answer a successful initialize sends back. It is compared whole, so a change to
	 * any of its fields fails both lifecycle checks.
	 */
	private static final String OK = "1$14$NETMARBLES_SDK$0$28$ZalvovanS initialize success$";
	private App app;

	@Before
	public void launch() throws Exception {
		app = App.launch(MainActivity.class.getName());
	}

	@After
	public void close() {
		app.close();
	}

	@Test
	public void startsWithTheIndicatorOnTop() {
		// The activity Unity holds as current is the very object on top, so calls from Unity reach
		// it.
		assertSame(app.top(), UnityPlayer.currentActivity);
		assertTrue(app.top() instanceof MainActivity);
		assertTrue(app.root().findViewById(android.R.id.content) != null);
		android.view.ViewGroup content = app.top().findViewById(android.R.id.content);
		// The indicator is the content view's last child, so it is drawn above everything else.
		assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof IndigatorView);
	}

	@Test
	public void lifecycleThroughBackgroundDestroyAndBack() throws Exception {
		app.step("NMUnityPlayerActivity nm_mobilePlatform_initialize PluginManager 1");
		assertEquals(OK, app.reply("nm_mobilePlatform_initialize_callback"));
		// A VIEW intent for a web address leaves MainActivity on top: the link goes to another
		// app, not to an activity of this one.
		app.top().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/")));
		app.settle(null);
		assertTrue(app.top() instanceof MainActivity);
		// Destroying and then initializing again must give the same answer as the first
		// initialize.
		app.step("NMUnityPlayerActivity nm_mobilePlatform_destroy");
		app.step("NMUnityPlayerActivity nm_mobilePlatform_initialize PluginManager 1");
		assertEquals(OK, app.reply("nm_mobilePlatform_initialize_callback"));
		// Back from the main activity leaves no activity at all.
		app.step("back");
		assertNull(app.top());
	}

	@Test
	public void userKeyIsEmptyBeforeSignIn() throws Exception {
		app.step("MainActivity GetZalvovanUserKey");
		// Before any sign-in the key comes back as an empty string rather than no reply.
		assertEquals("", app.reply("OnGetZalvovanUserKey"));
	}

	@Test
	public void ringerMode() throws Exception {
		AudioManager audio = (AudioManager) app.top().getSystemService(Context.AUDIO_SERVICE);
		app.step("MainActivity GetRingerMode");
		// Each ringer mode is reported by name, read again after every change: NORMAL, VIBRATE,
		// then SILENT.
		assertEquals("NORMAL", app.reply("OnGetRingerMode"));
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		app.step("MainActivity GetRingerMode");
		assertEquals("VIBRATE", app.reply("OnGetRingerMode"));
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		app.step("MainActivity GetRingerMode");
		assertEquals("SILENT", app.reply("OnGetRingerMode"));
	}

	@Test
	public void signInHangameGivesTheCodeOrNothingWhenCancelled() throws Exception {
		app.step("MainActivity SignInHangame game://login");
		assertTrue(app.top() instanceof HangameActivity);
		Browser page = Shadow.extract(app.top().findViewById(R.id.hangame_webview));
		assertTrue(page.page().contains("/hangame/login"));
		// A page of another site is not loaded, so it can't hand a login to the game.
		app.step("open http://127.0.0.1/hangame/login?client_id=bbma9&redirect_uri=game://login&id=mallory&password=pw");
		assertTrue(app.top() instanceof HangameActivity);
		app.step("open http://login.service.example/hangame/login?client_id=bbma9&redirect_uri=game://login&id=alice&password=pw");
		// A good login answers with the redirect address plus a 32-hex-digit code and closes the
		// sign-in screen.
		assertTrue(app.reply("OnSignInHangame").matches("game://login\\?code=[0-9a-f]{32}"));
		assertTrue(app.top() instanceof MainActivity);

		app.step("MainActivity SignInHangame game://login");
		app.step("open http://login.service.example/hangame/login?client_id=bbma9&redirect_uri=game://login&id=alice&password=other");
		// A wrong password keeps the page open with an error. Leaving by its header back button,
		// or by the system back, answers with an empty string.
		assertTrue(page(app).contains("Wrong password."));
		app.step("tap hangame_header_backbutton");
		assertEquals("", app.reply("OnSignInHangame"));

		app.step("MainActivity SignInHangame game://login");
		app.step("back");
		assertEquals("", app.reply("OnSignInHangame"));
	}

	private static String page(App app) {
		Browser b = Shadow.extract((WebView) app.top().findViewById(R.id.hangame_webview));
		return b.page();
	}

	@Test
	public void vibrates() throws Exception {
		app.step("MainActivity Vibrate 250");
		Vibrator v = (Vibrator) app.top().getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(250, shadowOf(v).getMilliseconds());
	}

	@Test
	public void indicatorShowsAndHidesWithoutSpinning() throws Exception {
		android.view.ViewGroup content = app.top().findViewById(android.R.id.content);
		IndigatorView view = (IndigatorView) content.getChildAt(content.getChildCount() - 1);
		app.step("MainActivity ShowIndigator");
		assertTrue(view.isPlaying());
		app.step("MainActivity HideIndigator");
		assertFalse(view.isPlaying());
		Thread.sleep(100);
		// After hiding, the indicator thread must be waiting or blocked rather than running, so it
		// does not spin while hidden. Once the activity finishes, the thread must end within a
		// second.
		assertNotEquals(Thread.State.RUNNABLE, view.indigatorThread.getState());
		app.top().finish();
		app.settle(null);
		view.indigatorThread.join(1000);
		assertFalse(view.indigatorThread.isAlive());
	}
}
