package com.zaldavan.sdk.cservice.userdata;

import com.aas.sdk.AASdk;

/**
 * 账号SDK相关：检测库是否存在，从中读取GGID
 */
public class AASHelper {
    public static boolean isExistAASLib() {
        try {
            Class.forName("com.aas.sdk.AASdk");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static void freshGgid() {
        GlobalData.setGgid(AASdk.getGgid());
    }
}
