package com.xiaomi.ad.mediation.splashad;

import android.content.Context;
import android.view.View;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.StandIn;

/**
 * Stand-in for the ad network SDK's splash ad: once loaded it shows in the config's container at
 * once; its close button skips it, and it is dismissed when splashAdTimeOut has passed.
 */
public class MMAdSplash {
    private final String adUnitId;

    public MMAdSplash(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, SplashAdInteractionListener listener) {
        StandIn.load(adUnitId, () -> {
            View view = StandIn.placeholder(config.container.getContext(), "Splash", adUnitId,
                    listener::onAdClicked, listener::onAdSkip);
            StandIn.showIn(config.container, view);
            listener.onAdShow();
            StandIn.main().postDelayed(() -> {
                if (view.getParent() != null) {
                    StandIn.remove(view);
                    listener.onAdDismissed();
                }
            }, config.splashAdTimeOut);
        }, listener::onError);
    }

    public interface SplashAdInteractionListener {
        void onAdSkip();

        void onError(MMAdError error);

        void onAdShow();

        void onAdClicked();

        void onAdDismissed();
    }
}
