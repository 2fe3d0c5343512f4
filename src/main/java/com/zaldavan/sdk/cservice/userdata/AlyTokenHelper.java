package com.zaldavan.sdk.cservice.userdata;

import com.aly.sdk.ALYAnalysis;

/**
 * 统计SDK相关：检测库是否存在，从中读取用户ID
 */
public class AlyTokenHelper {
    public static boolean isExistAlyLib() {
        try {
            Class.forName("com.aly.sdk.ALYAnalysis");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * 刷新用户ID
     */
    public static void freshPramaters() {
        GlobalData.setUserId(ALYAnalysis.getUserId());
    }
}
