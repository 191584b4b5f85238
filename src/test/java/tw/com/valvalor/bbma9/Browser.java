/*
 * Replaces WebView page loading in Robolectric with real HTTP fetches on background threads, whose
 * results are posted back to the main looper. There, redirects pass through the client's
 * shouldOverrideUrlLoading, and arriving pages are stored, scanned for scripts and reported
 * finished. Every navigation increments the per-view counter navigation and carries its own
 * number; a posted result whose number no longer matches is dropped, so only the newest load is
 * shown. The static loading counter rises when a fetch thread starts and falls when its result is
 * handled on the main thread.
 */
package tw.com.valvalor.bbma9;

import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * The browser of the start and the tests (Robolectric's WebView loads nothing): a WebView shadow that fetches each
 * page the code loads, keeps cookies in CookieManager, and tells the view's WebViewClient about redirects
 * (shouldOverrideUrlLoading) and page loads (onPageStarted, onPageFinished; the WebChromeClient's onProgressChanged
 * 100) on the main thread, as a real WebView would. Of a page's scripts it runs calls of the JavaScript interfaces
 * the code added (window.AppInterface.login("...")) and "location.href = '...'"; "javascript:" URLs likewise.
 */
@Implements(WebView.class)
public class Browser extends ShadowWebView {
	/** Page loads in flight, all WebViews. */
	static final AtomicInteger loading = new AtomicInteger();
	/**
	 * The reluctant group with DOTALL captures each script body, even across lines, up to the
	 * nearest closing tag.
	 */
	private static final Pattern SCRIPT = Pattern.compile("<script[^>]*>(.*?)</script>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
	/**
	 * The first alternative captures a quoted location target into group 1. The second captures
	 * object, method and the raw argument text into groups 2 to 4; quoted strings there may hold
	 * parentheses and backslash escapes, bare text may not.
	 */
	private static final Pattern STATEMENT = Pattern.compile(
			"(?:window\\.)?location(?:\\.href)?\\s*=\\s*(\"(?:\\\\.|[^\"\\\\])*\"|'(?:\\\\.|[^'\\\\])*')"
			+ "|(?:window\\.)?(\\w+)\\.(\\w+)\\s*\\(((?:\"(?:\\\\.|[^\"\\\\])*\"|'(?:\\\\.|[^'\\\\])*'|[^()'\"])*)\\)");
	/**
	 * Splits argument text into double-quoted, single-quoted or bare tokens; bare tokens (group 3)
	 * stop at commas and whitespace, so "a", 5 gives a quoted "a" and a bare 5.
	 */
	private static final Pattern LITERAL = Pattern.compile("\"((?:\\\\.|[^\"\\\\])*)\"|'((?:\\\\.|[^'\\\\])*)'|([^,\\s]+)");

	@RealObject
	private WebView view;
	private final Handler main = new Handler(Looper.getMainLooper());
	/**
	 * Number of this view's newest navigation. Fetch results and script loops compare their own
	 * number against it to detect that a later load replaced them.
	 */
	private int navigation;
	private String page = "";

	/** The text of the page shown now. */
	public String page() {
		return page;
	}

	@Implementation
	@Override
	protected void loadUrl(String url, Map<String, String> headers) {
		super.loadUrl(url, headers);
		// A javascript: URL runs against the current page and starts no navigation, so navigation
		// is not bumped and pending fetches stay current.
		if (url.startsWith("javascript:")) {
			run(url.substring("javascript:".length()));
		} else {
			// Bumping before the fetch makes every earlier in-flight fetch of this view stale.
			int n = ++navigation;
			main.post(() -> client().onPageStarted(view, url, null));
			fetch(url, n);
		}
	}

	/** A navigation that the page itself starts (a link, a redirect, a script): the client may take it over. */
	public void open(String url) {
		if (!client().shouldOverrideUrlLoading(view, url)) {
			loadUrl(url, null);
		}
	}

	private WebViewClient client() {
		WebViewClient c = getWebViewClient();
		return c != null ? c : new WebViewClient();
	}

	private void fetch(String url, int n) {
		// about: URLs are shown with an empty body, without a thread, a connection or a change to
		// the loading counter.
		if (url.startsWith("about:")) {
			main.post(() -> show(url, "", n));
			return;
		}
		loading.incrementAndGet();
		new Thread(() -> {
			try {
				HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
				// Redirects are followed by hand so each hop can be taken over by the client and
				// stores its Set-Cookie headers, while keeping the same navigation number n.
				c.setInstanceFollowRedirects(false);
				String cookie = CookieManager.getInstance().getCookie(url);
				if (cookie != null) {
					c.setRequestProperty("Cookie", cookie);
				}
				int code = c.getResponseCode();
				for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet()) {
					if ("Set-Cookie".equalsIgnoreCase(h.getKey())) {
						for (String v : h.getValue()) {
							CookieManager.getInstance().setCookie(url, v);
						}
					}
				}
				String location = c.getHeaderField("Location");
				// Error statuses deliver their body through getErrorStream, which may be null; a
				// null stream gives an empty body.
				InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
				String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
				main.post(() -> {
					// The counter falls even for stale results, so it returns to zero once every
					// started thread has reported back.
					loading.decrementAndGet();
					if (n != navigation) {
						return;
					}
					// A 3xx response without a Location header is shown as an ordinary page.
					if (code / 100 == 3 && location != null) {
						// A relative Location is resolved against the requested URL; if parsing
						// fails, the raw Location value is fetched as it stands.
						String next = resolve(url, location);
						if (!client().shouldOverrideUrlLoading(view, next)) {
							fetch(next, n);
						}
					} else {
						show(url, body, n);
					}
				});
			} catch (Exception e) {
				// Any failure, including a malformed URL, reaches the client as ERROR_CONNECT, and
				// no onPageFinished follows.
				main.post(() -> {
					loading.decrementAndGet();
					client().onReceivedError(view, WebViewClient.ERROR_CONNECT, String.valueOf(e), url);
				});
			}
		}, "browser").start();
	}

	@Implementation
	@Override
	protected void loadData(String data, String mimeType, String encoding) {
		super.loadData(data, mimeType, encoding);
		loadPage(null, data);
	}

	@Implementation
	@Override
	protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
		loadPage(baseUrl, data);
	}

	private void loadPage(String baseUrl, String data) {
		// Loaded data counts as a navigation too. onPageStarted and show run in one posted task,
		// so the page appears on a later main-looper turn, not during the call.
		int n = ++navigation;
		String url = baseUrl != null ? baseUrl : "about:blank";
		main.post(() -> {
			client().onPageStarted(view, url, null);
			show(url, data, n);
		});
	}

	/** The page arrived: it becomes the page shown, its scripts run, and the client hears it finished. */
	private void show(String url, String body, int n) {
		// Scripts stop running once one of them starts a new navigation (navigation no longer
		// equals n), but onProgressChanged and onPageFinished still fire for this page.
		pushEntryToHistory(url);
		page = body;
		Matcher m = SCRIPT.matcher(body);
		while (m.find() && n == navigation) {
			run(m.group(1));
		}
		if (getWebChromeClient() != null) {
			getWebChromeClient().onProgressChanged(view, 100);
		}
		client().onPageFinished(view, url);
	}

	private static String resolve(String base, String location) {
		try {
			return new URL(new URL(base), location).toString();
		} catch (Exception e) {
			return location;
		}
	}

	/** Runs the statements of a script that this browser knows (see the class comment); skips the rest. */
	private void run(String script) {
		Matcher m = STATEMENT.matcher(script);
		while (m.find()) {
			if (m.group(1) != null) {
				open(unquote(m.group(1)));
				continue;
			}
			// Statements that name an object with no added JavaScript interface are skipped
			// without notice.
			Object target = getJavascriptInterface(m.group(2));
			if (target == null) {
				continue;
			}
			List<String> args = new ArrayList<>();
			Matcher a = LITERAL.matcher(m.group(4));
			while (a.find()) {
				// Bare tokens are passed as written and quoted ones are unquoted, so every
				// argument is a string; App.convert receives the parameter types of the matched
				// method.
				args.add(a.group(3) != null ? a.group(3) : unquote(a.group()));
			}
			// Only the first public method with that name, the JavascriptInterface annotation and
			// a matching argument count is invoked. Its exceptions are printed, and the statement
			// loop goes on.
			for (Method method : target.getClass().getMethods()) {
				if (method.getName().equals(m.group(3)) && method.isAnnotationPresent(JavascriptInterface.class)
						&& method.getParameterCount() == args.size()) {
					try {
						method.setAccessible(true);
						method.invoke(target, App.convert(args.toArray(new String[0]), method.getParameterTypes()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}
	}

	private static String unquote(String literal) {
		StringBuilder b = new StringBuilder();
		for (int i = 1; i < literal.length() - 1; i++) {
			char c = literal.charAt(i);
			if (c == '\\') {
				c = literal.charAt(++i);
				if (c == 'u') {
					c = (char) Integer.parseInt(literal.substring(i + 1, i + 5), 16);
					i += 4;
				} else if (c == 'n') {
					c = '\n';
				}
			}
			b.append(c);
		}
		return b.toString();
	}
}
