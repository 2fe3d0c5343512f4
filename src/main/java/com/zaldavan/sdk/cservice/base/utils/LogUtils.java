package com.zaldavan.sdk.cservice.base.utils;

import com.zaldavan.sdk.BuildConfig;

/**
 * 内部调试日志，仅在BuildConfig.LOG_DEBUG时输出
 */
public class LogUtils {
    public static void i(String msg) {
        if (BuildConfig.LOG_DEBUG) {
            CpLog.i(msg);
        }
    }
}
