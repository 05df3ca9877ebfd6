/*
 * Drives MainActivity through its launch overlay, splash timing, dialogs, back key, pause and
 * resume, and idle timer under each ad mode, and checks that WActivity loads the URL it is given.
 * Timed checks advance the clock to 50 ms before and 50 ms after each deadline, so a changed delay
 * fails one side. CountingAdManager, installed through useAdManager, records the activity's ad
 * calls.
 */
package com.jaltalor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import app.resources.AppResources;
import com.StringDecoder;
import com.ad.AdKeys2;
import com.ad.AdManager;
import com.ad.AdManager2;
import com.petterp.floatingx.oQoOQOo_2;
import com.renbezo.view.MainLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

public class AActivityTest extends AppTestBase {
    /** Counts the activity's calls into the ad manager. */
    static class CountingAdManager extends AdManager {
        /**
         * Number of startAdCycle calls; the base behaviour still runs after the count.
         */
        int cycles;
        int nextAds;

        @Override
        public void startAdCycle() {
            cycles++;
            super.startAdCycle();
        }

        @Override
        public void showNextAd() {
            // Only counts, without calling the base, so no ad is shown.
            nextAds++;
        }
    }

    /**
     * The floating window registered under the main float tag; its parent is null while it is
     * detached.
     */
    private static View floatWindow() {
        return oQoOQOo_2.oQoOQOo(AdKeys2.mainFloatTag).QoO00Q();
    }

    @Test
    public void startInflatesTheSplashOverlayByAdMode() {
        // In mode 2 the MainLayout root is the player's first child, the splash image shows, skip
        // is hidden and the floating window is attached.
        MainActivity ads = launchAndFetch(config("data.c08", 0));
        assertTrue(ads.rootView instanceof MainLayout);
        assertSame(ads.rootView, ads.mUnityPlayer.getChildAt(0));
        assertEquals(View.VISIBLE, ads.splashImage.getVisibility());
        assertEquals(View.GONE, ads.skipButton.getVisibility());
        assertNotNull(floatWindow().getParent());

        // Mode 1 keeps the splash image up to the 4 s mark, checked at 3.95 and 4.05 s, and then
        // shows skip.
        App.adMode = 1;
        MainActivity splashOnly = launch().get();
        idleUntil(3950);
        assertEquals(View.VISIBLE, splashOnly.splashImage.getVisibility());
        idleUntil(4050);
        assertEquals(View.GONE, splashOnly.splashImage.getVisibility());
        assertEquals(View.VISIBLE, splashOnly.skipButton.getVisibility());

        // Mode 0 shows skip at once, with no splash image and no floating close button; the window
        // is detached from the earlier activity first, so a null parent proves this launch did not
        // attach it.
        App.adMode = 0;
        oQoOQOo_2.oQoOQOo(AdKeys2.mainFloatTag).o00QO0O(splashOnly);
        MainActivity noAds = launch().get();
        assertEquals(View.GONE, noAds.splashImage.getVisibility());
        assertEquals(View.VISIBLE, noAds.skipButton.getVisibility());
        assertNull(noAds.floatingCloseButton);
        assertNull(floatWindow().getParent());
    }

    @Test
    public void splashGoesToMainAfterTwoSecondsThenSkipGivesWayToTheFloatingButton() throws Exception {
        CountingAdManager ads = useAdManager(new CountingAdManager());
        MainActivity activity = launchAndFetch(config("data.c08", 0));
        // With no splash ad the splash leaves at 2 s and starts one ad cycle; at 12 s skip gives
        // way to the floating close button, and a later proceedToMain starts no second cycle.
        idleUntil(1950);
        assertEquals(View.VISIBLE, activity.splashImage.getVisibility());
        idleUntil(2050);
        assertEquals(View.GONE, activity.splashImage.getVisibility());
        assertEquals(View.VISIBLE, activity.skipButton.getVisibility());
        assertEquals(1, ads.cycles);
        idleUntil(12050);
        assertEquals(View.GONE, activity.skipButton.getVisibility());
        assertEquals(View.VISIBLE, activity.floatingCloseButton.getVisibility());
        activity.proceedToMain();
        assertEquals(1, ads.cycles);
    }

    @Test
    public void splashAdWhenTheConfigEnablesItAndMainWhenItCloses() throws Exception {
        CountingAdManager ads = useAdManager(new CountingAdManager());
        // A valid config in place before launch makes the splash ad show at 2 s; the splash image
        // stays until that ad closes, and only then does the ad cycle start.
        AdManager2.adInfo = validConfig("data.c08", 0);
        MainActivity activity = launchAndFetch(config("data.c08", 0));
        idleUntil(2050);
        View splashAd = shownAds(activity).get(0);
        assertEquals(View.VISIBLE, activity.splashImage.getVisibility());
        assertEquals(0, ads.cycles);
        close(splashAd);
        idleFor(0);
        assertEquals(View.GONE, activity.splashImage.getVisibility());
        assertEquals(1, ads.cycles);
    }

    @Test
    public void splashGoesToMainWhenNoSplashAdLoads() {
        // With the bp1 to bp4 ids empty no ad appears, and the splash still leaves by 2.05 s.
        Object[] noAdIds = {"data.c08", 0, "adlist.bp1", "", "adlist.bp2", "", "adlist.bp3", "", "adlist.bp4", ""};
        AdManager2.adInfo = validConfig(noAdIds);
        MainActivity activity = launchAndFetch(config(noAdIds));
        idleUntil(2050);
        assertTrue(shownAds(activity).isEmpty());
        assertEquals(View.GONE, activity.splashImage.getVisibility());
    }

    @Test
    public void skipOpensTheCountdownAndThePlayerResumesASecondLater() {
        App.adMode = 0;
        MainActivity activity = launch().get();
        // Skip opens a dialog whose text is the formatted string with 12; the player resumes at
        // 1000 ms, not at 999.
        activity.skipButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView text = dialog.findViewById(AppResources.Type08Ids.RES_7F080054);
        assertEquals(String.format(activity.getString(AppResources.Type0EIds.RES_7F0E0068), 12), text.getText().toString());
        assertTrue(text.getText().toString().contains("12"));
        idleFor(999);
        assertFalse(playerResumed());
        idleFor(1);
        assertTrue(playerResumed());
        dialog.findViewById(AppResources.Type08Ids.RES_7F0800C2).performClick();
        assertFalse(dialog.isShowing());
    }

    private static boolean playerResumed() {
        return ShadowLog.getLogsForTag("UnityPlayer").stream().anyMatch(log -> log.msg.equals("resume"));
    }

    @Test
    public void floatingCloseOpensThePrivacyDialogWhoseLinksOpenTheirPages() {
        App.adMode = 1;
        MainActivity activity = launch().get();
        activity.floatingCloseButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Spanned text = (Spanned) ((TextView) dialog.findViewById(AppResources.Type08Ids.RES_7F0800BA)).getText();
        // Each row pairs a link's text with the URL its click must open; each link is one
        // clickable span ending where its text ends, coloured with the link colour.
        String[][] links = {
                {activity.getString(AppResources.Type0EIds.RES_7F0E0055), activity.getString(AppResources.Type0EIds.RES_7F0E006B)},
                {activity.getString(AppResources.Type0EIds.RES_7F0E006F), activity.getString(AppResources.Type0EIds.RES_7F0E0069)}};
        assertEquals(2, text.getSpans(0, text.length(), ClickableSpan.class).length);
        for (String[] link : links) {
            int start = text.toString().indexOf(link[0]);
            assertTrue(start >= 0);
            ClickableSpan[] spans = text.getSpans(start, start + link[0].length(), ClickableSpan.class);
            assertEquals(start + link[0].length(), text.getSpanEnd(spans[0]));
            ForegroundColorSpan colour = text.getSpans(start, start + 1, ForegroundColorSpan.class)[0];
            assertEquals(activity.getColor(AppResources.Type05Ids.RES_7F050025), colour.getForegroundColor());
            spans[0].onClick(null);
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(WActivity.class.getName(), opened.getComponent().getClassName());
            // The URL travels in the extra named by the decoded key, the one WActivity reads.
            assertEquals(link[1], opened.getStringExtra(StringDecoder.decode(new byte[0], "")));
        }
        dialog.findViewById(AppResources.Type08Ids.RES_7F0800C2).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void webActivityShowsTheUrlItIsGiven() {
        String url = RuntimeEnvironment.getApplication().getString(AppResources.Type0EIds.RES_7F0E0069);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WActivity.class)
                .putExtra(StringDecoder.decode(new byte[0], ""), url);
        WActivity activity = Robolectric.buildActivity(WActivity.class, intent).setup().get();
        // The WebView is the content frame's first child.
        WebView web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void backKeyLeavesTheGameByAdMode() throws Exception {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Back in mode 2 shows an exit ad, finishes and kills the process; with c11 at 0 no ad
        // shows but the activity still finishes; mode 1 finishes and kills; mode 0 kills without
        // finishing.
        MainActivity ads = launchAndFetch(config());
        assertTrue(ads.dispatchKeyEvent(back));
        idleFor(0);
        assertEquals(1, shownAds(ads).size());
        assertTrue(ads.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // Clearing the kill record makes each later case prove its own kill.
        ShadowProcess.clearKilledProcesses();
        MainActivity noExitAd = launchAndFetch(config("data.c11", 0));
        noExitAd.dispatchKeyEvent(back);
        idleFor(0);
        assertTrue(shownAds(noExitAd).isEmpty());
        assertTrue(noExitAd.isFinishing());

        ShadowProcess.clearKilledProcesses();
        App.adMode = 1;
        MainActivity splashOnly = launch().get();
        splashOnly.dispatchKeyEvent(back);
        assertTrue(splashOnly.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        ShadowProcess.clearKilledProcesses();
        App.adMode = 0;
        MainActivity noAds = launch().get();
        noAds.dispatchKeyEvent(back);
        assertFalse(noAds.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void pauseHidesTheFloatingWindowAndResumeAfterStopReattachesTheOverlay() {
        App.adMode = 1;
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        assertNotNull(floatWindow().getParent());
        // Pause detaches the floating window; stop marks a reattach as pending, and the resume
        // after restart clears the mark, puts the root back under the player and reattaches the
        // window, whose close button still opens the dialog.
        controller.pause();
        assertNull(floatWindow().getParent());
        controller.stop();
        assertTrue(activity.reattachPending);
        controller.restart().start().resume();
        assertFalse(activity.reattachPending);
        assertSame(activity.mUnityPlayer, activity.rootView.getParent());
        assertNotNull(floatWindow().getParent());
        activity.floatingCloseButton.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sixtySecondsWithoutATouchShowTheNextAd() throws Exception {
        App.adMode = 0;
        CountingAdManager ads = useAdManager(new CountingAdManager());
        MainActivity activity = launch().get();
        // A touch at 30 s restarts the 60-second idle timer, so the next ad comes at 90 s rather
        // than 60.
        idleUntil(30000);
        activity.rootView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idleUntil(89950);
        assertEquals(0, ads.nextAds);
        idleUntil(90050);
        assertEquals(1, ads.nextAds);
    }
}
