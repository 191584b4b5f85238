package net.zalvovan.m.platform.manager;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import net.zalvovan.m.platform.api.Log;
import net.zalvovan.m.platform.api.MobilePlatform;
import net.zalvovan.m.platform.api.Result;
import net.zalvovan.m.platform.api.exception.ZalvovanException;
import net.zalvovan.m.platform.api.listener.AccessListener;
import net.zalvovan.m.platform.api.listener.AddBuddyFromChannelListener;
import net.zalvovan.m.platform.api.listener.AddBuddyFromContactListener;
import net.zalvovan.m.platform.api.listener.BuddyListListener;
import net.zalvovan.m.platform.api.listener.ChannelBuddyListListener;
import net.zalvovan.m.platform.api.listener.ChannelUserListListener;
import net.zalvovan.m.platform.api.listener.ChannelUserListener;
import net.zalvovan.m.platform.api.listener.ExecuteListener;
import net.zalvovan.m.platform.api.listener.IsAccessPermissionListener;
import net.zalvovan.m.platform.api.listener.SelfAuthListener;
import net.zalvovan.m.platform.api.listener.SendMessageListener;
import net.zalvovan.m.platform.api.listener.SetNicknameListener;
import net.zalvovan.m.platform.api.listener.SetUserListener;
import net.zalvovan.m.platform.api.listener.UserLinkedStateListener;
import net.zalvovan.m.platform.api.listener.UserListListener;
import net.zalvovan.m.platform.api.listener.UserListener;
import net.zalvovan.m.platform.api.model.ChannelBuddyList;
import net.zalvovan.m.platform.api.model.ChannelUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each *External method first asks isAccessPermission under a fixed key. The real call runs only
 * when that Result succeeds; otherwise the permission Result goes straight to the caller's
 * listener with null data. A ZalvovanException from the real call becomes a Result with source
 * "NETMARBLES_SDK" and code 69634.
 */
public class Manager {
	/**
	 * Set by parseEventViewData from the latest parsed response, falling back to "B" when the key
	 * is absent. It keeps its previous value when "success" is not true, because that branch
	 * returns before assigning.
	 */
	private String abMark;

    /**
     * The real call runs on the UI thread via runOnUiThread. A permission failure is reported on
     * whatever thread delivered the permission result.
     */
    public void accessExternal(final Activity activity, final AccessListener listener) {
        // 권한 체크
        isAccessPermission("access", true, new IsAccessPermissionListener() {
            @Override
            public void onCompleted(Result result) {
                if(result.isSuccess()) {
                    // 권한 체크 성공
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Catching here keeps a ZalvovanException from escaping the Runnable
                            // on the UI thread; the caller gets a 69634 Result and null data
                            // instead.
                            try {
                                access(activity, listener);
                            } catch (ZalvovanException e) {
                                e.printStackTrace();
                                Result temp_result = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                                listener.onAccess(temp_result, null);
                            }

                        }
                    });
                } else {
                    // 권한 체크 실패
                    listener.onAccess(result, null);
                }
            }
        });
    }

    public void setNicknameExternal(final Activity activity, final SetNicknameListener listener) {
        // 권한 체크
        isAccessPermission("setNickname", true, new IsAccessPermissionListener() {
            @Override
            public void onCompleted(Result result) {
                if(result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                setNickname(activity, listener);
                            } catch (ZalvovanException e) {
                                e.printStackTrace();
                                Result temp_result = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                                listener.onCreate(temp_result);
                            }
                        }
                    });

                } else {
                    listener.onCreate(result);
                }
            }
        });

    }

    public void getUserLinkedStateExternal(final Activity activity, final UserLinkedStateListener listener) {
        // 권한 체크
        isAccessPermission("getUserLinkedState", false, new IsAccessPermissionListener() {
            @Override
            public void onCompleted(Result result) {
                if(result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                getUserLinkedState(activity, listener);
                            } catch (ZalvovanException e) {
                                e.printStackTrace();
                                Result temp_result = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                                listener.onCompleted(temp_result, null);
                            }
                        }
                    });
                } else {
                    listener.onCompleted(result, null);
                }
            }
        });
    }

    /**
     * The permission key carries the type, so setUserType 2 is checked as "setUser_2" and each
     * type is checked under its own key.
     */
    public void setUserExternal(final Activity activity, final int setUserType, final SetUserListener listener) {
        // 권한 체크
        isAccessPermission("setUser_" + setUserType, true, new IsAccessPermissionListener() {
            @Override
            public void onCompleted(Result result) {
                if(result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                setUser(activity, setUserType, listener);
                            } catch (ZalvovanException e) {
                                e.printStackTrace();
                                Result temp_result = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                                listener.onCompleted(temp_result);
                            }
                        }
                    });
                } else {
                    listener.onCompleted(result);
                }
            }
        });

    }

    public void getUserExternal(final Activity activity, final UserListener listener) {
        // 권한 체크
        isAccessPermission("getUser", true, new IsAccessPermissionListener() {
            @Override
            public void onCompleted(Result result) {
                if(result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                getUser(activity, listener);
                            } catch (ZalvovanException e) {
                                e.printStackTrace();
                                Result temp_result = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                                listener.onReceiveUser(temp_result, null);
                            }
                        }
                    });
                } else {
                    listener.onReceiveUser(result, null);
                }
            }
        });
    }

    /**
     * Checked under the same "getUser" key as getUserExternal, so the two cannot be permitted
     * separately.
     */
    public void getZalvovanUserExternal(final Activity activity, final UserListener listener) {
        // 권한 체크
        isAccessPermission("getUser", true, new IsAccessPermissionListener() {
            @Override
            public void onCompleted(Result result) {
                if(result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                getZalvovanUser(activity, listener);
                            } catch (ZalvovanException e) {
                                e.printStackTrace();
                                Result temp_result = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                                listener.onReceiveUser(temp_result, null);
                            }
                        }
                    });
                } else {
                    listener.onReceiveUser(result, null);
                }
            }
        });
    }

    /**
     * Takes no Activity and does not post to the UI thread, so getUserList runs on whichever
     * thread delivers the permission result. The same holds for sendTalkExternal and
     * getChannelUserListExternal.
     */
    public void getUserListExternal(final int searchType, final List<String> params, final UserListListener listener) {
        // 권한 체크
        isAccessPermission("getUserList", true, new IsAccessPermissionListener() {
            @Override
            public void onCompleted(Result result) {
                if(result.isSuccess()) {
                    try {

                        getUserList(searchType, params, listener);
                    } catch (ZalvovanException e) {
                        e.printStackTrace();
                        Result temp_result = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                        listener.onReceiveUserList(temp_result, null);
                    }
                } else {
                    listener.onReceiveUserList(result, null);
                }
            }
        });

    }

    public void getInviteListExternal(final Activity activity, final UserListListener listener) {
        // 권한 체크
        isAccessPermission("getInviteList", true, new IsAccessPermissionListener() {
            @Override
            public void onCompleted(Result result) {
                if(result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                getInviteList(activity, listener);
                            } catch (ZalvovanException e) {
                                e.printStackTrace();
                                Result temp_result = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                                listener.onReceiveUserList(temp_result, null);
                            }
                        }
                    });

                } else {
                    listener.onReceiveUserList(result, null);
                }
            }
        });
    }

    public void addBuddyFromContactExternal(final Activity activity, final AddBuddyFromContactListener listener) {
        // 권한 체크
        isAccessPermission("addBuddyFromContact", true, new IsAccessPermissionListener() {
            @Override
            public void onCompleted(Result result) {
                if(result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                addBuddyFromContact(activity, listener);
                            } catch (ZalvovanException e) {
                                e.printStackTrace();
                                Result temp_result = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                                listener.onReceive(temp_result);
                            }
                        }
                    });
                } else {
                    listener.onReceive(result);
                }
            }
        });
    }

    public void getBuddyListExternal(final Activity activity, final BuddyListListener listener) {
        // 권한 체크
        isAccessPermission("getBuddyList", true, new IsAccessPermissionListener() {
            @Override
            public void onCompleted(Result result) {
                if(result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                getBuddyList(activity, listener);
                            } catch (ZalvovanException e) {
                                e.printStackTrace();
                                Result temp_result = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                                listener.onReceiveBuddyList(temp_result, null);
                            }
                        }
                    });
                } else {
                    listener.onReceiveBuddyList(result, null);
                }
            }
        });

    }

    /**
     * Shares the "getBuddyList" permission key with getBuddyListExternal.
     */
    public void getZalvovanBuddyListExternal(final Activity activity, final BuddyListListener listener) {
        // 권한 체크
        isAccessPermission("getBuddyList", true, new IsAccessPermissionListener() {
            @Override
            public void onCompleted(Result result) {
                if(result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                getZalvovanBuddyList(activity, listener);
                            } catch (ZalvovanException e) {
                                e.printStackTrace();
                                Result temp_result = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                                listener.onReceiveBuddyList(temp_result, null);
                            }
                        }
                    });
                } else {
                    listener.onReceiveBuddyList(result, null);
                }
            }
        });

    }

    public void sendTalkExternal(final String userKey, final String message, final SendMessageListener listener, final Object extraInfo) {
        // 권한 체크
        isAccessPermission("sendTalk", true, new IsAccessPermissionListener() {
            @Override
            public void onCompleted(Result result) {
                if(result.isSuccess()) {
                    try {
                        sendTalk(userKey, message, listener, extraInfo);
                    } catch (ZalvovanException e) {
                        e.printStackTrace();
                        Result temp_result = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                        listener.onSend(temp_result);
                    }
                } else {
                    listener.onSend(result);
                }
            }
        });
    }

    /**
     * Unlike the other wrappers, failures reach ExecuteListener as a JSONObject with "response"
     * and "message", because its callback takes JSON rather than a Result.
     */
    public void executeExternal(final Activity activity, final String functionCode, final Bundle parameters, final Object extraInfo, final ExecuteListener listener) {
        // 권한 체크
        isAccessPermission("execute", false, new IsAccessPermissionListener() {
            @Override
            public void onCompleted(Result result) {
                if(result.isSuccess()) {
                	activity.runOnUiThread(new Runnable() {
                		@Override
                		public void run() {
                			try {
                        		execute(activity, functionCode, parameters, extraInfo, listener);
                			} catch (ZalvovanException e) {
                				e.printStackTrace();
                                JSONObject errorResult = new JSONObject();
                                try {
                                    // Uses the same 69634 code the other wrappers put into their
                                    // Result for a thrown ZalvovanException.
                                    errorResult.put("response", 69634);
                                    errorResult.put("message", e.getMessage());

                                    listener.onCompleted(errorResult);
                                }catch (JSONException e1) {
                                    // If building the error object fails, the listener gets null
                                    // instead, so onCompleted has to accept a null argument.
                                    e1.printStackTrace();
                                    listener.onCompleted(null);
                                }
                			}
                		}
                	});
                } else {
                    JSONObject errorResult = new JSONObject();
                    try {
                        // Passes the permission check's own code and message through, so callers
                        // can tell a refusal apart from the 69634 exception case.
                        errorResult.put("response", result.getResponse());
                        errorResult.put("message", result.getMessage());

                        listener.onCompleted(errorResult);
                    }catch (JSONException e) {
                        e.printStackTrace();
                        listener.onCompleted(null);
                    }

                }
            }
        });
    }


    /**
     * ChannelUserListener has two overloads, and both are called on every failure path, so one
     * failure reaches the listener twice, once per overload.
     */
    public void getChannelUserExternal(final Activity activity, final ChannelUserListener listener) {
        // 권한 체크
        isAccessPermission("getChannelUser", true, new IsAccessPermissionListener() {
            @Override
            public void onCompleted(Result result) {
                if(result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                getChannelUser(activity, listener);
                            } catch (ZalvovanException e) {
                                e.printStackTrace();
                                Result temp_result = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                                // The cast on null is what picks between the ChannelUser and
                                // JSONObject overloads; without it the call would be ambiguous.
                                listener.onReceiveChannelUser(temp_result, (ChannelUser)null);
                                listener.onReceiveChannelUser(temp_result, (JSONObject) null);
                            }
                        }
                    });
                } else {
                    listener.onReceiveChannelUser(result, (ChannelUser)null);
                    listener.onReceiveChannelUser(result, (JSONObject) null);
                }
            }
        });

    }

    public void getChannelUserListExternal(final List<String> channelUserKeys, final ChannelUserListListener listener) {
        // 권한 체크
        isAccessPermission("getChannelUserList", true, new IsAccessPermissionListener() {
            @Override
            public void onCompleted(Result result) {
                if(result.isSuccess()) {
                    try {
                        getChannelUserList(channelUserKeys, listener);
                    } catch (ZalvovanException e) {
                        e.printStackTrace();
                        Result temp_result = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                        listener.onReceiveChannelUserList(temp_result, null);
                    }
                } else {
                    listener.onReceiveChannelUserList(result, null);
                }
            }
        });


    }

    /**
     * Same double notification as getChannelUserExternal: both onReceiveChannelBuddyList overloads
     * are called for one failure.
     */
    public void getChannelBuddyListExternal(final Activity activity, final ChannelBuddyListListener listener) {
        // 권한 체크
        isAccessPermission("getChannelBuddyList", true, new IsAccessPermissionListener() {
            @Override
            public void onCompleted(Result result) {
                if(result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                getChannelBuddyList(activity, listener);
                            } catch (ZalvovanException e) {
                                e.printStackTrace();
                                Result temp_result = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                                listener.onReceiveChannelBuddyList(temp_result, (ChannelBuddyList)null);
                                listener.onReceiveChannelBuddyList(temp_result, (JSONObject) null);
                            }
                        }
                    });
                } else {
                    listener.onReceiveChannelBuddyList(result, (ChannelBuddyList)null);
                    listener.onReceiveChannelBuddyList(result, (JSONObject) null);
                }
            }
        });
    }

    public void addBuddyFromChannelExternal(final Activity activity, final AddBuddyFromChannelListener listener) {
        // 권한 체크
        isAccessPermission("addBuddyFromChannel", true, new IsAccessPermissionListener() {
            @Override
            public void onCompleted(Result result) {
                if(result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                addBuddyFromChannel(activity, listener);
                            } catch (ZalvovanException e) {
                                e.printStackTrace();
                                Result temp_result = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                                listener.onReceive(temp_result);
                            }
                        }
                    });
                } else {
                    listener.onReceive(result);
                }
            }
        });
    }

    /**
     * mobileSelfAuth, getUserLinkedState and execute are the only keys checked with false as the
     * second argument.
     */
    public void mobileSelfAuthExternal(final Activity activity, final boolean isPcAccount, final SelfAuthListener listener) {
        isAccessPermission("mobileSelfAuth", false, new IsAccessPermissionListener() {
            @Override
            public void onCompleted(Result result) {
                if(result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                selfAuth(activity, isPcAccount, listener);
                            } catch (ZalvovanException e) {
                                e.printStackTrace();
                                Result temp_result = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                                listener.onSelfAuthed(temp_result);
                            }
                        }
                    });
                } else {
                    listener.onSelfAuthed(result);
                }
            }
        });
    }

    /**
     * Builds the event list from a server JSON response. It returns null when "success" is missing
     * or not true, and an empty list when "events" is empty. It throws JSONException for malformed
     * input, a missing "events" array or an entry that is not an object, which loses the whole
     * list rather than skipping one event.
     */
    private List<MobilePlatform.EventViewData> parseEventViewData(String json ) throws JSONException {

        JSONObject json_data = new JSONObject(json);
        List<MobilePlatform.EventViewData> events;


        // optBoolean gives false for a missing key, so a response without "success" is treated as
        // a failure.
        if(!json_data.optBoolean("success")) {
            Log.e("Manager", "success is not true");
            return null;
        } else {
            events = new ArrayList<MobilePlatform.EventViewData>();

            // Assigned before the events are read, so abMark changes even if a later event fails
            // to parse.
            abMark = json_data.optString("abMark", "B");
            Log.i("Manager", "abMark : "+abMark);


            // getJSONArray throws when "events" is absent or not an array.
            JSONArray jsonAry = json_data.getJSONArray("events");
            if(jsonAry == null) {
                Log.e("Manager", "jsonArray is null");
            } else {
                for (int i = 0; i < jsonAry.length(); i++) {
                    JSONObject json_eventObjcet = jsonAry.getJSONObject(i);

                    // Missing numeric fields such as dispOrder and the dates come back as 0 from
                    // optInt and optLong instead of failing.
                    int piority = json_eventObjcet.optInt("dispOrder");
                    String title = json_eventObjcet.optString("title");
                    String listImageURL = json_eventObjcet.optString("listImgUrl");

                    boolean useHotIcon = false;
                    // Only an exact uppercase "Y" turns the icon on; "y", "N" or an absent key all
                    // leave it false.
                    String useHotIconString = json_eventObjcet.optString("hotIconUseYn");
                    if(useHotIconString != null && useHotIconString.equals("Y")) {
                        useHotIcon = true;
                    }

                    long startDate = json_eventObjcet.optLong("fromDate");
                    long endDate = json_eventObjcet.optLong("untilDate");

                    MobilePlatform.EventViewData.CONTENT_TYPE contentType;
                    {
                        // Matched case-insensitively; any other value, including an absent key,
                        // falls back to TEXT.
                        String contentTypeString = json_eventObjcet.optString("contentType");
                        if(contentTypeString != null && contentTypeString.equalsIgnoreCase("IMAGE")) {
                            contentType = MobilePlatform.EventViewData.CONTENT_TYPE.IMAGE;
                        }
                        else {
                            contentType = MobilePlatform.EventViewData.CONTENT_TYPE.TEXT;
                        }
                    }
                    String content = json_eventObjcet.optString("content");
                    String linkButtonTitle = json_eventObjcet.optString("buttonText");

                    boolean useLinkButton = false;
                    String useLinkButtonString = json_eventObjcet.optString("buttonUseYn");
                    if(useLinkButtonString != null && useLinkButtonString.equals("Y")) {
                        useLinkButton = true;
                    }

                    MobilePlatform.EventViewData.LINK_TYPE linkType;
                    {
                        // Only "DEEP_LINK" in any letter case gives DEEP_LINK; everything else,
                        // including an absent key, is URL.
                        String linkTypeString = json_eventObjcet.optString("linkType");
                        if(linkTypeString != null && linkTypeString.equalsIgnoreCase("DEEP_LINK")) {
                            linkType = MobilePlatform.EventViewData.LINK_TYPE.DEEP_LINK;
                        }
                        else {
                            linkType = MobilePlatform.EventViewData.LINK_TYPE.URL;
                        }
                    }
                    String link = json_eventObjcet.optString("linkUrl");

                    String eventID = json_eventObjcet.optString("eventSeq");
                    // Falls back to "notice" when absent, so the equalsIgnoreCase check below
                    // always has a string to compare.
                    String eventTypeString = json_eventObjcet.optString("eventType", "notice");
                    String locale = json_eventObjcet.optString("locale");
                    long eventEndDate = json_eventObjcet.optLong("eventEndDate");
                    long eventStartDate = json_eventObjcet.optLong("eventStartDate");
                    String eventEndText = json_eventObjcet.optString("eventEndText");
                    String startDateText = json_eventObjcet.optString("startTimeText");
                    String endDateText = json_eventObjcet.optString("endTimeText");

                    MobilePlatform.EventViewData eventData = new MobilePlatform.EventViewData();
                    eventData.setContent(content);
                    eventData.setContentType(contentType);
                    eventData.setPiority(piority);
                    eventData.setEndDate(endDate);
                    eventData.setLinkType(linkType);
                    eventData.setLink(link);
                    eventData.setListImageURL(listImageURL);
                    eventData.setStartDate(startDate);
                    eventData.setTitle(title);
                    eventData.setUseHotIcon(useHotIcon);
                    eventData.setLinkButtonTitle(linkButtonTitle);
                    eventData.setUseLinkButton(useLinkButton);

                    eventData.setEventID(eventID);
                    // The event type comes only from eventType. A "quest" object is still attached
                    // below even for a NOTICE event, and a QUEST event may have none.
                    if(eventTypeString.equalsIgnoreCase("quest")) {
                        eventData.setEventType(MobilePlatform.EventViewData.EVENT_TYPE.QUEST);
                    }
                    else {
                        eventData.setEventType(MobilePlatform.EventViewData.EVENT_TYPE.NOTICE);
                    }
                    eventData.setLocale(locale);
                    eventData.setEventEndDate(eventEndDate);
                    eventData.setEventStartDate(eventStartDate);
                    eventData.setEventEndText(eventEndText);

                    eventData.setEventStartDateText(startDateText);
                    eventData.setEventEndDateText(endDateText);
                    //------------------------------------------------------------------------------------
                    // 퀘스트 처리
                    //------------------------------------------------------------------------------------
                    if(json_eventObjcet.has("quest"))
                    {
                        // Once "quest" is present it must be an object with a "rewards" array;
                        // otherwise getJSONObject or getJSONArray throws and the whole parse
                        // fails.
                        JSONObject json_quest = json_eventObjcet.getJSONObject("quest");
                        long questNumber = json_quest.optLong("gameQuestNo");
                        String questCode = json_quest.optString("questCode");
                        String questName = json_quest.optString("questName");
                        long questRewardDate = json_quest.optLong("rewardStartDate");
                        long questRewardExpireDate = json_quest.optLong("rewardEndDate");

                        MobilePlatform.EventViewData.Quest quest = new MobilePlatform.EventViewData.Quest();
                        quest.setGameQuestNumber(questNumber);
                        quest.setQuestCode(questCode);
                        quest.setQuestName(questName);
                        quest.setRewardStartDate(questRewardDate);
                        quest.setRewardEndDate(questRewardExpireDate);


                        // An empty "rewards" array gives an empty list, never null.
                        List<MobilePlatform.EventViewData.Quest.QuestReward> rewardList = new ArrayList<MobilePlatform.EventViewData.Quest.QuestReward>();
                        JSONArray json_rewardJsonArray = json_quest.getJSONArray("rewards");
                        for (int j = 0; j < json_rewardJsonArray.length(); j++) {
                            JSONObject json_rewardObject = json_rewardJsonArray.getJSONObject(j);

                            String questRewardCode = json_rewardObject.optString("rewardCode");
                            String questRewardTitle = json_rewardObject.optString("rewardTitle");
                            String questRewardImageURL = json_rewardObject.optString("rewardImageUrl");

                            MobilePlatform.EventViewData.Quest.QuestReward questReward = new MobilePlatform.EventViewData.Quest.QuestReward();
                            questReward.setCode(questRewardCode);
                            questReward.setTitle(questRewardTitle);
                            questReward.setImageURL(questRewardImageURL);

                            rewardList.add(questReward);
                        }
                        quest.setQuestRewardList(rewardList);

                        eventData.setQuest(quest);
                    }

                    events.add(eventData);
                }
            }
        }
        return events;

    }
}
