// Stand-in for SLog (com.superlog, served by no registry here): formatted lines to android.util.Log.
package com.superlog;

import android.util.Log;

public class SLog {
    private static final String TAG = "SLog";

    private static String format(String message, Object... args) {
        return args.length == 0 ? message : String.format(message, args);
    }

    public static void i(String message, Object... args) {
        Log.i(TAG, format(message, args));
    }

    public static void w(String message, Object... args) {
        Log.w(TAG, format(message, args));
    }

    public static void e(String message, Object... args) {
        Log.e(TAG, format(message, args));
    }
}
