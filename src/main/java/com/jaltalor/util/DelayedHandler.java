package com.jaltalor.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 延时任务
 */
public class DelayedHandler extends Handler {
    public DelayedHandler() {
        this(Looper.myLooper());
    }

    public DelayedHandler(Looper looper) {
        super(looper);
    }

    public void schedule(Runnable task, long delayMillis) {
        postDelayed(task, delayMillis);
    }

    public void executeDelayed(Runnable task, long delayMillis) {
        schedule(task, delayMillis);
    }

    public void execute(Runnable task) {
        post(task);
    }

    /** Removes the tasks and messages posted with the token; null removes them all. */
    public void cancel(Object token) {
        removeCallbacksAndMessages(token);
    }
}
