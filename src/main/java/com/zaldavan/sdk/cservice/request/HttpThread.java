package com.zaldavan.sdk.cservice.request;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 共享的网络请求线程池
 */
public class HttpThread {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        POOL.execute(runnable);
    }
}
