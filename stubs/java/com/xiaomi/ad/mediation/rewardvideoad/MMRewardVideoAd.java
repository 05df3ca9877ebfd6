package com.xiaomi.ad.mediation.rewardvideoad;

import android.app.Activity;
import android.view.View;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.StandIn;

/**
 * Stand-in for the ad network SDK: a loaded reward video, shown over the activity. Closing it
 * grants the reward and ends the video first.
 */
public class MMRewardVideoAd {
    private final String adUnitId;
    private RewardVideoAdInteractionListener listener;
    private View view;

    MMRewardVideoAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setInteractionListener(RewardVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity activity) {
        view = StandIn.placeholder(activity, "Reward video", adUnitId, () -> listener.onAdClicked(this), () -> {
            listener.onAdReward(this, new MMAdReward());
            listener.onAdVideoComplete(this);
            listener.onAdClosed(this);
        });
        StandIn.showOver(activity, view);
        listener.onAdShown(this);
    }

    public void destroy() {
        StandIn.remove(view);
    }

    public interface RewardVideoAdInteractionListener {
        void onAdShown(MMRewardVideoAd ad);

        void onAdClicked(MMRewardVideoAd ad);

        void onAdError(MMRewardVideoAd ad, MMAdError error);

        void onAdVideoComplete(MMRewardVideoAd ad);

        void onAdClosed(MMRewardVideoAd ad);

        void onAdReward(MMRewardVideoAd ad, MMAdReward reward);

        void onAdVideoSkipped(MMRewardVideoAd ad);
    }
}
