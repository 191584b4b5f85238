/*
 * Stores a per-service, per-user review status and review display count as ints in a private
 * shared-preferences file. Every method caches the preferences object on first use and does
 * nothing, or returns 0, when the context is null.
 */
package net.zalvovan.m.customersupport.impl;

import android.content.Context;
import android.content.SharedPreferences;

class DataManager {
    public static final String SETTING_FILENAME = "customerSupport";

    /**
     * Shared by all calls and created once; a context passed later is used only while this is
     * still null.
     */
    private static SharedPreferences preference;

    public static final String REVIEW_STATUS = "reviewStatus";
    public static final String REVIEW_COUNT = "reviewCount";

    public DataManager() {

    }

    public static void createPreference(Context context) {
        if (preference == null) {
            preference = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
        }
    }

    /* 서비스별 리뷰 상태 값을 저장 한다.
     */
    public static void saveReviewStatus(Context context, String serviceCode, String userKey, int status) {
        if (context != null) {
            createPreference(context);
            SharedPreferences.Editor editor = preference.edit();
            // Keys join the prefix, service code and user key with dots, so service "A" and user
            // "u1" give "reviewStatus.A.u1"; a null part becomes the text "null".
            editor.putInt(REVIEW_STATUS + "." + serviceCode + "." + userKey, status);
            // commit writes synchronously, so a following load sees the value.
            editor.commit();
        }
    }

    /* 서비스별 리뷰 상태 값을 읽는다.
     */
    public static int loadReviewStatus(Context context, String serviceCode, String userKey) {
        if (context != null) {
            createPreference(context);
            // Returns 0 when nothing was saved under this key.
            int status = preference.getInt(REVIEW_STATUS + "." + serviceCode + "." + userKey, 0);
            return status;
        }
        return 0;
    }

    /* 서비스별 리뷰 노출 카운트 값을 저장 한다.
     */
    public static void saveReviewCount(Context context, String serviceCode, String userKey, int count) {
        if (context != null) {
            createPreference(context);
            SharedPreferences.Editor editor = preference.edit();
            editor.putInt(REVIEW_COUNT + "." + serviceCode + "." + userKey, count);
            editor.commit();
        }
    }

    /* 서비스별 리뷰 노출 카운트 값을 읽는다
     */
    public static int loadReviewCount(Context context, String serviceCode, String userKey) {
        if (context != null) {
            createPreference(context);
            int status = preference.getInt(REVIEW_COUNT + "." + serviceCode + "." + userKey, 0);
            return status;
        }
        return 0;
    }
}
