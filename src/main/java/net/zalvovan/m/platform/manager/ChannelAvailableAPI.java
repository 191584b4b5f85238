/*
 * Holds one fixed list of allowed API names per login channel and answers whether a given API may
 * be called. initialze picks the list that matches the channel string and copies it into a
 * HashSet. isAvailable then looks names up in that set by exact, case-sensitive match. Until
 * initialze has run, isAvailable answers false, so initialze must come first; calling it again
 * replaces the set for the new channel.
 */
package net.zalvovan.m.platform.manager;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ChannelAvailableAPI {
    

	/**
	 * Names allowed on the netmarblepc channel. It is the only list with mobileSelfAuth and the
	 * google, onlynetmarblepc and onlynetmarbles sign-in variants, and it has none of the setUser
	 * entries.
	 */
	private final String[] netmarblesPcAPI = new String[] {
		"persistedSignIn",
		"signIn",
		"signInChannel_netmarblepc",
		"signInChannel_onlynetmarblepc",
		"signInChannel_onlynetmarbles",
		"signInChannel_google",
		"signOut",
		"signUp",
		"modifyId",
		"modifyPassword",
		"modifyPhoneNumber",
		"showPolicy",
		"showStipulation",
		"createBanner",
		"createPopup",
		"showCoupon",
		"showAchievement",
		"showConsult",
		"showReview",
		"detectHackTool",
		"sendGameLog",
		"sendPush",
		"getPushNotification",
		"enablePushNotification",
		"access",
		"setNickname",
		"getUserLinkedState",
		"getUser",
		"getUserList",
		"getInviteList",
		"addBuddyFromContact",
		"getBuddyList",
		"sendTalk",
		"getUserToken",
		"unregister",
		"sendMessage",
		"login",
		"mobileSelfAuth",
		"showFreeCharge",
		"requestEventViewData",
		"requestEventReward"
	};
    
	/**
	 * Names for the netmarbles channel. initialze also uses this list for any channel string it
	 * does not recognise. It includes setUser, setUser_0 and setUser_1 but not setUser_2.
	 */
	private final String[] netmarblesAPI = new String[] {
		"persistedSignIn",
		"signIn",
		"signInChannel_netmarbles",
		"signOut",
		"signUp",
		"modifyId",
		"modifyPassword",
		"modifyPhoneNumber",
		"showPolicy",
		"showStipulation",
		"createBanner",
		"createPopup",
		"showCoupon",
		"showAchievement",
		"showConsult",
		"showReview",
		"detectHackTool",
		"sendGameLog",
		"sendPush",
		"getPushNotification",
		"enablePushNotification",
		"access",
		"setNickname",
		"getUserLinkedState",
		"setUser",
		"setUser_0",
		"setUser_1",
		"getUser",
		"getUserList",
		"getInviteList",
		"addBuddyFromContact",
		"getBuddyList",
		"sendTalk",
		"getUserToken",
		"unregister",
		"sendMessage",
		"login",
		"showFreeCharge",
		"requestEventViewData",
		"requestEventReward"
	};
	
	/**
	 * Names for the facebook channel: every netmarbles name, plus setUser_2, the facebook sign-in,
	 * execute and channel-side calls such as getChannelUser, addBuddyFromChannel and
	 * disconnectFromChannel.
	 */
	private final String[] facebookAPI = new String[] {
		"persistedSignIn",
		"signIn",
		"signInChannel_netmarbles",
		"signInChannel_facebook",
		"signOut",
		"signUp",
		"modifyId",
		"modifyPassword",
		"modifyPhoneNumber",
		"showPolicy",
		"showStipulation",
		"createBanner",
		"createPopup",
		"showCoupon",
		"showAchievement",
		"showConsult",
		"showReview",
		"detectHackTool",
		"sendGameLog",
		"sendPush",
		"getPushNotification",
		"enablePushNotification",
		"access",
		"setNickname",
		"getUserLinkedState",
		"setUser",
		"setUser_0",
		"setUser_1",
		"setUser_2",
		"getUser",
		"getUserList",
		"getInviteList",
		"addBuddyFromContact",
		"getBuddyList",
		"sendTalk",
		"execute",
		"getChannelUser",
		"getChannelUserList",
		"getChannelBuddyList",
		"addBuddyFromChannel",
		"getUserToken",
		"unregister",
		"sendMessage",
		"login",
		"disconnectFromChannel",
		"showFreeCharge",
		"requestEventViewData",
		"requestEventReward"
	};
	
	/**
	 * Names for the kakao channel. It has no plain signIn, signUp or account-editing calls, and it
	 * is the only list with postStory.
	 */
	private final String[] kakaoAPI = new String[] {
			"persistedSignIn",
			"signInChannel_kakao",
			"signOut",
			"createBanner",
			"createPopup",
			"showCoupon",
			"showAchievement",
			"showConsult",
			"showReview",
			"detectHackTool",
			"sendGameLog",
			"sendPush",
			"getPushNotification",
			"enablePushNotification",
			"getChannelUser",
			"getChannelBuddyList",
			"execute",
			"getUserToken",
			"getUser",
			"getBuddyList",
			"unregister",
			"sendMessage",
			"postStory",
			"login",
			"showFreeCharge",
		    "requestEventViewData",
		    "requestEventReward"
	};
	/**
	 * Set built by initialze from one of the arrays above. It is null until then, and isAvailable
	 * treats null as nothing available.
	 */
	private Set<String> availableAPI = null;
	
	/**
	 * Matches the channel with exact equals, so a null currentChannel throws NullPointerException,
	 * and a name that differs in case, such as "Kakao", gets the netmarbles list. Example: after
	 * initialze("kakao"), isAvailable("signIn") is false; after any unknown channel it is true.
	 */
	public void initialze(String currentChannel)
	{
		if(currentChannel.equals("netmarbles"))
			availableAPI = new HashSet<String>(Arrays.asList(netmarblesAPI));
		else if(currentChannel.equals("netmarblepc"))
			availableAPI = new HashSet<String>(Arrays.asList(netmarblesPcAPI));
		else if(currentChannel.equals("facebook"))
			availableAPI = new HashSet<String>(Arrays.asList(facebookAPI));
		else if(currentChannel.equals("kakao"))
			availableAPI = new HashSet<String>(Arrays.asList(kakaoAPI));
		else
			availableAPI = new HashSet<String>(Arrays.asList(netmarblesAPI));
	}
	
	public boolean isAvailable(String api)
	{
		// Because && binds tighter than ?:, the set is checked only when it exists and api is
		// neither null nor empty. Otherwise the result is false, as for isAvailable("") or any
		// call made before initialze.
		return (availableAPI != null) &&  (!TextUtils.isEmpty(api)) ? availableAPI.contains(api) : false;
	}
}
