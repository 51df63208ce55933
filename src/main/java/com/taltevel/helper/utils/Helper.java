/*
 * Forwards a meta-data lookup by key to PublicToolUtil, giving this package one static entry point
 * that needs only a Context.
 */
package com.taltevel.helper.utils;

import android.content.Context;

import com.taldatec.sdk.util.PublicToolUtil;

public class Helper {

    /**
     * Manifest meta-data of the application as a String, or null when the key is absent.
     */
    public static String getMeteDataByKey(Context context, String key) {
        return PublicToolUtil.getMeteDataByKey(context, key);
    }
}
