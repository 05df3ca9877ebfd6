/*
 * Shows a full-screen splash ad from a mediation SDK inside a given FrameLayout and turns the
 * SDK's listener events into AdCallback calls posted through the inherited dispatcher. show()
 * guards against overlapping loads with the shared loadState and lastLoadTime fields, sizes the ad
 * to the screen and starts the SDK load. Skip, click and dismiss each post load(), which only
 * resets state and clears and hides the container rather than requesting a new ad. isReady,
 * isLoaded and isExpired read the inherited loaded, showing and lastShowTime fields.
 */
package com.ad;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import com.StringDecoder;
import com.jaltalor.game.App;
import com.jaltalor.util.Logger;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.splashad.MMAdSplash;

public class SplashAd extends AdBase {
    protected MMAdSplash splashAd;
    /**
     * The view the SDK renders into. show() does nothing when it is null, and load() empties and
     * hides it.
     */
    private final FrameLayout container;

    public SplashAd(String placementId, String adUnitId, long expiryMillis, FrameLayout container) {
        this.placementId = placementId;
        this.adUnitId = adUnitId;
        this.expiryMillis = expiryMillis;
        this.container = container;
    }

    @Override
    public void show(final AdCallback callback) {
        Logger.info(StringDecoder.decode(new byte[]{}
                , "") + this.placementId + StringDecoder.decode(new byte[]{}, "") + this.adUnitId);
        // With no container, loadState and lastLoadTime stay unchanged, so a later call with a
        // container is not blocked.
        if (this.container == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // A pending load older than the timeout no longer blocks a new one
        if (now - lastLoadTime > timeoutMillis) {
            loadState = 0;
        }
        // For example, if timeoutMillis were 10000 and the last load began 3000 ms ago with
        // loadState 1, this returns; at 12000 ms the state was reset to 0 above, so a new load
        // goes ahead.
        if (loadState == 1) {
            Logger.warn(StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        // The state is marked pending before the SDK call, so another show() within the timeout
        // returns early.
        lastLoadTime = now;
        loadState = 1;
        DisplayMetrics dm = AdManager.getInstance().getActivity().getResources().getDisplayMetrics();
        MMAdConfig adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        // Uses the screen's pixel size so the ad fills the display.
        adConfig.imageHeight = dm.heightPixels;
        adConfig.imageWidth = dm.widthPixels;
        adConfig.splashAdTimeOut = 5000;
        adConfig.setSplashActivity(AdManager.getInstance().getActivity());
        adConfig.setSplashContainer(container);
        // The container is made visible before loading so the SDK can draw into it; load() later
        // hides it again.
        container.setVisibility(View.VISIBLE);
        // Each show() builds a new MMAdSplash, and onCreate() runs before load().
        splashAd = new MMAdSplash(App.getContext(), adUnitId);
        splashAd.onCreate();
        splashAd.load(adConfig, new MMAdSplash.SplashAdInteractionListener() {
            @Override
            public void onAdSkip() {
                Logger.info(StringDecoder.decode(new byte[]{}, ""));
                // Skipping resets the state and closes the callback, both posted through the
                // dispatcher.
                dispatcher.post(this::reloadAfterSkip);
                if (callback != null) {
                    dispatcher.post(callback::onClose);
                }
            }

            private void reloadAfterSkip() {
                load();
            }

            @Override
            public void onError(MMAdError error) {
                Logger.warn(StringDecoder.decode(new byte[]{}, "") + error.errorMessage);
                showing = false;
                // State 3 differs from 1, so the next show() is not blocked; the container is not
                // hidden on this path.
                loadState = 3;
                AdManager2.reportEventWithExtra(adUnitId, 2, error.toString());
                if (callback != null) {
                    dispatcher.post(() -> notifyError(callback, error));
                }
            }

            private static void notifyError(AdCallback callback, MMAdError error) {
                callback.onError(error.errorCode, error.errorMessage);
            }

            @Override
            public void onAdShow() {
                Logger.info(StringDecoder.decode(new byte[]{}, ""));
                showDebugToast(StringDecoder.decode(new byte[]{}, "") + placementId);
                // loaded becomes true only when the ad is actually shown, and isReady() reports
                // this flag.
                loaded = true;
                if (callback != null) {
                    dispatcher.post(() -> notifyShow(callback));
                }
            }

            private static void notifyShow(AdCallback callback) {
                callback.onShow();
            }

            @Override
            public void onAdClicked() {
                Logger.info(StringDecoder.decode(new byte[]{}, ""));
                showing = false;
                loaded = false;
                // A click clears both flags and resets through load(), just like a dismissal.
                dispatcher.post(this::reloadAfterClick);
                AdManager2.reportEvent(adUnitId, 4);
            }

            private void reloadAfterClick() {
                load();
            }

            @Override
            public void onAdDismissed() {
                Logger.warn(StringDecoder.decode(new byte[]{}, ""));
                showing = false;
                loaded = false;
                if (callback != null) {
                    dispatcher.post(() -> notifyDismissed(callback));
                }
                dispatcher.post(this::reloadAfterDismiss);
                AdManager2.reportEvent(adUnitId, 5);
            }

            private static void notifyDismissed(AdCallback callback) {
                callback.onClose();
            }

            private void reloadAfterDismiss() {
                load();
            }
        });
    }

    @Override
    public void update() {
        Logger.info(StringDecoder.decode(new byte[]{}, "") + this.placementId + StringDecoder.decode(new byte[]{}, "") + this.adUnitId);
    }

    @Override
    protected void requestAd(boolean shouldShow, AdCallback callback) {
        Logger.info(StringDecoder.decode(new byte[]{}, "") + this.placementId + StringDecoder.decode(new byte[]{}, "") + this.adUnitId);
        // When shouldShow is false the request only logs; nothing is fetched in advance.
        if (shouldShow) {
            show(callback);
        }
    }

    @Override
    public void load() {
        // Resetting loadState to 0 lets the next show() proceed without waiting for the timeout.
        loadState = 0;
        loaded = false;
        if (container != null) {
            container.removeAllViews();
            container.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean isReady() {
        return this.loaded;
    }

    public boolean isExpired() {
        long now = System.currentTimeMillis();
        // A lastShowTime of 0 counts as never shown, so the ad is not expired.
        if (lastShowTime > 0 && now - lastShowTime > expiryMillis) {
            Logger.warn(StringDecoder.decode(new byte[]{}, "") + adUnitId);
            return true;
        }
        return false;
    }

    @Override
    public boolean isLoaded() {
        // Returns the showing flag, which is cleared first once the ad has expired.
        if (isExpired()) {
            showing = false;
        }
        return showing;
    }
}
