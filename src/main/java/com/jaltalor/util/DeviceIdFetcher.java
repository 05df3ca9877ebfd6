/*
 * Queries the advertising device ID with the OAID library on a new background thread and reports
 * it through Callback, treating a null or empty ID as failure. Both outcomes run on that thread,
 * so a caller must move UI work to the main thread. Only the application context is captured, so
 * the thread keeps no activity alive.
 */
package com.jaltalor.util;

import android.content.Context;
import android.text.TextUtils;

import com.github.gzuliyujiang.oaid.DeviceIdentifier;

/**
 * 设备标识获取：在后台线程查询广告标识
 */
public class DeviceIdFetcher {
    public interface Callback {
        void onSuccess(String id);

        void onFailure(String error);
    }

    public void fetch(Context context, Callback callback) {
        Context appContext = context.getApplicationContext();
        new Thread(() -> {
            String id = DeviceIdentifier.getOAID(appContext);
            if (TextUtils.isEmpty(id)) {
                callback.onFailure("no device id");
            } else {
                callback.onSuccess(id);
            }
        }).start();
    }
}
