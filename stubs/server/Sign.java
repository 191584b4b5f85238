package server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the sign server, the profile server's sign calls and the sign web pages (platform.sign.network,
 * sign.impl's SignImpl and SignControllerImpl), over an in-memory store of accounts. An account is made by the first
 * sign-in of a device, an e-mail sign-up, a Facebook, Google or PC id; its user number (cn), pin id and extra
 * information are computed from how it was made. Ids ("device:KEY", "email:ADDRESS", "facebook:ID", "google:ID",
 * "pc:ID") name accounts; the device key is the one the client sends AES-encrypted with the GMC2 "security" key and iv.
 * Every sign-in issues a session: PublicToken (table "sessions": token → user number, read by Server.user),
 * SecureToken, UserToken and a persistent token. The web pages end a sign-in by setting the cookies the app reads and
 * redirecting to the flow's exit URL; forms are plain GET forms (the start's "open" fills them). A password change ends
 * the account's sessions.
 */
final class Sign {
	/** An account. */
	static final class User {
		final String cn, pin, extra;
		String email, password, facebookId, googleId, mobile;
		boolean adult;

		User(String cn) {
			this.cn = cn;
			pin = hash("pin:" + cn).substring(0, 8).toUpperCase();
			extra = hash("extra:" + cn).substring(0, 16);
		}
	}

	static final Map<String, Object> USERS = Server.table("sign.users"), IDS = Server.table("sign.ids"),
			SESSIONS = Server.table("sessions"), SECURE = Server.table("sign.secure"),
			PERSISTENT = Server.table("sign.persistent"), PC = Server.table("sign.pc");
	static final SecureRandom RANDOM = new SecureRandom();

	static void register() {
		Server.ROUTES.put("/sign/", Sign::handle);
		Server.ROUTES.put("/community/profile/device/", Sign::profile);
	}

	static void handle(Server.Request r) throws Exception {
		String name = r.path().substring("/sign/".length());
		if (r.param("encryptedDeviceKey") != null && r.x.getRequestMethod().equals("GET")) {
			r.setCookie("nmDevice", r.param("encryptedDeviceKey"));
		}
		switch (name) {
		case "device_signin": {
			String device = decrypt(r.param("encryptedDeviceKey"));
			r.reply(200, "application/json", device == null ? refused("invalid device key") : signedIn(account("device:" + device, device)));
			return;
		}
		case "signin": {
			String cn = (String) PERSISTENT.get(String.valueOf(r.param("persistentSignToken")));
			r.reply(200, "application/json", cn == null ? refused("invalid persistent token") : signedIn((User) USERS.get(cn)));
			return;
		}
		case "channel_signin":
		case "device_channel_signin":
			r.reply(200, "application/json", channel(r));
			return;
		case "refresh_token":
			refresh(r);
			return;
		case "slogin":
			page(r, "Sign in" + (r.param("userId") == null ? "" : " as " + r.param("userId")),
					r.param("addChannelLogin") == null ? "" : "Or sign in with a PC account: /sign/pc_signin", "slogin_result", "email", "password");
			return;
		case "slogin_result": {
			User u = user("email:" + r.param("email"));
			if (u == null || !String.valueOf(u.password).equals(r.param("password"))) {
				page(r, "Sign in", "Wrong e-mail or password.", "slogin_result", "email", "password");
				return;
			}
			String device = decrypt(r.cookies.get("nmDevice"));
			if (device != null) {
				IDS.put("device:" + device, u.cn);
			}
			exit(r, u, "slogin_complete");
			return;
		}
		case "agreement":
		case "adult_mobile_self_auth":
			page(r, "Agreement", "By signing up you accept the terms of " + r.param("gameCode") + ".", "ssign_up");
			return;
		case "ssign_up":
			signUp(r);
			return;
		case "sign_up_complete":
			r.reply(200, "text/html", "<html><body>Signed up.<script>location.href = " + Server.json(Server.base + "/sign/slogin_complete")
					+ ";</script></body></html>");
			return;
		case "add_info":
		case "modify_id":
		case "modify_password":
		case "modify_phone_number":
		case "adult_mobile_self_auth_in_client":
			modify(r, name, user(r));
			return;
		case "pc_signin":
			pc(r);
			return;
		case "policy":
		case "stipulation":
			page(r, name.equals("policy") ? "Privacy policy" : "Terms of service", "Of the game " + r.param("gameCode") + ".", null);
			return;
		default:
			if (name.endsWith("_complete") || name.equals("pc_signin_catch")) {
				page(r, "Done", "", null);
			} else {
				r.reply(404, "text/html", "<html><body>No such page.</body></html>");
			}
		}
	}

	/** Sign-up: the e-mail joins the device's account when that has none, else a new account. */
	static void signUp(Server.Request r) throws Exception {
		String email = r.param("email"), password = r.param("password");
		if (email == null || password == null) {
			page(r, "Sign up", "", "ssign_up", "email", "password");
			return;
		}
		if (!email.contains("@") || password.isEmpty() || IDS.containsKey("email:" + email)) {
			page(r, "Sign up", IDS.containsKey("email:" + email) ? "This e-mail is taken." : "Enter an e-mail and a password.", "ssign_up", "email", "password");
			return;
		}
		String device = decrypt(r.cookies.get("nmDevice"));
		User u = device == null ? null : user("device:" + device);
		if (u == null || u.email != null) {
			u = account("email:" + email, device);
		}
		u.email = email;
		u.password = password;
		IDS.put("email:" + email, u.cn);
		exit(r, u, "sign_up_complete");
	}

	/** The pages that change the signed-in account: each ends at its "_complete" URL. */
	static void modify(Server.Request r, String name, User u) throws Exception {
		String[] fields = name.equals("modify_password") ? new String[] {"password", "newPassword"}
				: name.equals("add_info") ? new String[] {"email", "password"}
				: name.equals("modify_id") ? new String[] {"email"}
				: name.equals("modify_phone_number") ? new String[] {"phone"} : new String[] {"birth", "phone"};
		String first = r.param(fields[0]), error = null;
		if (u == null) {
			error = "Sign in first.";
		} else if (first == null) {
			error = "";
		} else if (fields[0].equals("email") && (!first.contains("@") || IDS.containsKey("email:" + first))) {
			error = "This e-mail is taken or not valid.";
		} else if (name.equals("modify_password") && (u.password == null || !u.password.equals(first) || r.param("newPassword") == null)) {
			error = "Wrong password.";
		} else if (name.equals("modify_phone_number") && !first.matches("\\+?[0-9-]{6,}")) {
			error = "Enter a phone number.";
		} else if (name.equals("modify_id") && u.email == null) {
			error = "This account has no e-mail.";
		} else if (name.startsWith("adult")) {
			error = !first.matches("\\d{8}") ? "Enter the birth date as YYYYMMDD."
					: LocalDate.parse(first, DateTimeFormatter.BASIC_ISO_DATE).plusYears(19).isAfter(LocalDate.now()) ? "You must be 19 or older." : null;
		}
		if (error != null) {
			page(r, "", error, u == null ? null : name, fields);
			return;
		}
		if (fields[0].equals("email")) {
			IDS.remove("email:" + u.email);
			IDS.put("email:" + first, u.cn);
			u.email = first;
		}
		if (name.equals("add_info")) {
			u.password = r.param("password");
		} else if (name.equals("modify_password")) {
			u.password = r.param("newPassword");
			SESSIONS.values().removeIf(u.cn::equals);
		} else if (name.equals("modify_phone_number")) {
			u.mobile = first;
		} else if (name.startsWith("adult")) {
			u.adult = true;
			u.mobile = r.param("phone") == null ? u.mobile : r.param("phone");
		}
		r.redirect(Server.base + "/sign/" + name + "_complete");
	}

	/** The PC login: an id seen for the first time is registered with its password; the persistent cookie signs in again. */
	static void pc(Server.Request r) throws Exception {
		String id = r.param("id"), password = r.param("password"), token = r.cookies.get("NM_persistentSignToken");
		if (id != null) {
			Object known = PC.putIfAbsent("password:" + id, String.valueOf(password));
			if (id.isEmpty() || known != null && !known.equals(password)) {
				page(r, "PC sign in", "Wrong id or password.", "pc_signin", "id", "password");
				return;
			}
		} else if (token != null && PC.containsKey("persistent:" + token) && mnui((String) PC.get("persistent:" + token)).equals(r.cookies.get("mnui"))) {
			id = (String) PC.get("persistent:" + token);
		} else {
			page(r, "PC sign in", "", "pc_signin", "id", "password");
			return;
		}
		String publicToken = random(), persistent = random();
		PC.put("token:" + publicToken, id);
		PC.put("persistent:" + persistent, id);
		r.setCookie("NM_PublicToken", publicToken);
		r.setCookie("NM_persistentSignToken", persistent);
		r.setCookie("mnui", mnui(id));
		r.redirect(Server.base + "/sign/pc_signin_catch");
	}

	static String mnui(String pcId) {
		return hash("mnui:" + pcId).substring(0, 12);
	}

	/** Channel sign-in: 1 Facebook (access token), 4 PC (NM_PublicToken), 5 Google (server auth code). */
	static String channel(Server.Request r) {
		String code = String.valueOf(r.param("channelCode")), token = String.valueOf(r.param("accessToken")), id = null;
		if (code.equals("1")) {
			String t = decode(token);
			id = t == null || t.indexOf(':') < 1 ? null : "facebook:" + t.substring(0, t.indexOf(':'));
		} else if (code.equals("4")) {
			id = PC.containsKey("token:" + token) ? "pc:" + PC.get("token:" + token) : null;
		} else if (code.equals("5")) {
			String player = r.param("googleUserId");
			id = (player + ":" + r.param("googleClientId")).equals(decode(String.valueOf(r.param("googleAuthCode")))) ? "google:" + player : null;
		}
		if (id == null) {
			return refused("invalid access token");
		}
		String device = decrypt(r.param("encryptedDeviceKey"));
		User u = user(id), mine = device == null ? null : user("device:" + device);
		if (u == null && mine != null && (code.equals("1") ? mine.facebookId : code.equals("5") ? mine.googleId : "") == null) {
			u = mine;
		}
		if (u == null) {
			u = account(id, device);
		}
		link(u, id);
		if (device != null) {
			IDS.put("device:" + device, u.cn);
		}
		return signedIn(u);
	}

	static void link(User u, String id) {
		IDS.put(id, u.cn);
		if (id.startsWith("facebook:")) {
			u.facebookId = id.substring(9);
		} else if (id.startsWith("google:")) {
			u.googleId = id.substring(7);
		}
	}

	static void refresh(Server.Request r) throws Exception {
		String old = String.valueOf(r.param("publicToken")), cn = (String) SESSIONS.get(old);
		String secure = r.param("secureToken");
		if (cn == null || secure != null && !secure.equals(SECURE.get(old))) {
			r.reply(200, "application/json", "{\"refreshToken\":{\"resultCode\":\"INVALID_TOKEN\"}}");
			return;
		}
		String publicToken = random(), secureToken = random();
		SESSIONS.put(publicToken, cn);
		SECURE.put(publicToken, secureToken);
		r.reply(200, "application/json", "{\"refreshToken\":{\"resultCode\":\"SUCCESS\",\"publicToken\":" + Server.json(publicToken)
				+ ",\"secureToken\":" + Server.json(secureToken) + "}}");
	}

	/** The profile server's device calls (profile_url + "/device/..."). */
	static void profile(Server.Request r) throws Exception {
		String rest = r.path().substring("/community/profile/device/".length()), method = r.x.getRequestMethod();
		User me = Server.user(r) == null ? null : (User) USERS.get(Server.user(r));
		if (method.equals("GET") && rest.startsWith("user/facebook/")) {
			boolean known = IDS.containsKey("facebook:" + decrypt(rest.substring(14)));
			r.reply(known ? 200 : 404, "application/json", "{\"result\":" + known + "}");
		} else if (method.equals("GET") && rest.startsWith("user/")) {
			String device = decrypt(rest.substring(5));
			User u = device == null ? null : user("device:" + device);
			r.reply(device == null ? 401 : u == null ? 404 : 200, "application/json", u == null ? "{}" : "{\"encryptedCn\":\"" + encrypt(u.cn)
					+ "\",\"encryptedEmailId\":\"" + encrypt(u.email) + "\",\"encryptedFacebookId\":\"" + encrypt(u.facebookId)
					+ "\",\"encryptedMobileNumber\":\"" + encrypt(u.mobile) + "\",\"emailIdSettingFlag\":" + (u.email != null)
					+ ",\"facebookIdSettingFlag\":" + (u.facebookId != null) + ",\"mobileNumberSettingFlag\":" + (u.mobile != null) + "}");
		} else if (me == null) {
			r.reply(401, "application/json", "{\"result\":false,\"msg\":\"INVALID_TOKEN\"}");
		} else if (method.equals("PUT") && rest.equals("user")) {
			String id = "facebook:" + decrypt(String.valueOf(r.param("encryptedFacebookId")));
			boolean free = !IDS.containsKey(id) || me.cn.equals(IDS.get(id));
			if (free) {
				link(me, id);
			}
			r.reply(200, "application/json", free ? "{\"result\":true,\"msg\":\"SUCCESS\"}" : "{\"result\":false,\"msg\":\"FAIL_ALREADYUSED_ANOTHERACCOUNT\"}");
		} else if (method.equals("PUT") && rest.startsWith("user/disconnect/")) {
			boolean facebook = rest.endsWith("facebook");
			String id = facebook ? me.facebookId : me.googleId;
			if (id != null) {
				IDS.remove((facebook ? "facebook:" : "google:") + id);
				if (facebook) {
					me.facebookId = null;
				} else {
					me.googleId = null;
				}
			}
			r.reply(200, "application/json", id != null ? "{\"result\":true,\"msg\":\"SUCCESS\"}" : "{\"result\":false,\"msg\":\"NOT_CONNECTED\"}");
		} else if (method.equals("GET") && rest.equals("count")) {
			r.reply(200, "application/json", "{\"deviceCount\":" + IDS.entrySet().stream()
					.filter(e -> e.getKey().startsWith("device:") && e.getValue().equals(me.cn)).count() + "}");
		} else if (method.equals("PUT") && rest.equals("disconnect")) {
			boolean removed = IDS.remove("device:" + decrypt(r.param("encryptedDeviceKey")), me.cn);
			r.reply(200, "application/json", "{\"result\":" + removed + ",\"msg\":\"" + (removed ? "SUCCESS" : "NOT_CONNECTED") + "\"}");
		} else {
			r.reply(404, "application/json", "{}");
		}
	}

	/** The account an id names, or null. */
	static User user(String id) {
		Object cn = IDS.get(id);
		return cn == null ? null : (User) USERS.get(cn);
	}

	/** The account of the page's session (PublicToken cookie), else of its device. */
	static User user(Server.Request r) {
		String cn = Server.user(r), device = decrypt(r.cookies.get("nmDevice"));
		return cn != null ? (User) USERS.get(cn) : device == null ? null : user("device:" + device);
	}

	/** The account the id names; a new one (its user number computed from the id) when none, joined to the device. */
	static synchronized User account(String id, String device) {
		User u = user(id);
		if (u == null) {
			long n = Long.parseLong(hash(id).substring(0, 12), 16) % 900000000L + 100000000L;
			while (USERS.containsKey(String.valueOf(n))) {
				n++;
			}
			u = new User(String.valueOf(n));
			USERS.put(u.cn, u);
			IDS.put(id, u.cn);
		}
		if (device != null) {
			IDS.put("device:" + device, u.cn);
		}
		return u;
	}

	/** A new session: public, secure, user and persistent tokens. */
	static String[] session(User u) {
		String[] s = {random(), random(), random(), random()};
		SESSIONS.put(s[0], u.cn);
		SECURE.put(s[0], s[1]);
		PERSISTENT.put(s[3], u.cn);
		return s;
	}

	static String signedIn(User u) {
		String[] s = session(u);
		return "{\"response\":{\"errorCode\":0,\"errorMessage\":\"success\",\"servers\":{\"userToken\":\"" + s[2] + "\",\"extraInformation\":\""
				+ u.extra + "\"},\"cookies\":{\"PublicToken\":\"" + s[0] + "\",\"SecureToken\":{\"$\":\"" + s[1] + "\"}},\"clients\":{\"cn\":\""
				+ u.cn + "\",\"DisplayCn\":\"" + u.pin + "\",\"MobileVerification\":" + (u.mobile != null) + ",\"PersistentSignToken\":\"" + s[3] + "\"}}}";
	}

	/** A refused sign-in; "cookies" is always sent (the Facebook sign reads it unchecked). */
	static String refused(String message) {
		return "{\"response\":{\"errorCode\":-1001,\"errorMessage\":" + Server.json(message) + ",\"cookies\":{}}}";
	}

	/** Ends a web sign-in: the cookies the app reads, then the flow's exit URL. */
	static void exit(Server.Request r, User u, String next) throws Exception {
		String[] s = session(u);
		String[][] cookies = {{"UserNumber", u.cn}, {"DisplayCn", u.pin}, {"PublicToken", s[0]}, {"SecureToken", s[1]},
				{"PersistentToken", s[3]}, {"UserToken", s[2]}, {"ExtraInformation", u.extra}, {"MobileVerification", String.valueOf(u.mobile != null)}};
		for (String[] c : cookies) {
			r.setCookie(c[0], c[1]);
		}
		r.redirect(Server.base + "/sign/" + next);
	}

	/** A page with a message and, when action is given, a GET form of those fields (its URL shown to open by hand). */
	static void page(Server.Request r, String title, String message, String action, String... fields) throws Exception {
		StringBuilder form = new StringBuilder();
		if (action != null) {
			StringBuilder url = new StringBuilder("/sign/" + action);
			form.append("<form method=\"get\" action=\"/sign/").append(action).append("\">");
			for (String f : fields) {
				form.append("<input name=\"").append(f).append("\">");
				url.append(url.indexOf("?") < 0 ? "?" : "&").append(f).append('=');
			}
			form.append("<input type=\"submit\"></form><p>").append(Server.html(url.toString())).append("</p>");
		}
		r.reply(200, "text/html", "<html><body><h1>" + Server.html(title) + "</h1><p>" + Server.html(message) + "</p>" + form + "</body></html>");
	}

	static String decrypt(String hex) {
		try {
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(HexFormat.of().parseHex(hex)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/** "" for null, as the profile server sends an unset value. */
	static String encrypt(String text) throws Exception {
		return text == null ? "" : HexFormat.of().formatHex(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	static Cipher cipher(int mode) throws Exception {
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mode, new SecretKeySpec(HexFormat.of().parseHex(Gmc2.value("security", "key")), "AES"),
				new IvParameterSpec(HexFormat.of().parseHex(Gmc2.value("security", "iv"))));
		return c;
	}

	/** base64url text, or null. */
	static String decode(String text) {
		try {
			return new String(Base64.getUrlDecoder().decode(text), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	static String random() {
		byte[] b = new byte[16];
		RANDOM.nextBytes(b);
		return HexFormat.of().formatHex(b);
	}

	static String hash(String text) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
