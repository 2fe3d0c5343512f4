package com.zaldavan.sdk.cservice.request;

import com.zaldavan.sdk.cservice.base.utils.CpLog;

/**
 * 运行任务并记录其抛出的异常
 */
public class RunWrapper implements Runnable {
    private final Runnable runnable;

    public RunWrapper(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        try {
            runnable.run();
        } catch (Throwable e) {
            CpLog.e("error in request thread: " + e);
        }
    }
}
