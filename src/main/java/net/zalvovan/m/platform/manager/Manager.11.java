package net.zalvovan.m.platform.manager;
import android.telephony.PhoneNumberUtils;
import java.util.List;
import net.zalvovan.m.community.Community;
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
import net.zalvovan.m.community.callback.OnGetPushActivateCallback;
import net.zalvovan.m.community.callback.OnGetRecentGamePlayHistoryCallback;
import net.zalvovan.m.community.callback.OnGetTalkGroupReadSeqListCallback;
import net.zalvovan.m.community.callback.OnInviteGroupCallback;
import net.zalvovan.m.community.callback.OnNotificationEventCallback;
import net.zalvovan.m.community.callback.OnRemoveBlockBuddyCallback;
import net.zalvovan.m.community.callback.OnRemoveBuddyCallback;
import net.zalvovan.m.community.callback.OnRemoveFixedGroupCallback;
import net.zalvovan.m.community.callback.OnRemoveGroupCallback;
import net.zalvovan.m.community.callback.OnSendGroupTalkCallback;
import net.zalvovan.m.community.callback.OnSetPushActivateCallback;
import net.zalvovan.m.community.callback.OnWriteNotificationEventCallback;
import net.zalvovan.m.platform.api.Result;

/**
 * Static facade over one Community instance. Every request method returns true only when a request
 * was handed to Community. On any precondition failure it records error 4609 through Community's
 * Error and returns false, so a false return means the callback will not be invoked by this call.
 */
public class Manager {

    /**
     * Stays null until something assigns it. Every request method checks it first, so no request
     * can reach a missing Community.
     */
    private Community community = null;
    /**
     * Only equality with State.AccessComplete is ever tested here, so the ordering of the State
     * values carries no meaning in this class.
     */
    public int state = State.None;

    /**
     * The constants are compile-time static finals, so they can be read as Manager.State.X without
     * creating a State object, even though State is an inner class.
     */
    public class State {
        public static final int None = 0;
        public static final int InitComplete = 1;
        public static final int SignIn = 2;
        public static final int AccessComplete = 3;
    }

    /**
     * Non-static inner class, so building one needs an enclosing Manager instance. Equality looks
     * only at number; name and photoId never affect it.
     */
    public class PhoneNumber {
        String name = null;
        String number = null;
        String photoId = null;

        @Override
        public boolean equals(Object target) {
            // A null target or an object of another type falls through to false.
            if (null != target && target instanceof PhoneNumber) {
                PhoneNumber phoneNumber = (PhoneNumber)target;
                // If either side has a null number the result is false, even when both are null,
                // so such entries never match anything, including themselves.
                if (null != number && null != phoneNumber.number) {
                    // PhoneNumberUtils.compare is a loose match rather than a string comparison,
                    // so the same number written with different separators can count as equal.
                    return PhoneNumberUtils.compare(this.number, phoneNumber.number);
                }
            }

            return false;
        }
    }

    /**
     * Get the user's buddy cn list.
     * @param gameCode The game code of the buddy to be found.
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean getBuddyList(String gameCode, OnGetBuddyListCallback callback)
    {
        // Stays false unless the Community call below runs and reports success.
        boolean requested = false;

        // The do/while(false) block runs once. Each failed check uses break to skip to the single
        // return with requested still false.
        do {
            Manager platform = Manager.getInstance();

            // The same error code is set for a missing Community and for the wrong state, so a
            // caller cannot tell the two cases apart from the code alone.
            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            // Buddy calls need state to be exactly AccessComplete; None, InitComplete and SignIn
            // are all refused.
            if (Manager.State.AccessComplete != platform.state) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            // The cookie is fetched on every call rather than cached, so a changed cookie is used
            // by the next request.
            requested = platform.community.getBuddyList(Manager.getCookieWithoutDomain(), gameCode, callback);
        } while(false);

        return requested;
    }

    /**
     * Callback shape for a reward result. Nothing in this file registers or calls it.
     */
    public interface RequestEventRewardListener {
        void onRewarded(Result result);
    }

    /**
     * Get the user's buddy num.
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean getBuddyNum(OnGetBuddyNumCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            if (Manager.State.AccessComplete != platform.state) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            // Same two-step gate as getBuddyList, that is a Community object and then
            // AccessComplete state.
            requested = platform.community.getBuddyNum(Manager.getCookieWithoutDomain(), callback);
        } while(false);

        return requested;
    }

    /**
     * Get the user's block buddy cn list.
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean getBlockBuddyList(OnGetBlockBuddyListCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            if (Manager.State.AccessComplete != platform.state) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            requested = platform.community.getBlockBuddyList(Manager.getCookieWithoutDomain(), callback);
        } while(false);

        return requested;
    }

    /**
     * add the buddy cn list
     * @param buddyCnList the buddy cn list to be registered
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean addBuddy(List<String> buddyCnList, OnAddBuddyCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            if (Manager.State.AccessComplete != platform.state) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            // buddyCnList is passed through unchecked, so an empty or null list is left to
            // Community to handle.
            requested = platform.community.addBuddy(Manager.getCookieWithoutDomain(), buddyCnList, callback);
        } while(false);

        return requested;
    }

    /**
     * remove the buddy cn
     * @param buddyCn The buddy cn to be removed
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean removeBuddy(String buddyCn, OnRemoveBuddyCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            if (Manager.State.AccessComplete != platform.state) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            // Removes a single cn per call, while addBuddy takes a list.
            requested = platform.community.removeBuddy(Manager.getCookieWithoutDomain(), buddyCn, callback);
        } while(false);

        return requested;
    }

    /**
     * register the block buddy cn list
     * @param blockBuddyCn the block buddy cn list to be registered
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean addBlockBuddy(List<String> blockBuddyCn, OnAddBlockBuddyCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            if (Manager.State.AccessComplete != platform.state) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            // Passed through as given, like addBuddy; emptiness or duplicates are not checked
            // here.
            requested = platform.community.addBlockBuddy(Manager.getCookieWithoutDomain(), blockBuddyCn, callback);
        } while(false);

        return requested;
    }

    /**
     * Remove block buddy cn
     * @param blockBuddyCn the block buddy cn to be removed
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean removeBlockBuddy(String blockBuddyCn, OnRemoveBlockBuddyCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            if (Manager.State.AccessComplete != platform.state) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            // Removes one blocked cn per call, the counterpart of the list taken by addBlockBuddy.
            requested = platform.community.removeBlockBuddy(Manager.getCookieWithoutDomain(), blockBuddyCn, callback);
        } while(false);

        return requested;
    }

    /**
     * get buddy played game list
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean getBuddyPlayedGames(OnGetBuddyPlayedGameCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            if (Manager.State.AccessComplete != platform.state) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            // This overload sends no game code; the overload below adds one as a filter.
            requested = platform.community.getBuddyPlayedGames(Manager.getCookieWithoutDomain(), callback);
        } while(false);

        return requested;
    }

    /**
     * get buddy played game list
     * @param gameCode gameCode for searching
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean getBuddyPlayedGames(String gameCode, OnGetBuddyPlayedGameCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            if (Manager.State.AccessComplete != platform.state) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            // Same gate and cookie as the overload above, with gameCode added.
            requested = platform.community.getBuddyPlayedGames(Manager.getCookieWithoutDomain(), gameCode, callback);
        } while(false);

        return requested;
    }

    /**
     * get deletion buddy cn list
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean getDeletionBuddyList(OnGetDeletionBuddyListCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            if (Manager.State.AccessComplete != platform.state) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            requested = platform.community.getDeletionBuddyList(Manager.getCookieWithoutDomain(), callback);
        } while(false);

        return requested;
    }

    /**
     * get game master list
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean getGameMasterList(OnGetGameMasterListCallback callback)
    {
        // Game master lists need neither the state check nor a cookie, so they can be requested as
        // soon as Community exists.
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            // No session cookie is sent, unlike every other request here.
            requested = platform.community.getGameMasterList(callback);
        } while(false);

        return requested;
    }

    /**
     * get extended game master list
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean getGameMasterExtendList(OnGetGameMasterListCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            // Same unauthenticated path as getGameMasterList, calling the extended variant.
            requested = platform.community.getGameMasterExtendList(callback);
        } while(false);

        return requested;
    }

    /**
     * get game play history list of a user
     * @param cn the user cn
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean getGamePlayHistoryList(String cn, OnGetGamePlayHistoryListCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            if (Manager.State.AccessComplete != platform.state) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            // cn names the user whose history is wanted, which need not be the signed-in user; the
            // cookie still identifies the caller.
            requested = platform.community.getGamePlayHistoryList(Manager.getCookieWithoutDomain(), cn, callback);
        } while(false);

        return requested;
    }

    /**
     * get game play history list of a user by gameCode
     * @param cn the user cn
     * @param gameCode gameCode for searching
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean getGamePlayHistoryList(String cn, String gameCode, OnGetGamePlayHistoryListCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            if (Manager.State.AccessComplete != platform.state) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            // Adds gameCode to the call above; the state requirement is unchanged.
            requested = platform.community.getGamePlayHistoryList(Manager.getCookieWithoutDomain(), cn, gameCode, callback);
        } while(false);

        return requested;
    }

    /**
     * Get the recent game play history of a user
     * @param cn the user cn
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean getRecentGamePlayHistory(String cn, OnGetRecentGamePlayHistoryCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            if (Manager.State.AccessComplete != platform.state) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            // Requires AccessComplete, like the other history calls.
            requested = platform.community.getRecentGamePlayHistory(Manager.getCookieWithoutDomain(), cn, callback);
        } while(false);

        return requested;
    }


    /**
     * gets user's group list
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean getGroupList(OnGetGroupListCallback callback)
    {
        // Group and talk calls check only that Community exists, not state. They are sent with
        // whatever cookie getCookieWithoutDomain returns at that moment, even before
        // AccessComplete.
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            requested = platform.community.getGroupList(Manager.getCookieWithoutDomain(), callback);
        } while(false);

        return requested;
    }

    /**
     * creates a new chat group with logged user and buddyCn
     * @param buddyCn the buddyCn will to be invited
     * @param fixedGroupFlag the fixed group flag
     * @param groupName the name of the group
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean addGroup(String buddyCn, String fixedGroupFlag, String groupName, OnAddGroupCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            // fixedGroupFlag is a String passed through unchanged; its accepted values are decided
            // by Community.
            requested = platform.community.addGroup(Manager.getCookieWithoutDomain(), buddyCn, fixedGroupFlag, groupName, callback);
        } while(false);

        return requested;
    }

    /**
     * removes a group
     * @param groupSeq the identifier of the group
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean removeGroup(long groupSeq, OnRemoveGroupCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            // groupSeq is not range-checked here, so zero or negative values go to Community
            // unchanged.
            requested = platform.community.removeGroup(Manager.getCookieWithoutDomain(), groupSeq, callback);
        } while(false);

        return requested;
    }

    /**
     * inviteGroup
     * @param groupSeq the identifier of the group
     * @param buddyCnList the buddyCn list that will be invited
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean inviteGroup(long groupSeq, List<String> buddyCnList, OnInviteGroupCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            // The list may hold several buddies; emptiness is not checked here.
            requested = platform.community.inviteGroup(Manager.getCookieWithoutDomain(), groupSeq, buddyCnList, callback);
        } while(false);

        return requested;
    }

    /**
     * gets the profiles of the groups' members
     * @param groupSeq the identifier of the group
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean getGroupProfiles(long groupSeq, OnGetGroupProfileListCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            requested = platform.community.getGroupProfiles(Manager.getCookieWithoutDomain(), groupSeq, callback);
        } while(false);

        return requested;
    }

    /**
     * gets talk list of group
     * @param groupSeq the identifier of the group
     * @param limitCount the limit count of talk packet
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean getGroupTalkList(long groupSeq, int limitCount, OnGetGroupTalkListCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            // limitCount is passed through unchecked, so zero or negative values go to Community
            // unchanged.
            requested = platform.community.getGroupTalkList(Manager.getCookieWithoutDomain(), groupSeq, limitCount, callback);
        } while(false);

        return requested;
    }

    /**
     * gets talk list of group
     * @param groupSeq the identifier of the group
     * @param limitCount the limit count of talk
     * @param conditionTalkSeq the conditionTalkSeq
     * @param loadType the loadType
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean getGroupTalkList(long groupSeq, int limitCount, long conditionTalkSeq, String loadType, OnGetGroupTalkListCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            // Extends the call above with a starting talk sequence and a load type string. Both go
            // to Community unchanged.
            requested = platform.community.getGroupTalkList(Manager.getCookieWithoutDomain(), groupSeq, limitCount, conditionTalkSeq, loadType, callback);
        } while(false);

        return requested;
    }

    /**
     * gets unread talk num of the group
     * @param groupSeq the identifier of the group
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean getGroupNewTalkNum(long groupSeq, OnGetGroupNewTalkNumCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            // Gives the unread count for one group; getAllGroupNewTalkNum covers every group in
            // one request.
            requested = platform.community.getGroupNewTalkNum(Manager.getCookieWithoutDomain(), groupSeq, callback);
        } while(false);

        return requested;
    }

    /**
     * gets unread talk num of all groups
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean getAllGroupNewTalkNum(OnGetAllGroupNewTalkNumCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            requested = platform.community.getAllGroupNewTalkNum(Manager.getCookieWithoutDomain(), callback);
        } while(false);

        return requested;
    }

    /**
     * sends the talk packet to the group members
     * @param gameCode the game of the talk packet
     * @param groupSeq the identifier of the group
     * @param content the talk packet
     * @param contentType the type of the talk packet
     * @param clientTalkSeq the clientTalkSeq
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean sendGroupTalk(String gameCode, long groupSeq, String content, int contentType, long clientTalkSeq, OnSendGroupTalkCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            // clientTalkSeq is the caller's own sequence value and is forwarded unchanged
            // alongside groupSeq.
            requested = platform.community.sendGroupTalk(Manager.getCookieWithoutDomain(), gameCode, groupSeq, content, contentType, clientTalkSeq, callback);
        } while(false);

        return requested;
    }

    /**
     * gets the fixed group list
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean getFixedGroupList(OnGetFixedGroupListCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            // Only a Community object is needed, the same as the other group calls.
            requested = platform.community.getFixedGroupList(Manager.getCookieWithoutDomain(), callback);
        } while(false);

        return requested;
    }

    /**
     * removes a fixed group
     * @param groupSeq the identifier of the group
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean removeFixedGroup(long groupSeq, OnRemoveFixedGroupCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            // Uses the same groupSeq identifier type as removeGroup, but sends a separate
            // Community request.
            requested = platform.community.removeFixedGroup(Manager.getCookieWithoutDomain(), groupSeq, callback);
        } while(false);

        return requested;
    }

    /**
     * gets talks read counts of the group's members
     * @param groupSeq the identifier of the group
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean getTalkGroupReadSeq(long groupSeq, OnGetTalkGroupReadSeqListCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            // Gives the read positions of the group's members, while getMyLastReadTalkSeq gives
            // only the caller's.
            requested = platform.community.getTalkGroupReadSeq(Manager.getCookieWithoutDomain(), groupSeq, callback);
        } while(false);

        return requested;
    }

    /**
     * gets the last read talk of user and the last received talk of the group
     * @param groupSeq the identifier of the group
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean getMyLastReadTalkSeq(long groupSeq, OnGetMyLastReadTalkSeqCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            requested = platform.community.getMyLastReadTalkSeq(Manager.getCookieWithoutDomain(), groupSeq, callback);
        } while(false);

        return requested;
    }

    /**
     * gets the last registered talk of the group
     * @param groupSeq the identifier of the group
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean getLastTalkSeq(long groupSeq, OnGetLastTalkSeqCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            // Gives only the group's newest talk sequence, with no per-user read position.
            requested = platform.community.getLastTalkSeq(Manager.getCookieWithoutDomain(), groupSeq, callback);
        } while(false);

        return requested;
    }

    /**
     * Disable userCN(deactivate)
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean setDisablePushActivate(OnSetPushActivateCallback callback)
    {
        // Push toggles require AccessComplete and take no game code from the caller.
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            if (Manager.State.AccessComplete != platform.state) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            // The game code comes from Manager.getGameCode() at call time, not from a parameter.
            requested = platform.community.setDisablePushActivate(Manager.getCookieWithoutDomain(), Manager.getGameCode(), callback);
        } while(false);

        return requested;
    }

    /**
     * Enable userCN(activate)
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean setEnablePushActivate(OnSetPushActivateCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            if (Manager.State.AccessComplete != platform.state) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            // Mirrors setDisablePushActivate, with the same gate and the same game code source.
            requested = platform.community.setEnablePushActivate(Manager.getCookieWithoutDomain(), Manager.getGameCode(), callback);
        } while(false);

        return requested;
    }

    /**
     * Get userCN(activate)
     * @param cnList : userCN List
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean getPushActivate(List<String> cnList, OnGetPushActivateCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            if (Manager.State.AccessComplete != platform.state) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            // Queries push state for many cns in one request; the list is forwarded unchecked.
            requested = platform.community.getPushActivate(Manager.getCookieWithoutDomain(), cnList, callback);
        } while(false);

        return requested;
    }

    /**
     * Read notification event
     * @param groupSeq groupSeq
     * @param talkNumber talkNumber
     * @param uuid uuid
     * @param castType castType
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean readNotificationEvent(long groupSeq, long talkNumber, String uuid, String castType, OnNotificationEventCallback callback)
    {
        // Notification event calls check only for Community, like the group calls, so they can be
        // sent before AccessComplete.
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            // The unqualified getCookieWithoutDomain() is the same static method the other
            // wrappers call as Manager.getCookieWithoutDomain().
            requested = platform.community.readNotificationEvent(getCookieWithoutDomain(), groupSeq, talkNumber, uuid, castType, callback);
        } while(false);

        return requested;
    }

    /**
     * Write notification event
     * @param groupSeq groupSeq
     * @param talkSeq talkSeq
     * @param uuid uuid
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean writeNotificationEvent(long groupSeq, long talkSeq, String uuid, OnWriteNotificationEventCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            // This overload identifies the event by talkSeq and uuid.
            requested = platform.community.writeNotificationEvent(getCookieWithoutDomain(), groupSeq, talkSeq, uuid, callback);
        } while(false);

        return requested;
    }

    /**
     * Write notification event
     * @param groupSeq groupSeq
     * @param listenKey listenKey
     * @param cast cast
     * @param content content
     * @param contentType contentType
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean writeNotificationEvent(long groupSeq, String listenKey, String cast, String content, String contentType, OnWriteNotificationEventCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            // This overload carries listenKey, cast and the content strings instead of a talk
            // sequence, and goes to a different Community overload.
            requested = platform.community.writeNotificationEvent(getCookieWithoutDomain(), groupSeq, listenKey, cast, content, contentType, callback);
        } while(false);

        return requested;
    }

    /**
     * go in notification event
     * @param groupSeq groupSeq
     * @param inviteCnt inviteCnt
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean goInNotificationEvent(long groupSeq, int inviteCnt, OnNotificationEventCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            // inviteCnt is forwarded as given; no bound is checked here.
            requested = platform.community.goInNotificationEvent(getCookieWithoutDomain(), groupSeq, inviteCnt, callback);
        } while(false);

        return requested;
    }

    /**
     * go out notification event
     * @param groupSeq groupSeq
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean goOutNotificationEvent(long groupSeq, OnNotificationEventCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            // Counterpart of goInNotificationEvent and needs only groupSeq.
            requested = platform.community.goOutNotificationEvent(getCookieWithoutDomain(), groupSeq, callback);
        } while(false);

        return requested;
    }


}
