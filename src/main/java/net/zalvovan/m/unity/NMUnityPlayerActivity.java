/*
 * Bridges a Unity game to the MobilePlatform SDK. The activity forwards lifecycle events and
 * activity results to MobilePlatform, and the static nm_mobilePlatform_* methods, called from C#,
 * start platform requests on UnityPlayer.currentActivity. Each answer is flattened by the
 * add*Value helpers into a '$'-terminated string that starts with the caller's handler number. It
 * is then sent with UnitySendMessage to the game object stored by nm_mobilePlatform_initialize.
 * Notice, web and exit views share one lazily created Popup whose creation answer is posted
 * through a Handler made in onCreate. Kakao-channel JSON answers are mapped onto the model classes
 * before they are encoded.
 */
package net.zalvovan.m.unity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalvovan.m.Session;
import net.zalvovan.m.common.JsonHelper;
import net.zalvovan.m.platform.api.MobilePlatform;
import net.zalvovan.m.platform.api.MobilePlatform.EventViewData;
import net.zalvovan.m.platform.api.MobilePlatform.FunctionCode;
import net.zalvovan.m.platform.api.MobilePlatform.RequestEventViewDataListener;
import net.zalvovan.m.platform.api.Popup;
import net.zalvovan.m.platform.api.Result;
import net.zalvovan.m.platform.api.listener.AccessListener;
import net.zalvovan.m.platform.api.listener.AddBuddyFromChannelListener;
import net.zalvovan.m.platform.api.listener.AddBuddyFromContactListener;
import net.zalvovan.m.platform.api.listener.BuddyListListener;
import net.zalvovan.m.platform.api.listener.ChannelBuddyListListener;
import net.zalvovan.m.platform.api.listener.ChannelUserListListener;
import net.zalvovan.m.platform.api.listener.ChannelUserListener;
import net.zalvovan.m.platform.api.listener.CreatePopupListener;
import net.zalvovan.m.platform.api.listener.CustomerSupportListener;
import net.zalvovan.m.platform.api.listener.DisconnectFromChannelListener;
import net.zalvovan.m.platform.api.listener.EnablePushNotificationListener;
import net.zalvovan.m.platform.api.listener.ExecuteListener;
import net.zalvovan.m.platform.api.listener.GetPushNotificationListener;
import net.zalvovan.m.platform.api.listener.InitializeListener;
import net.zalvovan.m.platform.api.listener.ModifyIdListener;
import net.zalvovan.m.platform.api.listener.ModifyPasswordListener;
import net.zalvovan.m.platform.api.listener.ModifyPhoneNumberListener;
import net.zalvovan.m.platform.api.listener.SelfAuthListener;
import net.zalvovan.m.platform.api.listener.SendMessageListener;
import net.zalvovan.m.platform.api.listener.SendPushListener;
import net.zalvovan.m.platform.api.listener.SetNicknameListener;
import net.zalvovan.m.platform.api.listener.SetUserListener;
import net.zalvovan.m.platform.api.listener.ShowAchievementListener;
import net.zalvovan.m.platform.api.listener.ShowCouponListener;
import net.zalvovan.m.platform.api.listener.SignInListener;
import net.zalvovan.m.platform.api.listener.SignOutListener;
import net.zalvovan.m.platform.api.listener.SignUpListener;
import net.zalvovan.m.platform.api.listener.UserLinkedStateListener;
import net.zalvovan.m.platform.api.listener.UserListListener;
import net.zalvovan.m.platform.api.listener.UserListener;
import net.zalvovan.m.platform.api.model.Buddy;
import net.zalvovan.m.platform.api.model.BuddyList;
import net.zalvovan.m.platform.api.model.ChannelBuddy;
import net.zalvovan.m.platform.api.model.ChannelBuddyList;
import net.zalvovan.m.platform.api.model.ChannelProfile;
import net.zalvovan.m.platform.api.model.ChannelUser;
import net.zalvovan.m.platform.api.model.ChannelUserList;
import net.zalvovan.m.platform.api.model.Profile;
import net.zalvovan.m.platform.api.model.User;
import net.zalvovan.m.platform.api.model.UserLinkedState;
import net.zalvovan.m.platform.api.model.UserList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NMUnityPlayerActivity extends UnityPlayerActivity 
{
	/**
	 * Written to the log on every onCreate, so logcat shows which bridge build is running
	 * alongside the platform's own logs.
	 */
	private static final String NMUnityPlayerActivity_VERSION = "2.2.8_r1";
	private static final String TAG = "Zalvovan UnityPlugin Android";
	
	
	/**
	 * Created once on the first onCreate. It is bound to the thread that ran that onCreate, so
	 * posts to it run there. The notice, web, exit and exit-with-URL views use it without a null
	 * check when they create the popup, so onCreate must have run before they are called.
	 */
	private static Handler shandler = null;
	/**
	 * Every listener reads this field when it answers, not when its call was made, so a later
	 * nm_mobilePlatform_initialize redirects answers that are still pending to the new object
	 * name. Until initialize runs it is the empty string.
	 */
	static String _cbGameObject = "";
	/**
	 * A single popup is shared by the notice, web, exit and exit-with-URL views. It is created
	 * lazily by whichever of them runs first and reset when the platform is destroyed.
	 */
	static Popup _popup = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// super runs first so the Unity player exists before the window background is changed
		// below.
		super.onCreate(savedInstanceState);

		Log.i(TAG, "NMUnityPlayerActivity Version : " + NMUnityPlayerActivity_VERSION);
		
		// Clearing the window background means the window paints nothing behind the Unity view.
		getWindow().setBackgroundDrawable(null);
		
		// The field is static and only filled when null, so a recreated activity keeps the first
		// Handler and the thread it was bound to instead of making a second one.
		if(shandler == null){
			shandler = new Handler();
		}
	}

	@Override
	protected void onResume() 
	{
		// The platform is told of the resume before super.onResume lets the Unity player continue.
		MobilePlatform.onResume(getApplicationContext());
		
		super.onResume();
	}
	
	@Override
	protected void onPause() 
	{
		// The platform hears of the pause before super.onPause pauses the Unity player.
		MobilePlatform.onPause(getApplicationContext());
		
		super.onPause();
	}
	
	@Override
	protected void onStop() 
	{
		// As with pause, the platform is called before super.onStop.
		MobilePlatform.onStop(getApplicationContext());

		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// Unlike the other lifecycle methods, super runs first here and the platform is torn down
		// afterwards, with the application context rather than this activity.
		super.onDestroy();

		MobilePlatform.destroy(getApplicationContext());
		// The destroy above drops the popup's MarblePop state (and this activity), so the shared popup goes too.
		_popup = null;
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Every result, whatever its request code, is handed on to the platform together with this
		// activity after super has seen it.
		MobilePlatform.onActivityResult(this, requestCode, resultCode, data);
		
	}
	
	/////////////////////////////////////////////////
	//
	//   Helper Functions
	//
	/////////////////////////////////////////////////
	public static StringBuilder addByteValue(StringBuilder builder, byte byteValue)
	{
		// Each scalar writer appends the value's decimal text and then a '$' terminator and
		// returns the same builder, so calls can be chained; byte 5 becomes '5$' and byte -1
		// becomes '-1$'.
		builder.append(byteValue);
		builder.append("$");
		
		return builder;
	}
	
	public static StringBuilder addIntValue(StringBuilder builder, int intValue)
	{
		// Every callback payload begins with this writer carrying the handler number the C# side
		// passed in, so 42 starts the payload with '42$' and the receiver can tell which request
		// an answer belongs to.
		builder.append(intValue);
		builder.append("$");
		
		return builder;
	}
		
	public static StringBuilder addLongValue(StringBuilder builder, long longValue)
	{
		// Same layout as the int writer; 9000000000 becomes '9000000000$', which would not fit an
		// int on the receiving side.
		builder.append(longValue);
		builder.append("$");
		
		return builder;
	}
	
	public static StringBuilder addDoubleValue(StringBuilder builder, double doubleValue)
	{
		// Uses Java's double-to-string form, so 1.0 becomes '1.0$' and 1e20 becomes '1.0E20$';
		// whoever parses the payload has to accept that exponent notation.
		builder.append(doubleValue);
		builder.append("$");
		
		return builder;
	}
	
	public static StringBuilder addStringValue(StringBuilder builder, String stringValue)
	{
		// Strings are written as length, '$', text, '$', so a receiver can cut out text that
		// itself contains '$' by counting characters: 'a$b' becomes '3$a$b$'. The length is
		// String.length(), a count of UTF-16 code units, not bytes.
		String strValue = stringValue;
		// Null is written exactly like the empty string, as '0$$', so the receiver cannot tell the
		// two apart.
		if( strValue == null ){
			strValue = "";
		}
		
		builder.append(strValue.length());
		builder.append("$");
		builder.append(strValue);
		builder.append("$");
		
		return builder;
	}
	
	public static StringBuilder addBooleanValue(StringBuilder builder, boolean boolValue)
	{
		// The flag is spelled out as 'true$' or 'false$' rather than as 1 or 0, so C# must compare
		// text.
		String boolStr = "false";
		if(boolValue){
			boolStr = "true";
		}else{
			boolStr = "false";
		}
		
		builder.append(boolStr);
		builder.append("$");
		
		return builder;
	}

	public static StringBuilder addResultValue(StringBuilder builder, Result result)
	{
		// A missing Result is replaced by a failure with the fixed domain string, response 65537
		// and the message 'Unknown error', so every payload still carries all five Result pieces.
		Result selResult = result;
		if( selResult == null ){
			selResult = new Result("NETMARBLES_SDK", 65537, "Unknown error");
		}
		
		String domain = selResult.getDomain();
		if( domain == null ){
			domain = "";
		}
		int response = selResult.getResponse();
		String message = selResult.getMessage();
		if( message == null ){
			message = "";
		}

		// Layout is domain as a length-prefixed string, response as a bare integer, then message
		// as a length-prefixed string; Result('D', 0, 'ok') becomes '1$D$0$2$ok$', and a null
		// domain or message becomes '0$$'.
		builder.append(domain.length());
		builder.append("$");
		builder.append(domain);
		builder.append("$");
		builder.append(response);
		builder.append("$");
		builder.append(message.length());
		builder.append("$");
		builder.append(message);
		builder.append("$");

		return builder;
	}
	
	/**
	 * The kakao channel answers in JSON: a user ("user_id", "nickname", "profile_image_url") becomes
	 * a channel user or buddy, and "app_friends_info" (played) / "friends_info" (not played) a buddy
	 * list, so that the JSON forms of the listeners send what the model forms send. A failed answer
	 * gives null, as Manager does for the other channels.
	 */
	private static <T extends ChannelUser> T kakaoUser(JSONObject kakao, T user)
	{
		// The profile gets only nickname and image URL; optString yields an empty string for a
		// missing key, so these are never null.
		ChannelProfile profile = new ChannelProfile();
		profile.setNickname(kakao.optString("nickname"));
		profile.setProfileImageUrl(kakao.optString("profile_image_url"));
		// optLong gives 0 when 'user_id' is missing or not a number, so such a user gets the key
		// '0'; {'user_id':12} gives '12'. The channel user key is set to the same string.
		user.setUserKey(Long.toString(kakao.optLong("user_id")));
		user.setChannelUserKey(user.getUserKey());
		user.setProfile(profile);
		// The instance passed in is returned, typed as the caller's subclass, so a caller that
		// passes a new ChannelBuddy gets a ChannelBuddy back without a cast.
		return user;
	}

	private static List<ChannelBuddy> kakaoBuddies(JSONArray kakao)
	{
		// A null array gives an empty list, and entries that are not JSON objects are skipped, so
		// [{...}, 5, {...}] yields two buddies in their array order.
		List<ChannelBuddy> buddies = new ArrayList<ChannelBuddy>();
		for( int i = 0; kakao != null && i < kakao.length(); i++ ){
			if( kakao.optJSONObject(i) != null ){
				buddies.add(kakaoUser(kakao.optJSONObject(i), new ChannelBuddy()));
			}
		}
		return buddies;
	}

	private static ChannelBuddyList kakaoBuddyList(Result result, JSONObject kakao)
	{
		// On failure null is returned without reading the JSON, and the buddy-list callback then
		// writes '0$' for each of its two sections. On success kakao must be non-null, because
		// optJSONArray is called on it directly.
		if( !result.isSuccess() ){
			return null;
		}
		ChannelBuddyList buddyList = new ChannelBuddyList();
		// A missing 'app_friends_info' or 'friends_info' array leaves that side as an empty list,
		// which the callback also encodes as '0$'.
		buddyList.setPlayedList(kakaoBuddies(kakao.optJSONArray("app_friends_info")));
		buddyList.setUnplayedList(kakaoBuddies(kakao.optJSONArray("friends_info")));
		return buddyList;
	}

	public static StringBuilder addUserValue(StringBuilder builder, User user)
	{
		// Writes eleven strings in a fixed order: user key, nickname, image URL, thumbnail URL,
		// about-me, phone, pin id, hashed user key, message-blocked, supported device, message
		// user key. A null user or profile is swapped for a fresh object, so the count stays
		// eleven whatever the platform answered, and each null field is written as '0$$'.
		User selUser = user;
		if( selUser == null ){
			selUser = new User();
		}
		
		Profile profile = selUser.getProfile();
		if( profile == null ){
			profile = new Profile();
		}
		
		addStringValue(builder, selUser.getUserKey());
		addStringValue(builder, profile.getNickname());
		addStringValue(builder, profile.getProfileImageUrl());
		addStringValue(builder, profile.getProfileThumbnailImageUrl());
		addStringValue(builder, profile.getAboutMe());
		addStringValue(builder, profile.getPhoneNumber());
		addStringValue(builder, profile.getPinId());
		addStringValue(builder, profile.getHashedUserKey());
		addStringValue(builder, profile.getMessageBlocked());
		addStringValue(builder, profile.getSupportedDevice());
		addStringValue(builder, profile.getMessageUserKey());
				
		return builder;
	}
	
	public static StringBuilder addUserValue_old(StringBuilder builder, User user)
	{
		// Writes the same eleven fields in the same order as addUserValue, spelled out by hand; a
		// null user writes eleven '0$$' pairs, which is what addStringValue writes for eleven
		// empty strings. A non-null user must have a profile, since each field calls getProfile()
		// without a check.
		if( user != null ){
			String userKey = user.getUserKey();
			if( userKey == null ){
				userKey = "";
			}
			String nickname = user.getProfile().getNickname();
			if( nickname == null ){
				nickname = "";
			}
			String profileImageUrl = user.getProfile().getProfileImageUrl();
			if( profileImageUrl == null ){
				profileImageUrl = "";
			}
			String profileThumbnailImageUrl = user.getProfile().getProfileThumbnailImageUrl();
			if( profileThumbnailImageUrl == null ){
				profileThumbnailImageUrl = "";
			}
			String aboutMe = user.getProfile().getAboutMe();
			if( aboutMe == null ){
				aboutMe = "";
			}
			String phoneNumber = user.getProfile().getPhoneNumber();
			if( phoneNumber == null ){
				phoneNumber = "";
			}
			
			String pinId = user.getProfile().getPinId();
			if( pinId == null ){
				pinId = "";
			}
			
			String hashedUserKey = user.getProfile().getHashedUserKey();
			if( hashedUserKey == null ){
				hashedUserKey = "";
			}
			
			String messageBlocked = user.getProfile().getMessageBlocked();
			if( messageBlocked == null ){
				messageBlocked = "";
			}
			
			String supportedDevice = user.getProfile().getSupportedDevice();
			if( supportedDevice == null ){
				supportedDevice = "";
			}

			String messageUserKey = user.getProfile().getMessageUserKey();
			if( messageUserKey == null ){
				messageUserKey = "";
			}

			// Each field is written as length, '$', text, '$', identical to what addStringValue
			// produces.
			builder.append(userKey.length());
			builder.append("$");
			builder.append(userKey);
			builder.append("$");
			builder.append(nickname.length());
			builder.append("$");
			builder.append(nickname);
			builder.append("$");
			builder.append(profileImageUrl.length());
			builder.append("$");
			builder.append(profileImageUrl);
			builder.append("$");
			builder.append(profileThumbnailImageUrl.length());
			builder.append("$");
			builder.append(profileThumbnailImageUrl);
			builder.append("$");
			builder.append(aboutMe.length());
			builder.append("$");
			builder.append(aboutMe);
			builder.append("$");
			builder.append(phoneNumber.length());
			builder.append("$");
			builder.append(phoneNumber);
			builder.append("$");
			builder.append(pinId.length());
			builder.append("$");
			builder.append(pinId);
			builder.append("$");
			builder.append(hashedUserKey.length());
			builder.append("$");
			builder.append(hashedUserKey);
			builder.append("$");
			builder.append(messageBlocked.length());
			builder.append("$");
			builder.append(messageBlocked);
			builder.append("$");
			builder.append(supportedDevice.length());
			builder.append("$");
			builder.append(supportedDevice);
			builder.append("$");
			builder.append(messageUserKey.length());
			builder.append("$");
			builder.append(messageUserKey);
			builder.append("$");
			
		}else{	
			// userKey
			builder.append("0");
			builder.append("$");
			builder.append("");	
			builder.append("$");
			// nickname
			builder.append("0");
			builder.append("$");
			builder.append("");
			builder.append("$");
			// profileImageUrl
			builder.append("0");
			builder.append("$");
			builder.append("");	
			builder.append("$");
			// profileThumbnailImageUrl
			builder.append("0");
			builder.append("$");
			builder.append("");	
			builder.append("$");
			// aboutMe
			builder.append("0");
			builder.append("$");
			builder.append(""); 
			builder.append("$");
			// phoneNumber
			builder.append("0");
			builder.append("$");
			builder.append(""); 
			builder.append("$");
			// pinId
			builder.append("0");
			builder.append("$");
			builder.append(""); 
			builder.append("$");
			// hashedUserKey
			builder.append("0");
			builder.append("$");
			builder.append("");
			builder.append("$");
			// messageBlocked
			builder.append("0");
			builder.append("$");
			builder.append("");	
			builder.append("$");
			// supportedDevice
			builder.append("0");
			builder.append("$");
			builder.append("");	
			builder.append("$");
			// messageUserKey
			builder.append("0");
			builder.append("$");
			builder.append("");	
			builder.append("$");
		}
		
		return builder;
	}
	
	
	////////////////////////////////
	//                            //
	//                            //
	//      C# Utilities          //
	//                            //
	//                            //
	////////////////////////////////
	
	/**
	 * @return string
	 */
	public static String nm_mobilePlatform_getVersions()
	{
		// Stays null when the platform reports no versions at all, so the C# caller must accept a
		// null string.
		String ret = null;
		
		Log.i(TAG, "nm_mobilePlatform_getVersions");
		
		Map<String,String> mapVer = MobilePlatform.getVersion();
		
		if( mapVer != null && mapVer.size() > 0 ){
			
			StringBuilder res = new StringBuilder();
			
			// Count first, then each entry as a key string and a value string; {'a':'1'} becomes
			// '1$1$a$1$1$'.
			addIntValue(res, mapVer.size());
			
			// Entries come in the map's own iteration order, so the receiver should not rely on
			// any particular order of keys.
			for( Map.Entry<String, String> entry : mapVer.entrySet()) {
			    String key = entry.getKey();
			    String value = entry.getValue();
			    
			    addStringValue(res, key);
			    addStringValue(res, value);
			}
			
			ret = res.toString();
			
		}

		return ret;
	}
	
	public static String nm_mobilePlatform_getZone_Internal()
	{
		// Reads the zone saved by nm_mobilePlatform_setConfiguration_Internal from the private
		// 'UNITYPLUGIN_SAMPLE' preferences, and returns 'dev' until a zone has been saved.
		SharedPreferences pref = UnityPlayer.currentActivity.getSharedPreferences("UNITYPLUGIN_SAMPLE", Context.MODE_PRIVATE);
		return pref.getString("ZONE", "dev");
	}
	
	public static String nm_mobilePlatform_getGameCode_Internal()
	{
		// Same preferences file as the zone; the literal default comes back until a game code has
		// been saved.
		SharedPreferences pref = UnityPlayer.currentActivity.getSharedPreferences("UNITYPLUGIN_SAMPLE", Context.MODE_PRIVATE);
		return pref.getString("GAMECODE", "banana");
	}
	
	public static String nm_mobilePlatform_getSignType_Internal()
	{
		// Same preferences file again; the literal default comes back until a sign type has been
		// saved.
		SharedPreferences pref = UnityPlayer.currentActivity.getSharedPreferences("UNITYPLUGIN_SAMPLE", Context.MODE_PRIVATE);
		return pref.getString("SIGNTYPE", "netmarbles");
	}
	
	public static void nm_mobilePlatform_setConfiguration_Internal(String gameCode, String zone, String signType)
	{
		// 저장하기
		SharedPreferences pref = UnityPlayer.currentActivity.getSharedPreferences("UNITYPLUGIN_SAMPLE", Context.MODE_PRIVATE);
		// The three values are stored under ZONE, GAMECODE and SIGNTYPE, the keys the three
		// getters read. commit writes them to disk before returning, unlike apply.
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("ZONE", zone);
		editor.putString("GAMECODE", gameCode);
		editor.putString("SIGNTYPE", signType);
		editor.commit();
		
		// xml 파싱하기
		int xmlConfig = UnityPlayer.currentActivity.getApplicationContext().getResources().getIdentifier("configuration", "xml", UnityPlayer.currentActivity.getApplicationContext().getPackageName());
		XmlResourceParser xpp = UnityPlayer.currentActivity.getApplicationContext().getResources().getXml(xmlConfig);
		int eventType;
		String tag = null;
		boolean isService = false;
		String serviceName = null;
		String serviceVersion = null;
		// The JSON handed to Session is built from the XML's text, except gameCode, zone and sign.
		// Those three take the method's arguments and are put only when a text event is met under
		// the matching tag.
		JSONObject configuration = new JSONObject();
		JSONArray serviceArray = new JSONArray();
		 
		if (xpp != null) {
			try {
				eventType = xpp.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					// tag holds the name of the most recent start or end tag, and isService is
					// true between <service> and </service>, so 'name' and 'version' text is
					// collected only inside a service element.
					if (eventType == XmlPullParser.START_TAG) {
						tag = xpp.getName();
						if (tag.equalsIgnoreCase("service"))
							isService = true;
					} else if (eventType == XmlPullParser.TEXT) {
						if (isService && tag.equalsIgnoreCase("name")) {
							serviceName = xpp.getText();
						} else if (isService && tag.equalsIgnoreCase("version")) {
							serviceVersion = xpp.getText();
						} else if (tag.equalsIgnoreCase("locale")) {
							String locale = xpp.getText();
							configuration.put("locale", locale);
						} else if (tag.equalsIgnoreCase("gameCode")) {
							configuration.put("gameCode", gameCode);
						} else if (tag.equalsIgnoreCase("zone")) {
							configuration.put("zone", zone);
						} else if (tag.equalsIgnoreCase("market")) {
							String market = xpp.getText();
							configuration.put("market", market);
						} else if (tag.equalsIgnoreCase("log")) {
							// Boolean.parseBoolean treats anything other than 'true', in any
							// letter case, as false, so 'yes' or '1' turn logging off.
							boolean log = Boolean.parseBoolean(xpp.getText());
							configuration.put("log", log);
						} else if (tag.equalsIgnoreCase("sign")) {
							configuration.put("sign", signType);
						} else if (tag.equalsIgnoreCase("httpTimeOutSec")) {
							// The three numeric tags go through Integer.parseInt and are stored as
							// JSON numbers, not strings.
							int httpTimeOutSec = Integer.parseInt(xpp.getText());
							configuration.put("httpTimeOutSec", httpTimeOutSec);
						} else if (tag.equalsIgnoreCase("maxGameLogDataCount")) {
							int maxGameLogDataCount = Integer.parseInt(xpp.getText());
							configuration.put("maxGameLogDataCount", maxGameLogDataCount);
						} else if (tag.equalsIgnoreCase("sendGameLogDataIntervalMin")) {
							int sendGameLogDataIntervalMin = Integer.parseInt(xpp.getText());
							configuration.put("sendGameLogDataIntervalMin", sendGameLogDataIntervalMin);
						} else if (tag.equalsIgnoreCase("useHeartBeat")) {
							boolean useHeartBeat = Boolean.parseBoolean(xpp.getText());
							configuration.put("useHeartBeat", useHeartBeat);
						}
					} else if (eventType == XmlPullParser.END_TAG) {
						tag = xpp.getName();
						// A service is recorded only when both a name and a version were seen;
						// either way both are reset, so the next service starts clean.
						// <service><name>x</name><version>1</version></service> adds
						// {'name':'x','version':'1'}.
						if (tag.equalsIgnoreCase("service")) {
							if (serviceName != null && serviceVersion != null) {
								JSONObject o = new JSONObject();
								o.put("name", serviceName);
								o.put("version", serviceVersion);
								serviceArray.put(o);
							}
							serviceName = null;
							serviceVersion = null;
							isService = false;
						}
					}
					eventType = xpp.next();
				}
				// 'service' is added only after the whole document has been read, so a caught
				// parse error leaves it out while keeping the keys read before the error.
				configuration.put("service", serviceArray);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Runs even after a caught exception, so Session receives whatever configuration was built
		// rather than none.
		Session.setConfiguration(UnityPlayer.currentActivity, configuration);
		
		
	}
	
	
	
	
	/**
	 * @param cbGameObject gameobject name that will execute i-th callback
	 * @param iHandlerNum i-th callback number
	 */
	public static void nm_mobilePlatform_initialize(final String cbGameObject, int iHandlerNum)
	{
		Log.i(TAG, "nm_mobilePlatform_initialize");
		
		// Stored before the platform call so the completion callback, which reads the field when
		// it fires, already targets this game object.
		_cbGameObject = cbGameObject;

		try {
			
			final int fHandlerNum = iHandlerNum;
			
			// The try covers only exceptions thrown while initialize is being called; the listener
			// runs later, outside it.
			MobilePlatform.initialize(UnityPlayer.currentActivity, new InitializeListener(){
				@Override
				public void onInitialized(final Result result) {
					
					// Payload is handler number then Result; handler 3 with Result('D', 0, '')
					// gives '3$1$D$0$0$$'.
					StringBuilder res = new StringBuilder();
					addIntValue(res, fHandlerNum);
					addResultValue(res, result);

					Log.i(TAG, "nm_mobilePlatform_initialize_callback : " + res.toString());
					UnityPlayer.UnitySendMessage(_cbGameObject, "nm_mobilePlatform_initialize_callback",res.toString());

				}
			});

		} catch (Exception e) {
			 e.printStackTrace();
		}

	}
	

	public static int nm_mobilePlatform_getMaxGameLogDataCount()
	{
		int maxCount = 0;
		
		Log.i(TAG, "nm_mobilePlatform_getMaxGameLogDataCount");

		// Returns the platform's current value; the local 0 is always overwritten.
		maxCount = MobilePlatform.getMaxGameLogDataCount();
		
		return maxCount;
	}
	
	public static void nm_mobilePlatform_setMaxGameLogDataCount(int count)
	{

		Log.i(TAG, "nm_mobilePlatform_setMaxGameLogDataCount");
		
		// The count goes straight to the platform with no range check here, so zero or negative
		// values reach it unchanged.
		MobilePlatform.setMaxGameLogDataCount(count);
		
	}
	
	/**
	 * @return N minute
	 */
	static public int nm_mobilePlatform_getSendGameLogDataIntervalMin()
	{
		int minute = 0;
		
		Log.i(TAG, "nm_mobilePlatform_getSendGameLogDataIntervalMin");
		
		// The platform's interval is returned as is, in minutes.
		minute = MobilePlatform.getSendGameLogDataIntervalMin();
		
		return minute;
		
	}

	/**
	 * @param minute N minute
	 */
	static public void nm_mobilePlatform_setSendGameLogDataIntervalMin(int minute)
	{

		Log.i(TAG, "nm_mobilePlatform_setSendGameLogDataIntervalMin");
		
		// Passed through unchecked, like the log count.
		MobilePlatform.setSendGameLogDataIntervalMin(minute);
		
	}
	
	public static int nm_mobilePlatform_getHttpTimeout()
	{
		int HttpTimeout = 0;
		
		Log.i(TAG, "nm_mobilePlatform_getHttpTimeout");
		
		// The platform's HTTP timeout is returned without conversion.
		HttpTimeout = MobilePlatform.getHttpTimeout();
		
		return HttpTimeout;
		
	}
	
	public static void nm_mobilePlatform_setHttpTimeout(int second)
	{

		Log.i(TAG, "nm_mobilePlatform_setHttpTimeout");
		
		// The value is passed through unchanged, so its unit is whatever the platform uses for the
		// getter above.
		MobilePlatform.setHttpTimeout(second);
		
	}
	
	/**
	 * @return true or false
	 */
	public static boolean nm_mobilePlatform_isAdultGame()
	{
		boolean bRet = false;
		
		Log.i(TAG, "nm_mobilePlatform_isAdultGame");
		
		// Returns the platform's flag; no local state is kept.
		bRet = MobilePlatform.isAdultGame();
		
		return bRet;
	}
	
	/**
	 * @param isAdultGame set adult yes or no
	 */
	public static void nm_mobilePlatform_setIsAdultGame(boolean isAdultGame)
	{
		Log.i(TAG, "nm_mobilePlatform_setIsAdultGame");
		
		// Passes the flag straight to the platform.
		MobilePlatform.setIsAdultGame(isAdultGame);
		
	}

	public static void nm_mobilePlatform_destroy()
	{
	
		Log.i(TAG, "nm_mobilePlatform_destroy");
		
		// Uses the current activity here, whereas onDestroy hands the platform the application
		// context.
		MobilePlatform.destroy(UnityPlayer.currentActivity );
		// The destroy drops the popup's MarblePop state, so the next popup call creates it again.
		_popup = null;
		
	}
	
	/**
	 * @param iHandlerNum i-th callback number	
	 */
	public static void nm_mobilePlatform_signIn(final int iHandlerNum)
	{
		Log.i(TAG, "nm_mobilePlatform_signIn");
		
		final int fHandlerNum = iHandlerNum;
		
		// The payload adds the user key after the Result as a string, written '0$$' when the key
		// is null.
		MobilePlatform.signIn(UnityPlayer.currentActivity, new SignInListener(){

			@Override
			public void onSignIn(Result result, String userKey) {
				StringBuilder res = new StringBuilder();
				addIntValue(res, fHandlerNum);
				addResultValue(res, result);
				addStringValue(res, userKey);
				
				Log.i(TAG, "nm_mobilePlatform_signIn_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_mobilePlatform_signIn_callback",res.toString());
			}	
			
		});
	}
	
	/**
	 * @param iHandlerNum i-th callback number	
	 */
	public static void nm_mobilePlatform_signInWithChannelCode(String channelCode, final int iHandlerNum)
	{
		Log.i(TAG, "nm_mobilePlatform_signInWithChannelCode");
		
		final int fHandlerNum = iHandlerNum;
		
		// Same payload layout as nm_mobilePlatform_signIn, with the channel code passed through,
		// but delivered under its own callback name.
		MobilePlatform.signIn(channelCode, UnityPlayer.currentActivity, new SignInListener(){

			@Override
			public void onSignIn(Result result, String userKey) {
				StringBuilder res = new StringBuilder();
				addIntValue(res, fHandlerNum);
				addResultValue(res, result);
				addStringValue(res, userKey);
				
				Log.i(TAG, "nm_mobilePlatform_signInWithChannelCode_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_mobilePlatform_signInWithChannelCode_callback",res.toString());
			}	
		});
	}
	
	/**
	 * @param iHandlerNum i-th callback number
	 */
	public static void nm_mobilePlatform_persistedSignIn(final int iHandlerNum)
	{
		Log.i(TAG, "nm_mobilePlatform_persistedSignIn");
		
		final int fHandlerNum = iHandlerNum;
		
		// Same layout as sign-in: handler number, Result, user key.
		MobilePlatform.persistedSignIn(UnityPlayer.currentActivity, new SignInListener(){

			@Override
			public void onSignIn(Result result, String userKey) {
				StringBuilder res = new StringBuilder();
				addIntValue(res, fHandlerNum);
				addResultValue(res, result);
				addStringValue(res, userKey);
				
				Log.i(TAG, "nm_mobilePlatform_persistedSignIn_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_mobilePlatform_persistedSignIn_callback",res.toString());
			}	
			
		});
	}
	
	public static void nm_mobilePlatform_signUp(final int iHandlerNum)
	{
	
		Log.i(TAG, "nm_mobilePlatform_signUp");
		
		final int fHandlerNum = iHandlerNum;
		
		// Sign-up answers with the same three pieces as sign-in under its own callback name.
		MobilePlatform.signUp(UnityPlayer.currentActivity, new SignUpListener(){
			
			@Override
			public void onSignUp(Result result, String userKey) {
				
				StringBuilder res = new StringBuilder();
				addIntValue(res, fHandlerNum);
				addResultValue(res, result);
				addStringValue(res, userKey);
				
				Log.i(TAG, "nm_mobilePlatform_signUp_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_mobilePlatform_signUp_callback",res.toString());
			}
			
		});
		
	}
	
	/**
	 * @param iHandlerNum i-th callback number
	 */
	public static void nm_mobilePlatform_signOut(final int iHandlerNum)
	{
	
		Log.i(TAG, "nm_mobilePlatform_signOut");
		
		final int fHandlerNum = iHandlerNum;
		
		// The sign-out answer carries only the handler number and the Result.
		MobilePlatform.signOut(UnityPlayer.currentActivity, new SignOutListener(){

			@Override
			public void onSignOut(Result result) {
				
				StringBuilder res = new StringBuilder();
				addIntValue(res, fHandlerNum );
				addResultValue(res, result);
				
				Log.i(TAG, "nm_mobilePlatform_signOut_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_mobilePlatform_signOut_callback",res.toString());	
			}
			
		});
	
	}
	
	/**
	 * @param channelCode channel code object
	 * @param iHandlerNum i-th callback number
	 */
	public static void nm_mobilePlatform_disconnectFromChannel(String channelCode, final int iHandlerNum)
	{
	
		Log.i(TAG, "nm_mobilePlatform_disconnectFromChannel");
		
		final int fHandlerNum = iHandlerNum;
		
		// The channel code is passed through unchanged; the answer is handler number and Result.
		MobilePlatform.disconnectFromCannel(channelCode, new DisconnectFromChannelListener(){
			
			@Override
			public void onDisconnected(Result result) {
				
				StringBuilder res = new StringBuilder();
				addIntValue(res, fHandlerNum);
				addResultValue(res, result);
				
				Log.i(TAG, "nm_mobilePlatform_disconnectFromChannel_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_mobilePlatform_disconnectFromChannel_callback",res.toString());
			}
			
		});
	
	}

	/**
	 * @return true or false
	 */
	public static boolean nm_mobilePlatform_isSigned()
	{
		boolean bSigned = false;

		Log.i(TAG, "nm_mobilePlatform_isSigned");
		
		// The check is made with the application context rather than the activity.
		bSigned = MobilePlatform.isSigned(UnityPlayer.currentActivity.getApplicationContext());
		
		return bSigned;
		
		
	}
	
	/**
	 * @return userkey string
	 */
	public static String nm_mobilePlatform_getUserKey()
	{
		String userKey = null;
		
		
		Log.i(TAG, "nm_mobilePlatform_getUserKey");
		
		// Whatever the platform returns is handed back to C#, null included.
		userKey = MobilePlatform.getUserKey();
		
		return userKey;
	}
	
	public static String nm_mobilePlatform_getUserToken()
	{
		String token = null;
		
		
		Log.i(TAG, "nm_mobilePlatform_getUserToken");
		
		// As with the user key, null is returned as is.
		token = MobilePlatform.getUserToken();
		
		return token;
	}
	
	/**
	 * @return pin id string
	 */
	static public String nm_mobilePlatform_getPinId()
	{
		String pinID = null;

		Log.i(TAG, "nm_mobilePlatform_getPinId");
		
		// Returned unchanged, possibly null.
		pinID = MobilePlatform.getPinId();
		
		return pinID;
	}
	
	/**
	 * @return country code string
	 */
	static public String nm_mobilePlatform_getCountryCode()
	{
		String countryCode = null;

		Log.i(TAG, "nm_mobilePlatform_getCountryCode");
		
		// Returned unchanged, possibly null.
		countryCode = MobilePlatform.getCountryCode();
		
		return countryCode;
		
	}
	
	/**
	 * @param iHandlerNum i-th callback number
	 */
	public static void nm_mobilePlatform_modifyId(final int iHandlerNum)
	{
	
		Log.i(TAG, "nm_mobilePlatform_modifyId");
		
		final int fHandlerNum = iHandlerNum;
		
		// Handler number and Result are the whole answer.
		MobilePlatform.modifyId(UnityPlayer.currentActivity, new ModifyIdListener(){

			@Override
			public void onModified(Result result) {
				
				StringBuilder res = new StringBuilder();
				addIntValue(res, fHandlerNum );
				addResultValue( res, result );

				Log.i(TAG, "nm_mobilePlatform_modifyId_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_mobilePlatform_modifyId_callback",res.toString());		
			}
			
		});
	
	}
	
	/**
	 * @param iHandlerNum i-th callback number
	 */
	public static void nm_mobilePlatform_modifyPassword(final int iHandlerNum)
	{
	
		Log.i(TAG, "nm_mobilePlatform_modifyPassword");
		
		final int fHandlerNum = iHandlerNum;

		// Same answer layout as the id change, under the password callback name.
		MobilePlatform.modifyPassword(UnityPlayer.currentActivity, new ModifyPasswordListener(){

			@Override
			public void onModified(Result result) {
				
				StringBuilder res = new StringBuilder();
				addIntValue(res, fHandlerNum );
				addResultValue(res, result );

				Log.i(TAG, "nm_mobilePlatform_modifyPassword_callback : " + res.toString() );
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_mobilePlatform_modifyPassword_callback",res.toString());	
				
			}
			
		});

	}
	
	/**
	 * @param iHandlerNum i-th callback number
	 */
	public static void nm_mobilePlatform_modifyPhoneNumber(final int iHandlerNum)
	{
	
		Log.i(TAG, "nm_mobilePlatform_modifyPhoneNumber");
		
		final int fHandlerNum = iHandlerNum;
		
		// Same answer layout as the other modify calls, under its own callback name.
		MobilePlatform.modifyPhoneNumber(UnityPlayer.currentActivity, new ModifyPhoneNumberListener(){

			@Override
			public void onModified(Result result) {
				StringBuilder res = new StringBuilder();
				addIntValue(res, fHandlerNum );
				addResultValue(res, result );
				
				Log.i(TAG, "nm_mobilePlatform_modifyPhoneNumber_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_mobilePlatform_modifyPhoneNumber_callback",res.toString());
			}
			
		});
	
	}
	
	/**
	 * @param iHandlerNum i-th callback number
	 */
	public static void nm_mobilePlatform_setNickname(final int iHandlerNum)
	{

		Log.i(TAG, "nm_mobilePlatform_setNickname");
		
		final int fHandlerNum = iHandlerNum;

		// This listener's method is named onCreate; it answers with handler number and Result.
		MobilePlatform.setNickname(UnityPlayer.currentActivity, new SetNicknameListener(){

			@Override
			public void onCreate(Result result) {
				StringBuilder res = new StringBuilder();
				addIntValue(res, fHandlerNum );
				addResultValue(res, result );
				
				Log.i(TAG, "nm_mobilePlatform_setNickname_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_mobilePlatform_setNickname_callback",res.toString());
			}
			
		});

	}
	
	/**
	 * Posts the creation answer to shandler, so the view is shown after createPopup has returned
	 * and _popup is set, even when the popup answers before that.
	 */
	private static CreatePopupListener afterCreate(final CreatePopupListener listener)
	{
		return new CreatePopupListener() {
			@Override
			public void onCreate(final Result result) {
				// The wrapped listener runs on shandler's thread, whatever thread the creation
				// answer arrives on, after the current message on that thread has finished.
				shandler.post(new Runnable() {
					public void run() {
						listener.onCreate(result);
					}
				});
			}
		};
	}

	/**
	 * @param jsonStr json string object
	 * @param iHandlerNum i-th callback number
	 */
	public static void nm_mobilePlatform_createNoticeView(final String jsonStr, final int iHandlerNum )
	{

		Log.i(TAG, "nm_mobilePlatform_createNoticeView");

		Map<String, Object> paramMap = null;
				
		try {
			// jsonStr must be a valid JSON object string, since paramMap is read below without a
			// null check.
			JSONObject jsonParamObj = new JSONObject(jsonStr);
			paramMap = JsonHelper.toMap(jsonParamObj);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// titleText may be absent, which leaves the title null.
		final String fTitle = (String)paramMap.get("titleText");
		
		// locType, when present, must be an integer; when absent the location type is 1.
		Integer integerLocType = (Integer)paramMap.get("locType");
		int iLocType = 1;
		if( integerLocType != null ){
			iLocType = integerLocType;
		}
		final int fLocType = iLocType;
		
		final int fHandlerNum = iHandlerNum;
		
		// First use creates the shared popup and passes title, location and handler number to
		// NoticeCreateListener through afterCreate; later uses show the notice on the existing
		// popup at once.
		if( _popup == null ){
			
			_popup = MobilePlatform.createPopup(UnityPlayer.currentActivity, true, afterCreate(new NoticeCreateListener(fTitle, fLocType, fHandlerNum)));
			

		}else{

				// View events map to codes: opened 0, closed 1, failed 2, rewarded 3. A close for
				// handler 4 sends '4$1$', and no Result is included.
				_popup.showNotice(fLocType, new Popup.NoticeOption.Builder().setTitle(fTitle).build(), new Popup.ShowViewListener() {
					@Override
					public void onOpened(Popup.ViewType type) {

						StringBuilder res = new StringBuilder();
						addIntValue(res, fHandlerNum);
						addIntValue(res, 0);

						Log.i(TAG, "nm_mobilePlatform_createNoticeView_callback : " + res.toString());
						UnityPlayer.UnitySendMessage(_cbGameObject, "nm_mobilePlatform_createNoticeView_callback",res.toString());
					}

					@Override
					public void onClosed(Popup.ViewType type) {

						StringBuilder res = new StringBuilder();
						addIntValue(res, fHandlerNum);
						addIntValue(res, 1);

						Log.i(TAG, "nm_mobilePlatform_createNoticeView_callback : " + res.toString());
						UnityPlayer.UnitySendMessage(_cbGameObject, "nm_mobilePlatform_createNoticeView_callback",res.toString());
					}

					@Override
					public void onFailed(Popup.ViewType type) {

						StringBuilder res = new StringBuilder();
						addIntValue(res, fHandlerNum);
						addIntValue(res, 2);

						Log.i(TAG, "nm_mobilePlatform_createNoticeView_callback : " + res.toString());
						UnityPlayer.UnitySendMessage(_cbGameObject, "nm_mobilePlatform_createNoticeView_callback",res.toString());
					}

					@Override
					public void onRewarded(Popup.ViewType type) {

						StringBuilder res = new StringBuilder();
						addIntValue(res, fHandlerNum);
						addIntValue(res, 3);

						Log.i(TAG, "nm_mobilePlatform_createNoticeView_callback : " + res.toString());
						UnityPlayer.UnitySendMessage(_cbGameObject, "nm_mobilePlatform_createNoticeView_callback",res.toString());
					}

				});



		}

	}
	

	public static void nm_mobilePlatform_createPopupView(final String jsonStr, final int iHandlerNum )
	{
	
		Log.i(TAG, "nm_mobilePlatform_createPopupView");
		
		Map<String, Object> paramMap = null;
		
		try {
			JSONObject jsonParamObj = new JSONObject(jsonStr);
			paramMap = JsonHelper.toMap(jsonParamObj);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		
		// As for the notice view, locType defaults to 1 when absent.
		Integer integerLocType = (Integer) paramMap.get("locType");
		int iLocType = 1;
		if (integerLocType != null) {
			iLocType = integerLocType;
		}
		final int fLocType = iLocType;
		
		// isPopup 1 selects SUB_SCREEN; 0, absent or any other number keeps FULL_SCREEN.
		Integer integerPopup = (Integer) paramMap.get("isPopup");
		Popup.WebViewType popup = Popup.WebViewType.FULL_SCREEN;
		if (integerPopup != null) {
			if (integerPopup == 0) {
				popup = Popup.WebViewType.FULL_SCREEN;
			} else if (integerPopup == 1) {
				popup = Popup.WebViewType.SUB_SCREEN;
			}
		}
		final Popup.WebViewType fPopup = popup;

		final int fHandlerNum = iHandlerNum;

		// Shares the single popup with the notice and exit views; whichever runs first creates it.
		if (_popup == null) {

			_popup = MobilePlatform.createPopup(UnityPlayer.currentActivity,
					true, afterCreate(new WebViewCreateListener(fPopup, fLocType, fHandlerNum)));

		} else {
			
		
			// Same event codes as the notice view: 0 opened, 1 closed, 2 failed, 3 rewarded.
			_popup.showWebView(fPopup, fLocType, new Popup.ShowViewListener() {
				@Override
				public void onOpened(Popup.ViewType type) {

					StringBuilder res = new StringBuilder();
					addIntValue(res, fHandlerNum);
					addIntValue(res, 0);

					Log.i(TAG,
							"nm_mobilePlatform_createPopupView_callback : "
									+ res.toString());
					UnityPlayer.UnitySendMessage(_cbGameObject,
							"nm_mobilePlatform_createPopupView_callback",
							res.toString());
				}

				@Override
				public void onClosed(Popup.ViewType type) {

					StringBuilder res = new StringBuilder();
					addIntValue(res, fHandlerNum);
					addIntValue(res, 1);

					Log.i(TAG,
							"nm_mobilePlatform_createPopupView_callback : "
									+ res.toString());
					UnityPlayer.UnitySendMessage(_cbGameObject,
							"nm_mobilePlatform_createPopupView_callback",
							res.toString());
				}

				@Override
				public void onFailed(Popup.ViewType type) {

					StringBuilder res = new StringBuilder();
					addIntValue(res, fHandlerNum);
					addIntValue(res, 2);

					Log.i(TAG,
							"nm_mobilePlatform_createPopupView_callback : "
									+ res.toString());
					UnityPlayer.UnitySendMessage(_cbGameObject,
							"nm_mobilePlatform_createPopupView_callback",
							res.toString());
				}

				@Override
				public void onRewarded(Popup.ViewType type) {

					StringBuilder res = new StringBuilder();
					addIntValue(res, fHandlerNum);
					addIntValue(res, 3);

					Log.i(TAG,
							"nm_mobilePlatform_createPopupView_callback : "
									+ res.toString());
					UnityPlayer.UnitySendMessage(_cbGameObject,
							"nm_mobilePlatform_createPopupView_callback",
							res.toString());
				}

			});
			
		

		}
	
	}
	

	public static void nm_mobilePlatform_showExit()
	{

		Log.i(TAG, "nm_mobilePlatform_showExit");

		// No handler number or callback here. With no popup yet, creation goes through afterCreate
		// with ExitListener; otherwise ExitRunnable is run on the UI thread.
		if( _popup == null ){
			
			_popup = MobilePlatform.createPopup(UnityPlayer.currentActivity, true, afterCreate(new ExitListener()));
			
		}else{
			
			final Activity _activity = UnityPlayer.currentActivity;
			
			// runOnUiThread runs the Runnable at once when already on the UI thread and otherwise
			// posts it to that thread.
			_activity.runOnUiThread(new ExitRunnable());

		}

	}

	/**
	 * @param gameLinkURL game URL string	
	 */
	public static void nm_mobilePlatform_showExitWithUrl(final String gameLinkURL)
	{

		Log.i(TAG, "nm_mobilePlatform_showExitWithUrl");
	
		// Follows the same create-or-reuse rule as nm_mobilePlatform_showExit.
		if( _popup == null ){
			
			// Both paths show the exit view with gameLinkURL.
			_popup = MobilePlatform.createPopup(UnityPlayer.currentActivity, true, afterCreate(new GameLinkExitListener(gameLinkURL)));

			
		}else{
			
			final Activity _activity = UnityPlayer.currentActivity;
			
			// ExitRunnableAlt receives the URL and runs on the UI thread.
			_activity.runOnUiThread(new ExitRunnableAlt(gameLinkURL));
			
		}
	
	}
	

	/**
	 * @param jsonStr json string object
	 * @param iHandlerNum i-th callback number
	 */
	public static void nm_mobilePlatform_createCouponView(final String jsonStr, final int iHandlerNum )
	{

		Log.i(TAG, "nm_mobilePlatform_createCouponView");
	
		Map<String, Object> paramMap = null;
		
		try {
			// jsonStr must be a valid JSON object string, as the loop below reads the map
			// directly.
			JSONObject jsonParamObj = new JSONObject(jsonStr);
			paramMap = JsonHelper.toMap(jsonParamObj);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// Only String values are kept; numbers, booleans and nested objects are dropped, so
		// {'a':'x','b':1} sends {'a':'x'}.
		Map<String, String> strParamMap = new HashMap<String, String>();
		
		for(String key : paramMap.keySet() ){
			Object obj = (Object)paramMap.get(key);
			if( obj instanceof String ){
				strParamMap.put(key, (String)obj);
			}
		}
		
		
		final int fHandlerNum = iHandlerNum;
		
		// Codes are 1 closed, 2 failed, 3 reward; this listener has no opened event, so 0 is never
		// sent.
		MobilePlatform.showCoupon(UnityPlayer.currentActivity, strParamMap, new ShowCouponListener(){
			
			@Override
			public void onClosed() {
				
				StringBuilder res = new StringBuilder();
				addIntValue(res, fHandlerNum);
				addIntValue(res, 1);
				
				Log.i(TAG, "nm_mobilePlatform_createCouponView_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_mobilePlatform_createCouponView_callback",res.toString());		
			}
			
			@Override
			public void onFailed() {
				
				StringBuilder res = new StringBuilder();
				addIntValue(res, fHandlerNum);
				addIntValue(res, 2);
				
				Log.i(TAG, "nm_mobilePlatform_createCouponView_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_mobilePlatform_createCouponView_callback",res.toString());		
			}
			
			@Override
			public void onReward() {
				
				StringBuilder res = new StringBuilder();
				addIntValue(res, fHandlerNum);
				addIntValue(res, 3);
				
				Log.i(TAG, "nm_mobilePlatform_createCouponView_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_mobilePlatform_createCouponView_callback",res.toString());		
			}
			
		});

	}
	

	public static void nm_mobilePlatform_createAchievementView(final String jsonStr, final int iHandlerNum )
	{

		Log.i(TAG, "nm_mobilePlatform_createAchievementView");
		
		Map<String, Object> paramMap = null;
		
		try {
			JSONObject jsonParamObj = new JSONObject(jsonStr);
			paramMap = JsonHelper.toMap(jsonParamObj);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// Filtered the same way as the coupon parameters: only String values reach the platform.
		Map<String, String> strParamMap = new HashMap<String, String>();
		
		for(String key : paramMap.keySet() ){
			Object obj = (Object)paramMap.get(key);
			if( obj instanceof String ){
				strParamMap.put(key, (String)obj);
			}
		}
		
		
		final int fHandlerNum = iHandlerNum;
		
		// Same codes as the coupon view: 1 closed, 2 failed, 3 reward.
		MobilePlatform.showAchievement(UnityPlayer.currentActivity, strParamMap, new ShowAchievementListener(){
			
			@Override
			public void onClosed() {
				
				StringBuilder res = new StringBuilder();
				addIntValue(res, fHandlerNum);
				addIntValue(res, 1);
				
				Log.i(TAG, "nm_mobilePlatform_createAchievementView_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_mobilePlatform_createAchievementView_callback",res.toString());		
			}
			
			@Override
			public void onFailed() {
				
				StringBuilder res = new StringBuilder();
				addIntValue(res, fHandlerNum);
				addIntValue(res, 2);
				
				Log.i(TAG, "nm_mobilePlatform_createAchievementView_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_mobilePlatform_createAchievementView_callback",res.toString());		
			}
			
			@Override
			public void onReward() {
				
				StringBuilder res = new StringBuilder();
				addIntValue(res, fHandlerNum);
				addIntValue(res, 3);
				
				Log.i(TAG, "nm_mobilePlatform_createAchievementView_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_mobilePlatform_createAchievementView_callback",res.toString());		
			}
			
		});

	}
	
	/**
	 * @param iHandlerNum i-th callback number
	 */
	public static void nm_mobilePlatform_showFreeCharge(final int iHandlerNum)
	{
	
		Log.i(TAG, "nm_mobilePlatform_showFreeCharge");
		
		final int fHandlerNum = iHandlerNum;
		
		// Codes follow the popup views: opened 0, rewarded 3, failed 2, closed 1.
		MobilePlatform.showFreeCharge(UnityPlayer.currentActivity, new Popup.ShowViewListener() {
			
			@Override
			public void onOpened(Popup.ViewType type) {
				
				StringBuilder res = new StringBuilder();
				addIntValue(res, fHandlerNum);
				addIntValue(res, 0);
				
				Log.i(TAG, "nm_mobilePlatform_showFreeCharge_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_mobilePlatform_showFreeCharge_callback",res.toString());	
				
			}
			
			@Override
			public void onRewarded(Popup.ViewType type) {
				
				StringBuilder res = new StringBuilder();
				addIntValue(res, fHandlerNum);
				addIntValue(res, 3);
				
				Log.i(TAG, "nm_mobilePlatform_showFreeCharge_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_mobilePlatform_showFreeCharge_callback",res.toString());	
				
			}
			
			@Override
			public void onFailed(Popup.ViewType type) {
				
				StringBuilder res = new StringBuilder();
				addIntValue(res, fHandlerNum);
				addIntValue(res, 2);
				
				Log.i(TAG, "nm_mobilePlatform_showFreeCharge_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_mobilePlatform_showFreeCharge_callback",res.toString());	
				
			}
			
			@Override
			public void onClosed(Popup.ViewType type) {
				
				StringBuilder res = new StringBuilder();
				addIntValue(res, fHandlerNum);
				addIntValue(res, 1);
				
				Log.i(TAG, "nm_mobilePlatform_showFreeCharge_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_mobilePlatform_showFreeCharge_callback",res.toString());	
				
			}
		});
		
	}
	
	
	/**
	 * @param iHandlerNum i-th callback number
	 */
	public static void nm_mobilePlatform_showConsult(final int iHandlerNum)
	{
	
		Log.i(TAG, "nm_mobilePlatform_showConsult");
		
		final int fHandlerNum = iHandlerNum;
		
		// Completion sends the handler number and the Result.
		MobilePlatform.showConsult(UnityPlayer.currentActivity, new CustomerSupportListener(){
			
			@Override
			public void onCompleted(Result result) {
				
				StringBuilder res = new StringBuilder();
				addIntValue(res, fHandlerNum);
				addResultValue(res, result);
				
				Log.i(TAG, "nm_mobilePlatform_showConsult_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_mobilePlatform_showConsult_callback",res.toString());	
			}
	
		});
	
	}
	
	/**
	 * @param index index
	 * @return customer support page
	 */
	public static MobilePlatform.CustomerSupportPage GetCustomerSupportPage( int index )
	{
		// 0 HOME, 1 FAQ, 2 CONSULT, 3 GUIDE, 4 MY_CONSULT_LIST; any other index, negatives
		// included, falls back to HOME, so 7 opens HOME.
		MobilePlatform.CustomerSupportPage csp = MobilePlatform.CustomerSupportPage.HOME;
		
		if( index == 0 ){
			csp = MobilePlatform.CustomerSupportPage.HOME;
		}else if( index == 1 ){
			csp = MobilePlatform.CustomerSupportPage.FAQ;
		}else if( index == 2 ){
			csp = MobilePlatform.CustomerSupportPage.CONSULT;
		}else if( index == 3 ){
			csp = MobilePlatform.CustomerSupportPage.GUIDE;
		}else if( index == 4 ){
			csp = MobilePlatform.CustomerSupportPage.MY_CONSULT_LIST;
		}else{
			csp = MobilePlatform.CustomerSupportPage.HOME;
		}
		
		return csp;
		
	}
	
	/**
	 * @param cspIndex index
	 * @param iHandlerNum i-th callback number
	 */
	public static void nm_mobilePlatform_showCustomerSupport(final int cspIndex, final int iHandlerNum)
	{
	
		Log.i(TAG, "nm_mobilePlatform_showCustomerSupport");
		
		final int fHandlerNum = iHandlerNum;
		
		// The index goes through GetCustomerSupportPage, so an unknown value still opens the home
		// page.
		MobilePlatform.showCustomerSupport(UnityPlayer.currentActivity, GetCustomerSupportPage(cspIndex), new CustomerSupportListener(){
			
			@Override
			public void onCompleted(Result result) {
				
				StringBuilder res = new StringBuilder();
				addIntValue(res, fHandlerNum);
				addResultValue(res, result);
				
				Log.i(TAG, "nm_mobilePlatform_showCustomerSupport_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_mobilePlatform_showCustomerSupport_callback",res.toString());	
			}
	
		});
		
	}
	
	/**
	 * @param iHandlerNum i-th callback number
	 */
	public static void nm_mobilePlatform_showReview(final int iHandlerNum)
	{

		Log.i(TAG, "nm_mobilePlatform_showReview");
		
		final int fHandlerNum = iHandlerNum;
		
		// The review answer uses the customer-support listener and carries handler number and
		// Result.
		MobilePlatform.showReview(UnityPlayer.currentActivity, new CustomerSupportListener(){
			@Override
			public void onCompleted(Result result) {
				
				StringBuilder res = new StringBuilder();
				addIntValue(res, fHandlerNum);
				addResultValue(res, result);
				
				Log.i(TAG, "nm_mobilePlatform_showReview_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_mobilePlatform_showReview_callback",res.toString());	
			}

		});
		
	}

	/**
	 * @param iHandlerNum i-th callback number
	 */
	public static void nm_mobilePlatform_getPushNotification(final int iHandlerNum)
	{
		
		Log.i(TAG, "nm_mobilePlatform_getPushNotification");
		
		final int fHandlerNum = iHandlerNum;
		
		// Uses the application context; the answer adds the enabled flag after the Result.
		MobilePlatform.getPushNotification(UnityPlayer.currentActivity.getApplicationContext(), new GetPushNotificationListener() {
			
			@Override
			public void onGetPushNotification(Result result, boolean enable) {
				
				StringBuilder res = new StringBuilder();
				addIntValue(res, fHandlerNum);
				addResultValue(res, result);
				// The flag follows the Result as 'true$' or 'false$'.
				addBooleanValue(res, enable);
				
				Log.i(TAG, "nm_mobilePlatform_getPushNotification_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_mobilePlatform_getPushNotification_callback",res.toString());
				
			}
		});
	
	}
	
	/**
	 * @param iHandlerNum i-th callback number
	 */
	public static void nm_mobilePlatform_enablePushNotification(boolean enable, final int iHandlerNum)
	{
		
		Log.i(TAG, "nm_mobilePlatform_enablePushNotification");
		
		final int fHandlerNum = iHandlerNum;
		
		// Like the getter, this uses the application context; the answer is handler number and
		// Result.
		MobilePlatform.enablePushNotification(UnityPlayer.currentActivity.getApplicationContext(), enable, new EnablePushNotificationListener() {
			
			
			@Override
			public void onEnablePushNotification(Result result) {
				
				StringBuilder res = new StringBuilder();
				addIntValue(res, fHandlerNum);
				addResultValue(res, result);
				
				Log.i(TAG, "nm_mobilePlatform_enablePushNotification_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_mobilePlatform_enablePushNotification_callback",res.toString());
				
			}
		});
	
	}
	
	
	public static void nm_mobilePlatform_sendPush(final String jsonStr, final int iHandlerNum )
	{

		Log.i(TAG, "nm_mobilePlatform_sendPush");
		 
		Map<String, Object> paramMap = null;
		
		try {
			// jsonStr must be a valid JSON object string, as paramMap is read below without a
			// check.
			JSONObject jsonParamObj = new JSONObject(jsonStr);
			paramMap = JsonHelper.toMap(jsonParamObj);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		String messageString = null;
		// The nested 'message' object is cast to a map and re-encoded as JSON text, so the
		// platform receives a string, not a map.
		Map<String, String> messageMap = (Map)paramMap.get("message");
		if( messageMap != null ){
			messageString = new JSONObject(messageMap).toString();
		}
		
		// Recipient keys are joined with commas: ['a','b','c'] gives 'a,b,c'. An empty list leaves
		// the string null, so 'to' is left out exactly as when the key is absent.
		List<String> userKeyList = (List)paramMap.get("to");
		String strUserKeyList = null;
		if( userKeyList != null ){
			for(String userKey : userKeyList ){
				if( strUserKeyList == null ){
					strUserKeyList = userKey;
				}else{
					strUserKeyList = strUserKeyList + ","+userKey;
				}
			}
		}
		
		// Only 'to' and 'message' are forwarded; any other key in jsonStr is dropped.
		Map<String, Object> objParamMap = new HashMap<String, Object>();
		
		if( strUserKeyList != null){
			objParamMap.put("to", strUserKeyList);
		}
		
		if( messageString != null){
			objParamMap.put("message", messageString);
		}
		
		
		final int fHandlerNum = iHandlerNum;
		MobilePlatform.sendPush(UnityPlayer.currentActivity.getApplicationContext(), objParamMap, new SendPushListener(){

			@Override
			public void onSend(Result result) {
				
				StringBuilder res = new StringBuilder();
				addIntValue(res, fHandlerNum );
				addResultValue(res, result );
				
				Log.i(TAG, "nm_mobilePlatform_sendPush_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_mobilePlatform_sendPush_callback",res.toString());
			}
			
		});
	
	}
	
	/**
	 * @param jsonStr json string object
	 */
	public static void nm_mobilePlatform_sendGameLog(final String jsonStr )
	{

		Log.i(TAG, "nm_mobilePlatform_sendGameLog");
		
		Map<String, Object> paramMap = null;
		
		try {
			JSONObject jsonParamObj = new JSONObject(jsonStr);
			paramMap = JsonHelper.toMap(jsonParamObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The parsed map goes to the platform as is, or null when jsonStr does not parse; there is
		// no callback for this call.
		MobilePlatform.sendGameLog(UnityPlayer.currentActivity.getApplicationContext(), paramMap);
		
	}
	
	/**
	 * @param iHandlerNum i-th callback number
	 */
	public static void nm_mobilePlatform_access(final int iHandlerNum )
	{

		Log.i(TAG, "nm_mobilePlatform_access");
		
		final int fHandlerNum = iHandlerNum;	
		
		// The nickname from the answer follows the Result as a string, '0$$' when null.
		MobilePlatform.access(UnityPlayer.currentActivity, new AccessListener(){

			@Override
			public void onAccess(Result result, String nickname) {
				StringBuilder res = new StringBuilder();
				addIntValue(res, fHandlerNum);
				addResultValue(res, result);
				addStringValue(res, nickname);
				
				Log.i(TAG, "nm_mobilePlatform_access_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_mobilePlatform_access_callback",res.toString());
			}});
		
	}
	
	/**
	 * @param setUserType type object
	 * @param iHandlerNum i-th callback number
	 */
	public static void nm_mobilePlatform_setUser( int setUserType ,final int iHandlerNum )
	{

		Log.i(TAG, "nm_mobilePlatform_setUser");
		
		final int fHandlerNum = iHandlerNum;	
		
		// setUserType is passed through as a plain int without mapping.
		MobilePlatform.setUser(UnityPlayer.currentActivity, setUserType, new SetUserListener(){

			@Override
			public void onCompleted(Result result) {
				StringBuilder res = new StringBuilder();
				addIntValue(res, fHandlerNum);
				addResultValue(res, result);
				
				Log.i(TAG, "nm_mobilePlatform_setUser_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_mobilePlatform_setUser_callback",res.toString());
				
			}});
		
	}
	
	/**
	 * @param iHandlerNum i-th callback number
	 */
	public static void nm_mobilePlatform_getUser(final int iHandlerNum )
	{

		Log.i(TAG, "nm_mobilePlatform_getUser");
		
		final int fHandlerNum = iHandlerNum;	
		
		MobilePlatform.getUser(UnityPlayer.currentActivity, new UserListener(){
			
			@Override
			public void onReceiveUser(Result result , User user) {
				
				StringBuilder res = new StringBuilder();
				addIntValue(res, fHandlerNum);
				addResultValue(res, result);
				// The eleven user strings are always added, even when user is null, so the payload
				// has the same shape on success and failure.
				addUserValue( res, user );
			
				Log.i(TAG, "nm_mobilePlatform_getUser_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_mobilePlatform_getUser_callback",res.toString());
				
			}});

	}
	
	/**
	 * @param iHandlerNum i-th callback number
	 */
	public static void nm_mobilePlatform_getUserLinkedState(final int iHandlerNum )
	{
		
		Log.i(TAG, "nm_mobilePlatform_getUserLinkedState");
		
		final int fHandlerNum = iHandlerNum;	
		
		MobilePlatform.getUserLinkedState(UnityPlayer.currentActivity, new UserLinkedStateListener(){

			@Override
			public void onCompleted(Result result, UserLinkedState userLinkedState) {
				
				StringBuilder res = new StringBuilder();
				addIntValue(res, fHandlerNum);
				addResultValue(res, result);
				
				// A null state still writes four values, 0 and three false, so C# reads the same
				// layout every time: buddy count, email, facebook, mobile number.
				if( userLinkedState != null ){
					addIntValue(res, userLinkedState.getBuddyNum());
					addBooleanValue(res, userLinkedState.IsEmailId());
					addBooleanValue(res, userLinkedState.IsFacebookId());
					addBooleanValue(res, userLinkedState.IsMobileNumber());
				}else{
					addIntValue(res, 0);
					addBooleanValue(res, false);
					addBooleanValue(res, false);
					addBooleanValue(res, false);
				}
								
				Log.i(TAG, "nm_mobilePlatform_getUserLinkedState_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_mobilePlatform_getUserLinkedState_callback",res.toString());
				
			}});
		
	}
	
	/**
	 * @param jsonUserKeyArray json array string
	 * @param iHandlerNum i-th callback number
	 */
	public static void nm_mobilePlatform_getUserList(final String jsonUserKeyArray, final int iHandlerNum )
	{
		Log.i(TAG, "nm_mobilePlatform_getUserList");

		List<String> userKeyList = null;
		
		try {
			
			// jsonUserKeyArray must be a JSON array; its elements are treated as strings through
			// an unchecked cast.
			JSONArray array = new JSONArray(jsonUserKeyArray);
			
			userKeyList = (List)JsonHelper.toList(array);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		final int fHandlerNum = iHandlerNum;	

		MobilePlatform.getUserList(userKeyList, new UserListListener(){

			@Override
			public void onReceiveUserList(Result result , UserList userList) {

				StringBuilder res = new StringBuilder();
				addIntValue(res, fHandlerNum);
				addResultValue(res, result);

				if( userList != null ){

					List<User> uList = userList.getUserList();
					// A null or empty list writes only '0$' with no JSON string after it, so the
					// reader must check the count before reading further.
					if( uList != null && uList.size() > 0 ){

						addIntValue(res, uList.size());
						
						JSONArray users = new JSONArray();
						
						for( User  user : uList ){

							// Each user becomes one JSON object; org.json's put removes a key
							// whose value is null, so unset fields are absent rather than null.
							JSONObject profile = new JSONObject();
							try {
								profile.put("userKey", user.getUserKey());
								profile.put("nickName", user.getProfile().getNickname());
								profile.put("profileImageUrl", user.getProfile().getProfileImageUrl());
								profile.put("profileThumbnailImageUrl", user.getProfile().getProfileThumbnailImageUrl());
								profile.put("aboutMe", user.getProfile().getAboutMe());
								profile.put("phoneNumber", user.getProfile().getPhoneNumber());
								profile.put("pinId", user.getProfile().getPinId());
								profile.put("hashedUserKey", user.getProfile().getHashedUserKey());
								profile.put("messageBlocked", user.getProfile().getMessageBlocked());
								profile.put("supportedDevice", user.getProfile().getSupportedDevice());
								profile.put("messageUserKey", user.getProfile().getMessageUserKey());

							} catch (Exception e) {

								e.printStackTrace();
							}

							users.put(profile);
						}
						
						// The whole array follows the count as one length-prefixed string: two
						// users give '2$N$[{...},{...}]$', with N the length of the array text.
						addStringValue(res,users.toString());
						

					}else{
						addIntValue(res, 0);
					}


				}else{
					addIntValue(res, 0);
				}


				Log.i(TAG, "nm_mobilePlatform_getUserList_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_mobilePlatform_getUserList_callback",res.toString());				

			}});
		
	}
	
	/**
	 * @param searchType type object
	 * @param jsonDataArray json array string
	 * @param iHandlerNum i-th callback number
	 */
	public static void nm_mobilePlatform_getUserListWithSearchType(int searchType, final String jsonDataArray, final int iHandlerNum )
	{

		Log.i(TAG, "nm_mobilePlatform_getUserListWithSearchType");

		List<String> dataList = null;
		
		try {
			
			JSONArray array = new JSONArray(jsonDataArray);
			
			dataList = (List)JsonHelper.toList(array);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		final int fHandlerNum = iHandlerNum;	
		
		// searchType and the parsed strings are passed through. The answer is encoded exactly as
		// in nm_mobilePlatform_getUserList and sent under that method's callback name, so C#
		// handles both in one place.
		MobilePlatform.getUserList(searchType, dataList, new UserListListener(){

			@Override
			public void onReceiveUserList(Result result , UserList userList ) {

				StringBuilder res = new StringBuilder();
				addIntValue(res, fHandlerNum);
				addResultValue(res, result);


				if( userList != null ){

					List<User> uList = userList.getUserList();
					if( uList != null && uList.size() > 0 ){

						addIntValue(res, uList.size());
						
						JSONArray users = new JSONArray();
						
						for( User  user : uList ){

							JSONObject profile = new JSONObject();
							try {
								profile.put("userKey", user.getUserKey());
								profile.put("nickName", user.getProfile().getNickname());
								profile.put("profileImageUrl", user.getProfile().getProfileImageUrl());
								profile.put("profileThumbnailImageUrl", user.getProfile().getProfileThumbnailImageUrl());
								profile.put("aboutMe", user.getProfile().getAboutMe());
								profile.put("phoneNumber", user.getProfile().getPhoneNumber());
								profile.put("pinId", user.getProfile().getPinId());
								profile.put("hashedUserKey", user.getProfile().getHashedUserKey());
								profile.put("messageBlocked", user.getProfile().getMessageBlocked());
								profile.put("supportedDevice", user.getProfile().getSupportedDevice());
								profile.put("messageUserKey", user.getProfile().getMessageUserKey());

							} catch (Exception e) {

								e.printStackTrace();
							}

							users.put(profile);
						}
						
						addStringValue(res,users.toString());
						

					}else{
						addIntValue(res, 0);
					}

				}else{
					addIntValue(res, 0);
				}


				Log.i(TAG, "nm_mobilePlatform_getUserList_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_mobilePlatform_getUserList_callback",res.toString());


			}});
		
	}
	
	/**
	 * @param iHandlerNum i-th callback number
	 */
	public static void nm_mobilePlatform_getBuddyList(final int iHandlerNum )
	{

		Log.i(TAG, "nm_mobilePlatform_getBuddyList");

		final int fHandlerNum = iHandlerNum;
		
		MobilePlatform.getBuddyList(UnityPlayer.currentActivity, new BuddyListListener(){

			@Override
			public void onReceiveBuddyList(Result result , BuddyList buddyList ) {
				
				StringBuilder res = new StringBuilder();
				addIntValue(res, fHandlerNum);
				addResultValue(res, result);
				
				// Two sections follow the Result, played then unplayed, each a count and, when
				// nonzero, one JSON array string; a null buddyList writes '0$0$'.
				if( buddyList != null ){

					List<Buddy> playedUserList = buddyList.getPlayedList();
					if( playedUserList != null && playedUserList.size() > 0 ){

						addIntValue(res, playedUserList.size());

						JSONArray playedBuddys = new JSONArray();
						
						for( Buddy playedUser : playedUserList ){

							// Each buddy carries the same eleven keys as a user in
							// nm_mobilePlatform_getUserList.
							JSONObject profile = new JSONObject();
							try {
								profile.put("userKey", playedUser.getUserKey());
								profile.put("nickName", playedUser.getProfile().getNickname());
								profile.put("profileImageUrl", playedUser.getProfile().getProfileImageUrl());
								profile.put("profileThumbnailImageUrl", playedUser.getProfile().getProfileThumbnailImageUrl());
								profile.put("aboutMe", playedUser.getProfile().getAboutMe());
								profile.put("phoneNumber", playedUser.getProfile().getPhoneNumber());
								profile.put("pinId", playedUser.getProfile().getPinId());
								profile.put("hashedUserKey", playedUser.getProfile().getHashedUserKey());
								profile.put("messageBlocked", playedUser.getProfile().getMessageBlocked());
								profile.put("supportedDevice", playedUser.getProfile().getSupportedDevice());
								profile.put("messageUserKey", playedUser.getProfile().getMessageUserKey());

							} catch (Exception e) {

								e.printStackTrace();
							}
							
							playedBuddys.put(profile);

						}
						
						addStringValue(res,playedBuddys.toString());

					}else{
						addIntValue(res, 0);
					}

				}else{
					addIntValue(res, 0);
				}


				// The unplayed section is always written after the played one, whatever the played
				// count was, so the reader can rely on two counts.
				if( buddyList != null ){

					List<Buddy> unplayedUserList = buddyList.getUnplayedList();
					if( unplayedUserList != null && unplayedUserList.size() > 0 ){

						addIntValue(res, unplayedUserList.size());

						JSONArray unplayedBuddys = new JSONArray();
						
						for( Buddy unplayedUser : unplayedUserList ){

							JSONObject profile = new JSONObject();
							try {
								profile.put("userKey", unplayedUser.getUserKey());
								profile.put("nickName", unplayedUser.getProfile().getNickname());
								profile.put("profileImageUrl", unplayedUser.getProfile().getProfileImageUrl());
								profile.put("profileThumbnailImageUrl", unplayedUser.getProfile().getProfileThumbnailImageUrl());
								profile.put("aboutMe", unplayedUser.getProfile().getAboutMe());
								profile.put("phoneNumber", unplayedUser.getProfile().getPhoneNumber());
								profile.put("pinId", unplayedUser.getProfile().getPinId());
								profile.put("hashedUserKey", unplayedUser.getProfile().getHashedUserKey());
								profile.put("messageBlocked", unplayedUser.getProfile().getMessageBlocked());
								profile.put("supportedDevice", unplayedUser.getProfile().getSupportedDevice());
								profile.put("messageUserKey", unplayedUser.getProfile().getMessageUserKey());

							} catch (Exception e) {

								e.printStackTrace();
							}
							
							unplayedBuddys.put(profile);

						}
						
						addStringValue(res,unplayedBuddys.toString());

					}else{

						addIntValue(res, 0);
					}

				}else{
					addIntValue(res, 0);
				}


				Log.i(TAG, "nm_mobilePlatform_getBuddyList_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_mobilePlatform_getBuddyList_callback",res.toString());				

			}});
		
	}
	
	

	/**
	 * @param iHandlerNum i-th callback number
	 */
	public static void nm_mobilePlatform_getInviteList(final int iHandlerNum )
	{
		Log.i(TAG, "nm_mobilePlatform_getInviteList");
		
		final int fHandlerNum = iHandlerNum;	

		MobilePlatform.getInviteList(UnityPlayer.currentActivity, new UserListListener(){

			@Override
			public void onReceiveUserList(Result result , UserList userList) {

				StringBuilder res = new StringBuilder();
				addIntValue(res, fHandlerNum);
				addResultValue(res, result);

				if( userList != null ){

					List<User> uList = userList.getUserList();
					if( uList != null && uList.size() > 0 ){

						addIntValue(res, uList.size());
						
						JSONArray users = new JSONArray();
						
						for( User  user : uList ){

							// Invite entries carry only 'name', taken from the nickname, and
							// 'phoneNumber'.
							JSONObject profile = new JSONObject();
							try {
								profile.put("name", user.getProfile().getNickname());
								profile.put("phoneNumber", user.getProfile().getPhoneNumber());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							users.put(profile);

						}
						
						addStringValue(res,users.toString());

					}else{
						addIntValue(res, 0);
					}


				}else{
					// Same rule as the user lists: a null list writes only '0$'.
					addIntValue(res, 0);
				}


				Log.i(TAG, "nm_mobilePlatform_getInviteList_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_mobilePlatform_getInviteList_callback",res.toString());				


			}});
		
	}

	/**
	 * @param iHandlerNum i-th callback number
	 */
	public static void nm_mobilePlatform_addBuddyFromContacts(final int iHandlerNum )
	{

		Log.i(TAG, "nm_mobilePlatform_addBuddyFromContacts");
		
		final int fHandlerNum = iHandlerNum;	
		
		// The answer is handler number and Result.
		MobilePlatform.addBuddyFromContact(UnityPlayer.currentActivity, new AddBuddyFromContactListener(){

			@Override
			public void onReceive(Result result) {
				
				StringBuilder res = new StringBuilder();
				addIntValue(res, fHandlerNum);
				addResultValue(res, result);
				
				Log.i(TAG, "nm_mobilePlatform_addBuddyFromContacts_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_mobilePlatform_addBuddyFromContacts_callback",res.toString());	
				
			}});
		
	}
	
	/**
	 * @param userKey user key
	 * @param message messages string
	 * @param iHandlerNum i-th callback number
	 */
	public static void nm_mobilePlatform_sendMessage(String userKey, String message ,final int iHandlerNum )
	{
	
		Log.i(TAG, "nm_mobilePlatform_sendMessage");
		
		final int fHandlerNum = iHandlerNum;	
		
		// User key and message go to the platform unchanged; the answer is handler number and
		// Result.
		MobilePlatform.sendMessage(userKey, message, new SendMessageListener(){

			@Override
			public void onSend(Result result) {
				StringBuilder res = new StringBuilder();
				addIntValue(res, fHandlerNum);
				addResultValue(res, result);
				
				Log.i(TAG, "nm_mobilePlatform_sendMessage_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_mobilePlatform_sendMessage_callback",res.toString());	
				
			}}, null );

	}
	
	/**
	 * @param type code function
	 * @param jsonParamDic json string object parameter 
	 * @param jsonExtraDic json string object extra
	 * @param iHandlerNum handler number
	 */
	public static void nm_mobilePlatform_execute(final int type, final String jsonParamDic,final String jsonExtraDic,  final int iHandlerNum )
	{
		Log.i(TAG, "nm_mobilePlatform_execute");
		
		// Both dictionaries are parsed separately, so one that fails to parse stays null while the
		// other is still used.
		Map<String, Object> paramDic = null;
		
		try {
			JSONObject jsonParamObj = new JSONObject(jsonParamDic);
			paramDic = JsonHelper.toMap(jsonParamObj);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		Map<String, Object> extraDic = null;
		
		try {
			JSONObject jsonParamObj = new JSONObject(jsonExtraDic);
			extraDic = JsonHelper.toMap(jsonParamObj);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// type 0 is SEND_MESSAGE, 1 SHARE_SNS, 2 KAKAO_UNREGISTER; any other value keeps
		// SEND_MESSAGE.
		FunctionCode functionCode = FunctionCode.SEND_MESSAGE;
		
		if( type == 0 ){
			functionCode = FunctionCode.SEND_MESSAGE;
		}else if( type == 1 ){
			functionCode = FunctionCode.SHARE_SNS;
			
		}else if( type == 2 ){
			functionCode = FunctionCode.KAKAO_UNREGISTER;

		}
		
		final int fHandlerNum = iHandlerNum;
		
		ExecuteListener executeListener = new ExecuteListener() {

			@Override
			public void onCompleted(JSONObject result) {
				StringBuilder res = new StringBuilder();
				addIntValue(res, fHandlerNum);
				// The answer's JSON supplies the Result, with the fixed domain: 'response'
				// defaults to 65537 and 'message' to an empty string when missing. The raw JSON
				// follows, so C# gets both; a null answer gives a fixed failure Result and '0$$'.
				if (result != null) {
					addResultValue(res, new Result("NETMARBLES_SDK", result.optInt("response", 65537), result.optString("message")));
				}else {
					addResultValue(res, new Result("NETMARBLES_SDK", 65537, "Result is null"));
				}
				
				if( result != null ){
					addStringValue(res, result.toString());
				}else{
					addStringValue(res, null);
				}
				
				
				Log.i(TAG, "nm_mobilePlatform_execute_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_mobilePlatform_execute_callback",res.toString());
			}
		};
		
		// What is sent depends on the sign type held by Session as well as on the function code;
		// every branch passes the same listener.
		String signType = Session.getSignType();
		
		Bundle bundle = new Bundle();
		
		// Facebook messages: 'receiverId' from the parameters becomes 'to', while 'title' and
		// 'message' come from the extras. The extras map is then cleared, so only the bundle
		// carries data.
		if ( functionCode == FunctionCode.SEND_MESSAGE && signType.equalsIgnoreCase("facebook")) {
			String receiverId = (String) paramDic.get("receiverId");
			if (receiverId != null) bundle.putString("to", receiverId);
			
			String title = (String) extraDic.get("title");
			if (title != null) bundle.putString("title", title);
			
			String message = (String) extraDic.get("message");
			if (message != null) bundle.putString("message", message);
			
			extraDic = null;
			MobilePlatform.execute(UnityPlayer.currentActivity, functionCode, bundle, extraDic, executeListener);
			
		} else if ( functionCode == FunctionCode.SEND_MESSAGE && signType.equalsIgnoreCase("kakao")) {
			// Kakao messages: an 'image' value is a file path decoded into a Bitmap, and every
			// other String parameter goes into the bundle. decodeStream returns null for
			// undecodable data and a failed open leaves bitmap null; execute still runs.
			Bitmap bitmap = null;
			if( paramDic != null ){
				
				for(String key : paramDic.keySet() ){
					Object obj = (Object)paramDic.get(key);
					if( obj instanceof String ){
						if( key.equals("image")){
							
							String imageFilePath = (String)obj;
							
							if( imageFilePath != null ){
								try {
									FileInputStream in = new FileInputStream(imageFilePath);
									BufferedInputStream buf = new BufferedInputStream(in);
									bitmap = BitmapFactory.decodeStream(buf);
								}catch (Exception e) {
									e.printStackTrace();
								}
							}
							
						}else{
							bundle.putString(key, (String)obj);
						}
					}
				}
				
			}
			
			MobilePlatform.execute(UnityPlayer.currentActivity, functionCode, bundle, bitmap, executeListener);
			
		} else if ( functionCode == FunctionCode.SHARE_SNS && signType.equalsIgnoreCase("facebook")) {
			if( paramDic != null ){
				
				for(String key : paramDic.keySet() ){
					Object obj = (Object)paramDic.get(key);
					if( obj instanceof String ){
						bundle.putString(key, (String)obj);
					}
				}
				extraDic = null;
			}
			
			MobilePlatform.execute(UnityPlayer.currentActivity, functionCode, bundle, extraDic, executeListener);
			
		} else if ( functionCode == FunctionCode.SHARE_SNS && signType.equalsIgnoreCase("kakao")) {
			// Kakao sharing works like a kakao message, except that 'nickname' and 'coupon' are
			// kept out of the bundle and collected in tagDic.
			Bitmap bitmap = null;
			
			Map<String, String> tagDic = new HashMap<String, String>();
			
			if( paramDic != null ){
				
				for(String key : paramDic.keySet() ){
					Object obj = (Object)paramDic.get(key);
					if( obj instanceof String ){
						if( key.equals("image")){
							
							String imageFilePath = (String)obj;
							
							if( imageFilePath != null ){
								try {
									FileInputStream in = new FileInputStream(imageFilePath);
									BufferedInputStream buf = new BufferedInputStream(in);
									bitmap = BitmapFactory.decodeStream(buf);
								}catch (Exception e) {
									e.printStackTrace();
								}
							}
							
						}else if( key.equals("nickname")){
							tagDic.put("nickname", (String)obj);
						}else if( key.equals("coupon")){
							tagDic.put("coupon", (String)obj);
						}else{
							bundle.putString(key, (String)obj);	
						}
							
					}
				}
							
				// tagDic is written into paramDic only after the loop over paramDic's keys has
				// finished.
				if( tagDic.size() > 0 ){
					
					JSONObject jsonTagObj = new JSONObject((Map)tagDic);
					paramDic.put("tag", jsonTagObj.toString());
					
				}
			}
			
			MobilePlatform.execute(UnityPlayer.currentActivity, functionCode, bundle, bitmap, executeListener);
			
		} else if ( functionCode == FunctionCode.KAKAO_UNREGISTER && signType.equalsIgnoreCase("kakao")) {
			
			// Kakao unregister sends an empty bundle and no extras.
			extraDic = null;
			
			MobilePlatform.execute(UnityPlayer.currentActivity, functionCode, bundle, extraDic, executeListener);
			
		} else {
			// Every other pairing of function code and sign type, for example KAKAO_UNREGISTER
			// under a facebook sign-in, also sends an empty bundle and no extras.
			extraDic = null;
			MobilePlatform.execute(UnityPlayer.currentActivity, functionCode, bundle, extraDic, executeListener);
		}
	}
	


	/**
	 * @param iHandlerNum i-th callback number
	 */
	public static void nm_mobilePlatform_getChannelUser(final int iHandlerNum )
	{
		
		Log.i(TAG, "nm_mobilePlatform_getChannelUser");
		
		final int fHandlerNum = iHandlerNum;	
		
		MobilePlatform.getChannelUser(UnityPlayer.currentActivity, new ChannelUserListener(){
			
			@Override
			public void onReceiveChannelUser(Result ressult, ChannelUser channelUser ) {

				// Twelve strings follow the Result: user key, channel user key, nickname, image
				// URL, two blanks, phone number, five blanks; a null channelUser writes twelve
				// '0$$'.
				StringBuilder res = new StringBuilder();
				addIntValue(res, fHandlerNum);
				addResultValue(res,ressult);

				// fields the channel user does not provide are sent empty
				if( channelUser != null ){

					addStringValue(res, channelUser.getUserKey());
					addStringValue(res, channelUser.getChannelUserKey());
					addStringValue(res, channelUser.getProfile().getNickname());
					addStringValue(res, channelUser.getProfile().getProfileImageUrl());
					addStringValue(res, null);
					addStringValue(res, null);
					addStringValue(res, channelUser.getProfile().getPhoneNumber());
					addStringValue(res, null);
					addStringValue(res, null);
					addStringValue(res, null);
					addStringValue(res, null);
					addStringValue(res, null);

				}else{
					addStringValue(res, null);
					addStringValue(res, null);
					addStringValue(res, null);
					addStringValue(res, null);
					addStringValue(res, null);
					addStringValue(res, null);
					addStringValue(res, null);
					addStringValue(res, null);
					addStringValue(res, null);
					addStringValue(res, null);
					addStringValue(res, null);
					addStringValue(res, null);

				}


				Log.i(TAG, "nm_mobilePlatform_getChannelUser_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_mobilePlatform_getChannelUser_callback",res.toString());	
				
			}

			@Override
			public void onReceiveChannelUser(Result result, JSONObject channelUser) {
				// The JSON form reuses the model form through kakaoUser on success:
				// {'user_id':12,'nickname':'a'} goes out as user and channel key '12', nickname
				// 'a' and an empty image URL. On failure the null branch writes twelve empty
				// strings.
				onReceiveChannelUser(result, result.isSuccess() ? kakaoUser(channelUser, new ChannelUser()) : null);
			}
		});
		
	}
	
	/**
	 * @param channelCode channel code object
	 * @param iHandlerNum i-th callback number
	 */
	public static void nm_mobilePlatform_getChannelUserWithChannelCode(String channelCode, final int iHandlerNum )
	{

		Log.i(TAG, "nm_mobilePlatform_getChannelUserWithChannelCode");
		
		final int fHandlerNum = iHandlerNum;	
		
		// Builds the same twelve-string payload as nm_mobilePlatform_getChannelUser and sends it
		// under that method's callback name.
		MobilePlatform.getChannelUser(UnityPlayer.currentActivity, new ChannelUserListener(){
			
			@Override
			public void onReceiveChannelUser(Result ressult, ChannelUser channelUser ) {

				StringBuilder res = new StringBuilder();
				addIntValue(res, fHandlerNum);
				addResultValue(res,ressult);

				// fields the channel user does not provide are sent empty
				if( channelUser != null ){

					addStringValue(res, channelUser.getUserKey());
					addStringValue(res, channelUser.getChannelUserKey());
					addStringValue(res, channelUser.getProfile().getNickname());
					addStringValue(res, channelUser.getProfile().getProfileImageUrl());
					addStringValue(res, null);
					addStringValue(res, null);
					addStringValue(res, channelUser.getProfile().getPhoneNumber());
					addStringValue(res, null);
					addStringValue(res, null);
					addStringValue(res, null);
					addStringValue(res, null);
					addStringValue(res, null);

				}else{
					addStringValue(res, null);
					addStringValue(res, null);
					addStringValue(res, null);
					addStringValue(res, null);
					addStringValue(res, null);
					addStringValue(res, null);
					addStringValue(res, null);
					addStringValue(res, null);
					addStringValue(res, null);
					addStringValue(res, null);
					addStringValue(res, null);
					addStringValue(res, null);

				}


				Log.i(TAG, "nm_mobilePlatform_getChannelUser_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_mobilePlatform_getChannelUser_callback",res.toString());	
				
			}

			@Override
			public void onReceiveChannelUser(Result result, JSONObject channelUser) {
				// Same kakao mapping as in nm_mobilePlatform_getChannelUser.
				onReceiveChannelUser(result, result.isSuccess() ? kakaoUser(channelUser, new ChannelUser()) : null);
			}
		});

	}
	
	/**
	 * @param channelCode channel code object
	 * @param jsonChannelUserKeyArray json array string
	 * @param iHandlerNum i-th callback number
	 */
	public static void nm_mobilePlatform_getChannelUserList(final String channelCode, final String jsonChannelUserKeyArray, final int iHandlerNum )
	{
		
		Log.i(TAG, "nm_mobilePlatform_getChannelUserList");

		List<String> channelUserKeyList = null;
		
		try {
			
			JSONArray array = new JSONArray(jsonChannelUserKeyArray);
			
			// The key array is parsed like the user-key array in nm_mobilePlatform_getUserList,
			// with an unchecked cast to strings.
			channelUserKeyList = (List)JsonHelper.toList(array);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		final int fHandlerNum = iHandlerNum;
		
		MobilePlatform.getChannelUserList(channelUserKeyList, new ChannelUserListListener(){
			
			@Override
			public void onReceiveChannelUserList(Result ressult, ChannelUserList channelUserList) {
				
				StringBuilder res = new StringBuilder();
				addIntValue(res, fHandlerNum);
				addResultValue(res, ressult);

				if( channelUserList != null ){

					List<ChannelUser> _channelUserList = channelUserList.getChannelUserList();

					// A null or empty list writes only '0$'; otherwise the count and one JSON
					// array string follow.
					if( _channelUserList != null && _channelUserList.size() > 0 ){

						addIntValue(res, _channelUserList.size());
						
						JSONArray users = new JSONArray();

						for( ChannelUser channelUser : _channelUserList ){

							// Channel users carry five keys: userKey, channelUserKey, nickName,
							// profileImageUrl and phoneNumber.
							JSONObject profile = new JSONObject();
							try {
								profile.put("userKey", channelUser.getUserKey());
								profile.put("channelUserKey", channelUser.getChannelUserKey());
								profile.put("nickName", channelUser.getProfile().getNickname());
								profile.put("profileImageUrl", channelUser.getProfile().getProfileImageUrl());
								profile.put("phoneNumber", channelUser.getProfile().getPhoneNumber());

							} catch (Exception e) {

								e.printStackTrace();
							}
							
							users.put(profile);

						}
			 
						addStringValue(res, users.toString());
						
					}else{
						addIntValue(res, 0);
					}

				}else{
					addIntValue(res, 0);
				}


				Log.i(TAG, "nm_mobilePlatform_getChannelUserList_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_mobilePlatform_getChannelUserList_callback",res.toString());	


			}});
		
	}
	
	/**
	 * @param iHandlerNum i-th callback number
	 */
	public static void nm_mobilePlatform_getChannelBuddyList(final int iHandlerNum )
	{
		
		Log.i(TAG, "nm_mobilePlatform_getChannelBuddyList");
		
		final int fHandlerNum = iHandlerNum;	
		
		MobilePlatform.getChannelBuddyList(UnityPlayer.currentActivity, new ChannelBuddyListListener(){
			
			@Override
			public void onReceiveChannelBuddyList(Result ressult, ChannelBuddyList channelBuddyList) {
				
				StringBuilder res = new StringBuilder();
				addIntValue(res, fHandlerNum);
				addResultValue(res, ressult);

				// Played then unplayed sections, as in nm_mobilePlatform_getBuddyList, but each
				// buddy carries only userKey, nickName, profileImageUrl and phoneNumber.
				if( channelBuddyList != null ){

					List<ChannelBuddy> playedUserList = channelBuddyList.getPlayedList();

					if( playedUserList != null && playedUserList.size() > 0 ){

						addIntValue(res, playedUserList.size());

						JSONArray playedUsers = new JSONArray();
						
						for( ChannelBuddy playedUser: playedUserList ){

							JSONObject profile = new JSONObject();
							try {
								profile.put("userKey", playedUser.getUserKey());
								profile.put("nickName", playedUser.getProfile().getNickname());
								profile.put("profileImageUrl", playedUser.getProfile().getProfileImageUrl());
								profile.put("phoneNumber", playedUser.getProfile().getPhoneNumber());

							} catch (Exception e) {

								e.printStackTrace();
							}
							
							playedUsers.put(profile);

						}
						
						addStringValue(res, playedUsers.toString());
						

					}else{
						addIntValue(res, 0);
					}

				}else{
					addIntValue(res, 0);
				}


				if( channelBuddyList != null ){

					List<ChannelBuddy> unplayedUserList = channelBuddyList.getUnplayedList();

					if( unplayedUserList != null && unplayedUserList.size() > 0 ){

						addIntValue(res, unplayedUserList.size());
						
						JSONArray unplayedUsers = new JSONArray();

						for( ChannelBuddy unplayedUser : unplayedUserList ){

							JSONObject profile = new JSONObject();
							try {
								profile.put("userKey", unplayedUser.getUserKey());
								profile.put("nickName", unplayedUser.getProfile().getNickname());
								profile.put("profileImageUrl", unplayedUser.getProfile().getProfileImageUrl());
								profile.put("phoneNumber", unplayedUser.getProfile().getPhoneNumber());

							} catch (Exception e) {

								e.printStackTrace();
							}
							
							unplayedUsers.put(profile);

						}
						
						addStringValue(res, unplayedUsers.toString());
						

					}else{
						addIntValue(res, 0);
					}

				}else{
					addIntValue(res, 0);
				}


				Log.i(TAG, "nm_mobilePlatform_getChannelBuddyList_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_mobilePlatform_getChannelBuddyList_callback",res.toString());	


			}

			@Override
			public void onReceiveChannelBuddyList(Result result, JSONObject channelBuddyList) {
				// kakaoBuddyList turns a failed answer into null, which writes '0$0$'; a success
				// with two played friends and none unplayed gives '2$N$[...]$0$'.
				onReceiveChannelBuddyList(result, kakaoBuddyList(result, channelBuddyList));
			}
		});
		
	}
	
	/**
	 * @param channelCode channel code object
	 * @param iHandlerNum i-th callback number
	 */
	public static void nm_mobilePlatform_getChannelBuddyListWithChannelCode(String channelCode, final int iHandlerNum )
	{
		
		Log.i(TAG, "nm_mobilePlatform_getChannelBuddyListWithChannelCode");
		
		final int fHandlerNum = iHandlerNum;	
		
		// Same encoding and callback name as nm_mobilePlatform_getChannelBuddyList.
		MobilePlatform.getChannelBuddyList(UnityPlayer.currentActivity, new ChannelBuddyListListener(){
			
			@Override
			public void onReceiveChannelBuddyList(Result ressult, ChannelBuddyList channelBuddyList) {
				
				StringBuilder res = new StringBuilder();
				addIntValue(res, fHandlerNum);
				addResultValue(res, ressult);

				if( channelBuddyList != null ){

					List<ChannelBuddy> playedUserList = channelBuddyList.getPlayedList();

					if( playedUserList != null && playedUserList.size() > 0 ){

						addIntValue(res, playedUserList.size());

						JSONArray playedUsers = new JSONArray();
						
						for( ChannelBuddy playedUser: playedUserList ){

							JSONObject profile = new JSONObject();
							try {
								profile.put("userKey", playedUser.getUserKey());
								profile.put("nickName", playedUser.getProfile().getNickname());
								profile.put("profileImageUrl", playedUser.getProfile().getProfileImageUrl());
								profile.put("phoneNumber", playedUser.getProfile().getPhoneNumber());

							} catch (Exception e) {

								e.printStackTrace();
							}
							
							playedUsers.put(profile);

						}
						
						addStringValue(res, playedUsers.toString());
						

					}else{
						addIntValue(res, 0);
					}

				}else{
					addIntValue(res, 0);
				}


				if( channelBuddyList != null ){

					List<ChannelBuddy> unplayedUserList = channelBuddyList.getUnplayedList();

					if( unplayedUserList != null && unplayedUserList.size() > 0 ){

						addIntValue(res, unplayedUserList.size());
						
						JSONArray unplayedUsers = new JSONArray();

						for( ChannelBuddy unplayedUser : unplayedUserList ){

							JSONObject profile = new JSONObject();
							try {
								profile.put("userKey", unplayedUser.getUserKey());
								profile.put("nickName", unplayedUser.getProfile().getNickname());
								profile.put("profileImageUrl", unplayedUser.getProfile().getProfileImageUrl());
								profile.put("phoneNumber", unplayedUser.getProfile().getPhoneNumber());

							} catch (Exception e) {

								e.printStackTrace();
							}
							
							unplayedUsers.put(profile);

						}
						
						addStringValue(res, unplayedUsers.toString());
						

					}else{
						addIntValue(res, 0);
					}

				}else{
					addIntValue(res, 0);
				}


				Log.i(TAG, "nm_mobilePlatform_getChannelBuddyList_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_mobilePlatform_getChannelBuddyList_callback",res.toString());	


			}

			@Override
			public void onReceiveChannelBuddyList(Result result, JSONObject channelBuddyList) {
				// Same kakao mapping as nm_mobilePlatform_getChannelBuddyList.
				onReceiveChannelBuddyList(result, kakaoBuddyList(result, channelBuddyList));
			}
		});
		
	}


	/**
	 * @param channelCode channel code object
	 * @param iHandlerNum i-th callback number
	 */
	public static void nm_mobilePlatform_addBuddyFromChannel(String channelCode, final int iHandlerNum )
	{
		
		Log.i(TAG, "nm_mobilePlatform_addBuddyFromChannel");
		
		final int fHandlerNum = iHandlerNum;	
		
		// The answer is handler number and Result.
		MobilePlatform.addBuddyFromChannel(UnityPlayer.currentActivity, new AddBuddyFromChannelListener(){
			@Override
			public void onReceive(Result ressult) {
				StringBuilder res = new StringBuilder();
				addIntValue(res, fHandlerNum);
				addResultValue(res, ressult);

				Log.i(TAG, "nm_mobilePlatform_addBuddyFromChannel_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_mobilePlatform_addBuddyFromChannel_callback",res.toString());	
			}
		});
		
	}

	public static void nm_mobilePlatform_requestEventViewData(final int handlerNum){
		Log.i(TAG, "nm_mobilePlatform_requestEventViewData");
		
		MobilePlatform.requestEventViewData(UnityPlayer.currentActivity, new RequestEventViewDataListener() {
			@Override
			public void onReceived(Result result, List<EventViewData> rewardViewDataList) {
				StringBuilder res = new StringBuilder();
				// handlerNum is final in the signature, so the listener reads it directly.
				addIntValue(res, handlerNum);
				addResultValue(res, result);
				// A null or empty list writes only '0$'; otherwise the count and one JSON array
				// string follow.
				if( rewardViewDataList != null && rewardViewDataList.size() > 0 ){
					addIntValue(res, rewardViewDataList.size());
					JSONArray eventViewDataJSONArray = new JSONArray();
					
					for (EventViewData eventViewData : rewardViewDataList) {
						JSONObject eventViewDataJSONObject = new JSONObject();
						try {
							// Content and link types are sent as their toString text, the three
							// flags as JSON booleans.
							eventViewDataJSONObject.put("endDate", eventViewData.getEndDate());
							eventViewDataJSONObject.put("priority", eventViewData.getPriority());
							eventViewDataJSONObject.put("startDate", eventViewData.getStartDate());
							eventViewDataJSONObject.put("content", eventViewData.getContent());
							eventViewDataJSONObject.put("contentType", eventViewData.getContentType().toString());
							eventViewDataJSONObject.put("endDateText", eventViewData.getEndDateText());
							eventViewDataJSONObject.put("link", eventViewData.getLink());
							eventViewDataJSONObject.put("linkButtonTitle", eventViewData.getLinkButtonTitle());
							eventViewDataJSONObject.put("linkType", eventViewData.getLinkType().toString());
							eventViewDataJSONObject.put("listImageURL", eventViewData.getListImageURL());
							eventViewDataJSONObject.put("title", eventViewData.getTitle());
							eventViewDataJSONObject.put("useEndDate", eventViewData.isUseEndDate());
							eventViewDataJSONObject.put("useHotIcon", eventViewData.isUseHotIcon());
							eventViewDataJSONObject.put("useLinkButton", eventViewData.isUseLinkButton());
							
							eventViewDataJSONArray.put(eventViewDataJSONObject);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					addStringValue(res, eventViewDataJSONArray.toString());
				}
				else {
					addIntValue(res, 0);
				}
				
				Log.i(TAG, "nm_mobilePlatform_requestEventViewData : " + res);
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_mobilePlatform_requestEventViewData_callback",res.toString());	
				
			}
		});
	}
	
	/**
	 * 모바일 본인 인증 인터페이스
	 * @param isPcAccount whether the account is a PC account
	 * @param handlerNum i-th callback number
	 */
	public static void nm_mobilePlatform_mobileSelfAuth(boolean isPcAccount, final int handlerNum) {
		Log.i(TAG, "nm_mobilePlatform_mobileSelfAuth");
		
		// isPcAccount goes to the platform unchanged; the answer is handler number and Result.
		MobilePlatform.mobileSelfAuth(UnityPlayer.currentActivity, isPcAccount,  new SelfAuthListener() {
			
			@Override
			public void onSelfAuthed(Result result) {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addResultValue(res, result);
				
				Log.i(TAG, "nm_mobilePlatform_mobileSelfAuth_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_mobilePlatform_mobileSelfAuth_callback",res.toString());		
			}
		});
	}
}
