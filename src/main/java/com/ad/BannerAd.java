/*
 * Loads and shows a single banner ad through the mediation SDK inside a container supplied by the
 * caller. show() displays the held ad when isLoaded() reports one; otherwise it calls
 * requestAd(true, …), whose load listener stores the first ad returned, sets loadState to 2 and
 * posts show() again. Inherited flags tie these paths together: showing means an ad is held and
 * not expired, loaded is what isReady() returns, and loadState stops requests from overlapping.
 * Clicks and dismissals post load(), which clears the flags so the next show() or update() fetches
 * a new ad.
 */
package com.ad;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.StringDecoder;
import com.renbezo.view.AdContentFrame;
import com.jaltalor.game.App;
import com.jaltalor.util.Logger;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.bannermimo.MMAdBanner;
import com.xiaomi.ad.mediation.bannermimo.MMBannerAd;

import java.util.List;

/**
 * Banner 广告实现类
 */
public class BannerAd extends AdBase {
    /**
     * Ad returned by the last successful load; requestAd destroys and nulls it before each new
     * request, and show() requests again when it is null.
     */
    protected MMBannerAd bannerAd;
    /**
     * A new loader is created for every request; only its load listener writes bannerAd.
     */
    protected MMAdBanner adBanner;
    private final FrameLayout container;
    /**
     * Created once and reused across requests: it is handed to the SDK config as the banner
     * container and is added to the host container when shown.
     */
    private final AdContentFrame bannerView;

    public BannerAd(String placementId, String adUnitId,
                    long expiryMillis, FrameLayout container) {
        this.placementId = placementId;
        this.adUnitId = adUnitId;
        this.expiryMillis = expiryMillis;
        this.container = container;
        this.bannerView = new AdContentFrame(App.getContext());
        this.container.setPadding(0, 0, 0, 0);
    }

    @Override
    public void show(AdCallback callback) {
        this.adCallback = callback;
        Logger.e(StringDecoder.decode(new byte[]{}, "") + this.placementId + StringDecoder.decode(new byte[]{}, "") + this.adUnitId);
        if (this.container == null) {
            Logger.e(StringDecoder.decode(new byte[]{}, "") + this.placementId + StringDecoder.decode(new byte[]{}, "") + this.adUnitId + StringDecoder.decode(new byte[]{}, ""));
            return;
        }

        // isLoaded() also applies expiry, so a stale ad takes this path, and the request it starts
        // calls show() again once an ad arrives.
        if (!isLoaded()) {
            Logger.e(StringDecoder.decode(new byte[]{}, ""));
            requestAd(true, callback);
            return;
        }

        Logger.e(StringDecoder.decode(new byte[]{}, ""));

        if (this.bannerAd != null && this.bannerView != null) {
            Logger.e(StringDecoder.decode(new byte[]{}, ""));
            // Clearing first detaches bannerView if an earlier show left it attached, because
            // addView throws when the child already has a parent.
            this.container.removeAllViews();
            this.container.setVisibility(View.VISIBLE);
            this.bannerView.setVisibility(View.VISIBLE);
            this.container.addView(this.bannerView);
            Logger.e(StringDecoder.decode(new byte[]{}, ""));
            this.bannerAd.show(new MMBannerAd.AdBannerActionListener() {
                @Override
                public void onAdShow() {
                    Logger.e(StringDecoder.decode(new byte[]{}, ""));
                    // loaded is also set right after show() returns below, so isReady() can turn
                    // true before the SDK reports the impression.
                    BannerAd.this.loaded = true;
                    BannerAd.this.resetView();
                    BannerAd.this.container.setPadding(0, 0, 0, 0);
                    if (BannerAd.this.adCallback != null) {
                        BannerAd.dispatcher.post(() -> notifyShow());
                    }
                }

                private void notifyShow() {
                    BannerAd.this.adCallback.onShow();
                }

                @Override
                public void onAdClicked() {
                    Logger.e(StringDecoder.decode(new byte[]{}, ""));
                    BannerAd.this.showing = false;
                    BannerAd.this.loaded = false;
                    BannerAd.dispatcher.post(() -> reloadOnClick());
                    AdManager2.reportEvent(BannerAd.this.adUnitId, 4);
                }

                private void reloadOnClick() {
                    BannerAd.this.load();
                }

                @Override
                public void onAdDismissed() {
                    Logger.e(StringDecoder.decode(new byte[]{}, ""));
                    BannerAd.this.showing = false;
                    BannerAd.this.loaded = false;
                    BannerAd.dispatcher.post(() -> reloadOnDismiss());
                    AdManager2.reportEvent(BannerAd.this.adUnitId, 5);
                }

                private void reloadOnDismiss() {
                    BannerAd.this.load();
                }

                // Clears showing so the next isLoaded() check requests again, but leaves loaded
                // unchanged.
                @Override
                public void onAdRenderFail(int errorCode, String message) {
                    Logger.e(StringDecoder.decode(new byte[]{}, "") + errorCode + StringDecoder.decode(new byte[]{}, "") + message);
                    BannerAd.this.showing = false;
                    AdManager2.reportEventWithExtra(BannerAd.this.adUnitId, 2, message);
                    if (BannerAd.this.adCallback != null) {
                        BannerAd.dispatcher.post(() -> notifyRenderError(errorCode, message));
                    }
                }

                private void notifyRenderError(int errorCode, String message) {
                    BannerAd.this.adCallback.onError(errorCode, message);
                }
            });
            this.loaded = true;
        } else {
            requestAd(true, callback);
        }
    }

    /**
     * Refreshes only when no usable ad is held, and never displays the result, because it passes
     * immediate false and no callback.
     */
    @Override
    public void update() {
        Logger.d(StringDecoder.decode(new byte[]{}, "") + this.placementId + StringDecoder.decode(new byte[]{}, "") + this.adUnitId);
        long currentTime = System.currentTimeMillis();
        // Throttle: with lastLoadTime 1000 and a current time of 1500, the call returns here
        // unless timeoutMillis is at most 500.
        if (currentTime - this.lastLoadTime < timeoutMillis) {
            Logger.w(StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        if (!this.isLoaded()) {
            // Resetting loadState lets requestAd go ahead even if an earlier request never
            // finished, and dropping adCallback keeps later show events from reaching an old
            // caller.
            this.loadState = 0;
            this.lastLoadTime = currentTime;
            this.showing = false;
            this.adCallback = null;
            Logger.d(StringDecoder.decode(new byte[]{}, ""));
            this.requestAd(false, null);
        } else {
            Logger.d(StringDecoder.decode(new byte[]{}, ""));
        }
    }

    @Override
    protected void requestAd(boolean immediate, AdCallback callback) {
        Logger.d(StringDecoder.decode(new byte[]{}, "") + this.placementId + StringDecoder.decode(new byte[]{}, "") + this.adUnitId);

        long currentTime = System.currentTimeMillis();
        // A request older than timeoutMillis counts as abandoned and stops blocking; a younger
        // request still loading turns this call into a no-op.
        if (currentTime - this.lastLoadTime > timeoutMillis) {
            this.loadState = 0;
        }
        // 正在加载中，不重复请求
        if (this.loadState == 1) {
            Logger.d(StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        // The timestamp is taken only when a request really starts, so no-op calls do not extend
        // the throttle window.
        this.lastLoadTime = currentTime;

        // Destroying the previous ad first means at most one SDK ad is held at a time.
        if (this.bannerAd != null) {
            this.bannerAd.destroy();
            this.bannerAd = null;
        }
        if (this.container != null) {
            this.container.removeAllViews();
        }

        final MMAdConfig adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        adConfig.viewWidth = 600;
        adConfig.viewHeight = 90;
        this.bannerView.removeAllViews();
        adConfig.setBannerContainer(this.bannerView);
        adConfig.setBannerActivity(AdManager.getInstance().getActivity());
        // Set before load() starts, so a call arriving while this request runs sees state 1 and
        // returns.
        this.loadState = 1;

        this.adBanner = new MMAdBanner(AdManager.getInstance().getActivity(), this.adUnitId);
        this.adBanner.onCreate();

        this.adBanner.load(adConfig, new MMAdBanner.BannerAdListener() {
            @Override
            public void onBannerAdLoaded(List<MMBannerAd> list) {
                Logger.d(StringDecoder.decode(new byte[]{}, ""));
                // An empty or null list is handled like a load error: loadState 3, event 2 and
                // onError(-1, …) to the caller.
                if (list == null || list.isEmpty()) {
                    Logger.d(StringDecoder.decode(new byte[]{}, ""));
                    BannerAd.this.showing = false;
                    BannerAd.this.loadState = 3;
                    AdManager2.reportEventWithExtra(BannerAd.this.adUnitId, 2, StringDecoder.decode(new byte[]{}, ""));
                    if (callback != null) {
                        BannerAd.dispatcher.post(() -> reportLoadFail(callback));
                    }
                    return;
                }

                BannerAd.this.showing = true;
                BannerAd.this.bannerAd = list.get(0);

                Logger.d(StringDecoder.decode(new byte[]{}, "") + BannerAd.this.bannerAd.toString());
                // 广告描述中含有特定标记时视为无效
                if (BannerAd.this.bannerAd.toString().contains(StringDecoder.decode(new byte[]{}, ""))) {
                    // The rejected ad stays in bannerAd, but with showing false the next show()
                    // requests again and destroys it.
                    BannerAd.this.showing = false;
                    BannerAd.this.loadState = 3;
                    if (callback != null) {
                        BannerAd.dispatcher.post(() -> reportBadAd(callback));
                    }
                    return;
                }

                // lastShowTime is stamped when the ad arrives, so expiry counts from load time,
                // not from display.
                BannerAd.this.loadState = 2;
                BannerAd.this.lastShowTime = System.currentTimeMillis();
                AdManager2.reportEvent(BannerAd.this.adUnitId, 1);

                // 调用加载成功回调
                if (callback != null) {
                    BannerAd.dispatcher.post(callback::onLoaded);
                }

                // onLoaded is posted before show(), so the caller hears of the load first, as long
                // as the dispatcher runs posts in order.
                if (immediate) {
                    BannerAd.dispatcher.post(() -> showAd(callback));
                }
            }

            private static void reportLoadFail(AdCallback callback) {
                // 没有返回广告数据
                callback.onError(-1, StringDecoder.decode(new byte[]{}, ""));
            }

            private void reportBadAd(AdCallback callback) {
                callback.onError(-1, StringDecoder.decode(new byte[]{}, "") + BannerAd.this.bannerAd.toString() + StringDecoder.decode(new byte[]{}, ""));
            }

            private void showAd(AdCallback callback) {
                BannerAd.this.show(callback);
            }

            @Override
            public void onBannerAdLoadError(MMAdError error) {
                Logger.e(StringDecoder.decode(new byte[]{}, "") + error);
                // bannerAd was cleared before the request, so after this failure show() will
                // request again.
                BannerAd.this.showing = false;
                BannerAd.this.loadState = 3;
                AdManager2.reportEventWithExtra(BannerAd.this.adUnitId, 2, error.toString());
                if (callback != null) {
                    BannerAd.dispatcher.post(() -> reportError(callback, error));
                }
            }

            private static void reportError(AdCallback callback, MMAdError error) {
                callback.onError(error.errorCode, error.errorMessage);
            }
        });
    }

    /**
     * Starts no request itself; it only resets state so that a later show() or update() loads
     * again.
     */
    @Override
    public void load() {
        this.loadState = 0;
        this.loaded = false;
        if (this.container != null) {
            this.container.removeAllViews();
            this.container.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reports loaded, which is set on display, so an ad that has loaded but was not yet shown
     * returns false.
     */
    @Override
    public boolean isReady() {
        return this.loaded;
    }

    public boolean isExpired() {
        long currentTime = System.currentTimeMillis();
        // A lastShowTime of 0 means nothing has loaded, so it never expires; with expiryMillis
        // 30000, an ad loaded at 10000 is expired at 45000 because 35000 exceeds 30000.
        if ((this.lastShowTime > 0) && ((currentTime - this.lastShowTime) > this.expiryMillis)) {
            Logger.e(StringDecoder.decode(new byte[]{}, "") + this.adUnitId);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Side effect: an expired ad clears showing, so the next show() requests a new one.
     */
    @Override
    public boolean isLoaded() {
        if (this.isExpired()) {
            this.showing = false;
        }
        return this.showing;
    }

    /**
     * Called from onAdShow to reset the inner frame's padding and set a white background behind
     * the displayed banner.
     */
    protected void resetView() {
        bannerView.setPadding(0, 0, 0, 0);
        bannerView.setBackgroundColor(Color.WHITE);
    }
}
