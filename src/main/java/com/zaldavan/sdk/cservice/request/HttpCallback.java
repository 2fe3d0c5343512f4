package com.zaldavan.sdk.cservice.request;

/**
 * http请求结果回调，stateCode见HttpRequest
 */
public interface HttpCallback<T> {
    void onResponseSuccess(T result);

    void onResponedFail(Throwable throwable, int stateCode);
}
