package com.xiaomi.ad.mediation.rewardvideoad;

/**
 * Stand-in for the ad network SDK: the reward a watched video grants.
 */
public class MMAdReward {
}
