package net.zalvovan.m.platform.manager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.zalvovan.m.Session;
import net.zalvovan.m.channel.Channel;
import net.zalvovan.m.channel.callback.ExecuteCallback;
import net.zalvovan.m.channel.kakao.impl.KakaoAdapter;
import net.zalvovan.m.community.Community;
import net.zalvovan.m.community.callback.OnAccessCallback;
import net.zalvovan.m.community.callback.OnGetBlockBuddyListCallback;
import net.zalvovan.m.community.callback.OnGetBuddyListCallback;
import net.zalvovan.m.community.callback.OnGetBuddyPlayedGameCallback;
import net.zalvovan.m.community.callback.OnSetNicknameCallback;
import net.zalvovan.m.community.data.buddy.BlockBuddy;
import net.zalvovan.m.community.data.buddy.BlockBuddyList;
import net.zalvovan.m.community.data.buddy.BuddyPlayedGame;
import net.zalvovan.m.community.data.buddy.BuddyPlayedGameList;
import net.zalvovan.m.customersupport.CustomerSupport;
import net.zalvovan.m.log.NMLog;
import net.zalvovan.m.platform.api.Log;
import net.zalvovan.m.platform.api.Popup;
import net.zalvovan.m.platform.api.Result;
import net.zalvovan.m.platform.api.exception.ZalvovanException;
import net.zalvovan.m.platform.api.exception.ZalvovanIllegalStateException;
import net.zalvovan.m.platform.api.exception.ZalvovanNullPointerException;
import net.zalvovan.m.platform.api.listener.AccessListener;
import net.zalvovan.m.platform.api.listener.BuddyListListener;
import net.zalvovan.m.platform.api.listener.CustomerSupportListener;
import net.zalvovan.m.platform.api.listener.DetectHackToolListener;
import net.zalvovan.m.platform.api.listener.EnablePushNotificationListener;
import net.zalvovan.m.platform.api.listener.GetPushNotificationListener;
import net.zalvovan.m.platform.api.listener.ModifyPhoneNumberListener;
import net.zalvovan.m.platform.api.listener.SendPushListener;
import net.zalvovan.m.platform.api.listener.SetNicknameListener;
import net.zalvovan.m.platform.api.listener.SetUserListener;
import net.zalvovan.m.platform.api.listener.SignUpListener;
import net.zalvovan.m.platform.api.listener.UserLinkedStateListener;
import net.zalvovan.m.platform.api.model.Buddy;
import net.zalvovan.m.platform.api.model.BuddyList;
import net.zalvovan.m.platform.api.model.Profile;
import net.zalvovan.m.platform.api.model.UserLinkedState;
import net.zalvovan.m.platform.freecharge.FreeChargeImpl;
import net.zalvovan.m.platform.sign.Sign;
import net.zalvovan.m.platform.sign.listener.AddInfoListener;
import net.zalvovan.m.platform.sign.listener.SetUserFacebookIdListener;
import net.zalvovan.m.platform.sign.network.SignCallback;
import net.zalvovan.m.push.gcm.Push;
import net.zalvovan.m.push.listener.GetRegistedDataListener;
import net.zalvovan.m.push.listener.UpdatePushListener;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes platform calls by sign key. When curSignKey is "kakao", requests use userKey and the
 * "kakao" entry of channels. Any other key uses getCn() and the cookies.
 */
public class Manager {

	private Community community = null;
	
	private Map<String, Channel> channels = null;
	
	private Sign sign = null;
    
    private String nickname = null;
    
    private String userKey = null;
    
    private String curSignKey = null;
    
	public void showCustomerSupport(final Activity activity, String page, final CustomerSupportListener customerServiceListener) {
		
		net.zalvovan.m.customersupport.CustomerSupportListener listener = new net.zalvovan.m.customersupport.CustomerSupportListener() {

			@Override
			public void onCompleted(Result result, JSONObject json) {
				customerServiceListener.onCompleted(result);
			}
		};
		
		Map<String, Object> params = new HashMap<String, Object>();
		
		
		// Both branches send pinId. Only non-"kakao" sign keys add consultCn.
		if(curSignKey.equals("kakao")){
			params.put("pinId", getPinId());
		}else{
			params.put("pinId", getPinId());
			params.put("consultCn", sign.getCn());
		}
		
		params.put("urlparam", page);
		
		
		CustomerSupport.showConsult(activity, params, listener);
	}
	
	
	public void showReview(final Activity activity, final CustomerSupportListener customerServiceListener) {
		net.zalvovan.m.customersupport.CustomerSupportListener listener = new net.zalvovan.m.customersupport.CustomerSupportListener() {

			@Override
			public void onCompleted(Result result, JSONObject json) {
				customerServiceListener.onCompleted(result);
			}
		};

		final Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("pinId", getPinId());
		
		// This branches on Session.getSignType(), not curSignKey as the other methods do.
		if(Session.getSignType().equals("kakao")){
					
					// Re-signs in first and ignores the returned object. The access token is read
					// afterwards from the "kakao" channel data.
					KakaoAdapter.persistedSignIn(activity.getApplicationContext(), new ExecuteCallback() {
						
						@Override
						public void onCompleted(JSONObject obj) {

							// The channel data is read and the review opened on the UI thread,
							// since the sign-in callback's thread is not fixed here.
							activity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Channel channelData = channels.get("kakao");
									JSONObject resultJson = channelData.getChannelData();
									
									try {
										String accessToken = resultJson.getString("accessToken");
										params.put("accessToken",accessToken);
										params.put("sdkver", channelData.getChannelVersion());
									} catch (JSONException e) {
										e.printStackTrace();
									}

									ApplicationInfo ai = null;
									try {
										ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
									} catch (PackageManager.NameNotFoundException e) {
										e.printStackTrace();
									}
									String clientId = ai.metaData.getString("kakao.client.id");
									params.put("client_id",clientId);
									
									CustomerSupport.showReview(activity, params, listener);
									
								}
							});
						}
					});
					
		}else{
			params.put("consultCn", sign.getCn());
			CustomerSupport.showReview(activity, params, listener);
		}
	}
	

	public void showFreeCharge(Activity activity, Popup.ShowViewListener showViewListener) {
		FreeChargeImpl.getInstance().showFreeCharge(activity, showViewListener);
	}
    
    
    /**********************************************************************************************
     * Detect Hack Tool
     **********************************************************************************************
     * @throws ZalvovanException */
    public void detectHackTool(Activity activity, int monitorType, DetectHackToolListener listener) throws ZalvovanException {    	
    	// Always reports code 0 with a null second argument. activity and monitorType are not
    	// read.
    	listener.onDetected(new Result("NETMARBLES_SDK", 0, "Do not detect"), null);
	}


	/**********************************************************************************************
     * Send Game Log
     **********************************************************************************************
     * @throws ZalvovanException */
	public void sendGameLog(Context context, Map<String, Object> reqParams) throws ZalvovanException {
    	if (context == null) {
    		Log.i("Manager", "[sendGameLog] " + "context is null.");
    		return;
    	}
    	
    	// Both early returns skip sending without notifying the caller. Nothing is sent either
    	// while curSignKey is null.
    	if (reqParams == null || reqParams.size() == 0) {
    		Log.i("Manager", "[sendGameLog] " + "parameter is empty.");
    		return;
    	}
    	
    	if(curSignKey != null ){
    		
    		String cn = null;
    		// For "kakao" the channel user id is userKey, otherwise the cn. A null id is sent as
    		// "".
    		if(curSignKey.equals("kakao")){
    			cn = this.userKey;
    		}else{
    			cn = getCn();
    		}
    		if (cn == null) {
    			cn = "";
    		}
    		
    		if (Session.isLogging()) {
    			Log.d("cn", ""+cn);
    		}

    		// This changes the caller's map. A caller's I_GameCode is kept, but I_ChannelUserId
    		// and I_ConnectIP are always overwritten.
    		if (!reqParams.containsKey("I_GameCode")) {
    			String gameCode = getGameCode();
    			reqParams.put("I_GameCode", gameCode);
    		}
    		
    		if (cn == null || cn.length() == 0) {
    			reqParams.put("I_ChannelUserId", "");
    		}
    		else {
    			reqParams.put("I_ChannelUserId", cn);
    		}
    		
    		// IP 값은 0으로 채움
    		reqParams.put("I_ConnectIP", "0");
    		
    		NMLog.sendGameLog(context, reqParams, "netmarbles");
    	}
     }
     
    
    /**********************************************************************************************
     * Manager Push
     **********************************************************************************************
     * @throws ZalvovanException */
    public void sendPush(final Context context, Map<String, Object> reqParams, final SendPushListener listener) throws ZalvovanException {    	
    	if (null == listener) {
    		throw new ZalvovanNullPointerException("listener is Null");
    	}
    	
    	
    	// This changes the caller's map. serviceCode, channelCode and userKey always replace any
    	// caller values.
    	reqParams.put("serviceCode", getGameCode());
    	
    	if(curSignKey.equals("kakao")){
        	
    		reqParams.put("channelCode", "kakao");
    		reqParams.put("userKey", userKey);
    		
    		Channel channelData = channels.get("kakao");
    		JSONObject resultJson = channelData.getChannelData();
    		
    		// Both values sit in one try. If accessToken is absent, sdkVersion is skipped as well.
    		try {
    			String accessToken = resultJson.getString("accessToken");
    			reqParams.put("accessToken",accessToken);
    			reqParams.put("sdkVersion", channelData.getChannelVersion());
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    		
    		ApplicationInfo ai = null;
    		try {
    			ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
    		} catch (PackageManager.NameNotFoundException e) {
    			e.printStackTrace();
    		}
    		// appId comes from the manifest meta-data key "kakao.client.id".
    		String clientId = ai.metaData.getString("kakao.client.id");
    		reqParams.put("appId",clientId);
    		
    		  net.zalvovan.m.push.listener.SendPushListener pushListener = new net.zalvovan.m.push.listener.SendPushListener() {
    			  
    			  @Override
          		public void onSend(Result result) {
          			listener.onSend(result);
          		}
    		  };
    		  
    		  // The "kakao" path sends no cookies. The other path sends getCookie().
    		  Push.sendPush(context, null, reqParams, pushListener);
    	}
    	else{
    		
            reqParams.put("channelCode", "netmarbles");
            reqParams.put("userKey", getCn());
            
    		List<String> cookies = getCookie();		
    		net.zalvovan.m.push.listener.SendPushListener pushListener = new net.zalvovan.m.push.listener.SendPushListener() {
    			
          		@Override
          		public void onSend(Result result) {
          			listener.onSend(result);          			
          		}
          		
          	};
          	
          	Push.sendPush(context, cookies, reqParams, pushListener);
    	}
    	
	}
     
	public void getPushNotification(Context context, final GetPushNotificationListener listener) throws ZalvovanException {    	
    	if (null == listener){
    		throw new ZalvovanNullPointerException("listener is Null");
    	}
    	
    	Push.getRegistedData(context, new GetRegistedDataListener() {
			
    		
			@Override
			public void onReceived(Result result, JSONObject resJSON) {
				if (result.isSuccess()) {
					boolean isPushNotification = false;

					// 값이 1이면 수신거부
					int nData = resJSON.optInt("PushAllowFlag", 1);
					if (1 != nData) {
						isPushNotification = true;
					}
					
					listener.onGetPushNotification(result, isPushNotification);
				}
				else {
					// On failure the flag is always reported as false, whatever the server stored.
					listener.onGetPushNotification(result, false);
				}
			}
			
		});
    }
    
    public void enablePushNotification(Context context, boolean enable, final EnablePushNotificationListener listener) throws ZalvovanException {    	
    	if (null == listener) {
    		throw new ZalvovanNullPointerException("listener is Null");
    	}
    	
    	// "kakao" updates by userKey with no cookies. Others update by cn with cookies from
    	// getCookieWithoutDomain().
    	if(curSignKey.equals("kakao")){
        	Push.update(context, null, userKey, enable, new UpdatePushListener() {
        		
        		@Override
        		public void onUpdated(Result result) {
        			listener.onEnablePushNotification(result);
        		}
        		
        	});
    	}
    	else{
    		Push.update(context, getCookieWithoutDomain(), getCn(), enable, new UpdatePushListener()  {
    			
    			@Override
    			public void onUpdated(Result result) {
    				listener.onEnablePushNotification(result);
    			}
    			
    		});
    	}
    }
    

    /**********************************************************************************************
     * Community
     **********************************************************************************************
     * @throws ZalvovanException */
    public void access(final Activity activity, final AccessListener listener) throws ZalvovanException {
    	if (null == community) {
    		throw new ZalvovanIllegalStateException("Invalid State");
    	}
    	
    	if (null == listener) {
    		throw new ZalvovanNullPointerException("listener is Null");
    	}
    	
		String cn = getCn();
    	if (null == cn) {
    		throw new ZalvovanIllegalStateException("Invalid State");
    	}
    	
    	OnAccessCallback callback = new OnAccessCallback() {
    		
    		@Override
    		public void onReceive(int errorCode, String cn, String nickname) {
    			
    			// Stores the nickname before errorCode is checked, so it is updated on failure
    			// too.
    			Manager.this.setNickname(nickname);
    			
    			if (0 == errorCode) {
    				Result result = new Result("NETMARBLES_SDK", 0, "Success");
    				listener.onAccess(result, nickname);
    				
    				// Logged only on success, after the listener has run.
    				ZalvovanLog.access(activity);
    			}
    			else {
    				// A service error is 65538 with the service code in the message. A request
    				// that never started is 65537 with Error.getLastError().
    				Result result = new Result("NETMARBLES_SDK", 65538, "Service Error : " + Integer.toString(errorCode)); 
    				listener.onAccess(result, nickname);
    			}
    		}
    		
    	};
    	
    	boolean res = access(activity, callback);
    	if (! res) {
    		Result result = new Result("NETMARBLES_SDK", 65537, Integer.toString(net.zalvovan.m.community.Error.getLastError()));
    		listener.onAccess(result, null);
    	}
    }
    
    public void setNickname(final Activity activity, final SetNicknameListener listener) throws ZalvovanException {
    	if (null == community) {
    		throw new ZalvovanIllegalStateException("Invalid State");
    	}
    	
    	if (null == listener) {
    		throw new ZalvovanNullPointerException("listener is Null");
    	}
    	
    	String cn = getCn();
    	if (null == cn) {
    		throw new ZalvovanIllegalStateException("Invalid State");
    	}
    	
    	OnSetNicknameCallback callback = new OnSetNicknameCallback() {
    		
    		@Override
    		public void onReceive(int errorCode) {
    			
    			if (0 == errorCode) {
    				Result result = new Result("NETMARBLES_SDK", 0, "Success");
    				listener.onCreate(result);
    			}
    			else {
    				// Every nonzero errorCode is reported as 69635 "User canceled", whatever the
    				// cause.
    				Result result = new Result("NETMARBLES_SDK", 69635, "User canceled");
    				listener.onCreate(result);
    			}
    			
    			if (0 == errorCode) {
    				ZalvovanLog.setNickname(activity);
    			}
    		}
    		
    	};
    	
    	boolean defaultCheck = false;
    	String emailId = sign.getEmailId();
    	String facebookId = sign.getFacebookId();
    	String nickname = getNickname();
    	// The default flag is true only when there is no email id, a facebook id exists and no
    	// nickname is set yet.
    	if ((null == emailId || 0 == emailId.length()) && (null != facebookId && 0 != facebookId.length()) && (null == nickname || 0 == nickname.length())) {
    		defaultCheck = true;
    	}
    	
    	community.setNickname(activity, getCookie(), defaultCheck, callback);
    }
    
    
    /**********************************************************************************************
     * Linked State
     **********************************************************************************************/
    private void getBuddyListForZalvovan(final Activity activity, final BuddyListListener listener) {
		// Builds the buddy list from three chained requests: blocked users (2), then buddies who
		// played this game (3), then all buddies (4). Each request starts only from the previous
		// one's success callback. So blockList is complete before either later list is filtered,
		// and the played list is set before step (4) reads it. The first failure reports once with
		// a null list and ends the chain.
		final String gameCode = getGameCode();
		
    	// Shared across the three callbacks, which is why these are final locals and not
    	// per-callback state.
    	final Set<String> blockList = new HashSet<String>();
		final BuddyList buddyListModel = new BuddyList();
    	
    	// (4) 전체 버디 조회 콜백
    	final OnGetBuddyListCallback allBuddyListCallback = new OnGetBuddyListCallback() {
    		
			@Override
			public void onReceive(int errorCode, net.zalvovan.m.community.data.buddy.BuddyList buddyList) {
				if (0 != errorCode) {
					
					// Error 5377 is reported as 69633 and every other nonzero code as 65537. The
					// raw code is kept as the message. The same mapping repeats in the other two
					// callbacks.
					int resultCode = 65537;
					
					if (5377 == errorCode) {
    					resultCode = 69633;
    				}
					
					Result result = new Result("NETMARBLES_SDK", resultCode, Integer.toString(errorCode));
					listener.onReceiveBuddyList(result, null);
					return;
				}
				
				List<Buddy> unplayedList = new ArrayList<Buddy>();
    			List<Buddy> playedList = buddyListModel.getPlayedList();
				
				// (5) 차단 사용자가 아닌 버디 중 게임 버디는 프로필을 채우고, 나머지는 미플레이 목록에 넣음
				for (net.zalvovan.m.community.data.buddy.Buddy b : buddyList.infos) {
					boolean isBuddy = false;
					if (! blockList.contains(b.profile.cn)) {
						for (Buddy playedBuddy : playedList) {
							if (! b.profile.cn.equals(playedBuddy.getUserKey())) {
								continue;
							}
							isBuddy = true;
							playedBuddy.setProfile(new Profile());
							playedBuddy.getProfile().setAboutMe(b.profile.introduceText);
							playedBuddy.getProfile().setNickname(b.profile.nickname);
							playedBuddy.getProfile().setProfileImageUrl(b.profile.profileImage);
							playedBuddy.getProfile().setProfileThumbnailImageUrl(b.profile.profileThumbnailImage);
							playedBuddy.getProfile().setMessageUserKey(b.profile.cn);
							break;
						}
						// A played buddy whose cn is missing from the full list keeps no profile,
						// because only matched entries get setProfile.
						if (! isBuddy) {
							Buddy unplayedBuddy = new Buddy(b.profile.cn, new Profile());
							unplayedBuddy.getProfile().setAboutMe(b.profile.introduceText);
							unplayedBuddy.getProfile().setNickname(b.profile.nickname);
							unplayedBuddy.getProfile().setProfileImageUrl(b.profile.profileImage);
							unplayedBuddy.getProfile().setProfileThumbnailImageUrl(b.profile.profileThumbnailImage);
							unplayedBuddy.getProfile().setMessageUserKey(b.profile.cn);
							unplayedList.add(unplayedBuddy);
						}
					}
				}
				
				buddyListModel.setUnplayedList(unplayedList);
				
				Result result = new Result("NETMARBLES_SDK", 0, "Success");
				listener.onReceiveBuddyList(result, buddyListModel);
				
			}
    		
    	};
    	
    	// (3) 게임 버디 조회 콜백
    	final OnGetBuddyPlayedGameCallback playedListCallback = new OnGetBuddyPlayedGameCallback() {
    		
			@Override
			public void onReceive(int errorCode, BuddyPlayedGameList buddyPlayedGameList) {
				
				if (0 != errorCode) {
					
					int resultCode = 65537;
					
					if (5377 == errorCode) {
    					resultCode = 69633;
    				}
					
					Result result = new Result("NETMARBLES_SDK", resultCode, Integer.toString(errorCode));
					listener.onReceiveBuddyList(result, null);
					return;
				}
				
				List<Buddy> playedList = new ArrayList<Buddy>();
				for (BuddyPlayedGame b : buddyPlayedGameList.infos) {
					if (! blockList.contains(b.cn)) {
						Buddy playedBuddy = new Buddy();
						playedBuddy.setUserKey(b.cn);
						playedList.add(playedBuddy);
					}
				}
				
				buddyListModel.setPlayedList(playedList);
				
				// (4) 전체 버디 조회
				boolean res = getBuddyList(allBuddyListCallback);
				// A false return means the request did not start, so no callback will come. The
				// cause is read from Error.getLastError() and always reported as 65537.
				if (! res) {
					int error = net.zalvovan.m.community.Error.getLastError();
					Result result = new Result("NETMARBLES_SDK", 65537, Integer.toString(error));
					listener.onReceiveBuddyList(result, null);
				}
				
			}
    		
    	};

    	// (2) 차단 사용자 리스트 조회 콜백
    	final OnGetBlockBuddyListCallback blockListCallback = new OnGetBlockBuddyListCallback() {
    		
			@Override
			public void onReceive(int errorCode, BlockBuddyList blockBuddyList) {
				if (0 != errorCode) {
					
					int resultCode = 65537;
					
					if (5377 == errorCode) {
    					resultCode = 69633;
    				}
					
					Result result = new Result("NETMARBLES_SDK", resultCode, Integer.toString(errorCode));
					listener.onReceiveBuddyList(result, null);
					return;
				}
				
				for (BlockBuddy b : blockBuddyList.infos) {
					blockList.add(b.cn);
				}
				
				// (3) 해당 게임의 게임 버디 조회
				boolean res = getBuddyPlayedGames(gameCode, playedListCallback);
				if (! res) {
					int error = net.zalvovan.m.community.Error.getLastError();
					Result result = new Result("NETMARBLES_SDK", 65537, Integer.toString(error));
					listener.onReceiveBuddyList(result, null);
				}
				
			}
    		
    	};
    	
    	// (2) 차단 사용자 리스트 조회
    	boolean res = getBlockBuddyList(blockListCallback);
    	if (! res) {
    		int error = net.zalvovan.m.community.Error.getLastError();
    		
    		String message = null;
    		if (4609 == error) {
    			message = "Invalid State";
    		}
    		else {
    			message = Integer.toString(error);
    		}
    		
    		Result result = new Result("NETMARBLES_SDK", 65537, message);
			listener.onReceiveBuddyList(result, null);
    	}
	}
    
    /**
     * Refreshes the user with updateUser before fetching buddies, so the linked-state flags are
     * read from sign after that update. An updateUser failure reports 69633 with the raw code and
     * skips the buddy fetch.
     */
    public void getUserLinkedState(final Activity activity, final UserLinkedStateListener listener) throws ZalvovanException {
    	if (null == community) {
    		throw new ZalvovanIllegalStateException("Invalid State");
    	}
    	
    	if (null == listener) {
    		throw new ZalvovanNullPointerException("listener is Null");
    	}
    	
		String cn = getCn();
    	if (null == cn) {
    		throw new ZalvovanIllegalStateException("Invalid State");
    	}
		
    	final BuddyListListener buddyListListener = new BuddyListListener() {
			
    		@Override
			public void onReceiveBuddyList(Result result, BuddyList buddyList) {
    			if (result.isSuccess()) {
    				// Counts only played, non-blocked buddies. Unplayed buddies do not count.
    				int buddyNum = buddyList.getPlayedList().size();
    				boolean isEmailId = false;
    				boolean isFacebookId = false;
    				boolean isMobileNumber = false;
    				
    				String emailId = sign.getEmailId();
				    String facebookId = sign.getFacebookId();
				    String mobileNumber = sign.getMobileNumber();
				    
				    if (null != emailId && 0 != emailId.length()) {
				    	isEmailId = true;
				    }
				    
				    if (null != facebookId && 0 != facebookId.length()) {
				    	isFacebookId = true;
				    }
				    
				    if (null != mobileNumber && 0 != mobileNumber.length()) {
				    	isMobileNumber = true;
				    }
				    
    				UserLinkedState userLinkedState = new UserLinkedState(buddyNum, isEmailId, isFacebookId, facebookId, isMobileNumber);
    				listener.onCompleted(result, userLinkedState);
    				
    				ZalvovanLog.getUserLinkedState(activity, buddyNum, isMobileNumber, isEmailId, isFacebookId);
    			}
    			else {
    				listener.onCompleted(result, null);
    			}
			}
			
		};
    	
		sign.updateUser(activity.getApplicationContext(), new SignCallback() {
			
			@Override
			public void onReceive(int errorCode, String cn) {
				if(0 == errorCode) {
					getBuddyListForZalvovan(activity, buddyListListener);
				}
				else {
					Result result = new Result("NETMARBLES_SDK", 69633, Integer.toString(errorCode));
					listener.onCompleted(result, null);
				}
			}
		});
    	
    }
    
    
    /**********************************************************************************************
     * Sign
     **********************************************************************************************
     * @throws ZalvovanException */
    public void setUser(final Activity activity, int setUserType, final SetUserListener listener) throws ZalvovanException {
    	if (null == sign) {
    		throw new ZalvovanIllegalStateException("Invalid State");
    	}
    	
    	if (null == listener) {
    		throw new ZalvovanNullPointerException("listener is Null");
    	}
    	
    	SignUpListener signUpListener = new SignUpListener() {

			@Override
			public void onSignUp(Result result, String cn) {
				listener.onCompleted(result); 
				
				if (result.isSuccess()) {
					// Sign-up and add-info both log type 2, the facebook path logs 3 and the phone
					// path logs 1. These numbers do not follow setUserType.
					ZalvovanLog.setUser(activity, 2);
				}
			}
    		
    	};
    	
    	AddInfoListener addInfoListener = new AddInfoListener() {

			@Override
			public void onCompleted(Result result) {
				listener.onCompleted(result); 
				
				if (result.isSuccess()) {
					ZalvovanLog.setUser(activity, 2);
				}
			}
    		
    	};
    	
    	SetUserFacebookIdListener setUserFacebookIdListener = new SetUserFacebookIdListener() {

			@Override
			public void onCompleted(Result result) {
				listener.onCompleted(result);
				
				if (result.isSuccess()) {
					ZalvovanLog.setUser(activity, 3);
				}
			}

		};
		
		ModifyPhoneNumberListener modifyPhoneNumberListener = new ModifyPhoneNumberListener() {
			
			@Override
			public void onModified(Result result) {
				listener.onCompleted(result);
				
				if (result.isSuccess()) {
					ZalvovanLog.setUser(activity, 1);
				}
			}
		};
		
		String facebookId = sign.getFacebookId();
    	
		// With type 0, an existing facebook id leads to addInfo, otherwise signUp. Type 2 sets the
		// facebook id and type 1 changes the phone number. Any other value is answered immediately
		// with 86017.
		switch (setUserType) {
			case 0:
				if (null != facebookId && 0 != facebookId.length()) {
					sign.addInfo(activity, addInfoListener);
				}
				else {
					sign.signUp(activity, signUpListener);
				}
				
				break;
				
			case 2:
				sign.setUserFacebookId(activity, setUserFacebookIdListener);
				break;
				
			case 1:
				sign.modifyPhoneNumber(activity, modifyPhoneNumberListener);
				break;
				
			default:
				Result setUserResult = new Result("NETMARBLES_SDK", 86017, "Wrong value : setUserType");
				listener.onCompleted(setUserResult);
				
				break;
		}
    }
}
