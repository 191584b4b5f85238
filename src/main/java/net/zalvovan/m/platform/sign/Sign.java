/*
 * Coordinates sign-in for a game across channel-specific sign objects kept in one map keyed by
 * channel name, and holds a copy of the signed-in user's state: cn, pin id, cookies, channel data,
 * server data and profile ids. initialize must run first; it encrypts the device key, builds the
 * map and picks the game's default channel key. Sign-in and profile flows chain callbacks: a
 * NetworkManager profile lookup, a channel sign call, optional notice dialogs, then a state copy
 * and a profile refresh through updateUser. curSignKey selects the map entry most calls read,
 * signTime drives refreshToken, and signOut and destroy clear the copies.
 */
package net.zalvovan.m.platform.sign;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.zalvovan.m.Session;
import net.zalvovan.m.common.DeviceManager;
import net.zalvovan.m.common.HttpConnector;
import net.zalvovan.m.common.ResourceUtility;
import net.zalvovan.m.crypto.CipherOption;
import net.zalvovan.m.crypto.SimpleCrypto;
import net.zalvovan.m.platform.api.Log;
import net.zalvovan.m.platform.api.Result;
import net.zalvovan.m.platform.api.listener.DisconnectFromChannelListener;
import net.zalvovan.m.platform.api.listener.ModifyIdListener;
import net.zalvovan.m.platform.api.listener.ModifyPasswordListener;
import net.zalvovan.m.platform.api.listener.ModifyPhoneNumberListener;
import net.zalvovan.m.platform.api.listener.SelfAuthListener;
import net.zalvovan.m.platform.api.listener.SignInListener;
import net.zalvovan.m.platform.api.listener.SignOutListener;
import net.zalvovan.m.platform.sign.listener.AddInfoListener;
import net.zalvovan.m.platform.sign.listener.DeviceCountListener;
import net.zalvovan.m.platform.sign.listener.SetDisconnectDeviceListener;
import net.zalvovan.m.platform.sign.listener.SetUserFacebookIdListener;
import net.zalvovan.m.platform.sign.network.NetworkManager;
import net.zalvovan.m.platform.sign.network.SignCallback;
import net.zalvovan.m.sharedPreference.SharedPreferencesStorage;
import net.zalvovan.m.sign.SignFactory;
import net.zalvovan.m.sign.listener.ChannelDataListener;
import net.zalvovan.m.sign.listener.InitializeListener;
import net.zalvovan.m.sign.listener.SignUpListener;
import net.zalvovan.m.sign.model.ChannelData;
import net.zalvovan.m.sign.storage.SDCardCommonFileStorage;

import org.json.JSONException;
import org.json.JSONObject;

public class Sign {
	
	private final String TAG = "zalvovan.Sign";
	/**
	 * Sign objects keyed by channel name, such as "facebook", "google" or the session sign type.
	 * Null until initialize builds it and again after destroy; getVersion, onActivityResult and
	 * destroy check for null, and the other methods expect it built.
	 */
	private Map<String, net.zalvovan.m.sign.Sign> signs = null;
	private CipherOption cipherOption = null;
	
	
	/**
	 * Created by initialize with the session's logging flag; profile, device and Facebook-id
	 * requests go through it, while setPlayer uses its own HttpConnector instead.
	 */
	private NetworkManager networkManager = null;
	/**
	 * Device key from DeviceManager, encrypted once in initialize with the session cipher; it is
	 * passed to auto sign-ins, channel sign-ins and device-key profile lookups.
	 */
	private String encryptedDeviceKey;
	/**
	 * 165 minutes in milliseconds: 165 * 60 * 1000 = 9,900,000. The cast makes the multiplication
	 * long, though this value would also fit in an int.
	 */
	private static final long REFRESH_TIME = (long)165 * 60 * 1000;
	/**
	 * 175 minutes: 175 * 60 * 1000 = 10,500,000 ms. refreshToken tests this first, so a session
	 * age between 9,900,000 and 10,500,000 ms refreshes the token and anything above signs in
	 * again.
	 */
	private static final long RELOAD_TIME = (long)175 * 60 * 1000;
	/**
	 * Key under which initialize reads the profile server URL from the session constants.
	 */
	private static final String URL_PROFILE = "profile_url";
    private String profileUrl = null;

    /**
     * Time of the last successful sign-in, sign-up or token refresh in epoch milliseconds; 0 means
     * no session, and refreshToken then reports success without any request.
     */
    private long signTime = 0;
	/**
	 * Map key of the channel in use. initialize sets it to the game's default channel or "",
	 * signIn, signUp and the persisted-sign-in flows change it, and the cookie, channel-data and
	 * self-auth getters read it.
	 */
	private String curSignKey;
	/**
	 * Copied from the sign that signed in, or decrypted from a profile response by persistedSignIn
	 * and updateUser.
	 */
	private String cn;
	private String pinId;
	private String emailId;
	private String facebookId;
	private String mobileNumber;
	private boolean mobileVerification;
	/**
	 * Profile flags for whether the account has an email id or a Facebook id linked; they steer
	 * persistedSignIn and signIn, and decide which id signOut reports.
	 */
	private boolean emailIdSetting;
	private boolean facebookIdSetting;
	private boolean isLogging = false;
	private String gameCode;
	/**
	 * Lists copied from the sign; isSigned treats either one being non-null as signed in.
	 */
	private List<String> cookies;
	private List<String> cookiesWithoutDomain;
	private JSONObject serverData;
	private ChannelData channelData;
	
	private String newFacebookId = null;
	/**
	 * Cleared at the start of each signIn and set only when the Facebook id lookup there returns
	 * 404; copied into channelData once the Facebook sign-in succeeds.
	 */
	private boolean isFirstFacebook = false;
	
	public Sign() {
		
	}
	
	/**
	 * Adds a "sign-<key>" entry with each registered sign's version to the caller's map, e.g. key
	 * "google" gives "sign-google". Does nothing before initialize.
	 */
	public void getVersion(Map<String, String> versions) {
		if (signs == null) {
			return;
		}	

		Set<String> signKeys = signs.keySet();
        Iterator<String> signIter = signKeys.iterator();
        while (signIter.hasNext()) {
            String key = (String) signIter.next();
            net.zalvovan.m.sign.Sign sign = signs.get(key);
            if (sign != null) {
            	versions.put("sign-" + key, sign.getVersion());
        	}
        }
         
	}
	
	/**
	 * Order matters: the cipher option must be read before the device key is encrypted, and the
	 * encrypted key must exist before any sign is initialized with it. If encryption throws, the
	 * method returns before the map is built, so signs stays null.
	 */
	public void initialize(final Activity activity) {
		cipherOption = Session.getCipherOption();
		isLogging = Session.isLogging();
		gameCode = Session.getGameCode();

        networkManager = new NetworkManager(null, isLogging);
		
		// A re-initialize starts with no session age, so refreshToken reports success until the
		// next sign-in.
		signTime = 0;
		
		String macAddress = DeviceManager.getMacAddress(activity);
		String deviceKey = DeviceManager.generateDeviceKey(activity, macAddress);
		try {
			encryptedDeviceKey = SimpleCrypto.encrypt(deviceKey, cipherOption);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sign init failure : encrypt failed");
			return;
		}

        profileUrl = Session.getConstants("netmarbles", URL_PROFILE);


		// The map is built only once; a second initialize refreshes the cipher, network manager,
		// device key and URL but keeps the existing signs and curSignKey.
		if(signs == null) {
			signs = new HashMap<String, net.zalvovan.m.sign.Sign>();
			net.zalvovan.m.sign.Sign sign = SignFactory.createSign(Session.getSignType());
			// Initialization results are only logged; a sign whose initialization fails still goes
			// into the map.
			sign.initialize(activity, encryptedDeviceKey, new InitializeListener() {
				
				@Override
				public void onInitialized(Result result) {
					if (!result.isSuccess()) {	
						System.out.println("sign init failure : " + result.getMessage());
					}
				}
			});
			signs.put(Session.getSignType(), sign);
			
			// Facebook and Google sessions also get a "netmarbles" sign, which the device sign-in,
			// sign-up, addInfo and modify flows look up by that key.
			if (Session.getSignType().equals("facebook")
					|| Session.getSignType().equals("google")) {
				net.zalvovan.m.sign.Sign zalvovanSign = SignFactory.createSign("netmarbles");
				zalvovanSign.initialize(activity, encryptedDeviceKey, new InitializeListener() {
					
					@Override
					public void onInitialized(Result result) {
						if (!result.isSuccess()) {	
							System.out.println("sign init failure : " + result.getMessage());
						}
					}
				});
				signs.put("netmarbles", zalvovanSign);
			}
			
			// Registers a "google" sign whenever the Play services client class is on the
			// classpath. When the session sign type is already "google", this put replaces the
			// instance stored above.
			if(checkGoogleSDK() == true) {
				net.zalvovan.m.sign.Sign google = SignFactory.createSign("google");
				google.initialize(activity, encryptedDeviceKey, new InitializeListener() {
					
					@Override
					public void onInitialized(Result result) {
						if (!result.isSuccess()) {	
							System.out.println("sign init failure : " + result.getMessage());
						}
					}
				});
				signs.put("google", google);	
			}
			
			// The game's default channel key; null becomes "" so the later length checks and
			// equals calls can run on it.
			curSignKey = net.zalvovan.m.sign.Sign.getChannelName(gameCode);
			if(curSignKey == null)
				curSignKey = "";
		}
	}
	
	/**
	 * Probes for the Play services client class by name; only a ClassNotFoundException makes the
	 * result false.
	 */
	private boolean checkGoogleSDK(){
		boolean isExist = true;
		try {
			Class.forName("com.google.android.gms.common.api.GoogleApiClient");
		} catch (ClassNotFoundException e) {
			isExist = false;
		}
		return isExist;
	}
	
	/**
	 * True once a sign-in or sign-up has copied either cookie list, or getCookies has fetched one
	 * from the current sign, until signOut or destroy sets both to null.
	 */
	public boolean isSigned(Context context) {
		if (cookies != null || cookiesWithoutDomain != null) {
			return true;
		} 
		
		return false;
	}
	
	/**
	 * Restores a session without user input. Unless the stored channel key allows a direct auto
	 * sign-in, it first asks the profile server who owns this device key, then decides from the
	 * account's linked ids whether to go through Facebook, auto sign-in through a channel sign, or
	 * report a code telling the caller to choose a sign-in method.
	 */
	public void persistedSignIn(final Activity activity, final SignInListener listener) {
		
		// Shared by each sign-in this method starts: the direct auto sign-in, the Facebook sign-in
		// and the device-key fallback.
		final net.zalvovan.m.sign.listener.SignInListener signInListener = new net.zalvovan.m.sign.listener.SignInListener() {
    		@Override
			public void onSignIn(Result result) {
				if (result.isSuccess()) {
					// On success, state is copied from the sign that signed in.
					net.zalvovan.m.sign.Sign sign = getSignedInSign();
					
					channelData = sign.getChannelData();
					cn = sign.getCn();
	           		pinId = sign.getPinId();
	           		cookies = sign.getCookies();
	           		cookiesWithoutDomain = sign.getCookiesWithoutDomain();
	           		mobileVerification = sign.getMobileVerification();
					serverData = sign.getServerData();
	           		signTime = System.currentTimeMillis();
	           		
					
		           	if (channelData == null) {
		    			listener.onSignIn(result, cn);
		    		} 
		    		else {
		    			listener.onSignIn(result, cn);
		    		}
				}
				else {
			    	// 77825 from the channel sign passes through unchanged with no cn; any other
			    	// failure becomes 98305 carrying the linked email id, or the Facebook id when
			    	// the email id is null or empty, e.g. emailId "" and facebookId "f1" give
			    	// message "f1".
			    	if (result.getResponse() == 77825) {
			    		listener.onSignIn(result, null);
			    		return;
			    	}
				
		    		Result signInResult = new Result("NETMARBLES_SDK", 98305, 
		    				emailId != null && emailId.length() != 0 ? emailId : facebookId);
		    		listener.onSignIn(signInResult, null);
				}
			}
    	};
    		
    	// That one channel key skips the profile lookup and the dialogs: its sign auto-signs in
    	// without the device key, and a missing sign gives 77825.
    	if (curSignKey != null && curSignKey.equals("qihoo360")) {
    		net.zalvovan.m.sign.Sign sign = signs.get(curSignKey);
    		if (sign != null) {
    			sign.autoSignIn(signInListener);
    		}
    		else {
    			Result result = new Result("NETMARBLES_SDK", 77825, "Not exist channel code");
    			listener.onSignIn(result, null);
    		}
    		return;
    	}
		
		// The dialog below is built on every call but shown only when the Facebook account now on
		// the device differs from the one linked to the profile.
		Context context = (Context)activity;
		int facebookAlertDialog = ResourceUtility.getLayoutId(context, "nm_facebook_another_account_notice_dialog");
		int facebookIdTextView = ResourceUtility.getViewId(context, "facebookId");
		int facebookPositiveButton = ResourceUtility.getViewId(context, "dialog_positivebutton");
		int facebookNegativeButton = ResourceUtility.getViewId(context, "dialog_negativebutton");
		
		final Dialog facebookAlertDialog2 = new Dialog(activity);
		facebookAlertDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		facebookAlertDialog2.setContentView(facebookAlertDialog);
		facebookAlertDialog2.getWindow().setBackgroundDrawable(new ColorDrawable(0x00FF00));
        // Not cancelable, so the flow continues only through one of the two button handlers.
        facebookAlertDialog2.setCancelable(false);
		
		TextView facebookUserId = (TextView)facebookAlertDialog2.findViewById(facebookIdTextView);
		// newFacebookId is read when the dialog is built, so the text shows the value from an
		// earlier call; it is set again below once this flow finds the new id.
		facebookUserId.setText(newFacebookId);
		
	    final Button btn = (Button)facebookAlertDialog2.findViewById(facebookPositiveButton);
        // Positive choice: sign in with the Facebook account now on the device even though its id
        // differs from the linked one.
        btn.setOnClickListener(new View.OnClickListener() {    
            public void onClick(View v) {
               facebookAlertDialog2.dismiss();
               net.zalvovan.m.sign.Sign sign = signs.get("facebook");
       		   if (sign != null) {
       				sign.signIn(activity, null, encryptedDeviceKey, signInListener);
       					
       		   }		
            }
        });

	    final Button btn2 = (Button)facebookAlertDialog2.findViewById(facebookNegativeButton);
        // Negative choice: drop the Facebook session and fall back to the device-key auto sign-in.
        btn2.setOnClickListener(new View.OnClickListener() {    
            public void onClick(View v) {
               facebookAlertDialog2.dismiss();
                   
               net.zalvovan.m.sign.Sign sign = signs.get("facebook");
               if (sign != null) {
            	   sign.closeChannelSession();
               }
               sign = signs.get("netmarbles");
               if (sign != null) {
            	   // The device sign-in goes on, so curSignKey names it: the success copies its
            	   // state, not the closed Facebook sign's.
            	   curSignKey = "netmarbles";
				   sign.autoSignIn(encryptedDeviceKey, signInListener);
               }   
            }
        });	
	
    	// Called by the Facebook sign with its current channel data. The work is posted to the UI
    	// thread because it may change the dialog's text and show it.
    	final ChannelDataListener channelDataListener = new ChannelDataListener() {
			
			@Override
			public void onComplete(final Result result, final ChannelData channelData) {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (result.isSuccess()) {
							// Without a linked Facebook id or a channel user id there is nothing
							// to compare, so the caller gets 98305 and must choose how to sign in.
							if (facebookId == null || channelData.getUserId() == null 
									|| facebookId.length() == 0 || channelData.getUserId().length() == 0) {
								Result signInResult = new Result("NETMARBLES_SDK", 98305, 
										emailId != null && emailId.length() != 0 ? emailId : facebookId);
					    		listener.onSignIn(signInResult, null);
							} 
							else {
								if (isLogging) {
									System.out.println("prev facebookId = " + facebookId);
									System.out.println("new facebookId = " + channelData.getUserId());
								}
	
								// Same Facebook account as the profile: sign in with it directly,
								// no dialog. Different account: remember its id and let the user
								// decide through the dialog.
								if (facebookId.equals(channelData.getUserId())) {
									net.zalvovan.m.sign.Sign sign = signs.get("facebook");
									sign.signIn(activity, null, encryptedDeviceKey, signInListener);
								} 
								else {
						           	newFacebookId = channelData.getUserId();
						           	facebookUserId.setText(newFacebookId);
						           	facebookAlertDialog2.show();
								}
							}
						}	
						else {
							Result signInResult = new Result("NETMARBLES_SDK", 98305, 
									emailId != null && emailId.length() != 0 ? emailId : facebookId);
				    		listener.onSignIn(signInResult, null);
						}
					}
				});
			}
			
    	};
        
    	// Read once, before the lookup, and captured by the callback below; there a first play
    	// with linked ids ends at 98305 instead of signing in.
    	final boolean isFirstPlay = new SharedPreferencesStorage(activity, null).isFirstPlay();

    	// Handles the device-key profile lookup. errorCode 0 means a body to parse; 401 maps to
    	// 77825, 404 to 98306, and any other non-zero code to 69633, each with the code as the
    	// message text.
    	SignCallback callback = new SignCallback() {	
    		@Override
			public void onReceive(int errorCode, String response) {
				if (errorCode == 0) {
					try {
						JSONObject demoJson = new JSONObject(response);
						String encryptedCn = demoJson.optString("encryptedCn");
						String encryptedEmailId = demoJson.optString("encryptedEmailId");
						String encryptedFacebookId = demoJson.optString("encryptedFacebookId");	
						String encryptedMobileNumber = demoJson.optString("encryptedMobileNumber");
						// getBoolean throws when a flag is missing, which lands in the catch below
						// as 69634; updateUser reads the same flags with optBoolean and a false
						// default instead.
						emailIdSetting = demoJson.getBoolean("emailIdSettingFlag");
						facebookIdSetting = demoJson.getBoolean("facebookIdSettingFlag");
						mobileVerification = demoJson.getBoolean("mobileNumberSettingFlag");
						
					
						// An empty field leaves the earlier value in place here, whereas
						// updateUser sets that field to null.
						if (encryptedCn != null && encryptedCn.length() != 0) {
							cn = SimpleCrypto.decrypt(encryptedCn, cipherOption);
						}
						if (encryptedEmailId != null && encryptedEmailId.length() != 0) {
							emailId = SimpleCrypto.decrypt(encryptedEmailId, cipherOption);
						}
						if (encryptedFacebookId != null && encryptedFacebookId.length() != 0) {
							facebookId = SimpleCrypto.decrypt(encryptedFacebookId, cipherOption);
						}
						if (encryptedMobileNumber != null && encryptedMobileNumber.length() != 0) {
							mobileNumber = SimpleCrypto.decrypt(encryptedMobileNumber, cipherOption);
						}

						// When a sign is registered under the key tested at the top of this method
						// but no channel key is current, the caller gets 77825.
						net.zalvovan.m.sign.Sign qihSign = signs.get("qihoo360");
						if(qihSign != null) {
							if(curSignKey == null || curSignKey.length() == 0) {
								Result signInResult = new Result("NETMARBLES_SDK", 77825, "Not exist channel code");
								listener.onSignIn(signInResult, null);			
								return;
							}
						}
						
				    	// Account with a linked email or Facebook id. On a first play, or with no
				    	// current channel key, the caller gets 98305 with the email id, else the
				    	// Facebook id, as message.
				    	if (emailIdSetting || facebookIdSetting) {
				    		if (isFirstPlay || curSignKey == null || curSignKey.length() == 0) {
				    			Result signInResult = new Result("NETMARBLES_SDK", 98305, 
				    					emailId != null && emailId.length() != 0 ? emailId : facebookId);
				    		    listener.onSignIn(signInResult, null);	
				    		    return;
				    		}
						
				    		// A linked Facebook id takes the Facebook route: curSignKey switches
				    		// to "facebook" so the success handler copies from that sign, and the
				    		// channel-data comparison decides what comes next.
				    		net.zalvovan.m.sign.Sign sign = signs.get("facebook");
				    		if (sign != null && facebookIdSetting) {
				    			curSignKey = "facebook";
				    			sign.getChannelData(activity, channelDataListener);

				    			
				    		} 
				    		else {
				    			// Otherwise auto sign-in through the current channel's sign,
				    			// falling back to "netmarblepc" and then "netmarbles";
				    			// getSignedInSign uses the same order, so the success handler
				    			// copies from the sign that actually signed in.
				    			sign = signs.get(curSignKey);
				    			if(sign == null) {
				    				Log.v(TAG, "persistedSignIn. sign is null. get sign Obeject \"netmarblepc\" key");
				    				sign = signs.get("netmarblepc");
				    			}

				    			if(sign == null) {
				    				Log.v(TAG, "persistedSignIn. sign is null. get sign Obeject \"netmarbles\" key");
				    				sign = signs.get("netmarbles");
				    			}
				    			if (sign != null) {
				    				sign.autoSignIn(encryptedDeviceKey, signInListener);
				    			}
				    		}
				    	} else {
				    		// No linked ids: the result code depends only on whether cn is set,
				    		// and this callback keeps an earlier cn when the response's field is
				    		// empty.
				    		if (cn != null) {
				    			Result signInResult = new Result("NETMARBLES_SDK", 98307
				    					, "device_signin");
				    		    listener.onSignIn(signInResult, null);	

				    		} else {
				    			Result signInResult = new Result("NETMARBLES_SDK", 98306
				    					, "no_accounts");
				    		    listener.onSignIn(signInResult, null);
				    			
				    			
				    		}
				    	}
					} catch (Exception e) {
						// Any JSON or decryption failure reports 69634 with the exception's
						// message.
						e.printStackTrace();
						Result result = new Result("NETMARBLES_SDK", 69634, e.getMessage());
						listener.onSignIn(result, null);
						return;
					}
				}
				else if (errorCode == 401) {
		    		Result result = new Result("NETMARBLES_SDK", 77825, 
		    				Integer.toString(errorCode));
		    		listener.onSignIn(result, null);
		    		return;		    		
				}
		    	else if (errorCode == 404) {
					Result result = new Result("NETMARBLES_SDK", 98306, 
							Integer.toString(errorCode));
					listener.onSignIn(result, null);
		    	}
		    	else {
					Result result = new Result("NETMARBLES_SDK", 69633, 
							Integer.toString(errorCode));
					listener.onSignIn(result, null);
		    	}
			}
	    };
	    Log.v(TAG, "isFirstPlay : " + isFirstPlay);

	    // A first play always asks the server by device key. Otherwise only the "netmarblepc"
	    // channel with a persisted token on the SD card and a registered sign signs in directly;
	    // each other case goes to the same lookup.
	    if (isFirstPlay) {
	    	networkManager.getUserByDeviceKey(context, profileUrl, encryptedDeviceKey, callback);
        } else {
        	Log.v(TAG, "curSignKey : " + curSignKey);
        	if(curSignKey != null && curSignKey.equals("netmarblepc"))
        	{
        		String persisted = new SDCardCommonFileStorage().loadNMPersistentSignToken();
        		if (!TextUtils.isEmpty(persisted))
        		{
        			net.zalvovan.m.sign.Sign sign = signs.get(curSignKey);
    				if(sign == null) {
    					networkManager.getUserByDeviceKey(context, profileUrl, encryptedDeviceKey, callback);
    				}
    				else {
    					sign.autoSignIn(signInListener);
    				}
        		}
        		else {
                    networkManager.getUserByDeviceKey(context, profileUrl, encryptedDeviceKey, callback);
            	}
        	}
        	else
        		networkManager.getUserByDeviceKey(context, profileUrl, encryptedDeviceKey, callback);
        }
	}
	
	/**
	 * Signs in through the chosen channel. "device" means a device-key auto sign-in on the
	 * "netmarbles" sign; any other code becomes curSignKey. The dialogs and listeners below are
	 * built first and wired into one another, and the dispatch at the end starts one chain or
	 * reports 77825.
	 */
	public void signIn(final Activity activity, final String channelCode, final SignInListener listener) {
		boolean deviceLogin = false;
		isFirstFacebook = false;

		if (channelCode.equals("device")) {
			curSignKey = "netmarbles";
			deviceLogin = true;
		} else {
			curSignKey = channelCode;
		}

		final Context context = (Context)activity;
		
		int facebookErrorAlertDialog = ResourceUtility.getLayoutId(context, "nm_facebook_cannot_use_dialog");
		int facebookPositiveButton = ResourceUtility.getViewId(context, "dialog_positivebutton");
		
		final Dialog facebookCannotUseAlertDialog = new Dialog(activity);
		facebookCannotUseAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		facebookCannotUseAlertDialog.setContentView(facebookErrorAlertDialog);
		facebookCannotUseAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00FF00));
		// Dismissal, by the button or otherwise, reports success with the current cn: this dialog
		// only appears after the sign-in has already succeeded and the profile has been refreshed.
		facebookCannotUseAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface arg0) {
				Result signInResult = new Result("NETMARBLES_SDK", 0, "Success");
				listener.onSignIn(signInResult, cn);
			}
		});
		
	    final Button btn = (Button)facebookCannotUseAlertDialog.findViewById(facebookPositiveButton);
        btn.setOnClickListener(new View.OnClickListener() {    
            public void onClick(View v) {
               facebookCannotUseAlertDialog.dismiss();
            }
        });

        // After a non-Facebook sign-in, checks whether the Facebook session on the device matches
        // the linked Facebook id. A different non-empty id closes the Facebook session and shows
        // the notice; a match, an empty id or a failed lookup each report success.
        final ChannelDataListener getChannelDataListener = new ChannelDataListener() {
			
			@Override
			public void onComplete(Result result, ChannelData channelData) {
				if (result.isSuccess()) {
					String newFacebookId = channelData.getUserId();
					if (newFacebookId != null 
							&& newFacebookId.length() != 0 
							&& !facebookId.equals(newFacebookId)) {
						net.zalvovan.m.sign.Sign sign = signs.get("facebook");
						sign.closeChannelSession();
		           		facebookCannotUseAlertDialog.show();
					}
					else {
						Result signInResult = new Result("NETMARBLES_SDK", 0, "Success");
						listener.onSignIn(signInResult, cn);
					}
				}
				else {
					Result signInResult = new Result("NETMARBLES_SDK", 0, "Success");
					listener.onSignIn(signInResult, cn);
				}
			}
		};
		
		// Runs after the profile refresh that follows a successful non-Facebook sign-in and
		// reports success whatever errorCode is; facebookIdSetting holds the refreshed value when
		// that refresh succeeded.
		final SignCallback updateUserCallback =  new SignCallback() {
			
			@Override
			public void onReceive(int errorCode, String response) {
				if (facebookIdSetting) {
					net.zalvovan.m.sign.Sign sign = signs.get("facebook");
					if (sign == null) {
						Result signInResult = new Result("NETMARBLES_SDK", 0, "Success");
						if (channelData == null) {
							listener.onSignIn(signInResult, cn);
			    		} 
			    		else {
			    			listener.onSignIn(signInResult, cn);
			    		}
					}
					else {
						sign.getChannelData(activity, getChannelDataListener);
					}
				}
				else {
					Result signInResult = new Result("NETMARBLES_SDK", 0, "Success");
					if (channelData == null) {
						listener.onSignIn(signInResult, cn);
		    		} 
		    		else {
		    			listener.onSignIn(signInResult, cn);
		    		}
				}
			}
		};
    	
		// Channel sign-in result. On success it copies state from the sign under curSignKey, which
		// the dispatch below has already resolved to a registered key, and marks the device as no
		// longer on its first play.
		final net.zalvovan.m.sign.listener.SignInListener signInListener = new net.zalvovan.m.sign.listener.SignInListener() {
			
			@Override
			public void onSignIn(Result result) {
				if (result.isSuccess()) {
					net.zalvovan.m.sign.Sign sign = signs.get(curSignKey);
			        
			        channelData = sign.getChannelData();
		           	cn = sign.getCn();
		           	pinId = sign.getPinId();
		           	cookies = sign.getCookies();
		           	cookiesWithoutDomain = sign.getCookiesWithoutDomain();
		           	mobileVerification = sign.getMobileVerification();
					serverData = sign.getServerData();
		           	signTime = System.currentTimeMillis();

		           	
		           	new SharedPreferencesStorage(activity, null).saveIsFirstPlay(false);

		           	// Facebook: record whether the account is new to Facebook, start a profile
		           	// refresh with no callback and report at once. Other channels except
		           	// "netmarblepc" report only through updateUserCallback; "netmarblepc" reports
		           	// at once with no refresh.
		           	if (curSignKey.equals("facebook")) {
                        channelData.setIsFirstFacebook(isFirstFacebook);
		           		updateUser(context, null);
		           	}
		           	else if (!curSignKey.equals("netmarblepc")) {
		           		updateUser(context, updateUserCallback);
		           		return;
		           	}

		    		Result signInResult = new Result(result.getDomain(), result.getResponse(), result.getMessage());
		           	if (channelData == null) {
		    			listener.onSignIn(signInResult, cn);
		    		} 
		    		else {
		    			listener.onSignIn(signInResult, cn);
		    		}
				}		
				else {
					listener.onSignIn(result, null);				
				}
			}
		};
		
		// Facebook id lookup result, handled on the UI thread. Only 404 sets isFirstFacebook;
		// every outcome, other errors included, goes on to the Facebook sign-in.
		final SignCallback getUserByFacebookIdCallback = new SignCallback() {
			
			@Override
			public void onReceive(final int errorCode, String response) {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (errorCode == 404) {
							isFirstFacebook = true;
						}

						net.zalvovan.m.sign.Sign sign = signs.get("facebook");
						sign.signIn(activity, null, encryptedDeviceKey, signInListener);
					}
				});			
			}
		};
		
		// Takes the Facebook account now on the device, encrypts its user id and asks the profile
		// server about it. An encryption failure reports 69634; a channel failure passes through
		// unchanged.
		final ChannelDataListener channelDataListener = new ChannelDataListener() {
			
			@Override
			public void onComplete(Result result, ChannelData channelData) {
				if (result.isSuccess()) {
					String facebookId = channelData.getUserId();
					try {
		            	String encryptedFacebookId = SimpleCrypto.encrypt(facebookId, cipherOption);
		            	networkManager.getUserByFacebookId(activity.getApplicationContext(), profileUrl, encryptedFacebookId, 
		            			getUserByFacebookIdCallback);
		            } catch (Exception e) {
						e.printStackTrace();
						Result signInResult = new Result("NETMARBLES_SDK", 69634, e.getMessage());
				    	listener.onSignIn(signInResult, null);
				    	return;
		            }
				}
				else {
					listener.onSignIn(result, null);
				}
			}
		};
		
		// Notice shown instead of the lookup when the profile already has a Facebook id linked;
		// its one button goes straight to the Facebook sign-in, so isFirstFacebook stays false on
		// that path.
		int facebookErrorAlertDialog2 = ResourceUtility.getLayoutId(context, "nm_facebook_account_notice_dialog");
		int facebookIdTextView = ResourceUtility.getViewId(context, "facebookId");
		int facebookPositiveButton2 = ResourceUtility.getViewId(context, "dialog_positivebutton");
		
		final Dialog facebookAlertDialog2 = new Dialog(activity);
		facebookAlertDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		facebookAlertDialog2.setContentView(facebookErrorAlertDialog2);
		facebookAlertDialog2.getWindow().setBackgroundDrawable(new ColorDrawable(0x00FF00));
		facebookAlertDialog2.setCancelable(false);
		
		TextView facebookUserId = (TextView)facebookAlertDialog2.findViewById(facebookIdTextView);
		// This notice is about the account's linked Facebook id (newFacebookId is only set by
		// persistedSignIn).
		facebookUserId.setText(facebookId);
		
	    final Button btn2 = (Button)facebookAlertDialog2.findViewById(facebookPositiveButton2);
        btn2.setOnClickListener(new View.OnClickListener() {    
            public void onClick(View v) {
               facebookAlertDialog2.dismiss();
               net.zalvovan.m.sign.Sign sign = signs.get("facebook");
       		   if (sign != null) {
       				sign.signIn(activity, null, encryptedDeviceKey, signInListener);	
       		   }		
            }
        });
		
		// Sign-up result from the device dialog. The state copy falls back to "netmarblepc" when
		// curSignKey has no sign. The caller hears both success and failure, and on failure cn is
		// whatever it was before.
		final SignUpListener signUpListener = new SignUpListener() {
			
			@Override
			public void onSignUp(Result result) {
				if (result.isSuccess()) {
					net.zalvovan.m.sign.Sign sign = signs.get(curSignKey);
					if (sign == null)
						sign = signs.get("netmarblepc");

					channelData = sign.getChannelData();
		           	cn = sign.getCn();
		           	pinId = sign.getPinId();
		           	cookies = sign.getCookies();
		           	cookiesWithoutDomain = sign.getCookiesWithoutDomain();
		           	mobileVerification = sign.getMobileVerification();
					serverData = sign.getServerData();
		           	signTime = System.currentTimeMillis();
		           	
		           	new SharedPreferencesStorage(activity, null).saveIsFirstPlay(false);
		           	updateUser(context, null);
				}
				
	    		Result signUpResult = new Result(result.getDomain(), result.getResponse(), result.getMessage());
	           	listener.onSignIn(signUpResult, cn);
			}
		};
		
		int deviceErrorAlertDialog = ResourceUtility.getLayoutId(context, "nm_device_cannot_use_dialog");
		int deviceCannotUsePositiveButton = ResourceUtility.getViewId(context, "dialog_positivebutton");
		int deviceCannotUseNegativeButton = ResourceUtility.getViewId(context, "dialog_negativebutton");
	
		// Shown for a "netmarbles" sign-in when the account has a cn but neither an email nor a
		// Facebook id linked. Positive: sign in with the stored email id anyway; negative: sign up
		// instead.
		final Dialog deviceAlertDialog = new Dialog(activity);
		deviceAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		deviceAlertDialog.setContentView(deviceErrorAlertDialog);
		deviceAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00FF00));
		deviceAlertDialog.setCancelable(false);
		
	    final Button btn0 = (Button)deviceAlertDialog.findViewById(deviceCannotUsePositiveButton);
        btn0.setOnClickListener(new View.OnClickListener() {    
            public void onClick(View v) {
               deviceAlertDialog.dismiss();
               net.zalvovan.m.sign.Sign sign = signs.get("netmarbles");
       		   if (sign != null) {
       				sign.signIn(activity, emailId, encryptedDeviceKey, signInListener);   
       		   }		
            }
        });
        
	    final Button btn1 = (Button)deviceAlertDialog.findViewById(deviceCannotUseNegativeButton);
        btn1.setOnClickListener(new View.OnClickListener() {    
            public void onClick(View v) {
               deviceAlertDialog.dismiss();
         
               net.zalvovan.m.sign.Sign sign = signs.get("netmarbles");
               if (sign != null) {
            	   sign.signUp(activity, signUpListener);      
               }
            }
        }); 
		
        // A code with no sign falls back to "netmarblepc", and curSignKey follows so the success
        // handler reads the same sign; e.g. "onlynetmarbles" with no entry of its own ends up as
        // "netmarblepc". With neither entry, 77825 is reported.
        net.zalvovan.m.sign.Sign sign = signs.get(curSignKey);
        if(sign == null) {
        	curSignKey = "netmarblepc";
			sign = signs.get(curSignKey);
        }
        
		if (sign != null) {
			if (deviceLogin) {
		    	sign.autoSignIn(encryptedDeviceKey, signInListener);	
			} 
			else {
				// These three codes go to the five-argument signIn with channelCode itself,
				// skipping the Facebook and device checks.
				if (channelCode.equalsIgnoreCase("onlynetmarblepc")
						|| channelCode.equalsIgnoreCase("onlynetmarbles")
						|| channelCode.equalsIgnoreCase("netmarblepc"))
					sign.signIn(activity, channelCode, emailId, encryptedDeviceKey, signInListener);
				else {
					if (curSignKey.equals("facebook")) {
						// An account with a Facebook id already linked sees the notice first;
						// otherwise the current Facebook user id is looked up on the server before
						// signing in.
						if (facebookIdSetting) {
				    		facebookAlertDialog2.show();
				    		return;
				    	}
						sign.getChannelData(activity, channelDataListener);	
					} else if (curSignKey.equals("google")) {
						sign.signIn(activity, emailId, encryptedDeviceKey, signInListener);		
					} else if (curSignKey.equals("netmarbles")) {
						// The device notice appears only for an existing cn with no linked ids;
						// other accounts sign in straight away.
						if (!emailIdSetting && !facebookIdSetting && cn != null) {
							deviceAlertDialog.show();
			           		return;
						}
						sign.signIn(activity, emailId, encryptedDeviceKey, signInListener);
					} else {
						sign.signIn(activity, emailId, encryptedDeviceKey, signInListener);
					}
				}
			}
		}
		else {
			Result signInResult = new Result("NETMARBLES_SDK", 77825, "not exist channel code");
	    	listener.onSignIn(signInResult, null);
		}
	}
	
	/**
	 * The id reported back is chosen before the fields are cleared: the email id when one is
	 * linked, else the Facebook id, else "". Local state and WebView cookies are cleared before
	 * the channel is asked to sign out.
	 */
	public void signOut(final Context context, SignOutListener listener) {
		String userId = "";
		if (emailIdSetting) {
			userId = emailId;
		} else if (facebookIdSetting) {
			userId = facebookId;
		}

		signTime = 0;

		cn = null;
		pinId = null;
		cookies = null;
		cookiesWithoutDomain = null;
		serverData = null;
		channelData = null;
		emailId = null;
		facebookId = null;
		mobileNumber = null;
		mobileVerification = false;
		facebookIdSetting = false;
		emailIdSetting = false;
		
		// createInstance is called before sync, as the older CookieSyncManager API needs an
		// instance; removeAllCookie clears cookies for every site in the WebView store.
		CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeAllCookie();
		cookieSyncManager.sync();

		// With a channel key, the caller gets success with the id at once, without waiting for the
		// channel's sign-out callback; if no sign is found, only that immediate report happens.
		if(curSignKey != null && curSignKey.length() != 0) {
			net.zalvovan.m.sign.listener.SignOutListener signOutListener = new net.zalvovan.m.sign.listener.SignOutListener() {
				
				@Override
				public void onSignOut(Result result) {	
					// curSignKey is reset to the game's default channel ("" when it has none, as
					// initialize keeps it), and the first-play flag is set again once the channel
					// confirms sign-out.
					curSignKey = net.zalvovan.m.sign.Sign.getChannelName(gameCode);
					if(curSignKey == null)
						curSignKey = "";
		    		
		    		new SharedPreferencesStorage(context, null).saveIsFirstPlay(true);
					Sign.this.updateUser(context, null);
				}
			};
			
			net.zalvovan.m.sign.Sign sign = signs.get(curSignKey);
			if(sign == null) {
				Log.v(TAG, "signOut. sign is null. get sign Obeject \"netmarblepc\" key");
				sign = signs.get("netmarblepc");
			}
			if (sign != null) {
				sign.signOut(context, signOutListener);
			}
			
			Result signOutResult = new Result("NETMARBLES_SDK", 0, userId);
			listener.onSignOut(signOutResult);
		} 
		else {
			Result signOutResult = new Result("NETMARBLES_SDK", 0, "Success");
			listener.onSignOut(signOutResult);
		}
	}

	public void disconnectFromChannel(String channel, final DisconnectFromChannelListener listener) {
		// This uses curSignKey. The channel argument is not used.
		net.zalvovan.m.sign.Sign sign = signs.get(curSignKey);
		if (sign == null) {
			listener.onDisconnected(new Result("NETMARBLES_SDK", 77825, "Not exist channel code"));
			return;
		}
		// The channel's result is forwarded unchanged.
		sign.disconnetFromChannel(new net.zalvovan.m.sign.listener.DisconnectFromChannelListener() {
			
			@Override
			public void onDisconnected(Result result) {	
				listener.onDisconnected(result);
			}
		});
	}
	
	/**
	 * Signs up on the "netmarbles" sign, or "netmarblepc" when that key is missing, and makes
	 * "netmarbles" the current key. On success it copies state from the same sign, clears the
	 * first-play flag and refreshes the profile; the caller gets the result either way.
	 */
	public void signUp(final Activity activity, final net.zalvovan.m.platform.api.listener.SignUpListener listener) {
		curSignKey = "netmarbles";

		SignUpListener signUpListener = new SignUpListener() {	
			@Override
			public void onSignUp(Result result) {
				if (result.isSuccess()) {
					net.zalvovan.m.sign.Sign sign = signs.get(curSignKey);
				    if(sign == null)
				    	sign = signs.get("netmarblepc");
					
					channelData = sign.getChannelData();
		           	cn = sign.getCn();
		           	pinId = sign.getPinId();
		           	cookies = sign.getCookies();
		           	cookiesWithoutDomain = sign.getCookiesWithoutDomain();
		           	mobileVerification = sign.getMobileVerification();
					serverData = sign.getServerData();
		           	signTime = System.currentTimeMillis();
		           	
		           	new SharedPreferencesStorage(activity, null).saveIsFirstPlay(false);
		           	updateUser(activity.getApplicationContext(), null);
				}
				
				listener.onSignUp(result, cn);
			}
		};
		
		net.zalvovan.m.sign.Sign sign = signs.get(curSignKey);
		if(sign == null)
			sign = signs.get("netmarblepc");
			
		if (sign != null) {
			sign.signUp(activity, signUpListener);
		}
		else {
			Result result = new Result("NETMARBLES_SDK", 81921, "Init fail");
			listener.onSignUp(result, null);
		}
	}  	
	
	/**
	 * Runs on the "netmarbles" sign whatever the current channel is; a success refreshes the
	 * profile so the linked-id flags pick up the change, and the caller is not told the refresh's
	 * outcome.
	 */
	public void addInfo(final Activity activity, final AddInfoListener listener) {
		net.zalvovan.m.sign.listener.AddInfoListener addInfoListener = new net.zalvovan.m.sign.listener.AddInfoListener() {
			
			@Override
			public void onAdded(Result result) {
				if (result.isSuccess()) {
					Sign.this.updateUser(activity.getApplicationContext(), null);
				}

				listener.onCompleted(result);
			}
		};
		
		net.zalvovan.m.sign.Sign sign = signs.get("netmarbles");
		if (sign != null) {
			sign.addInfo(activity, encryptedDeviceKey, addInfoListener);
		}
		else {
			Result result = new Result("NETMARBLES_SDK", 81921, "Init fail");
			listener.onCompleted(result);
		}
	}
	
	/**
	 * Links the Facebook account on the device to the signed-in profile: fetch its channel data,
	 * store it as channelData, send the encrypted user id with the session cookies, then map the
	 * server's answer to a result code.
	 */
	public void setUserFacebookId(final Activity activity, final SetUserFacebookIdListener listener) {
    	final SignCallback setUserFacebookIdCallback = new SignCallback() {
    		@Override
    		public void onReceive(int errorCode, String response) {	
    			if (errorCode == 0) {
    				int responseCode = 0;
    				String msg = "";
    				boolean result;

    				try {
    					JSONObject demo = new JSONObject(response);
    					result = demo.getBoolean("result");
    					msg = demo.getString("msg");
	
    					// A false result maps "FAIL_ALREADYUSED_ANOTHERACCOUNT" to 81922 with a
    					// fixed message, and any other message to 65537 with the server's text;
    					// either way the Facebook session is closed.
    					if (!result) {
    						if (msg.equals("FAIL_ALREADYUSED_ANOTHERACCOUNT")) {
    							responseCode = 81922;
    							msg = "Already used this facebook id by another account.";
    						} 
    						else {
    							responseCode = 65537;
    						}
    		            		
    						net.zalvovan.m.sign.Sign sign = signs.get("facebook");
    						sign.closeChannelSession();
    		           	}
    					else {
    						msg = "Success";
    					}

    					// The profile is refreshed after both success and refusal, so
    					// facebookIdSetting and facebookId follow the server.
    					Sign.this.updateUser(activity.getApplicationContext(), null);
    					
    					Result setUserFacebookIdResult = new Result("NETMARBLES_SDK", responseCode, msg);
    					listener.onCompleted(setUserFacebookIdResult);
    				} catch (JSONException e) {
    					e.printStackTrace();
    					Result setUserFacebookIdResult = new Result("NETMARBLES_SDK", 69634, 
    							e.getMessage());
    					listener.onCompleted(setUserFacebookIdResult);
    					return;
    				}
    			}
    			else {
					Result setUserFacebookIdResult = new Result("NETMARBLES_SDK", 69633, 
							Integer.toString(errorCode));
					listener.onCompleted(setUserFacebookIdResult);
    				return;
    			}
    		}
    		
        };
        
        final ChannelDataListener channelDataListener = new ChannelDataListener() {
			
			@Override
			public void onComplete(Result result, ChannelData channelData) {
				if (result.isSuccess()) {
					setChannelData(channelData);
					String facebookId =channelData.getUserId();
					
					try {
						String encryptedFacebookId = SimpleCrypto.encrypt(facebookId, cipherOption);
		            	// getCookies also refreshes the cookies field from the current channel
		            	// sign before returning it.
		            	networkManager.setUserFacebookIdByToken(activity.getApplicationContext(), profileUrl, 
		            			getCookies(), encryptedFacebookId, setUserFacebookIdCallback);
		            } catch (Exception e) {
		            	e.printStackTrace();
						Result setUserFacebookIdResult = new Result("NETMARBLES_SDK", 69634, 
								e.getMessage());
						listener.onCompleted(setUserFacebookIdResult);
		            }
				}
				else {
					listener.onCompleted(result);
				}
			}
		};
        
		net.zalvovan.m.sign.Sign sign = signs.get("facebook");
		if (sign != null) {
			sign.getChannelData(activity, channelDataListener);
		}
		else {
			Result result = new Result("NETMARBLES_SDK", 81921, "init failure.");
			listener.onCompleted(result);
		}
	}

    /**
     * Reports how many devices the account has, read from "deviceCount"; the count is 0 on
     * failure, with 69634 for an unreadable body and 69633 for a non-zero errorCode.
     */
    public void getDeviceCount(Context context, final DeviceCountListener listener) {
    	SignCallback callback = new SignCallback() {	
    		@Override
			public void onReceive(int errorCode, String response) {
    			if (errorCode == 0) {
    				int deviceCount = 0;
    				try {
    					JSONObject demo = new JSONObject(response);
    					deviceCount = demo.getInt("deviceCount");

    					Result getDeviceCountResult = new Result("NETMARBLES_SDK", 0, "Success");
    					listener.onCompleted(getDeviceCountResult, deviceCount);
    				} catch (JSONException e) {
    					e.printStackTrace();
    					Result getDeviceCountResult = new Result("NETMARBLES_SDK", 69634, 
    							e.getMessage());
    					listener.onCompleted(getDeviceCountResult, 0);
    					return;
    				}
    			}
    			else {
					Result getDeviceCountResult = new Result("NETMARBLES_SDK", 69633, 
							Integer.toString(errorCode));
					listener.onCompleted(getDeviceCountResult, 0);
    				return;
    			}
    		}
	    };
	    
	    networkManager.getDeviceCountByToken(context, profileUrl, getCookies(), callback);
	}

    /**
     * Asks the server to disconnect this device, using the session cookies and the encrypted
     * device key. A false result gives 65538 with the server's message; true gives 0 with it.
     */
    public void setDisconnectDevice(Context context, final SetDisconnectDeviceListener listener) {
		SignCallback callback = new SignCallback() {
    		@Override
    		public void onReceive(int errorCode, String response) {	
    			if (errorCode == 0) {
    				int responseCode = 0;
    				String msg = "";
    				boolean result;

    		   		try {
						JSONObject demo = new JSONObject(response);
						result = demo.getBoolean("result");
						msg = demo.getString("msg");
						
						if (!result) {
							responseCode = 65538;
		           		}

						Result setDisconnectDeviceResult = new Result("NETMARBLES_SDK", responseCode, msg);
						listener.onCompleted(setDisconnectDeviceResult);
		           	} catch (JSONException e) {
		           		e.printStackTrace();
		           		Result setDisconnectDeviceResult = new Result("NETMARBLES_SDK", 69634, 
								e.getMessage());
		           		listener.onCompleted(setDisconnectDeviceResult);
						return;
		           	}
    			}
    			else {
					Result setDisconnectDeviceResult = new Result("NETMARBLES_SDK", 69633, 
							Integer.toString(errorCode));
		       		listener.onCompleted(setDisconnectDeviceResult);
					return;
    			}
    		}
        };
        
    	networkManager.setDisconnectDeviceByToken(context, profileUrl, getCookies(), encryptedDeviceKey, callback);
	}
	
	/**
	 * Pass-through to the "netmarbles" sign; 81921 when that sign is missing.
	 */
	public void modifyId(Activity activity, final ModifyIdListener listener) {
		net.zalvovan.m.sign.listener.ModifyIdListener modifyIdListener = new net.zalvovan.m.sign.listener.ModifyIdListener() {
			
			@Override
			public void onModified(Result result) {
				listener.onModified(result);
			}
		};
		
		net.zalvovan.m.sign.Sign sign = signs.get("netmarbles");
		if (sign != null) {
			sign.modifyId(activity, modifyIdListener);
		}
		else {
			Result result = new Result("NETMARBLES_SDK", 81921, "Init fail");
			listener.onModified(result);
		}
	}
	
	/**
	 * Same pattern as modifyId, for the password.
	 */
	public void modifyPassword(Activity activity, final ModifyPasswordListener listener) {
		net.zalvovan.m.sign.listener.ModifyPasswordListener modifyPasswordListener = new net.zalvovan.m.sign.listener.ModifyPasswordListener() {
			
			@Override
			public void onModified(Result result) {
				listener.onModified(result);
			}
		};
		
		net.zalvovan.m.sign.Sign sign = signs.get("netmarbles");
		if (sign != null) {
			sign.modifyPassword(activity, modifyPasswordListener);
		}
		else {
			Result result = new Result("NETMARBLES_SDK", 81921, "Init fail");
			listener.onModified(result);
		}
	}
	
	/**
	 * Like modifyId, but a success also refreshes the profile so mobileNumber and
	 * mobileVerification follow the change.
	 */
	public void modifyPhoneNumber(final Activity activity, final ModifyPhoneNumberListener listener) {
		net.zalvovan.m.sign.listener.ModifyPhoneNumberListener modifyPhoneNumberListener = new net.zalvovan.m.sign.listener.ModifyPhoneNumberListener() {
			
			@Override
			public void onModified(Result result) {
				if (result.isSuccess()) {
					Sign.this.updateUser(activity.getApplicationContext(), null);
				}

				listener.onModified(result);
			}
		};
		
		net.zalvovan.m.sign.Sign sign = signs.get("netmarbles");
		if (sign != null) {
			sign.modifyPhoneNumber(activity, modifyPhoneNumberListener);
		}
		else {
			Result result = new Result("NETMARBLES_SDK", 81921, "Init fail");
			listener.onModified(result);
		}
	}

	/**
	 * Silent no-op when there is no "netmarbles" sign; showStipulation below works the same way.
	 */
	public void showPolicy(Activity activity) {
		net.zalvovan.m.sign.Sign sign = signs.get("netmarbles");
		if (sign != null) {
			sign.showPolicy(activity);
		}
	}

	public void showStipulation(Activity activity) {
		net.zalvovan.m.sign.Sign sign = signs.get("netmarbles");
		if (sign != null) {
			sign.showStipulation(activity);
		}
	}

	/**
	 * Every registered sign receives every activity result; nothing here filters by requestCode.
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (signs == null) {
			return;
		}

		Set<String> signKeys = signs.keySet();
        Iterator<String> iter = signKeys.iterator();
        while (iter.hasNext()) {
        	String signKey = (String) iter.next();
        	net.zalvovan.m.sign.Sign sign = signs.get(signKey);
        	if (sign != null) {
        		sign.onActivityResult(activity, requestCode, resultCode, data);
        	}
        }
	}
	
	/**
	 * Destroys each sign, wipes cookies except Facebook's, then drops the map and the copied
	 * state, so a later initialize builds the map and curSignKey again.
	 */
	public void destroy(Context context) {
		if (signs != null) {	
			Set<String> signKeys = signs.keySet();
	        Iterator<String> signIter = signKeys.iterator();
	        while (signIter.hasNext()) {
	            String key = (String) signIter.next();
	            net.zalvovan.m.sign.Sign sign = signs.get(key);
	            if (sign != null) {
	            	sign.destroy(context);
	        	}
	        }
		}

		CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Facebook cookies are read before the wipe and written back after it. getCookie returns
		// one "name=value; name=value" string, so splitting on ";" and trimming gives pairs
		// setCookie accepts, e.g. "a=1; b=2" becomes "a=1" and "b=2".
		String facebookCookieString = cookieManager.getCookie(".facebook.com");
		String facebookSslCookieString = cookieManager.getCookie("https://m.facebook.com");
		cookieManager.removeAllCookie();
		
		// keep the Facebook cookies while clearing all others
		String facebookCookies[];
		if (facebookCookieString != null) {
			facebookCookies = facebookCookieString.split(";");
			int length = facebookCookies.length;
			for (int i = 0; i < length; i++) {
				cookieManager.setCookie(".facebook.com", facebookCookies[i].trim());
			}
		}
		
		if (facebookSslCookieString != null) {
			facebookCookies = facebookSslCookieString.split(";");
			int length = facebookCookies.length;
			for (int i = 0; i < length; i++) {
				cookieManager.setCookie("https://m.facebook.com", facebookCookies[i].trim());
			}
		}
		
		cookieSyncManager.sync();
		
		// profileUrl, isLogging, the id-setting flags, mobileVerification and newFacebookId keep
		// their values; initialize sets profileUrl and isLogging again.
		signTime = 0;
		signs = null;
		cipherOption = null;
		networkManager = null;
		
		encryptedDeviceKey = null;
		curSignKey = null;
		cn = null;
		pinId = null;
		emailId = null;
		facebookId = null;
		mobileNumber = null;
		
		gameCode = null;
		cookies = null;
		cookiesWithoutDomain = null;
		serverData = null;
		channelData = null;
	}
	
	/**
	 * Refreshes the profile fields by device key. On errorCode 0 the fields are rewritten in turn,
	 * empty ones becoming null and missing flags false; then the callback, if any, gets the raw
	 * errorCode and response. A parse or decryption failure reports 69634 instead, and without a
	 * callback nothing is reported.
	 */
	public void updateUser(Context context, final SignCallback callback) {
		SignCallback getUserCallback = new SignCallback() {
			
			@Override
			public void onReceive(int errorCode, String response) {
				if (errorCode == 0) {
					try {
						JSONObject demo = new JSONObject(response);
						
						String encryptedCn = demo.optString("encryptedCn");
						String encryptedEmailId = demo.optString("encryptedEmailId");
						String encryptedFacebookId = demo.optString("encryptedFacebookId");
						String encryptedMobileNumber = demo.optString("encryptedMobileNumber");

						emailIdSetting = demo.optBoolean("emailIdSettingFlag", false);
						facebookIdSetting = demo.optBoolean("facebookIdSettingFlag", false);
						mobileVerification = demo.optBoolean("mobileNumberSettingFlag", false);
						
						if (encryptedCn != null && encryptedCn.length() != 0) {
							cn = SimpleCrypto.decrypt(encryptedCn, cipherOption);
						}
						else {
							cn = null;
						}
						
						if (encryptedEmailId != null && encryptedEmailId.length() != 0) {
							emailId = SimpleCrypto.decrypt(encryptedEmailId, cipherOption);
						}
						else {
							emailId = null;
						}
						
						if (encryptedFacebookId != null && encryptedFacebookId.length() != 0) {
							facebookId = SimpleCrypto.decrypt(encryptedFacebookId, cipherOption);
						}
						else {
							facebookId = null;
						}
						
						if (encryptedMobileNumber != null && encryptedMobileNumber.length() != 0) {
							mobileNumber = SimpleCrypto.decrypt(encryptedMobileNumber, cipherOption);
						}
						else {
							mobileNumber = null;
						}
					}
					catch (Exception e) {
						e.printStackTrace();
						if (callback != null) {
							callback.onReceive(69634, e.getMessage());
							return;
						}
					}
				}
			
				if (callback != null) {
					callback.onReceive(errorCode, response);
				}
			}
		};
		networkManager.getUserByDeviceKey(context, profileUrl, encryptedDeviceKey, getUserCallback);
	}
	
	/**
	 * The current channel's sign, or, when curSignKey has no sign object, the one persistedSignIn
	 * falls back to: "netmarblepc", then "netmarbles". Null when none of them exists.
	 */
	private net.zalvovan.m.sign.Sign getSignedInSign() {
		net.zalvovan.m.sign.Sign sign = signs.get(curSignKey);
		if (sign == null)
			sign = signs.get("netmarblepc");
		if (sign == null)
			sign = signs.get("netmarbles");
		return sign;
	}
	
	/**
	 * Keeps the session alive by its age since signTime. signTime 0 reports success at once. An
	 * age of 170 min, 10,200,000 ms, is above REFRESH_TIME but not RELOAD_TIME, so the sign
	 * refreshes its token; 180 min, 10,800,000 ms, signs in again with the device key; below
	 * 9,900,000 ms nothing is sent.
	 */
	public void refreshToken(final SignCallback callback) {
		long curTime = System.currentTimeMillis();
		final net.zalvovan.m.sign.listener.SignInListener refreshTokenListener = 
			new net.zalvovan.m.sign.listener.SignInListener() {
        		@Override
    			public void onSignIn(Result result) {
    				// Only success moves signTime forward; the channel's response code and message
    				// go to the callback either way.
    				if (result.isSuccess()) {
    					signTime = System.currentTimeMillis();
    				}

    				callback.onReceive(result.getResponse(), result.getMessage());
    			}	
        };
			
		if (0 == signTime) {
			callback.onReceive(0, "success");
		}
		else if (RELOAD_TIME < curTime - signTime) {
			// The session is renewed through the sign that signed in. If there is none, either
			// branch reports 77825 to the caller's callback at once.
			net.zalvovan.m.sign.Sign sign = getSignedInSign();
			if (sign != null) {
				sign.autoSignIn(encryptedDeviceKey, refreshTokenListener);
			}
			else {
				callback.onReceive(77825, "Not exist channel code");
			}
		}
		else if (REFRESH_TIME < curTime - signTime) {
			
			net.zalvovan.m.sign.Sign sign = getSignedInSign();
			if (sign != null) {
				sign.refreshToken(refreshTokenListener);
			}
			else {
				callback.onReceive(77825, "Not exist channel code");
			}
		}
		else {
			callback.onReceive(0, "success");
		}
		
	}
	
	/**
	 * Prefers the current channel sign's list and stores it; with no sign under curSignKey it
	 * returns the last copied list, which is null after signOut.
	 */
	public List<String> getCookies() {
		net.zalvovan.m.sign.Sign sign = signs.get(curSignKey);	
		if (sign != null) {
			cookies = sign.getCookies();
		}
		
		return cookies;
	}
	
	/**
	 * Same rule as getCookies, for the list without domains.
	 */
	public List<String> getCookiesWithoutDomain() {
		Log.v(TAG, "curSignKey : " + curSignKey);
		net.zalvovan.m.sign.Sign sign = signs.get(curSignKey);	
		if (sign != null) {
			cookiesWithoutDomain = sign.getCookiesWithoutDomain();
		}
		
		return cookiesWithoutDomain;
	}
	
	public String getCn() {
		return cn;
	}

	public String getPinId() {
		return pinId;
	}

	public boolean getMobileVerification() {
		return mobileVerification;
	}
	
	public JSONObject getServerData() {
		return serverData;
	}
	
	/**
	 * For "google" and the other key tested here the current sign is asked; any other key asks the
	 * Facebook sign. The stored channelData is replaced only when that sign exists, and null
	 * becomes a null result.
	 */
	public JSONObject getChannelData() {
		net.zalvovan.m.sign.Sign sign;

		if (curSignKey.equals("qihoo360") || curSignKey.equals("google")) {
			sign = signs.get(curSignKey);
		} 
		else {
			sign = signs.get("facebook");
		}
		
		if (sign != null) {
			channelData = sign.getChannelData();
		}
		
		return channelData == null ? null : channelData.toJSONObject();
	}
	
	private void setChannelData(ChannelData channelData) {
		this.channelData = channelData;
	}

	public String getEmailId() {
		return emailId;
	}
	
	public String getFacebookId() {
		return facebookId;
	}
	
	public String getMobileNumber() {
		return mobileNumber;
	}
	
	/**
	 * Picks the sign by the same rule as getChannelData; null when that sign is missing.
	 */
	public net.zalvovan.m.sign.Sign getSignObject() {
		net.zalvovan.m.sign.Sign sign;

		if (curSignKey.equals("qihoo360") || curSignKey.equals("google")) {
			sign = signs.get(curSignKey);
		} 
		else {
			sign = signs.get("facebook");
		}
		
		return sign;
	}
	
	/**
	 * Uses the current channel's sign, but "netmarblepc" when curSignKey is "google" or has no
	 * sign; 81921 when none is found.
	 */
	public void mobileSelfAuth(Activity activity, boolean isPcAccount, final SelfAuthListener listener) {
		
		net.zalvovan.m.sign.listener.SelfAuthListener selfAuthListener = new net.zalvovan.m.sign.listener.SelfAuthListener() {
			
			@Override
			public void onSelfAuthed(Result result) {
				listener.onSelfAuthed(result);
			}
		};
		
		net.zalvovan.m.sign.Sign sign = signs.get(curSignKey);
		if (sign == null)
			sign = signs.get("netmarblepc");
		
		if (curSignKey.equals("google"))
			sign = signs.get("netmarblepc");
		
		if (sign != null) {
			sign.mobileSelfAuth(activity, isPcAccount, selfAuthListener);
		}
		else {
			Result result = new Result("NETMARBLES_SDK", 81921, "Init fail");
			listener.onSelfAuthed(result);
		}
	}	
	
	/**
	 * Sends player ids to the player endpoint. An empty argument, an encryption failure or a
	 * missing URL ends the call with only a log line; the game code is sent as is and the other
	 * four values encrypted. The response is only logged.
	 */
	public void setPlayer(Context context, String gameCode, String playerID, String deviceKey, 
			String kakaoKey, String NMDeviceKey) {

	    Log.v(TAG, "Set Player");
	    Log.v(TAG, "context : " + context);
	    Log.v(TAG, "gameCode : " + gameCode);
	    Log.v(TAG, "playerID : " + playerID);
	    Log.v(TAG, "deviceKey : " + deviceKey);
	    Log.v(TAG, "kakaoKey : " + kakaoKey);
	    Log.v(TAG, "NMDeviceKey : " + NMDeviceKey);
	    
	    if( TextUtils.isEmpty(gameCode)
	            || TextUtils.isEmpty(playerID)
	            || TextUtils.isEmpty(deviceKey)
	            || TextUtils.isEmpty(kakaoKey)
	            || TextUtils.isEmpty(NMDeviceKey))
	    {
	        Log.e(TAG, "data is null");
	        return;
	    }
	    
	    // Reads the session's cipher option rather than the field, which destroy sets to null.
	    CipherOption cipherOption = Session.getCipherOption();
		String playerIDEnc = null;
        String deviceKeyEnc = null;
        String kakaoKeyEnc = null;
        String NMDeviceKeyEnc = null;
	    
        try {
        	playerIDEnc = SimpleCrypto.encrypt(playerID, cipherOption);
            deviceKeyEnc = SimpleCrypto.encrypt(deviceKey, cipherOption);
            kakaoKeyEnc = SimpleCrypto.encrypt(kakaoKey, cipherOption);
            NMDeviceKeyEnc = SimpleCrypto.encrypt(NMDeviceKey, cipherOption);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        
        String requestUrl = Session.getConstants("player_url");
        if( TextUtils.isEmpty( requestUrl)){
            Log.e(TAG, "requestUrl is null");
            return;
        }
        
        HttpConnector httpConnector = new HttpConnector(requestUrl, "POST");
        httpConnector.setconnectionTimeout(15000);
        httpConnector.addHeader("Accept", "application/json");
        
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("gameCode", gameCode);
        params.put("playerId", playerIDEnc);
        params.put("deviceKey", deviceKeyEnc);
        params.put("kakaoKey", kakaoKeyEnc);
        params.put("nmDeviceKey", NMDeviceKeyEnc);
		
		Log.v(TAG, "Set Player " + requestUrl);
		httpConnector.execute(context, params, new HttpConnector.HttpCallback() {
			@Override
			public void onReceive(int errorCode, String response) {
				Log.v(TAG, "Set Player " + errorCode + ", response : " + response);
                if (errorCode == 0) {
                    Log.v(TAG, "Set Player Info SUCCESS.");
                }
                else {
                    Log.v(TAG, "Set Player Info FAILED.");
                }
			}
		});
	}
	
}
