/*
 * Wraps one reward video ad unit of the Xiaomi mediation SDK behind the AdBase interface.
 * requestAd builds a screen-sized config and loads a fresh ad. On success it stores the ad, marks
 * it available and, when asked, posts a call back into show. show attaches a listener that reports
 * each playback event, forwards it to the stored callback through the dispatcher and resets the
 * flags; close, reward and skip each post load(), which only clears state. update and requestAd
 * share lastLoadTime, loadState and timeoutMillis so that a new request is skipped while one
 * started within timeoutMillis is still marked running, and isExpired ages a loaded ad out after
 * expiryMillis.
 */
package com.ad;

import android.util.DisplayMetrics;

import com.StringDecoder;
import com.jaltalor.game.App;
import com.jaltalor.util.Logger;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

public class RewardVideoAd extends AdBase {
    /**
     * The ad returned by the last successful load. requestAd destroys and nulls it before each new
     * request, so it is null while a load is in flight or after one failed.
     */
    private MMRewardVideoAd rewardVideoAd;

    public RewardVideoAd(String placementId, String adUnitId, long expiryMillis) {
        this.placementId = placementId;
        this.adUnitId = adUnitId;
        this.expiryMillis = expiryMillis;
    }

    @Override
    public void show(AdCallback callback) {
        // Stored in the shared field because the listener below reads adCallback when each event
        // fires, so a later show, or update setting it to null, changes or silences who gets
        // notified.
        adCallback = callback;
        Logger.debug(StringDecoder.decode(new byte[]{}, "")
                + placementId
                + StringDecoder.decode(new byte[]{}, "")
                + adUnitId);
        if (rewardVideoAd != null) {
            // An expired or already shown ad counts as not loaded. requestAd(true, ...) then
            // fetches a new one and, once loaded, posts a call back into show with the same
            // callback.
            if (!isLoaded()) {
                requestAd(true, callback);
                return;
            }
            rewardVideoAd.setInteractionListener(new MMRewardVideoAd.RewardVideoAdInteractionListener() {
                @Override
                public void onAdShown(MMRewardVideoAd mmRewardVideoAd) {
                    Logger.info(StringDecoder.decode(new byte[]{}, ""));
                    AdBase.showDebugToast(StringDecoder.decode(new byte[]{}, "") + placementId);
                    // Clearing showing makes isLoaded false, so the same ad is not shown twice;
                    // loaded stays true so isReady reports that an ad was shown.
                    showing = false;
                    loaded = true;
                    AdManager2.reportEvent(adUnitId, 3);
                    if (adCallback != null) {
                        dispatcher.post(this::notifyShown);
                    }
                }

                private void notifyShown() {
                    adCallback.onShow();
                }

                @Override
                public void onAdClicked(MMRewardVideoAd mmRewardVideoAd) {
                    Logger.info(StringDecoder.decode(new byte[]{}, ""));
                    AdManager2.reportEvent(adUnitId, 4);
                    if (adCallback != null) {
                        dispatcher.post(this::notifyClicked);
                    }
                    AdManager.getInstance().scheduleRetry();
                }

                private void notifyClicked() {
                    adCallback.onClick();
                }

                @Override
                public void onAdError(MMRewardVideoAd mmRewardVideoAd, final MMAdError mmAdError) {
                    Logger.info(StringDecoder.decode(new byte[]{}, ""));
                    showing = false;
                    AdManager2.reportEventWithExtra(adUnitId, 2, mmAdError.toString());
                    if (adCallback != null) {
                        dispatcher.post(() -> notifyError(mmAdError));
                    }
                    AdManager.getInstance().openSettings();
                }

                private void notifyError(final MMAdError mmAdError) {
                    adCallback.onError(mmAdError.errorCode, mmAdError.errorMessage);
                }

                @Override
                public void onAdVideoComplete(MMRewardVideoAd mmRewardVideoAd) {
                    Logger.debug(StringDecoder.decode(new byte[]{}, ""));
                }

                @Override
                public void onAdClosed(MMRewardVideoAd mmRewardVideoAd) {
                    Logger.debug(StringDecoder.decode(new byte[]{}, ""));
                    loaded = false;
                    showing = false;
                    // Posted before the close callback, so load() clears loaded and loadState
                    // first. The next update or show then issues a fresh request, since load()
                    // itself requests nothing.
                    dispatcher.post(this::reloadAfterClose);
                    AdManager2.reportEvent(adUnitId, 5);
                    if (adCallback != null) {
                        dispatcher.post(this::notifyClosed);
                    }
                    AdManager.getInstance().scheduleRetry();
                }

                private void reloadAfterClose() {
                    load();
                }

                private void notifyClosed() {
                    adCallback.onClose();
                }

                @Override
                public void onAdReward(MMRewardVideoAd mmRewardVideoAd, MMAdReward mmAdReward) {
                    Logger.info(StringDecoder.decode(new byte[]{}, ""));
                    showing = false;
                    dispatcher.post(this::reloadAfterReward);
                    // The 200 passed here matches the rewardCount set in requestAd.
                    App.getInstance().setData(200, 0);
                }

                private void reloadAfterReward() {
                    load();
                }

                @Override
                public void onAdVideoSkipped(MMRewardVideoAd mmRewardVideoAd) {
                    Logger.info(StringDecoder.decode(new byte[]{}, ""));
                    showing = false;
                    dispatcher.post(this::reloadAfterSkip);
                }

                private void reloadAfterSkip() {
                    load();
                }
            });
            // loaded is set right after showAd returns, without waiting for onAdShown.
            rewardVideoAd.showAd(AdManager.getInstance().getActivity());
            loaded = true;
        } else {
            requestAd(true, callback);
        }
    }

    @Override
    public void update() {
        Logger.debug(StringDecoder.decode(new byte[]{}, "") + placementId + StringDecoder.decode(new byte[]{}, "") + adUnitId);
        long now = System.currentTimeMillis();
        // A request made less than timeoutMillis ago, whether it succeeded or is still running,
        // stops this check. A load error resets lastLoadTime to 0, which lets the next update
        // retry at once.
        if (now - lastLoadTime < timeoutMillis) {
            Logger.warn(StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        if (!isLoaded()) {
            // With no usable ad, state and the stored callback are cleared and a background load
            // is requested with show false and no callback, so a finished preload notifies nobody
            // and does not auto-show.
            loadState = 0;
            lastLoadTime = now;
            showing = false;
            adCallback = null;
            Logger.trace(StringDecoder.decode(new byte[]{}, "") + adUnitId);
            requestAd(false, null);
        } else {
            Logger.trace(StringDecoder.decode(new byte[]{}, "") + adUnitId);
        }
    }

    @Override
    protected void requestAd(final boolean show, final AdCallback callback) {
        Logger.debug(StringDecoder.decode(new byte[]{}, "") + placementId + StringDecoder.decode(new byte[]{}, "") + adUnitId);
        long now = System.currentTimeMillis();
        // A load still marked running after timeoutMillis is treated as lost. With timeoutMillis
        // 30000 and the last request 45000 ms ago, state 1 is reset to 0 and a new request goes
        // out; at 10000 ms the check below returns early.
        if (now - lastLoadTime > timeoutMillis) {
            loadState = 0;
        }
        // state 1: a load is already running
        if (loadState == 1) {
            Logger.trace(StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        // Stamped before the SDK call so update throttles against this request.
        lastLoadTime = now;
        if (rewardVideoAd != null) {
            rewardVideoAd.destroy();
            rewardVideoAd = null;
        }
        DisplayMetrics dm = AdManager.getInstance().getActivity().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        float pixelDpi = dm.density;

        MMAdConfig adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        // The config takes dp rather than pixels: a 1080 px wide screen at density 2.75 gives
        // 392.7, which the int cast truncates to 392.
        adConfig.imageWidth = (int) (screenWidth / pixelDpi);
        adConfig.imageHeight = (int) (screenHeight / pixelDpi);

        adConfig.viewWidth = (int) (screenWidth / pixelDpi);
        adConfig.viewHeight = (int) (screenHeight / pixelDpi);
        adConfig.rewardCount = 200;
        adConfig.rewardName = StringDecoder.decode(new byte[]{}, "");
        adConfig.userId = AdSettings.cachedPackageName;
        adConfig.setRewardVideoActivity(AdManager.getInstance().getActivity());
        // Set just before load so that a second request arriving before the listener fires returns
        // early.
        loadState = 1;
        MMAdRewardVideo video = new MMAdRewardVideo(AdManager.getInstance().getActivity(), adUnitId);
        video.onCreate();
        video.load(adConfig, new MMAdRewardVideo.RewardVideoAdListener() {
            @Override
            public void onRewardVideoAdLoaded(MMRewardVideoAd mmRewardVideoAd) {
                Logger.info(StringDecoder.decode(new byte[]{}, ""));
                loadState = 2;
                rewardVideoAd = mmRewardVideoAd;
                // showing here means an unshown ad is ready, since isLoaded returns it.
                // lastShowTime stamps the load time that isExpired measures from.
                showing = true;
                lastShowTime = System.currentTimeMillis();
                AdManager2.reportEvent(adUnitId, 1);
                if (callback != null) {
                    dispatcher.post(callback::onLoaded);
                }
                if (show) {
                    // Only show() passes true. The call is posted after onLoaded, and it goes back
                    // through show, which attaches the listener and plays the ad.
                    dispatcher.post(() -> showAfterLoad(callback));
                }
            }

            private void showAfterLoad(AdCallback adCallback) {
                show(adCallback);
            }

            @Override
            public void onRewardVideoAdLoadError(MMAdError mmAdError) {
                Logger.info(StringDecoder.decode(new byte[]{}, "") + mmAdError);
                // Zeroing lastLoadTime lifts update's throttle. State 3 is not 1, so requestAd
                // will not skip the next attempt either.
                lastLoadTime = 0;
                loadState = 3;
                showing = false;
                AdManager2.reportEventWithExtra(adUnitId, 2, mmAdError.toString());
                if (callback != null) {
                    dispatcher.post(() -> notifyLoadError(callback, mmAdError));
                }
            }

            private static void notifyLoadError(AdCallback adCallback, MMAdError mmAdError) {
                adCallback.onError(mmAdError.errorCode, mmAdError.errorMessage);
            }
        });
    }

    @Override
    public boolean isLoaded() {
        // Once expired, showing is cleared and stays false until a new load sets it again.
        if (isExpired()) {
            showing = false;
        }
        return showing;
    }

    @Override
    public boolean isReady() {
        return loaded;
    }

    public boolean isExpired() {
        long now = System.currentTimeMillis();
        // A lastShowTime of 0 means no ad was ever loaded, which never counts as expired. With
        // expiryMillis 3600000 and a load 2 hours ago, 7200000 > 3600000, so the ad is expired.
        if (lastShowTime > 0 && (now - lastShowTime > expiryMillis)) {
            Logger.info(StringDecoder.decode(new byte[]{}, "") + adUnitId);
            return true;
        }
        return false;
    }


    @Override
    public void load() {
        // Only resets flags and never contacts the SDK; the old ad object stays until requestAd
        // destroys it.
        loaded = false;
        loadState = 0;
    }
}
