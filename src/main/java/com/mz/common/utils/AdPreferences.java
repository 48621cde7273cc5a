/*
 * Wraps one private SharedPreferences file of string values. getString gives an empty string for a
 * missing key, so use exist to tell a missing key from an empty stored value.
 */
package com.mz.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own stored values, such as the advertising id.
 */
public class AdPreferences {

    private static final String PREFERENCES = "mz_ad_preferences";

    private final SharedPreferences pref;

    public AdPreferences(Context context) {
        pref = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public boolean exist(String key) {
        return pref.contains(key);
    }

    public String getString(String key) {
        return pref.getString(key, "");
    }

    public void setString(String key, String value) {
        // commit blocks until the value is written to storage.
        pref.edit().putString(key, value).commit();
    }
}
