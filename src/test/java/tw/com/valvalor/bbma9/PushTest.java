/*
 * Drives push registration, push on/off, in-game and server pushes, popups, reserved alarms, the
 * Garrivel channel, install-referrer logging and game-log queuing through App.step and App.reply,
 * then checks results by reading back what the server recorded on its debug paths. Each test gets
 * a freshly launched App in launch and closes it in close, so tests share only the server's
 * records and process-wide singletons such as Session, LogManager and QueueFile. Platform calls
 * that need a session must come after initialize, or after signIn for per-user calls. Because the
 * server's log accumulates across tests, logs filters by log id, detail id and one description
 * field, and assertions count matches instead of reading the last record.
 */
package tw.com.valvalor.bbma9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.PowerManager;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import net.zalvovan.m.Session;
import net.zalvovan.m.log.LogManager;
import net.zalvovan.m.log.QueueFile;
import net.zalvovan.m.platform.api.Result;
import net.zalvovan.m.push.gcm.Push;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Push, game-log, referral and Garrivel jobs (G1-G8, B6) from the start, against the stand-in servers and GCM. */
@RunWith(AppRunner.class)
public class PushTest {
	/**
	 * The Robolectric application, used to reach the notification, alarm and power services whose
	 * shadows let the tests inspect posted notifications and scheduled alarms and change screen
	 * and permission state.
	 */
	private final Application android = RuntimeEnvironment.getApplication();
	private App app;

	@Before
	public void launch() throws Exception {
		app = App.launch(MainActivity.class.getName());
	}

	@After
	public void close() {
		app.close();
	}

	/**
	 * Prefixes the Unity activity and the nm_mobilePlatform_ method prefix, so
	 * "getPushNotification 2" calls nm_mobilePlatform_getPushNotification with argument 2. That
	 * last argument comes back as the first $-separated field of the callback, as the expected
	 * replies for 2, 3 and 5 show.
	 */
	private Object call(String step) throws Exception {
		return app.step("NMUnityPlayerActivity nm_mobilePlatform_" + step);
	}

	private void initialize() throws Exception {
		call("initialize PluginManager 1");
		// Collects the initialize callback without checking it, so the next reply a test reads
		// belongs to its own call.
		app.reply("nm_mobilePlatform_initialize_callback");
	}

	/** Initializes and signs in with the device; the user key. */
	private String signIn() throws Exception {
		initialize();
		call("signIn 1");
		app.reply("nm_mobilePlatform_signIn_callback");
		// Unlike the calls above, getUserKey returns its value directly as the step's result
		// rather than through a callback.
		return (String) call("getUserKey");
	}

	/** A GCM message delivered to the app, as GCM would from the push server's console. */
	private void receive(String... kv) {
		// kv alternates keys and values, so an odd count throws at kv[i + 1], and a repeated key
		// keeps its last value.
		Map<String, String> data = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			data.put(kv[i], kv[i + 1]);
		}
		app.deliver(data);
		// Settles after delivery so that the notification, popup or alarm the message causes
		// exists before the test looks for it.
		app.settle(null);
	}

	private Notification notification(int id) {
		// The shadow returns null when nothing was posted under that id, which the popup and
		// reserved-push tests rely on with assertNull.
		return shadowOf((NotificationManager) android.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	private static String text(Notification n, String key) {
		// String.valueOf turns a missing extra into the text "null" rather than throwing, so a
		// missing title fails as a mismatch.
		return String.valueOf(n.extras.getCharSequence(key));
	}

	/**
	 * App.view throws IllegalArgumentException when no view with that id is on screen, which is
	 * reported here as false.
	 */
	private boolean shown(String id) {
		try {
			app.view(id);
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/** What the stand-in server holds (its debug paths, stubs/server/Push.java). */
	private static String server(String path) throws Exception {
		// Reads the whole response of one debug path as UTF-8 text, whether it is JSON, "null" or
		// a plain value such as "1".
		try (InputStream in = new URL("http://mobileapi.sample.example/debug/push/" + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The game-log records the server got with that log and detail id whose description has that value. */
	private static List<JSONObject> logs(int id, int detail, String key, Object value) throws Exception {
		String all = server("log");
		// The server answers "null" when it holds no log yet, which is read as an empty array so
		// the count is 0.
		JSONArray records = new JSONArray(all.equals("null") ? "[]" : all);
		List<JSONObject> found = new ArrayList<>();
		for (int i = 0; i < records.length(); i++) {
			JSONObject r = records.getJSONObject(i);
			// Both sides go through String.valueOf, so logs(103, 3, "SenderId", 1001) matches a
			// description holding 1001 or "1001". A description without the key gives "null" and
			// never matches a real value.
			if (r.getInt("I_LogId") == id && r.getInt("I_LogDetailId") == detail
					&& String.valueOf(value).equals(String.valueOf(r.getJSONObject("I_LogDes").opt(key)))) {
				found.add(r.getJSONObject("I_LogDes"));
			}
		}
		return found;
	}

	@Test
	public void registrationReachesThePushServerAndUnity() throws Exception {
		initialize();
		// The OnRegisteredPushService message carries the registration id the app got from GCM.
		String id = app.reply("OnRegisteredPushService");
		assertFalse(id.isEmpty());
		JSONObject devices = new JSONObject(server("devices"));
		boolean found = false;
		// Any device entry will do, as long as it has this registration id and PushAllowFlag 0.
		for (java.util.Iterator<String> k = devices.keys(); k.hasNext();) {
			JSONObject d = devices.getJSONObject(k.next());
			found |= id.equals(d.getString("PushRegistrationID")) && d.getInt("PushAllowFlag") == 0;
		}
		assertTrue(found);
	}

	@Test
	public void pushNotificationIsReadFromTheServer() throws Exception {
		initialize();
		call("getPushNotification 2");
		assertEquals("2$14$NETMARBLES_SDK$0$7$success$true$", app.reply("nm_mobilePlatform_getPushNotification_callback"));
	}

	@Test
	public void pushNotificationIsTurnedOffAndOn() throws Exception {
		// Unlike the read-only test above, this one signs in first before changing the setting.
		signIn();
		call("enablePushNotification false 2");
		assertEquals("2$14$NETMARBLES_SDK$0$7$success$", app.reply("nm_mobilePlatform_enablePushNotification_callback"));
		call("getPushNotification 3");
		assertEquals("3$14$NETMARBLES_SDK$0$7$success$false$", app.reply("nm_mobilePlatform_getPushNotification_callback"));
		// The enable reply is not read; the get with id 5 returning true shows that the change
		// took effect.
		call("enablePushNotification true 4");
		call("getPushNotification 5");
		assertEquals("5$14$NETMARBLES_SDK$0$7$success$true$", app.reply("nm_mobilePlatform_getPushNotification_callback"));
	}

	@Test
	public void inGamePushGoesToBothUsersAndArrivesOnTheDevice() throws Exception {
		String me = signIn();
		call("sendPush '{\"to\":[\"" + me + "\",\"friend9\"],\"message\":{\"title\":\"Hi\",\"alert\":\"Come play\"}}' 2");
		assertEquals("2$14$NETMARBLES_SDK$0$7$success$", app.reply("nm_mobilePlatform_sendPush_callback"));
		JSONArray sent = new JSONArray(server("sent"));
		// The server lists one send per recipient in the order given, so the second-to-last entry
		// is for this user and the last is for friend9.
		JSONObject last = sent.getJSONObject(sent.length() - 1), before = sent.getJSONObject(sent.length() - 2);
		assertEquals(me + " friend9 Come play", before.getString("to") + " " + last.getString("to") + " " + last.getJSONObject("payload").getString("alert"));
		assertEquals(me, last.getString("from"));
		// The send is also logged as log 103, detail 2, with the receiver's id.
		assertEquals(1, logs(103, 2, "ReceiverId", "friend9").size());
		// The "gcm" step delivers the pending message to this device, which is one of the
		// recipients. In-game pushes post under id 20140626, while server pushes use 20140625.
		app.step("gcm");
		Notification n = notification(20140626);
		assertEquals("Hi", text(n, Notification.EXTRA_TITLE));
		assertEquals("Come play", text(n, Notification.EXTRA_TEXT));
	}

	@Test
	public void serverPushShowsItsNotificationWithBigPicture() throws Exception {
		initialize();
		// The image lives under the configured push_url, so the app fetches it from the server;
		// the width of 64 checked below is that image's width.
		String image = Session.getConstants("marblepush", "push_url") + "/image/gold.png";
		// The alert is sent as "Double%20gold today" and is expected on screen as "Double gold
		// today", so the app URL-decodes it before display.
		receive("pushId", "1001", "title", "Event", "alert", "Double%20gold today", "pushImageFilePath", image);
		Notification n = notification(20140625);
		assertEquals("Event", text(n, Notification.EXTRA_TITLE));
		assertEquals("Double gold today", text(n, Notification.EXTRA_TEXT));
		assertEquals(64, ((Bitmap) n.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());
		// Showing a server push is logged as detail 3, with the pushId as SenderId.
		assertEquals(1, logs(103, 3, "SenderId", 1001).size());
	}

	@Test
	public void popupShowsOverTheDarkScreenAndRunsOrCloses() throws Exception {
		initialize();
		// With the screen not interactive, a message with popupType "text" is shown as a popup
		// view instead of a notification. The setting stays in force for the second message below.
		shadowOf((PowerManager) android.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		receive("pushId", "1002", "title", "Raid", "alert", "Boss appears", "popupType", "text", "url", "http://game.example/raid");
		assertEquals("Raid", ((TextView) app.view("nm_push_title")).getText().toString());
		assertEquals("Boss appears", ((TextView) app.view("nm_push_message")).getText().toString());
		// Run closes the popup, posts no notification and logs detail 4.
		app.step("tap nm_push_run");
		assertFalse(shown("nm_push_title"));
		assertNull(notification(20140625));
		assertEquals(1, logs(103, 4, "SenderId", 1002).size());

		// Close, in contrast, leaves the message as a notification and logs nothing.
		receive("pushId", "1003", "title", "Shop", "alert", "Sale", "popupType", "text");
		app.step("tap nm_push_close");
		assertFalse(shown("nm_push_title"));
		assertEquals("Shop", text(notification(20140625), Notification.EXTRA_TITLE));
		assertEquals(0, logs(103, 4, "SenderId", 1003).size());
	}

	@Test
	public void reservedPushIsSetByAlarmAndCancelled() throws Exception {
		initialize();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) android.getSystemService(Context.ALARM_SERVICE));
		// reserveType C schedules an alarm for reservedDate. The expected trigger time is computed
		// from the same moment written as +09:00, the offset form OffsetDateTime.parse accepts.
		receive("pushId", "77", "reserveType", "C", "reservedDate", "2030-01-02T03:04:05+0900", "title", "Tomorrow", "alert", "Energy full");
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(OffsetDateTime.parse("2030-01-02T03:04:05+09:00").toInstant().toEpochMilli(), alarm.triggerAtTime);
		// Nothing is shown until the alarm fires.
		assertNull(notification(20140625));
		alarms.fireAlarm(alarm);
		app.settle(null);
		assertEquals("Tomorrow", text(notification(20140625), Notification.EXTRA_TITLE));

		// Only push 78's alarm is pending after the first one fired. A second message with the
		// same pushId and reserveType D cancels it.
		receive("pushId", "78", "reserveType", "C", "reservedDate", "2030-01-03T03:04:05+0900", "title", "Later", "alert", "x");
		assertEquals(1, alarms.getScheduledAlarms().size());
		receive("pushId", "78", "reserveType", "D", "reservedDate", "2030-01-03T03:04:05+0900", "title", "Later", "alert", "x");
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void garrivelPushShowsItsNotification() throws Exception {
		// Signing in through this step registers the user with the Garrivel server.
		app.step("MainActivity OnCayenneLogin cayenne7");
		// The debug send path pushes to that user, with URL-encoded text, and answers "1".
		assertEquals("1", server("garrivel/send?UserID=cayenne7&title=Guild&message=War%20starts"));
		app.step("gcm");
		// Garrivel notifications post under id 1, and tapping one opens MainActivity.
		Notification n = notification(1);
		assertEquals("Guild", text(n, Notification.EXTRA_TITLE));
		assertEquals("War starts", text(n, Notification.EXTRA_TEXT));
		assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void garrivelRegistrationAndPushOptionReachItsServer() throws Exception {
		app.step("MainActivity OnCayenneLogin cayenne8");
		// Takes the first registration key in the server's map as this device's registration.
		String rid = new JSONObject(server("garrivel")).keys().next();
		assertEquals("{\"GameIndex\":\"2\",\"UserID\":\"cayenne8\",\"Refuse\":\"0\"}", new JSONObject(server("garrivel")).getJSONObject(rid).toString());
		// SavePushOption False sets Refuse to "1", and True sets it back to "0".
		app.step("MainActivity SavePushOption cayenne8 False");
		assertEquals("1", new JSONObject(server("garrivel")).getJSONObject(rid).getString("Refuse"));
		app.step("MainActivity SavePushOption cayenne8 True");
		assertEquals("0", new JSONObject(server("garrivel")).getJSONObject(rid).getString("Refuse"));
	}

	@Test
	public void installReferrerIsLoggedAndLeadsToTheStartLog() throws Exception {
		initialize();
		// A referrer query string with service key k81, URL-encoded as a whole so it passes as one
		// step argument.
		String referrer = "serviceName=netmarbles&serviceVersion=Android_v2.2.8&serviceLocale=ko_kr&category=banner&key=k81"
				+ "&referralGameCode=other1&installGameCode=bbma9&netmarbles=" + android.getPackageName();
		app.step("referrer " + URLEncoder.encode(referrer, "UTF-8"));
		// The install is logged at once as log 102, detail 10. Detail 11 must not appear until the
		// next start.
		List<JSONObject> install = logs(102, 10, "ServiceKey", "k81");
		assertEquals(1, install.size());
		assertEquals("banner", install.get(0).getString("Category"));
		assertEquals("other1", install.get(0).getString("ReferralGameCode"));
		assertEquals(0, logs(102, 11, "ServiceKey", "k81").size());

		// Relaunching stands for the next start of the game. Only after the sign-in that follows
		// are details 11 and 12 logged for the same key.
		app.close();
		app = App.launch(MainActivity.class.getName());
		signIn();
		assertEquals(1, logs(102, 11, "ServiceKey", "k81").size());
		assertEquals("banner", logs(102, 12, "ServiceKey", "k81").get(0).getString("Category"));
	}

	/** Runs the game-log timer's task now (it runs every sendGameLogDataIntervalMin minutes). */
	private void resendTimer() throws Exception {
		// Reads LogManager's private task by reflection and runs it synchronously, so the test
		// does not wait out the timer's interval.
		java.lang.reflect.Field task = LogManager.class.getDeclaredField("task");
		task.setAccessible(true);
		((TimerTask) task.get(LogManager.getInstance())).run();
		app.settle(null);
	}

	@Test
	public void gameLogIsSentOrQueuedAndResentInOrderOnce() throws Exception {
		signIn();
		call("sendGameLog '{\"I_LogId\":5,\"I_LogDetailId\":1,\"I_LogDes\":{\"Stage\":\"s0\"}}'");
		assertEquals(1, logs(5, 1, "Stage", "s0").size());
		// Empties any queue left by earlier tests, so the size of 3 below counts only this test's
		// logs.
		while (QueueFile.getInstance().size() > 0) {
			resendTimer();
		}
		// While the server is down, sent logs are queued. The finally block brings the server back
		// even if an assertion fails, so later tests are unaffected.
		server("down?on=true");
		try {
			for (String stage : new String[] {"s1", "s2", "s3"}) {
				call("sendGameLog '{\"I_LogId\":5,\"I_LogDetailId\":1,\"I_LogDes\":{\"Stage\":\"" + stage + "\"}}'");
			}
			assertEquals(0, logs(5, 1, "Stage", "s1").size());
			assertEquals(3, QueueFile.getInstance().size());
		} finally {
			server("down?on=false");
		}
		// After the two timer runs, every queued log has been sent, in order and only once.
		resendTimer();
		resendTimer();
		JSONArray all = new JSONArray(server("log"));
		StringBuilder stages = new StringBuilder();
		for (int i = 0; i < all.length(); i++) {
			stages.append(all.getJSONObject(i).getJSONObject("I_LogDes").optString("Stage"));
		}
		// endsWith rather than equals, because the server's log also holds records from other
		// tests.
		assertTrue(stages.toString().endsWith("s0s1s2s3"));
		assertEquals(0, QueueFile.getInstance().size());
	}

	@Test
	public void pushNeedsItsPermissionsAndThePushServer() throws Exception {
		List<Result> results = new ArrayList<>();
		// Without WAKE_LOCK, Push.initailize answers 77826 without any settle, so the result is
		// already in the list right after the call.
		shadowOf(android).denyPermissions("android.permission.WAKE_LOCK");
		Push.initailize(android, results::add);
		assertEquals(77826, results.get(0).getResponse());

		shadowOf(android).grantPermissions("android.permission.WAKE_LOCK");
		try {
			// A game configured without the push service: its GMC2 constants have no push_url.
			Session.clear();
			Session.setConfiguration(android, new JSONObject("{service:[{name:netmarbles,version:Android_v2.2.8},"
					+ "{name:security,version:Android_v2.2.8}],locale:ko_kr,zone:dev,gameCode:bbma9,market:google,log:true,sign:netmarbles}"));
			Push.initailize(android, results::add);
			// Waits until the second result has arrived, since this path answers asynchronously.
			app.settle(() -> results.size() == 2);
			assertEquals(65537, results.get(1).getResponse());
		} finally {
			// Restores the normal configuration for later tests in the same process, ignoring the
			// callback's outcome.
			Session.clear();
			Session.initialize(android, (error, status) -> { });
		}
	}
}
