package com.zaldavan.sdk.cservice.business;

/**
 * 业务请求结果回调
 */
public interface RequestCallback<T> {
    void onSuccess(T result);

    void onFail(String msg, int code);
}
