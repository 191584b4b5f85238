/*
 * Loads the constants once into a shared ordered map that other handlers read through value. On
 * each call, getKey rebuilds the list in file order and hashes it with a fixed suffix, so any
 * change to the list changes the checksum.
 */
package server;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for GMC2 (/v2/commonCs/getKey): the constants of each service, read from gmc2.txt beside the
 * keystore ("{base}" becomes this server's http://HOST:PORT, "{host}" its address, "{random}" 16 random bytes in hex, made
 * once per run). Answers resCode 2 when the client's checksum is that of the current list, else resCode 0
 * with the list ("result" last, no space after its colon: the client keeps that raw text).
 */
final class Gmc2 {
	/** service → key → value. */
	static final Map<String, Map<String, String>> VALUES = new LinkedHashMap<>();

	static void register() throws Exception {
		SecureRandom random = new SecureRandom();
		for (String line : Files.readAllLines(Paths.get(Server.dataDir, "gmc2.txt"), StandardCharsets.UTF_8)) {
			String[] f = line.trim().split("\\s+", 3);
			if (f.length < 3 || f[0].startsWith("#")) {
				continue;
			}
			byte[] bytes = new byte[16];
			random.nextBytes(bytes);
			String value = f[2].replace("{base}", Server.base).replace("{host}", Server.host).replace("{random}", hex(bytes));
			VALUES.computeIfAbsent(f[0], k -> new LinkedHashMap<>()).put(f[1], value);
		}
		Server.ROUTES.put("/v2/commonCs/getKey", Gmc2::getKey);
	}

	/** A constant as the client sees it, for the other handlers (e.g. the security key). */
	static String value(String service, String key) {
		Map<String, String> m = VALUES.get(service);
		return m == null ? null : m.get(key);
	}

	static void getKey(Server.Request r) throws Exception {
		Map<String, String> values = VALUES.get(String.valueOf(r.param("serviceCode")));
		String head = "{\"resCode\":%d,\"geoLocation\":\"KR\"";
		if (values == null) {
			r.reply(200, "application/json", String.format(head, 1) + "}");
			return;
		}
		StringBuilder list = new StringBuilder("[");
		for (Map.Entry<String, String> e : values.entrySet()) {
			list.append(list.length() > 1 ? "," : "").append("{\"key\":").append(Server.json(e.getKey()))
					.append(",\"value\":").append(Server.json(e.getValue())).append('}');
		}
		list.append(']');
		byte[] sum = MessageDigest.getInstance("SHA-256")
				.digest((list + "CheckSumGenerate").getBytes(StandardCharsets.UTF_8));
		if (hex(sum).equalsIgnoreCase(String.valueOf(r.param("checksum")))) {
			r.reply(200, "application/json", String.format(head, 2) + "}");
		} else {
			r.reply(200, "application/json", String.format(head, 0) + ",\"result\":" + list + "}");
		}
	}

	static String hex(byte[] bytes) {
		StringBuilder b = new StringBuilder();
		for (byte x : bytes) {
			b.append(String.format("%02x", x & 0xff));
		}
		return b.toString();
	}
}
