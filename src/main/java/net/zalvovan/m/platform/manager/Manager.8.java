package net.zalvovan.m.platform.manager;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.zalvovan.m.Session;
import net.zalvovan.m.community.Community;
import net.zalvovan.m.community.callback.OnAddBuddyCallback;
import net.zalvovan.m.community.callback.OnGetBlockBuddyListCallback;
import net.zalvovan.m.community.callback.OnGetBuddyListCallback;
import net.zalvovan.m.community.callback.OnGetDeletionBuddyListCallback;
import net.zalvovan.m.community.callback.OnGetProfileListCallback;
import net.zalvovan.m.community.data.buddy.BlockBuddy;
import net.zalvovan.m.community.data.buddy.BlockBuddyList;
import net.zalvovan.m.community.data.profile.ProfileList;
import net.zalvovan.m.platform.api.Result;
import net.zalvovan.m.platform.api.exception.ZalvovanException;
import net.zalvovan.m.platform.api.exception.ZalvovanIllegalStateException;
import net.zalvovan.m.platform.api.exception.ZalvovanNullPointerException;
import net.zalvovan.m.platform.api.listener.AddBuddyFromContactListener;
import net.zalvovan.m.platform.api.listener.BuddyListListener;
import net.zalvovan.m.platform.api.listener.ChannelBuddyListListener;
import net.zalvovan.m.platform.api.model.Buddy;
import net.zalvovan.m.platform.api.model.BuddyList;
import net.zalvovan.m.platform.api.model.ChannelBuddy;
import net.zalvovan.m.platform.api.model.ChannelBuddyList;
import net.zalvovan.m.platform.api.model.Profile;
import net.zalvovan.m.platform.storage.CacheStorage;
import net.zalvovan.m.platform.storage.data.PhoneBook;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Buddy operations for the signed-in user. Every public method here first requires a non-null
 * community, a non-null listener and state == 3, and throws before any work if one fails.
 */
public class Manager {
	private Community community = null;
	
	public int state = 0;
	
	/**
	 * Contact number key. Only number is compared, through PhoneNumberUtils.compare, so formatting
	 * differences between two numbers can still compare equal. name and photoId take no part.
	 */
	public class PhoneNumber {
		String number;
		String name;
		String photoId;
		
		@Override
		public boolean equals(Object object) {			
			if (object == null) return false;
			if (object instanceof PhoneNumber) {
				PhoneNumber other = (PhoneNumber) object;
				// A null number never equals anything, not even another PhoneNumber with a null
				// number.
				if (number == null || other.number == null) return false;
				return PhoneNumberUtils.compare(number, other.number);
			}
			else {
				return false;
			}
		}	
	};	
	
	/**
	 * Adds as buddies the users found from mobile numbers in the device contacts. The work is a
	 * chain of callbacks: blocked list, then deletion list, then current buddies, then profile
	 * lookup, then addBuddy. Each branch of the chain ends in one listener call.
	 */
	public void addBuddyFromContact(final Activity activity, final AddBuddyFromContactListener listener) throws ZalvovanException {
		
		// community가 생성되지 않았을 경우. 에러 처리. 
		if (null == community) {
			throw new ZalvovanIllegalStateException("Invalid State");
		}
		
		// 리스너가 null일 경우. 에러처리.
		if (null == listener) {
			throw new ZalvovanNullPointerException("listener is Null");
		}			
		
		// 넷마블 SDK 로그인 하지 않았을 경우 에러 처리.
		if (state != 3) {
			throw new ZalvovanIllegalStateException("Invalid State");
		}		
		
		
		// ##########################
		// 단말의 연락처에서 전화번호 리스트 추출.
		// ##########################
		
		// 연락처에서 읽어올 전화번호 리스트
		final Set<PhoneNumber> contactNumberSet = new HashSet<PhoneNumber>();
		
		// 연락처 쿼리.
		Uri contactUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String[] projection = new String[] {
			ContactsContract.CommonDataKinds.Phone.NUMBER, 
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, 
			ContactsContract.CommonDataKinds.Phone.TYPE
		};
		// Only the number and type columns are read; name is never filled in for contact entries.
		Cursor contactCursor = activity.getContentResolver().query(contactUri, projection, null, null, null);
		
		// 연락처에서 전화번호를 추출함.
		if (contactCursor.moveToFirst()) {
			// Both NUMBER and TYPE are read by their raw column names ("data1" and "data2"), which
			// is what the projection constants map to.
			do {
				// 전화번호가 "일반전화"인 경우는 일단 제외
				int typeIndex = contactCursor.getColumnIndex("data2");
				String typeString = contactCursor.getString(typeIndex);
				// 2 is Phone.TYPE_MOBILE, so only mobile numbers are kept; home, work and other
				// types are dropped.
				if (Integer.parseInt(typeString) == 2) {
					
					// 전화번호 추출
					int phoneIndex = contactCursor.getColumnIndex("data1");
					String phoneNumber = contactCursor.getString(phoneIndex);
					// Only spaces are stripped. Dashes and other formatting stay and are left to
					// PhoneNumberUtils.compare.
					if (phoneNumber.contains(" ")) {
						phoneNumber = phoneNumber.replaceAll(" ", "");
					}							
					
					// 연락처 리스트에 전화번호 추가.
					PhoneNumber number = new PhoneNumber();
					number.number = phoneNumber;
					contactNumberSet.add(number);
				}
			} while(contactCursor.moveToNext());
		}
		contactCursor.close();
		
		// 연락처에 전화번호가 없으면 정상여부만 체크하고 빠져나감. 
		if (contactNumberSet.size() == 0) {
			Result result = new Result("NETMARBLES_SDK", 0, "Success: contact size is 0");
			listener.onReceive(result);
			return;
		}
		
		// ##########################
		// 캐시에 전화번호 로드
		// ##########################
		final CacheStorage cacheStorage = new CacheStorage(activity);
		// All callbacks below share this one cache instance. It is read and changed across the
		// chain and saved at the points shown.
		cacheStorage.loadCache(activity);
		
		// 기존친구 cn 추출용
		final Set<String> curBuddyCnSet = new HashSet<String>();
		
		// 최종적으로 추가할 친구를 관리하는 변수
		final ProfileList addBuddyProfile = new ProfileList();	
		
		// ##########################
		// 자신의 본계정 cn 추가 (본계정은 자신의 번호를 전화번호부에 저장하는 경우를 대비하여 제외해야 할 계정임)
		// ##########################
		curBuddyCnSet.add(getCn());
		
		// #####################################
		// [구조 설명] 
		// 차단친구 -> 삭제친구 -> 현재 친구 순으로 리스트를 구해 기존 친구의 cn을 모은다. 
		// -> 캐시에는 있지만 서버 친구목록에 없는 cn은 캐시에서 삭제한다. 
		// -> 연락처 전화번호와 캐시상 친구 전화번호로 getProfileByMobileNumbers()를 호출해 프로필을 구한다. 
		// -> 기존 친구는 캐시의 전화번호만 갱신하고, 나머지는 addBuddy()로 서버에 친구로 등록한다. 
		// #####################################
		
		// 콜백: 친구 추가 결과 처리
		final OnAddBuddyCallback addBuddyCallback = new OnAddBuddyCallback() {
			@Override
			public void onReceive(int code, long number) {
				// Cache entries for the new buddies are written only when the add succeeds. A
				// failed add leaves the cache as it was after the profile step.
				if (code == 0) {
					Result result = new Result("NETMARBLES_SDK", 0, "Success");
					listener.onReceive(result);					
					
					// The log is written after the listener has been told of success.
					ZalvovanLog.addBuddy(activity, 1);
					
					// 클라 캐시에 친구 id, 전화번호 등록
					PhoneBook phoneBook = cacheStorage.getPhoneBook();
					for(net.zalvovan.m.community.data.profile.Profile p : addBuddyProfile.infos) {
						phoneBook.addUser(p.cn, p.mobileNumber.replace(" ", ""));
					}		
					cacheStorage.saveCache(activity);
				}
				else {
					// Server failures are reported as 65537, with the raw server code as the
					// message text.
					Result result = new Result("NETMARBLES_SDK", 65537, Integer.toString(code));
					listener.onReceive(result);						
				}
			}
		};
		
		// 콜백: 연락처에 저장된 친구 리스트에서 서버에 등록되지 않은 신규 친구만 추출
		final OnGetProfileListCallback profileListCallback = new OnGetProfileListCallback() {
		
			@Override
			public void onReceive(int code, ProfileList profiles) {
				
				// 친구 profile 정상 반환
				if (code == 0) {
					
					// Any cn already in curBuddyCnSet only refreshes its cached number and is
					// never sent to addBuddy. That set holds blocked, deleted and current buddies
					// plus the user's own cn.
					for (net.zalvovan.m.community.data.profile.Profile p : profiles.infos) {
						
						// 이미 친구인 cn이면 캐시의 전화번호만 갱신한다.
						if (curBuddyCnSet.contains(p.cn)) {
							
							// 모바일 넘버의 공백 제거
							String profileMobileNumber = p.mobileNumber.replace(" ", "");
							
							// 전화번호부의 전화번호와 값이 다르면 교체
							PhoneBook phoneBook = cacheStorage.getPhoneBook();
							String cachePhone = phoneBook.getPhone(p.cn);
							// The entry is left alone when the cached number matches after
							// formatting is ignored. A missing cache entry gets one added.
							if (cachePhone != null && PhoneNumberUtils.compare(cachePhone, profileMobileNumber)) continue;
							
							// 기존 전화번호부에서 해당 친구를 찾고 값을 변경.
							phoneBook.addUser(p.cn, profileMobileNumber);
							continue;										
						}
											
						// 해당 cn이 추가할 친구 리스트에 존재하는 경우에는 또 추가하지 않는다. 
						boolean isExist = false;
						// A cn returned more than once is queued only once. The check is a linear
						// scan, so large responses cost quadratic time.
						for(int i = 0; i < addBuddyProfile.infos.size(); i++) {
							if (addBuddyProfile.infos.get(i).cn.equals(p.cn)) {
								isExist = true;
							}
						}
						if (isExist) {
							continue;
						}					
						
						// 추가할 친구 리스트에 저장. 
						addBuddyProfile.infos.add(p);
						
					}
					
					// 저장
					cacheStorage.saveCache(activity);
					
					// 추가할 대상이 없는 경우.
					if (addBuddyProfile.infos.size() == 0) {
						// code is always 0 here, so "nothing to add" is reported as success with
						// message "0". Number refreshes were already saved just above.
						Result result = new Result("NETMARBLES_SDK", code, Integer.toString(code));
						listener.onReceive(result);
						return;						
					}
					
					// 서버로 친구를 추가하라는 명령을 보냄.
					if (!addBuddy(addBuddyProfile, addBuddyCallback)) {
						// A false return means the request was not issued, so the detail comes
						// from the community library's last error, not from a server code.
						Result result = new Result("NETMARBLES_SDK", 65537, Integer.toString(net.zalvovan.m.community.Error.getLastError()));
						listener.onReceive(result);							
					}
					
				}
				
				// 친구 profile 비정상 반환
				else {	
					Result result = new Result("NETMARBLES_SDK", 65537, Integer.toString(code));
					listener.onReceive(result);					
				}
				
			}		
		};

		
		/// 콜백: 서버에 있는 현재 친구리스트의 cn을 추출
		final OnGetBuddyListCallback buddyListCallback = new OnGetBuddyListCallback() {

			// This runs third in the chain, so curBuddyCnSet already holds blocked and deleted
			// cns. Those cns count as known and stay in the cache.
			@Override
			public void onReceive(int code, net.zalvovan.m.community.data.buddy.BuddyList buddyList) {
				
				// 친구 리스트 정상 반환
				if (code == 0) {
										
					// 추출된 현재 친구의 cn을 기존친구 cn 관리용 변수에 저장
					for(net.zalvovan.m.community.data.buddy.Buddy buddy : buddyList.infos) {
						curBuddyCnSet.add(buddy.profile.cn);
					}
					
					// 클라의 캐시에 저장된 친구 리스트를 얻어옴
					PhoneBook phoneBook = cacheStorage.getPhoneBook();
					Set<String> phoneBookCns = phoneBook.getUserCns();
					
					// 캐시에는 있지만 서버에는 친구목록에 없는 cn 리스트를 구함
					List<String> deletionTempUser = new ArrayList<String>();
					
					// ### 캐시에 있는 친구의 전화번호 리스트를 추출
					Set<PhoneNumber> cachePhoneNumbers = new HashSet<PhoneNumber>();
					Iterator<String> iter = phoneBookCns.iterator();
					while(iter.hasNext()) {
						String cn = iter.next();															
						// A cached cn that appears in none of the server lists is queued for
						// removal, and its number is not passed to the profile lookup.
						if (!curBuddyCnSet.contains(cn)) { 
							deletionTempUser.add(cn); 
							continue; 
						}
						PhoneNumber number = new PhoneNumber();
						number.number = phoneBook.getPhone(cn);
						cachePhoneNumbers.add(number);
					}
					
					// 클라 캐시에는 있지만 서버에는 없는 친구를 삭제
					for (String cn : deletionTempUser) {
						phoneBook.removeUser(cn);						
					}

					// 연락처 전화번호와 캐시상 친구 전화번호로 프로필을 조회함
					// (위에 정의된 profileListCallback이 연락처에 신규등록된 친구를 추출함)
					if (!getProfileByMobileNumbers(contactNumberSet, cachePhoneNumbers, profileListCallback)) {
						Result result = new Result("NETMARBLES_SDK", 65537, Integer.toString(net.zalvovan.m.community.Error.getLastError()));
						listener.onReceive(result);						
					}		
				}
				
				// 친구 리스트 비정상 반환
				else {
					Result result = new Result("NETMARBLES_SDK", 65537, Integer.toString(code));
					listener.onReceive(result);						
				}
				
			}

		};
		
		// 콜백: 삭제친구 리스트 구함
		final OnGetDeletionBuddyListCallback deletionBuddyListCallback = new OnGetDeletionBuddyListCallback() {

			@Override
			public void onReceive(int code, net.zalvovan.m.community.data.buddy.BuddyList buddyList) {
				
				// 친구 리스트 정상 반환
				if (code == 0) {
					
					// 추출된 친구의 cn을 기존친구 관리용 변수에 저장
					for(net.zalvovan.m.community.data.buddy.Buddy buddy : buddyList.infos) {
						curBuddyCnSet.add(buddy.profile.cn);
					}				
					
					// 현재내 친구리스트를 구하자. 
					if (!getBuddyList(buddyListCallback) ) {
						Result result = new Result("NETMARBLES_SDK", 65537, Integer.toString(net.zalvovan.m.community.Error.getLastError()));
						listener.onReceive(result);						
					}
				}
				
				// 친구 리스트 비정상 반환
				else {
					Result result = new Result("NETMARBLES_SDK", 65537, Integer.toString(code));
					listener.onReceive(result);						
				}
			}			
		};
		
		
		// 콜백: 차단친구 리스트 구함
		OnGetBlockBuddyListCallback blockBuddyListCallback = new OnGetBlockBuddyListCallback() {
			@Override					
			public void onReceive(int code, BlockBuddyList blockBuddyList) {
				
				// 차단 친구 리스트 정상 반환
				if (code == 0) {
					
					// 추출된 친구의 cn을 기존친구 관리용 변수에 저장
					for(BlockBuddy blockBuddy : blockBuddyList.infos) {
						curBuddyCnSet.add(blockBuddy.cn);
					}					
					
					// 삭제된 친구의 리스트를 구하러 간다. 
					if (!getDeletionBuddyList(deletionBuddyListCallback)) {
						Result result = new Result("NETMARBLES_SDK", 65537, Integer.toString(net.zalvovan.m.community.Error.getLastError()));
						listener.onReceive(result);						
					}
				}
				
				// 차단 친구 리스트 비정상 반환
				else {
					Result result = new Result("NETMARBLES_SDK", 65537, Integer.toString(code));
					listener.onReceive(result);						
				}
			}						
		};
		
		
		// 차단친구 리스트를 구하러 간다. 
		// -> 삭제친구 -> 현재 친구 순으로 리스트를 구함.
		if (!getBlockBuddyList(blockBuddyListCallback)) {
			// Entry point of the chain. If the first request cannot be issued, the listener gets
			// the library's last error and no callback runs.
			Result result = new Result("NETMARBLES_SDK", 65537, Integer.toString(net.zalvovan.m.community.Error.getLastError()));
			listener.onReceive(result);			
		}			
		
	}

	/**
	 * Returns played and unplayed buddies. Sign type "netmarbles" uses the Zalvovan list; every
	 * other sign type converts the channel's list into the same BuddyList shape.
	 */
	public void getBuddyList(final Activity activity, final BuddyListListener listener) throws ZalvovanException {
				
		// community가 생성되지 않았을 경우. 에러 처리. 
		if (null == community) {
			throw new ZalvovanIllegalStateException("Invalid State");
		}
		
		// 리스너가 null일 경우. 에러처리.
		if (null == listener) {
			throw new ZalvovanNullPointerException("listener is Null");
		}			
		
		// 넷마블 SDK 로그인 하지 않았을 경우 에러 처리.
		if (state != 3) {
			throw new ZalvovanIllegalStateException("Invalid State");
		}
		
		// 넷마블 친구리스트를 가져옴
		if(Session.getSignType().equals("netmarbles"))
		{
			BuddyListListener buddyListListener = new BuddyListListener() {
				
				@Override
				public void onReceiveBuddyList(Result result, BuddyList buddyList) {
					listener.onReceiveBuddyList(result, buddyList);
					
					// The log uses the list sizes, so it runs only on success, where buddyList is
					// filled. It runs after the caller's listener has returned.
					if(result.isSuccess())
					{
						ZalvovanLog.getBuddyList(activity, buddyList.getPlayedList().size(), buddyList.getUnplayedList().size(), "001");
					}
				}
			};
			getBuddyListForZalvovan(activity, buddyListListener);
		}
		else
		{
			ChannelBuddyListListener channelBuddyListListener = new ChannelBuddyListListener() {
				
				@Override
				public void onReceiveChannelBuddyList(Result result, JSONObject jsonObject) {
					if(result.isSuccess())
					{
						BuddyList buddyList = new BuddyList();
						
						List<Buddy> unPlayedList = new ArrayList<Buddy>();
						List<Buddy> playedList = new ArrayList<Buddy>();
						
						JSONArray appfriends_info = jsonObject.optJSONArray("app_friends_info");
						JSONArray friends_info = jsonObject.optJSONArray("friends_info");
						
						if(appfriends_info != null)
						{
							for(int idx = 0, length = appfriends_info.length(); idx < length; idx++)
							{
								JSONObject temp = appfriends_info.optJSONObject(idx);
								
								if(temp == null) continue;
								
								// optLong yields 0 for a missing or non-numeric user_id, so such
								// an entry gets user key "0" rather than being skipped.
								Buddy playedBuddy = new Buddy(Long.toString(temp.optLong("user_id")), new Profile());
								
								playedBuddy.getProfile().setNickname(temp.optString("nickname"));
								playedBuddy.getProfile().setProfileImageUrl(temp.optString("profile_image_url"));
								// The feed gives a single image URL, so the same value is used for
								// both the full image and the thumbnail.
								playedBuddy.getProfile().setProfileThumbnailImageUrl(temp.optString("profile_image_url"));
								playedBuddy.getProfile().setMessageBlocked(Boolean.toString(temp.optBoolean("message_blocked")));
								playedBuddy.getProfile().setHashedUserKey(temp.optString("hashed_talk_user_id"));
								playedBuddy.getProfile().setMessageUserKey(Long.toString(temp.optLong("user_id")));
																
								playedList.add(playedBuddy);
							}
						}
						
						if(friends_info != null)
						{
							for(int idx = 0, length = friends_info.length(); idx < length; idx++)
							{
								JSONObject temp = friends_info.optJSONObject(idx);
								
								if(temp == null) continue;
								
								// Unplayed entries also carry supported_device. A missing flag
								// reads as "false", and missing strings read as "".
								Buddy unplayedBuddy = new Buddy(Long.toString(temp.optLong("user_id")), new Profile());
								
								unplayedBuddy.getProfile().setNickname(temp.optString("nickname"));
								unplayedBuddy.getProfile().setProfileImageUrl(temp.optString("profile_image_url"));
								unplayedBuddy.getProfile().setProfileThumbnailImageUrl(temp.optString("profile_image_url"));
								unplayedBuddy.getProfile().setMessageBlocked(Boolean.toString(temp.optBoolean("message_blocked")));
								unplayedBuddy.getProfile().setHashedUserKey(temp.optString("hashed_talk_user_id"));
								unplayedBuddy.getProfile().setSupportedDevice(Boolean.toString(temp.optBoolean("supported_device")));
								unplayedBuddy.getProfile().setMessageUserKey(Long.toString(temp.optLong("user_id")));
								
								unPlayedList.add(unplayedBuddy);
							}
						}
						
						buddyList.setPlayedList(playedList);
						buddyList.setUnplayedList(unPlayedList);
						
						listener.onReceiveBuddyList(result, buddyList);
					}
					else
					{
						listener.onReceiveBuddyList(result, null);
					}
				}
				
				@Override
				public void onReceiveChannelBuddyList(Result result, ChannelBuddyList channelBuddyList) {
					if(result.isSuccess())
					{
						BuddyList buddyList = new BuddyList();
						
						List<Buddy> unPlayedList = new ArrayList<Buddy>();
						List<Buddy> playedList = new ArrayList<Buddy>();
						
						for(ChannelBuddy buddy : channelBuddyList.getPlayedList())
						{
							Buddy item = new Buddy(buddy.getUserKey(), new Profile());
							
							item.getProfile().setNickname(buddy.getProfile().getNickname());
							item.getProfile().setProfileImageUrl(buddy.getProfile().getProfileImageUrl());
							item.getProfile().setProfileThumbnailImageUrl(buddy.getProfile().getProfileImageUrl());
							item.getProfile().setMessageUserKey(buddy.getChannelUserKey());
							
							playedList.add(item);
						}
						
						for(ChannelBuddy buddy : channelBuddyList.getUnplayedList())
						{
							Buddy item = new Buddy(buddy.getUserKey(), new Profile());
							
							item.getProfile().setNickname(buddy.getProfile().getNickname());
							item.getProfile().setProfileImageUrl(buddy.getProfile().getProfileImageUrl());
							item.getProfile().setProfileThumbnailImageUrl(buddy.getProfile().getProfileImageUrl());
							item.getProfile().setMessageUserKey(buddy.getChannelUserKey());
							
							unPlayedList.add(item);
						}
						
						buddyList.setPlayedList(playedList);
						buddyList.setUnplayedList(unPlayedList);
						
						listener.onReceiveBuddyList(result, buddyList);
					}
					else
					{
						listener.onReceiveBuddyList(result, null);
					}
				}
			};
			
			getChannelBuddyList(activity, channelBuddyListListener);
		}
	}
	
	/**
	 * Same result shape as getBuddyList, but the branch is inverted: only sign type "kakao" uses
	 * the channel list, and every other type uses the Zalvovan list.
	 */
	public void getZalvovanBuddyList(final Activity activity, final BuddyListListener listener) throws ZalvovanException {
		
		// community가 생성되지 않았을 경우. 에러 처리. 
		if (null == community) {
			throw new ZalvovanIllegalStateException("Invalid State");
		}
		
		// 리스너가 null일 경우. 에러처리.
		if (null == listener) {
			throw new ZalvovanNullPointerException("listener is Null");
		}	
		
		// 넷마블 SDK 로그인 하지 않았을 경우 에러 처리.
		if (state != 3) {
			throw new ZalvovanIllegalStateException("Invalid State");
		}
		
		// Only the JSON form of the channel result fills the list here.
		if(Session.getSignType().equals("kakao"))
		{
			ChannelBuddyListListener channelBuddyListListener = new ChannelBuddyListListener() {
				
				@Override
				public void onReceiveChannelBuddyList(Result result, JSONObject jsonObject) {
					if(result.isSuccess())
					{
						BuddyList buddyList = new BuddyList();
						
						List<Buddy> unPlayedList = new ArrayList<Buddy>();
						List<Buddy> playedList = new ArrayList<Buddy>();
						
						JSONArray appfriends_info = jsonObject.optJSONArray("app_friends_info");
						JSONArray friends_info = jsonObject.optJSONArray("friends_info");
						
						if(appfriends_info != null)
						{
							for(int idx = 0, length = appfriends_info.length(); idx < length; idx++)
							{
								JSONObject temp = appfriends_info.optJSONObject(idx);
								
								if(temp == null) continue;
								
								Buddy playedBuddy = new Buddy(Long.toString(temp.optLong("user_id")), new Profile());
								
								playedBuddy.getProfile().setNickname(temp.optString("nickname"));
								playedBuddy.getProfile().setProfileImageUrl(temp.optString("profile_image_url"));
								playedBuddy.getProfile().setProfileThumbnailImageUrl(temp.optString("profile_image_url"));
								playedBuddy.getProfile().setMessageBlocked(Boolean.toString(temp.optBoolean("message_blocked")));
								playedBuddy.getProfile().setHashedUserKey(temp.optString("hashed_talk_user_id"));
								playedBuddy.getProfile().setMessageUserKey(Long.toString(temp.optLong("user_id")));
																
								playedList.add(playedBuddy);
							}
						}
						
						if(friends_info != null)
						{
							for(int idx = 0, length = friends_info.length(); idx < length; idx++)
							{
								JSONObject temp = friends_info.optJSONObject(idx);
								
								if(temp == null) continue;
								
								Buddy unplayedBuddy = new Buddy(Long.toString(temp.optLong("user_id")), new Profile());
								
								unplayedBuddy.getProfile().setNickname(temp.optString("nickname"));
								unplayedBuddy.getProfile().setProfileImageUrl(temp.optString("profile_image_url"));
								unplayedBuddy.getProfile().setProfileThumbnailImageUrl(temp.optString("profile_image_url"));
								unplayedBuddy.getProfile().setMessageBlocked(Boolean.toString(temp.optBoolean("message_blocked")));
								unplayedBuddy.getProfile().setHashedUserKey(temp.optString("hashed_talk_user_id"));
								unplayedBuddy.getProfile().setSupportedDevice(Boolean.toString(temp.optBoolean("supported_device")));
								unplayedBuddy.getProfile().setMessageUserKey(Long.toString(temp.optLong("user_id")));
								
								unPlayedList.add(unplayedBuddy);
							}
						}
						
						buddyList.setPlayedList(playedList);
						buddyList.setUnplayedList(unPlayedList);
						
						listener.onReceiveBuddyList(result, buddyList);
					}
					else
					{
						listener.onReceiveBuddyList(result, null);
					}
				}
				
				@Override
				public void onReceiveChannelBuddyList(Result result, ChannelBuddyList channelBuddyList) {
				}
			};
			
			getChannelBuddyList(activity, channelBuddyListListener);
		}
		else
		{
			BuddyListListener buddyListListener = new BuddyListListener() {
				
				@Override
				public void onReceiveBuddyList(Result result, BuddyList buddyList) {
					listener.onReceiveBuddyList(result, buddyList);
					
					if(result.isSuccess())
					{
						ZalvovanLog.getBuddyList(activity, buddyList.getPlayedList().size(), buddyList.getUnplayedList().size(), "001");
					}
				}
			};
			
			getBuddyListForZalvovan(activity, buddyListListener);
		}
	}
}
