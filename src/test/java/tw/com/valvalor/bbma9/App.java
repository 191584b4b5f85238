/*
 * Plays Android's activity and service handling and Unity's calling thread around the app under
 * Robolectric. A step is either a UI action or a reflective call run on a single daemon UnityMain
 * thread. After every step, settle advances the main looper in real time, and activities() starts,
 * finishes and returns results for the activities and services the app asked for. It stops once
 * Unity messages, the activity count, page loading and app threads have stayed unchanged for a
 * quiet period.
 */
package tw.com.valvalor.bbma9;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.RoboCookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCookieManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays Android and Unity around the app, for the start and the tests. Android: launches an activity as the
 * launcher would (with the manifest's permissions granted), creates the app's activities that the code starts
 * and hands their results back, sends the app to the background and back for other apps' activities, keeps the
 * running task for ActivityManager, and runs the main looper with its clock following the real one. Unity: calls
 * public statics from its own thread. Steps, one a line (see README, "The start"):
 * "Class method arg…" ('quoted' for spaces), "tap id", "type id text", "back", "open url", "shot file.png".
 */
public final class App {
	/**
	 * QUIET_MS is how long the observed state must stay unchanged before settle returns;
	 * MAX_WAIT_MS caps any single settle.
	 */
	private static final long QUIET_MS = 700, MAX_WAIT_MS = 30000;
	/**
	 * Reported as the top activity when no app activity is left or another app's intent resolves
	 * to nothing.
	 */
	private static final ComponentName LAUNCHER = new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher");
	private static final ComponentName STORE = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
	/**
	 * A word is either the text inside single quotes, spaces kept, or a run of non-space
	 * characters, so 'boss fight' gives one argument.
	 */
	private static final Pattern ARG = Pattern.compile("'([^']*)'|(\\S+)");
	/**
	 * Built once per JVM from the compiled class folder, then shared by all App instances.
	 */
	private static List<String> classNames;

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The back stack, bottom first; requestCodes holds the matching request code at the same
	 * index, with -1 for the launch.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Integer> requestCodes = new ArrayList<>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	/**
	 * Counts starts per service so that startCommand gets rising start ids, which a stopSelf(id)
	 * is checked against.
	 */
	private final Map<ServiceController<?>, Integer> startIds = new HashMap<>();
	/**
	 * One daemon thread plays Unity's main thread, so calls run off the Android main thread and
	 * never keep the JVM alive.
	 */
	private final ExecutorService unity = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "UnityMain");
		t.setDaemon(true);
		return t;
	});
	/** The intents of other apps' activities that the code started (the app went to the background and back). */
	public final List<Intent> outside = new ArrayList<>();
	/**
	 * The size of Unity's message list when the current step began; replies() returns only the
	 * messages after it.
	 */
	private int mark;
	private long lastChange;
	/**
	 * Kept between settle calls; only a state that differs from the last one seen restarts the
	 * quiet period.
	 */
	private String lastState = "";

	/** Launches the activity (a class name) as the launcher would. */
	public static App launch(String activity) throws Exception {
		App a = new App();
		// Clears Unity messages left from an earlier launch in the same JVM.
		UnityPlayer.clearMessages();
		// Replaces Robolectric's cookie manager for the whole run with the synchronized one below.
		ReflectionHelpers.setStaticField(ShadowCookieManager.class, "cookieManager", new Cookies());
		PackageManager pm = a.app.getPackageManager();
		// Grants every permission the manifest requests, as if the user had accepted them all.
		shadowOf(a.app).grantPermissions(pm.getPackageInfo(a.app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		// The GCM stand-in broadcasts from the app's own context; Google's service that it plays holds this.
		shadowOf(a.app).grantPermissions("com.google.android.c2dm.permission.SEND");
		// Android's store: another app's activity that answers market:// links.
		IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
		market.addCategory(Intent.CATEGORY_DEFAULT);
		market.addDataScheme("market");
		shadowOf(pm).addActivityIfNotPresent(STORE);
		shadowOf(pm).addIntentFilterForActivity(STORE, market);
		// The phone's contacts, empty until the run adds some (Contacts).
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(a.app, activity);
		// A request code of -1 marks a start that expects no result.
		a.start(intent, -1);
		a.settle(null);
		return a;
	}

	/**
	 * Android's CookieManager may be used from any thread (the SDK sets cookies from its workers); Robolectric's may not.
	 * Android's reads a cookie's attributes in any case; Robolectric's only "Expires", so an "expires=" in the past
	 * would set an empty cookie of that name instead of none.
	 */
	static final class Cookies extends RoboCookieManager {
		@Override
		public synchronized void setCookie(String url, String value) {
			// The regex also takes up any spaces after the semicolon and puts back one, so
			// "a=b;expires=X" becomes "a=b; Expires=X".
			super.setCookie(url, value.replaceAll("(?i);\\s*expires=", "; Expires="));
		}

		@Override
		public synchronized String getCookie(String url) {
			// Synchronized only so that reads share the lock with setCookie.
			return super.getCookie(url);
		}

		@Override
		public synchronized void removeAllCookie() {
			super.removeAllCookie();
		}

		@Override
		public synchronized void removeAllCookies(ValueCallback<Boolean> callback) {
			super.removeAllCookies(callback);
		}

		@Override
		public synchronized void removeSessionCookie() {
			super.removeSessionCookie();
		}
	}

	/** The activity on top. */
	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Plays one step and runs the looper until its replies are in; returns what a Unity call returned. */
	public Object step(String line) throws Exception {
		line = line.trim();
		// Blank lines and # comments are steps that do nothing and skip the settle.
		if (line.isEmpty() || line.startsWith("#")) {
			return null;
		}
		// Split into at most three words, so "type id some text" keeps "some text" whole for
		// setText.
		String[] w = line.split("\\s+", 3);
		// Marked before the step so that replies() shows only what this step caused.
		mark = UnityPlayer.messages().size();
		Object result = null;
		switch (w[0]) {
		case "tap":
			tap(view(w[1]));
			break;
		case "type":
			((TextView) view(w[1])).setText(w.length > 2 ? w[2] : "");
			break;
		case "back":
			back();
			break;
		case "open":
			// The shadow of the first WebView in the shown window is taken as a Browser to open
			// the address.
			Browser b = Shadow.extract(find(root(), WebView.class, 0));
			b.open(w[1]);
			break;
		case "shot":
			shot(w[1]);
			break;
		case "gcm":
			gcm();
			break;
		case "referrer":
			// The store's broadcast to the app installed from a link with that referrer.
			app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName()).putExtra("referrer", w[1]));
			break;
		default:
			// Any other first word is taken as a class name, so the whole line becomes a Unity
			// call.
			result = call(line);
		}
		settle(null);
		return result;
	}

	/** Makes a Unity call ("Class method arg…") on Unity's thread while the main looper runs; returns its value. */
	private Object call(String line) throws Exception {
		List<String> words = new ArrayList<>();
		Matcher m = ARG.matcher(line);
		while (m.find()) {
			// Group 1 is the quoted text and group 2 a bare word.
			words.add(m.group(1) != null ? m.group(1) : m.group(2));
		}
		Class<?> c = findClass(words.get(0));
		// Words 0 and 1 are the class and the method; the rest are arguments.
		String[] args = words.subList(2, words.size()).toArray(new String[0]);
		// A public static, or a method of the activity shown (Unity calls both).
		Object target = c.isInstance(top()) ? top() : null;
		// Picks the first public method with that name and argument count, so overloads with the
		// same count are not told apart.
		Method method = Arrays.stream(c.getMethods())
				.filter(x -> x.getName().equals(words.get(1)) && (target != null || Modifier.isStatic(x.getModifiers())) && x.getParameterCount() == args.length)
				.findFirst().orElseThrow(() -> new IllegalArgumentException("no public static " + words.get(1) + " with " + args.length + " arguments in " + c.getName()));
		// Runs on the UnityMain thread while this thread keeps pumping the main looper, so a call
		// that posts to the main thread and waits can still finish.
		Future<Object> f = unity.submit(() -> method.invoke(target, convert(args, method.getParameterTypes())));
		settle(f::isDone);
		try {
			Object r = f.get();
			if (method.getReturnType() != void.class) {
				System.out.println("= " + r);
			}
			return r;
		} catch (java.util.concurrent.ExecutionException e) {
			// An exception thrown inside the method sits under the InvocationTargetException and
			// is rethrown as is; anything else, such as a bad argument word, comes out as the
			// ExecutionException.
			throw e.getCause().getCause() instanceof Exception ? (Exception) e.getCause().getCause() : e;
		}
	}

	/** Converts step words to parameter types (a Context is Unity's activity, whatever the word). */
	static Object[] convert(String[] args, Class<?>[] types) {
		Object[] out = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			Class<?> t = types[i];
			String a = args[i];
			// Parses by parameter type; any other type gets the raw string, and a malformed number
			// throws NumberFormatException.
			out[i] = t == int.class || t == Integer.class ? Integer.valueOf(a)
					: t == long.class || t == Long.class ? Long.valueOf(a)
					: t == boolean.class || t == Boolean.class ? Boolean.valueOf(a)
					: t == float.class || t == Float.class ? Float.valueOf(a)
					: t == double.class || t == Double.class ? Double.valueOf(a)
					// Unity hands its activity (UnityPlayer.currentActivity) for a Context, and arrays as lists (here a,b,c).
					: t == Context.class ? UnityPlayer.currentActivity : t == String[].class ? a.split(",")
					: t == int[].class ? Arrays.stream(a.split(",")).mapToInt(Integer::parseInt).toArray() : a;
		}
		return out;
	}

	/** A class of the app by simple name (the running activities' classes first, then the app package's). */
	private Class<?> findClass(String name) throws Exception {
		ClassLoader loader = App.class.getClassLoader();
		if (name.contains(".")) {
			// A dotted name is taken as fully qualified.
			return Class.forName(name, true, loader);
		}
		for (ActivityController<?> a : stack) {
			// Searches the activity classes and their superclasses from the bottom of the stack,
			// so the lowest match wins.
			for (Class<?> k = a.get().getClass(); k != null; k = k.getSuperclass()) {
				if (k.getSimpleName().equals(name)) {
					return k;
				}
			}
		}
		if (classNames == null) {
			String mine = "tw/com/valvalor/bbma9/MainActivity.class";
			// Five getParent calls climb from MainActivity.class past tw/com/valvalor/bbma9 to the
			// root of the class output.
			Path root = Paths.get(ClassLoader.getSystemResource(mine).toURI()).getParent().getParent().getParent().getParent().getParent();
			try (Stream<Path> s = Files.walk(root)) {
				// Nested classes, which have $ in the file name, are left out, and paths become
				// dotted names: a/b/C.class gives a.b.C.
				classNames = s.map(p -> root.relativize(p).toString()).filter(p -> p.endsWith(".class") && !p.contains("$"))
						.map(p -> p.substring(0, p.length() - 6).replace(File.separatorChar, '.')).sorted().collect(Collectors.toList());
			}
		}
		List<String> found = classNames.stream().filter(n -> n.endsWith("." + name)).collect(Collectors.toList());
		// Among classes ending in the simple name the app's own package wins, then the first in
		// sorted order; with no match the bare name is tried and fails with
		// ClassNotFoundException.
		String pick = found.stream().filter(n -> n.startsWith("tw.com.valvalor.bbma9.")).findFirst()
				.orElse(found.isEmpty() ? name : found.get(0));
		return Class.forName(pick, true, loader);
	}

	/** Runs the main looper as Android would until the condition holds, or, with none, until the app is quiet. */
	public void settle(BooleanSupplier until) {
		long start = System.currentTimeMillis(), last = start;
		// Quiet is measured from the start of this call at the earliest.
		lastChange = start;
		while (System.currentTimeMillis() - start < MAX_WAIT_MS) {
			long now = System.currentTimeMillis();
			// Advances the looper by the real time since the last round, at least 1 ms, so posted
			// delays fire about when they would on a device.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, now - last)));
			last = now;
			activities();
			// The state holds the Unity message count, the activity count, the loading value and
			// busy(); quiet needs it to end in " 0 false".
			String state = UnityPlayer.messages().size() + " " + stack.size() + " " + Browser.loading.get() + " " + busy();
			if (!state.equals(lastState)) {
				lastState = state;
				lastChange = now;
			}
			// With a condition, only that condition ends the wait; without one, an empty stack or
			// a quiet state held for QUIET_MS does.
			if (until != null ? until.getAsBoolean() : stack.isEmpty() || (state.endsWith(" 0 false") && now - lastChange >= QUIET_MS)) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt ends the wait at once.
				return;
			}
		}
		// After MAX_WAIT_MS the step goes on anyway instead of failing.
		System.out.println("[start] still waiting after " + MAX_WAIT_MS / 1000 + " s; going on");
	}

	/** Is an app thread working (running, or waiting for the network)? */
	private static boolean busy() {
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			// Threads that are not RUNNABLE count as idle; a thread in blocking socket I/O still
			// reports RUNNABLE, so waiting on the network counts as busy.
			if (e.getKey() == Thread.currentThread() || e.getKey().getState() != Thread.State.RUNNABLE
					|| e.getKey() instanceof IndigatorView.IndigatorThread) {
				continue;
			}
			for (StackTraceElement f : e.getValue()) {
				String c = f.getClassName();
				// A runnable thread is busy when any frame anywhere on its stack belongs to the
				// app, the SDK or the HTTP libraries.
				if (c.startsWith("net.zalvovan.") || c.startsWith("com.garrivel.") || c.startsWith("tw.com.valvalor.")
						|| c.startsWith("org.apache.http.") || c.startsWith("com.squareup.")) {
					return true;
				}
			}
		}
		return false;
	}

	/** The messages Unity got since the last step began. */
	public List<String[]> replies() {
		List<String[]> all = UnityPlayer.messages();
		// min guards against a message list shorter than mark, as after clearMessages.
		return all.subList(Math.min(mark, all.size()), all.size());
	}

	/** The message of that method that Unity got since the last step began, waiting for it (null if none came). */
	public String reply(String method) {
		settle(() -> replies().stream().anyMatch(m -> m[1].equals(method)));
		// If several such messages came, the third field of the last one is returned.
		return replies().stream().filter(m -> m[1].equals(method)).reduce((a, b) -> b).map(m -> m[2]).orElse(null);
	}

	/** Android's side of the activities the code started or finished. */
	private void activities() {
		ShadowActivity.IntentForResult next;
		// Each start is also queued in the plain started-activity list, which is drained here so
		// the two queues stay in step.
		while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
			shadowOf(app).getNextStartedActivity();
			ResolveInfo ri = app.getPackageManager().resolveActivity(next.intent, 0);
			// An intent resolved into this package gets a real start with its request code;
			// otherwise it goes to the other app, or to LAUNCHER when nothing resolves.
			if (ri != null && ri.activityInfo.packageName.equals(app.getPackageName())) {
				start(new Intent(next.intent).setClassName(app, ri.activityInfo.name), next.requestCode);
			} else {
				away(next, ri == null ? LAUNCHER : new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
			}
		}
		// Keeps finishing from the top while activities report isFinishing, so several finishes in
		// one round unwind fully.
		while (!stack.isEmpty() && top().isFinishing()) {
			finishTop();
		}
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			ResolveInfo ri = app.getPackageManager().resolveService(service, 0);
			if (ri == null || !ri.serviceInfo.packageName.equals(app.getPackageName())) {
				System.out.println("[android] service of another app: " + service);
				continue;
			}
			Intent intent = service;
			// One controller per service class, created on the first start and reused after that,
			// as Android keeps one instance.
			ServiceController<? extends Service> c = services.computeIfAbsent(ri.serviceInfo.name, n -> Robolectric.buildService(load(n), intent).create());
			// Start ids run 1, 2, 3 per controller.
			startIds.merge(c, 1, Integer::sum);
			c.withIntent(service).startCommand(0, startIds.get(c));
		}
		for (ServiceController<? extends Service> c : new ArrayList<>(services.values())) {
			int id = shadowOf(c.get()).getStopSelfId(); // 0: stopSelf(), which stops it whatever the last start
			// Destroyed only after stopSelf(), or stopSelf(id) with the latest start id;
			// stopSelf(2) after a third start leaves the service running.
			if (shadowOf(c.get()).isStoppedBySelf() && (id == 0 || id == startIds.get(c))) {
				services.values().remove(c);
				c.destroy();
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> Class<T> load(String name) {
		try {
			return (Class<T>) Class.forName(name, true, App.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private void start(Intent intent, int requestCode) {
		System.out.println("[android] start " + intent.getComponent().getClassName());
		ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null) {
			// Follows Android's order: the lower activity pauses, the new one goes from create to
			// resume, then the lower one stops.
			below.pause();
		}
		stack.add(Robolectric.buildActivity(App.<Activity>load(intent.getComponent().getClassName()), intent));
		requestCodes.add(requestCode);
		// Task info is set before setup so that the new activity sees itself on top during
		// onCreate.
		tasks(intent.getComponent());
		stack.get(stack.size() - 1).setup();
		if (below != null) {
			below.stop();
		}
	}

	/** Another app's activity: the app goes to the background and the user comes back (result: cancelled). */
	private void away(ShadowActivity.IntentForResult next, ComponentName other) {
		System.out.println("[android] to another app and back: " + next.intent);
		// Recorded even when there is no activity to send to the background.
		outside.add(next.intent);
		if (stack.isEmpty()) {
			return;
		}
		ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
		top.pause();
		// The other app is reported on top while the app stops, then the app again before it
		// restarts.
		tasks(other);
		top.stop();
		tasks(top.get().getComponentName());
		top.restart();
		// With a request code of 0 or more, the caller gets RESULT_CANCELED with no data before it
		// resumes.
		if (next.requestCode >= 0) {
			shadowOf(top.get()).callOnActivityResult(next.requestCode, Activity.RESULT_CANCELED, null);
		}
		top.resume().postResume();
	}

	private void finishTop() {
		ActivityController<? extends Activity> top = stack.remove(stack.size() - 1);
		// Popped together with the activity so the two lists stay parallel.
		int requestCode = requestCodes.remove(requestCodes.size() - 1);
		System.out.println("[android] finish " + top.get().getClass().getName());
		top.pause();
		if (stack.isEmpty()) {
			tasks(LAUNCHER);
		} else {
			ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
			tasks(below.get().getComponentName());
			below.restart();
			// The finished activity's result code and intent go to the one below only if it was
			// started for a result.
			if (requestCode >= 0) {
				ShadowActivity s = shadowOf(top.get());
				shadowOf(below.get()).callOnActivityResult(requestCode, s.getResultCode(), s.getResultIntent());
			}
			below.resume().postResume();
		}
		// The finished activity stops and is destroyed only after the one below has resumed, as on
		// Android.
		top.stop().destroy();
	}

	/** The running tasks as ActivityManager reports them: the one on top first. */
	private void tasks(ComponentName top) {
		ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
		t.topActivity = top;
		// The base is the bottom of the stack, or the top itself when the stack is empty.
		t.baseActivity = stack.isEmpty() ? top : stack.get(0).get().getComponentName();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(t));
	}

	/** Ends the run: the activities finish from the top, as after a press of back on each. */
	public void close() {
		while (!stack.isEmpty()) {
			// Marks the activity as finishing before its controller is popped and taken down.
			top().finish();
			finishTop();
		}
		services.values().forEach(ServiceController::destroy);
		// Runs tasks posted during teardown before the Unity thread is stopped.
		shadowOf(Looper.getMainLooper()).idle();
		unity.shutdownNow();
	}

	/** The window shown now (the last one added: an activity, a dialog, a pop-up). */
	public View root() {
		// Read by reflection from WindowManagerGlobal and searched from the last window added.
		List<View> views = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		for (int i = views.size() - 1; i >= 0; i--) {
			if (views.get(i).getVisibility() == View.VISIBLE) {
				return views.get(i);
			}
		}
		throw new IllegalStateException("no window is shown");
	}

	/** A view of the screen shown now by id name ("name" in the app's package, "package:name" else). */
	public View view(String name) {
		String pkg = name.contains(":") ? name.substring(0, name.indexOf(':')) : app.getPackageName();
		// An unknown name gives id 0, which is reported below the same way as a missing view.
		int id = app.getResources().getIdentifier(name.substring(name.indexOf(':') + 1), "id", pkg);
		View v = id == 0 ? null : root().findViewById(id);
		if (v == null) {
			throw new IllegalArgumentException("no view " + name + " on the screen shown now");
		}
		return v;
	}

	static View find(View v, Class<?> type, int depth) {
		// Depth-first: the view itself is checked before its children, and the first match in
		// child order wins.
		if (type.isInstance(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), type, depth + 1);
				if (f != null) {
					return f;
				}
			}
		}
		// Only the outermost call throws; inner levels return null so the search can go on.
		if (depth == 0) {
			throw new IllegalArgumentException("no " + type.getSimpleName() + " on the screen shown now");
		}
		return null;
	}

	/** A tap: the view's click, or, with no click listener, the touch down and up (a pop-up's buttons). */
	private static void tap(View v) {
		// performClick returns false when there is no click listener, and then a touch down and up
		// at (1,1) are sent, except to Checkable views.
		if (!v.performClick() && !(v instanceof android.widget.Checkable)) { // a toggle toggled on performClick already
			long t = android.os.SystemClock.uptimeMillis();
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		}
	}

	/** The GCM service: delivers to the app each message the stand-in server holds for its devices (the push outbox). */
	private void gcm() throws Exception {
		JSONArray messages;
		// Each element of the outbox array is a flat object whose values become the message's
		// extras.
		try (InputStream in = new URL("http://mobileapi.sample.example/debug/push/outbox").openStream()) {
			messages = new JSONArray(new String(in.readAllBytes(), "UTF-8"));
		}
		for (int i = 0; i < messages.length(); i++) {
			JSONObject m = messages.getJSONObject(i);
			Map<String, String> data = new HashMap<>();
			for (Iterator<String> k = m.keys(); k.hasNext();) {
				String key = k.next();
				data.put(key, m.getString(key));
			}
			deliver(data);
		}
	}

	/** A GCM message to the app (com.google.android.c2dm.intent.RECEIVE with the data as extras). */
	public void deliver(Map<String, String> data) {
		// Addressed to the app's package with that package as category, the form that GCM receive
		// intents take.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()).addCategory(app.getPackageName());
		data.forEach(intent::putExtra);
		System.out.println("[gcm] " + data);
		app.sendBroadcast(intent);
	}

	/** The back key, to the window shown now. */
	private void back() {
		View root = root();
		// Down then up, sent to the top window so a shown dialog gets the key before the activity.
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** A picture of the screen shown now, as PNG. */
	private void shot(String file) throws Exception {
		View root = root();
		// At least 1×1 so that a window not yet measured still gives a valid bitmap.
		Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		File f = new File(file).getAbsoluteFile();
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("[start] shot " + f);
	}
}
