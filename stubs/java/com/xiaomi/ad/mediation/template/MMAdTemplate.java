package com.xiaomi.ad.mediation.template;

import android.content.Context;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.StandIn;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the ad network SDK's template (native) ad loader: a load gives one ad.
 */
public class MMAdTemplate {
    private final String adUnitId;

    public MMAdTemplate(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, TemplateAdListener listener) {
        StandIn.load(adUnitId, () -> listener.onTemplateAdLoaded(Collections.singletonList(new MMTemplateAd(config, adUnitId))),
                listener::onTemplateAdLoadError);
    }

    public interface TemplateAdListener {
        void onTemplateAdLoaded(List<MMTemplateAd> ads);

        void onTemplateAdLoadError(MMAdError error);
    }
}
