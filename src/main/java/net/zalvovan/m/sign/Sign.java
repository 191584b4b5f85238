/*
 * Defines the operations each sign-in channel implementation provides: setup, sign-in and
 * sign-out, account edits, token refresh, cookies and activity-result handling. Concrete
 * subclasses are loaded by name through SignFactory, and the string constants here are the channel
 * names callers pass to it. Most operations report back through a listener argument, while getters
 * such as getChannelData, getCookies and getPinId return state held by the implementation.
 */
package net.zalvovan.m.sign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.Map;

import net.zalvovan.m.sign.listener.AddInfoListener;
import net.zalvovan.m.sign.listener.ChannelDataListener;
import net.zalvovan.m.sign.listener.DisconnectFromChannelListener;
import net.zalvovan.m.sign.listener.InitializeListener;
import net.zalvovan.m.sign.listener.ModifyIdListener;
import net.zalvovan.m.sign.listener.ModifyPasswordListener;
import net.zalvovan.m.sign.listener.ModifyPhoneNumberListener;
import net.zalvovan.m.sign.listener.SelfAuthListener;
import net.zalvovan.m.sign.listener.SignInListener;
import net.zalvovan.m.sign.listener.SignOutListener;
import net.zalvovan.m.sign.listener.SignUpListener;
import net.zalvovan.m.sign.model.ChannelData;
import net.zalvovan.m.sign.storage.SDCardCommonFileStorage;

import org.json.JSONObject;

public abstract class Sign {
		
	/**
	 * Library version that the static getVersion reports under the "sign-api" key.
	 */
	public static final String VERSION = "2.2.2_r1";
	public static final String NETMARBLES = "netmarbles";
	public static final String NETMARBLEPC = "netmarblepc";
	public static final String ONLYNETMARBLES = "onlynetmarbles";
	public static final String ONLYNETMARBLEPC = "onlynetmarblepc";
	public static final String FACEBOOK = "facebook";
	public static final String KAKAO = "kakao";
	public static final String GOOGLE = "google";
	public static final String QIHOO360 = "qihoo360";
	public static final String DEVICE = "device";

	
	
	public abstract String getVersion();
	
	/**
	 * Adds this library's version to the caller's map and returns that same map; a null map comes
	 * back as null, so callers can chain the call without a check.
	 */
	public static Map<String, String> getVersion(Map<String, String> libraryVersions) {
		
		if (libraryVersions != null) {
			libraryVersions.put("sign-api", VERSION);
		}
		
		return libraryVersions;
	}
	
	public abstract void initialize(Activity activity, String serviceCode, final InitializeListener listener);	
	
	public abstract void getChannelData(Activity activity, ChannelDataListener listener);
	
	public abstract boolean getMobileVerification();
	
	public abstract ChannelData getChannelData();
	
	public abstract void modifyPassword(Activity activity, ModifyPasswordListener listener);
	
	public abstract void modifyId(Activity activity, ModifyIdListener modifyIdListener);
	
	public abstract void modifyPhoneNumber(Activity activity, ModifyPhoneNumberListener modifyPhoneNumberListener);
	
	public abstract void signUp(Activity activity, SignUpListener listener);
	
	public abstract void autoSignIn(String pinId, SignInListener signInListener);
	
	public abstract void autoSignIn(SignInListener signInListener);
	
	public abstract void signIn(Activity activity, SignInListener signInListener);
	
	public abstract void signIn(Activity activity, String id, String password, SignInListener signInListener);
	
	public abstract void signIn(Activity activity, String id, String password, String pinId, SignInListener signInListener);
	
	public abstract void refreshToken(SignInListener signInListener);
	
	public abstract void signOut(final Context context, SignOutListener signOutListener);
	
	public abstract void addInfo(Activity activity, String serviceCode, AddInfoListener addInfoListener);
		
	public abstract void disconnetFromChannel(DisconnectFromChannelListener disconnetFromChannelListener);	
	
	public abstract void mobileSelfAuth(Activity activity, boolean isSignUp, SelfAuthListener listener);

	/**
	 * Takes the activity along with the result values, unlike SignController.onActivityResult,
	 * which receives only the three result arguments.
	 */
	public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
	
	public abstract boolean isSigned(Context context);
	
	public abstract List<String> getCookies();
	
	public abstract List<String> getCookiesWithoutDomain();
	
	public abstract String getCn();
	
	public abstract JSONObject getServerData();

	public abstract void showStipulation(Activity activity);
	
	public abstract void showPolicy(Activity activity);
	
	public abstract void destroy(Context context);
	
	public abstract String getPinId();
		
	public abstract void closeChannelSession();
	
	/**
	 * Not abstract and returns null by default, so only subclasses that have such a client need to
	 * override it; callers must handle null.
	 */
	public Object getGoogleAPIClient() {
		return null;
	}
	
	/**
	 * Reads the channel code saved for the given service code, using a new SDCardCommonFileStorage
	 * on each call; being static, it works before any Sign instance exists.
	 */
	public static String getChannelName(String serviceCode) {
		
		SDCardCommonFileStorage sdCardCommonFileStorage = new SDCardCommonFileStorage();
		return sdCardCommonFileStorage.loadChannelCode(serviceCode);
	}
}
