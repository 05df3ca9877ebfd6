/*
 * Declares the shared fields and the abstract load, readiness and show contract for ad placements,
 * plus a static debug-toast helper. Subclasses implement requestAd and show, reporting through
 * AdCallback. showDebugToast does nothing unless Logger.enabled is set.
 */
package com.ad;

import android.widget.FrameLayout;
import android.widget.Toast;

import com.jaltalor.game.App;
import com.jaltalor.util.DelayedHandler;
import com.jaltalor.util.Logger;

import java.util.HashMap;
import java.util.Map;

public abstract class AdBase {
    public String placementId;
    public String adUnitId;
    /**
     * Static and never assigned here, so it must be set before showDebugToast runs with logging
     * enabled, or the post throws a NullPointerException.
     */
    public static DelayedHandler dispatcher;
    public static void showDebugToast(String str) {
        if (Logger.enabled) {
            // The toast is handed to the dispatcher instead of being shown on the calling thread,
            // while the log line is written right away.
            dispatcher.post( () -> showToast(str));
            Logger.log(str);
        }
    }
    private static void showToast(String str) {
        Toast.makeText(App.getContext(), str, Toast.LENGTH_SHORT).show();
    }

    protected AdCallback adCallback;
    public abstract void load();
    public abstract boolean isReady();
    public abstract void update();
    public abstract boolean isLoaded();

    public abstract void show(AdCallback callback);
    protected abstract void requestAd(boolean useFormat, AdCallback callback);
    protected String appKey;
    protected boolean loaded;

    protected long timeoutMillis = 30000; // 30 seconds in milliseconds
    protected FrameLayout adContainer;
    protected long expiryMillis;
    protected long lastShowTime;
    protected long lastLoadTime;
    protected boolean showing;
    protected int loadState = 0;
    /**
     * Static, so one map is shared by every instance of every AdBase subclass.
     */
    protected static Map<String, Long> lastShownTimes = new HashMap<>();

}
