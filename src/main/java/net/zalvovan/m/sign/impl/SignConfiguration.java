/*
 * Holds a sign-in module's endpoint addresses and domain names as a plain mutable bean. Each URL
 * field has a getter and setter that store and return the value with no checks, so a URL that was
 * never set reads back as null. Domains work differently: setDomain adds both the dotted and
 * undotted spelling of its argument to one list, so the list grows by two on every call, and
 * getDomain returns that same list. The nested SignError enum pairs a numeric code with a
 * Korean-language message for failures such as a missing URL or domain setting.
 */
package net.zalvovan.m.sign.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance carries every address for its flows. No method reads one field to compute another,
 * so the setters can be called in any order, and a later call simply overwrites the earlier value.
 */
public class SignConfiguration {
    /**
     * The explicit null here and on the other initialised URL fields matches Java's default for
     * fields with no initialiser. Every URL field therefore starts as null, whether or not it is
     * written out.
     */
    private String loginUrl = null;

    private String loginResultUrl = null;

    private String loginCompleteUrl = null;

    private String signUpUrl = null;

    private String findEmailUrl = null;

    private String findPasswordUrl = null;

    /**
     * These fields and the ones down to profileUrl have no initialiser and start as null. Nothing
     * in this class ever assigns them a fallback value.
     */
    private String findNoUrl;
    private String modifyIdUrl;
    private String modifyPasswordUrl;
    private String modifyPhoneNumberUrl;

    private String mobileSelfAuthUrl;
    private String refreshTokenUrl = null;

    private String modifyIdCompleteUrl;
    private String modifyPasswordCompleteUrl;
    private String modifyPhoneNumberCompleteUrl;
    private String policyUrl;
    private String stipulationUrl;
    private String agreementUrl;
    private String mobileAuthUrl;
    private String mobileConfirmUrl;
    private String nationListUrl;
    private String sendMailFormUrl;
    private String signUpCompleteUrl;
    private String addInfoUrl;
    private String addInfoCompleteUrl;
    private String signInUrl;
    private String channelSignInUrl;
    private String deviceSignInUrl;
    private String deviceChannelSignInUrl;
    private String facebookSigninCatchUrl;

    private String pcSignInCatchUrl;
    private String pcSignInUrl;
    private String adultMobileSelfAuthUrl;
    private String adultMobileSelfAuthInClientUrl;
    private String adultMobileSelfAuthInClientCompleteUrl;

    private String pcCommonAuthUrl;
    private String pcStipulationUrl;
    private String pcPolicyUrl;
    private String pcCreateAccountUrl;
    private String pcFindPasswordUrl;
    private String pcFindIdUrl;
    private String pcSignUpCompleteUrl;
    private String pcAgreementUrl;
    /**
     * The name pcSSignUpUrl is used as it stands. Its accessors repeat the doubled S, so a
     * property binder matching on names must use the same spelling.
     */
    private String pcSSignUpUrl;
    private String profileUrl;

    /**
     * Created once and never replaced, so getDomain never returns null. Entries only accumulate:
     * nothing here removes, deduplicates or clears them.
     */
    private List<String> domain = new ArrayList<>();

    /**
     * The getters and setters below all follow the same plain pattern. A setter stores its
     * argument as given (null, blank or malformed included), and the getter hands it straight
     * back.
     */
    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public String getPcSSignUpUrl() {
        return pcSSignUpUrl;
    }

    public void setPcSSignUpUrl(String pcSSignUpUrl) {
        this.pcSSignUpUrl = pcSSignUpUrl;
    }

    public String getPcAgreementUrl() {
        return pcAgreementUrl;
    }

    public void setPcAgreementUrl(String pcAgreementUrl) {
        this.pcAgreementUrl = pcAgreementUrl;
    }

    public String getPcSignUpCompleteUrl() {
        return pcSignUpCompleteUrl;
    }

    public void setPcSignUpCompleteUrl(String pcSignUpCompleteUrl) {
        this.pcSignUpCompleteUrl = pcSignUpCompleteUrl;
    }

    public String getPcFindIdUrl() {
        return pcFindIdUrl;
    }

    public void setPcFindIdUrl(String pcFindIdUrl) {
        this.pcFindIdUrl = pcFindIdUrl;
    }

    public String getPcFindPasswordUrl() {
        return pcFindPasswordUrl;
    }

    public void setPcFindPasswordUrl(String pcFindPasswordUrl) {
        this.pcFindPasswordUrl = pcFindPasswordUrl;
    }

    public String getPcCreateAccountUrl() {
        return pcCreateAccountUrl;
    }

    public void setPcCreateAccountUrl(String pcCreateAccountUrl) {
        this.pcCreateAccountUrl = pcCreateAccountUrl;
    }

    public String getPcPolicyUrl() {
        return pcPolicyUrl;
    }

    public void setPcPolicyUrl(String pcPolicyUrl) {
        this.pcPolicyUrl = pcPolicyUrl;
    }

    public String getPcStipulationUrl() {
        return pcStipulationUrl;
    }

    public void setPcStipulationUrl(String pcStipulationUrl) {
        this.pcStipulationUrl = pcStipulationUrl;
    }

    public String getPcCommonAuthUrl() {
        return pcCommonAuthUrl;
    }

    public void setPcCommonAuthUrl(String pcCommonAuthUrl) {
        this.pcCommonAuthUrl = pcCommonAuthUrl;
    }

    public String getAdultMobileSelfAuthInClientCompleteUrl() {
        return adultMobileSelfAuthInClientCompleteUrl;
    }

    public void setAdultMobileSelfAuthInClientCompleteUrl(String adultMobileSelfAuthInClientCompleteUrl) {
        this.adultMobileSelfAuthInClientCompleteUrl = adultMobileSelfAuthInClientCompleteUrl;
    }

    public String getAdultMobileSelfAuthInClientUrl() {
        return adultMobileSelfAuthInClientUrl;
    }

    public void setAdultMobileSelfAuthInClientUrl(String adultMobileSelfAuthInClientUrl) {
        this.adultMobileSelfAuthInClientUrl = adultMobileSelfAuthInClientUrl;
    }

    public String getAdultMobileSelfAuthUrl() {
        return adultMobileSelfAuthUrl;
    }

    public void setAdultMobileSelfAuthUrl(String adultMobileSelfAuthUrl) {
        this.adultMobileSelfAuthUrl = adultMobileSelfAuthUrl;
    }

    public String getPcSignInUrl() {
        return pcSignInUrl;
    }

    public void setPcSignInUrl(String pcSignInUrl) {
        this.pcSignInUrl = pcSignInUrl;
    }

    public String getPcSignInCatchUrl() {
        return pcSignInCatchUrl;
    }

    public void setPcSignInCatchUrl(String pcSignInCatchUrl) {
        this.pcSignInCatchUrl = pcSignInCatchUrl;
    }

    public String getFacebookSigninCatchUrl() {
        return facebookSigninCatchUrl;
    }

    public void setFacebookSigninCatchUrl(String facebookSigninCatchUrl) {
        this.facebookSigninCatchUrl = facebookSigninCatchUrl;
    }

    public String getDeviceChannelSignInUrl() {
        return deviceChannelSignInUrl;
    }

    public void setDeviceChannelSignInUrl(String deviceChannelSignInUrl) {
        this.deviceChannelSignInUrl = deviceChannelSignInUrl;
    }

    public String getDeviceSignInUrl() {
        return deviceSignInUrl;
    }

    public void setDeviceSignInUrl(String deviceSignInUrl) {
        this.deviceSignInUrl = deviceSignInUrl;
    }

    public String getSignInUrl() {
        return signInUrl;
    }

    public void setSignInUrl(String signInUrl) {
        this.signInUrl = signInUrl;
    }

    public String getChannelSignInUrl() {
        return channelSignInUrl;
    }

    public void setChannelSignInUrl(String channelSignInUrl) {
        this.channelSignInUrl = channelSignInUrl;
    }

    /**
     * Returns null until setLoginUrl has been called with a value. This class does no fallback or
     * validation, so any check for a missing login address has to happen in the caller.
     */
    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public String getLoginResultUrl() {
        return loginResultUrl;
    }

    public void setLoginResultUrl(String loginResultUrl) {
        this.loginResultUrl = loginResultUrl;
    }

    public String getLoginCompleteUrl() {
        return loginCompleteUrl;
    }

    public void setLoginCompleteUrl(String loginCompleteUrl) {
        this.loginCompleteUrl = loginCompleteUrl;
    }

    public String getSendMailFormUrl() {
        return sendMailFormUrl;
    }

    public void setSendMailFormUrl(String sendMailFormUrl) {
        this.sendMailFormUrl = sendMailFormUrl;
    }

    public String getSignUpUrl() {
        return signUpUrl;
    }

    public void setSignUpUrl(String signUpUrl) {
        this.signUpUrl = signUpUrl;
    }

    public String getSignUpCompleteUrl() {
        return signUpCompleteUrl;
    }

    public void setSignUpCompleteUrl(String signUpCompleteUrl) {
        this.signUpCompleteUrl = signUpCompleteUrl;
    }

    public String getAddInfoUrl() {
        return addInfoUrl;
    }

    public void setAddInfoUrl(String addInfoUrl) {
        this.addInfoUrl = addInfoUrl;
    }

    public String getAddInfoCompleteUrl() {
        return addInfoCompleteUrl;
    }

    public void setAddInfoCompleteUrl(String addInfoCompleteUrl) {
        this.addInfoCompleteUrl = addInfoCompleteUrl;
    }

    public String getFindEmailUrl() {
        return findEmailUrl;
    }

    public void setFindEmailUrl(String findEmailUrl) {
        this.findEmailUrl = findEmailUrl;
    }

    public String getFindPasswordUrl() {
        return findPasswordUrl;
    }

    public void setFindPasswordUrl(String findPasswordUrl) {
        this.findPasswordUrl = findPasswordUrl;
    }

    public String getFindNoUrl() {
        return findNoUrl;
    }

    public void setFindNoUrl(String findNoUrl) {
        this.findNoUrl = findNoUrl;
    }

    public String getModifyIdUrl() {
        return modifyIdUrl;
    }

    public void setModifyIdUrl(String modifyIdUrl) {
        this.modifyIdUrl = modifyIdUrl;
    }

    public String getModifyPasswordUrl() {
        return modifyPasswordUrl;
    }

    public void setModifyPasswordUrl(String modifyPasswordUrl) {
        this.modifyPasswordUrl = modifyPasswordUrl;
    }

    public String getModifyPhoneNumberUrl() {
        return modifyPhoneNumberUrl;
    }

    public void setModifyPhoneNumberUrl(String modifyPhoneNumberUrl) {
        this.modifyPhoneNumberUrl = modifyPhoneNumberUrl;
    }

    /**
     * The three complete-URL getters come before their setters here. They are ordinary accessor
     * pairs like the rest; only the order of declaration differs.
     */
    public String getModifyIdCompleteUrl() {
        return modifyIdCompleteUrl;
    }

    public String getModifyPasswordCompleteUrl() {
        return modifyPasswordCompleteUrl;
    }

    public String getModifyPhoneNumberCompleteUrl() {
        return modifyPhoneNumberCompleteUrl;
    }

    public void setModifyIdCompleteUrl(String modifyIdCompleteUrl) {
        this.modifyIdCompleteUrl = modifyIdCompleteUrl;
    }

    public void setModifyPasswordCompleteUrl(String modifyPasswordCompleteUrl) {
        this.modifyPasswordCompleteUrl = modifyPasswordCompleteUrl;
    }

    public void setModifyPhoneNumberCompleteUrl(String modifyPhoneNumberCompleteUrl) {
        this.modifyPhoneNumberCompleteUrl = modifyPhoneNumberCompleteUrl;
    }

    public String getMobileSelfAuthUrl() {
        return mobileSelfAuthUrl;
    }

    public void setMobileSelfAuthUrl(String mobileSelfAuthUrl) {
        this.mobileSelfAuthUrl = mobileSelfAuthUrl;
    }

    public String getMobileAuthUrl() {
        return mobileAuthUrl;
    }

    public void setMobileAuthUrl(String mobileAuthUrl) {
        this.mobileAuthUrl = mobileAuthUrl;
    }

    public String getMobileConfirmUrl() {
        return mobileConfirmUrl;
    }

    public void setMobileConfirmUrl(String mobileConfirmUrl) {
        this.mobileConfirmUrl = mobileConfirmUrl;
    }

    public String getNationListUrl() {
        return nationListUrl;
    }

    public void setNationListUrl(String nationListUrl) {
        this.nationListUrl = nationListUrl;
    }

    /**
     * Same pass-through as the other getters. The field starts with an explicit null, so an
     * unconfigured refresh address shows up as null, not as an empty string.
     */
    public String getRefreshTokenUrl() {
        return refreshTokenUrl;
    }

    public void setRefreshTokenUrl(String refreshTokenUrl) {
        this.refreshTokenUrl = refreshTokenUrl;
    }

    public String getPolicyUrl() {
        return policyUrl;
    }

    public void setPolicyUrl(String policyUrl) {
        this.policyUrl = policyUrl;
    }

    public String getStipulationUrl() {
        return stipulationUrl;
    }

    public void setStipulationUrl(String stipulationUrl) {
        this.stipulationUrl = stipulationUrl;
    }

    public String getAgreementUrl() {
        return agreementUrl;
    }

    public void setAgreementUrl(String agreementUrl) {
        this.agreementUrl = agreementUrl;
    }

    /**
     * Returns the live internal list, not a copy. Anything a caller adds to or removes from it
     * changes this configuration's domains directly.
     */
    public List<String> getDomain() {
        return domain;
    }

    /**
     * Despite the setter name, each call appends and does not replace. It adds the opposite
     * spelling first, then the argument itself. For example, "example.com" adds ".example.com"
     * then "example.com", and ".example.com" adds "example.com" then ".example.com". Calling it
     * twice with the same value leaves four entries, with each spelling listed twice. A null
     * argument throws NullPointerException at startsWith, and the list stays unchanged.
     */
    public void setDomain(String domain) {
        // The branch tests only the first character, so at most one leading dot is stripped. For
        // example, "..a.b" yields ".a.b" as the other spelling.
        if (domain.startsWith(".")) {
            this.domain.add(domain.substring(1));
        } else {
            // Prefixing a dot produces the form that covers subdomains. The undotted form is still
            // added below, so both always end up in the list.
            this.domain.add("." + domain);
        }
        // Runs after either branch, so every successful call adds exactly two entries.
        this.domain.add(domain);
    }

    /**
     * Each constant fixes a numeric code and a message at compile time. Codes fall into groups:
     * 101 for server connection, the 800s for a missing URL setting, 810 and 811 for missing
     * refresh-token URLs, 820 for a missing domain, 900 for absent input, and 999 for anything
     * else.
     */
    public enum SignError {
        /**
         * 101 is the only code outside the configuration and input groups. It covers failing to
         * reach the authentication server, not a local setting.
         */
        SERVER_CONNECTION_FAILED(101, "인증 서버 연결에 실패하였습니다."),

        NOT_EXIST_LOGIN_URL_CONFIGURATION(800, "login URL이 설정되지 않았습니다. 설정을 확인해주세요."),

        NOT_EXIST_LOGIN_COMPLETE_URL_CONFIGURATION(801, "login 완료 URL이 설정되지 않았습니다. 설정을 확인해주세요"),

        NOT_EXIST_SIGN_UP_URL_CONFIGURATION(802, "sign-up URL이 설정되지 않았습니다. 설정을 확인해주세요"),

        NOT_EXIST_FIND_EMAIL_URL_CONFIGURATION(803, "find email URL이 설정되지 않았습니다. 설정을 확인해주세요"),

        NOT_EXIST_FIND_PASSWORD_URL_CONFIGURATION(804, "find password URL이 설정되지 않았습니다. 설정을 확인해주세요"),

        NOT_EXIST_MODIFY_PASSWORD_URL_CONFIGURATION(805, "modify password URL이 설정되지 않았습니다. 설정을 확인해주세요"),

        /**
         * The constant name contains PASSWORD but the message mentions only the phone number. The
         * name is kept as it stands because callers refer to it by that name.
         */
        NOT_EXIST_MODIFY_PHONE_NUMBER_PASSWORD_URL_CONFIGURATION(806, "modify phone number URL이 설정되지 않았습니다. 설정을 확인해주세요"),

        /**
         * 810 and 811 split token refresh into public-token and user-token cases. This class holds
         * a single refreshTokenUrl field for both.
         */
        NOT_EXIST_REFRESH_PUBLIC_TOKEN_URL_CONFIGURATION(810, "refresh public token URL이 설정되지 않았습니다. 설정을 확인해주세요"),

        NOT_EXIST_REFRESH_USER_TOKEN_URL_CONFIGURATION(811, "refresh user token URL이 설정되지 않았습니다. 설정을 확인해주세요"),

        /**
         * 820 has no matching field check in this class. getDomain returns an empty list, not
         * null, when setDomain was never called.
         */
        NOT_EXIST_DOMAIN(820, "domain이 설정되지 않았습니다."),

        NO_INPUT_VALUE(900, "입력 값이 존재하지 않습니다."),

        /**
         * 999 is the catch-all code, last in declaration order, so values() lists it at the end.
         */
        UNKNOWN_ERROR(999, "알 수 없는 오류가 발생했습니다.");

        /**
         * The code and message are final and set only in the constructor, so each constant's pair
         * is fixed for the life of the program.
         */
        private final int code;

        private final String message;

        /**
         * Enum constructors are implicitly private, so the modifier changes nothing. Instances
         * exist only as the constants declared above.
         */
        private SignError(int code, String message) {
            this.code = code;
            this.message = message;
        }

        /**
         * Returns the numeric code, for example 820 for NOT_EXIST_DOMAIN. The codes are distinct
         * across all constants, so a code maps back to one constant.
         */
        public int getCode() {
            return this.code;
        }

        /**
         * Returns the fixed Korean text exactly as declared. No formatting or parameters are
         * applied.
         */
        public String getMessage() {
            return this.message;
        }
    }
}
