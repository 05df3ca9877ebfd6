/*
 * Loads and shows one full-screen interstitial ad through the mediation SDK for a single ad unit.
 * show() uses a cached ad when isLoaded() says one is held and not expired; otherwise it calls
 * requestAd(true, …), whose load-success callback posts show() again. update() refreshes the cache
 * in the background, throttled by timeoutMillis. State inherited from AdBase ties the steps
 * together: loadState (0 idle, 1 loading, 2 loaded, 3 failed) guards against overlapping loads,
 * and showing marks that an ad is cached. Listener callbacks post the user's AdCallback methods
 * through dispatcher and report numeric event codes to AdManager2.
 */
package com.ad;

import com.StringDecoder;
import com.jaltalor.util.Logger;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMAdFullScreenInterstitial;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;

/**
 * 插屏广告槽（全屏插屏广告）
 */
public class InterstitialAdSlot extends AdBase {

    /**
     * Static, so every InterstitialAdSlot shares these flags; this class only ever clears them, in
     * onAdClicked, and picks which one by useInsertMode.
     */
    static boolean globalAdLocked = false;
    static boolean insertAdLocked = false;

    private MMAdFullScreenInterstitial interstitialLoader;
    private MMFullScreenInterstitialAd fullScreenAd;
    private boolean useInsertMode;

    public InterstitialAdSlot(String placementId, String adUnitId, long expiryMillis, boolean insertMode) {
        this.placementId = placementId;
        this.adUnitId = adUnitId;
        this.expiryMillis = expiryMillis;
        this.useInsertMode = insertMode;
    }

    @Override
    public void show(final AdCallback callback) {
        this.adCallback = callback;
        Logger.log(StringDecoder.decode(new byte[]{}, "") + placementId + StringDecoder.decode(new byte[]{}, "") + adUnitId);

        // Falling through either else branch returns early, so the trailing loaded = true runs
        // only after showAd has been called.
        if (fullScreenAd != null) {
            if (isLoaded()) {
                // 广告已缓存，直接展示
                fullScreenAd.setInteractionListener(new MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener() {

                    // 广告点击
                    @Override
                    public void onAdClicked(MMFullScreenInterstitialAd ad) {
                        Logger.log(StringDecoder.decode(new byte[]{}, ""));
                        // Clearing showing stops isLoaded() from offering this already-used ad
                        // again.
                        showing = false;
                        loaded = false;
                        AdManager2.reportEvent(adUnitId, 4);
                        if (adCallback != null) {
                            dispatcher.post(() -> notifyClicked());
                        }
                        if (useInsertMode) {
                            insertAdLocked = false;
                        } else {
                            globalAdLocked = false;
                        }
                        // The 500 ms delay lets the click finish before the reload. Note that
                        // load() here only resets loadState and loaded; a new ad is fetched later
                        // by update() or show().
                        dispatcher.postDelayed(() -> reloadSlotAfterClick(), 500L);
                    }

                    private void notifyClicked() {
                        adCallback.onClick();
                    }

                    private void reloadSlotAfterClick() {
                        AdManager.getInstance().scheduleRetry();
                        load();
                    }

                    // 广告播放完成
                    @Override
                    public void onAdVideoComplete(MMFullScreenInterstitialAd ad) {
                        Logger.log(StringDecoder.decode(new byte[]{}, ""));
                    }

                    // 广告关闭
                    @Override
                    public void onAdClosed(MMFullScreenInterstitialAd ad) {
                        Logger.log(StringDecoder.decode(new byte[]{}, ""));
                        showing = false;
                        loaded = false;
                        // The slot is reset before code 5 is reported and before onClose is
                        // posted. Both run through dispatcher, so the reset is queued ahead of the
                        // user callback.
                        dispatcher.post(() -> reloadSlotAfterClose());
                        AdManager2.reportEvent(adUnitId, 5);
                        if (adCallback != null) dispatcher.post(() -> notifyClosed());
                    }

                    private void reloadSlotAfterClose() {
                        AdManager.getInstance().scheduleRetry();
                        load();
                    }

                    private void notifyClosed() {
                        adCallback.onClose();
                    }

                    // 广告跳过
                    @Override
                    public void onAdVideoSkipped(MMFullScreenInterstitialAd ad) {
                        dispatcher.post(() -> reloadSlot());
                        Logger.log(StringDecoder.decode(new byte[]{}, ""));
                    }

                    private void reloadSlot() {
                        load();
                    }

                    // 广告渲染失败
                    @Override
                    public void onAdRenderFail(MMFullScreenInterstitialAd ad, int errCode, String errMsg) {
                        Logger.log(StringDecoder.decode(new byte[]{}, "") + errCode + StringDecoder.decode(new byte[]{}, "") + errMsg);
                        showing = false;
                        // Unlike the click and close paths, loaded and loadState are left
                        // untouched here; only showing is cleared.
                        AdManager2.reportEventWithExtra(adUnitId, 2, errMsg);
                        if (adCallback != null) dispatcher.post(() -> notifyRenderFail(errCode, errMsg));
                    }

                    private void notifyRenderFail(int errCode, String errMsg) {
                        adCallback.onError(errCode, errMsg);
                    }

                    // 广告显示
                    @Override
                    public void onAdShown(MMFullScreenInterstitialAd ad) {
                        Logger.log(StringDecoder.decode(new byte[]{}, ""));
                        AdBase.showDebugToast(StringDecoder.decode(new byte[]{}, "") + placementId);
                        loaded = true;
                        AdManager2.reportEvent(adUnitId, 3);
                        if (adCallback != null) dispatcher.post(() -> notifyShown());
                    }

                    private void notifyShown() {
                        adCallback.onShow();
                    }
                });
                fullScreenAd.showAd(AdManager.getInstance().getActivity());
            } else {
                // 广告未缓存，加载后再展示
                requestAd(true, callback);
                return;
            }
        } else {
            // 尚无广告，加载后再展示
            requestAd(true, callback);
            return;
        }
        // Marks the slot ready as soon as showAd is called, without waiting for onAdShown.
        loaded = true;
    }

    @Override
    public void update() {
        Logger.log(StringDecoder.decode(new byte[]{}, "") + placementId + StringDecoder.decode(new byte[]{}, "") + adUnitId);

        long now = System.currentTimeMillis();
        // Throttle: with a timeoutMillis of 30000 and a last load 10000 ms ago, 10000 < 30000, so
        // the call returns without loading.
        if (now - lastLoadTime < timeoutMillis) {
            Logger.log(StringDecoder.decode(new byte[]{}, ""));
            return;
        }

        if (!isLoaded()) {
            // Resets loadState so the loading guard in requestAd cannot block this refresh. It
            // also drops any pending callback, so no earlier caller is notified by a background
            // load.
            loadState = 0;
            lastLoadTime = now;
            showing = false;
            adCallback = null;
            Logger.log(StringDecoder.decode(new byte[]{}, ""));
            requestAd(false, null);
        } else {
            Logger.log(StringDecoder.decode(new byte[]{}, ""));
        }
    }

    @Override
    protected void requestAd(boolean showAfterLoad, final AdCallback callback) {
        Logger.log(StringDecoder.decode(new byte[]{}, "") + placementId + StringDecoder.decode(new byte[]{}, "") + adUnitId);

        long now = System.currentTimeMillis();
        // A load that has been in state 1 for longer than timeoutMillis is treated as abandoned,
        // so a stalled SDK request cannot block later requests for good.
        if (now - lastLoadTime > timeoutMillis) {
            loadState = 0;
        }
        // 1 表示正在加载
        if (loadState == 1) {
            Logger.log(StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        // Set before the request starts, so a second call within timeoutMillis is rejected by the
        // state-1 guard.
        lastLoadTime = now;

        {
            MMAdConfig adConfig = new MMAdConfig();
            adConfig.supportDeeplink = true;
            adConfig.imageWidth = 1080;
            adConfig.imageHeight = 1920;
            adConfig.viewWidth = 1080;
            adConfig.viewHeight = 1920;
            adConfig.interstitialOrientation = MMAdConfig.Orientation.ORIENTATION_VERTICAL;
            adConfig.setInsertActivity(AdManager.getInstance().getActivity());
            loadState = 1;
            // A new loader is built for each request and onCreate() must run before load(); it
            // uses the current activity from AdManager.
            interstitialLoader = new MMAdFullScreenInterstitial(AdManager.getInstance().getActivity(), adUnitId);
            interstitialLoader.onCreate();

            interstitialLoader.load(adConfig, new MMAdFullScreenInterstitial.FullScreenInterstitialAdListener() {

                @Override
                public void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd adData) {
                    Logger.log(StringDecoder.decode(new byte[]{}, ""));
                    loadState = 2;
                    fullScreenAd = adData;
                    showing = true;
                    AdManager2.reportEvent(adUnitId, 1);
                    // Although named as a show time, this records when the ad finished loading,
                    // and isExpired() measures the cache age from it.
                    lastShowTime = System.currentTimeMillis();
                    // onLoaded is posted before the optional show(), and the dispatcher keeps that
                    // order, so the caller hears about the load first.
                    if (callback != null) dispatcher.post(() -> callback.onLoaded());
                    if (showAfterLoad) dispatcher.post(() -> showFromLoad(callback));
                }

                private void showFromLoad(AdCallback callback) {
                    show(callback);
                }

                @Override
                public void onFullScreenInterstitialAdLoadError(MMAdError err) {
                    Logger.log(StringDecoder.decode(new byte[]{}, "") + err);
                    loadState = 3;
                    showing = false;
                    // Reports code 2, the same code used for render failures, with the SDK error
                    // message as the extra.
                    AdManager2.reportEventWithExtra(adUnitId, 2, err.errorMessage);
                    if (callback != null) dispatcher.post(() -> notifyLoadError(callback, err));
                }

                private static void notifyLoadError(AdCallback callback, MMAdError err) {
                    callback.onError(err.errorCode, err.errorMessage);
                }
            });
        }
    }

    @Override
    public void load() {
        // Only resets state: setting loadState to 0 lets the next requestAd start even if an
        // earlier load is still running.
        loadState = 0;
        loaded = false;
    }

    @Override
    public boolean isReady() {
        return loaded;
    }

    public boolean isExpired() {
        long now = System.currentTimeMillis();
        // A lastShowTime of 0 means nothing has loaded yet, which counts as not expired. With an
        // expiryMillis of 3600000, an ad loaded 3700000 ms ago is expired.
        if (lastShowTime > 0 && now - lastShowTime > expiryMillis) {
            Logger.warn(StringDecoder.decode(new byte[]{}, "") + adUnitId);
            return true;
        }
        return false;
    }

    @Override
    public boolean isLoaded() {
        if (isExpired()) {
            // An expired ad is dropped by clearing showing, so show() loads a fresh one instead of
            // showing the stale one.
            showing = false;
        }
        return showing;
    }
}
