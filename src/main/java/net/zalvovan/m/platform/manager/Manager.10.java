package net.zalvovan.m.platform.manager;

import android.app.Activity;
import android.content.Context;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.zalvovan.m.Session;
import net.zalvovan.m.analytics.ReferralReceiver;
import net.zalvovan.m.channel.Channel;
import net.zalvovan.m.channel.ChannelFactory;
import net.zalvovan.m.channel.callback.InitializeCallback;
import net.zalvovan.m.community.Community;
import net.zalvovan.m.community.CommunityFactory;
import net.zalvovan.m.community.callback.OnAccessCallback;
import net.zalvovan.m.community.callback.OnAddBuddyCallback;
import net.zalvovan.m.community.callback.OnGetBlockBuddyListCallback;
import net.zalvovan.m.community.callback.OnGetBuddyListCallback;
import net.zalvovan.m.community.callback.OnGetDeletionBuddyListCallback;
import net.zalvovan.m.community.callback.OnGetProfileCallback;
import net.zalvovan.m.community.callback.OnGetProfileListCallback;
import net.zalvovan.m.community.callback.OnGetUserCallback;
import net.zalvovan.m.community.callback.OnInitializeCallback;
import net.zalvovan.m.community.callback.OnUpdateProfileCallback;
import net.zalvovan.m.community.data.buddy.BlockBuddy;
import net.zalvovan.m.community.data.buddy.BlockBuddyList;
import net.zalvovan.m.community.data.profile.ProfileList;
import net.zalvovan.m.platform.api.Log;
import net.zalvovan.m.platform.api.Result;
import net.zalvovan.m.platform.api.exception.ZalvovanException;
import net.zalvovan.m.platform.api.exception.ZalvovanIllegalStateException;
import net.zalvovan.m.platform.api.exception.ZalvovanNullPointerException;
import net.zalvovan.m.platform.api.listener.AddBuddyFromChannelListener;
import net.zalvovan.m.platform.api.listener.ChannelBuddyListListener;
import net.zalvovan.m.platform.api.listener.IsAccessPermissionListener;
import net.zalvovan.m.platform.api.listener.SelfAuthListener;
import net.zalvovan.m.platform.api.model.ChannelBuddy;
import net.zalvovan.m.platform.api.model.ChannelBuddyList;
import net.zalvovan.m.platform.sign.Sign;
import net.zalvovan.m.platform.sign.listener.DeviceCountListener;
import net.zalvovan.m.platform.sign.listener.SetDisconnectDeviceListener;
import net.zalvovan.m.platform.sign.network.SignCallback;
import net.zalvovan.m.push.gcm.Push;
import net.zalvovan.m.sign.impl.SignImpl;
import org.json.JSONObject;

/**
 * Holds the sign, community and channel objects behind the static API. state is 0 before
 * initialize, 1 after it and 3 once access has succeeded; most community calls require 3.
 */
public class Manager {
	static Context applicationContext = null;

	private static OnAccessCallback accessCallback = null;

	public int state = 0;

	private Community community = null;
	private Map<String, Channel> channels = null;
	private Sign sign = null;

	/**
	 * Adds every channel buddy not already known, as a chain of async calls: blocked list, then
	 * deleted list, then current buddies, then the channel buddy list, then one addBuddy call.
	 * Each step fails through the listener with code 65537, so exactly one Result reaches the
	 * listener per call that gets past the checks.
	 */
	public void addBuddyFromChannel(final Activity activity, final AddBuddyFromChannelListener listener) throws ZalvovanException {
	
		if( community == null ) {
			throw new ZalvovanIllegalStateException("Invalid State");
		}

		if( listener == null ) {
			throw new ZalvovanNullPointerException("listener is Null");
		}

		if( 3 != state ) {
			throw new ZalvovanIllegalStateException("Invalid State");
		}

		// Filled by each step of the chain before the channel list is scanned. A cn in this set is
		// never added, so blocked and deleted buddies are not re-added.
		final Set<String> curBuddyCnSet = new HashSet<String>();
		final List<String> addChannelBuddyCnList = new ArrayList<String>();

		// the user itself is never added as a buddy
		curBuddyCnSet.add(this.getCn());

		final OnAddBuddyCallback addBuddyCallback = new OnAddBuddyCallback() {
			@Override
			public void onReceive(int response, long buddySeq) {
				Result buddyResult = null;
				// The add-buddy log entry is written only on success. A failure carries the server
				// response code as its message.
				if( response == 0 ) {
					buddyResult = new Result("NETMARBLES_SDK", 0, "Success");
					listener.onReceive(buddyResult);
					ZalvovanLog.addBuddy(activity, 2);
				} else {
					buddyResult = new Result("NETMARBLES_SDK", 65537, Integer.toString(response));
					listener.onReceive(buddyResult);
				}
			}
		};

		// adds every channel buddy that is not yet known
		final ChannelBuddyListListener channelBuddyListener = new ChannelBuddyListListener() {
			@Override
			public void onReceiveChannelBuddyList(Result  result, ChannelBuddyList channelBuddyList) {
		
				if( result.isSuccess() ) {
					for( ChannelBuddy info : channelBuddyList.getPlayedList()) { 		
						String cn =  info.getUserKey();

						// Entries without a user key cannot be added and are skipped.
						if( cn == null || cn.length() == 0 ) continue;
						// The set is not updated while scanning, so a cn in both the played and
						// unplayed lists is added twice to the request.
						if( !curBuddyCnSet.contains(cn) ) {
							addChannelBuddyCnList.add(cn);
						}
					} 


					for( ChannelBuddy info : channelBuddyList.getUnplayedList()) { 		
						String cn =  info.getUserKey();

						if( cn == null || cn.length() == 0 ) continue;
						if( !curBuddyCnSet.contains(cn) ) {
							addChannelBuddyCnList.add(cn);
						}
					} 


					// With nothing new to add, the successful channel-list result is passed back
					// unchanged, and addBuddy is not called.
					if( addChannelBuddyCnList.size() == 0 ) {
						listener.onReceive(result);
						return ;
					}

					// A false return means the request was not sent and its callback will not run.
					// The reason is read from the last error code instead.
					if( !addBuddy(addChannelBuddyCnList, addBuddyCallback) ) {
						Result addChannelBuddyResult = new Result("NETMARBLES_SDK", 65537, Integer.toString(net.zalvovan.m.community.Error.getLastError()));						
						listener.onReceive(addChannelBuddyResult);
					}
				} else {
					listener.onReceive(result);
				}
			}

			@Override
			public void onReceiveChannelBuddyList(Result result,
					JSONObject channelBuddyList) {

			}
		};

		// collects the current buddies, then fetches the channel buddies
		OnGetBuddyListCallback buddyListCallback = new OnGetBuddyListCallback() {
			@Override
			public void onReceive(int response, net.zalvovan.m.community.data.buddy.BuddyList info) {
				if( response == 0 ) {
					for( net.zalvovan.m.community.data.buddy.Buddy buddy : info.infos )
					{
						curBuddyCnSet.add(buddy.profile.cn);
					}

					try {
						getChannelBuddyList(activity, channelBuddyListener); 
					} catch (ZalvovanException e) {
						e.printStackTrace();
						Result buddyResult = new Result("NETMARBLES_SDK", 65537, Integer.toString(response));
						listener.onReceive(buddyResult);

					}
				} else {
					Result buddyResult = new Result("NETMARBLES_SDK", 65537, Integer.toString(response));
					listener.onReceive(buddyResult);
				}
			}
		}; 


		// collects the deleted buddies, then fetches the buddy list
		OnGetDeletionBuddyListCallback deletionBuddyListCallback = new OnGetDeletionBuddyListCallback() {

			@Override
			public void onReceive(int response, net.zalvovan.m.community.data.buddy.BuddyList info) {
				if( response == 0 ) {
					for( net.zalvovan.m.community.data.buddy.Buddy buddy : info.infos )
					{
						curBuddyCnSet.add(buddy.profile.cn);
					}

					// From here on each getter returns false synchronously when the community is
					// missing or state is not 3. The listener is then told directly, because the
					// callback will never fire.
					if( !getBuddyList(buddyListCallback) ) {
						Result buddyResult = new Result("NETMARBLES_SDK", 65537, Integer.toString(net.zalvovan.m.community.Error.getLastError()));
						listener.onReceive(buddyResult);
					}

				} else {
					Result buddyResult = new Result("NETMARBLES_SDK", 65537, Integer.toString(response));
					listener.onReceive(buddyResult);
				}
			}
		};

		// starts the chain with the blocked buddies
		if( !getBlockBuddyList(new OnGetBlockBuddyListCallback() {

			@Override
			public void onReceive(int response, BlockBuddyList info) {
				if( response == 0 ) {
					for( BlockBuddy buddy : info.infos )
					{
						curBuddyCnSet.add(buddy.cn);
					}
					if( !getDeletionBuddyList(deletionBuddyListCallback)) 
					{
						Result buddyResult = new Result("NETMARBLES_SDK", 65537, Integer.toString(net.zalvovan.m.community.Error.getLastError()));
						listener.onReceive(buddyResult);

					}

				} else {
					Result buddyResult = new Result("NETMARBLES_SDK", 65537, Integer.toString(response));
					listener.onReceive(buddyResult);
				}
			}
		})) {
			Result addChannelBuddyResult = new Result("NETMARBLES_SDK", 65537, Integer.toString(net.zalvovan.m.community.Error.getLastError()));
			listener.onReceive(addChannelBuddyResult);
		}
	}


	public void selfAuth(Activity activity, boolean isPcAccount, SelfAuthListener listener) throws ZalvovanException {
		if (sign == null) {
			throw new ZalvovanIllegalStateException("Invalid State");
		}

		if (activity == null) {
			throw new ZalvovanNullPointerException("activity is Null");
		}

		if (listener == null) {
			throw new ZalvovanNullPointerException("listener is Null");
		}

		sign.mobileSelfAuth(activity, isPcAccount, listener);
	}

	/**
	 * Numbers found in cacheNumberSet are not looked up again. If every number is cached, an empty
	 * list is still sent.
	 */
	private boolean getProfileByMobileNumbers(Set<PhoneNumber> contactNumberSet, Set<PhoneNumber> cacheNumberSet ,OnGetProfileListCallback callback) {
		List<String> mobileNumbers = new ArrayList<String>(); 

		for( PhoneNumber number : contactNumberSet ) {
			if( cacheNumberSet.contains(number) ) continue;
			mobileNumbers.add(number.number); 
		}

		return getProfileListByMobileNumbers(mobileNumbers, callback);
	}

	/**
	 * Reduces the profiles to their cn values and adds them in a single request.
	 */
	private boolean addBuddy(ProfileList buddyProfile, OnAddBuddyCallback callback) {
		List<String> cnList = new ArrayList<String>();

		for( net.zalvovan.m.community.data.profile.Profile profile : buddyProfile.infos ) {
			cnList.add(profile.cn);
		}

		return addBuddy(cnList, callback) ; 
	}

	/**
	 * Two entries are equal when PhoneNumberUtils.compare matches their numbers, so formatting
	 * differences can be ignored. An entry with a null number is equal to nothing, not even
	 * itself.
	 */
	public class PhoneNumber {

		String name;
		String number;
		String photoId; 


		@Override
		public boolean equals(Object o) {
			boolean isEuqal = false; 
			if( o != null && o instanceof PhoneNumber ) {
				PhoneNumber other = (PhoneNumber)o;
				if( number != null && other.number != null ) {
					isEuqal = PhoneNumberUtils.compare(number, other.number) ;
				}
			} 

			return isEuqal;
		}

	}
	private String nickname = null;                
	private String curSignKey = null;

	public static int getState() {
		Manager platform = Manager.getInstance();
		return platform.state;
	}

	public static String getGameCode() {
		return Session.getGameCode();
	}

	public static JSONObject getServerData() {
		Manager platform = Manager.getInstance();
		// The getters below return null until initialize has created the sign object.
		return platform.sign != null ? platform.sign.getServerData() : null;
	}

	public static List<String> getCookie() {
		Manager platform = Manager.getInstance();
		return platform.sign != null ? platform.sign.getCookies() : null;
	}

	public static List<String> getCookieWithoutDomain() {
		Manager platform = Manager.getInstance();
		return platform.sign != null ? platform.sign.getCookiesWithoutDomain() : null;
	}	

	public static String getCn() {
		Manager platform = Manager.getInstance();
		return platform.sign != null ? platform.sign.getCn() : null;
	}

	/**
	 * Always answers through the listener and never throws. Kakao sign-ins report success without
	 * a token refresh. Others refresh, and both 0 and 200 count as success.
	 */
	public static void checkValidAuth(final IsAccessPermissionListener listener) { 

		try {
			Manager platform = Manager.getInstance();
			// Before initialize, curSignKey or sign is null. The resulting exception lands in the
			// catch and is reported as "Invalid token" (77825).
			if( platform.curSignKey.equals("kakao") ) {
				Result result = new Result("NETMARBLES_SDK", 0, "Success");
				listener.onCompleted(result);
			} else {
				platform.sign.refreshToken(new SignCallback() {
					@Override
					public void onReceive(final int response, String responseData) {
						if( 200 != response && response != 0) {
							Result result = new Result("NETMARBLES_SDK", 77825,  "Invalid token");										
							listener.onCompleted(result);
						} else {
							Result result = new Result("NETMARBLES_SDK", 0, "Success");
							listener.onCompleted(result);
						}
					}
				}); 
			}


		} catch( Exception e ) {
			e.printStackTrace();  
			Result result = new Result("NETMARBLES_SDK", 77825,  "Invalid token");										
			listener.onCompleted(result);
		}

	}

	/**
	 * The application context is kept in a static field. Later calls with a null context still
	 * log, but nothing is sent until a non-null context has been passed once. Errors are printed
	 * and swallowed.
	 */
	public static void sendZalvovanLog(Context context, Map<String, Object> params) {

		try {
			Manager platform = Manager.getInstance();	

			if ( context != null ) {
				applicationContext = context.getApplicationContext();
			}

			if ( applicationContext != null ) {
				platform.sendGameLog(applicationContext,params);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks that every URL required by the sign module is present in the configured constants.
	 */
	private static boolean checkConstants() {

		String[] reqConstants = SignImpl.URLS;
		boolean isPass = true; 

		Map<String, String> curConstants = Session.getConstants(); 


		StringBuffer buffer = new StringBuffer();
		buffer.append("Required url not contains"); 

		for( String url : reqConstants ) {
			if( !curConstants.containsKey(url)) {
				buffer.append("\n :" + url); 
				isPass = false; 
			}	
		}

		if( !isPass ) {
			buffer.append("\n\nThis ZalvovanS SDK Version : "); 
			buffer.append("2.2.8_r2"); 
			buffer.append("\nCheck configuraion [/res/xml/configuration.xml]"); 
			buffer.append("\n\n\n<?xml version=\"1.0\" encoding=\"UTF-8\"?>"); 
			buffer.append("\n<properties>"); 
			buffer.append("\n   <service>"); 
			buffer.append("\n      <name>netmarbles</name>"); 
			buffer.append("\n      <version>Android_v2.X.X</version>"); 
			buffer.append("\n   </service>"); 
			buffer.append("\n</properties>"); 
			Log.e("ZalvovanS", buffer.toString());
		} 

		return isPass; 
	}

	/**
	 * Returns true right away once state is non-zero, so repeated calls do nothing. A null
	 * activity or a missing sign type sets error 4865 and returns false. Failed constants also
	 * return false, logged by checkConstants.
	 */
	public static boolean initialize(Activity activity) {
		Manager platform = Manager.getInstance();
		if( platform.state != 0 ) {
			return true;
		}

		if( activity == null ) {
			net.zalvovan.m.community.Error.setLastError(4865);
			return false;
		}

		boolean isPass = checkConstants();

		if( !isPass ) {
			return false;
		}

		String gameCode = getGameCode();
		if( platform.sign == null ) {
			// The sign object is assigned before the sign type is checked. A later call after a
			// failure here skips this whole block.
			platform.sign = new Sign();
			String signType = Session.getSignType();
			if( signType == null ) {
				net.zalvovan.m.community.Error.setLastError(4865);
				return false;
			}

			boolean isKakao = signType.equals("kakao");

			// Kakao skips sign.initialize. checkValidAuth relies on the "kakao" key to skip the
			// token refresh.
			if( isKakao ) {
				platform.curSignKey = "kakao";					
			}
			else {
				platform.sign.initialize(activity);
				platform.curSignKey = net.zalvovan.m.sign.Sign.getChannelName(gameCode);
			}

		}


		Push.initailize(activity.getApplicationContext(), new net.zalvovan.m.push.listener.InitializeListener() {

			@Override
			public void onInitialized(Result result) {
				if( Session.isLogging() ) {
					System.out.println("push init : " + result.getResponse() + ", message : " + result.getMessage());					
				}				
			}
		});

		if( platform.community == null ) {
			platform.community = CommunityFactory.createCommunity();
			// Push, community and channel initialization finish asynchronously. Their failures are
			// only printed and do not stop state from becoming 1.
			platform.community.initialize(activity, new OnInitializeCallback() {
				@Override
				public void onReceive(final int response) {
					if( response != 0 ) {
						System.out.println("community init failure : " + response);
					}
				}
			});
		}		

		// Only the channel for the current sign type is created. If the factory returns null the
		// map stays empty, and because it is non-null, creation is not retried.
		if( platform.channels == null ) {
			platform.channels = new HashMap<String, Channel>();

			String channelType = Session.getSignType();
			if( channelType == null ) {
				net.zalvovan.m.community.Error.setLastError(4865);
				return false;
			} 

			Channel channel = ChannelFactory.createChannel(channelType);
			if( channel != null ) {
				channel.initialize(activity, new InitializeCallback() {
					@Override
					public void onInitialized(Result result) {
						if( !result.isSuccess() ) {
							System.out.println("channel init failure : " + result.getMessage());
						}
					}
				});
				platform.channels.put(channelType, channel);
			}
		}

		ReferralReceiver.sendStartLog(activity);

		platform.state = 1;
		
        Map<String, String> version = new HashMap<String, String>();
		platform.getVersion(version, activity);
		     
		Set<String> keys  = version.keySet();
		for( String key : keys ) {
			android.util.Log.i("Zalvovan","" + key + ": " + version.get(key));
		}		
		
		return true;
	}

	/**
	 * true only means the request was handed to the sign object, not that it succeeded. A missing
	 * sign object sets 4609 and returns false; the listener is then never called.
	 */
	public static boolean getDeviceCount(Context context, DeviceCountListener listener) {
		boolean isPass = false;
		Manager platform = Manager.getInstance();
		if( platform.sign == null ) {
			net.zalvovan.m.community.Error.setLastError(4609);
			return isPass;
		} else {
			isPass = true;
		}

		platform.sign.getDeviceCount(context, listener);
		return isPass;
	}

	public static boolean setDisconnectDevice(Context context, SetDisconnectDeviceListener listener) {
		boolean isPass = false;
		Manager platform = Manager.getInstance();
		if( platform.sign == null ) {
			net.zalvovan.m.community.Error.setLastError(4609);
			return isPass;
		} else {
			isPass = true;
		}

		platform.sign.setDisconnectDevice(context, listener);
		return isPass;
	}

	/**
	 * The caller's callback is kept in a static field. A second access before the first replies
	 * redirects the first reply to the newer callback.
	 */
	public static boolean access(final Activity activity, OnAccessCallback callback) {
		boolean isPass = false;
		final Manager platform = Manager.getInstance();
		if( platform.community == null ) {
			net.zalvovan.m.community.Error.setLastError(4609);
			return isPass;
		} else {
			isPass = true;
		}
		accessCallback = callback; 
		OnAccessCallback accessCB = new OnAccessCallback() {
			@Override
			public void onReceive(int response, String cn, String nickname) {
				if( response == 0 ) {
					// state becomes 3 before the caller is told. That way the callback can already
					// use the calls that require access.
					platform.state = 3;
				}
				accessCallback.onReceive(response, cn, nickname);
			}
		};
		return platform.community.access(Manager.getCookieWithoutDomain(), accessCB);
	}

	/**
	 * Same guard as the other community calls: a missing community or a state other than 3 sets
	 * 4609 and returns false without contacting the community. Otherwise the community's own
	 * return value is passed on.
	 */
	public static boolean getUser(String cn, OnGetUserCallback callback) {
		boolean isPass = false;
		Manager platform = Manager.getInstance();
		if( platform.community == null ) {
			net.zalvovan.m.community.Error.setLastError(4609);
			return isPass;
		} else {
			isPass = true;
		}

		if( 3 != platform.state ) {
			net.zalvovan.m.community.Error.setLastError(4609);
			isPass = false;
		}

		return isPass ? platform.community.getUser(Manager.getCookieWithoutDomain(), cn, callback) : isPass;
	}

	public static boolean getProfile(String cn, OnGetProfileCallback callback) {
		boolean isPass = false;
		Manager platform = Manager.getInstance();
		if( platform.community == null ) {
			net.zalvovan.m.community.Error.setLastError(4609);
			return isPass;
		} else {
			isPass = true;
		}

		if( 3 != platform.state ) {
			net.zalvovan.m.community.Error.setLastError(4609);
			isPass = false;
		}

		return isPass ? platform.community.getProfile(Manager.getCookieWithoutDomain(), cn, callback) : isPass;
	}

	/**
	 * Both checks run without returning early, so either failure sets the same code 4609.
	 */
	public static boolean getProfileListByFacebookIdList(List<String> friends, OnGetProfileListCallback callback) {
		boolean isPass = true;
		Manager platform = Manager.getInstance();
		if( platform.community == null ) {
			net.zalvovan.m.community.Error.setLastError(4609);
			isPass = false;
		}

		if( 3 != platform.state ) {
			net.zalvovan.m.community.Error.setLastError(4609);
			isPass = false;
		}	
		
		return isPass ? Manager.getInstance().community.getProfileListByFacebookIdList(Manager.getCookieWithoutDomain(), friends, callback) : isPass;
	}		

	public static boolean getProfileListByUserIds(List<String> uids, OnGetProfileListCallback callback) {
		boolean isPass = true;
		Manager platform = Manager.getInstance();
		if( platform.community == null ) {
			net.zalvovan.m.community.Error.setLastError(4609);
			isPass = false;
		}

		if( 3 != platform.state ) {
			net.zalvovan.m.community.Error.setLastError(4609);
			isPass = false;
		}

		return isPass ? platform.community.getProfileListByUserIds(Manager.getCookieWithoutDomain(), uids, callback) : isPass;
	}


	public static boolean getProfileListByNickName(List<String> nickname, OnGetProfileListCallback callback) {
		boolean isPass = true;
		Manager platform = Manager.getInstance();
		if( platform.community == null ) {
			net.zalvovan.m.community.Error.setLastError(4609);
			isPass = false;
		}

		if( 3 != platform.state ) {
			net.zalvovan.m.community.Error.setLastError(4609);
			isPass = false;
		}

		return isPass ? platform.community.getProfileListByNickName(Manager.getCookieWithoutDomain(), nickname, callback) : isPass;
	}



	public static boolean getProfileListByCNList(List<String> cns, OnGetProfileListCallback callback) {
		boolean isPass = true;
		Manager platform = Manager.getInstance();
		if( platform.community == null ) {
			net.zalvovan.m.community.Error.setLastError(4609);
			isPass = false;
		}

		if( 3 != platform.state ) {
			net.zalvovan.m.community.Error.setLastError(4609);
			isPass = false;
		}

		return isPass ? platform.community.getProfileListByCNList(Manager.getCookieWithoutDomain(), cns, callback) : isPass;
	}

	public static boolean getProfileListByMobileNumbers(List<String> mobileNumbers, OnGetProfileListCallback callback) {
		boolean isPass = false;
		Manager platform = Manager.getInstance();
		if( platform.community == null ) {
			net.zalvovan.m.community.Error.setLastError(4609);
			return isPass;
		} else {
			isPass = true;
		}

		if( 3 != platform.state ) {
			net.zalvovan.m.community.Error.setLastError(4609);
			isPass = false;
		}

		return isPass ? platform.community.getProfileListByMobileNumbers(Manager.getCookieWithoutDomain(), mobileNumbers, callback) : isPass;
	}

	public static boolean getProfileListByPinIds(List<String> pinIds, OnGetProfileListCallback callback) {
		boolean isPass = false;
		Manager platform = Manager.getInstance();
		if( platform.community == null ) {
			net.zalvovan.m.community.Error.setLastError(4609);
			return isPass;
		} else {
			isPass = true;
		}

		if( 3 != platform.state ) {
			net.zalvovan.m.community.Error.setLastError(4609);
			isPass = false;
		}

		return isPass ? platform.community.getProfileListByPinIds(Manager.getCookieWithoutDomain(), pinIds, callback) : isPass;		
	}


	public static boolean updateProfile(net.zalvovan.m.community.data.profile.Profile info, OnUpdateProfileCallback callback) {
		boolean isPass = false;
		Manager platform = Manager.getInstance();
		if( platform.community == null ) {
			net.zalvovan.m.community.Error.setLastError(4609);
			return isPass;
		} else {
			isPass = true;
		}

		if( 3 != platform.state ) {
			net.zalvovan.m.community.Error.setLastError(4609);
			isPass = false;
		}

		return isPass ? platform.community.updateProfile(Manager.getCookieWithoutDomain(), info, callback) : isPass;
	}	

	public static boolean getBuddyList(OnGetBuddyListCallback callback) {
		boolean isPass = false;
		Manager platform = Manager.getInstance();
		if( platform.community == null ) {
			net.zalvovan.m.community.Error.setLastError(4609);
			return isPass;
		} else {
			isPass = true;
		}

		if( 3 != platform.state ) {
			net.zalvovan.m.community.Error.setLastError(4609);
			isPass = false;
		}

		return isPass ? platform.community.getBuddyList(Manager.getCookieWithoutDomain(), callback) : isPass;
	}
	
}
