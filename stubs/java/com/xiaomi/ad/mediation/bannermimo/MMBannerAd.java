/*
 * Show puts a placeholder in config.container, which must be set; show never calls onAdRenderFail.
 */
package com.xiaomi.ad.mediation.bannermimo;

import android.view.View;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.StandIn;

/**
 * Stand-in for the ad network SDK: a loaded banner, shown in the config's container.
 */
public class MMBannerAd {
    private final MMAdConfig config;
    private final String adUnitId;
    private View view;

    MMBannerAd(MMAdConfig config, String adUnitId) {
        this.config = config;
        this.adUnitId = adUnitId;
    }

    public void show(AdBannerActionListener listener) {
        view = StandIn.placeholder(config.container.getContext(), "Banner", adUnitId,
                listener::onAdClicked, listener::onAdDismissed);
        StandIn.showIn(config.container, view);
        listener.onAdShow();
    }

    public void destroy() {
        StandIn.remove(view);
    }

    @Override
    public String toString() {
        return "MMBannerAd{" + adUnitId + "}";
    }

    public interface AdBannerActionListener {
        void onAdShow();

        void onAdClicked();

        void onAdDismissed();

        void onAdRenderFail(int errorCode, String message);
    }
}
