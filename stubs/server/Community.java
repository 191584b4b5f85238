package server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.crypto.Cipher;

/**
 * Stand-in for the profile, community and talk servers, the game masters and the nickname pages (community.impl's
 * NetworkManager and SetNicknameController, Manager's game-master calls), over an in-memory store per user (the user
 * number that Server.user gives): profiles, buddies, blocks, deletions, push activations, talk groups with their talks
 * and read marks. The players of other devices and the games come from community.txt beside the keystore; the run's own
 * users join at their first request (access). Bodies, queries and answers are AES-encrypted with the GMC2 "security"
 * key and iv where the client encrypts or decrypts them, "cn" values are Base62 (0-9A-Za-z) where the client decodes
 * them, and refusals are status 510 with "msg". The nickname pages are plain GET forms: the agreement (the sign's
 * agreement page with type=setProfile), the set-profile page and a redirect to the set-profile-complete URL, where the
 * client closes its page.
 */
final class Community {
	/** A member: a player of another device (community.txt) or a user of the run. */
	static final class Member {
		final String cn;
		String nickname = "", mobile, facebookId, intro = "", image = "", thumb = "";
		/** Game code → last login. */
		final Map<String, String> games = new LinkedHashMap<>();

		Member(String cn) {
			this.cn = cn;
		}

		/** A run user's number is the one of their sign account. */
		String mobile() {
			Sign.User u = (Sign.User) Sign.USERS.get(cn);
			return mobile != null || u == null ? mobile : u.mobile;
		}
	}

	/** A talk group: members in join order with their last read talk, those who left, the talks. */
	static final class Group {
		final long seq;
		final String leader, fixed, name, created = now();
		final Map<String, Long> read = new LinkedHashMap<>();
		final Set<String> left = new LinkedHashSet<>();
		final List<String[]> talks = new ArrayList<>();

		Group(long seq, String leader, String fixed, String name) {
			this.seq = seq;
			this.leader = leader;
			this.fixed = fixed;
			this.name = name;
		}

		List<String> members() {
			return read.keySet().stream().filter(c -> !left.contains(c)).collect(Collectors.toList());
		}
	}

	static final Map<String, Object> MEMBERS = Server.table("community.members"), GROUPS = Server.table("community.groups");
	static final List<String[]> GAMES = new ArrayList<>();
	static final String B62 = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	static long sequence;
	static Matcher m;

	static void register() throws Exception {
		for (String line : Files.readAllLines(Paths.get(Server.dataDir, "community.txt"), StandardCharsets.UTF_8)) {
			String[] f = line.trim().split("\\s+", 6);
			if (f[0].equals("member")) {
				Member u = new Member(f[1]);
				u.mobile = f[2];
				u.facebookId = f[3].equals("-") ? null : f[3];
				u.nickname = f[5];
				for (String g : f[4].split(",")) {
					u.games.put(g.split(":", 2)[0], g.split(":", 2)[1]);
				}
				MEMBERS.put(u.cn, u);
			} else if (f[0].equals("game")) {
				GAMES.add(f);
			}
		}
		Server.ROUTES.put("/community/", Community::handle);
		Server.ROUTES.put("/game/info", Community::games);
		Server.ROUTES.put("/sign/agreement", Community::agreement);
	}

	static synchronized void handle(Server.Request r) throws Exception {
		String path = r.path().substring("/community/".length()), how = r.x.getRequestMethod() + " " + path;
		Member me = Server.user(r) == null ? null : (Member) MEMBERS.computeIfAbsent(Server.user(r), Member::new);
		if (path.startsWith("set_profile")) {
			setProfile(r, path, me);
		} else if (me == null) {
			r.reply(401, "application/json", "{\"msg\":\"INVALID_TOKEN\"}");
		} else if (path.startsWith("profile/")) {
			profile(r, me, how);
		} else if (path.startsWith("community/")) {
			buddies(r, me, how, r.body.length == 0 ? "" : dec(r.text()));
		} else {
			talk(r, me, how, r.body.length == 0 || r.params.containsKey("groupSeq") ? "" : dec(r.text()));
		}
	}

	static boolean is(String how, String regex) {
		m = Pattern.compile(regex).matcher(how);
		return m.matches();
	}

	// ---- profile server (profile_url)

	static void profile(Server.Request r, Member me, String how) throws Exception {
		if (is(how, "PUT profile/v2-2/access/(\\w+)")) {
			me.games.put(m.group(1), now());
			r.reply(200, "application/json", obj("cn", b62(me.cn), "nickname", me.nickname).text());
		} else if (is(how, "GET profile/v2-2/users/(\\w+)")) {
			Member u = (Member) MEMBERS.get(String.valueOf(dec(m.group(1))));
			Sign.User account = u == null ? null : (Sign.User) Sign.USERS.get(u.cn);
			if (u == null) {
				r.reply(510, "application/json", obj("msg", "PROFILE_0001").text());
			} else {
				secret(r, 200, obj("cn", b62(u.cn), "userId", account == null ? "" : account.email, "mobileNumber", u.mobile()));
			}
		} else if (how.equals("GET profile/v2-2/profiles")) {
			String key = r.params.keySet().stream().findFirst().orElse("");
			List<String> ids = Arrays.asList(String.valueOf(dec(r.param(key))).split(","));
			Function<Member, String> field = key.equals("mobileNumbers") ? u -> phone(u.mobile()) : key.equals("nickname") ? u -> u.nickname
					: key.equals("facebookIds") ? u -> u.facebookId : u -> u.cn;
			Set<String> wanted = ids.stream().map(key.equals("mobileNumbers") ? Community::phone : Function.identity()).collect(Collectors.toSet());
			secret(r, 200, obj("profiles", list(members().stream().filter(u -> wanted.contains(field.apply(u))).map(Community::profile))));
		} else if (how.equals("PUT profile/v2-2/profile")) {
			String nickname = dec(r.param("nickname"));
			String refused = nickname == null ? null : refusal(me, nickname);
			if (refused != null) {
				r.reply(510, "application/json", obj("msg", refused, "error", "nickname " + nickname).text());
				return;
			}
			me.nickname = nickname == null ? me.nickname : nickname;
			me.image = r.param("profileImage") == null ? me.image : dec(r.param("profileImage"));
			me.thumb = r.param("profileThumbnailImage") == null ? me.thumb : dec(r.param("profileThumbnailImage"));
			me.intro = r.param("introduceText") == null ? me.intro : dec(r.param("introduceText"));
			r.reply(200, "application/json", "{\"result\":true}");
		} else if (is(how, "GET profile/v2-1/access/(last-login|recent-play)")) {
			Member u = (Member) MEMBERS.get(unb62(String.valueOf(r.param("cn"))));
			if (u == null) {
				r.reply(510, "application/json", obj("msg", "PROFILE_0001").text());
				return;
			}
			String game = r.param("gameCode"), recent = u.games.keySet().stream().max((a, b) -> u.games.get(a).compareTo(u.games.get(b))).orElse("");
			List<Json> played = list(u.games.keySet().stream().filter(g -> game == null || game.equals(g))
					.map(g -> obj("gameCode", g, "lastLoginDate", u.games.get(g))));
			r.reply(200, "application/json", (m.group(1).equals("recent-play") ? obj("gameCode", recent, "lastLoginDate", u.games.get(recent))
					: obj("gameAccessInfos", played)).text());
		} else if (how.equals("GET profile/v2-1/users")) {
			List<Json> users = new ArrayList<>();
			for (String key : String.valueOf(r.param("channelUserKey")).split(",")) {
				Object cn = members().stream().filter(u -> key.equals(u.facebookId)).map(u -> (Object) u.cn).findFirst()
						.orElse(Sign.IDS.get("facebook:" + key));
				if (cn != null) {
					users.add(obj("channelUserKey", key, "cn", cn));
				}
			}
			r.reply(200, "application/json", obj("users", list(users.stream())).text());
		} else {
			r.reply(404, "application/json", "{}");
		}
	}

	/** A nickname the member may not take, as the refusal's msg; null when it is free. */
	static String refusal(Member me, String nickname) {
		return nickname.isBlank() ? "PROFILE_0003" : nickname.length() > 12 ? "PROFILE_0006"
				: members().stream().anyMatch(u -> u != me && u.nickname.equalsIgnoreCase(nickname)) ? "PROFILE_0002" : null;
	}

	static Json profile(Member u) {
		return obj("cn", b62(u.cn), "nickname", u.nickname, "profileImage", u.image, "thumbnailImage", u.thumb, "introduceText", u.intro,
				"mobileNumber", u.mobile() == null ? "" : u.mobile());
	}

	/** A phone number's digits without the country code (82) or the leading 0. */
	static String phone(String number) {
		return number == null ? null : number.replaceAll("\\D", "").replaceFirst("^(82|0)", "");
	}

	// ---- community server (community_url): buddies, blocks, deletions, played games, push activation

	static void buddies(Server.Request r, Member me, String how, String body) throws Exception {
		Map<String, Long> buddies = rel("buddies", me.cn), blocks = rel("blocks", me.cn), deleted = rel("deletions", me.cn);
		String query = r.x.getRequestURI().getRawQuery() == null ? "" : String.valueOf(dec(r.x.getRequestURI().getRawQuery()));
		String game = query.startsWith("serviceCode=") ? query.split("[=&]")[1] : null;
		if (how.equals("GET community/v2-3/buddies")) {
			secret(r, 200, obj("buddies", list(buddies.entrySet().stream().filter(b -> game == null || member(b.getKey()).games.containsKey(game))
					.map(b -> profile(member(b.getKey())).with(obj("seq", b.getValue()))))));
		} else if (how.equals("GET community/v2-3/buddies/count")) {
			secret(r, 200, "{\"buddyNum\":" + buddies.size() + "}");
		} else if (how.equals("GET community/v2-3/buddies/block") || how.equals("GET community/v2-3/buddies/deletion")) {
			secret(r, 200, obj("buddies", list((how.endsWith("block") ? blocks : deleted).entrySet().stream()
					.map(b -> profile(member(b.getKey())).with(obj("seq", b.getValue()))))));
		} else if (how.equals("GET community/v2-3/buddies/play-games")) {
			secret(r, 200, obj("buddies", list(buddies.keySet().stream().map(Community::member).filter(u -> game == null || u.games.containsKey(game))
					.map(u -> obj("cn", u.cn, "playGames", new ArrayList<>(u.games.keySet()))))));
		} else if (how.equals("POST community/v2-3/buddies") || how.equals("POST community/v2-3/buddies/block")) {
			boolean block = how.endsWith("block");
			Set<String> cns = new LinkedHashSet<>(strings(body, "cn"));
			String refused = cns.contains(me.cn) ? "BUDDY_0003" : !cns.stream().allMatch(MEMBERS::containsKey) ? "BUDDY_0005"
					: cns.stream().anyMatch(block ? blocks::containsKey : buddies::containsKey) ? block ? "BUDDY_0004" : "BUDDY_0001" : null;
			if (refused != null) {
				secret(r, 510, obj("msg", refused));
				return;
			}
			for (String cn : cns) {
				(block ? blocks : buddies).put(cn, ++sequence);
				if (!block) {
					deleted.remove(cn);
				}
			}
			secret(r, 200, "{\"" + (block ? "blockSeq" : "buddySeq") + "\":" + sequence + "}");
		} else if (is(how, "DELETE community/v2-3/buddies/(\\w+)(/block)?")) {
			String cn = String.valueOf(dec(m.group(1)));
			Long was = (m.group(2) == null ? buddies : blocks).remove(cn);
			if (was != null && m.group(2) == null) {
				deleted.put(cn, ++sequence);
			}
			secret(r, was == null ? 510 : 200, was == null ? obj("msg", "BUDDY_0005") : "{\"result\":true}");
		} else if (how.startsWith("POST community/v2-3/application/activate") || how.startsWith("DELETE community/v2-3/application/activate")) {
			String code = how.startsWith("POST") ? str(body, "serviceCode") : game;
			Set<String> off = off(me.cn);
			boolean changed = how.startsWith("POST") ? off.add(code) : off.remove(code);
			secret(r, 200, obj("serviceCode", code, "activate", off.contains(code) ? "N" : "Y", "changed", changed));
		} else if (how.equals("GET community/v2-3/application/activate")) {
			List<String> cns = Arrays.asList(query.replaceFirst(".*&cn=", "").split(","));
			secret(r, 200, obj("activations", list(cns.stream().filter(c -> MEMBERS.containsKey(c) && !off(c).contains(game)).map(c -> obj("cn", c)))));
		} else {
			r.reply(404, "application/json", "{}");
		}
	}

	@SuppressWarnings("unchecked")
	static Map<String, Long> rel(String name, String cn) {
		return (Map<String, Long>) Server.table("community." + name).computeIfAbsent(cn, k -> new LinkedHashMap<String, Long>());
	}

	/** The games whose push the member turned off. */
	@SuppressWarnings("unchecked")
	static Set<String> off(String cn) {
		return (Set<String>) Server.table("community.pushOff").computeIfAbsent(cn, k -> new LinkedHashSet<String>());
	}

	// ---- talk server (talk_url): groups, talks, read marks, notification events

	static void talk(Server.Request r, Member me, String how, String body) throws Exception {
		if (how.equals("GET talk/v2-3/groups")) {
			secret(r, 200, obj("groups", list(mine(me, false).stream().map(g -> group(g, me)))));
		} else if (how.equals("GET talk/v2-3/groups/fixed")) {
			secret(r, 200, obj("fixedGroups", list(mine(me, true).stream()
					.map(g -> obj("groupSeq", g.seq, "groupName", g.name, "creationDate", g.created, "joinCount", g.members().size())))));
		} else if (how.equals("GET talk/v2-3/groups/talks/new-count")) {
			secret(r, 200, obj("talkGroupsNewCount", list(mine(me, false).stream()
					.map(g -> obj("talkSeq", (long) g.talks.size(), "groupSeq", g.seq, "talkNum", unread(g, me.cn))))));
		} else if (how.equals("POST talk/v2-3/groups")) {
			List<String> with = strings(body, "buddiesCn");
			String fixed = str(body, "fixedGroupFlag"), refused = !fixed.matches("[YN]") ? "TALK_0002" : with.contains(me.cn) ? "TALK_0003"
					: !with.stream().allMatch(MEMBERS::containsKey) ? "TALK_0005"
					: with.stream().anyMatch(c -> rel("blocks", me.cn).containsKey(c) || rel("blocks", c).containsKey(me.cn)) ? "TALK_0010" : null;
			if (refused != null) {
				secret(r, 510, obj("msg", refused, "description", "buddies " + with));
				return;
			}
			Group g = fixed.equals("N") && with.size() == 1 ? mine(me, false).stream()
					.filter(x -> x.fixed.equals("N") && new LinkedHashSet<>(x.members()).equals(Set.of(me.cn, with.get(0)))).findFirst().orElse(null) : null;
			if (g == null) {
				g = new Group(++sequence, me.cn, fixed, str(body, "groupName"));
				g.read.put(me.cn, 0L);
				for (String c : with) {
					g.read.put(c, 0L);
				}
				GROUPS.put(String.valueOf(g.seq), g);
			}
			secret(r, 200, "{\"groupSeq\":" + g.seq + "}");
		} else if (is(how, "(\\w+) talk/(?:v2-3/)?groups/(\\d+)(/.*)?")) {
			Group g = (Group) GROUPS.get(m.group(2));
			String verb = m.group(1), rest = m.group(3) == null ? "" : m.group(3);
			if (g == null || !g.members().contains(me.cn)) {
				secret(r, 510, obj("msg", "TALK_0006", "description", "not in group " + m.group(2)));
			} else if (verb.equals("DELETE") && (rest.isEmpty() || rest.equals("/fixed") && g.fixed.equals("Y"))) {
				g.left.add(me.cn);
				secret(r, 200, "{\"result\":true}");
			} else if (verb.equals("DELETE")) {
				secret(r, 200, "{\"result\":false}");
			} else if (rest.equals("/invite")) {
				List<String> with = strings(body, "buddiesCn");
				if (!with.stream().allMatch(MEMBERS::containsKey) || with.stream().anyMatch(g.members()::contains)) {
					secret(r, 510, obj("msg", with.stream().allMatch(MEMBERS::containsKey) ? "TALK_0004" : "TALK_0005", "description", "buddies " + with));
					return;
				}
				for (String c : with) {
					g.left.remove(c);
					g.read.putIfAbsent(c, 0L);
				}
				secret(r, 200, "{\"result\":" + g.leader.equals(me.cn) + "}");
			} else if (rest.equals("/profiles")) {
				secret(r, 200, obj("talkGroupProfiles", list(g.read.keySet().stream().map(c -> profile(member(c)).with(obj("groupPushFlag", "Y", "delFlag", g.left.contains(c) ? "Y" : "N"))))));
			} else if (verb.equals("POST") && rest.equals("/talks")) {
				secret(r, 200, "{\"talkSeq\":" + say(g, me.cn, str(body, "content"), str(body, "contentType")) + "}");
			} else if (rest.equals("/talks")) {
				Map<String, String> q = query(String.valueOf(dec(r.x.getRequestURI().getRawQuery())));
				int limit = Integer.parseInt(q.getOrDefault("limit", "20"));
				long from = Long.parseLong(q.getOrDefault("talkSeq", "0"));
				List<String[]> talks = g.talks.stream().filter(t -> q.get("talkSeq") == null
						|| (q.get("loadType").equals("A") ? Long.parseLong(t[0]) > from : Long.parseLong(t[0]) < from)).collect(Collectors.toList());
				talks = q.get("talkSeq") != null && q.get("loadType").equals("A") ? talks.subList(0, Math.min(limit, talks.size()))
						: talks.subList(Math.max(0, talks.size() - limit), talks.size());
				if (!talks.isEmpty()) {
					g.read.merge(me.cn, Long.parseLong(talks.get(talks.size() - 1)[0]), Math::max);
				}
				secret(r, 200, obj("talks", list(talks.stream().map(t -> obj("talkSeq", Long.parseLong(t[0]), "senderCn", b62(t[1]), "content", t[2],
						"creationDate", t[4], "noReadCount", notRead(g, t), "contentType", t[3])))));
			} else if (rest.equals("/talks/new-count")) {
				r.reply(200, "application/json", "{\"talkNum\":" + unread(g, me.cn) + "}");
			} else if (rest.equals("/talks/readed")) {
				secret(r, 200, obj("talkGroupAccounts", list(g.members().stream().filter(c -> r.param("searchType") == null || c.equals(me.cn))
						.map(c -> obj("cn", b62(c), "talkSeq", g.read.get(c))))));
			} else if (rest.equals("/talks/last-seq")) {
				secret(r, 200, "{\"talkSeq\":" + g.talks.size() + "}");
			} else {
				r.reply(404, "application/json", "{}");
			}
		} else if (is(how, "POST talk/talk/(v2/read|v2/write|v3/write|goin|goout)")) {
			Group g = (Group) GROUPS.get(String.valueOf(r.param("groupSeq")));
			int talkNo = r.param("talkNo") == null ? 0 : Integer.parseInt(r.param("talkNo"));
			if (g == null || !g.members().contains(me.cn) || talkNo > g.talks.size()) {
				r.reply(404, "application/json", "{}");
			} else if (m.group(1).endsWith("write")) {
				String[] t = g.talks.get((m.group(1).startsWith("v3") ? say(g, me.cn, r.param("content"), r.param("contentType")) : talkNo) - 1);
				secret(r, 200, obj("lastTalkNo", Long.parseLong(t[0]), "owner", t[1], "content", t[2], "creationDate", t[4],
						"noReadCount", notRead(g, t), "contentType", t[3]));
			} else {
				if (m.group(1).equals("v2/read")) {
					g.read.merge(me.cn, (long) talkNo, Math::max);
				}
				r.reply(200, "application/json", "{}");
			}
		} else {
			r.reply(404, "application/json", "{}");
		}
	}

	/** The groups the member is in (only the fixed ones when asked). */
	static List<Group> mine(Member me, boolean fixed) {
		return GROUPS.values().stream().map(g -> (Group) g).filter(g -> g.members().contains(me.cn) && (!fixed || g.fixed.equals("Y")))
				.collect(Collectors.toList());
	}

	static Json group(Group g, Member me) {
		String[] last = g.talks.isEmpty() ? null : g.talks.get(g.talks.size() - 1);
		String other = g.members().stream().filter(c -> !c.equals(me.cn)).findFirst().orElse(me.cn);
		return obj("groupSeq", g.seq, "senderCn", last == null ? "" : b62(last[1]), "content", last == null ? "" : last[2],
				"creationDate", last == null ? g.created : last[4], "noReadCount", unread(g, me.cn), "groupPushFlag", "Y",
				"joinCount", g.members().size(), "users", list(g.members().stream().map(c -> obj("nickname", member(c).nickname, "cn", c))),
				"groupName", g.name == null ? "" : g.name, "fixedGroupFlag", g.fixed, "talkSeq", (long) g.talks.size(),
				"buddyProfileImage", member(other).image);
	}

	/** A new talk of the sender, who has read it; its number. */
	static int say(Group g, String sender, String content, String type) {
		g.talks.add(new String[] {String.valueOf(g.talks.size() + 1), sender, content, type, now()});
		g.read.put(sender, (long) g.talks.size());
		return g.talks.size();
	}

	static long unread(Group g, String cn) {
		return g.talks.stream().filter(t -> Long.parseLong(t[0]) > g.read.get(cn) && !t[1].equals(cn)).count();
	}

	static long notRead(Group g, String[] t) {
		return g.members().stream().filter(c -> g.read.get(c) < Long.parseLong(t[0])).count();
	}

	// ---- game masters (game_info_url)

	static void games(Server.Request r) throws Exception {
		if (!r.path().equals("/game/info") && !r.path().equals("/game/info/v2-1/extend")) {
			r.reply(404, "application/json", "{}");
			return;
		}
		r.reply(200, "application/json", obj("games", list(GAMES.stream().map(g -> obj("gameCode", g[1], "gameName", g[5], "genre", g[3],
				"thumbUrl", Server.base + "/game/image/" + g[1] + "-thumb.png", "titleImgUrl", Server.base + "/game/image/" + g[1] + ".png",
				"priority", Long.parseLong(g[2]), "appStores", List.of(obj("appStoreType", "market", "appStoreUrl", "market://details?id=" + g[4])))))).text());
	}

	// ---- nickname pages

	/** The agreement page: the sign's, or the nickname's first page (type=setProfile), which leads to the set-profile page. */
	static void agreement(Server.Request r) throws Exception {
		if (!"setProfile".equals(r.param("type"))) {
			Sign.handle(r);
			return;
		}
		String next = Server.base + "/community/set_profile?gameCode=" + r.param("gameCode");
		page(r, "Agreement", "To play " + r.param("gameCode") + " with your buddies, agree to show them your profile.",
				"<a href=\"" + Server.html(next) + "\">Agree</a><p>" + Server.html(next) + "</p>");
	}

	/** The set-profile page of the signed-in user: a form with the nickname; a free one is kept and the page goes on to the complete URL. */
	static void setProfile(Server.Request r, String path, Member me) throws Exception {
		String nickname = r.param("nickname"), refused = me == null || nickname == null ? null : refusal(me, nickname);
		if (path.equals("set_profile_complete")) {
			page(r, "Profile saved", "", "");
		} else if (me == null) {
			page(r, "Nickname", "Sign in first.", "");
		} else if (nickname != null && refused == null) {
			me.nickname = nickname;
			r.redirect(Server.base + "/community/set_profile_complete");
		} else {
			page(r, "Nickname", refused == null ? "Your nickname now: " + me.nickname : refused.equals("PROFILE_0002") ? nickname + " is taken."
					: "Enter 1 to 12 letters.", "<form method=\"get\" action=\"/community/set_profile\"><input name=\"nickname\" value=\""
					+ Server.html(me.nickname) + "\"><input type=\"submit\"></form><p>" + Server.html("/community/set_profile?nickname=") + "</p>");
		}
	}

	static void page(Server.Request r, String title, String message, String more) throws Exception {
		r.reply(200, "text/html", "<html><body><h1>" + Server.html(title) + "</h1><p>" + Server.html(message) + "</p>" + more + "</body></html>");
	}

	// ---- helpers

	static List<Member> members() {
		return MEMBERS.values().stream().map(u -> (Member) u).collect(Collectors.toList());
	}

	static Member member(String cn) {
		return (Member) MEMBERS.computeIfAbsent(cn, Member::new);
	}

	static String now() {
		return LocalDateTime.now().withNano(0).toString();
	}

	/** JSON text. */
	record Json(String text) {
		@Override
		public String toString() {
			return text;
		}

		/** This object with the fields of another in front. */
		Json with(Json first) {
			return new Json(first.text.substring(0, first.text.length() - 1) + "," + text.substring(1));
		}
	}

	/** A JSON object of key, value pairs: strings quoted (null as ""), lists as arrays, the rest as is. */
	static Json obj(Object... kv) {
		StringBuilder b = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			b.append(i > 0 ? "," : "").append(Server.json((String) kv[i])).append(':').append(value(kv[i + 1]));
		}
		return new Json(b.append('}').toString());
	}

	static String value(Object v) {
		if (v instanceof List) {
			return "[" + ((List<?>) v).stream().map(Community::value).collect(Collectors.joining(",")) + "]";
		}
		return v instanceof String || v == null ? Server.json(v == null ? "" : (String) v) : String.valueOf(v);
	}

	static List<Json> list(java.util.stream.Stream<Json> objects) {
		return objects.collect(Collectors.toList());
	}

	/** The strings of a JSON array field ("key":["a","b"]); none when absent. */
	static List<String> strings(String json, String key) {
		Matcher a = Pattern.compile("\"" + key + "\"\\s*:\\s*\\[(.*?)\\]").matcher(json);
		List<String> out = new ArrayList<>();
		Matcher s = Pattern.compile("\"((?:\\\\.|[^\"\\\\])*)\"").matcher(a.find() ? a.group(1) : "");
		while (s.find()) {
			out.add(unescape(s.group(1)));
		}
		return out;
	}

	/** A string or number field of a JSON object; null when absent. */
	static String str(String json, String key) {
		Matcher f = Pattern.compile("\"" + key + "\"\\s*:\\s*(?:\"((?:\\\\.|[^\"\\\\])*)\"|(-?\\d+))").matcher(json);
		return !f.find() ? null : f.group(1) != null ? unescape(f.group(1)) : f.group(2);
	}

	static String unescape(String s) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\') {
				c = s.charAt(++i);
				if (c == 'u') {
					c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
					i += 4;
				} else if (c == 'n') {
					c = '\n';
				}
			}
			b.append(c);
		}
		return b.toString();
	}

	static Map<String, String> query(String q) {
		Map<String, String> out = new LinkedHashMap<>();
		for (String kv : q.split("&")) {
			out.put(kv.split("=", 2)[0], kv.contains("=") ? kv.split("=", 2)[1] : "");
		}
		return out;
	}

	/** Answers with the body AES-encrypted, hex. */
	static void secret(Server.Request r, int status, Object json) throws Exception {
		r.reply(status, "text/plain", HexFormat.of().formatHex(Sign.cipher(Cipher.ENCRYPT_MODE).doFinal(json.toString().getBytes(StandardCharsets.UTF_8))));
	}

	/** Hex AES text decrypted; null when it is not. */
	static String dec(String hex) {
		return hex == null ? null : Sign.decrypt(hex);
	}

	static String b62(String text) {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		StringBuilder b = new StringBuilder();
		for (BigInteger v = new BigInteger(1, bytes); v.signum() > 0; v = v.divide(BigInteger.valueOf(62))) {
			b.append(B62.charAt(v.mod(BigInteger.valueOf(62)).intValue()));
		}
		for (int i = 0; i < bytes.length && bytes[i] == 0; i++) {
			b.append('0');
		}
		return b.reverse().toString();
	}

	static String unb62(String text) {
		BigInteger v = BigInteger.ZERO;
		int zeros = 0;
		while (zeros < text.length() && text.charAt(zeros) == '0') {
			zeros++;
		}
		for (char c : text.substring(zeros).toCharArray()) {
			v = v.multiply(BigInteger.valueOf(62)).add(BigInteger.valueOf(Math.max(0, B62.indexOf(c))));
		}
		byte[] digits = v.signum() == 0 ? new byte[0] : v.toByteArray();
		int skip = digits.length > 1 && digits[0] == 0 ? 1 : 0;
		return "\0".repeat(zeros) + new String(digits, skip, digits.length - skip, StandardCharsets.UTF_8);
	}
}
