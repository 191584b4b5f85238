/*
 * Accounts and issued codes live in Server's shared tables, and each code maps to "id client". One
 * prefix route serves both pages, branching on whether the path ends with /login.
 */
package server;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Hangame login web page (R.string.hangameServer): /hangame/authorize shows the login form;
 * /hangame/login checks the id and password (an id seen for the first time is registered with its password)
 * and answers a page that hands "redirect_uri?code=..." to the app through window.AppInterface.login.
 */
final class Hangame {

	static void register() {
		Server.ROUTES.put("/hangame/", Hangame::handle);
	}

	static void handle(Server.Request r) throws Exception {
		String client = r.param("client_id");
		String redirect = r.param("redirect_uri");
		if (client == null || client.isEmpty() || redirect == null) {
			r.reply(400, "text/html", "<html><body>client_id and redirect_uri are required</body></html>");
			return;
		}
		if (r.path().endsWith("/login")) {
			String id = String.valueOf(r.param("id"));
			String password = String.valueOf(r.param("password"));
			Map<String, Object> accounts = Server.table("hangame.accounts");
			Object known = id.isEmpty() ? null : accounts.putIfAbsent(id, password);
			if (!id.isEmpty() && (known == null || known.equals(password))) {
				String code = UUID.randomUUID().toString().replace("-", "");
				Server.table("hangame.codes").put(code, id + " " + client);
				String result = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code;
				r.reply(200, "text/html", "<html><body>Signed in as " + Server.html(id)
						+ "<script>window.AppInterface.login(" + Server.json(result) + ");</script></body></html>");
				return;
			}
			page(r, client, redirect, id.isEmpty() ? "Enter your id." : "Wrong password.");
			return;
		}
		page(r, client, redirect, "");
	}

	static void page(Server.Request r, String client, String redirect, String error) throws Exception {
		r.reply(200, "text/html", "<html><body><p>" + Server.html(error) + "</p>"
				+ "<form method=\"get\" action=\"/hangame/login\">"
				+ "<input type=\"hidden\" name=\"client_id\" value=\"" + Server.html(client) + "\">"
				+ "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + Server.html(redirect) + "\">"
				+ "<input name=\"id\"><input name=\"password\" type=\"password\"><input type=\"submit\"></form>"
				+ "<p>" + Server.html("/hangame/login?client_id=" + URLEncoder.encode(client, StandardCharsets.UTF_8)
				+ "&redirect_uri=" + URLEncoder.encode(redirect, StandardCharsets.UTF_8) + "&id=&password=")
				+ "</p></body></html>");
	}
}
