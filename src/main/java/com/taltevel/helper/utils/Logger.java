/*
 * Writes info and debug messages to the Android log under the single fixed tag TALTEVEL, which the
 * tests filter on.
 */
package com.taltevel.helper.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "TALTEVEL";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
