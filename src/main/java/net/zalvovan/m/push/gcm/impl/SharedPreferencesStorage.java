/*
 * Wraps one private SharedPreferences file holding the push module's saved state, with a load and
 * a save method for each key. The constructor picks the file name, either from Session values or
 * from a SettingConfig, so two instances built with the same name read and write the same values.
 * Loads return a default when a key was never saved, and each save writes immediately with commit.
 */
package net.zalvovan.m.push.gcm.impl;

import android.content.Context;
import android.content.SharedPreferences;

import net.zalvovan.m.Session;
import net.zalvovan.m.gmc2.SettingConfig;

/**
 * 공통 Preference에 대한 내용 (getter, setter)
 *
 * */
public class SharedPreferencesStorage
{
    /**
     * Set once by a constructor; every accessor still checks it for null and falls back to its
     * default.
     */
    private SharedPreferences preference;

    /**
     * 일반적인 기본 앱에 대한 preference 값
     * */
    public SharedPreferencesStorage(Context context)
    {
        // The name is the fixed prefix, then locale and zone joined by dots; locale en and zone
        // real give prefix.en.real, so changing the Session locale or zone switches to a different
        // file.
        String name = "";
        name +=	"marblePush.";
        name +=	Session.getLocale() + ".";
        name +=	Session.getZone();
        preference = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Setting 된 앱의 preference 값
     * */
    public SharedPreferencesStorage(Context context, SettingConfig config)
    {
        String name = "";
        name +=	config.service + ".";
        name +=	config.locale;
        // Unlike the Session-based name, zone "real" is dropped: service svc, locale en and zone
        // real give "svc.en", while zone dev gives "svc.en.dev". equals is called on config.zone,
        // so zone must not be null.
        if (config.zone.equals("real") == false) {
        	name +=	"." + config.zone;
        }
        preference = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * User Key 불러오는 함수
     * */
    public String loadUserKey()
    {
        if (preference != null)
        {
            return preference.getString("userKey", null);
        }
        return null;
    }

    /**
     * User Key 저장하는 함수
     * */
    public void saveUserKey(String userKey)
    {
        if (preference != null)
        {
            SharedPreferences.Editor editor = preference.edit();
            // Null removes the key, so a later loadUserKey returns null rather than a stored
            // value.
            if (userKey == null)
            {
                editor.remove("userKey");
            }
            else
            {
                editor.putString("userKey", userKey);
            }
            // commit writes synchronously and its boolean result is ignored, so a failed write
            // goes unreported.
            editor.commit();
        }
    }

    /**
     * Registration ID 불러오는 함수
     * */
    public String loadRegistrationId()
    {
        if (preference != null)
        {
            return preference.getString("registrationId", null);
        }
        return null;
    }

    /**
     * Registration ID 저장하는 함수
     * */
    public void saveRegistrationId(String registrationId)
    {
        if (preference != null)
        {
            SharedPreferences.Editor editor = preference.edit();
            // Null clears the stored ID, the same way saveUserKey clears the user key.
            if (registrationId == null)
            {
                editor.remove("registrationId");
            }
            else
            {
                editor.putString("registrationId", registrationId);
            }
            editor.commit();
        }
    }

    /**
     * PushAllowFlag 최초 체크 여부 불러오는 함수
     * */
    public boolean isFirstPushRegistration()
    {
        if (preference != null)
        {
            // Defaults to true, so a fresh install counts as a first registration until false is
            // saved.
            return preference.getBoolean("isFirstPushRegistration", true);
        }
        return true;
    }

    /**
     * PushAllowFlag 최초 체크 여부 등록하는 함수
     * */
    public void saveIsFirstPushRegistration(boolean isFirstPushRegistration)
    {
        if (preference != null)
        {
            SharedPreferences.Editor editor = preference.edit();
            editor.putBoolean("isFirstPushRegistration", isFirstPushRegistration);
            editor.commit();
        }
    }

    /**
     * PushVersion 불러오는 함수
     * */
    public String loadPushVersion()
    {
        if (preference != null)
        {
            return preference.getString("pushVersion", null);
        }
        return null;
    }

    /**
     * PushVersion 저장하는 함수
     * */
    public void savePushVersion(String pushVersion)
    {
        if (preference != null)
        {
            SharedPreferences.Editor editor = preference.edit();
            // Null clears the stored version, as with the user key and registration ID.
            if (pushVersion == null)
            {
                editor.remove("pushVersion");
            }
            else
            {
                editor.putString("pushVersion", pushVersion);
            }
            editor.commit();
        }
    }

    /**
     * PushAllowFlag 정보를 불러오는 함수
     *  해당 PreferencesStorage에 PushAllowFlag가 등록되있는 지 판별 (2:not set)
     * */
    public int loadPushAllowFlag()
    {
        if (preference != null)
        {
            // savePushAllowFlag accepts any int, so a saved 2 also reads back as not set.
            return preference.getInt("pushAllowFlag", 2);
        }
        return 2;
    }

    /**
     * PushAllowFlag 정보를 저장하는 함수
     * */
    public void savePushAllowFlag(int pushAllowFlag)
    {
        if (preference != null)
        {
            SharedPreferences.Editor editor = preference.edit();
            editor.putInt("pushAllowFlag", pushAllowFlag);
            editor.commit();
        }
    }

    /**
     * Locale 정보 불러오는 함수.
     * */
    public String loadLocale()
    {
        if (preference != null)
        {
            return preference.getString("locale", null);
        }
        return null;
    }

    /**
     * Locale 정보 저장하는 함수.
     * */
    public void saveLocale(String locale)
    {
        if (preference != null)
        {
            SharedPreferences.Editor editor = preference.edit();
            // Unlike the user key, a null locale is not turned into a remove call; it goes
            // straight to putString.
            editor.putString("locale", locale);
            editor.commit();
        }
    }

    /**
     * Geo Location 정보 불러오는 함수
     * */
    public String loadGeoLocation()
    {
        if (preference != null)
        {
            return preference.getString("geoLocation", null);
        }
        return null;
    }

    /**
     * Geo Location 정보 저장하는 함수
     * */
    public void saveGeoLocation(String geoLocation)
    {
        if (preference != null)
        {
            SharedPreferences.Editor editor = preference.edit();
            editor.putString("geoLocation", geoLocation);
            editor.commit();
        }
    }

    /**
     * App Version 정보 불러오는 함수
     * */
    public String loadAppversion()
    {
        if (preference != null)
        {
            return preference.getString("appVersion", null);
        }
        return null;
    }

    /**
     * App Version 정보 저장하는 함수
     * */
    public void saveAppversion(String appVersion)
    {
        if (preference != null)
        {
            SharedPreferences.Editor editor = preference.edit();
            editor.putString("appVersion", appVersion);
            editor.commit();
        }
    }
}
