package com.zaldavan.sdk.cservice.userdata;

import android.content.Context;
import android.text.TextUtils;

import com.zaldavan.sdk.cservice.base.utils.CpLog;
import com.zaldavan.sdk.cservice.constant.SubmitEntryModelEnum;
import com.zaldavan.sdk.cservice.data.FaqTypeItem;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * SDK的全局数据：产品、用户、界面配置和cp的额外信息
 */
public class GlobalData {
    private static Context context;
    private static String productId;
    private static String userId;
    private static String ggid;
    private static String language = Locale.getDefault().getLanguage();
    private static Map cpInfo;
    private static String uiColor;
    private static SubmitEntryModelEnum submitModel;
    private static int showDelayTime;
    private static List<FaqTypeItem> typeItems;

    /**
     * 保存application context
     */
    public static void cacheContext(Context ctx) {
        if (ctx != null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
    }

    public static Context getContext() {
        return context;
    }

    /**
     * 请求使用context的语言
     */
    public static void setConfig(Context ctx) {
        Locale locale = ctx.getResources().getConfiguration().locale;
        if (locale != null) {
            language = locale.getLanguage();
        }
    }

    public static String getLanguage() {
        return language;
    }

    /**
     * 产品ID和用户ID都存在时才可用，否则记录缺少的参数
     */
    public static boolean isNecessaryParamtersAvailable() {
        if (TextUtils.isEmpty(productId)) {
            CpLog.e("productId is empty, please call initSdk first.");
            return false;
        }
        if (TextUtils.isEmpty(userId)) {
            CpLog.e("userId is empty, please init analysis sdk first.");
            return false;
        }
        return true;
    }

    public static String getProductId() {
        return productId;
    }

    public static void setProductId(String id) {
        productId = id;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static String getGgid() {
        return ggid;
    }

    public static void setGgid(String id) {
        ggid = id;
    }

    public static Map getCpInfo() {
        return cpInfo;
    }

    public static void setCpInfo(Map info) {
        cpInfo = info;
    }

    public static String getUiColor() {
        return uiColor;
    }

    public static void setUiColor(String color) {
        uiColor = color;
    }

    public static SubmitEntryModelEnum getSubmitModel() {
        return submitModel;
    }

    public static void setSubmitModel(SubmitEntryModelEnum model) {
        submitModel = model;
    }

    public static int getShowDelayTime() {
        return showDelayTime;
    }

    public static void setShowDelayTime(int delay) {
        showDelayTime = delay;
    }

    public static List<FaqTypeItem> getTypeItems() {
        return typeItems;
    }

    public static void setTypeItems(List<FaqTypeItem> items) {
        typeItems = items;
    }
}
