/*
 * Reads strings from the default SharedPreferences through the context that init stores. init must
 * run before any getString, which App does at start-up; a missing key falls back to an empty
 * string rather than null.
 */
package com.renmeria.smartassistant.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * 应用的SharedPreferences
 */
public class SPUtils {
    private static Context context;

    public static void init(Context appContext) {
        context = appContext;
    }

    public static String getString(String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }
}
