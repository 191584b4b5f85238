/*
 * Keeps its records in table "push", where each list or map is made on first use and wrapped as
 * synchronized. Devices are keyed "serviceCode deviceKey". An in-game push reaches the outbox once
 * per recipient device whose PushAllowFlag is 0, with the payload values turned into strings. A
 * Garrivel request passes only when Key equals the MD5 of RID plus the shared key, written as 32
 * zero-padded lowercase hex digits. parse walks the text with one cursor held in an int array,
 * reading values recursively and skipping commas and whitespace between items without checking
 * them. write turns maps, lists and strings back into JSON and anything else into its
 * String.valueOf text. Reading /debug/push/outbox removes the outbox, so each read returns only
 * the messages queued since the last one; /debug/push/down answers the previous flag.
 */
package server;

import java.awt.Color;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the push server, the game-log server and the Garrivel server (push.gcm.impl.Network, log.LogManager,
 * GarrivelGCMClass). Everything it is sent stays in table "push": "devices" (serviceCode + device key → user, allow
 * flag, registration id), "sent" (in-game messages, one per recipient), "log" (game-log records in arrival order),
 * "garrivel" (RID → game, user, refuse flag) and "outbox" (the GCM messages for the registered devices, which the GCM
 * stand-in side fetches and delivers: App's "gcm" step). Debug paths under /debug/push/: NAME (the part as JSON;
 * "outbox" is emptied as it is read), down?on=true|false (the game-log server answers 503 while down),
 * garrivel/send?UserID=&title=&message= (Garrivel's console sends a push to that user's devices that take them).
 */
final class Push {
	/** The key the app shares with the Garrivel server (GarrivelGCMClass). */
	private static final String GARRIVEL_KEY = "YOUR_GCM_KEY";

	static void register() {
		Server.ROUTES.put("/push/v2/devices", Push::devices);
		Server.ROUTES.put("/push/messages/ingame", Push::ingame);
		Server.ROUTES.put("/push/image/", Push::image);
		Server.ROUTES.put("/log/game", Push::gameLog);
		Server.ROUTES.put("/GCMFunction/GCMRegIDAccess.aspx", Push::garrivel);
		Server.ROUTES.put("/debug/push/", Push::debug);
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(String name) {
		return (List<Object>) Server.table("push").computeIfAbsent(name, k -> Collections.synchronizedList(new ArrayList<>()));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Map<String, Object>> records(String name) {
		return (Map<String, Map<String, Object>>) Server.table("push").computeIfAbsent(name, k -> Collections.synchronizedMap(new LinkedHashMap<>()));
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** GET the device (its PushAllowFlag), POST (register or update) or DELETE it. */
	@SuppressWarnings("unchecked")
	static void devices(Server.Request r) throws Exception {
		Map<String, Map<String, Object>> devices = records("devices");
		String method = r.x.getRequestMethod();
		Map<String, Object> info = method.equals("GET") ? new LinkedHashMap<>(r.params)
				: (Map<String, Object>) ((Map<String, Object>) parse(r.text())).get("pushInformation");
		String key = info.get("serviceCode") + " " + info.get("deviceKey");
		Map<String, Object> device = devices.get(key);
		if (method.equals("GET")) {
			r.reply(200, "application/json", device == null ? "{\"errorCode\":1,\"message\":\"device not registered\"}"
					: "{\"errorCode\":0,\"device\":{\"PushAllowFlag\":" + device.get("PushAllowFlag") + "}}");
			return;
		}
		if (method.equals("DELETE")) {
			devices.remove(key);
		} else {
			// The user: the body's userKey, else the signed-in user of the cookie, else the one it had.
			Object user = info.containsKey("userKey") ? info.get("userKey") : Server.user(r);
			devices.put(key, map("userKey", user != null || device == null ? user : device.get("userKey"),
					"PushAllowFlag", info.get("pushAllowFlag"), "PushRegistrationID", info.get("pushRegistrationID")));
		}
		r.reply(200, "application/json", "{\"errorCode\":0}");
	}

	/** An in-game push from the signed-in user: kept for each recipient and sent to their devices that take pushes. */
	@SuppressWarnings("unchecked")
	static void ingame(Server.Request r) throws Exception {
		Map<String, Object> m = (Map<String, Object>) parse(r.text());
		Object from = Server.user(r) != null ? Server.user(r) : m.get("userKey");
		if (from == null || "".equals(from)) {
			r.reply(200, "application/json", "{\"errorCode\":401,\"message\":\"not signed in\"}");
			return;
		}
		Map<String, Object> payload = m.get("payload") == null ? map() : (Map<String, Object>) m.get("payload");
		Map<String, Object> data = new LinkedHashMap<>();
		payload.forEach((k, v) -> data.put(k, String.valueOf(v)));
		Map<String, Map<String, Object>> devices = records("devices");
		for (Object to : (List<Object>) m.get("targetUserList")) {
			list("sent").add(map("from", from, "to", to, "payload", payload));
			for (Map<String, Object> d : devices.values()) {
				if (to.equals(d.get("userKey")) && ((Number) d.get("PushAllowFlag")).intValue() == 0) {
					list("outbox").add(data);
				}
			}
		}
		r.reply(200, "application/json", "{\"errorCode\":0}");
	}

	/** A push image: a PNG of one colour computed from its name. */
	static void image(Server.Request r) throws Exception {
		r.replyImage(64, 32, new Color(r.path().hashCode() & 0xffffff));
	}

	/** The game-log server: gzip of "body=<json>"; keeps each record of I_LogDes and answers "OK" with the quotes. */
	@SuppressWarnings("unchecked")
	static void gameLog(Server.Request r) throws Exception {
		if (Boolean.TRUE.equals(Server.table("push").get("down"))) {
			r.reply(503, "text/plain", "");
			return;
		}
		String text = r.text();
		Map<String, Object> body = (Map<String, Object>) parse(text.substring(text.indexOf('=') + 1));
		list("log").addAll((List<Object>) body.get("I_LogDes"));
		r.reply(200, "application/json", "\"OK\"");
	}

	/** Garrivel's registration form: Type 0 register (UserID), 1 refuse on/off (Refuse), 2 the RID changes. */
	static void garrivel(Server.Request r) throws Exception {
		String rid = String.valueOf(r.param("RID"));
		byte[] md5 = MessageDigest.getInstance("MD5").digest((rid + GARRIVEL_KEY).getBytes(StandardCharsets.UTF_8));
		Map<String, Map<String, Object>> regs = records("garrivel");
		if (!String.format("%032x", new BigInteger(1, md5)).equals(r.param("Key"))) {
			r.reply(403, "text/plain", "bad key");
		} else if ("0".equals(r.param("Type"))) {
			regs.put(rid, map("GameIndex", r.param("GameIndex"), "UserID", r.param("UserID"), "Refuse", "0"));
			r.reply(200, "text/plain", "OK");
		} else if ("1".equals(r.param("Type")) && regs.containsKey(rid)) {
			regs.get(rid).put("Refuse", r.param("Refuse"));
			r.reply(200, "text/plain", "OK");
		} else if ("2".equals(r.param("Type"))) {
			regs.remove(rid);
			r.reply(200, "text/plain", "OK");
		} else {
			r.reply(404, "text/plain", "no such registration");
		}
	}

	static void debug(Server.Request r) throws Exception {
		String name = r.path().substring("/debug/push/".length());
		Object answer;
		if (name.equals("down")) {
			answer = Server.table("push").put("down", Boolean.valueOf(r.param("on")));
		} else if (name.equals("garrivel/send")) {
			int n = 0;
			for (Map.Entry<String, Map<String, Object>> e : records("garrivel").entrySet()) {
				if (e.getValue().get("UserID").equals(r.param("UserID")) && "0".equals(e.getValue().get("Refuse"))) {
					list("outbox").add(map("title", r.param("title"), "message", r.param("message")));
					n++;
				}
			}
			answer = n;
		} else if (name.equals("outbox")) {
			answer = Server.table("push").remove(name);
			answer = answer == null ? new ArrayList<>() : answer;
		} else {
			answer = Server.table("push").get(name);
		}
		r.reply(200, "application/json", write(answer));
	}

	/** A small JSON reader: objects → Map, arrays → List, strings, numbers (Long or Double), true, false, null. */
	static Object parse(String s) {
		return parse(s, new int[] {0});
	}

	private static Object parse(String s, int[] at) {
		while (Character.isWhitespace(s.charAt(at[0]))) {
			at[0]++;
		}
		char c = s.charAt(at[0]);
		if (c == '{' || c == '[') {
			Map<String, Object> m = new LinkedHashMap<>();
			List<Object> l = new ArrayList<>();
			at[0]++;
			while (true) {
				while (Character.isWhitespace(s.charAt(at[0])) || s.charAt(at[0]) == ',') {
					at[0]++;
				}
				if (s.charAt(at[0]) == '}' || s.charAt(at[0]) == ']') {
					at[0]++;
					return c == '{' ? m : l;
				}
				if (c == '[') {
					l.add(parse(s, at));
				} else {
					String k = (String) parse(s, at);
					at[0] = s.indexOf(':', at[0]) + 1;
					m.put(k, parse(s, at));
				}
			}
		}
		if (c == '"') {
			StringBuilder b = new StringBuilder();
			for (at[0]++; (c = s.charAt(at[0]++)) != '"';) {
				if (c == '\\') {
					c = s.charAt(at[0]++);
					c = c == 'u' ? (char) Integer.parseInt(s.substring(at[0], at[0] += 4), 16)
							: c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c;
				}
				b.append(c);
			}
			return b.toString();
		}
		int start = at[0];
		while (at[0] < s.length() && (Character.isLetterOrDigit(s.charAt(at[0])) || "+-.".indexOf(s.charAt(at[0])) >= 0)) {
			at[0]++;
		}
		String w = s.substring(start, at[0]);
		return w.equals("null") ? null : w.equals("true") || w.equals("false") ? Boolean.valueOf(w)
				: w.matches("-?\\d+") ? (Object) Long.valueOf(w) : Double.valueOf(w);
	}

	/** JSON text of what parse gives. */
	static String write(Object o) {
		if (o instanceof Map) {
			StringBuilder b = new StringBuilder("{");
			((Map<?, ?>) o).forEach((k, v) -> b.append(b.length() > 1 ? "," : "").append(Server.json(String.valueOf(k))).append(':').append(write(v)));
			return b.append('}').toString();
		}
		if (o instanceof List) {
			StringBuilder b = new StringBuilder("[");
			for (Object v : (List<?>) o) {
				b.append(b.length() > 1 ? "," : "").append(write(v));
			}
			return b.append(']').toString();
		}
		return o instanceof String ? Server.json((String) o) : String.valueOf(o);
	}
}
