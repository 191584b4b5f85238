/*
 * Sends nm_mobilePlatform_ calls through App and checks the values that step returns and the
 * callback strings. The tests cover the default configuration and its replacement, initialize's
 * callback and the country code, the shape of the version list, and setting then reading each
 * setting.
 */
package tw.com.valvalor.bbma9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The platform's set-up from Unity (C1-C4), against the stand-in server. */
@RunWith(AppRunner.class)
public class PlatformTest {
	private App app;

	@Before
	public void launch() throws Exception {
		app = App.launch(MainActivity.class.getName());
	}

	@After
	public void close() {
		app.close();
	}

	private Object call(String step) throws Exception {
		// step returns the called method's result, boxed. So the assertions compare it with a
		// String, an Integer or a Boolean.
		return app.step("NMUnityPlayerActivity nm_mobilePlatform_" + step);
	}

	@Test
	public void configurationIsKeptAndReadBack() throws Exception {
		assertEquals("dev", call("getZone_Internal"));
		assertEquals("banana", call("getGameCode_Internal"));
		assertEquals("netmarbles", call("getSignType_Internal"));
		// The arguments are the game code, the zone and the sign type, in that order, as the reads
		// after this call show.
		call("setConfiguration_Internal bbma9 real facebook");
		assertEquals("real", call("getZone_Internal"));
		assertEquals("bbma9", call("getGameCode_Internal"));
		assertEquals("facebook", call("getSignType_Internal"));
	}

	@Test
	public void initializeFetchesTheConstantsAndAnswers() throws Exception {
		call("setConfiguration_Internal bbma9 dev netmarbles");
		call("initialize PluginManager 7");
		assertEquals("7$14$NETMARBLES_SDK$0$28$ZalvovanS initialize success$", app.reply("nm_mobilePlatform_initialize_callback"));
		assertEquals("KR", call("getCountryCode"));
	}

	@Test
	public void versionsListEveryModule() throws Exception {
		String v = (String) call("getVersions");
		assertTrue(v.contains("$12$platform-api$8$2.2.8_r2$"));
		// The list is a count followed by four pieces per module: length, name, length, version.
		// For example, a count of 3 gives 1 + 12 = 13 pieces. The trailing $ adds no empty piece
		// because split drops trailing empty strings.
		assertEquals(v.split("\\$").length, 1 + 4 * Integer.parseInt(v.substring(0, v.indexOf('$'))));
	}

	@Test
	public void settingsAreSetAndRead() throws Exception {
		call("initialize PluginManager 1");
		app.reply("nm_mobilePlatform_initialize_callback");
		call("setMaxGameLogDataCount 30");
		assertEquals(30, call("getMaxGameLogDataCount"));
		call("setSendGameLogDataIntervalMin 3");
		assertEquals(3, call("getSendGameLogDataIntervalMin"));
		call("setHttpTimeout 20");
		assertEquals(20, call("getHttpTimeout"));
		call("setIsAdultGame true");
		assertEquals(true, call("isAdultGame"));
		call("setIsAdultGame false");
		assertEquals(false, call("isAdultGame"));
	}
}
