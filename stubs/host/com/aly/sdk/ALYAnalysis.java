package com.aly.sdk;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for the host app's analytics SDK: init makes a user id, getUserId returns it
 * (null before init).
 */
public class ALYAnalysis {
    private static String userId;

    public static synchronized void init(Context context, String appKey) {
        if (userId == null) {
            userId = appKey + "-" + UUID.randomUUID();
        }
    }

    public static synchronized String getUserId() {
        return userId;
    }
}
