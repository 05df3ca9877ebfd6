/*
 * Drives the launch-and-fetch path: each test launches MainActivity in ad mode 2, which posts the
 * device ID to the config server. It then checks what was stored, whether AdManager2 judges the
 * config valid and which messages reached the game. config takes path and value pairs that change
 * the server's answer, and server.received keeps every posted body in order.
 */
package com.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.jaltalor.game.App;
import com.jaltalor.game.AppTestBase;
import com.jaltalor.util.DensityUtil;
import com.jaltalor.util.Logger;
import com.unity3d.player.UnityPlayer;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;

import java.util.Arrays;

/** The config fetch and the event reports, against the config server stand-in. */
public class AdManager2Test extends AppTestBase {
    @Test
    public void fetchSendsTheDeviceIdThenStoresTheConfigAndHandsItToTheGame() {
        Settings.Secure.putString(App.getContext().getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        launchAndFetch(config());
        // The first posted body is a JSON object holding the Android ID set above under the
        // decoded field name.
        assertEquals("{\"\":\"device-7\"}", server.received.get(0));
        assertEquals("device-7", AdSettings.cachedDeviceId);
        assertTrue(AdManager2.isValid());
        assertTrue(JSON.parseObject(DensityUtil.getCachedConfig(), AdResponse.class).valid);
        assertEquals("sample", DensityUtil.getString(AdKeys2.ufromKey));
        // Order matters: the three SetData values from the config come first, then 100,1 marking a
        // valid config, and StartGame last.
        assertEquals(Arrays.asList("GameManager.SetData(301,1)", "GameManager.SetData(302,1)", "GameManager.SetData(303,0)",
                "GameManager.SetData(100,1)", "GameManager.StartGame()"), UnityPlayer.messages);
        assertTrue(App.getInstance().gameStarted);
    }

    @Test
    public void aStoredDeviceIdIsSentWithoutAskingForOne() {
        DensityUtil.putString(AdKeys2.deviceIdKey, "stored-id");
        launchAndFetch(config());
        assertEquals("{\"\":\"stored-id\"}", server.received.get(0));
    }

    @Test
    public void firstRunConfigSetsTheFlagAndLeavesTheGameToStartLater() {
        // A c20 value of 2 sets the first-run flag in the package-named preferences and keeps the
        // game from starting.
        launchAndFetch(config("data.c20", 2));
        assertTrue(App.getContext().getSharedPreferences(App.getContext().getPackageName(), Context.MODE_PRIVATE)
                .getBoolean(AdKeys2.firstRunKey, false));
        assertFalse(App.getInstance().gameStarted);
        assertFalse(UnityPlayer.messages.contains("GameManager.StartGame()"));
    }

    @Test
    public void answer300IsRefusedUnlessInDebugMode() {
        // Code 300 is refused and the game is told 100,-1; with debugMode on, the same answer is
        // accepted with its code rewritten to 200.
        launchAndFetch(config("code", 300));
        assertFalse(AdManager2.isValid());
        assertEquals(Arrays.asList("GameManager.SetData(100,-1)"), UnityPlayer.messages);

        Logger.debugMode = true;
        launchAndFetch(config("code", 300));
        assertTrue(AdManager2.isValid());
        assertEquals(200, AdManager2.adInfo.code);
        assertEquals(Arrays.asList("GameManager.SetData(100,1)"), UnityPlayer.messages);
    }

    @Test
    public void anUnreachableServerLeavesTheConfigInvalidUnlessInDebugMode() {
        // Nothing listens on port 1 of the loopback address, so the fetch fails and adInfo.code
        // becomes -1.
        System.setProperty(OkHttpUtils.BASE_URL_PROPERTY, "http://127.0.0.1:1/");
        launch();
        awaitNetwork(() -> AdManager2.adInfo.code == -1);
        assertFalse(AdManager2.isValid());

        Logger.debugMode = true;
        launch();
        awaitNetwork(AdManager2::isValid);
        assertEquals(Arrays.asList("GameManager.SetData(100,1)"), UnityPlayer.messages);
    }

    @Test
    public void eventsArePostedOnlyUnderAValidConfigThatAsksForThem() {
        // With c01 at 0 the first three calls post nothing; with c01 at 1 only the call made while
        // valid is true posts, so the server sees two bodies, the device-ID fetch and one event.
        launchAndFetch(config("data.c01", 0));
        AdManager2.reportEvent("kp-1", 4);
        AdManager2.reportEventSimple("kp-1", 4);
        AdManager2.logEvent("kp-1", 4, "", "");
        AdManager2.adInfo.data.c01 = 1;
        AdManager2.adInfo.valid = false;
        AdManager2.reportEventWithExtra("kp-1", 2, "no fill");
        AdManager2.adInfo.valid = true;
        AdManager2.reportEventWithExtra("kp-1", 2, "no fill");
        awaitNetwork(() -> server.received.size() == 2);
        // The extra 100 ms wait checks that no late report arrives after the second body.
        idleFor(100);
        assertEquals(2, server.received.size());
    }
}
