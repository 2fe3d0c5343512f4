package com.zaldavan.sdk.cservice.constant;

/**
 * 帮助中心"提交问题"入口的显示方式：NORMAL立即显示，WEAK延迟showDelayTime秒后显示
 */
public enum SubmitEntryModelEnum {
    NORMAL,
    WEAK
}
