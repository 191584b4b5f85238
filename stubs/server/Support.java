/*
 * Each non-blank support.txt line that does not start with # becomes a row split on pipes, looked
 * up by its first two fields. Each handler keys a Server.table map by user and code, so
 * putIfAbsent lets a coupon or reward succeed only on the first request. The review reward goes
 * back AES/CBC-encrypted and hex-encoded with the security key and iv from Gmc2.
 */
package server;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the coupon, achievement and customer-support pages and calls (coupon, achievement.Network,
 * customersupport.impl.Network). What there is to give (coupons, achievements, games, review events, customer-centre
 * pages) comes from support.txt; what each user did (coupons used, rewards received, questions asked, opinions written,
 * tasks reported) is kept in the store, so a reward once given is not given again. The coupon pages sit on a
 * zalvovan.net name (the coupon dialog loads only those in place) and know the user by the userId cookie the app sets
 * for them; the others know the user by the PublicToken cookie of the sign-in (Server.user).
 */
final class Support {
	private static final List<String[]> DATA = new ArrayList<>();

	static void register() throws Exception {
		for (String line : Files.readAllLines(Paths.get(Server.dataDir, "support.txt"), StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty() && !line.startsWith("#")) {
				DATA.add(line.trim().split("\\s*\\|\\s*"));
			}
		}
		Server.ROUTES.put("/coupon", Support::coupon);
		Server.ROUTES.put("/achievement", Support::achievement);
		Server.ROUTES.put("/cs/", Support::customerSupport);
	}

	/** The support.txt line of that kind and key, or null. */
	private static String[] find(String kind, String key) {
		return DATA.stream().filter(d -> d[0].equals(kind) && d[1].equals(key)).findFirst().orElse(null);
	}

	private static void page(Server.Request r, String title, String body) throws Exception {
		r.reply(200, "text/html", "<html><head><title>" + Server.html(title) + "</title></head><body><h1>"
				+ Server.html(title) + "</h1>" + body + "</body></html>");
	}

	private static String link(String url, String text) {
		return "<a href=\"" + Server.html(url) + "\">" + Server.html(text) + "</a>";
	}

	/** A page that tells the app a reward was given (the dialogs catch this link), then goes on to next. */
	private static String rewarded(String what, String next) {
		return "<p>" + Server.html(what) + "</p><script>location.href = " + Server.json("http://receiveRewardOk?action=" + next) + ";</script>";
	}

	/** Coupon page (coupon_url) and /coupon/use?code=: each coupon once per user. */
	static void coupon(Server.Request r) throws Exception {
		String user = r.cookies.get("userId");
		String home = "http://" + r.header("Host") + "/coupon";
		Map<String, Object> used = Server.table("coupon.used");
		if (user == null || user.isEmpty()) {
			page(r, "Coupons", "<p>Sign in first.</p>");
		} else if (r.path().equals("/coupon/use")) {
			String code = String.valueOf(r.param("code")).trim().toUpperCase();
			String[] coupon = find("coupon", code);
			if (coupon == null) {
				page(r, "Coupons", "<p>There is no coupon " + Server.html(code) + ".</p>" + link(home, "Back"));
			} else if (used.putIfAbsent(user + " " + code, coupon[2]) != null) {
				page(r, "Coupons", "<p>Coupon " + code + " was used already.</p>" + link(home, "Back"));
			} else {
				page(r, "Coupons", rewarded("Coupon " + code + ": " + coupon[2] + ".", home));
			}
		} else {
			StringBuilder list = new StringBuilder();
			used.forEach((k, v) -> list.append(k.startsWith(user + " ") ? "<li>" + Server.html(k.substring(user.length() + 1) + ": " + v) + "</li>" : ""));
			page(r, "Coupons", "<form action=\"" + home + "/use\"><input name=\"code\"><input type=\"submit\" value=\"Use\"></form><ul>" + list + "</ul>");
		}
	}

	/** Achievement page (achievement_url), /achievement/reward?code=, game info (/achievement/game/extend) and the task statement. */
	static void achievement(Server.Request r) throws Exception {
		String user = Server.user(r);
		String home = Server.base + "/achievement";
		Map<String, Object> received = Server.table("achievement.rewards");
		if (r.path().equals("/achievement/game/extend")) {
			String[] game = find("game", String.valueOf(r.param("gameCode")));
			r.reply(200, "application/json", game == null ? "{\"games\":[]}" : "{\"games\":[{\"gameCode\":" + Server.json(game[1])
					+ ",\"packageName\":{\"googlePackage\":" + Server.json(game[2]) + "},\"appStores\":[{\"appStoreType\":\"googleMobile\","
					+ "\"appStoreUrl\":" + Server.json("market://details?id=" + game[2]) + "}]}]}");
		} else if (r.path().equals("/achievement/task")) {
			Matcher m = Pattern.compile("\"achievementCode\"\\s*:\\s*\"([^\"]*)\"").matcher(r.text());
			String code = m.find() ? m.group(1) : "";
			int result = user == null ? 140003 : find("achievement", code) == null ? 1 : 0;
			if (result == 0) {
				Server.table("achievement.tasks").merge(user + " " + code, 1, (a, b) -> (Integer) a + 1);
			}
			r.reply(200, "application/json", "{\"resultCode\":" + result + ",\"resultMessage\":" + Server.json(result == 0 ? "Reported" : "Not reported") + "}");
		} else if (user == null) {
			page(r, "Achievements", "<p>Sign in first.</p>");
		} else if (r.path().equals("/achievement/reward")) {
			String code = String.valueOf(r.param("code"));
			String[] a = find("achievement", code);
			if (a == null || received.putIfAbsent(user + " " + code, a[4]) != null) {
				page(r, "Achievements", "<p>" + (a == null ? "There is no such achievement." : "Received already.") + "</p>" + link(home, "Back"));
			} else {
				page(r, "Achievements", rewarded(a[3] + ": " + a[4] + ".", home));
			}
		} else {
			StringBuilder list = new StringBuilder("<ul>");
			for (String[] a : DATA) {
				if (a[0].equals("achievement")) {
					list.append("<li>").append(Server.html(a[3] + " (" + a[4] + ") "))
							.append(received.containsKey(user + " " + a[1]) ? "received" : link(home + "/reward?code=" + a[1], "Receive"))
							.append(a[2].equals(r.cookies.get("gameCode")) ? "" : " " + link("http://[run]" + a[2], "Play")).append("</li>");
				}
			}
			page(r, "Achievements", list + "</ul>");
		}
	}

	/** Customer centre pages (consult_url, consult_home_url), questions, and the store review (review_info_url, review_url). */
	static void customerSupport(Server.Request r) throws Exception {
		String user = Server.user(r);
		String path = r.path();
		if (path.startsWith("/cs/review/info/goodReview")) {
			goodReview(r, user);
		} else if (path.startsWith("/cs/review/reply/")) {
			String reply = path.replaceAll("/(send|result)$", "");
			Map<String, Object> opinions = Server.table("review.opinions");
			String text = r.param("text");
			if (path.endsWith("/send") && user != null && text != null && !text.trim().isEmpty()) {
				opinions.put(user + " " + reply, text.trim());
				r.redirect(Server.base + reply + "/result");
			} else {
				page(r, "Your opinion", user == null ? "<p>Sign in first.</p>" : path.endsWith("/result") ? "<p>Thank you.</p>"
						: "<form action=\"" + Server.base + reply + "/send\"><textarea name=\"text\"></textarea><input type=\"submit\" value=\"Send\"></form>");
			}
		} else if (path.equals("/cs/consult/ask")) {
			String text = r.param("text");
			if (user != null && text != null && !text.trim().isEmpty()) {
				Server.table("cs.questions").merge(user, text.trim(), (a, b) -> a + "\n" + b);
			}
			r.redirect(Server.base + "/cs/consult?urlparam=myList");
		} else {
			String which = path.equals("/cs/home") ? "home" : String.valueOf(r.param("urlparam"));
			String[] p = find("page", which);
			if (p != null) {
				page(r, p[2], "<p>" + Server.html(p[3]) + "</p>" + link(Server.base + "/cs/home", "Home"));
			} else if (user == null || !(which.equals("consult") || which.equals("myList"))) {
				r.reply(404, "text/html", "<html><body>" + (user == null ? "Sign in first." : "No page " + Server.html(which)) + "</body></html>");
			} else if (which.equals("consult")) {
				page(r, "Ask us", "<form action=\"" + Server.base + "/cs/consult/ask\"><textarea name=\"text\"></textarea><input type=\"submit\" value=\"Send\"></form>");
			} else {
				Object asked = Server.table("cs.questions").get(user);
				page(r, "My questions", asked == null ? "<p>No questions yet.</p>" : "<ul><li>" + Server.html((String) asked).replace("\n", "</li><li>") + "</li></ul>");
			}
		}
	}

	/** GET: the review event of the game (serviceCode) for the user; POST: its reward, once per user and game. */
	static void goodReview(Server.Request r, String user) throws Exception {
		String game = String.valueOf(r.param("serviceCode"));
		String[] review = find("review", game);
		String given = user + " " + game;
		Map<String, Object> rewards = Server.table("review.rewards");
		String answer;
		if (user == null) {
			answer = "{\"errorCode\":1,\"errorMessage\":\"Not signed in\"}";
		} else if (!"POST".equals(r.x.getRequestMethod())) {
			answer = "{\"errorCode\":0,\"title\":\"Do you like this game?\",\"description\":\"Tell the others in the store, or tell us.\","
					+ "\"buttonMarket\":\"Rate it\",\"buttonOpinion\":\"Tell us\",\"buttonLater1\":\"Later\",\"buttonLater2\":\"Not now\","
					+ "\"accessCount\":" + (review == null ? 1 : review[2]) + ",\"open\":" + (review != null) + ",\"rewarded\":" + rewards.containsKey(given)
					+ ",\"rewardTitle\":\"Thank you!\",\"rewardDesc\":" + Server.json((review == null ? "" : review[4]) + " for your review.")
					+ ",\"buttonClose\":\"OK\",\"marketUrl\":{\"googlePackage\":" + Server.json(review == null ? "" : review[3]) + "}}";
		} else if (review == null || rewards.putIfAbsent(given, review[4]) != null) {
			answer = "{\"errorCode\":2,\"errorMessage\":" + Server.json(review == null ? "No review event" : "Rewarded already") + "}";
		} else {
			answer = "{\"errorCode\":0,\"rewardCode\":\"" + encrypt("review " + game + " " + review[4]) + "\"}";
		}
		r.reply(200, "application/json", answer);
	}

	/** As the app's SimpleCrypto with the GMC2 security key and iv: AES/CBC, hex. */
	private static String encrypt(String text) throws Exception {
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hex(Gmc2.value("security", "key")), "AES"), new IvParameterSpec(hex(Gmc2.value("security", "iv"))));
		return Gmc2.hex(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	private static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}
}
