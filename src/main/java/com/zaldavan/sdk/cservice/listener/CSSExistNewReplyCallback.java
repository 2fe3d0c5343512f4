package com.zaldavan.sdk.cservice.listener;

/**
 * 是否存在新回复的回调，在主线程通知
 */
public interface CSSExistNewReplyCallback {
    void onExistNewReply(boolean exist);
}
