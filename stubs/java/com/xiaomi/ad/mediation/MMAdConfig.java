package com.xiaomi.ad.mediation;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Stand-in for the ad network SDK: one request's settings. The stand-in uses only the container
 * (where an ad shows) and the activity; the other fields are kept as given.
 */
public class MMAdConfig {
    public boolean supportDeeplink;
    public int imageWidth;
    public int imageHeight;
    public int viewWidth;
    public int viewHeight;
    public int splashAdTimeOut;
    public int rewardCount;
    public String rewardName;
    public String userId;
    public int interstitialOrientation;
    public ViewGroup container;
    public Activity activity;

    public static final class Orientation {
        public static final int ORIENTATION_VERTICAL = 1;
    }

    public void setSplashActivity(Activity activity) {
        this.activity = activity;
    }

    public void setSplashContainer(ViewGroup container) {
        this.container = container;
    }

    public void setRewardVideoActivity(Activity activity) {
        this.activity = activity;
    }

    public void setBannerActivity(Activity activity) {
        this.activity = activity;
    }

    public void setBannerContainer(ViewGroup container) {
        this.container = container;
    }

    public void setInsertActivity(Activity activity) {
        this.activity = activity;
    }

    public void setTemplateContainer(ViewGroup container) {
        this.container = container;
    }
}
