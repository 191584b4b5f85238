/*
 * Implements the Channel contract on top of the Facebook SDK and a profile server whose address
 * comes from Session constants. initialize must run first: it loads the profile URL, logging flag
 * and game code from Session and creates the channelUserKey-to-cn cache. execute opens Facebook
 * request or feed dialogs. getChannelUser and getChannelBuddies query the Graph API on the UI
 * thread. Buddy keys are then looked up on the profile server in batches of up to 99 through
 * getChannelUserList and getChannelUsers. Server answers fill the shared channelUser cache, which
 * later lookups read instead of asking the server again.
 */
package net.zalvovan.m.channel.facebook.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookServiceException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Settings;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import net.zalvovan.m.Session;
import net.zalvovan.m.channel.Channel;
import net.zalvovan.m.channel.callback.ExecuteCallback;
import net.zalvovan.m.channel.callback.GetChannelBuddyListCallback;
import net.zalvovan.m.channel.callback.GetChannelUserCallback;
import net.zalvovan.m.channel.callback.GetChannelUserListCallback;
import net.zalvovan.m.channel.callback.InitializeCallback;
import net.zalvovan.m.channel.facebook.impl.network.DukeCallback;
import net.zalvovan.m.channel.facebook.impl.network.DukeThread;
import net.zalvovan.m.channel.facebook.impl.network.NetworkEnvironment;
import net.zalvovan.m.channel.model.ChannelBuddy;
import net.zalvovan.m.channel.model.ChannelBuddyList;
import net.zalvovan.m.channel.model.ChannelUser;
import net.zalvovan.m.channel.model.ChannelUserList;
import net.zalvovan.m.platform.api.Result;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelImpl extends Channel {
	/**
	 * Session 상수에서 Profile URL 을 조회하기 위한 키
	 */
	static final String URL_PROFILE = "profile_url";

	/**
	 * ChannelImpl 라이브러리 버전
	 *
	 * @see Channel#getVersion
	 */
	static final String VERSION = "1.1.1_r4";

	/**
	 * Facebook 오류 코드 중 요청 취소를 나타내는 값
	 */
	static final int FACEBOOK_CANCELED = 4201;

	/**
	 * 이 Channel API 에서 사용하고자 하는 GameCode
	 */
	String gameCode = null;
	/**
	 * LOG ON/OFF. Session 값을 따라간다.
	 */
	boolean isLogging = false;
	/**
	 * 서버 조회를 위한 Profile URL
	 */
	private String profileUrl = null;
	
	/**
	 * The most recent chained batch callback created in getChannelUserList; each callback passes
	 * itself to its next request.
	 */
	private GetChannelUserListCallback userListCallback;
	
	/**
	 * Channel 라이브러리 버전 정보 리턴
	 * @see net.zalvovan.m.channel.Channel#getVersion
	 */
	@Override
	public String getVersion() {
		return VERSION;
	}

	/** Channel 버전 (Facebook SDK version) */
	@Override
	public String getChannelVersion() {
		return Settings.getSdkVersion();
	}

	private JSONObject channelData = null;
	@Override
	public JSONObject getChannelData() {
		return channelData;
	}

	@Override
	public String getExecuteUri() {
		return null;
	}

	/**
	 * 채널 초기화: Session 이 이미 열려 있으면 바로, 아니면 Session 초기화 후 callback 을 호출한다.
	 * 
	 * @param activity Channel API를 사용할 액티비티
	 * @param callback 초기화 결과
	 */
	@Override
	public void initialize(Activity activity, InitializeCallback callback) {
		Result result;
		// A session status of 2 or more is treated as ready, so the constants can be read at once
		// and the callback fires synchronously.
		if(2 <= Session.getSessionStatus()) {		
			profileUrl = Session.getConstants(Channel.NETMARBLES, URL_PROFILE); 
			isLogging = Session.isLogging(); 
			gameCode = Session.getGameCode();
			// Without a profile URL, getChannelUsers has no server to call, so this reports error
			// 65537 even though the session itself is usable.
			if(profileUrl == null) {
				result = new Result("NETMARBLES_SDK", 
						65537,
						"Profile URL is null");
				callback.onInitialized(result);
			} else {
				result = new Result("NETMARBLES_SDK", 
						0,
						"Success");
				callback.onInitialized(result);
			}
		} else {
			// The same checks run inside the status callback, so the result reaches the caller
			// only when Session reports a change.
			Session.initialize(activity, new Session.StatusCallback() {
				@Override
				public void onChanged(int errorCode, int sessionStatus) {
					if(2 <= sessionStatus) {
						profileUrl = Session.getConstants(Channel.NETMARBLES, URL_PROFILE); 
						isLogging = Session.isLogging(); 
						gameCode = Session.getGameCode();
						if(profileUrl == null) {
							Result result = new Result("NETMARBLES_SDK", 
									65537,
									"Profile URL is null");
							callback.onInitialized(result);
						} else {
							Result result = new Result("NETMARBLES_SDK", 
									0,
									"Success");
							callback.onInitialized(result);
						}
					} else {
						Result result = new Result("NETMARBLES_SDK", 
								errorCode,
								"Initializing session failed");
						callback.onInitialized(result);
					}
				}
			});
		}
		// Every initialize replaces the cn cache, dropping earlier entries. getChannelUsers reads
		// this map, so it needs initialize to have run first.
		channelUser = new HashMap<String, String>();
	}

	/** Channel(Facebook)를 더 이상 사용하지 않을 때 사용한다. */
	@Override
	public void destroy(Context context) {
		// Clears only the values initialize reads from Session; the cn cache and the stored
		// channel data are left as they are.
		gameCode = null;
		isLogging = false;
		profileUrl = null;
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}
	
	/**
	 * Facebook API 호출을 위한 엔트리 포인트
	 * @see net.zalvovan.m.channel.Channel#execute
	 */
	@Override
	public void execute(List<String> cookie, final Activity activity, final String requestType, 
			final Bundle parameter, final Object extraInfo, JSONObject jData, final ExecuteCallback listener) {
		
		// The null check comes before the session check, so a null bundle reports 86018 even when
		// Facebook is logged out, and channelData is not updated.
		if(parameter == null) {
			JSONObject json = new JSONObject();
			try {
				json.put("response", 86018);
				json.put("message", "null param");
				listener.onCompleted(json);
			} catch (JSONException e) {
				e.printStackTrace();
				listener.onCompleted(null);
			}
			return;
		}
		
		channelData = jData;
		com.facebook.Session session = com.facebook.Session.getActiveSession();
		// Both dialog types need an open active Facebook session; otherwise 65541 is returned and
		// no dialog is shown.
		if(session == null || !session.isOpened()) {
			JSONObject json = new JSONObject();
			try {
				json.put("response", 65541);
				json.put("message", "facebook session is not opened");
				listener.onCompleted(json);
			} catch (JSONException e) {
				e.printStackTrace();
				listener.onCompleted(null);
			}
			return;
		}
		
		// requestType is matched case-insensitively, so "SEND_MESSAGE" and "send_message" both
		// open the requests dialog.
		if(requestType.equalsIgnoreCase(FunctionCode.SEND_MESSAGE)) {
			WebDialog dialog = (new WebDialog.RequestsDialogBuilder(activity, session, parameter))
			.setOnCompleteListener(new WebDialog.OnCompleteListener() {
				@Override
				public void onComplete(Bundle values, FacebookException error) {
					JSONObject json = new JSONObject();
					try {
						if (error != null) {
							// A user cancel, or a service error with Facebook code 4201, maps to
							// 69635. Every other exception maps to 65539.
							if (error instanceof FacebookOperationCanceledException) {
								json.put("response", 69635);
								json.put("message", "Request cancelled");
							}
							else if (error instanceof FacebookServiceException) {
								FacebookServiceException fException = (FacebookServiceException)error;
								FacebookRequestError fError = fException.getRequestError();
								int errorCode = fError.getErrorCode();
								if(errorCode == FACEBOOK_CANCELED) {
									json.put("response", 69635);
									json.put("message", "Request cancelled");						
								} else {
									json.put("response", 65539);
									json.put("message", "Network Error");						
								}
							}
							else {
								json.put("response", 65539);
								json.put("message", "Network Error");						
							}
						} else {
							// The dialog can finish without an error and still lack a "request"
							// id, which is also reported as a cancel (69635).
							String requestId = values.getString("request");
							if (requestId != null) {
								json.put("response", 0);
								json.put("message", "Request sent");
								// On success each bundle entry is copied into the result as a
								// string, alongside "response" and "message".
								for( String key : values.keySet()) {
									json.put(key, values.getString(key));
								}
							} else {
								json.put("response", 69635);
								json.put("message", "Request cancelled");
							}
						}
						listener.onCompleted(json);
					} catch (JSONException e) {
						e.printStackTrace();
						listener.onCompleted(null);
					}
				}
			}).build();
			dialog.show();
		} else if(requestType.equalsIgnoreCase(FunctionCode.SHARE_SNS)) {
			WebDialog dialog = (new WebDialog.FeedDialogBuilder(activity, session, parameter))
			.setOnCompleteListener(new WebDialog.OnCompleteListener() {
				@Override
				public void onComplete(Bundle values, FacebookException error) {
					JSONObject json = new JSONObject();
					try {
						if (error != null) {
							if (error instanceof FacebookOperationCanceledException) {
								json.put("response", 69635);
								json.put("message", "Request cancelled");
							}
							else if (error instanceof FacebookServiceException) {
								FacebookServiceException fException = (FacebookServiceException)error;
								FacebookRequestError fError = fException.getRequestError();
								int errorCode = fError.getErrorCode();
								if(errorCode == FACEBOOK_CANCELED) {
									json.put("response", 69635);
									json.put("message", "Request cancelled");						
								} else {
									json.put("response", 65539);
									json.put("message", "Network Error");						
								}
							}
							else {
								json.put("response", 65539);
								json.put("message", "Network Error");						
							}
						} else {
							// The feed dialog counts as posted only when it returns a "post_id".
							// Unlike the requests branch, no values are copied into the result.
							String postId = values.getString("post_id");
							if (postId != null) {
								json.put("response", 0);
								json.put("message", "Request sent");
							} else {
								json.put("response", 69635);
								json.put("message", "Request cancelled");
							}
						}
						listener.onCompleted(json);
					} catch (JSONException e) {
						e.printStackTrace();
						listener.onCompleted(null);
					}
				}
			}).build();
			dialog.show();
		} else {
			// Any other function code, such as upload_score, is answered at once with 81921 and no
			// Facebook call.
			JSONObject json = new JSONObject();
			try {
				json.put("response", 81921);
				json.put("message", "not supported API");
				listener.onCompleted(json);
			} catch (JSONException e) {
				e.printStackTrace();
				listener.onCompleted(null);
			}
		}
	}
	
	/**
	 * Facebook 프로파일 가져오기
	 * @see net.zalvovan.m.channel.Channel#getChannelUser
	 */
	@Override
	public void getChannelUser(List<String> cookie, final Activity activity, 
			JSONObject jData, final GetChannelUserCallback callback) {
		// channelData is stored before the session check, so it changes even when the call fails
		// with 65541.
		channelData = jData;
		final com.facebook.Session session = com.facebook.Session.getActiveSession();
		if(session == null || !session.isOpened()) {
			Result result = new Result("NETMARBLES_SDK", 65541, "facebook session is not opened");
			callback.onReceive(result, null);
			return;
		}

		Request.Callback fbCallback = new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				Result result = null;
				
				// A response with no graph object, such as a failed request, gives 65538 and a
				// null user.
				if(response.getGraphObject() == null) {
					result = new Result("NETMARBLES_SDK", 
											65538, "No user data on facebook.");
					callback.onReceive(result, null);
				} else {
					JSONObject json = response.getGraphObject().getInnerJSONObject();
					Log.e("------", "facebook user: " + json.toString());
					
					ChannelUser user = new ChannelUser();
					user.channelUserKey = json.optString("id");
					user.nickname = json.optString("name");
					// The image URL is built from the id alone. For id 42 it becomes the graph
					// host + "/42/picture?type=large"; a missing id leaves an empty segment.
					user.profileImageUrl = "http://graph.facebook.com/" + user.channelUserKey + "/picture?type=large";
	
					result = new Result("NETMARBLES_SDK", 0, "success");
					callback.onReceive(result, user);
				}
			}
		};

		// The Graph request is created and started from the UI thread; the callback is delivered
		// by the SDK.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new Request(session, "/me", null, HttpMethod.GET, fbCallback).executeAsync();
			}
		});
	}

	/**
	 * channelUserKey 별 cn 을 저장하는 캐시
	 * 
	 * @see ChannelImpl#getChannelUsers(List, String, GetChannelUserListCallback)
	 */
	private Map<String, String> channelUser = null;
	
	/**
	 * Facebook 회원정보 가져오기(서버 사용)
	 * @see net.zalvovan.m.channel.Channel#getChannelUsers
	 */
	@Override
	public void getChannelUsers(List<String> cookie,
			String channelUserKeys, GetChannelUserListCallback callback) {
		if(channelUserKeys == null) {
			Result result = new Result("NETMARBLES_SDK", 86017,
					"channelUserKeys is null");
			callback.onReceive(result, null);
			return;
		}
		
		ChannelUserList userList = new ChannelUserList();
		
		//cache checking
		String newChannelUserKeys = null;
		// Splits the comma list and sends only uncached keys onward. For "a,b,c" with only b
		// cached, userList gets b and the server is asked for "a,c".
		String[] keyArray = channelUserKeys.split(",");
		for(String channelUserKey : keyArray) {
			String cn = channelUser.get(channelUserKey);
			// A cached empty cn counts as missing, so that key is asked for again.
			if(cn == null || cn.length() == 0) {
				if(newChannelUserKeys == null) {
					newChannelUserKeys = new String();
				} else {
					newChannelUserKeys += ",";
				}
				newChannelUserKeys += channelUserKey;
			} else {
				ChannelUser cUser = new ChannelUser();
				cUser.channelUserKey = channelUserKey;
				cUser.cn = cn;
				userList.infos.add(cUser);
			}
		}
		
		// When every key is cached, the callback fires synchronously with entries that carry only
		// channelUserKey and cn.
		if(newChannelUserKeys == null) {
			Result result = new Result("NETMARBLES_SDK", 0, "success");
			callback.onReceive(result, userList);
			return;
		}
		
		String url = profileUrl;
		List<String> cookieList = cookie;
		DukeCallback dukeCallback = new DukeCallback() {
			@Override
			public void onReceive(int code, String data) {
				if(200 == code) {
					userList.addJSON(data);
					// Every entry, cached ones included, is written back to the cache after the
					// server data is appended.
					for(ChannelUser user : userList.infos) {
						channelUser.put(user.channelUserKey, user.cn);
					}
					
					Result result = new Result("NETMARBLES_SDK", 0, "success");
					callback.onReceive(result, userList);
				} else {
					// A non-200 response gives 69633 with the HTTP code as the message, and the
					// cached entries already found are discarded.
					Result result = new Result("NETMARBLES_SDK", 69633, Integer.toString(code));
					callback.onReceive(result, null);
				}
			}
		};
		// The channel code sent to the server is always "1" on this path.
		getChannelUsers(url, cookieList, "1", newChannelUserKeys, dukeCallback);
	}

	/**
	 * Facebook 친구 리스트 가져오기.<br>
	 * 친구목록은 /me/friends?limit=5000 액세스를 통해 가져온다.<br> 
	 * 'is_app_user' 항목을 사용하여 이미 해당 게임 플레이를 한 친구와 플레이 하지 않은 친구를 분류 한다.<br>
	 * 이후 {@link ChannelImpl#getChannelUsers(List, String, GetChannelUserListCallback)}를 호출하여 서버에 등록된 친구정보까지 가져와서 사용한다.
	 * @see net.zalvovan.m.channel.Channel#getChannelBuddies
	 */
	@Override
	public void getChannelBuddies(final List<String> cookie, final Activity activity, JSONObject jData, 
			final GetChannelBuddyListCallback callback) {
		channelData = jData;
		final ChannelBuddyList channelBuddyList = new ChannelBuddyList();
		
		// Runs after all server batches. The server answers reach it through the channelUser
		// cache, not through the list it receives.
		GetChannelUserListCallback channelUserListCallback = new GetChannelUserListCallback() {
			@Override
			public void onReceive(Result result, ChannelUserList channelUserList) {
				if(isLogging) {
					System.out.println("buddy played size : " + channelBuddyList.playedList.size());
					System.out.println("buddy unplayed size : " + channelBuddyList.unplayedList.size());
				}
				
				if(result.isSuccess()) {
					for(ChannelBuddy buddy : channelBuddyList.playedList) {
						// Buddies whose key has no non-empty cn keep cn unset; the lookup is
						// repeated for the unplayed list.
						String cn = channelUser.get(buddy.channelUserKey);
						if(cn != null && cn.length() != 0) {
							buddy.cn = cn;
						}
					}
					for(ChannelBuddy buddy : channelBuddyList.unplayedList) {
						String cn = channelUser.get(buddy.channelUserKey);
						if(cn != null && cn.length() != 0) {
							buddy.cn = cn;
						}
					}					
					callback.onReceive(result, channelBuddyList);
				} else {
					callback.onReceive(result, null);
				}
			}
		};
		
		
		final com.facebook.Session session = com.facebook.Session.getActiveSession();
		if(session == null || !session.isOpened()) {
			Result result = new Result("NETMARBLES_SDK", 65541, "facebook session is not opened");
			callback.onReceive(result, null);
			return;
		}
		
		
		Request.Callback fbCallback = new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				Result result = null;
				
				if(response.getGraphObject() == null) {
					result = new Result("NETMARBLES_SDK", 65538, "No buddy data on facebook.");
					callback.onReceive(result, null);
				} else {
					JSONObject json = response.getGraphObject().getInnerJSONObject();
					JSONArray jArray = json.optJSONArray("data");
					if(jArray != null) {
						List<String> channelUserKeys = new ArrayList<String>();
						for(int i=0; i<jArray.length(); i++) {
							JSONObject fuser = jArray.optJSONObject(i);
							if(fuser == null) {
								continue;
							}
							
							Log.e("------", "[buddy  " + i + "] facebook user: " + fuser.toString());
							
							ChannelBuddy buddy = new ChannelBuddy();
							buddy.channelUserKey = fuser.optString("id");
							buddy.nickname = fuser.optString("name");
							buddy.profileImageUrl = "http://graph.facebook.com/" + buddy.channelUserKey + "/picture?type=large";
													
							// A friend with no "is_app_user" field defaults to true and lands in
							// playedList.
							boolean isAppUser = fuser.optBoolean("is_app_user", true);
							
		                    if ( isLogging ) {
		                        System.out.println("facebook user : " + fuser.toString());
		                    }
		          					                    
		                    if ( isAppUser ) {
		                    	channelBuddyList.playedList.add(buddy);
		                    } else {
		                    	channelBuddyList.unplayedList.add(buddy);
		                    }

		                    // Keys from both played and unplayed friends are sent to the server
		                    // lookup.
		                    channelUserKeys.add(buddy.channelUserKey);
						}
						
						// With no friends the server is skipped and success is returned with two
						// empty lists.
						if(channelUserKeys.size() > 0) {
							getChannelUserList(cookie, channelUserKeys, channelUserListCallback);
						} else {
							result = new Result("NETMARBLES_SDK", 0, "success");
							callback.onReceive(result, channelBuddyList);					
						}
						
					} else {
						result = new Result("NETMARBLES_SDK", 65538, "No buddy data on facebook.");
						callback.onReceive(result, null);
					}
				}
			}				
		}; 
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Bundle parameter = new Bundle();
				// A single Graph request with limit 5000; no further pages are requested.
				parameter.putString("limit", "5000");
				new Request(session, "/me/friends", parameter, HttpMethod.GET, fbCallback).executeAsync();
			}
		});
	}

	/**
	 * 서버에 등록된 채널 유저 정보를 가져온다.
	 * 
	 * @param url 서버에 대한 유알엘
	 * @param cookie 서버 접속을 위한 인증 쿠키
	 * @param channelCode 채널 코드
	 * @param channelUserKeys 서버로부터 가져오고자 하는 정보의 channelUserKey 리스트 ("," 단위로 구분)
	 * @param callback 호출 결과
	 * @see DukeThread
	 */
	public void getChannelUsers(String url,
			List<String> cookie, String channelCode,
			String channelUserKeys, DukeCallback callback) {
		
		// The users endpoint is profileUrl with "/v2-1/users" appended, called with GET.
		String address = String.format("%s/v2-1/users", url);
		NetworkEnvironment env = new NetworkEnvironment(address, "GET");
		DukeThread thread = new DukeThread(env, null, callback, isLogging);

		thread.addHeader("Accept", "application/json");
		// The caller's cookie list is sent as the Cookie header for server authentication.
		thread.addCookie("Cookie", cookie);

		Map<String, String> param = new HashMap<String, String>();
		param.put("channelCode", channelCode);
		param.put("channelUserKey", channelUserKeys);

		// channelCode and the comma-joined keys go as request parameters; DukeThread delivers the
		// HTTP code and body to callback.
		thread.start(param);
	}

	/**
	 * channelUserKey 목록을 최대 99개씩 나누어 서버에 차례로 조회한다.
	 */
	private void getChannelUserList(final List<String> cookie,
			List<String> channelUserKeys, GetChannelUserListCallback callback) {
		
		// The queue is shared with the chained callback below, which drains the keys left after
		// each batch.
		final Queue<String> userKeyQueue = new LinkedBlockingQueue<String>();
		userKeyQueue.addAll(channelUserKeys);
		
		int i=0;
		String userKeyList = null;
		String userKey = userKeyQueue.poll();
		while(userKey != null) {
			if(userKeyList == null) {
				userKeyList = new String();
			} else {
				userKeyList += ",";
			}
			userKeyList += userKey;
			
			i++;
			// Stops after 99 keys. For 250 keys the batches are 99, 99 and 52, sent one after
			// another.
			if(i>=99) {
				break;
			}
			
			userKey = userKeyQueue.poll();
		}
		
		final ChannelUserList channelUserList = new ChannelUserList();		
		final GetChannelUserListCallback finalCallback = callback;
		
		// Each server answer takes the next batch from the queue and passes itself as the
		// callback, so batches never overlap.
		userListCallback = new GetChannelUserListCallback() {
			@Override
			public void onReceive(Result result, ChannelUserList cUList) {
				if(result.isSuccess()) {
					int i=0;
					String userKeyList = null;
					String userKey = userKeyQueue.poll();

					while(userKey != null) {
						if(userKeyList == null) {
							userKeyList = new String();
						} else {
							userKeyList += ",";
						}
						userKeyList += userKey;

						i++;
						if(i>=99) {
							break;
						}

						userKey = userKeyQueue.poll();
					}
					
					// A null userKeyList means the queue is empty, so the chain ends and the final
					// callback fires.
					if(userKeyList != null) {
						getChannelUsers(cookie, userKeyList, this);
					} else {
						// Hands over the list created before the first batch, not cUList; callers
						// read the results from the channelUser cache.
						finalCallback.onReceive(result, channelUserList);
					}
				} else {
					// A failed batch ends the chain, and any keys still in the queue are never
					// sent.
					finalCallback.onReceive(result, null);
				}
			}
		};
		
		// Starts the first batch. Its keys still go through the cache check, so an all-cached
		// batch answers synchronously.
		getChannelUsers(cookie, userKeyList, userListCallback);
	}
}
