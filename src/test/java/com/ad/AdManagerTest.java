/*
 * Exercises AdManager's slots after a launch and fetch in ad mode 2: preloading, rotation over the
 * interstitial ids bp1 to bp4, fallback when a slot fails, the pending action sent to the game,
 * the ad-group switches and the AdSettings readers. Results are read from the ad views shown in
 * the activity, UnityPlayer.messages and the ints stored through DensityUtil.
 */
package com.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.jaltalor.game.App;
import com.jaltalor.game.AppTestBase;
import com.jaltalor.game.MainActivity;
import com.jaltalor.game.XActivity;
import com.jaltalor.util.DensityUtil;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** AdManager as MainActivity sets it up in mode 2, with the sample config fetched. */
public class AdManagerTest extends AppTestBase {
    /**
     * Preference key of the stored rotation index for the interstitial group, made from the group
     * key and the event suffix.
     */
    private static final String INDEX = AdKeys2.textKey02 + AdKeys2.eventSuffix;

    private static List<String> labels(MainActivity activity) {
        return shownAds(activity).stream().map(AppTestBase::label).collect(Collectors.toList());
    }

    /**
     * Counts how often one exact message reached the game, so a repeated delivery would show as 2.
     */
    private static long toldTheGame(String message) {
        return UnityPlayer.messages.stream().filter(message::equals).count();
    }

    @Test
    public void gameCallsPreloadShowAndOpenTheSettings() {
        MainActivity activity = launchAndFetch(config());
        AdManager ads = AdManager.getInstance();
        // Nothing is ready straight after the fetch; idleFor(0) runs the posted loads, after which
        // the reward slot and the other slots are ready.
        assertFalse(ads.hasRewardReady());
        idleFor(0);
        assertTrue(ads.hasRewardReady());
        assertTrue(ads.hasOtherReady());
        ads.handleAdCommand();
        assertEquals(1, shownAds(activity).size());
        ads.openSettings();
        assertEquals(XActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loadAdsPrefersAValidCachedConfigAndKeepsAnUnchangedOne() {
        MainActivity activity = launchAndFetch(config());
        AdManager ads = AdManager.getInstance();
        assertTrue(ads.updateAds(AdKeys2.textKey02));
        idleFor(0);
        ads.loadAds();
        assertTrue(ads.hasOtherReady());

        // A valid cached config with new ids replaces the slots, so loadAds drops the ready ad and
        // the next show uses a cached id; the first loadAds kept the ready ad because nothing had
        // changed.
        DensityUtil.saveConfig(JSON.toJSONString(validConfig("adlist.bp1", "cached-1", "adlist.bp2", "cached-2",
                "adlist.bp3", "cached-3", "adlist.bp4", "cached-4")));
        ads.loadAds();
        assertFalse(ads.hasOtherReady());
        idleFor(0);
        ads.showAdWithDefault(AdKeys2.textKey02);
        assertTrue(labels(activity).get(0).startsWith("Interstitial ad cached-"));
    }

    @Test
    public void checkFillsEmptySlotIdsWithTheDefaults() {
        // check puts the built-in default into a null id and leaves an id that is set unchanged.
        AdResponse.AdSlots slots = new AdResponse.AdSlots();
        slots.kp1 = null;
        slots.jl1 = "jl-x";
        slots.check();
        assertEquals(EncodedStrings.defaultKp1, slots.kp1);
        assertEquals("jl-x", slots.jl1);
    }

    @Test
    public void showRotatesByTheStoredIndexAndPrefersALoadedSlot() {
        MainActivity activity = launchAndFetch(config());
        AdManager ads = AdManager.getInstance();
        // Index 2 picks the third slot, bp-3, and the show moves the stored index on to 3.
        DensityUtil.putInt(INDEX, 2);
        assertTrue(ads.showAdWithDefault(AdKeys2.textKey02));
        idleFor(0);
        assertEquals(Arrays.asList("Interstitial ad bp-3"), labels(activity));
        assertEquals(3, DensityUtil.getInt(INDEX));
        // bp-4 was preloaded meanwhile: it goes before the rotation's first, bp-1
        DensityUtil.putInt(INDEX, 0);
        ads.showAdWithDefault(AdKeys2.textKey02);
        assertEquals(Arrays.asList("Interstitial ad bp-3", "Interstitial ad bp-4"), labels(activity));
    }

    @Test
    public void aFailingSlotGivesWayToALoadedOneAndWhenAllFailThePendingActionRuns() {
        // An empty bp1 id makes the first slot fail, so the show moves on to bp-2.
        MainActivity activity = launchAndFetch(config("adlist.bp1", ""));
        AdManager ads = AdManager.getInstance();
        DensityUtil.putInt(INDEX, 0);
        ads.showAdWithDefault(AdKeys2.textKey02);
        idleFor(0);
        assertEquals(Arrays.asList("Interstitial ad bp-2"), labels(activity));

        // With every id empty no slot loads: within a second the pending action goes to the game
        // once and no new ad is added.
        AdManager2.adInfo = validConfig("adlist.bp1", "", "adlist.bp2", "", "adlist.bp3", "", "adlist.bp4", "");
        DensityUtil.saveConfig("");
        ads.loadAds();
        ads.setPendingAction("ad");
        ads.showAdWithDefault(AdKeys2.textKey02);
        idleFor(1000);
        assertEquals(1, toldTheGame("GameManager.OnMessage()"));
        assertEquals(1, labels(activity).size());
    }

    @Test
    public void pendingActionGoesToTheGameOnceAndOnlyFromMainActivity() {
        launchAndFetch(config());
        AdManager ads = AdManager.getInstance();
        // With no action set nothing is sent; a set action is delivered once and then cleared, and
        // none goes out while the current activity is not MainActivity.
        ads.processPendingAction();
        assertEquals(0, toldTheGame("GameManager.OnMessage()"));
        ads.setPendingAction("ad");
        ads.processPendingAction();
        ads.processPendingAction();
        assertEquals(1, toldTheGame("GameManager.OnMessage()"));
        ads.setActivity(Robolectric.buildActivity(XActivity.class).setup().get());
        ads.setPendingAction("ad");
        ads.processPendingAction();
        assertEquals(1, toldTheGame("GameManager.OnMessage()"));
    }

    @Test
    public void scheduleRetryShowsAnAdEveryIntervalPlusOneElseRunsThePendingAction() {
        // With c14 at 2, the retry after the third showNextAd call shows an ad, since 3 is the
        // interval plus one, and keeps the action pending; the other retries send the action.
        launchAndFetch(config("data.c14", 2));
        AdManager ads = AdManager.getInstance();
        ads.showNextAd();
        ads.setPendingAction("ad");
        ads.scheduleRetry();
        assertEquals(1, toldTheGame("GameManager.OnMessage()"));
        ads.showNextAd();
        ads.showNextAd();
        ads.setPendingAction("ad");
        ads.scheduleRetry();
        assertEquals(1, toldTheGame("GameManager.OnMessage()"));
        ads.scheduleRetry();
        assertEquals(2, toldTheGame("GameManager.OnMessage()"));
    }

    @Test
    public void adGroupsShowOnlyWhenTheirSwitchIsOn() {
        // With c03, c04 and c07 all 0 none of the three calls shows an ad; setting c07 to 1 on its
        // own lets group A show.
        MainActivity activity = launchAndFetch(config("data.c03", 0, "data.c04", 0, "data.c07", 0));
        AdManager ads = AdManager.getInstance();
        ads.showAdGroupA();
        ads.showAdGroupB();
        ads.showNextAd();
        idleFor(0);
        assertTrue(shownAds(activity).isEmpty());
        AdManager2.adInfo.data.c07 = 1;
        ads.showAdGroupA();
        idleFor(0);
        assertEquals(1, shownAds(activity).size());
    }

    @Test
    public void settingsFollowTheConfigAndThePackagePreferences() {
        // Before any config is fetched, both readers report off.
        assertFalse(AdSettings.isBannerEnabled());
        assertFalse(AdSettings.RewardConfig.isEnabled());
        // With these values banners and the reward config are on, isRewardEnabled is off, the
        // banner is not displayed, and the refresh interval reads c14's 4.
        AdManager2.adInfo = validConfig("data.c11", 1, "data.c13", 0, "data.c15", 0, "data.c09", 0, "data.c14", 4);
        assertTrue(AdSettings.isBannerEnabled());
        assertTrue(AdSettings.RewardConfig.isEnabled());
        assertFalse(AdSettings.isRewardEnabled());
        assertTrue(AdSettings.isNativeEnabled());
        assertFalse(AdSettings.BannerConfig.isDisplayed());
        assertEquals(4, AdSettings.BannerConfig.getRefreshInterval());
        assertTrue(AdSettings.isSplashEnabled());
        // Splash also depends on the first-run flag in the package-named preferences; storing it
        // as false turns splash off.
        App.getContext().getSharedPreferences(App.getContext().getPackageName(), Context.MODE_PRIVATE)
                .edit().putBoolean(AdKeys2.firstRunKey, false).commit();
        assertFalse(AdSettings.isSplashEnabled());
    }
}
