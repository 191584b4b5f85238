package net.zalvovan.m.platform.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.zalvovan.m.Session;
import net.zalvovan.m.channel.Channel;
import net.zalvovan.m.channel.callback.ExecuteCallback;
import net.zalvovan.m.channel.callback.GetChannelBuddyListCallback;
import net.zalvovan.m.channel.callback.GetChannelUserCallback;
import net.zalvovan.m.channel.callback.GetChannelUserListCallback;
import net.zalvovan.m.channel.model.ChannelUserList;
import net.zalvovan.m.community.Community;
import net.zalvovan.m.community.callback.OnAddGroupCallback;
import net.zalvovan.m.community.callback.OnSendGroupTalkCallback;
import net.zalvovan.m.platform.api.Result;
import net.zalvovan.m.platform.api.exception.ZalvovanException;
import net.zalvovan.m.platform.api.exception.ZalvovanIllegalStateException;
import net.zalvovan.m.platform.api.exception.ZalvovanNullPointerException;
import net.zalvovan.m.platform.api.listener.ChannelBuddyListListener;
import net.zalvovan.m.platform.api.listener.ChannelUserListListener;
import net.zalvovan.m.platform.api.listener.ChannelUserListener;
import net.zalvovan.m.platform.api.listener.ExecuteListener;
import net.zalvovan.m.platform.api.listener.SendMessageListener;
import net.zalvovan.m.platform.api.model.ChannelBuddy;
import net.zalvovan.m.platform.api.model.ChannelBuddyList;
import net.zalvovan.m.platform.api.model.ChannelProfile;
import net.zalvovan.m.platform.api.model.ChannelUser;
import net.zalvovan.m.platform.sign.Sign;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes platform calls to the channel registered for the current sign key and reports usage
 * beacons through ZalvovanLog. A "netmarbles" sign key is always served by the "facebook"
 * channel.
 */
public class Manager {
	
	static Context applicationContext = null;

	/**
	 * sendTalk accepts only state 3 and throws in any other state.
	 */
	public int state = 0;

	private Community community = null;
	private Map<String, Channel> channels = null;
	private Sign sign = null;
	private String nickname = null;
	private String userKey = null;
	
	/**
	 * This is the key into channels. When it is null or empty, execute throws, and the getChannel*
	 * methods return without ever calling their listener.
	 */
	private String curSignKey = null;
	
	/**
	 * Checks community, listener and state first and throws if any fails. Empty cn or message is
	 * reported as 86017 through the listener instead. Otherwise it adds a group for cn, then sends
	 * the talk to the returned groupSeq. Every path calls the listener exactly once.
	 */
	public void sendTalk(final String cn, final String message, final SendMessageListener listener,
	        Object extraInfo) throws ZalvovanException {
		
		if( null == community) {
			throw new ZalvovanIllegalStateException("Invalid State");
		}
		if( null == listener) {
			throw new ZalvovanNullPointerException("listener is Null");
		}
		if( 3 != state) {
			throw new ZalvovanIllegalStateException("Invalid State");
		}
		
		if( null == cn || 0 == cn.length()) {
			Result sendTalkResult = new Result("NETMARBLES_SDK", 86017, "cn is null");
			listener.onSend(sendTalkResult);
			return;
		}
		
		if( null == message || 0 == message.length()) {
			Result sendTalkResult = new Result("NETMARBLES_SDK", 86017, "message is null");
			listener.onSend(sendTalkResult);
		} else {
			// This is built before addGroupCallback because that callback captures it.
			OnSendGroupTalkCallback sendGroupTalkCallback = new OnSendGroupTalkCallback() {
				
				@Override
				public void onReceive(int resultCode, long clientTalkSeq, long talkSeq) {
					
					if(0 == resultCode) {
						Result sendTalkResult = new Result("NETMARBLES_SDK", 0, "Success");
						listener.onSend(sendTalkResult);
						
						// Zalvovan Push Talk 보내기 Beacon
						JSONArray jsonArray = new JSONArray();
						jsonArray.put(cn);
						// The success beacon lists the receiver as a one-element JSON array, for
						// example cn "x" gives ["x"].
						ZalvovanLog.sendMessage(applicationContext, jsonArray.toString(), null, "001");
					} else {
						// 65538 means the server rejected the talk, and the server code is
						// appended to the message. 65537 means the group step failed or the send
						// could not be started.
						Result sendTalkResult = new Result("NETMARBLES_SDK", 65538, "send talk failure. : " + Integer.toString(resultCode));
						listener.onSend(sendTalkResult);
					}
				}
			};
			
			OnAddGroupCallback addGroupCallback = new OnAddGroupCallback() {
				
				@Override
				public void onReceive(int resultCode, long groupSeq, String description) {
					
					if(0 == resultCode) {
						
						if( true != Manager.sendGroupTalk(Manager.getGameCode(), groupSeq, message, 3, 0L, sendGroupTalkCallback) ) {
							Result sendTalkResult = new Result("NETMARBLES_SDK", 65537, "Send talk fail");
							listener.onSend(sendTalkResult);
						}
						
					} else {
						Result sendTalkResult = new Result("NETMARBLES_SDK", 65537, "Add group fail : " + Integer.toString(resultCode));
						listener.onSend(sendTalkResult);
					}
				}
			};
			
			// A false return means the request never started, so no callback will arrive and
			// failure is reported here.
			if( true != addGroup(cn, null, null, addGroupCallback) ) {
				Result sendTalkResult = new Result("NETMARBLES_SDK", 65537, "Add group fail");
				listener.onSend(sendTalkResult);
			}
		}
	}


	/**
	 * Returns null for the "netmarbles" sign type or when no channel matches it. Only a non-empty
	 * URI is logged. This reads Session.getSignType(), not curSignKey.
	 */
	public String getExecuteUri() {
		String uri = null;
		
		String signType = Session.getSignType();
		if (signType.equals("netmarbles")) {
			return uri;
		}
		
		Channel channel = channels.get(signType);
		if (channel == null) {
			return uri;
		}
		
		uri = channel.getExecuteUri();
		if (uri != null && uri.length() > 0) {
			ZalvovanLog.getExecuteUri(null, uri);
		}
		
		return uri;
	}
	
	public void execute(final Activity activity, String functionCode, final Bundle parameters, Object extraInfo, final ExecuteListener listener)
	        throws ZalvovanException {
		
		// A final copy is needed so the anonymous callback can read it.
		final String functionCode_inner = functionCode;
		
		if (listener == null) {
			throw new ZalvovanNullPointerException("listener is Null");
		}
		ExecuteCallback callback = new ExecuteCallback() {
			@Override
			public void onCompleted(JSONObject response) {
				final JSONObject extraData = response;
				// The listener is called before any beacon and receives null responses unchanged.
				// Beacons follow only when "response" is 0. optInt returns -1 when the field is
				// missing, which counts as failure.
				listener.onCompleted(response);
				
				if (extraData != null) {
					
					if (functionCode_inner.equals("send_message")) {
						int result = extraData.optInt("response", -1);
						if (result == 0) {
							if (Session.getSignType().equals("kakao")) {
								// "receiverId" is the fallback when the parameters carry no "to".
								String to = parameters.getString("to");
								if (to == null) {
									to = parameters.getString("receiverId");
								}
								
								String receiver;
								// The kakao beacon gets an empty string, not an empty array, when
								// there is no receiver.
								if (TextUtils.isEmpty(to)) {
									receiver = "";
								} else {
									JSONArray jsonArray = new JSONArray();
									jsonArray.put(to);
									receiver = jsonArray.toString();
								}

								String executeUrl = parameters.getString("executeurl");
								
								ZalvovanLog.sendMessage(activity, receiver, executeUrl, "003");
							} else {
								String to = parameters.getString("to");
								if (to == null) {
									to = parameters.getString("receiverId");
								}

								String executeUrl = parameters.getString("executeurl");
								
								String receiver;
								// With no explicit receiver, the ids come from the response
								// instead. The scan stops at the first missing index, and empty
								// ids are skipped without stopping it. For example, to[0]="a",
								// to[1]="" and to[2]="b" with no to[3] give ["a","b"]. If nothing
								// is found, receiver stays the original null or "".
								if (TextUtils.isEmpty(to)) {
									// Collect the invited ids returned as "to[0]", "to[1]", ...
									JSONArray jsonArray = new JSONArray();
									boolean isLoop = true;
									int index = 0;
									while(isLoop) {
										String key = "to[" + index++ + "]";
										if(extraData.has(key)) {
											String friendId = extraData.optString(key);
											if(!TextUtils.isEmpty(friendId)) {
												jsonArray.put(friendId);
											}
										} else {
											isLoop = false;
										}
									}
									if (jsonArray.length() > 0) {
										receiver = jsonArray.toString();
									} else {
										receiver = to;
									}
								} else {
									JSONArray jsonArray = new JSONArray();
									jsonArray.put(to);
									receiver = jsonArray.toString();
								}
								
								ZalvovanLog.sendMessage(activity, receiver, executeUrl, "002");
							}
						}
					} else if (functionCode_inner.equals("share_sns")) {
						int result = extraData.optInt("response", -1);
						if (result == 0) {
							if (Session.getSignType().equals("kakao")) {
								ZalvovanLog.postStory(activity, "003");
							} else {
								ZalvovanLog.postStory(activity, "002");
							}
						}
					} else if (functionCode_inner.equals("kakao_get_execute_uri")) {
						int result = extraData.optInt("response", -1);
						if (result == 0) {
							// optString yields "" for a missing key, so the length check also
							// filters that case.
							String uri = extraData.optString("uri");
							if (uri != null && uri.length() > 0) {
								ZalvovanLog.getExecuteUri(activity, uri);
							}
						}
					} else if (functionCode_inner.equals("kakao_unregister")) {
						int result = extraData.optInt("response", -1);
						if (result == 0) {
							ZalvovanLog.unregister(activity);
						}
					}
					
				}
			}
		};

		// This check runs after the callback is built, so a missing listener is reported before a
		// bad state.
		if( curSignKey == null || null == channels || curSignKey.length() == 0 ) {
			throw new ZalvovanIllegalStateException("Invalid State");
		}
		
		
		String signKey = curSignKey;
		if( curSignKey.equals("netmarbles") ) {
			signKey = "facebook";
		}
		
		Channel channel = channels.get(signKey);
		
		if( null != channel) {
			// The kakao channel gets no cookie and no channel data.
			if(signKey.equals("kakao")){
				channel.execute(null, activity, functionCode, parameters, extraInfo, null, callback);
			}else{
				JSONObject channelData = getChannelData();
				if (Session.isLogging()) {
					System.out.println(channelData);
				}
				channel.execute(getCookieWithoutDomain(), activity, functionCode, parameters, extraInfo, channelData, callback);
			}
		} else {
			// With no channel for the key, the listener gets null instead of an error result.
			listener.onCompleted(null);
		}
	}

	public void getChannelUser(final Activity activity, final ChannelUserListener listener) throws ZalvovanException {
		if( null == listener) {
			throw new ZalvovanNullPointerException("listener is Null");
		}
		
		GetChannelUserCallback callback = new GetChannelUserCallback() {
			public void onReceive(Result result, net.zalvovan.m.channel.model.ChannelUser user) {
				if (result.isSuccess()) {
					ChannelProfile profile = new ChannelProfile();
					profile.setNickname(user.nickname);
					profile.setPhoneNumber(user.mobileNumber);
					profile.setProfileImageUrl(user.profileImageUrl);
					ChannelUser info = new ChannelUser();
					// The platform user key comes from Manager.getCn(), not from the channel user.
					info.setUserKey(Manager.getCn());
					info.setChannelUserKey(user.channelUserKey);
					info.setProfile(profile);
					listener.onReceiveChannelUser(result, info);
					
					ZalvovanLog.getUser(activity, "002");
				} else {
					listener.onReceiveChannelUser(result, (ChannelUser) null);
				}
			}
		};
		
		// This returns without notifying the listener.
		if( null == curSignKey || null == channels || curSignKey.length() == 0 ) {
			return;
		}
		
		// The kakao path hands the raw JSON response to the listener. A missing "response" or, on
		// failure, "message" raises JSONException and is reported as 69634. The beacon is sent for
		// any parsed code, success or not.
		if(curSignKey.equals("kakao")) {
			final String functionCode = "get_user";
			ExecuteCallback executeCallback = new ExecuteCallback() {
				@Override
				public void onCompleted(JSONObject response) {
					
					try {
						int code = response.getInt("response");
						if(code == 0) {
							Result getUserResult = new Result("NETMARBLES_SDK", 0, "Success");
							listener.onReceiveChannelUser(getUserResult, response);
						} else {
							String message = response.getString("message");
							// A non-zero code is the kakao code itself, reported under
							// "KAKAO_SDK".
							Result getUserResult = new Result("KAKAO_SDK", code, message);
							listener.onReceiveChannelUser(getUserResult, response);
						}
						
						ZalvovanLog.getUser(activity, "003");
					} catch (JSONException e) {
						e.printStackTrace();
						Result getUserResult = new Result("NETMARBLES_SDK", 69634, e.getMessage());
						listener.onReceiveChannelUser(getUserResult, response);
					}
				}
			};
			
			Channel channel = channels.get(curSignKey);
			channel.execute(null, activity, functionCode, null, null, null, executeCallback);
		}
		else {
			String signKey = curSignKey;
			if( curSignKey.equals("netmarbles") ) {
				signKey = "facebook";
			}
			
			Channel channel = channels.get(signKey);
			if( channel != null )
			{
				if(signKey.equals("google")) 
				{
					net.zalvovan.m.sign.Sign iSign = sign.getSignObject();
					if( iSign.getGoogleAPIClient() == null )
						channel.setGoogleAPIClient(iSign.getGoogleAPIClient());
				}
				
				channel.getChannelUser(getCookieWithoutDomain(), activity, getChannelData(), callback); 
			} else 
			{
				// 81921 means no channel is registered for this sign key.
				Result result = new Result("NETMARBLES_SDK", 81921, "not supported method");
				listener.onReceiveChannelUser(result, (ChannelUser) null);
			}
		}
		
	}
	

	public void getChannelUserList(List<String> channelUserKeys, final ChannelUserListListener listener)
	        throws ZalvovanException {
		
		if( null == listener) {
			throw new ZalvovanNullPointerException("listener is Null");
		}
		
		GetChannelUserListCallback callback = new GetChannelUserListCallback() {
			
			public void onReceive(Result result, ChannelUserList requestInfos) {
				// Only cn and channelUserKey are copied, and these users carry no profile.
				if(result.isSuccess()) {
					net.zalvovan.m.platform.api.model.ChannelUserList info = new net.zalvovan.m.platform.api.model.ChannelUserList();
					List<ChannelUser> users = new ArrayList<ChannelUser>();
					for (net.zalvovan.m.channel.model.ChannelUser temp : requestInfos.infos) {
						ChannelUser user = new ChannelUser();
						user.setUserKey(temp.cn);
						user.setChannelUserKey(temp.channelUserKey);
						users.add(user);
					}

					info.setChannelUserList(users);
					
					listener.onReceiveChannelUserList(result, info);
				} else {
					listener.onReceiveChannelUserList(result , null);
				}
			}
		};		
		
		// This returns without notifying the listener.
		if( null == curSignKey || null == channels || curSignKey.length() == 0 ) {
			return;
		}
		
		String signKey = curSignKey;
		if( curSignKey.equals("netmarbles") ) {
			signKey = "facebook";
		}
		
		Channel channel = channels.get(signKey);
		
		if( null != channel ) {
			// Comma-separated list of the requested channel user keys
			String keyList = null;

			// For keys ["a","b","c"] the result is "a,b,c". An empty list leaves keyList null, and
			// null is what gets passed on.
			for (String key : channelUserKeys) {
				if (null == keyList) {
					keyList = new String();
				}
				
				if (0 != keyList.length()) {
					keyList += ",";
				}
				
				keyList += key;
			}
			
			channel.getChannelUsers(getCookieWithoutDomain(), keyList, callback);
		} else {
			Result result = new Result("NETMARBLES_SDK", 81921, "Not supported method");
			listener.onReceiveChannelUserList(result, null);
		}
	}

	
	public void getChannelBuddyList(final Activity activity, final ChannelBuddyListListener listener) throws ZalvovanException {
		if( null == listener) {
			throw new ZalvovanNullPointerException("listener is Null");
		}
		
		GetChannelBuddyListCallback callback = new GetChannelBuddyListCallback() {
			
			public void onReceive(Result result, net.zalvovan.m.channel.model.ChannelBuddyList channelBuddyList) 
			{	
				// Played and unplayed buddies are mapped the same way. The beacon reports the two
				// list sizes after the listener has been called.
				if (result.isSuccess()) {
					ChannelBuddyList info = new ChannelBuddyList();
					
					List<ChannelBuddy> playedFriendsInfo = new ArrayList<ChannelBuddy>();
					
					for (net.zalvovan.m.channel.model.ChannelBuddy temp : channelBuddyList.playedList) {
						ChannelProfile profile = new ChannelProfile() ;
						profile.setNickname(temp.nickname);
						profile.setPhoneNumber(temp.mobileNumber);
						profile.setProfileImageUrl(temp.profileImageUrl);
						
						ChannelBuddy user = new ChannelBuddy();
						user.setUserKey(temp.cn);
						user.setChannelUserKey(temp.channelUserKey);
						user.setProfile(profile);
						
						playedFriendsInfo.add(user);
					}

					info.setPlayedList(playedFriendsInfo);
					
					List<ChannelBuddy> unplayedFriendsInfo = new ArrayList<ChannelBuddy>();
					
					for (net.zalvovan.m.channel.model.ChannelBuddy temp : channelBuddyList.unplayedList) {
						ChannelProfile profile = new ChannelProfile();
						profile.setNickname(temp.nickname);
						profile.setPhoneNumber(temp.mobileNumber);
						profile.setProfileImageUrl(temp.profileImageUrl);
						
						ChannelBuddy user = new ChannelBuddy();
						user.setUserKey(temp.cn);
						user.setChannelUserKey(temp.channelUserKey);
						user.setProfile(profile);
						
						unplayedFriendsInfo.add(user);
					}

					info.setUnplayedList(unplayedFriendsInfo);
					
					listener.onReceiveChannelBuddyList(result, info);
					
					ZalvovanLog.getBuddyList(activity, playedFriendsInfo.size(), unplayedFriendsInfo.size(), "002");
				} else {
					listener.onReceiveChannelBuddyList(result , (ChannelBuddyList) null);
				}
			}
		};		
		
		// This returns without notifying the listener.
		if( null == curSignKey || null == channels || curSignKey.length() == 0 ) {
			return;
		}
		
		
		if(curSignKey.equals("kakao")) {
			final String functionCode = "get_buddy_list";
			ExecuteCallback executeCallback = new ExecuteCallback() {
				@Override
				public void onCompleted(JSONObject response) {
					
					try {
						int code = response.getInt("response");
						if(code == 0) {
							Result getBuddyListResult = new Result("NETMARBLES_SDK", 0, "Success");
							listener.onReceiveChannelBuddyList(getBuddyListResult, response);
						} else {
							String message = response.getString("message");
							Result getBuddyListResult = new Result("KAKAO_SDK", code, message);
							listener.onReceiveChannelBuddyList(getBuddyListResult, response);
						}
						
						// Unlike getChannelUser, the kakao beacon is sent only on success.
						// app_friends_info counts as played and friends_info as not played, and a
						// missing array counts as 0.
						if (code == 0) {
							JSONArray app_friends_info = response.optJSONArray("app_friends_info");
							int play_count = 0;
							if (app_friends_info != null) {
								play_count = app_friends_info.length();
							}

							JSONArray friends_info = response.optJSONArray("friends_info");
							int not_play_count = 0;
							if (friends_info != null) {
								not_play_count = friends_info.length();
							}
							
							ZalvovanLog.getBuddyList(activity, play_count, not_play_count, "003");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Result getBuddyListResult = new Result("NETMARBLES_SDK", 69634, e.getMessage());
						listener.onReceiveChannelBuddyList(getBuddyListResult, response);
					}
				}
			};
			
			Channel channel = channels.get(curSignKey);
			channel.execute(null, activity, functionCode, null, null, null, executeCallback);
		}
		else {
			String signKey = curSignKey;
			if( curSignKey.equals("netmarbles") ) {
				signKey = "facebook";
			}
			
			Channel channel = channels.get(signKey);
			if( channel != null )
			{
				if(signKey.equals("google")) 
				{
					net.zalvovan.m.sign.Sign iSign = sign.getSignObject();
					if( iSign.getGoogleAPIClient() == null )
						channel.setGoogleAPIClient(iSign.getGoogleAPIClient());
				}
				channel.getChannelBuddies(getCookieWithoutDomain(), activity, getChannelData(), callback);
			} else
			{
				Result result = new Result("NETMARBLES_SDK", 81921, "Not supported method");
				listener.onReceiveChannelBuddyList(result, (ChannelBuddyList) null);
			}
		}
	}
	
}
