package net.zalvovan.m.platform.manager;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.zalvovan.m.Session;
import net.zalvovan.m.community.Community;
import net.zalvovan.m.community.callback.OnGetBlockBuddyListCallback;
import net.zalvovan.m.community.callback.OnGetDeletionBuddyListCallback;
import net.zalvovan.m.community.callback.OnGetProfileCallback;
import net.zalvovan.m.community.callback.OnGetProfileListCallback;
import net.zalvovan.m.community.data.buddy.BlockBuddy;
import net.zalvovan.m.community.data.buddy.BlockBuddyList;
import net.zalvovan.m.community.data.profile.ProfileList;
import net.zalvovan.m.platform.api.Result;
import net.zalvovan.m.platform.api.exception.ZalvovanException;
import net.zalvovan.m.platform.api.exception.ZalvovanIllegalStateException;
import net.zalvovan.m.platform.api.exception.ZalvovanNullPointerException;
import net.zalvovan.m.platform.api.listener.BuddyListListener;
import net.zalvovan.m.platform.api.listener.ChannelUserListener;
import net.zalvovan.m.platform.api.listener.UserListListener;
import net.zalvovan.m.platform.api.listener.UserListener;
import net.zalvovan.m.platform.api.model.Buddy;
import net.zalvovan.m.platform.api.model.BuddyList;
import net.zalvovan.m.platform.api.model.ChannelUser;
import net.zalvovan.m.platform.api.model.Profile;
import net.zalvovan.m.platform.api.model.User;
import net.zalvovan.m.platform.api.model.UserList;
import org.json.JSONObject;

/**
 * Every public lookup checks, in this order, that community is set, that the listener is non-null
 * and that state is 3, and throws if any check fails. Results then arrive through the listener.
 */
public class Manager {
    static Context applicationContext;
    public int state = 0;
    private Community community = null;
    private String nickname = null;

    public void getUser(final Activity context, final UserListener callback) throws ZalvovanException {
        if (null == community) { throw new ZalvovanIllegalStateException("Invalid State"); }
        if (null == callback) { throw new ZalvovanNullPointerException("listener is Null"); }
        if (3 != state) { throw new ZalvovanIllegalStateException("Invalid State"); }

        // Sign type "netmarbles" reads the community profile, and any other sign type goes through
        // the channel user. getZalvovanUser reverses the test and chooses the channel only for
        // "kakao".
        if (Session.getSignType().equals("netmarbles")) {
            String cn = getCn();
            OnGetProfileCallback receiver = new OnGetProfileCallback() {
                @Override
                public void onReceive(int err, final net.zalvovan.m.community.data.profile.Profile profile) {
                    if (err == 0) {
                        Result result = new Result("NETMARBLES_SDK", 0, "Success");
                        User user = new User(profile.cn, new net.zalvovan.m.platform.api.model.Profile());
                        user.getProfile().setAboutMe(profile.introduceText);
                        user.getProfile().setNickname(profile.nickname);
                        user.getProfile().setProfileImageUrl(profile.profileImage);
                        user.getProfile().setProfileThumbnailImageUrl(profile.profileThumbnailImage);
                        // The pin id comes from getPinId, while the message user key is the
                        // profile cn.
                        user.getProfile().setPinId(getPinId());
                        user.getProfile().setMessageUserKey(profile.cn);

                        callback.onReceiveUser(result, user);

                        ZalvovanLog.getUser(context, "001");

                    } else {
                        // Community error 5377 is reported as code 69633 "Timeout", and any other
                        // nonzero error becomes 65537 "Unknown". In both cases the user passed is
                        // null.
                        if (5377 == err) {
                            Result result = new Result("NETMARBLES_SDK", 69633, "Timeout");
                            callback.onReceiveUser(result, null);
                        } else {
                            Result result = new Result("NETMARBLES_SDK", 65537,
                                    "Unknown");
                            callback.onReceiveUser(result, null);
                        }
                    }
                }
            };

            // A refused request is reported by exception, not through the listener. Last error
            // 4865 becomes a null pointer exception, 4609 an illegal state exception, and anything
            // else a generic ZalvovanException.
            boolean ok = getProfile(cn, receiver);
            if (!ok) {
                int errorCode = net.zalvovan.m.community.Error.getLastError();
                if (4865 == errorCode) {
                    throw new ZalvovanNullPointerException("Null Pointer Exception");
                } else if (4609 == errorCode) {
                    throw new ZalvovanIllegalStateException("Invalid State");
                } else {
                    throw new ZalvovanException("Unknown System Error");
                }
            }
        } else {

            ChannelUserListener listener = new ChannelUserListener() {
                @Override
                public void onReceiveChannelUser(Result result, JSONObject channelUser) {

                    if (result.isSuccess()) {
                        // optLong returns 0 when "user_id" is absent or not numeric, so the user
                        // key and pin id become "0" in that case.
                        User user = new User(Long.toString(channelUser.optLong("user_id")), new net.zalvovan.m.platform.api.model.Profile());
                        user.getProfile().setNickname(channelUser.optString("nickname"));
                        user.getProfile().setProfileImageUrl(channelUser.optString("profile_image_url"));
                        // Thumbnail and full image both take profile_image_url; no separate
                        // thumbnail is read.
                        user.getProfile().setProfileThumbnailImageUrl(channelUser.optString("profile_image_url"));
                        user.getProfile().setPinId(Long.toString(channelUser.optLong("user_id")));
                        user.getProfile().setHashedUserKey(channelUser.optString("hashed_talk_user_id"));
                        // Stored as the text "true" or "false"; a missing flag reads as false.
                        user.getProfile().setMessageBlocked(Boolean.toString(channelUser.optBoolean("message_blocked")));
                        // The message user key is read with optString while the user key and pin
                        // id use optLong, so the two forms agree only when user_id holds a plain
                        // integer.
                        user.getProfile().setMessageUserKey(channelUser.optString("user_id"));
                        callback.onReceiveUser(result, user);
                    } else {
                        callback.onReceiveUser(result, null);
                    }
                }

                @Override
                public void onReceiveChannelUser(Result result, ChannelUser channelUser) {

                    if (result.isSuccess()) {
                        User user = new User(channelUser.getUserKey(), new net.zalvovan.m.platform.api.model.Profile());
                        user.getProfile().setNickname(channelUser.getProfile().getNickname());
                        user.getProfile().setProfileImageUrl(channelUser.getProfile().getProfileImageUrl());
                        user.getProfile().setProfileThumbnailImageUrl(channelUser.getProfile().getProfileImageUrl());
                        user.getProfile().setPinId(getPinId());
                        // Here the message user key is the channel user key, while the user key
                        // comes from getUserKey.
                        user.getProfile().setMessageUserKey(channelUser.getChannelUserKey());
                        callback.onReceiveUser(result, user);
                    } else {
                        callback.onReceiveUser(result, null);
                    }
                }
            };
            getChannelUser(context, listener);

        }
    }

    public void getZalvovanUser(final Activity context, final UserListener callback) throws ZalvovanException {
        if (null == community) { throw new ZalvovanIllegalStateException("Invalid State"); }
        if (null == callback) { throw new ZalvovanNullPointerException("listener is Null"); }
        if (3 != state) { throw new ZalvovanIllegalStateException("Invalid State"); }

        // Only "kakao" uses the channel user here. Every other sign type, including ones getUser
        // sends to the channel, reads the community profile.
        if (Session.getSignType().equals("kakao")) {

            ChannelUserListener listener = new ChannelUserListener() {
                @Override
                public void onReceiveChannelUser(Result result, JSONObject channelUser) {

                    if (result.isSuccess()) {
                        User user = new User(Long.toString(channelUser.optLong("user_id")), new net.zalvovan.m.platform.api.model.Profile());
                        user.getProfile().setNickname(channelUser.optString("nickname"));
                        user.getProfile().setProfileImageUrl(channelUser.optString("profile_image_url"));
                        user.getProfile().setProfileThumbnailImageUrl(channelUser.optString("profile_image_url"));
                        user.getProfile().setPinId(Long.toString(channelUser.optLong("user_id")));
                        user.getProfile().setHashedUserKey(channelUser.optString("hashed_talk_user_id"));
                        user.getProfile().setMessageBlocked(Boolean.toString(channelUser.optBoolean("message_blocked")));
                        user.getProfile().setMessageUserKey(channelUser.optString("user_id"));
                        callback.onReceiveUser(result, user);
                    } else {
                        callback.onReceiveUser(result, null);

                    }
                }

                @Override
                public void onReceiveChannelUser(Result result, ChannelUser channelUser) {

                }
            };
            getChannelUser(context, listener);

        } else {

            String cn = getCn();
            OnGetProfileCallback receiver = new OnGetProfileCallback() {
                @Override
                public void onReceive(int err, final net.zalvovan.m.community.data.profile.Profile profile) {
                    if (err == 0) {
                        Result result = new Result("NETMARBLES_SDK", 0, "Success");
                        User user = new User(profile.cn, new net.zalvovan.m.platform.api.model.Profile());
                        user.getProfile().setAboutMe(profile.introduceText);
                        user.getProfile().setNickname(profile.nickname);
                        user.getProfile().setProfileImageUrl(profile.profileImage);
                        user.getProfile().setProfileThumbnailImageUrl(profile.profileThumbnailImage);
                        user.getProfile().setPinId(getPinId());
                        user.getProfile().setMessageUserKey(profile.cn);

                        callback.onReceiveUser(result, user);

                        // Logging runs only after a successful callback, so failures are never
                        // logged.
                        ZalvovanLog.getUser(context, "001");
                    } else {
                        if (5377 == err) {
                            Result result = new Result("NETMARBLES_SDK", 69633, "Timeout");
                            callback.onReceiveUser(result, null);
                        } else {
                            Result result = new Result("NETMARBLES_SDK", 65537,
                                    "Unknown");
                            callback.onReceiveUser(result, null);
                        }
                    }
                }
            };

            boolean ok = getProfile(cn, receiver);
            if (!ok) {
                int errorCode = net.zalvovan.m.community.Error.getLastError();
                if (4865 == errorCode) {
                    throw new ZalvovanNullPointerException("Null Pointer Exception");
                } else if (4609 == errorCode) {
                    throw new ZalvovanIllegalStateException("Invalid State");
                } else {
                    throw new ZalvovanException("Unknown System Error");
                }
            }
        }
    }

    public void getUserList(int type, final List<String> params, final UserListListener callback) throws ZalvovanException {
        if (null == community) { throw new ZalvovanIllegalStateException("Invalid State"); }
        if (null == callback) { throw new ZalvovanNullPointerException("listener is Null"); }
        if (3 != state) { throw new ZalvovanIllegalStateException("Invalid State"); }
        // Null or empty params are answered through the listener with 86017 and no exception, and
        // the method returns before any request is made.
        if (null == params || 0 == params.size()) {
            Result ret = new Result("NETMARBLES_SDK", 86017, "Params is null");
            callback.onReceiveUserList(ret, null);
            return;
        }

        boolean ok = false;
        OnGetProfileListCallback receiverCN = new OnGetProfileListCallback() {
            @Override
            public void onReceive(int err, ProfileList infos) {
                if (err == 0) {
                    Result result = new Result("NETMARBLES_SDK", 0, "Success");
                    UserList userList = new UserList();
                    List<User> list = new ArrayList<User>();
                    // Each returned profile becomes one User in the returned order. The phone
                    // number is filled here, but the pin id is not.
                    for (net.zalvovan.m.community.data.profile.Profile ele : infos.infos) {
                        User user = new User(ele.cn, new net.zalvovan.m.platform.api.model.Profile());
                        user.getProfile().setAboutMe(ele.introduceText);
                        user.getProfile().setNickname(ele.nickname);
                        user.getProfile().setProfileImageUrl(ele.profileImage);
                        user.getProfile().setProfileThumbnailImageUrl(ele.profileThumbnailImage);
                        user.getProfile().setPhoneNumber(ele.mobileNumber);
                        user.getProfile().setMessageUserKey(ele.cn);

                        list.add(user);
                    }

                    userList.setUserList(list);
                    callback.onReceiveUserList(result, userList);

                    // Log argument 1 marks a cn lookup and 2 a mobile number lookup. The two
                    // receivers differ only in this value.
                    ZalvovanLog.getUserList(applicationContext, 1);

                } else {
                    if (5377 == err) {
                        Result result = new Result("NETMARBLES_SDK", 69633, "Timeout");
                        callback.onReceiveUserList(result, null);
                    } else {
                        Result result = new Result("NETMARBLES_SDK", 65537,
                                "Unknown");
                        callback.onReceiveUserList(result, null);
                    }
                }
            }
        };

        OnGetProfileListCallback receiverPN = new OnGetProfileListCallback() {
            @Override
            public void onReceive(int err, ProfileList infos) {
                if (err == 0) {
                    Result result = new Result("NETMARBLES_SDK", 0, "Success");
                    UserList userList = new UserList();

                    List<User> list = new ArrayList<User>();
                    for (net.zalvovan.m.community.data.profile.Profile ele : infos.infos) {
                        User user = new User(ele.cn, new net.zalvovan.m.platform.api.model.Profile());
                        user.getProfile().setAboutMe(ele.introduceText);
                        user.getProfile().setNickname(ele.nickname);
                        user.getProfile().setProfileImageUrl(ele.profileImage);
                        user.getProfile().setProfileThumbnailImageUrl(ele.profileThumbnailImage);
                        user.getProfile().setPhoneNumber(ele.mobileNumber);
                        user.getProfile().setMessageUserKey(ele.cn);
                        list.add(user);
                    }

                    userList.setUserList(list);
                    callback.onReceiveUserList(result, userList);

                    ZalvovanLog.getUserList(applicationContext, 2);

                } else {
                    if (5377 == err) {
                        Result result = new Result("NETMARBLES_SDK", 69633, "Timeout");
                        callback.onReceiveUserList(result, null);
                    } else {
                        Result result = new Result("NETMARBLES_SDK", 65537,
                                "Unknown");
                        callback.onReceiveUserList(result, null);
                    }
                }
            }
        };

        // Type 1 looks up by mobile numbers, while 0 and every other value use cn lookup.
        if (type == 0) {
            ok = getProfileListByCNList(params, receiverCN);
        } else if (type == 1) {
            ok = getProfileListByMobileNumbers(params, receiverPN);
        } else {
            ok = getProfileListByCNList(params, receiverCN);
        }

        if (!ok) {
            int errorCode = net.zalvovan.m.community.Error.getLastError();
            if (4865 == errorCode) {
                throw new ZalvovanNullPointerException("Null Pointer Exception");
            } else if (4609 == errorCode) {
                throw new ZalvovanIllegalStateException("Invalid State");
            } else {
                throw new ZalvovanException("Unknown System Error");
            }
        }
    }
    public class PhoneNumber {
        String number;
        String name;
        String photoId;

        @Override
        public boolean equals(Object obj) {
            boolean isEqual = false;
            // Entries with a null number are never equal, not even to themselves. Otherwise the
            // comparison is left to PhoneNumberUtils.compare.
            if (null != obj && obj instanceof PhoneNumber) {
                PhoneNumber phoneNumber = (PhoneNumber) obj;
                if (null != number && null != phoneNumber.number) {
                    isEqual = PhoneNumberUtils.compare(number, phoneNumber.number);
                }
            }

            return isEqual;
        }
    }

    /**
     * Two numbers match when, after cleanup, the longer one contains the shorter one anywhere. For
     * example, "010-1234-5678" becomes "1012345678", and "+82 10-1234-5678" becomes
     * "821012345678", which contains it, so the two match despite the country prefix. Both
     * arguments must be non-null, since replaceAll is called on each.
     */
    private boolean isEqualPhoneNumber(String a, String b) {
        boolean isEqual = false;
        String aStr = getRemoveHypen(a);
        String bStr = getRemoveHypen(b);

        int aInt = aStr.length();
        int bInt = bStr.length();

        if (aInt > bInt) {
            isEqual = aStr.contains(bStr);
        } else {
            isEqual = bStr.contains(aStr);
        }

        return isEqual;
    }

    // Keeps only digits and dots, then drops one leading zero
    private String getRemoveHypen(String value) {
        // For example, "010-1234" becomes "0101234" and then "101234". Only the first zero is
        // dropped, so a "00" prefix keeps one zero.
        String res = value.replaceAll("[^0-9.]", "");
        if (res.startsWith("0")) {
            res = res.substring(1);
        }
        return res;
    }

    public void getInviteList(final Activity context, final UserListListener callback) throws ZalvovanException {
        if (null == community) { throw new ZalvovanIllegalStateException("Invalid State"); }
        if (null == callback) { throw new ZalvovanNullPointerException("listener is Null"); }
        if (3 != state) { throw new ZalvovanIllegalStateException("Invalid State"); }

            // Contacts are collected in a list, so the same number under several contact rows
            // stays as separate entries and separate invites.
            final List<PhoneNumber> contactNumberSet = new ArrayList<>();

            Uri uriPhone = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            String[] projection = new String[]{
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.TYPE,
                    ContactsContract.CommonDataKinds.Phone.PHOTO_ID
            };
            // Reading ContactsContract phone data requires the READ_CONTACTS permission.
            Cursor cursor = context.getContentResolver().query(uriPhone, projection, null, null, null);

            // Collect the contacts' mobile numbers
            if (cursor.moveToFirst()) {
                do {
                    int phoneNumberTypeIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                    String phoneNumberType = cursor.getString(phoneNumberTypeIdx);

                    int mobileNum = Integer.parseInt(phoneNumberType);
                    // Only rows typed TYPE_MOBILE are kept. TYPE is read as a string and parsed,
                    // so it must hold an integer.
                    if (mobileNum == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
                        int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        String convertedNumber = cursor.getString(numberIndex);
                        // Only spaces are removed here. Hyphens and other symbols stay in the
                        // stored number until isEqualPhoneNumber cleans them for comparison.
                        if (convertedNumber.contains(" ")) {
                            convertedNumber = convertedNumber.replaceAll(" ", "");
                        }

                        int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                        String name = cursor.getString(nameIndex);

                        int photoIdIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID);
                        String photoId = cursor.getString(photoIdIdx);

                        PhoneNumber phoneNumber = new PhoneNumber();
                        phoneNumber.number = convertedNumber;
                        phoneNumber.name = name;
                        phoneNumber.photoId = photoId;
                        contactNumberSet.add(phoneNumber);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();

            // With no mobile contacts, the listener gets success and an empty UserList, and no
            // community call is made.
            if (0 == contactNumberSet.size()) {
                 UserList userList = new UserList();

                Result result = new Result("NETMARBLES_SDK", 0, "Success: contact size is 0");
                callback.onReceiveUserList(result, userList);

            } else {
                // Starts with this user's own cn and gains blocked, deleted and played buddy keys
                // as the chain proceeds, so entries arrive in chain order.
                final Set<String> curBuddyCnSet = new HashSet<>();

                curBuddyCnSet.add(getCn());

                // Contacts whose number matches no registered profile become the invite list
                OnGetProfileListCallback profileListCallback = new OnGetProfileListCallback() {
                    @Override
                    public void onReceive(int errorCode, ProfileList profileList) {
                        if (errorCode == 0) {
                            Result result = new Result("NETMARBLES_SDK", 0, "Success");
                            List<PhoneNumber> contactSet = new ArrayList<>();

                            // A contact is dropped when any returned profile's mobile number
                            // matches it under isEqualPhoneNumber. This costs one comparison per
                            // contact and profile pair.
                            for (PhoneNumber phoneNumber : contactNumberSet) {
                                boolean isContain = true;
                                for (net.zalvovan.m.community.data.profile.Profile profile : profileList.infos) {
                                    if (isEqualPhoneNumber(phoneNumber.number, profile.mobileNumber)) {
                                        isContain = false;
                                        break;
                                    }
                                }

                                if (isContain) {
                                    contactSet.add(phoneNumber);
                                }
                            }

                            UserList inviteList = new UserList();
                            List<User> users = new ArrayList<>();
                            for (PhoneNumber phoneNumber : contactSet) {
                                User inviteUser = new User();
                                net.zalvovan.m.platform.api.model.Profile profile = new net.zalvovan.m.platform.api.model.Profile();
                                profile.setNickname(phoneNumber.name);
                                profile.setPhoneNumber(phoneNumber.number);
                                // The profile image field carries the contact's PHOTO_ID column
                                // value, not a URL.
                                profile.setProfileImageUrl(phoneNumber.photoId);
                                inviteUser.setProfile(profile);
                                users.add(inviteUser);
                            }

                            inviteList.setUserList(users);
                            callback.onReceiveUserList(result, inviteList);

                            ZalvovanLog.getInviteList(context, users.size());

                        } else {
                            // Community error 5377 maps to 69633 as in the other lookups, and
                            // every other error maps to 65537. The message holds the raw community
                            // code as decimal text.
                            int error = 65537;
                            if (5377 == errorCode) {
                                error = 69633;
                            }
                            Result result = new Result("NETMARBLES_SDK", error, Integer.toString(errorCode));
                            callback.onReceiveUserList(result, null);
                        }
                    }
                };

                BuddyListListener buddyListListener = new BuddyListListener() {
                    @Override
                    public void onReceiveBuddyList(Result result, BuddyList buddyList) {
                        if (result.isSuccess()) {
                            for (Buddy buddy : buddyList.getPlayedList()) {
                                curBuddyCnSet.add(buddy.getUserKey());
                            }

                            List<String> phoneNumberList = new ArrayList<>();
                            for (PhoneNumber phoneNumber : contactNumberSet) {
                                phoneNumberList.add(phoneNumber.number);
                            }

                            getProfileListByMobileNumbers(phoneNumberList, profileListCallback);

                        } else {
                            callback.onReceiveUserList(result, null);
                        }
                    }
                };

                OnGetDeletionBuddyListCallback deletionBuddyListCallback = new OnGetDeletionBuddyListCallback() {
                    @Override
                    public void onReceive(int errorCode, net.zalvovan.m.community.data.buddy.BuddyList deletionBuddyList) {
                        if (errorCode == 0) {
                            // Deleted buddies are keyed by the cn inside their profile, while
                            // blocked buddies carry cn directly.
                            for (net.zalvovan.m.community.data.buddy.Buddy deletionBuddy : deletionBuddyList.infos) {
                                curBuddyCnSet.add(deletionBuddy.profile.cn);
                            }

                            getBuddyListForZalvovan(context, buddyListListener);

                        } else {
                            Result result = new Result("NETMARBLES_SDK", 65537, Integer.toString(errorCode));
                            callback.onReceiveUserList(result, null);
                        }
                    }
                };

                // The invite chain runs strictly in sequence: block list, then deletion list, then
                // played buddy list, then a profile lookup by the contacts' mobile numbers. Each
                // step starts only from the previous step's success, and any failure ends the
                // chain with a single null-list callback.
                boolean isOK = getBlockBuddyList(new OnGetBlockBuddyListCallback() {
                    @Override
                    public void onReceive(int errorCode, BlockBuddyList blockBuddyList) {
                        if (errorCode == 0) {
                            for (BlockBuddy blockBuddy : blockBuddyList.infos) {
                                curBuddyCnSet.add(blockBuddy.cn);
                            }

                            boolean isOK = getDeletionBuddyList(deletionBuddyListCallback);

                            // Inside a callback there is no caller to throw to, so a refused start
                            // becomes a listener result carrying the last community error code as
                            // text.
                            if (!isOK) {
                                Result result = new Result("NETMARBLES_SDK", 65537, Integer.toString(net.zalvovan.m.community.Error.getLastError()));
                                callback.onReceiveUserList(result, null);
                                return;
                            }

                        } else {
                            Result result = new Result("NETMARBLES_SDK", 65537, Integer.toString(errorCode));
                            callback.onReceiveUserList(result, null);
                        }
                    }
                });

                // A failure to start the chain is reported through the listener and not thrown,
                // unlike in getUser and getUserList.
                if (!isOK) {
                    Result result = new Result("NETMARBLES_SDK", 65537, Integer.toString(net.zalvovan.m.community.Error.getLastError()));
                    callback.onReceiveUserList(result, null);
                }
            }
    }
}
