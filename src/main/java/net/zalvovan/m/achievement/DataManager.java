/*
 * Stores per-user achievement flags and counters in one private SharedPreferences file that is
 * opened lazily and kept in a static field. Every method builds its key from a prefix, the zone,
 * the user id and the achievement code joined by underscores, so each record belongs to one zone,
 * user and code. Each method does nothing when the context is null; the loads then return false or
 * 0. Writes use commit, which saves synchronously before returning.
 */
package net.zalvovan.m.achievement;

import android.content.Context;
import android.content.SharedPreferences;

class DataManager {
    /**
     * Opened from the first non-null context seen and reused afterwards, including by later calls
     * that pass other contexts.
     */
    private static SharedPreferences preference = null;
    public static final String SETTING_FILENAME = "achivement";
    public static final String TASK_STATEMENT = "taskStatement";
    public static final String TASK_STATEMENT_COUNT = "taskStatementCount";

    public static void createPreference(Context context) {
        if (preference == null)
            preference = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
    }

    /**
     * Example key: zone "1", user "u" and code "a1" give "taskStatementCount_1_u_a1"; the stored
     * int replaces any earlier value under that key.
     */
    public static void saveTaskStatementCount(Context context, String zoneId, String userId, String achievementCode, int value) {
        if (context != null) {
            createPreference(context);

            SharedPreferences.Editor editor = preference.edit();

            StringBuffer key = new StringBuffer();
            key.append(TASK_STATEMENT_COUNT);
            key.append("_");
            key.append(zoneId);
            key.append("_");
            key.append(userId);
            key.append("_");
            key.append(achievementCode);

            editor.putInt(key.toString(), value);
            editor.commit();
        }
    }

    /**
     * Returns 0 both when no count was saved and when the context is null.
     */
    public static int loadTaskStatementCount(Context context, String zoneId, String userId, String achievementCode) {
        int result = 0;
        if (context != null) {
            createPreference(context);
            StringBuffer key = new StringBuffer();
            key.append(TASK_STATEMENT_COUNT);
            key.append("_");
            key.append(zoneId);
            key.append("_");
            key.append(userId);
            key.append("_");
            key.append(achievementCode);

            result = preference.getInt(key.toString(), 0);
        }

        return result;
    }

    /**
     * Uses the same key layout with the taskStatement prefix, e.g. "taskStatement_1_u_a1", and
     * stores true; nothing here ever clears it.
     */
    public static void saveTaskStatement(Context context, String zoneId, String userId, String achievementCode) {
        if (context != null) {
            createPreference(context);

            SharedPreferences.Editor editor = preference.edit();

            StringBuffer key = new StringBuffer();
            key.append(TASK_STATEMENT);
            key.append("_");
            key.append(zoneId);
            key.append("_");
            key.append(userId);
            key.append("_");
            key.append(achievementCode);

            editor.putBoolean(key.toString(), true);
            editor.commit();
        }
    }

    /**
     * Returns false when nothing was saved, so the controller keeps sending reports for a code
     * until a success has been stored by saveTaskStatement.
     */
    public static boolean loadTaskStatement(Context context, String zoneId, String userId, String achievementCode) {
        boolean result = false;
        if (context != null) {
            createPreference(context);
            StringBuffer key = new StringBuffer();
            key.append(TASK_STATEMENT);
            key.append("_");
            key.append(zoneId);
            key.append("_");
            key.append(userId);
            key.append("_");
            key.append(achievementCode);

            result = preference.getBoolean(key.toString(), false);
        }

        return result;
    }
}
