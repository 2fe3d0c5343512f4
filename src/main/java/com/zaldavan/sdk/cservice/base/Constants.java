package com.zaldavan.sdk.cservice.base;

/**
 * 常量
 */
public class Constants {
    public static final String FeedBack_GameAccountId = "feedback_game_account_id";
    public static final String FeedBack_Scene = "feedback_scene";
    public static final String FeedBack_CustomParams = "feedback_custom_params";
    /**
     * 上传图片结果中图片名列表的key
     */
    public static final String JSON_PICNAME = "picNames";
}
