/*
 * Sends info, warning and error messages to Android's Log under one fixed tag shared by all three
 * methods.
 */
package com.zaldavan.sdk.cservice.base.utils;

import android.util.Log;

/**
 * 日志工具类
 *
 */

public class CpLog {

    private static final String TAG = "cssdk_2.1.1.8";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }


    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

}
