/*
 * Builds each slot class directly from a kind, an id, a five-minute expiry and, for some kinds, a
 * container, then shows it and checks the views it adds and the events a Recorder logs as text
 * such as loaded, show, close or error:code. App.adMode is set to 0 before each launch so that
 * only the slot under test shows anything.
 */
package com.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import com.jaltalor.game.App;
import com.jaltalor.game.AppTestBase;
import com.jaltalor.game.MainActivity;
import com.petterp.floatingx.oQoOQOo_2;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** Each ad kind through the ad SDK stand-in, in an activity without ads of its own (mode 0). */
public class AdSlotsTest extends AppTestBase {
    private static final long FIVE_MINUTES = 5 * 60 * 1000L;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Shared recorder for tests that need one callback; tests that need more create their own.
     */
    private final Recorder callback = new Recorder();

    @Before
    public void startWithoutAds() {
        App.adMode = 0;
        controller = launch();
        activity = controller.get();
    }

    @Test
    public void interstitialShowsReportsClickAndCloseThenReloads() {
        InterstitialAdSlot slot = new InterstitialAdSlot("qp", "qp-x", FIVE_MINUTES, true);
        slot.show(callback);
        idleFor(0);
        View ad = shownAds(activity).get(0);
        assertEquals("Interstitial ad qp-x", label(ad));
        // The slot stays ready while its ad is on screen and is no longer ready after the close,
        // which also removes the ad view.
        assertTrue(slot.isReady());
        ad.performClick();
        close(ad);
        idleFor(500);
        assertEquals(Arrays.asList("loaded", "show", "click", "close"), callback.events);
        assertFalse(slot.isReady());
        assertTrue(shownAds(activity).isEmpty());

        Recorder noUnit = new Recorder();
        // An empty unit id fails with code 40001 before anything loads.
        new InterstitialAdSlot("qp", "", FIVE_MINUTES, true).show(noUnit);
        idleFor(0);
        assertEquals(Arrays.asList("error:40001"), noUnit.events);

        Recorder renderFailed = new Recorder();
        // Destroying the activity first lets the ad load but makes rendering fail with code 40002.
        controller.destroy();
        new InterstitialAdSlot("qp", "qp-y", FIVE_MINUTES, true).show(renderFailed);
        idleFor(0);
        assertEquals(Arrays.asList("loaded", "error:40002"), renderFailed.events);
    }

    @Test
    public void aLoadedAdExpiresAfterItsTime() {
        InterstitialAdSlot slot = new InterstitialAdSlot("qp", "qp-x", FIVE_MINUTES, true);
        slot.update();
        idleFor(0);
        assertTrue(slot.isLoaded());
        // lastShowTime is the reference for expiry: 1 s short of five minutes the ad still counts
        // as loaded, and 1 s past it, it does not.
        slot.lastShowTime -= FIVE_MINUTES - 1000;
        assertTrue(slot.isLoaded());
        slot.lastShowTime -= 2000;
        assertFalse(slot.isLoaded());
    }

    @Test
    public void rewardVideoGrantsTheRewardWhenClosed() {
        RewardVideoAd slot = new RewardVideoAd("jl", "jl-x", FIVE_MINUTES);
        slot.show(callback);
        idleFor(0);
        View ad = shownAds(activity).get(0);
        assertEquals("Reward video ad jl-x", label(ad));
        close(ad);
        idleFor(0);
        // Closing a reward video sends SetData 200,0 to the game, and no click is reported.
        assertEquals(Arrays.asList("GameManager.SetData(200,0)"), UnityPlayer.messages);
        assertEquals(Arrays.asList("loaded", "show", "close"), callback.events);
        assertFalse(slot.isReady());
        assertTrue(shownAds(activity).isEmpty());
    }

    @Test
    public void splashShowsInItsContainerAndClosesWhenTimedOutOrSkipped() {
        FrameLayout container = new FrameLayout(activity);
        SplashAd slot = new SplashAd("kp", "kp-x", FIVE_MINUTES, container);
        slot.show(callback);
        idleFor(0);
        assertEquals("Splash ad kp-x", label(shownAds(container).get(0)));
        // Left alone, the splash closes itself within five seconds; closing the view by hand gives
        // the same show and close events.
        idleFor(5000);
        assertEquals(Arrays.asList("show", "close"), callback.events);
        assertTrue(shownAds(container).isEmpty());

        Recorder skipped = new Recorder();
        slot.show(skipped);
        idleFor(0);
        close(shownAds(container).get(0));
        idleFor(0);
        assertEquals(Arrays.asList("show", "close"), skipped.events);
    }

    @Test
    public void bannerAndTemplateAdsCarryingTheMarkerAreRefused() {
        FrameLayout container = new FrameLayout(activity);
        Recorder template = new Recorder();
        // Ads carrying the marker are refused with code -1, and nothing is added to the container.
        new BannerAd("zbn", "zbn-x", FIVE_MINUTES, container).show(callback);
        new TemplateAdLoader("ysdt", "ysdt-x", FIVE_MINUTES, container).show(template);
        idleFor(0);
        assertEquals(Arrays.asList("error:-1"), callback.events);
        assertEquals(Arrays.asList("error:-1"), template.events);
        assertTrue(shownAds(container).isEmpty());
    }

    @Test
    public void floatingAdShowsInTheLeftWindowAndHidesItWhenClicked() {
        FloatingAdSlot slot = new FloatingAdSlot("xftb", "xftb-x", FIVE_MINUTES);
        // The floating window is looked up by its tag before the show; clicking the ad reports the
        // click and sets the window to GONE.
        View window = oQoOQOo_2.oQoOQOo(AdKeys2.textKey28).QoO00Q();
        slot.show(callback);
        idleFor(0);
        View ad = shownAds(window).get(0);
        assertEquals("Template ad xftb-x", label(ad));
        assertEquals(View.VISIBLE, window.getVisibility());
        ad.performClick();
        idleFor(0);
        assertEquals(Arrays.asList("loaded", "show", "click"), callback.events);
        assertEquals(View.GONE, window.getVisibility());
    }
}
