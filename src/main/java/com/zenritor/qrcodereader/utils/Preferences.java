/*
 * Wraps one app-private SharedPreferences file in static getters and setters for string and long
 * values. setContext must run first, because it fills the static handle that every other method
 * reads. Until then, reads return the caller's default, and writes and clear are dropped after
 * logging an error through QRLog. Writes use apply, so the in-memory values change at once while
 * the save to disk happens later in the background.
 */
package com.zenritor.qrcodereader.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

    public static final String STATUS_YES = "qrcode-reader-app-value-yes";
    public static final String STATUS_NO = "qrcode-reader-app-value-no";

    /**
     * Null until setContext runs; shared by every method, so one call at startup serves the whole
     * app.
     */
    private static SharedPreferences prefSetting;

    public static final String PREFERENCE_NAME = "ticket-app-preferences.pref";
    public static final String TOKEN = "last_login_user_token";
    public static final String PREF_AUTHENTICATED = "authenticate";

    public static final String GET_PREFERENCE = "getPreference()";
    public static final String PREFERENCE_NOT_INITIALISED_YET = "Preference not initialised yet.";

    private Preferences() {

    }

    /**
     * Calling again only replaces the handle; the same file name opens the same stored data.
     */
    public static void setContext(Context context) {
        prefSetting = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns def when not yet initialised or when the key is absent; a key stored with the long
     * setter makes getString throw ClassCastException.
     */
    public static String getPreference(final String key, final String def) {
        if (prefSetting == null) {
            QRLog.e(GET_PREFERENCE, PREFERENCE_NOT_INITIALISED_YET);
            return def;
        }
        return prefSetting.getString(key, def);
    }

    public static long getPreference(final String key, final long def) {
        if (prefSetting == null) {
            QRLog.e(GET_PREFERENCE, PREFERENCE_NOT_INITIALISED_YET);
            return def;
        }
        return prefSetting.getLong(key, def);
    }

    public static void setPreference(final String key, final String value) {
        if (prefSetting == null) {
            QRLog.e("setPreference()", PREFERENCE_NOT_INITIALISED_YET);
            return;
        }
        SharedPreferences.Editor editor = prefSetting.edit();
        editor.putString(key, value);
        // apply returns without waiting for the disk write and reports no success or failure.
        editor.apply();
    }

    public static void setPreference(final String key, final long value) {
        if (prefSetting == null) {
            QRLog.e("setPreference()", PREFERENCE_NOT_INITIALISED_YET);
            return;
        }
        SharedPreferences.Editor editor = prefSetting.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * Removes every key in the file at once, not only those named by the constants above.
     */
    public static void clearPreference() {
        if (prefSetting == null) {
            QRLog.e(GET_PREFERENCE, PREFERENCE_NOT_INITIALISED_YET);
            return;
        }
        SharedPreferences.Editor editor = prefSetting.edit();
        editor.clear();
        editor.apply();
    }
}
