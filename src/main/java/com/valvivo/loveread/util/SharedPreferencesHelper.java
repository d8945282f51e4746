package com.valvivo.loveread.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvivo.loveread.AppContext;

/**
 * Typed access to one SharedPreferences file. The default file holds the app-wide keys
 * (islogin, account, custom_*, app_url, ...); square data lives in PREF_SQUARE_FILE + uid.
 */
public class SharedPreferencesHelper {

    /** Prefix of the per-user square file (hottag, timetag, hotdate, timedate). */
    public static String PREF_SQUARE_FILE = "square_";

    private static final String DEFAULT_FILE = "loveread_prefs";

    private final SharedPreferences preferences;

    private SharedPreferencesHelper(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Helper on the default file. A null context (MainActivity's first call) falls back to the
     * application.
     */
    public static SharedPreferencesHelper getInstance(Context context) {
        return getInstance(context, DEFAULT_FILE);
    }

    /** Helper on the named file. */
    public static SharedPreferencesHelper getInstance(Context context, String fileName) {
        if (context == null) {
            context = AppContext.getInstance();
        }
        return new SharedPreferencesHelper(context.getApplicationContext()
                .getSharedPreferences(fileName, Context.MODE_PRIVATE));
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void setString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public float getFloat(String key, float defValue) {
        return preferences.getFloat(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void setLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
