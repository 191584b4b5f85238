/*
 * Defines an int result-code catalogue and a minimal contract for operation outcomes, in which an
 * implementation reports a numeric code, a message and a success flag. Codes are grouped by
 * numeric range per subsystem (general, network, push, review, achievement, Android, parameter,
 * constants, configuration, HTTP, sign server), so callers compare getResponse() against these
 * constants. The nested Logger reads only those three methods and writes one line to the Android
 * log, at info level on success and at error level otherwise.
 */
package net.zalvovan.m.common;

import android.util.Log;

public interface Result {
    /**
     * OK is 0, outside every error range below, but whether a result counts as success is still
     * decided by each implementation's isSuccess(), not by comparison with this constant.
     */
    public int OK = 0;

    /**
     * Interface fields are implicitly public static final, and these int constants are
     * compile-time constants inlined into callers, so changing a value means recompiling every
     * user. General codes are 0x00010000 plus a small sub-code, e.g. UNKNOWN is 0x00010000 + 1 =
     * 65537.
     */
    public int UNKNOWN            = 0x00010001;
    public int SERVICE            = 0x00010002;
    public int NETWORK_UNAVAILABLE = 0x00010003;
    public int NOT_AUTHENTICATED   = 0x00010004;
    public int INVALID_STATE       = 0x00010005;
    public int TIMEOUT             = 0x00011001;
    public int USER_CANCELED       = 0x00011003;
    public int NO_RESPONSE         = 0x00011004;
    public int ALREADY_USED        = 0x00014002;
    public int NOT_SUPPORTED       = 0x00014001;
    public int ACCOUNT_SIGNIN      = 0x00018001;
    public int NO_ACCOUNTS         = 0x00018002;
    public int DEVICE_SIGNIN       = 0x00018003;
    public int HACK_TOOL_DETECTED  = 0x00017001;
    public int MARKET_ERROR        = 0x00016001;
    public int PURCHASE_CANCELD    = 0x00016002;
    public int INVALID_TOKEN       = 0x00013001;
    public int PERMISSION          = 0x00013002;
    public int INVALID_PARAM       = 0x00015001;
    public int NULL_PARAM          = 0x00015002;

    /**
     * EXCEPTION_OCCURE (0x00011002) fills the gap between TIMEOUT (0x00011001) and USER_CANCELED
     * (0x00011003), and MAINTENANCE sits in its own 0x00012xxx slot, so a new general code must be
     * checked against these scattered declarations to avoid reusing a value.
     */
    public int EXCEPTION_OCCURE             = 0x00011002;
    public int MAINTENANCE                  = 0x00012001;

    /**
     * Network codes share the 0x0001ADB prefix and the last hex digit picks the cause, 0 being the
     * generic error, e.g. NETWORK_ERROR_TIMEOUT is 0x0001ADB0 + 4.
     */
    public int NETWORK_ERROR = 0x0001ADB0;
    public int NETWORK_ERROR_INVALID_URL_PROTOCOL = 0x0001ADB1;
    public int NETWORK_ERROR_UNSUPPORTED_ENCODING = 0x0001ADB2;
    public int NETWORK_ERROR_UNAVAILABLE = 0x0001ADB3;
    public int NETWORK_ERROR_TIMEOUT = 0x0001ADB4;
    public int NETWORK_ERROR_IO_EXCEPTION = 0x0001ADB5;

    /**
     * Push-server codes are derived from the 2000000 base: most sub-codes are the base minus an
     * offset, e.g. INVALID_PARAM is 2000000 - 1000 = 1999000 and INVALID_PUSH_ALLOW_FLAG is
     * 2000000 - 1009 = 1998991. The trailing decimal comments restate the hex value and have to be
     * kept in step with it when editing.
     */
    public int PUSH_SERVER_ERROR                                      = 0x001E8480;   //  2000000
    public int PUSH_SERVER_ERROR_INVALID_PUSH_ALLOW_FLAG              = 0x001E808F;   //  1998991
    public int PUSH_SERVER_ERROR_INVALID_PUSH_SERVICE_TYPE            = 0x001E8090;   //  1998992
    public int PUSH_SERVER_ERROR_INVALID_REGISTRATION_ID              = 0x001E8091;   //  1998993
    public int PUSH_SERVER_ERROR_UNAUTHORIZED                         = 0x001E8092;   //  1998994
    public int PUSH_SERVER_ERROR_INVALID_TARGETUSERLIST               = 0x001E8093;   //  1998995
    public int PUSH_SERVER_ERROR_INVALID_USERKEYTYPE                  = 0x001E8094;   //  1998996
    public int PUSH_SERVER_ERROR_INVALID_PUSHTYPE                     = 0x001E8095;   //  1998997
    public int PUSH_SERVER_ERROR_INVALID_DEVICEKEY                    = 0x001E8096;   //  1998998
    public int PUSH_SERVER_ERROR_INVALID_SERVICECODE                  = 0x001E8097;   //  1998999
    public int PUSH_SERVER_ERROR_INVALID_PARAM                        = 0x001E8098;   //  1999000
    public int PUSH_SERVER_ERROR_DB_ERROR                             = 0x001E828C;   //  1999500
    public int PUSH_SERVER_ERROR_SEND_ERROR                           = 0x001E841C;   //  1999900
    public int PUSH_SERVER_ERROR_NO_CERTIFICATE                       = 0x001E83B8;   //  1999800

    /**
     * Review codes use two bases: 3000000 for the server error and 150000 for client-side
     * outcomes, whose sub-codes count up from it, 150001 through 150007.
     */
    public int GOOD_REVIEW_SERVER_ERROR                              = 0x002DC6C0;   // 3000000
    public int GOOD_REVIEW_ERROR                                     = 0x000249F0;   // 150000
    public int GOOD_REVIEW_ERROR_INVALID_MARKET_URL                  = 0x000249F1;   // 150001
    public int GOOD_REVIEW_ERROR_NOT_OPEN                            = 0x000249F2;   // 150002
    public int GOOD_REVIEW_ERROR_ALREADY_REWARDED                    = 0x000249F3;   // 150003
    public int GOOD_REVIEW_ERROR_ACCESS_COUNT                        = 0x000249F4;   // 150004
    public int GOOD_REVIEW_ERROR_CLICK_LATER                         = 0x000249F5;   // 150005
    public int GOOD_REVIEW_ERROR_CLICK_CLOSE                         = 0x000249F6;   // 150006
    public int GOOD_REVIEW_ERROR_DO_NOT_SHOW_REVIEW                  = 0x000249F7;   // 150007

    /**
     * Same two-base scheme as the review codes: 4000000 for the server, 160000 for the client,
     * with 160001 as its only sub-code.
     */
    public int ACHIEVEMENT_SERVER_ERROR                              = 0x003D0900;   // 4000000
    public int ACHIEVEMENT_ERROR                                     = 0x00027100;   // 160000
    public int ACHIEVEMENT_ERROR_ALREADY_TASK_STATEMENT              = 0x00027101;   // 160001

    /**
     * Android errors start at 500000 and count up by one, 500001 to 500003.
     */
    public int ANDROID_ERROR                            = 0x0007A120;   // 500000
    public int ANDROID_ERROR_MANIFEST_INVALID_APPLICATION						= 0x0007A121;		// 500001
    public int ANDROID_ERROR_MANIFEST_NOT_FOUND_PUSH_ID							= 0x0007A122;		// 500002
    public int ANDROID_ERROR_EXCEPTION_OCCURE			= 0x0007A123;   // 500003


    /**
     * Parameter errors use the 130000 base, and its sub-codes are base + 1 and base + 2.
     */
    public int PARAM_ERROR                                = 0x0001FBD0;  // 130000
    public int PARAM_ERROR_NULL_PARAM                     = 0x0001FBD1;  // 130001
    public int PARAM_ERROR_INVALID_PARAM                  = 0x0001FBD2;  // 130002



    /**
     * Constants errors use the 120000 base, with sub-codes 120001 and 120002.
     */
    public int CONSTANTS_ERROR                                = 0x0001D4C0;  // 120000
    public int CONSTANTS_ERROR_GET_GMC2                  = 0x0001D4C1;  // 120001
    public int CONSTANTS_ERROR_NO_DATA                  = 0x0001D4C2;  // 120002


    /**
     * Configuration errors use the 140000 base, with sub-codes 140001 to 140003.
     */
    public int CONFIGURATION_ERROR							                = 0x000222E0;    // 140000
    public int CONFIGURATION_ERROR_NOT_FOUND_FILE                           = 0x000222E1;    // 140001
    public int CONFIGURATION_ERROR_INVALID_FORMAT                           = 0x000222E2;    // 140002
    public int CONFIGURATION_ERROR_NOT_SIGNED								= 0x000222E3;    // 140003

    /**
     * Each HTTP_STATUS_* constant equals this 100000 base plus the standard status number its name
     * refers to, e.g. 404 Not Found gives 100000 + 404 = 100404, so a status s lines up with
     * HTTP_STATUS + s.
     */
    public int HTTP_STATUS                                                  = 0x000186A0; // 100000

    public int HTTP_STATUS_CONTINUE                                         = 0x00018704; // 100100
    public int HTTP_STATUS_SWITCHING_PROTOCOLS                              = 0x00018705; // 100101

    public int HTTP_STATUS_MULTIPLE_CHOICES                                 = 0x000187CC; // 100300
    public int HTTP_STATUS_MOVED_PERMANENTLY                                = 0x000187CD; // 100301
    public int HTTP_STATUS_FOUND                                            = 0x000187CE; // 100302
    public int HTTP_STATUS_SEE_OTHER                                        = 0x000187CF; // 100303
    public int HTTP_STATUS_NOT_MODIFIED                                     = 0x000187D0; // 100304
    public int HTTP_STATUS_USE_PROXY                                        = 0x000187D1; // 100305
    /**
     * 306 is the status number HTTP reserves as unused, hence 100000 + 306 = 100306.
     */
    public int HTTP_STATUS_UNUSED                                           = 0x000187D2; // 100306
    public int HTTP_STATUS_TEMPORARY_REDIRECT                               = 0x000187D3; // 100307

    public int HTTP_STATUS_BAD_REQUEST                                      = 0x00018830; // 100400
    public int HTTP_STATUS_UNAUTHORIZED                                     = 0x00018831; // 100401
    public int HTTP_STATUS_PAYMENT_REQUIRED                                 = 0x00018832; // 100402
    public int HTTP_STATUS_FORBIDDEN                                        = 0x00018833; // 100403
    public int HTTP_STATUS_NOT_FOUND                                        = 0x00018834; // 100404
    public int HTTP_STATUS_METHOD_NOT_ALLOWED                               = 0x00018835; // 100405
    public int HTTP_STATUS_NOT_ACCEPTABLE                                   = 0x00018836; // 100406
    public int HTTP_STATUS_PROXY_AUTHENTICATION_REQUIRED                    = 0x00018837; // 100407
    public int HTTP_STATUS_REQUEST_TIMEOUT                                  = 0x00018838; // 100408
    public int HTTP_STATUS_CONFLICT                                         = 0x00018839; // 100409
    public int HTTP_STATUS_GONE                                             = 0x0001883A; // 100410
    public int HTTP_STATUS_LENGTH_REQUIRED                                  = 0x0001883B; // 100411
    public int HTTP_STATUS_PRECONDITION                                     = 0x0001883C; // 100412
    public int HTTP_STATUS_REQUEST_ENTITY_TOO_LARGE                         = 0x0001883D; // 100413
    public int HTTP_STATUS_REQUEST_URI_TOO_LONG                             = 0x0001883E; // 100414
    public int HTTP_STATUS_UNSUPPORTED_MEDIA_TYPE                           = 0x0001883F; // 100415
    public int HTTP_STATUS_REQUESTED_RANGE_NOT_SATISFIABLE                  = 0x00018840; // 100416
    public int HTTP_STATUS_EXPECTATION_FAILED                               = 0x00018841; // 100417

    public int HTTP_STATUS_INTERNAL_SERVER_ERROR                            = 0x00018894; // 100500
    public int HTTP_STATUS_NOT_IMPLEMENTED                                  = 0x00018895; // 100501
    public int HTTP_STATUS_BAD_GATEWAY                                      = 0x00018896; // 100502
    public int HTTP_STATUS_SERVICE_UNAVAILABLE                              = 0x00018897; // 100503
    public int HTTP_STATUS_GATEWAY_TIMEOUT                                  = 0x00018898; // 100504
    public int HTTP_STATUS_HTTP_VERSION_NOT_SUPPORTED                       = 0x00018899; // 100505

    /**
     * Sign-server codes are centred on 1000000: WARNING and SERVICE_IN_SUSPENSION count up from
     * it, most others count down, e.g. SIGN_IN_SUSPENSION is 1000000 - 1 = 999999.
     */
    public int SIGN_SERVER_ERROR                                      = 0x000F4240;   // 1000000
    public int SIGN_SERVER_ERROR_WARNING                              = 0x000F4241;   // 1000001
    public int SIGN_SERVER_ERROR_SERVICE_IN_SUSPENSION                = 0x000F4242;   // 1000002
    public int SIGN_SERVER_ERROR_SIGN_IN_SUSPENSION                   = 0x000F423F;   // 999999
    /**
     * The numbered suspension codes are 999900 minus the suffix: _1 is 999899, _3 is 999897, _7 is
     * 999893, _15 is 999885 and _30 is 999870, while PERMANENT is 999900 itself.
     */
    public int SIGN_SERVER_ERROR_SIGN_IN_SUSPENSION_PERMANENT         = 0x000F41DC;   // 999900
    public int SIGN_SERVER_ERROR_SIGN_IN_SUSPENSION_1                 = 0x000F41DB;   // 999899
    public int SIGN_SERVER_ERROR_SIGN_IN_SUSPENSION_3                 = 0x000F41D9;   // 999897
    public int SIGN_SERVER_ERROR_SIGN_IN_SUSPENSION_7                 = 0x000F41D5;   //  999893
    public int SIGN_SERVER_ERROR_SIGN_IN_SUSPENSION_15                = 0x000F41CD;   // 999885
    public int SIGN_SERVER_ERROR_SIGN_IN_SUSPENSION_30                = 0x000F41BE;   // 999870
    public int SIGN_SERVER_ERROR_EXPIRED_TOKEN                        = 0x000F3E56;   //  998998
    public int SIGN_SERVER_ERROR_INVALID_TOKEN                        = 0x000F3E57;   //  998999
    public int SIGN_SERVER_ERROR_NOT_AUTHORIZED                       = 0x000F3E54;   //  998996
    public int SIGN_SERVER_ERROR_NOT_AUTHENTICATED                    = 0x000F3E55;   //  998997
    public int SIGN_SERVER_ERROR_MISSING_PARAMETER                    = 0x000F3E53;   //  998995
    public int SIGN_SERVER_ERROR_TOKEN_CREATION_FAIL                  = 0x000F1B2E;   //  989998
    public int SIGN_SERVER_ERROR_PROFILE_FAIL                         = 0x000EF417;   //  979991
    public int SIGN_SERVER_ERROR_TOKEN_FAIL                           = 0x000EF418;   //  979992
    public int SIGN_SERVER_ERROR_USER_FAIL                            = 0x000EF416;   //  979990
    public int SIGN_SERVER_ERROR_AUTHORIZATION_FAIL                   = 0x000EF419;   //  979993
    public int SIGN_SERVER_ERROR_AUTHENTICATION_FAIL                  = 0x000EF41A;   //  979994
    public int SIGN_SERVER_ERROR_USER_CONNECT_ERROR                   = 0x000EF41B;   //  979995
    public int SIGN_SERVER_ERROR_PROFILE_CONNECT_ERROR                = 0x000EF41C;   //  979996
    public int SIGN_SERVER_ERROR_TOKEN_CONNECT_ERROR                  = 0x000EF41E;   //  979998
    public int SIGN_SERVER_ERROR_AUTHORIZATION_CONNECT_ERROR          = 0x000EF41F;   //  979999
    public int SIGN_SERVER_ERROR_AUTHENTICATION_CONNECT_ERROR         = 0x000EF420;   //  980000

    /**
     * Values in this block interleave with those above (e.g. 999995 to 999998 sit just under
     * SIGN_IN_SUSPENSION's 999999, and 989996 to 990000 sit beside TOKEN_CREATION_FAIL's 989998),
     * so a new sign-server code must be checked across both blocks.
     */
    public int SIGN_SERVER_ERROR_INVALID_PASSWORD                     = 0x000F423C;   // 999996
    public int SIGN_SERVER_ERROR_ANTI_FRAUD                           = 0x000F423E;   // 999998
    public int SIGN_SERVER_ERROR_USER_LOGIN_LOCK                      = 0x000F423D;   // 999997
    public int SIGN_SERVER_ERROR_USER_NOT_EXIST                       = 0x000F423B;   // 999995
    public int SIGN_SERVER_ERROR_INVALID_CHANNEL_CODE                 = 0x000EF415;   // 979989
    public int SIGN_SERVER_ERROR_PASSWORD_OVER_FAIL                   = 0x000F40B0;   // 999600
    public int SIGN_SERVER_ERROR_SYSTEM_ERROR                         = 0x000ECD10;   // 970000
    public int SIGN_SERVER_ERROR_UNKNOWN                              = 0x000EA600;   // 960000
    public int SIGN_SERVER_ERROR_COOKIE_CREATION_FAIL                 = 0x000F1B2D;   //  989997
    public int SIGN_SERVER_ERROR_DO_NOT_SUPPORT                       = 0x000F1B2C;   //  989996
    public int SIGN_SERVER_ERROR_INVALID_PARAMETER                    = 0x000F1B30;   //  990000
    public int SIGN_SERVER_ERROR_INVALID_SERVICE_CODE                 = 0x000F1B2F;   //  989999
    public int SIGN_SERVER_ERROR_CHANNEL_AUTHENTICATION_FAIL          = 0x000F420D;   //  999949
    public int SIGN_SERVER_ERROR_CHANNEL_NEED_ZALVOVAN_ACCOUNT       = 0x000F420E;   //  999950


    /**
     * Numeric code of the outcome, meant to be compared with the constants above.
     */
    public int getResponse();

    public String getMessage();

    /**
     * Logger relies on this flag alone to choose the log priority.
     */
    public boolean isSuccess();

    /**
     * Static nested helper that writes a Result to the Android log under one fixed tag.
     */
    public static class Logger {
        private static final String TAG = "Zalvovan.Result";

        public static void log(Result result) {
            // Both branches write the same text, errorCode=<code>, errorMessage=<message>, and
            // only the priority differs, Log.i against Log.e. A null result throws
            // NullPointerException at this call.
            if(result.isSuccess()) {
                // success
                Log.i(TAG, "errorCode=" + result.getResponse() + ", errorMessage=" + result.getMessage());
            }else {
                // fail
                Log.e(TAG, "errorCode=" + result.getResponse() + ", errorMessage=" + result.getMessage());
            }
        }
    }
}
