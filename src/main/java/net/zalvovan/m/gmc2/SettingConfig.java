/*
 * Groups the four values a GMC2 constants request sends as serviceCode, localeCode, version and
 * zone.
 */
package net.zalvovan.m.gmc2;

/**
 * The service whose GMC2 constants are asked for, with its locale, version and zone.
 */
public class SettingConfig {
	public String service;
	public String locale;
	public String version;
	public String zone;

	public SettingConfig(String service, String locale, String version, String zone) {
		this.service = service;
		this.locale = locale;
		this.version = version;
		this.zone = zone;
	}
}
