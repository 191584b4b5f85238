/*
 * Drives the crash SDK through the same plugin calls the game's Unity scripts make, then checks
 * what a local HTTP server recorded as uploaded. Each test gets its own game code, and arrived()
 * filters the server's full upload list by that code, so uploads from other tests never count.
 * launch() and close() both run kill(), which resets the SDK's singletons in place and restores
 * the default uncaught-exception handler. restart() adds a relaunch and a new initialize, so files
 * written by the earlier run are still there. start() must come before any reporting call, and it
 * returns only once the reporter is the default handler.
 */
package net.zalvovan.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import net.zalvovan.crash.impl.CrashReporterImpl;
import tw.com.valvalor.bbma9.App;
import tw.com.valvalor.bbma9.AppRunner;
import tw.com.valvalor.bbma9.MainActivity;

/**
 * The crash reporter's jobs (JOBS.md H1-H9), started as the game's scripts start it, against the stand-in
 * (stubs/server/Crash.java), which lists what arrived. Each test is one run of the app with its own game code;
 * restart() ends the process as Android would (the SDK's state and threads go, its files stay) and starts again.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CrashReporterTest {
	private static final String STANDIN = "http://mobileapi.sample.example/crash/";
	private static final String PLUGIN = "CrashReportUnityPlugin ";
	/**
	 * Four space-separated lists, each comma-separated: classes, methods, files, lines. Entries
	 * pair up by position, so Hero, Update, Hero.cs and 10 make the frame Hero.Update(Hero.cs:10).
	 * The leading space separates the lists from the quoted message before them.
	 */
	private static final String UNITY_STACK = " Hero,Game Update,Tick Hero.cs,Game.cs 10,20";
	@Rule
	public TestName name = new TestName();
	private App app;
	private String game;
	/**
	 * The JVM default handler as it was before this test; every kill() puts it back, so a handler
	 * the reporter installed does not carry into the next test.
	 */
	private Thread.UncaughtExceptionHandler handlerBefore;

	@Before
	public void launch() throws Exception {
		// Saved before kill(), which restores this value.
		handlerBefore = Thread.getDefaultUncaughtExceptionHandler();
		// Clears whatever an earlier test in the same JVM left in the SDK.
		kill();
		// Adding nanoTime makes the code differ on every run. toHexString of a negative hash gives
		// its two's-complement digits, so a hash of -1 would give gffffffff.
		game = "g" + Integer.toHexString((name.getMethodName() + System.nanoTime()).hashCode());
		app = App.launch(MainActivity.class.getName());
	}

	@After
	public void close() throws Exception {
		app.close();
		// No SDK thread or handler outlives the test, and the server goes back to accepting
		// uploads in case the test turned it down.
		kill();
		get("down?on=false");
	}

	private Object step(String line) throws Exception {
		return app.step(line);
	}

	private void start() throws Exception {
		// The game code given here is the gameCd that arrived() later matches uploads against.
		step(PLUGIN + "initialize currentActivity " + game + " none");
		// Becoming the default handler is the start's last step before its uploads.
		app.settle(() -> Thread.getDefaultUncaughtExceptionHandler() == CrashReporterImpl.getInstance());
	}

	/** The process ends: the SDK's threads stop and its singletons go back to their first state; files and settings stay. */
	private void kill() throws Exception {
		// Each thread named AnrWatchdog is interrupted, so its periodic checks can end as they
		// would when the process ends.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("AnrWatchdog")) {
				t.interrupt();
			}
		}
		Thread.setDefaultUncaughtExceptionHandler(handlerBefore);
		// The object getInstance returns is kept, and only its instance fields are overwritten
		// with those of a newly constructed one. Any code still holding the old reference
		// therefore sees the first state too. Static fields are skipped, so the singleton's own
		// reference to itself stays.
		for (String s : new String[] {"CrashReporterImpl", "CrashConfig", "CrashPreferences", "BreadcrumbRecorder", "CrashLogReporter", "NetworkMonitor"}) {
			Class<?> c = Class.forName("net.zalvovan.crash.impl." + s);
			Object live = ReflectionHelpers.callStaticMethod(c, "getInstance"), fresh = ReflectionHelpers.callConstructor(c);
			for (Field f : c.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					f.set(live, f.get(fresh));
				}
			}
		}
		// With the cached preferences nulled, the next run reads its settings from storage again,
		// which is how settings outlive a restart here.
		ReflectionHelpers.setStaticField(Class.forName("net.zalvovan.crash.impl.PrefsCache"), "prefs", null);
		ReflectionHelpers.setStaticField(Class.forName("net.zalvovan.crash.impl.Logger"), "enabled", false);
		Application application = RuntimeEnvironment.getApplication();
		// The Application outlives this reset, so SDK lifecycle callbacks registered on it are
		// removed to keep an earlier run's monitor from firing in the next.
		List<?> callbacks = ReflectionHelpers.getField(application, "mActivityLifecycleCallbacks");
		callbacks.removeIf(c -> c.getClass().getSimpleName().equals("SystemMonitor"));
	}

	private void restart() throws Exception {
		app.close();
		kill();
		app = App.launch(MainActivity.class.getName());
		start();
	}

	private static String get(String path) throws Exception {
		// Each call opens a new connection and reads the whole response as UTF-8; a failed request
		// throws and so fails the test.
		return new String(new URL(STANDIN + path).openStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** The bodies of this game's uploads to that path ("report", "latency", "appload"), waiting until there are at least that many. */
	private List<JSONObject> arrived(String path, int atLeast) throws Exception {
		List<JSONObject> found = new ArrayList<>();
		// Polls for up to 20 rounds, each settling the app and then rebuilding the list from the
		// server's full record. The first round always runs, so atLeast 0 means one settled look,
		// which is how tests check that nothing was sent. If 20 rounds end short, the shorter list
		// is returned and the caller's get(0) or size check fails.
		for (int i = 0; i < 20 && (i == 0 || found.size() < atLeast); i++) {
			app.settle(null);
			found.clear();
			JSONArray all = new JSONArray(get("arrived"));
			for (int k = 0; k < all.length(); k++) {
				JSONObject body = all.getJSONObject(k).getJSONObject("body");
				// Only uploads to /crash/<path> whose body carries this run's game code are
				// counted.
				if (all.getJSONObject(k).getString("path").equals("/crash/" + path) && game.equals(body.optString("gameCd"))) {
					found.add(body);
				}
			}
		}
		return found;
	}

	/** This game's reports of that type. */
	private List<JSONObject> reports(String type, int atLeast) throws Exception {
		List<JSONObject> found = arrived("report", atLeast);
		// The type is compared as a string; a report without one gives an empty string and is
		// dropped.
		found.removeIf(r -> !type.equals(r.optString("type")));
		return found;
	}

	private void crashOnAThread(String message) throws Exception {
		Thread t = new Thread(() -> {
			throw new IllegalStateException(message);
		});
		t.start();
		// join() returns only after the thread, including the uncaught handler that runs on it,
		// has finished, so the crash is handled before the report is looked for.
		t.join();
	}

	@Test
	public void initializeTurnsTheReporterOnAndSendsTheLoadLog() throws Exception {
		assertEquals(-1, step(PLUGIN + "checkAPI"));
		start();
		assertEquals(1, step(PLUGIN + "checkAPI"));
		assertEquals("v1.1.2p1", step("net.zalvovan.crash.CrashReporter getVersion"));
		assertEquals(false, step("net.zalvovan.crash.CrashReporter didCrashOnLastLoad"));
		// The load log is uploaded as part of start and carries a positive report time.
		JSONObject load = arrived("appload", 1).get(0);
		assertEquals("v1.1.2p1", load.getString("sdkVersion"));
		assertTrue(load.getLong("reportDatetime") > 0);
	}

	@Test
	public void uncaughtJavaCrashIsReportedAndThePreviousHandlerRuns() throws Exception {
		AtomicReference<Throwable> previous = new AtomicReference<>();
		// Installed before start, so the reporter finds it already in place and must still pass
		// the crash on to it.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> previous.set(e));
		start();
		crashOnAThread("boom " + game);
		JSONObject r = reports("1", 1).get(0);
		// Only the first line of exceptionName is compared, with any trailing colon removed, so
		// the check holds with or without one.
		assertEquals("java.lang.IllegalStateException: boom " + game, r.getString("exceptionName").split("\n")[0].replaceAll(":$", ""));
		assertEquals("boom " + game, previous.get().getMessage());
	}

	@Test
	public void handledExceptionsAreSentOncePerMessage() throws Exception {
		start();
		CrashReporter.logHandledException(new Exception("java " + game));
		CrashReporter.logHandledException(new Exception("java " + game));
		// A message-less exception is logged as well; together with the repeat it adds nothing,
		// since exactly one Java report of type "2" is expected.
		CrashReporter.logHandledException(new Exception());
		// Built from UNITY_STACK, the detail reads as a Java-style trace: at
		// Hero.Update(Hero.cs:10), then at Game.Tick(Game.cs:20).
		step(PLUGIN + "_logHandledException NullReferenceException 'unity " + game + "'" + UNITY_STACK);
		step(PLUGIN + "_logHandledException NullReferenceException 'unity " + game + "'" + UNITY_STACK);
		List<JSONObject> java = reports("2", 1), unity = reports("5", 1);
		assertEquals(1, java.size());
		assertTrue(java.get(0).getString("exceptionDetail").startsWith("java.lang.Exception: java " + game + "\n"));
		assertEquals(1, unity.size());
		assertTrue(unity.get(0).getString("exceptionDetail").startsWith("NullReferenceException: unity " + game + "\n\tat Hero.Update(Hero.cs:10)\n\tat Game.Tick(Game.cs:20)"));
	}

	@Test
	public void unityCrashIsReported() throws Exception {
		start();
		step(PLUGIN + "_logCrashException IndexOutOfRangeException 'crash " + game + "'" + UNITY_STACK);
		JSONObject r = reports("5", 1).get(0);
		// Here exceptionName holds the message, a colon and only the first frame.
		assertEquals("IndexOutOfRangeException: crash " + game + ":\nat Hero.Update(Hero.cs:10)", r.getString("exceptionName"));
	}

	@Test
	public void stalledMainThreadGivesAnAnrReport() throws Exception {
		start();
		// The main looper runs nothing for 11 s (the watchdog checks every 5 s).
		Thread.sleep(11000);
		JSONObject r = reports("6", 1).get(0);
		// The dump must begin with this test's thread as Thread 1 and contain this method's frame,
		// which is the stack caught during the sleep.
		assertTrue(r.getString("exceptionDetail").startsWith("Application Not Responding\n\nThread 1:\nThread Name : " + Thread.currentThread().getName()));
		assertTrue(r.getString("exceptionDetail").contains(getClass().getName() + ".stalledMainThreadGivesAnAnrReport("));
	}

	@Test
	public void breadcrumbsGoInTheNextReport() throws Exception {
		start();
		step(PLUGIN + "leaveBreadcrumb 'boss fight'");
		CrashReporter.logHandledException(new Exception("after the crumb " + game));
		// Each crumb is read as "type content", for example "2 boss fight". The session-start
		// crumb must come first and the crumb left here somewhere after it.
		JSONArray crumbs = reports("2", 1).get(0).getJSONArray("breadcrumbs");
		List<String> seen = new ArrayList<>();
		for (int i = 0; i < crumbs.length(); i++) {
			seen.add(crumbs.getJSONObject(i).getInt("type") + " " + crumbs.getJSONObject(i).getString("content"));
		}
		assertEquals("1 session_start", seen.get(0));
		assertTrue(seen.toString(), seen.indexOf("2 boss fight") > 0);
	}

	@Test
	public void networkLogsAreUploadedOnceTheCountIsKept() throws Exception {
		start();
		CrashReporter.logNetworkRequest("GET", new URL("http://api.service.example/v1/items"), 120, 2048, 64, 200, null);
		// One logged request alone is not uploaded; after one settled look the list is still
		// empty.
		assertEquals(0, arrived("latency", 0).size());
		// The second request completes the batch, which is sent as one upload holding two rows.
		CrashReporter.logNetworkRequest("POST", new URL("https://api.service.example/v1/buy"), 340, 10, 512, 500, null);
		JSONArray data = arrived("latency", 1).get(0).getJSONArray("data");
		assertEquals(2, data.length());
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < data.length(); i++) {
			JSONArray row = data.getJSONArray(i);
			// Row columns are 0 method, 1 scheme, 2 host, 3 path, 4 status, 6 time, 7 sent and 8
			// read; column 5 is not checked. The first call's 120, 2048, 64 and 200 therefore read
			// back as 120ms, read 2048, sent 64, status 200.
			rows.add(row.getString(0) + " " + row.getString(1) + "://" + row.getString(2) + row.getString(3) + " " + row.getInt(4)
					+ " " + row.getLong(6) + "ms sent " + row.getLong(7) + " read " + row.getLong(8));
		}
		assertTrue(rows.toString(), rows.contains("GET http://api.service.example/v1/items 200 120ms sent 64 read 2048"));
		assertTrue(rows.toString(), rows.contains("POST https://api.service.example/v1/buy 500 340ms sent 512 read 10"));
	}

	@Test
	public void settingsReachTheReports() throws Exception {
		// Both settings are made before start, so initialize must pick them up.
		step(PLUGIN + "setLogging currentActivity true");
		step(PLUGIN + "setUnityVersion currentActivity 2019.4.1f1");
		start();
		// With logging on, initialize writes its success line under the CrashReporter tag.
		assertTrue(ShadowLog.getLogsForTag("CrashReporter").stream().anyMatch(l -> l.msg.equals("CrashReporterImpl.initialize() Success!")));
		// The user key is set after start and must still reach the next report.
		step(PLUGIN + "setUserKey player-" + game);
		CrashReporter.logHandledException(new Exception("settings " + game));
		JSONObject r = reports("2", 1).get(0);
		assertEquals("player-" + game, r.getString("userKey"));
		assertEquals("2019.4.1f1", r.getString("unityVersion"));
	}

	@Test
	public void popupShowsThePreviousCrashAtTheNextStart() throws Exception {
		step(PLUGIN + "setPopup currentActivity true");
		start();
		crashOnAThread("boom " + game);
		// Waiting for the report makes sure the crash was fully handled before the process is
		// ended.
		reports("1", 1);
		restart();
		assertEquals(true, step("net.zalvovan.crash.CrashReporter didCrashOnLastLoad"));
		// Saves a screenshot of the dialog under the build's target folder.
		step("shot target/crash-previous-crash-dialog.png");
		TextView text = find(app.root());
		assertNotNull("no previous-crash dialog", text);
		assertTrue(text.getText().toString().startsWith("* Previous Crash Info *\njava.lang.IllegalStateException: boom " + game));
	}

	@Test
	public void nativeCrashLeftByTheLastRunIsSavedAndShownOnce() throws Exception {
		step(PLUGIN + "setPopup currentActivity true");
		// The native trace is written where a crashed run would leave it, before start, since
		// start is what looks for it.
		File dump = new File(app.top().getFilesDir(), "nmscrash/dump_last/native.stacktrace");
		dump.getParentFile().mkdirs();
		Files.writeString(dump.toPath(), "Native Crash Reason : SIGSEGV\n");
		start();
		assertNotNull("no previous-crash dialog", find(app.root()));
		// Once start has handled it, the file is gone, so the same crash is not shown again.
		assertFalse(dump.exists());
	}

	/**
	 * Depth-first search for the first TextView whose text starts with the dialog's heading;
	 * returns null when there is none.
	 */
	private static TextView find(View v) {
		if (v instanceof TextView && ((TextView) v).getText().toString().startsWith("* Previous Crash Info *")) {
			return (TextView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = find(((ViewGroup) v).getChildAt(i));
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	@Test
	public void reportKeptWhileTheServerIsDownIsSentAtTheNextStart() throws Exception {
		get("down?on=true");
		start();
		CrashReporter.logHandledException(new Exception("offline " + game));
		// With the server down, nothing has arrived after one settled look.
		assertEquals(0, reports("2", 0).size());
		get("down?on=false");
		// Once the server is back, the restart's start sends the report kept from the last run.
		restart();
		assertTrue(reports("2", 1).get(0).getString("exceptionDetail").startsWith("java.lang.Exception: offline " + game + "\n"));
	}
}
