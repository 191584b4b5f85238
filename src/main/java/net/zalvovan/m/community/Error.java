/*
 * Collects the numeric error codes used across the community API and keeps one last-error value
 * that code can set and read. Codes fall into MP_ and DUKE_ groups plus two event-notification
 * codes. getDukeCustomError maps a message string such as BUDDY_0001 to its DUKE_ code through the
 * private DukeCustomError table. The last error lives in one shared Error object reached through
 * get(), so a value set in any thread is what getLastError returns in every thread until the next
 * set.
 */
package net.zalvovan.m.community;

public class Error {
    public static final int MP_ERROR_SUCCESS = 0;
    public static final int MP_ERROR_SYSTEM = 4353;
    public static final int MP_ERROR_JSON_DATA_FORMAT = 4354;
    public static final int MP_ERROR_XML_DATA_FORMAT = 4355;
    public static final int MP_ERROR_NO_DATA = 4357;
    public static final int MP_ERROR_CIPHER = 4356;
    public static final int MP_ERROR_NULL_PARAM = 4865;
    public static final int MP_ERROR_INVALID_PARAM = 4866;
    public static final int MP_ERROR_INVALID_STATE = 4609;
    public static final int MP_ERROR_NOT_INIT = 4610;
    public static final int MP_ERROR_NOT_SIGN_IN = 4611;
    public static final int MP_ERROR_HTTP_ERROR = 5377;
    public static final int MP_ERROR_NOT_PERSISTENT_TOKEN = 5121;
    /**
     * Returned by getDukeCustomError when no table entry matches the message.
     */
    public static final int DUKE_ERROR_UNKNOWN = 8193;
    public static final int DUKE_ERROR_BUDDY_ALREADY_EXIST = 8449;
    public static final int DUKE_ERROR_BUDDY_LIMIT_BUDDY_COUNT_OVER = 8450;
    public static final int DUKE_ERROR_BUDDY_SELF_ID = 8451;
    public static final int DUKE_ERROR_BUDDY_BLOCK_ALREADY_EXIST = 8452;
    public static final int DUKE_ERROR_BUDDY_NOT_MATCH_CN = 8453;
    public static final int DUKE_ERROR_TALK_GROUP_PARAM_EMPTY = 8705;
    public static final int DUKE_ERROR_TALK_GROUP_MATCH_Y_N = 8706;
    public static final int DUKE_ERROR_TALK_GROUP_CN_EQUALS_BUDDYCN = 8707;
    public static final int DUKE_ERROR_TALK_GROUP_ACCOUNT_ALREADY_EXIST = 8708;
    public static final int DUKE_ERROR_TALK_GROUP_ACCOUNT_CN_NO_MEMBER = 8709;
    public static final int DUKE_ERROR_TALK_GROUP_ACCOUNT_CN_OUT_MEMBER = 8710;
    public static final int DUKE_ERROR_TALK_GROUP_PARAM_SIZE_OVER = 8711;
    public static final int DUKE_ERROR_TALK_GROUP_ALL_PARAM_EMPTY = 8712;
    public static final int DUKE_ERROR_TALK_GROUP_NOT_MATCH_TYPE = 8713;
    public static final int DUKE_ERROR_TALK_GROUP_BLOCK_BUDDY = 8714;
    public static final int DUKE_ERROR_COMMENT_ALREADY_DELETED = 8961;
    public static final int DUKE_ERROR_COMMENT_NOT_MATCH_AUTHOR = 8962;
    public static final int DUKE_ERROR_COMMENT_PARAM_EMPTY = 8963;
    public static final int DUKE_ERROR_COMMENT_CONTENT_BLANK = 8964;
    public static final int DUKE_ERROR_GAME_NOT_EXIST_GAMECODE = 9217;
    public static final int DUKE_ERROR_GAME_GAMECODE_EMPTY = 9218;
    public static final int DUKE_ERROR_GAME_SCORE_ALREADY_INSERT = 9219;
    public static final int DUKE_ERROR_GAME_SCORE_EMPTY = 9220;
    public static final int DUKE_ERROR_GAME_SCORE_JSON_NOT_VALID = 9221;
    public static final int DUKE_ERROR_PROFILE_NO_USER = 9473;
    public static final int DUKE_ERROR_PROFILE_NICKNAME_CONFLICT = 9474;
    public static final int DUKE_ERROR_PROFILE_NICKNAME_BLANK = 9475;
    public static final int DUKE_ERROR_PROFILE_NICKNAME_VALIDATION = 9476;
    public static final int DUKE_ERROR_PROFILE_USER_SERVER_ERROR = 9477;
    public static final int DUKE_ERROR_PROFILE_NICKNAME_SIZE_OVER = 9478;
    public static final int DUKE_ERROR_PROFILE_ALL_PARAM_EMPTY = 9479;
    public static final int DUKE_ERROR_PROFILE_JSON_PARSE_ERROR = 9480;
    public static final int DUKE_ERROR_PROFILE_PARAM_MATCH_Y_N = 9481;
    public static final int DUKE_ERROR_PROFILE_INTRODUCENOTE_SIZE_OVER = 9482;
    public static final int DUKE_ERROR_PROFILE_NICKNAME_BANNED_WORD = 9483;
    public static final int DUKE_ERROR_CIPHER_ENCODE_TEXT_EMPTY = 9729;
    public static final int DUKE_ERROR_CIPHER_DECODE_TEXT_EMPTY = 9730;

    /**
     * The EVENT_NOTIFICATION codes, like the MP_ codes, have no DukeCustomError entry, so
     * getDukeCustomError never yields them.
     */
    public static final int EVENT_NOTIFICATION_INTERNAL_ERROR = 9985;
    public static final int EVENT_NOTIFICATION_TIMEOUT = 9986;

    /**
     * Caches in each thread a reference to the single shared instance, so that after a thread's
     * first call get() skips the lock; it does not give each thread its own Error.
     */
    private static final ThreadLocal<Error> perThreadInstance = new ThreadLocal<>();
    /**
     * Guards the lazy creation of theInstance so that two threads racing through get() cannot
     * create two instances.
     */
    private static final Object lock = new Object();
    private static Error theInstance = null;

    /**
     * Starts at 0, the value of MP_ERROR_SUCCESS, so getLastError reports success before any set.
     */
    private int lastError = 0;

    private Error() {
        lastError = 0;
    }

    /**
     * On a thread's first call the thread-local is empty, so get() takes the lock, creates
     * theInstance if no thread has done so yet, and stores that reference in the thread-local.
     * Later calls in that thread return the cached reference directly, so every thread ends up
     * with the same object.
     */
    private static Error get() {
        Error obj = Error.perThreadInstance.get();
        if (obj == null) {
            synchronized (lock) {
                obj = Error.theInstance;
                if (obj == null) {
                    Error.theInstance = obj = new Error();
                }
            }
            Error.perThreadInstance.set(obj);
        }
        return obj;
    }

    /**
     * Overwrites the one shared value, so a later set from any thread replaces it and a reader
     * sees only the most recent code.
     */
    public static void setLastError(int n) {
        Error.get().lastError = n;
    }

    public static int getLastError() {
        return Error.get().lastError;
    }

    /**
     * Scans the enum in declaration order and compares the whole string with equals, so matching
     * is exact and case-sensitive. For example TALK_0003 yields 8707, while null or any unlisted
     * message yields DUKE_ERROR_UNKNOWN (8193) without throwing, since equals is called on the
     * table string.
     */
    public static int getDukeCustomError(String msg) {
        for (DukeCustomError error : DukeCustomError.values()) {
            String dukeMsg = error.getErrorMsg();

            if (dukeMsg.equals(msg)) {
                return error.getErrorCode();
            }
        }
        return DUKE_ERROR_UNKNOWN;
    }

    /**
     * Each entry pairs a code with its message string, and each code equals the public DUKE_
     * constant of the same suffix. Adding a code therefore means adding both the constant and an
     * entry here, or getDukeCustomError will map its message to DUKE_ERROR_UNKNOWN.
     */
    private enum DukeCustomError {
        BUDDY_ALREADY_EXIST(8449, "BUDDY_0001"),
        BUDDY_LIMIT_BUDDY_COUNT_OVER(8450, "BUDDY_0002"),
        BUDDY_SELF_ID(8451, "BUDDY_0003"),
        BUDDY_BLOCK_ALREADY_EXIST(8452, "BUDDY_0004"),
        BUDDY_NOT_MATCH_CN(8453, "BUDDY_0005"),

        TALK_GROUP_PARAM_EMPTY(8705, "TALK_0001"),
        TALK_GROUP_MATCH_Y_N(8706, "TALK_0002"),
        TALK_GROUP_CN_EQUALS_BUDDYCN(8707, "TALK_0003"),
        TALK_GROUP_ACCOUNT_ALREADY_EXIST(8708, "TALK_0004"),
        TALK_GROUP_ACCOUNT_CN_NO_MEMBER(8709, "TALK_0005"),
        TALK_GROUP_ACCOUNT_CN_OUT_MEMBER(8710, "TALK_0006"),
        TALK_GROUP_PARAM_SIZE_OVER(8711, "TALK_0007"),
        TALK_GROUP_ALL_PARAM_EMPTY(8712, "TALK_0008"),
        TALK_GROUP_NOT_MATCH_TYPE(8713, "TALK_0009"),
        TALK_GROUP_BLOCK_BUDDY(8714, "TALK_0010"),

        COMMENT_ALREADY_DELETED(8961, "COMMNET_0001"),
        COMMENT_NOT_MATCH_AUTHOR(8962, "COMMNET_0002"),
        COMMENT_PARAM_EMPTY(8963, "COMMNET_0003"),
        COMMENT_CONTENT_BLANK(8964, "COMMNET_0004"),

        GAME_NOT_EXIST_GAMECODE(9217, "GAME_0001"),
        GAME_GAMECODE_EMPTY(9218, "GAME_0002"),
        GAME_SCORE_ALREADY_INSERT(9219, "GAME_0003"),
        GAME_SCORE_EMPTY(9220, "GAME_0004"),
        GAME_SCORE_JSON_NOT_VALID(9221, "GAME_0005"),

        PROFILE_NO_USER(9473, "PROFILE_0001"),
        PROFILE_NICKNAME_CONFLICT(9474, "PROFILE_0002"),
        PROFILE_NICKNAME_BLANK(9475, "PROFILE_0003"),
        PROFILE_NICKNAME_VALIDATION(9476, "PROFILE_0004"),
        PROFILE_USER_SERVER_ERROR(9477, "PROFILE_0005"),
        PROFILE_NICKNAME_SIZE_OVER(9478, "PROFILE_0006"),
        PROFILE_ALL_PARAM_EMPTY(9479, "PROFILE_0007"),
        PROFILE_JSON_PARSE_ERROR(9480, "PROFILE_0008"),
        PROFILE_PARAM_MATCH_Y_N(9481, "PROFILE_0009"),
        PROFILE_INTRODUCENOTE_SIZE_OVER(9482, "PROFILE_0010"),
        PROFILE_NICKNAME_BANNED_WORD(9483, "PROFILE_0011"),

        CIPHER_ENCODE_TEXT_EMPTY(9729, "CIPHER_0001"),
        CIPHER_DECODE_TEXT_EMPTY(9730, "CIPHER_0002");

        private final int errorCode;
        private final String errorMsg;

        DukeCustomError(int errorCode, String errorMsg) {
            this.errorCode = errorCode;
            this.errorMsg = errorMsg;
        }

        /**
         * Private accessors used only by getDukeCustomError.
         */
        private int getErrorCode() {
            return errorCode;
        }

        private String getErrorMsg() {
            return errorMsg;
        }
    }
}
