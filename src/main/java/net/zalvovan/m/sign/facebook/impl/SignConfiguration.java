/*
 * Holds the URLs and cookie domains a channel sign-in implementation is configured with, plus the
 * error codes it reports. URL fields stay null until set, while the domain list starts empty and
 * only grows.
 */
package net.zalvovan.m.sign.facebook.impl;

import java.util.ArrayList;
import java.util.List;

public class SignConfiguration {
	
	private String profileUrl;
	private String deviceSignInUrl;
	private String deviceChannelSignInUrl;
	private String channelSignInUrl = null;
	private String refreshTokenUrl = null;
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
	
	public String getDeviceChannelSignInUrl() {
		return deviceChannelSignInUrl;
	}
	
	public void setDeviceChannelSignInUrl(String deviceChannelSignInUrl) {
		this.deviceChannelSignInUrl = deviceChannelSignInUrl;
	}
	
	public String getChannelSignInUrl() {
		return channelSignInUrl;
	}
	
	public void setChannelSignInUrl(String channelSignInUrl) {
		this.channelSignInUrl = channelSignInUrl;
	}
	
	public String getRefreshTokenUrl() {
		return refreshTokenUrl;
	}
	
	public void setRefreshTokenUrl(String refreshTokenUrl) {
		this.refreshTokenUrl = refreshTokenUrl;
	}
	
	/**
	 * Returns the live list, so changes made by the caller affect this configuration.
	 */
	public List<String> getDomain() {
		return domain;
	}
	
	/**
	 * Each call appends two entries, the dotted and undotted forms: "example.com" adds
	 * ".example.com" then "example.com". Duplicates are kept, and a null argument throws
	 * NullPointerException at startsWith.
	 */
	public void setDomain(String domain) {
		if(domain.startsWith(".")) {
			this.domain.add(domain.substring(1));
		}
		else{
			this.domain.add("."+domain);
		}
		this.domain.add(domain);
	}

	/**
	 * Each constant pairs a numeric code with a fixed Korean message, for example 800 for a
	 * missing login URL and 999 for an unknown error.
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
		
		private SignError(int code, final String message) {
			this.code = code;
			this.message = message;
		}
		
		public int getCode() {
			return this.code;
		}
		
		public String getMessage() {
			return this.message;
		}
	}

}
