/*
 * Drives community, talk and channel features end to end. Each test clears process-wide state,
 * launches MainActivity through App and gives the device a unique Android ID. It then either sends
 * Unity-style steps, whose "$"-separated replies are read with Reader, fields and lists, or calls
 * Manager methods directly with callbacks that queue their values in answers. The helpers build on
 * one another: signIn configures, initializes, signs in and records the user key; start also calls
 * access; ask pairs a step with the reply of its matching callback name. Texts in replies carry a
 * length prefix, so expected strings spell out each length before its text.
 */
package tw.com.valvalor.bbma9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Settings;
import android.widget.TextView;

import com.facebook.Session;
import com.kakao.api.Kakao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import net.zalvovan.m.community.CommunityActivity;
import net.zalvovan.m.community.data.buddy.BlockBuddyList;
import net.zalvovan.m.community.data.buddy.BuddyList;
import net.zalvovan.m.community.data.buddy.BuddyPlayedGameList;
import net.zalvovan.m.community.data.gamemaster.GameMasterList;
import net.zalvovan.m.community.data.gamemaster.GamePlayHistory;
import net.zalvovan.m.community.data.gamemaster.GamePlayHistoryList;
import net.zalvovan.m.community.data.profile.Profile;
import net.zalvovan.m.community.data.profile.User;
import net.zalvovan.m.community.data.talk.ActivationList;
import net.zalvovan.m.community.data.talk.FixedGroupList;
import net.zalvovan.m.community.data.talk.Group;
import net.zalvovan.m.community.data.talk.GroupList;
import net.zalvovan.m.community.data.talk.NewTalkNumList;
import net.zalvovan.m.community.data.talk.Talk;
import net.zalvovan.m.community.data.talk.TalkGroupProfileList;
import net.zalvovan.m.community.data.talk.TalkGroupReadSeqList;
import net.zalvovan.m.community.data.talk.TalkList;
import net.zalvovan.m.platform.manager.Manager;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

/**
 * Community and channel jobs (E1-E15) as Unity and Java callers make them, against the stand-in servers and the
 * Facebook / Kakao stand-ins. Each test is a new device (its own user); the other players come from
 * stubs/server/community.txt: Bob, Carol, Dave and Erin (Bob, Dave and Erin play bbma9; Bob and Carol are on Facebook).
 */
@RunWith(AppRunner.class)
public class CommunityTest {
	/**
	 * User keys of the other players known to the server data; tests compare them with returned
	 * userKey and cn values.
	 */
	private static final String BOB = "9000000001", CAROL = "9000000002", DAVE = "9000000003", ERIN = "9000000004";
	/**
	 * The success fields every reply carries after its handler number: a length-prefixed source
	 * name of 14 characters, code 0, and a length-prefixed message of 7 characters.
	 */
	private static final String OK = "14$NETMARBLES_SDK$0$7$Success$";
	/**
	 * Appended to the nanosecond time, so two launches in the same nanosecond still get distinct
	 * device IDs.
	 */
	private static final AtomicInteger DEVICES = new AtomicInteger();
	/**
	 * Filled on whatever thread runs a Manager callback and drained by answer on the test thread;
	 * LinkedBlockingQueue is a concurrent queue, so those adds are visible to poll.
	 */
	private final BlockingQueue<Object[]> answers = new LinkedBlockingQueue<>();
	private App app;
	/**
	 * The user key from the latest signIn; talksAreNewForTheOtherPlayerUntilRead reads it after
	 * each of its sign-ins.
	 */
	private String me;

	@Before
	public void launch() throws Exception {
		// A new process: nothing of the platform of the test before (its settings, its sign type's channel) is left.
		net.zalvovan.m.Session.clear();
		// Clearing Manager's static instance makes the next use build a new one, so no sign-in
		// state crosses from the test before.
		ReflectionHelpers.setStaticField(Manager.class, "instance", null);
		app = App.launch(MainActivity.class.getName());
		// Set after launch because it writes through the top activity's content resolver.
		device("device-" + System.nanoTime() + "-" + DEVICES.incrementAndGet());
	}

	/** The device's id (a new one is a new player). */
	private void device(String id) {
		Settings.Secure.putString(app.top().getContentResolver(), Settings.Secure.ANDROID_ID, id);
	}

	@After
	public void close() {
		app.close();
	}

	private Object call(String step) throws Exception {
		// Steps go to NMUnityPlayerActivity with the nm_mobilePlatform_ prefix that every call and
		// callback name shares.
		return app.step("NMUnityPlayerActivity nm_mobilePlatform_" + step);
	}

	/** The answer of a Unity call: the step, then its callback. */
	private String ask(String step) throws Exception {
		call(step);
		// The callback name is the step's first word with _callback added after trimming suffixes:
		// getChannelUserWithChannelCode becomes getChannelUser, getChannelBuddyListWithChannelCode
		// becomes getChannelBuddyList, getUserListWithSearchType becomes getUserList.
		// signInWithChannelCode matches neither replace pattern and stays whole.
		return app.reply("nm_mobilePlatform_" + step.split(" ")[0].replace("rWithChannelCode", "r").replace("tWithChannelCode", "t").replace("WithSearchType", "") + "_callback");
	}

	/** Sets the platform up with the sign type and signs in (device, or that channel); the user key. */
	private String signIn(String signType) throws Exception {
		// setConfiguration comes first. The initialize reply keeps OK's layout but swaps the
		// 7-character Success for a 28-character message.
		call("setConfiguration_Internal bbma9 dev " + signType);
		assertTrue(ask("initialize PluginManager 1").startsWith("1$" + OK.replace("7$Success", "28$ZalvovanS initialize success")));
		// The netmarbles sign type uses plain signIn; any other type passes itself as the channel
		// code to signInWithChannelCode.
		String signed = ask(signType.equals("netmarbles") ? "signIn 2" : "signInWithChannelCode " + signType + " 2");
		assertTrue(signed, signed.startsWith("2$14$NETMARBLES_SDK$0$"));
		// Schema ISISS reads handler, source, code, message and then the user key, which is the
		// fifth field.
		me = fields(new Reader(signed), "ISISS").get(4);
		return me;
	}

	/** Signs in and opens the community (state 3). */
	private void start(String signType) throws Exception {
		signIn(signType);
		// access needs a signed-in platform; before it, getUser fails with Invalid State, as the
		// first test shows.
		assertTrue(ask("access 3").startsWith("3$" + OK));
	}

	/** Reads a "$" answer: words (I) and length-prefixed texts (S). */
	private static final class Reader {
		private final String p;
		/**
		 * Offset of the next unread character; lists reads it to tell when the payload is used up.
		 */
		private int i;

		Reader(String p) {
			this.p = p;
		}

		String word() {
			// A word runs up to the next $, and the cursor moves past that $. With no $ left,
			// indexOf gives -1 and substring throws.
			int end = p.indexOf('$', i);
			String w = p.substring(i, end);
			i = end + 1;
			return w;
		}

		String text() {
			// A text is a length word, then that many characters and a $, so texts may contain $
			// themselves: reading 3$a$b$ gives a$b and leaves the cursor after the final $.
			int n = Integer.parseInt(word());
			i += n + 1;
			return p.substring(i - n - 1, i - 1);
		}
	}

	/** The fields of a "$" answer, read as the schema says: I a word, S a text. */
	private static List<String> fields(Reader r, String schema) {
		// Reads one field per schema letter, in order, sharing the reader's cursor with the
		// caller.
		return schema.chars().mapToObj(c -> c == 'I' ? r.word() : r.text()).collect(Collectors.toList());
	}

	/** The lists of a "handler, result, lists" answer: the values of one key of each list's items. */
	private static List<List<String>> lists(String payload, String key) throws Exception {
		Reader r = new Reader(payload);
		// Skips handler, source, code and message. The pairs after them are a count word and, when
		// the count is not 0, a length-prefixed JSON array.
		fields(r, "ISIS");
		List<List<String>> out = new ArrayList<>();
		while (r.i < payload.length()) {
			List<String> values = new ArrayList<>();
			if (!r.word().equals("0")) {
				JSONArray a = new JSONArray(r.text());
				for (int j = 0; j < a.length(); j++) {
					// optString gives "" when an item lacks the key, which is how non-player
					// friends show an empty userKey.
					values.add(a.getJSONObject(j).optString(key));
				}
			}
			out.add(values);
		}
		return out;
	}

	/** Keeps a Java callback's values. */
	private void done(Object... values) {
		answers.add(values);
	}

	/** The values of the callback of a Java call that started. */
	private Object[] answer(boolean started) {
		// Fails at once when the Manager call returned false, meaning no callback will come.
		// Otherwise it passes app.settle a condition that holds once values are queued, then takes
		// the oldest entry.
		assertTrue(started);
		app.settle(() -> !answers.isEmpty());
		return answers.poll();
	}

	/** The device's contacts from now on: name, type (Phone.TYPE_*), number, ... */
	private static void contacts(Object... rows) {
		// Rows come in threes (name, Phone type, number) and replace whatever Contacts held
		// before.
		Contacts.clear();
		for (int i = 0; i < rows.length; i += 3) {
			Contacts.add((String) rows[i], (Integer) rows[i + 1], (String) rows[i + 2]);
		}
	}

	private List<String> buddies(String gameCode) {
		// A null game code asks for all buddies; any other code uses the overload taking that game
		// code. Code 0 is required, and nicknames come back in list order.
		Object[] a = answer(gameCode == null ? Manager.getBuddyList((c, l) -> done(c, l)) : Manager.getBuddyList(gameCode, (c, l) -> done(c, l)));
		assertEquals(0, a[0]);
		return ((BuddyList) a[1]).infos.stream().map(b -> b.profile.nickname).collect(Collectors.toList());
	}

	// ---- E1 access, E2 setNickname, E3 getUser

	@Test
	public void accessOpensTheCommunityAndAnswersTheNickname() throws Exception {
		signIn("netmarbles");
		// Before access, getUser fails with the invalid-state code, followed by eleven empty texts
		// each written 0$$.
		assertEquals("4$14$NETMARBLES_SDK$69634$13$Invalid State$" + "0$$".repeat(11), ask("getUser 4"));
		// A new user has no nickname yet, so access answers an empty text.
		assertEquals("3$" + OK + "0$$", ask("access 3"));
		Profile p = new Profile();
		p.nickname = "Bob";
		// The nickname of another player in the server data is refused with 9474. A free one gives
		// 0, and access then answers it as a 3-character text.
		assertEquals(9474, answer(Manager.updateProfile(p, (c, b, m) -> done(c, m)))[0]);
		p.nickname = "Ann";
		assertEquals(0, answer(Manager.updateProfile(p, (c, b, m) -> done(c, m)))[0]);
		assertEquals("5$" + OK + "3$Ann$", ask("access 5"));
	}

	@Test
	public void setNicknameRunsTheAgreementAndProfilePages() throws Exception {
		Session.setAccount("3101", "Fay");
		start("facebook");
		call("setNickname 4");
		// setNickname opens CommunityActivity on the agreement page before any reply is sent.
		assertTrue(app.top() instanceof CommunityActivity);
		assertEquals("Agreement", ((TextView) app.view("nm_base_header_title")).getText().toString());
		String page = net.zalvovan.m.Session.getConstants("netmarbles", "set_profile_url");
		// Opening the profile URL with a nickname another player holds keeps the Nickname page and
		// sends no reply. The account's own name ends the flow with success and leaves
		// CommunityActivity.
		app.step("open " + page + "?nickname=Carol");
		assertEquals("Nickname", ((TextView) app.view("nm_base_header_title")).getText().toString());
		assertTrue(app.replies().isEmpty());
		app.step("open " + page + "?nickname=Fay");
		assertEquals("4$" + OK, app.reply("nm_mobilePlatform_setNickname_callback"));
		assertFalse(app.top() instanceof CommunityActivity);
		assertEquals("5$" + OK + "3$Fay$", ask("access 5"));
		call("setNickname 6");
		// Going back from a second setNickname flow answers User canceled with its own error code.
		app.step("back");
		assertEquals("6$14$NETMARBLES_SDK$69635$13$User canceled$", app.reply("nm_mobilePlatform_setNickname_callback"));
	}

	@Test
	public void getUserAnswersTheProfile() throws Exception {
		start("netmarbles");
		Profile p = new Profile();
		p.nickname = "Gus";
		p.introduceText = "Hi all";
		p.profileImage = "http://img.example/gus.png";
		answer(Manager.updateProfile(p, (c, b, m) -> done(c)));
		// Fifteen fields: the reply's four, then eleven texts. The user key appears as both the
		// first and the last text, and the pin id is compared with Manager's.
		List<String> user = fields(new Reader(ask("getUser 4")), "ISISSSSSSSSSSSS");
		assertEquals(Arrays.asList("4", "NETMARBLES_SDK", "0", "Success", me, "Gus", "http://img.example/gus.png", "", "Hi all", "",
				Manager.getInstance().getPinId(), "", "", "", me), user);
		User bob = (User) answer(Manager.getUser(BOB, (c, u) -> done(u)))[0];
		// getUser through Manager looks up another player by key; the phone number comes from the
		// server data.
		assertEquals(BOB + " 010-2000-0001", bob.cn + " " + bob.mobileNumber);
	}

	// ---- E4 getUserLinkedState, E5 getUserList, E6 getBuddyList

	@Test
	public void getUserLinkedStateCountsTheBuddiesWhoPlay() throws Exception {
		start("netmarbles");
		// Three buddies are added; the reply's first word is 2, the buddies who play this game,
		// and three false words follow.
		assertEquals(0, answer(Manager.addBuddy(Arrays.asList(BOB, CAROL, DAVE), (c, s) -> done(c)))[0]);
		assertEquals("4$" + OK + "2$false$false$false$", ask("getUserLinkedState 4"));
	}

	@Test
	public void getUserListFindsPlayersByUserKeyOrPhoneNumber() throws Exception {
		start("netmarbles");
		// A lookup by user key returns the players in request order, with their nicknames and
		// phone numbers.
		String byKey = ask("getUserList [\"" + BOB + "\",\"" + CAROL + "\"] 4");
		assertEquals(Arrays.asList(Arrays.asList("Bob", "Carol")), lists(byKey, "nickName"));
		assertEquals(Arrays.asList(Arrays.asList("010-2000-0001", "010-2000-0002")), lists(byKey, "phoneNumber"));
		// Search type 1 takes phone numbers in local or +82 form; a number no player has is left
		// out of the list.
		String byPhone = ask("getUserListWithSearchType 1 [\"010-2000-0003\",\"+82-10-2000-0004\",\"010-9999-0000\"] 5");
		assertEquals(Arrays.asList(Arrays.asList(DAVE, ERIN)), lists(byPhone, "userKey"));
		// An empty key array fails with Params is null and a single 0 count.
		assertEquals("6$14$NETMARBLES_SDK$86017$14$Params is null$0$", ask("getUserList [] 6"));
	}

	@Test
	public void getBuddyListSplitsPlayedAndUnplayedLeavingBlockedOut() throws Exception {
		start("netmarbles");
		answer(Manager.addBuddy(Arrays.asList(BOB, CAROL, DAVE, ERIN), (c, s) -> done(c)));
		// Blocking DAVE keeps him out of both lists. The first list holds the buddies who play
		// this game, the second those who do not.
		assertEquals(0, answer(Manager.addBlockBuddy(Arrays.asList(DAVE), (c, s) -> done(c)))[0]);
		String list = ask("getBuddyList 4");
		assertTrue(list.startsWith("4$" + OK));
		assertEquals(Arrays.asList(Arrays.asList(BOB, ERIN), Arrays.asList(CAROL)), lists(list, "userKey"));
		assertEquals(Arrays.asList(Arrays.asList("Bob", "Erin"), Arrays.asList("Carol")), lists(list, "nickName"));
	}

	// ---- E7 getInviteList, E8 addBuddyFromContacts

	@Test
	public void getInviteListListsMobileContactsWhoDoNotPlay() throws Exception {
		start("netmarbles");
		// Only mobile-type contacts count. A number belonging to a player is dropped even when
		// written with spaces, so only the non-player remains.
		contacts("Bob", Phone.TYPE_MOBILE, "010 2000 0001", "Zoe", Phone.TYPE_MOBILE, "010-5555-0000", "Yan", Phone.TYPE_HOME, "02-123-4567");
		String list = ask("getInviteList 4");
		assertEquals(Arrays.asList(Arrays.asList("Zoe")), lists(list, "name"));
		assertEquals(Arrays.asList(Arrays.asList("010-5555-0000")), lists(list, "phoneNumber"));
	}

	@Test
	public void addBuddyFromContactsAddsThePlayersAmongContacts() throws Exception {
		start("netmarbles");
		contacts("Bob", Phone.TYPE_MOBILE, "010-2000-0001", "Carol", Phone.TYPE_MOBILE, "+82 10 2000 0002", "Zoe", Phone.TYPE_MOBILE, "010-5555-0000");
		// Contacts whose numbers match players become buddies, whatever the number format; the
		// contact with no player is ignored.
		assertEquals("4$" + OK, ask("addBuddyFromContacts 4"));
		assertEquals(Arrays.asList("Bob", "Carol"), buddies(null));
		contacts("Bob", Phone.TYPE_MOBILE, "010-2000-0001", "Zoe", Phone.TYPE_MOBILE, "010-5555-0000");
		// A second run with only an existing buddy among the contacts answers code 0 with the
		// 1-character message 0 instead of Success.
		assertEquals("5$14$NETMARBLES_SDK$0$1$0$", ask("addBuddyFromContacts 5"));
	}

	// ---- E9 sendMessage (and a refusal of the talk server)

	@Test
	public void sendMessageTalksToTheBuddyAndTheServerRefusesOneself() throws Exception {
		start("netmarbles");
		assertEquals("4$" + OK, ask("sendMessage " + BOB + " 'Hello Bob' 4"));
		assertEquals("5$" + OK, ask("sendMessage " + BOB + " 'Are you there?' 5"));
		// Two messages to the same buddy share one group, which keeps the latest content and
		// sender, two members and no unread count for the sender.
		Object[] groups = answer(Manager.getGroupList((c, l) -> done(c, l)));
		Group g = ((GroupList) groups[1]).infos.get(0);
		assertEquals(1, ((GroupList) groups[1]).infos.size());
		assertEquals(Arrays.asList("Are you there?", me, "2", "0"), Arrays.asList(g.content, g.senderCn, "" + g.joinCount, "" + g.noReadCount));
		assertEquals(Arrays.asList(me, BOB), g.joinCnList);
		// Messaging oneself is refused by the talk server; its code appears inside the message
		// text.
		assertEquals("6$14$NETMARBLES_SDK$65537$21$Add group fail : 8707$", ask("sendMessage " + me + " Hi 6"));
	}

	// ---- E10 execute through Facebook and Kakao

	@Test
	public void executeSendsAndSharesThroughFacebook() throws Exception {
		Session.setAccount("3201", "Hal");
		Session.addFriend("3201", "1002", "Bob", true);
		Session.addFriend("3201", "3202", "Ivy", false);
		start("facebook");
		// execute 0 with a receiverId sends a request to that friend only; the reply echoes the
		// to[] entries, and to[1] must be absent.
		String sent = ask("execute 0 {\"receiverId\":\"1002\"} {\"message\":\"Come\"} 4");
		assertTrue(sent, sent.startsWith("4$14$NETMARBLES_SDK$0$12$Request sent$"));
		assertTrue(sent, sent.contains("\"to[0]\":\"1002\"") && !sent.contains("to[1]"));
		// Without a receiverId, the request goes to every friend added to the account, here two of
		// them.
		sent = ask("execute 0 {} {} 5");
		assertTrue(sent, sent.contains("\"to[0]\":\"1002\",\"to[1]\":\"3202\""));
		// execute 1 shares a link, and the reply carries its JSON result as a 39-character text;
		// execute 2 is answered with code 81921.
		assertEquals("6$14$NETMARBLES_SDK$0$12$Request sent$39${\"response\":0,\"message\":\"Request sent\"}$",
				ask("execute 1 {\"name\":\"Bbma9\",\"link\":\"http://game.example\"} {} 6"));
		assertTrue(ask("execute 2 {} {} 7").startsWith("7$14$NETMARBLES_SDK$81921$"));
	}

	@Test
	public void executeSendsSharesAndUnregistersThroughKakao() throws Exception {
		Kakao.setAccount(6001L, "Kim", "http://img.example/kim.png");
		signIn("kakao");
		// The reply tail shared by the successful Kakao calls: the success fields, then a
		// 67-character JSON text.
		String ok = "$14$NETMARBLES_SDK$0$7$Success$67${\"response\":0,\"message\":\"Success\",\"httpStatus\":200,\"kakaoStatus\":0}$";
		assertEquals("4" + ok, ask("execute 0 {\"receiverId\":\"6002\",\"templateId\":\"invite\"} {} 4"));
		// The image is a 4 by 4 PNG written to the app's cache directory, so the share step gets a
		// readable file path.
		java.io.File image = new java.io.File(app.top().getCacheDir(), "share.png");
		try (java.io.OutputStream out = new java.io.FileOutputStream(image)) {
			android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		// Sharing without an image fails with 86017 and an empty message; the same share with the
		// image path succeeds.
		assertEquals("5$14$NETMARBLES_SDK$86017$0$$18${\"response\":86017}$", ask("execute 1 {\"message\":\"Look\"} {} 5"));
		assertEquals("6" + ok, ask("execute 1 {\"message\":\"Look\",\"image\":\"" + image + "\"} {} 6"));
		// E11 / E13 on the kakao channel: its JSON answers reach Unity in the model forms' layout.
		Kakao.addFriend(6001L, 6002L, "Lee", "http://img.example/lee.png", true);
		Kakao.addFriend(6001L, 6003L, "Park", "http://img.example/park.png", false);
		// Both channel-user steps answer the same fields: user key and channel id are both 6001
		// here, then name, picture and eight empty texts.
		String user = "$" + OK + "4$6001$4$6001$3$Kim$26$http://img.example/kim.png$" + "0$$".repeat(8);
		assertEquals("9" + user, ask("getChannelUser 9"));
		assertEquals("9" + user, ask("getChannelUserWithChannelCode kakao 9"));
		for (String step : new String[] {"getChannelBuddyList 9", "getChannelBuddyListWithChannelCode kakao 9"}) {
			// Friends added with true land in the first list and those added with false in the
			// second, under both step names.
			assertEquals(Arrays.asList(Arrays.asList("6002"), Arrays.asList("6003")), lists(ask(step), "userKey"));
		}
		assertEquals("7" + ok, ask("execute 2 {} {} 7"));
		// After execute 2, getUser is answered from KAKAO_SDK with code -401.
		assertTrue(ask("getUser 8").startsWith("8$9$KAKAO_SDK$-401$"));
	}

	// ---- E11 getChannelUser, E12 getChannelUserList, E13 getChannelBuddyList, E14 addBuddyFromChannel

	@Test
	public void getChannelUserAnswersTheFacebookAccount() throws Exception {
		Session.setAccount("3301", "Jo");
		signIn("facebook");
		// The facebook reply spells its success message in lower case. The user key's length is
		// computed because each device gets a different key.
		String user = "$" + OK.replace("7$Success", "7$success") + me.length() + "$" + me + "$4$3301$2$Jo$49$http://graph.facebook.com/3301/picture?type=large$"
				+ "0$$".repeat(8);
		assertEquals("4" + user, ask("getChannelUser 4"));
		assertEquals("5" + user, ask("getChannelUserWithChannelCode facebook 5"));
	}

	@Test
	public void getChannelUserListFindsTheUserKeysOfFacebookIds() throws Exception {
		Session.setAccount("3401", "Kay");
		start("facebook");
		// The id without a player (3499) is left out, and the account's own id maps to me, with
		// both lists kept in request order.
		String list = ask("getChannelUserList facebook [\"1002\",\"3401\",\"3499\",\"1003\"] 4");
		assertTrue(list.startsWith("4$14$NETMARBLES_SDK$0$7$success$"));
		assertEquals(Arrays.asList(Arrays.asList(BOB, me, CAROL)), lists(list, "userKey"));
		assertEquals(Arrays.asList(Arrays.asList("1002", "3401", "1003")), lists(list, "channelUserKey"));
	}

	@Test
	public void getChannelBuddyListSplitsFacebookFriends() throws Exception {
		Session.setAccount("3501", "Lou");
		Session.addFriend("3501", "1002", "Bob", true);
		Session.addFriend("3501", "1003", "Carol", false);
		Session.addFriend("3501", "3502", "Max", false);
		start("facebook");
		for (String step : new String[] {"getChannelBuddyList 4", "getChannelBuddyListWithChannelCode facebook 4"}) {
			String list = ask(step);
			assertTrue(list.startsWith("4$14$NETMARBLES_SDK$0$7$success$"));
			// Non-player friends come in the second list with an empty userKey but keep their
			// nickname.
			assertEquals(Arrays.asList(Arrays.asList(BOB), Arrays.asList(CAROL, "")), lists(list, "userKey"));
			assertEquals(Arrays.asList(Arrays.asList("Bob"), Arrays.asList("Carol", "Max")), lists(list, "nickName"));
		}
	}

	@Test
	public void addBuddyFromChannelAddsTheFriendsWhoArePlayers() throws Exception {
		Session.setAccount("3601", "Ned");
		Session.addFriend("3601", "1002", "Bob", true);
		Session.addFriend("3601", "1003", "Carol", false);
		Session.addFriend("3601", "3602", "Ola", false);
		start("facebook");
		// The friends who are players become buddies; the non-player friend is skipped.
		assertEquals("4$" + OK, ask("addBuddyFromChannel facebook 4"));
		assertEquals(Arrays.asList("Bob", "Carol"), buddies(null));
		// A second run, with nothing new to add, answers success in lower case.
		assertEquals("5$14$NETMARBLES_SDK$0$7$success$", ask("addBuddyFromChannel facebook 5"));
	}

	// ---- E15 Manager's community calls

	@Test
	public void buddiesAreAddedRemovedBlockedAndCounted() throws Exception {
		start("netmarbles");
		assertEquals(0, answer(Manager.addBuddy(Arrays.asList(BOB, CAROL, ERIN), (c, s) -> done(c)))[0]);
		// Adding an existing buddy gives 8449 and adding oneself 8451; the buddy count stays 3.
		assertEquals(8449, answer(Manager.addBuddy(Arrays.asList(BOB), (c, s) -> done(c)))[0]);
		assertEquals(8451, answer(Manager.addBuddy(Arrays.asList(me), (c, s) -> done(c)))[0]);
		assertEquals(3, answer(Manager.getBuddyNum((c, n) -> done(n)))[0]);
		// With a game code, only the buddies who played that game are listed.
		assertEquals(Arrays.asList("Erin"), buddies("racing"));
		assertEquals(Arrays.asList("Bob", "Carol"), buddies("puzzle"));
		Object[] played = answer(Manager.getBuddyPlayedGames("bbma9", (c, l) -> done(l)));
		// Each entry joins cn with the list of games played, as printed by List.toString.
		assertEquals(Arrays.asList(BOB + Arrays.asList("bbma9", "puzzle"), ERIN + Arrays.asList("bbma9", "racing")),
				((BuddyPlayedGameList) played[0]).infos.stream().map(b -> b.cn + b.playGames).collect(Collectors.toList()));
		// A removed buddy leaves the buddy list and appears in the deletion list.
		assertEquals(true, answer(Manager.removeBuddy(CAROL, (c, r) -> done(r)))[0]);
		assertEquals(Arrays.asList("Bob", "Erin"), buddies(null));
		Object[] deleted = answer(Manager.getDeletionBuddyList((c, l) -> done(l)));
		assertEquals(CAROL, ((BuddyList) deleted[0]).infos.get(0).profile.cn);
		answer(Manager.addBlockBuddy(Arrays.asList(ERIN), (c, s) -> done(c)));
		// Blocking the same player twice gives 8452; unblocking then empties the block list.
		assertEquals(8452, answer(Manager.addBlockBuddy(Arrays.asList(ERIN), (c, s) -> done(c)))[0]);
		Object[] blocked = answer(Manager.getBlockBuddyList((c, l) -> done(l)));
		assertEquals(ERIN, ((BlockBuddyList) blocked[0]).infos.get(0).cn);
		assertEquals(true, answer(Manager.removeBlockBuddy(ERIN, (c, r) -> done(r)))[0]);
		blocked = answer(Manager.getBlockBuddyList((c, l) -> done(l)));
		assertTrue(((BlockBuddyList) blocked[0]).infos.isEmpty());
	}

	@Test
	public void talkGroupsKeepTheirMembersAndTalks() throws Exception {
		start("netmarbles");
		// The callback's second value is the new group's sequence, read as a Long.
		long team = (Long) answer(Manager.addGroup(BOB, "Y", "Team", (c, s, d) -> done(s)))[0];
		assertEquals(true, answer(Manager.inviteGroup(team, Arrays.asList(CAROL), (c, l) -> done(l)))[0]);
		Object[] profiles = answer(Manager.getGroupProfiles(team, (c, l) -> done(l)));
		assertEquals(Arrays.asList(me, BOB, CAROL), ((TalkGroupProfileList) profiles[0]).infos.stream()
				.map(p -> p.cn).collect(Collectors.toList()));
		// Talk sequences start at 1 in a new group, and each talk shows two unread, one per other
		// member.
		assertEquals(1L, answer(Manager.sendGroupTalk("bbma9", team, "Hi team", 1, 0, (c, a, b) -> done(b)))[0]);
		assertEquals(2L, answer(Manager.sendGroupTalk("bbma9", team, "Ready?", 1, 0, (c, a, b) -> done(b)))[0]);
		Object[] talks = answer(Manager.getGroupTalkList(team, 10, (c, s, l) -> done(l)));
		assertEquals(Arrays.asList("Hi team 2", "Ready? 2"), ((TalkList) talks[0]).infos.stream()
				.map(t -> t.content + " " + t.noReadCount).collect(Collectors.toList()));
		// With the extra arguments 2 and "B", only one talk comes back.
		talks = answer(Manager.getGroupTalkList(team, 10, 2, "B", (c, s, l) -> done(l)));
		assertEquals(1, ((TalkList) talks[0]).infos.size());
		// The last talk sequence and the sender's own read sequence both stand at 2 after the
		// sender's own two talks.
		assertEquals(2L, answer(Manager.getLastTalkSeq(team, (c, s) -> done(s)))[0]);
		assertEquals(2L, answer(Manager.getMyLastReadTalkSeq(team, (c, s) -> done(s)))[0]);
		Object[] fixed = answer(Manager.getFixedGroupList((c, l) -> done(l)));
		// The fixed group list holds only the named group, with its three members.
		assertEquals("Team 3", ((FixedGroupList) fixed[0]).infos.stream().map(f -> f.groupName + " " + f.joinCount)
				.collect(Collectors.joining()));
		long pair = (Long) answer(Manager.addGroup(DAVE, null, null, (c, s, d) -> done(s)))[0];
		// After the fixed group and the pair group are removed, no groups remain, and sending to
		// the removed group fails with 8710.
		assertEquals(true, answer(Manager.removeFixedGroup(team, (c, r) -> done(r)))[0]);
		assertEquals(true, answer(Manager.removeGroup(pair, (c, r) -> done(r)))[0]);
		assertTrue(((GroupList) answer(Manager.getGroupList((c, l) -> done(l)))[0]).infos.isEmpty());
		assertEquals(8710, answer(Manager.sendGroupTalk("bbma9", team, "Anyone?", 1, 0, (c, a, b) -> done(c)))[0]);
	}

	@Test
	public void talksAreNewForTheOtherPlayerUntilRead() throws Exception {
		String readerDevice = "reader-" + System.nanoTime();
		// One test plays two users: destroy ends a sign-in, and switching the Android ID back to
		// the first device signs in as the same user key again.
		device(readerDevice);
		start("netmarbles");
		String reader = me;
		call("destroy");
		device("writer-" + System.nanoTime());
		start("netmarbles");
		String writer = me;
		assertEquals("4$" + OK, ask("sendMessage " + reader + " 'Hi there' 4"));
		assertEquals("5$" + OK, ask("sendMessage " + reader + " 'Play with me' 5"));
		call("destroy");
		device(readerDevice);
		start("netmarbles");
		assertEquals(reader, me);
		Group g = ((GroupList) answer(Manager.getGroupList((c, l) -> done(l)))[0]).infos.get(0);
		assertEquals(Arrays.asList(writer, "Play with me", "2"), Arrays.asList(g.senderCn, g.content, "" + g.noReadCount));
		// Both the all-groups count and the per-group count report the writer's two talks as new.
		Object[] counts = answer(Manager.getAllGroupNewTalkNum((c, l) -> done(l)));
		assertEquals(2, ((NewTalkNumList) counts[0]).infos.get(0).talkNum);
		assertEquals(2, answer(Manager.getGroupNewTalkNum(g.groupSeq, (c, n) -> done(n)))[0]);
		// Reading the latest talk with count 1 marks the group read, so its unread count and the
		// new-talk count fall to 0.
		Object[] talks = answer(Manager.getGroupTalkList(g.groupSeq, 1, (c, s, l) -> done(l)));
		assertEquals("Play with me 0", ((TalkList) talks[0]).infos.stream()
				.map(t -> t.content + " " + t.noReadCount).collect(Collectors.joining()));
		assertEquals(0, answer(Manager.getGroupNewTalkNum(g.groupSeq, (c, n) -> done(n)))[0]);
		Object[] read = answer(Manager.getTalkGroupReadSeq(g.groupSeq, (c, l) -> done(l)));
		// Both members' read sequence is now 2, listed writer first.
		assertEquals(Arrays.asList(writer + "=2", reader + "=2"), ((TalkGroupReadSeqList) read[0]).infos
				.stream().map(r -> r.cn + "=" + r.talkSeq).collect(Collectors.toList()));
	}

	@Test
	public void pushActivationAndNotificationEvents() throws Exception {
		start("netmarbles");
		// The disable reply text contains "activate":"N", and afterwards only BOB shows as active;
		// enabling brings both users back.
		assertTrue(((String) answer(Manager.setDisablePushActivate((c, a) -> done(a)))[0]).contains("\"activate\":\"N\""));
		Object[] on = answer(Manager.getPushActivate(Arrays.asList(me, BOB), (c, l) -> done(l)));
		assertEquals(Arrays.asList(BOB), ((ActivationList) on[0]).infos.stream().map(a -> a.cn).collect(Collectors.toList()));
		answer(Manager.setEnablePushActivate((c, a) -> done(a)));
		on = answer(Manager.getPushActivate(Arrays.asList(me, BOB), (c, l) -> done(l)));
		assertEquals(2, ((ActivationList) on[0]).infos.size());
		long group = (Long) answer(Manager.addGroup(BOB, null, null, (c, s, d) -> done(s)))[0];
		Object[] written = answer(Manager.writeNotificationEvent(group, "listen", "1", "Gift for you", "2", (c, t) -> done(c, t)));
		Talk t = (Talk) written[1];
		// The first event in a new group gets talk sequence 1 and one unread, the other member.
		assertEquals(Arrays.asList("1", me, "Gift for you", "2", "1"), Arrays.asList("" + t.talkSeq, t.senderCn, t.content, t.contentType, "" + t.noReadCount));
		written = answer(Manager.writeNotificationEvent(group, 1, "uuid", (c, x) -> done(c, x)));
		assertEquals("Gift for you", ((Talk) written[1]).content);
		// Reading the event, then going in and out of the group, each answer code 0.
		assertEquals(0, answer(Manager.readNotificationEvent(group, 1, "uuid", "1", c -> done(c)))[0]);
		assertEquals(0, answer(Manager.goInNotificationEvent(group, 1, c -> done(c)))[0]);
		assertEquals(0, answer(Manager.goOutNotificationEvent(group, c -> done(c)))[0]);
		// An unknown group gives 404; a null callback makes the call return false without
		// starting.
		assertEquals(404, answer(Manager.goInNotificationEvent(group + 1000, 1, c -> done(c)))[0]);
		assertFalse(Manager.goInNotificationEvent(group, 1, null));
	}

	@Test
	public void gameMastersAndPlayHistory() throws Exception {
		start("netmarbles");
		Object[] games = answer(Manager.getGameMasterList((c, l) -> done(l)));
		// Game masters come in priority order 1 to 3; the extend list has the same three games.
		assertEquals(Arrays.asList("bbma9 Bbma9 1", "puzzle Puzzle Land 2", "racing Turbo Racing 3"),
				((GameMasterList) games[0]).infos.stream().map(g -> g.gameCode + " " + g.gameName + " " + g.priority)
						.collect(Collectors.toList()));
		games = answer(Manager.getGameMasterExtendList((c, l) -> done(l)));
		assertEquals(3, ((GameMasterList) games[0]).infos.size());
		// BOB's history lists his games newest first, and a game code narrows it to that one game.
		Object[] history = answer(Manager.getGamePlayHistoryList(BOB, (c, cn, l) -> done(l)));
		assertEquals(Arrays.asList("bbma9 2026-11-30T21:00:00", "puzzle 2026-10-02T08:30:00"), plays(history[0]));
		history = answer(Manager.getGamePlayHistoryList(BOB, "puzzle", (c, cn, l) -> done(l)));
		assertEquals(Arrays.asList("puzzle 2026-10-02T08:30:00"), plays(history[0]));
		history = answer(Manager.getGamePlayHistoryList(me, (c, cn, l) -> done(l)));
		// The user's own history starts with this game on today's date, set by the sign-in.
		assertTrue(plays(history[0]).get(0).startsWith("bbma9 " + java.time.LocalDate.now()));
		// The most recent play of ERIN is racing.
		Object[] recent = answer(Manager.getRecentGamePlayHistory(ERIN, (c, cn, h) -> done(h)));
		assertEquals("racing", ((GamePlayHistory) recent[0]).gameCode);
	}

	private static List<String> plays(Object list) {
		// Turns a GamePlayHistoryList into "code date" strings so histories compare as plain
		// lists.
		return ((GamePlayHistoryList) list).infos.stream().map(h -> h.gameCode + " " + h.lastLoginDate)
				.collect(Collectors.toList());
	}
}
