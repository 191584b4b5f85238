/*
 * Routes three upload paths taken from Gmc2's table, so Gmc2.register must run first; the handlers
 * share one self-locked list and a volatile down flag.
 */
package server;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the crash reporter's report, network-log and load-log uploads (crash.impl's CrashLogReporter and
 * HttpRequest): the paths GMC2 gives the service crashReport. Each upload (gzip JSON, already unpacked by Request) is
 * kept in the order it came; GET /crash/arrived lists them as [{"path":…,"body":…}] so a run can read back what
 * arrived. GET /crash/down?on=true makes the uploads fail with 503 (the server down) until ?on=false.
 */
final class Crash {
	private static final List<String> ARRIVED = new ArrayList<>();
	private static volatile boolean down;

	static void register() {
		for (String key : new String[] {"report_url", "latency_url", "appload_url"}) {
			Server.ROUTES.put(Gmc2.value("crashReport", key), Crash::upload);
		}
		Server.ROUTES.put("/crash/arrived", r -> {
			synchronized (ARRIVED) {
				r.reply(200, "application/json", "[" + String.join(",", ARRIVED) + "]");
			}
		});
		Server.ROUTES.put("/crash/down", r -> {
			down = Boolean.parseBoolean(r.param("on"));
			r.reply(200, "text/plain", "down " + down);
		});
	}

	static void upload(Server.Request r) throws Exception {
		if (down || !"POST".equals(r.x.getRequestMethod()) || !r.text().startsWith("{")) {
			r.reply(down ? 503 : 400, "text/plain", down ? "down" : "a JSON object is expected");
			return;
		}
		synchronized (ARRIVED) {
			ARRIVED.add("{\"path\":" + Server.json(r.path()) + ",\"body\":" + r.text() + "}");
		}
		r.reply(200, "application/json", "{}");
	}
}
