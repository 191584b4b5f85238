/*
 * Holds sign-in settings: several service URLs, a list of cookie domains, and an enum pairing
 * error codes with Korean user messages. setDomain stores each domain in both its dotted and
 * undotted forms.
 */
package net.zalvovan.m.sign.google.impl;

import java.util.ArrayList;
import java.util.List;

public class SignConfiguration {

    /**
     * The codes are 101, 800, 810, 820, 900 and 999, and callers read each code and message
     * through the getters.
     */
    public enum SignError {

        SERVER_CONNECTION_FAILED(101, "인증 서버 연결에 실패하였습니다."),
        NOT_EXIST_LOGIN_URL_CONFIGURATION(800, "login URL이 설정되지 않았습니다. 설정을 확인해주세요."),
        NOT_EXIST_REFRESH_PUBLIC_TOKEN_URL_CONFIGURATION(810, "refresh public token URL이 설정되지 않았습니다. 설정을 확인해주세요"),
        NOT_EXIST_DOMAIN(820, "domain이 설정되지 않았습니다."),
        NO_INPUT_VALUE(900, "입력 값이 존재하지 않습니다."),
        UNKNOWN_ERROR(999, "알 수 없는 오류가 발생했습니다.");

        private final int code;
        private final String message;

        SignError(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

    }

    private String profileUrl;
    private String deviceSignInUrl;
    private String deviceChannelSignInUrl;
    /**
     * These URLs stay null until set, and nothing in this class checks them before use.
     */
    private String channelSignInUrl = null;
    private String refreshTokenUrl = null;
    /**
     * setDomain only appends and never removes, so calling it twice with one value stores
     * duplicates.
     */
    private List<String> domain = new ArrayList<String>();

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public String getDeviceSignInUrl() {
        return deviceSignInUrl;
    }

    public void setDeviceSignInUrl(String deviceSignInUrl) {
        this.deviceSignInUrl = deviceSignInUrl;
    }

    public String getDeviceChannelSignInUrl(){
        return deviceChannelSignInUrl;
    }

    public void setDeviceChannelSignInUrl(String deviceChannelSignInUrl){
        this.deviceChannelSignInUrl = deviceChannelSignInUrl;
    }

    public String getChannelSignInUrl() {
        return channelSignInUrl;
    }

    public void setChannelSignInUrl(String url) {
        channelSignInUrl = url;
    }


    public String getRefreshTokenUrl() {
        return refreshTokenUrl;
    }

    public void setRefreshTokenUrl(String refreshTokenUrl) {
        this.refreshTokenUrl = refreshTokenUrl;
    }

    /**
     * Returns the field itself, so changes the caller makes to the list show up here.
     */
    public List<String> getDomain() {
        return domain;
    }

    /**
     * Adds two entries per call, the other form first: "example.com" adds ".example.com" then
     * "example.com", and ".example.com" adds "example.com" then ".example.com"; a null argument
     * throws NullPointerException.
     */
    public void setDomain(String domain) {
        if(domain.startsWith("."))
            this.domain.add(domain.substring(1));
        else
            this.domain.add("." + domain);
        this.domain.add(domain);
    }
}
