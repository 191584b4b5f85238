/*
 * Declares the abstract community API that a concrete client subclass implements: initialize and
 * setNickname take an Activity, a large group of request methods covers profiles, buddies, block
 * lists, talk groups, game history, push settings and notification events, and destroy and
 * onActivityResult handle teardown and Activity results. Almost every request method takes an
 * snList first, hands its result to a typed callback and returns a boolean at the call site. Only
 * the static getVersion helper has a body, so any call order or threading rule comes from the
 * implementing subclass.
 */
package net.zalvovan.m.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.Map;

import net.zalvovan.m.community.callback.OnAccessCallback;
import net.zalvovan.m.community.callback.OnAddBlockBuddyCallback;
import net.zalvovan.m.community.callback.OnAddBuddyCallback;
import net.zalvovan.m.community.callback.OnAddGroupCallback;
import net.zalvovan.m.community.callback.OnGetAllGroupNewTalkNumCallback;
import net.zalvovan.m.community.callback.OnGetBlockBuddyListCallback;
import net.zalvovan.m.community.callback.OnGetBuddyListCallback;
import net.zalvovan.m.community.callback.OnGetBuddyNumCallback;
import net.zalvovan.m.community.callback.OnGetBuddyPlayedGameCallback;
import net.zalvovan.m.community.callback.OnGetDeletionBuddyListCallback;
import net.zalvovan.m.community.callback.OnGetFixedGroupListCallback;
import net.zalvovan.m.community.callback.OnGetGameMasterListCallback;
import net.zalvovan.m.community.callback.OnGetGamePlayHistoryListCallback;
import net.zalvovan.m.community.callback.OnGetGroupListCallback;
import net.zalvovan.m.community.callback.OnGetGroupNewTalkNumCallback;
import net.zalvovan.m.community.callback.OnGetGroupProfileListCallback;
import net.zalvovan.m.community.callback.OnGetGroupTalkListCallback;
import net.zalvovan.m.community.callback.OnGetLastTalkSeqCallback;
import net.zalvovan.m.community.callback.OnGetMyLastReadTalkSeqCallback;
import net.zalvovan.m.community.callback.OnGetProfileCallback;
import net.zalvovan.m.community.callback.OnGetProfileListCallback;
import net.zalvovan.m.community.callback.OnGetPushActivateCallback;
import net.zalvovan.m.community.callback.OnGetRecentGamePlayHistoryCallback;
import net.zalvovan.m.community.callback.OnGetTalkGroupReadSeqListCallback;
import net.zalvovan.m.community.callback.OnGetUserCallback;
import net.zalvovan.m.community.callback.OnInitializeCallback;
import net.zalvovan.m.community.callback.OnInviteGroupCallback;
import net.zalvovan.m.community.callback.OnNotificationEventCallback;
import net.zalvovan.m.community.callback.OnRemoveBlockBuddyCallback;
import net.zalvovan.m.community.callback.OnRemoveBuddyCallback;
import net.zalvovan.m.community.callback.OnRemoveFixedGroupCallback;
import net.zalvovan.m.community.callback.OnRemoveGroupCallback;
import net.zalvovan.m.community.callback.OnSendGroupTalkCallback;
import net.zalvovan.m.community.callback.OnSetNicknameCallback;
import net.zalvovan.m.community.callback.OnSetPushActivateCallback;
import net.zalvovan.m.community.callback.OnUpdateProfileCallback;
import net.zalvovan.m.community.callback.OnWriteNotificationEventCallback;
import net.zalvovan.m.community.data.profile.Profile;

/**
 * Holds no state; the only concrete members are the VERSION constant and the static getVersion
 * helper, and a subclass must supply every abstract method below.
 */
public abstract class Community {
    /**
     * Version tag that the static getVersion writes under the community-api key; the abstract
     * instance getVersion() is a separate method whose result is set by the subclass and need not
     * equal this.
     */
    public static final String VERSION = "1.1.1_r2";

    /**
     * Adds this class's version to a map the caller passes in and returns that same map, so
     * several modules can fill one map in a chain of calls. A null map comes back as null with
     * nothing added, and an existing community-api entry is overwritten.
     */
    public static Map<String, String> getVersion(
            Map<String, String> out_version) {
        // Lets a null argument pass through instead of throwing on put.
        if (out_version != null) {
            out_version.put("community-api", VERSION);
        }
        return out_version;
    }

    /**
     * Unlike the request methods it returns void, so the caller learns the outcome only through
     * what the implementation passes to OnInitializeCallback.
     */
    public abstract void initialize(Activity activity, OnInitializeCallback callback);

    /**
     * Also returns void, so any outcome of the nickname step, including whether autoCreate had an
     * effect, reaches the caller only through OnSetNicknameCallback.
     */
    public abstract void setNickname(Activity activity, List<String> profile_cnList,
                                     boolean autoCreate, OnSetNicknameCallback callback);

    /**
     * Instance overload with no parameters, distinct from the static getVersion(Map); a call with
     * no arguments on an instance resolves here.
     */
    public abstract String getVersion();

    public abstract void clearCache();

    /**
     * From here on the request methods share one shape: snList first, request arguments next, a
     * typed callback last, and a boolean return whose meaning is set by the implementation.
     */
    public abstract boolean access(List<String> snList, OnAccessCallback callback);

    public abstract boolean getUser(List<String> snList, String pinId, OnGetUserCallback callback);

    public abstract boolean getProfile(List<String> snList, String pinId, OnGetProfileCallback callback);

    /**
     * The profile list lookups differ only in the key kind of their list: pin ids, user ids, CNs,
     * mobile numbers, Facebook ids or nicknames; all deliver through OnGetProfileListCallback.
     */
    public abstract boolean getProfileListByPinIds(List<String> snList, List<String> ids, OnGetProfileListCallback callback);

    public abstract boolean getProfileListByUserIds(List<String> snList, List<String> ids, OnGetProfileListCallback callback);

    public abstract boolean getProfileListByCNList(List<String> snList, List<String> cnList, OnGetProfileListCallback callback);

    public abstract boolean getProfileListByMobileNumbers(List<String> snList, List<String> mobileNumbers, OnGetProfileListCallback callback);

    public abstract boolean getProfileListByFacebookIdList(List<String> snList, List<String> facebookIds, OnGetProfileListCallback callback);

    public abstract boolean getProfileListByNickName(List<String> snList, List<String> nickNames, OnGetProfileListCallback callback);

    /**
     * Two overloads: this one names a target pinId, the next omits it, and which user the shorter
     * form queries is left to the implementation.
     */
    public abstract boolean getBuddyList(List<String> snList, String pinId, OnGetBuddyListCallback callback);

    public abstract boolean getBuddyList(List<String> snList, OnGetBuddyListCallback callback);

    public abstract boolean getDeletionBuddyList(List<String> snList, OnGetDeletionBuddyListCallback callback);

    public abstract boolean getBuddyNum(List<String> snList, OnGetBuddyNumCallback callback);

    /**
     * addBuddy takes a list of pinIds while removeBuddy takes a single pinId, so removing several
     * buddies takes one call each; the block-list pair below follows the same split.
     */
    public abstract boolean addBuddy(List<String> snList, List<String> pinIds, OnAddBuddyCallback callback);

    public abstract boolean removeBuddy(List<String> snList, String pinId, OnRemoveBuddyCallback callback);

    public abstract boolean getBlockBuddyList(List<String> snList, OnGetBlockBuddyListCallback callback);

    public abstract boolean addBlockBuddy(List<String> snList, List<String> pinIds, OnAddBlockBuddyCallback callback);

    public abstract boolean removeBlockBuddy(List<String> snList, String pinId, OnRemoveBlockBuddyCallback callback);

    public abstract boolean getGroupList(List<String> snList, OnGetGroupListCallback callback);

    public abstract boolean getAllGroupNewTalkNum(List<String> snList, OnGetAllGroupNewTalkNumCallback callback);

    /**
     * Group-level calls identify the group by a long groupGuid, whereas users are identified by
     * String ids.
     */
    public abstract boolean getGroupProfiles(List<String> snList, long groupGuid, OnGetGroupProfileListCallback callback);

    public abstract boolean getGroupNewTalkNum(List<String> snList, long groupGuid, OnGetGroupNewTalkNumCallback callback);

    /**
     * Two paging forms: this one asks for a count of talks, the next takes an offset, a
     * talkSequence and a reserved string.
     */
    public abstract boolean getGroupTalkList(List<String> snList, long groupGuid, int count, OnGetGroupTalkListCallback callback);

    public abstract boolean getGroupTalkList(List<String> snList, long groupGuid, int offset, long talkSequence, String reserved, OnGetGroupTalkListCallback callback);

    public abstract boolean getLastTalkSeq(List<String> snList, long groupGuid, OnGetLastTalkSeqCallback callback);

    public abstract boolean getTalkGroupReadSeq(List<String> snList, long groupGuid, OnGetTalkGroupReadSeqListCallback callback);

    public abstract boolean getMyLastReadTalkSeq(List<String> snList, long groupGuid, OnGetMyLastReadTalkSeqCallback callback);

    /**
     * addGroup takes cnList as a single String, unlike inviteGroup's List<String>, so the caller
     * must pack the CNs into one string in whatever form the implementation expects.
     */
    public abstract boolean addGroup(List<String> snList, String cnList, String buddyCN, String title, OnAddGroupCallback callback);

    public abstract boolean inviteGroup(List<String> snList, long groupGuid, List<String> cnList, OnInviteGroupCallback callback);

    /**
     * The group parameter is named groupId here and in removeGroup and removeFixedGroup, but it
     * has the same long type as groupGuid elsewhere.
     */
    public abstract boolean sendGroupTalk(List<String> snList, String cn, long groupId, String command, int contentType, long filePack, OnSendGroupTalkCallback callback);

    public abstract boolean removeGroup(List<String> snList, long groupId, OnRemoveGroupCallback callback);

    public abstract boolean getFixedGroupList(List<String> snList, OnGetFixedGroupListCallback callback);

    public abstract boolean removeFixedGroup(List<String> snList, long groupId, OnRemoveFixedGroupCallback callback);

    /**
     * Overloads: this form names a targetPinId, the next leaves the target to the implementation;
     * getBuddyPlayedGames below is split the same way.
     */
    public abstract boolean getGamePlayHistoryList(List<String> snList, String gameCode, String targetPinId, OnGetGamePlayHistoryListCallback callback);

    public abstract boolean getGamePlayHistoryList(List<String> snList, String gameCode, OnGetGamePlayHistoryListCallback callback);

    public abstract boolean getBuddyPlayedGames(List<String> snList, String pinId, OnGetBuddyPlayedGameCallback callback);

    public abstract boolean getBuddyPlayedGames(List<String> snList, OnGetBuddyPlayedGameCallback callback);

    public abstract boolean getRecentGamePlayHistory(List<String> snList, String pinId, OnGetRecentGamePlayHistoryCallback callback);

    /**
     * Sends a whole Profile object rather than single fields.
     */
    public abstract boolean updateProfile(List<String> snList, Profile profile, OnUpdateProfileCallback callback);

    /**
     * destroy and onActivityResult return void and take no callback; onActivityResult has the
     * parameter shape of Activity.onActivityResult, so a host Activity can forward its results
     * here.
     */
    public abstract void destroy(Context context);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent);

    /**
     * getPushActivate queries a list of ids, while enabling and disabling each act on one id and
     * share OnSetPushActivateCallback.
     */
    public abstract boolean getPushActivate(List<String> snList, List<String> ids, OnGetPushActivateCallback callback);

    public abstract boolean setEnablePushActivate(List<String> snList, String id, OnSetPushActivateCallback callback);

    public abstract boolean setDisablePushActivate(List<String> snList, String id, OnSetPushActivateCallback callback);

    /**
     * Two overloads: this one carries a title and message with two reserved strings, the next
     * carries a talk_seq and one reserved string.
     */
    public abstract boolean writeNotificationEvent(List<String> snList, long room_id, String reserved, String reserved2, String title, String message, OnWriteNotificationEventCallback callback);

    public abstract boolean writeNotificationEvent(List<String> snList, long room_id, long talk_seq, String reserved, OnWriteNotificationEventCallback callback);

    /**
     * readNotificationEvent, goInNotificationEvent and goOutNotificationEvent all report through
     * the same OnNotificationEventCallback type.
     */
    public abstract boolean readNotificationEvent(List<String> snList, long room_id, long talk_seq, String notify_id, String reserved, OnNotificationEventCallback callback);

    public abstract boolean goInNotificationEvent(List<String> snList, long room_id, int reserved, OnNotificationEventCallback callback);

    public abstract boolean goOutNotificationEvent(List<String> snList, long room_id, OnNotificationEventCallback callback);

    /**
     * The two game master queries are the only request methods without an snList, and both deliver
     * through OnGetGameMasterListCallback.
     */
    public abstract boolean getGameMasterList(final OnGetGameMasterListCallback callback);

    public abstract boolean getGameMasterExtendList(final OnGetGameMasterListCallback callback);

}
