package com.xiaomi.ad.mediation.template;

import android.view.View;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.StandIn;

/**
 * Stand-in for the ad network SDK: a loaded template ad, shown in the config's container.
 */
public class MMTemplateAd {
    private final MMAdConfig config;
    private final String adUnitId;
    private View view;

    MMTemplateAd(MMAdConfig config, String adUnitId) {
        this.config = config;
        this.adUnitId = adUnitId;
    }

    public void showAd(TemplateAdInteractionListener listener) {
        view = StandIn.placeholder(config.container.getContext(), "Template", adUnitId,
                listener::onAdClicked, listener::onAdDismissed);
        StandIn.showIn(config.container, view);
        listener.onAdLoaded();
        listener.onAdShow();
    }

    public void destroy() {
        StandIn.remove(view);
    }

    @Override
    public String toString() {
        return "MMTemplateAd{" + adUnitId + "}";
    }

    public interface TemplateAdInteractionListener {
        void onAdLoaded();

        void onAdRenderFailed();

        void onError(MMAdError error);

        void onAdShow();

        void onAdClicked();

        void onAdDismissed();
    }
}
