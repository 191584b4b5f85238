/*
 * Carries an operation outcome as a source domain string, an int response code and a message, with
 * constants naming the domains and codes. isSuccess reports true only for code OK, and toString
 * prints the code in hex.
 */
package net.zalvovan.m.platform.api;

public class Result {
    public static final String DOMAIN_NETMARBLES_SDK = "NETMARBLES_SDK";
    public static final String DOMAIN_FACEBOOK_SDK = "FACEBOOK_SDK";
    public static final String DOMAIN_KAKAO_SDK = "KAKAO_SDK";
    public static final String DOMAIN_GOOGLE_SDK = "GOOGLE_SDK";

    public static final int OK = 0x00000000;

    public static final int UNKNOWN = 0x00010001;
    public static final int SERVICE = 0x00010002;
    public static final int NETWORK_UNAVAILABLE = 0x00010003;
    /**
     * Has the same value as NETWORK_UNAVAILABLE, so a check against either name matches both.
     */
    public static final int NETWORK_ERROR_UNAVAILABLE = 0x00010003;
    public static final int NOT_AUTHENTICATED = 0x00010004;
    public static final int INVALID_STATE = 0x00010005;

    public static final int MAINTENANCE = 0x00012001;

    public static final int NOT_SUPPORTED = 0x00014001;
    public static final int ALREADY_USED = 0x00014002;

    public static final int EXCEPTION_OCCURE = 0x00011002;
    public static final int NETWORK_ERROR_TIMEOUT = 0x00011001;
    /**
     * Shares 0x00011001 with NETWORK_ERROR_TIMEOUT, so the two names are interchangeable.
     */
    public static final int TIMEOUT = 0x00011001;

    public static final int USER_CANCELED = 0x00011003;
    public static final int NO_RESPONSE = 0x00011004;
    public static final int DEVICE_SIGNIN = 0x00018003;
    public static final int ACCOUNT_SIGNIN = 0x00018001;
    public static final int NO_ACCOUNTS = 0x00018002;

    public static final int INVALID_TOKEN = 0x00013001;
    public static final int PERMISSION = 0x00013002;
    public static final int HACK_TOOL_DETECTED = 0x00017001;
    public static final int MARKET_ERROR = 0x00016001;
    public static final int PURCHASE_CANCELED = 0x00016002;

    public static final int INVALID_PARAM = 0x00015001;
    public static final int NULL_PARAM = 0x00015002;

    /**
     * These fields are set only by the constructor and read through getters with no setters, so a
     * Result's fields never change after creation.
     */
    private int response;
    private String message;
    private String domain;

    public Result(String domain, int response, String message) {
        this.domain = domain;
        this.response = response;
        this.message = message;
    }

    public String getDomain() {
        return domain;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Any code other than 0 counts as failure, including values not declared among the constants.
     */
    public boolean isSuccess() {
        return (response == OK) ? true : false;
    }

    @Override
    public String toString() {
        // The hex has no 0x prefix and no leading zeros. For example, Result(DOMAIN_GOOGLE_SDK,
        // TIMEOUT, "x") gives Result{domain=GOOGLE_SDK, response=11001, message=x}, and a null
        // domain or message prints as null.
        return "Result{" +
                "domain=" + domain +
                ", response=" + Integer.toHexString(response) +
                ", message=" + message +
                "}";
    }
}
