package server;

import java.awt.Color;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for MarblePop (popup info, cached and live popup pages, notices), game info, banners, the attribution click,
 * free charge and the device-info log (marblepop.impl.Network, platform.banner, platform.freecharge). What it answers
 * comes from popups.txt beside the keystore (games, notices, popups, exit games, banners, offers), chosen by the
 * request's game code and market; images are solid colours made from their names.
 */
final class Popups {
	private static final List<String[]> DATA = new ArrayList<>();
	private static final String[] MARKETS = {"google", "tStore", "olleh", "nStore", "uPlus"};

	static void register() throws Exception {
		for (String line : Files.readAllLines(Paths.get(Server.dataDir, "popups.txt"), StandardCharsets.UTF_8)) {
			String type = line.trim().split("\\s+", 2)[0];
			int n = type.equals("popup") ? 10 : type.equals("notice") || type.equals("banner") ? 6 : type.equals("exit") ? 3 : 4;
			if (!type.isEmpty() && !type.startsWith("#")) {
				DATA.add(line.trim().split("\\s+", n));
			}
		}
		Server.ROUTES.put("/marblepop", Popups::info);
		Server.ROUTES.put("/marblepop/page/", Popups::page);
		Server.ROUTES.put("/marblepop/image/", Popups::image);
		Server.ROUTES.put("/marblepop/webview/mobileNotice/", Popups::notice);
		Server.ROUTES.put("/game/info/extend", Popups::gameInfo);
		Server.ROUTES.put("/banner", Popups::banners);
		Server.ROUTES.put("/banner/image/", Popups::image);
		Server.ROUTES.put("/log/attribution/ver1/app/click", Popups::appClick);
		Server.ROUTES.put("/freecharge", Popups::freeCharge);
		Server.ROUTES.put("/", Popups::deviceLog);
		Server.ROUTES.put("/debug/devicelogs", Popups::deviceLogs);
	}

	/** The records of a type for a game (and a market, when given). */
	private static List<String[]> records(String type, String game, String market) {
		List<String[]> out = new ArrayList<>();
		for (String[] d : DATA) {
			if (d[0].equals(type) && d[1].equals(game)
					&& (market == null || d[2].equals("*") || d[2].equalsIgnoreCase(market))) {
				out.add(d);
			}
		}
		return out;
	}

	private static String[] game(String code) {
		List<String[]> g = records("game", code, null);
		return g.isEmpty() ? null : g.get(0);
	}

	private static String run(String target) {
		return target.equals("-") ? "#" : "http://[run]" + target;
	}

	/** MarblePop info: the game's popups for the market (webView.webViews) and its exit game (exitView.game). */
	static void info(Server.Request r) throws Exception {
		String game = r.param("gameCode");
		StringBuilder views = new StringBuilder();
		for (String[] p : records("popup", game, r.param("market"))) {
			int seq = DATA.indexOf(p);
			views.append(views.length() > 0 ? "," : "").append("{\"fileUrl\":")
					.append(Server.json(Server.base + "/marblepop/page/" + p[8] + (p[4].equals("0") ? ".html" : "")))
					.append(",\"webViewTypeCd\":\"").append(p[4]).append("\",\"webViewLoc\":").append(p[3])
					.append(",\"priority\":").append(p[5]).append(",\"todayEnableFlag\":\"").append(p[6])
					.append("\",\"seq\":").append(seq);
			if (p[5].equals("0")) {
				views.append(",\"adKey\":").append(seq).append(",\"targetGameCode\":").append(Server.json(p[7]));
			}
			views.append('}');
		}
		String exit = "{}";
		for (String[] e : records("exit", game, null)) {
			exit = "{\"imgUrl\":" + Server.json(Server.base + "/marblepop/image/exit-" + e[2] + ".png") + ",\"link\":"
					+ Server.json(run(e[2])) + ",\"seq\":" + DATA.indexOf(e) + "}";
		}
		r.reply(200, "application/json", "{\"webView\":{\"webViews\":[" + views + "]},\"exitView\":{\"game\":" + exit + "}}");
	}

	/** A popup page: NAME.html the cached image page (one linked image), NAME the live page. */
	static void page(Server.Request r) throws Exception {
		String name = r.path().substring("/marblepop/page/".length());
		for (String[] p : DATA) {
			if (!p[0].equals("popup") || !(p[8] + (p[4].equals("0") ? ".html" : "")).equals(name)) {
				continue;
			}
			String page;
			if (p[4].equals("0")) {
				page = "<a href=\"" + run(p[7]) + "\"><img src=\"" + Server.base + "/marblepop/image/" + p[8] + ".png\"></a>";
			} else {
				String self = Server.base + r.path();
				page = "<h1>" + Server.html(p[9]) + "</h1>"
						+ (r.param("rewarded") != null ? "<p>Reward received.</p>" : "")
						+ (p[7].equals("-") ? "" : "<p><a href=\"" + run(p[7]) + "\">Play " + Server.html(game(p[7])[3]) + "</a></p>")
						+ "<p><a href=\"http://receiveRewardOk?action=" + self + "?rewarded=1\">Get reward</a></p>";
			}
			r.reply(200, "text/html", "<html><head><title>" + Server.html(p[9]) + "</title></head><body>" + page + "</body></html>");
			return;
		}
		r.reply(404, "text/plain", "no popup " + name);
	}

	/** A solid image in a colour made from its name: banners wide, exit games 16:9, popup pages upright. */
	static void image(Server.Request r) throws Exception {
		String name = r.path().substring(r.path().lastIndexOf('/') + 1);
		boolean banner = r.path().startsWith("/banner/");
		int w = banner || name.startsWith("exit-") ? 640 : 480, h = banner ? 100 : name.startsWith("exit-") ? 360 : 640;
		r.replyImage(w, h, Color.getHSBColor(name.hashCode() * 0.618034f % 1, 0.6f, 0.8f));
	}

	/** Notices: GAME/getNoticeCount (POST marketType), GAME/list, GAME/NO. */
	static void notice(Server.Request r) throws Exception {
		String[] p = r.path().substring("/marblepop/webview/mobileNotice/".length()).split("/");
		String list = Server.base + "/marblepop/webview/mobileNotice/" + p[0] + "/list";
		if (p.length == 2 && p[1].equals("getNoticeCount")) {
			int count = records("notice", p[0], r.param("marketType")).size();
			r.reply(200, "application/json", "{\"totalCount\":" + count + ",\"rtnCode\":0}");
		} else if (p.length == 2 && p[1].equals("list")) {
			StringBuilder page = new StringBuilder("<html><head><title>Notices</title></head><body><h1>Notices</h1><ul>");
			for (String[] n : records("notice", p[0], null)) {
				page.append("<li><a href=\"").append(list, 0, list.length() - 4).append(n[3]).append("\">")
						.append(Server.html(n[5])).append("</a></li>");
			}
			r.reply(200, "text/html", page + "</ul></body></html>");
		} else {
			for (String[] n : records("notice", p[0], null)) {
				if (p.length == 2 && n[3].equals(p[1])) {
					r.reply(200, "text/html", "<html><head><title>" + Server.html(n[5]) + "</title></head><body><h1>"
							+ Server.html(n[5]) + "</h1>"
							+ (n[4].equals("-") ? "" : "<p><a href=\"" + run(n[4]) + "\">Play " + Server.html(game(n[4])[3]) + "</a></p>")
							+ "<p><a href=\"http://receiveRewardOk?action=" + list + "\">Get reward</a></p>"
							+ "<p><a href=\"" + list + "\">All notices</a></p></body></html>");
					return;
				}
			}
			r.reply(404, "text/plain", "no notice " + r.path());
		}
	}

	/** Game info: the game's package in every market and its store page. */
	static void gameInfo(Server.Request r) throws Exception {
		String[] g = game(String.valueOf(r.param("gameCode")));
		if (g == null) {
			r.reply(404, "text/plain", "no game " + r.param("gameCode"));
			return;
		}
		StringBuilder packages = new StringBuilder();
		for (String m : MARKETS) {
			packages.append(packages.length() > 0 ? "," : "").append(Server.json(m + "Package")).append(':').append(Server.json(g[2]));
		}
		r.reply(200, "application/json", "{\"games\":[{\"packageName\":{" + packages + "},\"appStores\":[{\"appStoreType\":\"googleMobile\","
				+ "\"appStoreUrl\":" + Server.json("market://details?id=" + g[2]) + "}]}]}");
	}

	/** The banners of a game for a market. */
	static void banners(Server.Request r) throws Exception {
		StringBuilder list = new StringBuilder();
		for (String[] b : records("banner", r.param("gameCode"), r.param("market"))) {
			list.append(list.length() > 0 ? "," : "").append("{\"probability\":").append(b[3])
					.append(",\"horizontalPartBannerUrl\":").append(Server.json(Server.base + "/banner/image/" + b[5] + ".png"))
					.append(",\"linkUrl\":").append(Server.json(run(b[4]))).append('}');
		}
		r.reply(200, "application/json", "[" + list + "]");
	}

	/** A cross-promotion click: counted per target game and ad. */
	static void appClick(Server.Request r) throws Exception {
		Map<String, Object> clicks = Server.table("attribution");
		String key = r.param("targetGameCode") + "/" + r.param("adKey");
		clicks.merge(key, 1, (a, b) -> (Integer) a + (Integer) b);
		r.reply(200, "application/json", "{\"resultCode\":0,\"clicks\":" + clicks.get(key) + "}");
	}

	/** Free charge: the offers of the cookie's game; ?reward=TARGET counts a reward for the cookie's user. */
	static void freeCharge(Server.Request r) throws Exception {
		String user = r.cookies.get("userId"), game = r.cookies.get("gameCode");
		if (user == null || game == null) {
			r.reply(403, "text/plain", "no user");
			return;
		}
		Map<String, Object> rewards = Server.table("freecharge");
		if (r.param("reward") != null) {
			rewards.merge(user, 1, (a, b) -> (Integer) a + (Integer) b);
		}
		String self = "http://" + r.header("Host") + r.path();
		StringBuilder page = new StringBuilder("<html><head><title>Free charge</title></head><body><p>Rewards received: "
				+ rewards.getOrDefault(user, 0) + "</p><ul>");
		for (String[] o : records("offer", game, null)) {
			page.append("<li><a href=\"run://").append(o[2]).append("\">").append(Server.html(o[3])).append("</a> ")
					.append("<a href=\"http://receiverewardok?action=").append(self).append("?reward=").append(o[2])
					.append("\">Get reward</a></li>");
		}
		r.reply(200, "text/html", page + "</ul></body></html>");
	}

	/**
	 * The device-info logs that the CheckInfo classes post (form field body): marblepop's to http://log.service.example,
	 * customer support's to https://log.sdk.example; other hosts: 404.
	 */
	static void deviceLog(Server.Request r) throws Exception {
		String host = String.valueOf(r.header("Host"));
		if (!(host.startsWith("log.service.example") || host.startsWith("log.sdk.example")) || r.param("body") == null) {
			r.reply(404, "text/plain", "no handler for " + r.path());
			return;
		}
		Server.table("deviceLogs").put(String.valueOf(Server.table("deviceLogs").size()), r.param("body"));
		r.reply(200, "text/plain", "OK");
	}

	/** GET /debug/devicelogs: the device-info logs that arrived, oldest first, as a JSON array of their bodies. */
	static void deviceLogs(Server.Request r) throws Exception {
		List<String> bodies = new ArrayList<>();
		for (int i = 0; Server.table("deviceLogs").containsKey(String.valueOf(i)); i++) {
			bodies.add((String) Server.table("deviceLogs").get(String.valueOf(i)));
		}
		r.reply(200, "application/json", "[" + String.join(",", bodies) + "]");
	}
}
