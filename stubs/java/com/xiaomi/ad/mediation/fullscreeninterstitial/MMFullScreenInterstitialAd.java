/*
 * showAd needs setInteractionListener first, as it calls the listener directly; it never reports
 * video complete or skipped.
 */
package com.xiaomi.ad.mediation.fullscreeninterstitial;

import android.app.Activity;

import com.xiaomi.ad.mediation.StandIn;

/**
 * Stand-in for the ad network SDK: a loaded full-screen interstitial, shown over the activity.
 * It fails to render over an activity that is destroyed.
 */
public class MMFullScreenInterstitialAd {
    private final String adUnitId;
    private FullScreenInterstitialAdInteractionListener listener;

    MMFullScreenInterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setInteractionListener(FullScreenInterstitialAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity activity) {
        if (activity.isDestroyed()) {
            listener.onAdRenderFail(this, StandIn.ERROR_RENDER, "the activity is destroyed");
            return;
        }
        StandIn.showOver(activity, StandIn.placeholder(activity, "Interstitial", adUnitId,
                () -> listener.onAdClicked(this), () -> listener.onAdClosed(this)));
        listener.onAdShown(this);
    }

    public interface FullScreenInterstitialAdInteractionListener {
        void onAdClicked(MMFullScreenInterstitialAd ad);

        void onAdVideoComplete(MMFullScreenInterstitialAd ad);

        void onAdClosed(MMFullScreenInterstitialAd ad);

        void onAdVideoSkipped(MMFullScreenInterstitialAd ad);

        void onAdRenderFail(MMFullScreenInterstitialAd ad, int errorCode, String errorMessage);

        void onAdShown(MMFullScreenInterstitialAd ad);
    }
}
