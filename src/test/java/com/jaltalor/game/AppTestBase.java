package com.jaltalor.game;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.ad.AdCallback;
import com.ad.AdManager;
import com.ad.AdManager2;
import com.ad.AdResponse;
import com.ad.FloatingAdSlot;
import com.jaltalor.util.DelayedHandler;
import com.jaltalor.util.Logger;
import com.petterp.floatingx.oQoOQOo_2;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.ad.mediation.StandIn;
import com.zhy.http.okhttp.OkHttpUtils;

import configserver.ConfigServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The app as Android joins it, under Robolectric, with the config server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ConfigServer server;

    @Before
    public void resetApp() throws Exception {
        // The statics of the app outlive a test under Robolectric: start each test as a new process.
        App.adMode = 2;
        Logger.debugMode = false;
        AdManager2.adInfo = new AdResponse();
        useAdManager(null);
        Field initialized = FloatingAdSlot.class.getDeclaredField("sFloatingInitialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        Field installed = oQoOQOo_2.class.getDeclaredField("installed");
        installed.setAccessible(true);
        ((Map<?, ?>) installed.get(null)).clear();
        UnityPlayer.messages.clear();
        server = new ConfigServer(0, config());
        System.setProperty(OkHttpUtils.BASE_URL_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Makes the manager AdManager.getInstance()'s answer; null lets it make a new one. */
    protected static <T extends AdManager> T useAdManager(T manager) throws Exception {
        Field instance = AdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, manager);
        Field handler = AdManager.class.getDeclaredField("mainHandler");
        handler.setAccessible(true);
        handler.set(null, new DelayedHandler(getMainLooper()));
        return manager;
    }

    /** The sample config with the given paths changed, e.g. config("data.c11", 0, "adlist.bp1", ""). */
    protected static String config(Object... changes) {
        JSONObject json;
        try {
            json = JSON.parseObject(new String(Files.readAllBytes(
                    Paths.get("stubs/config/sample-config.json")), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (int i = 0; i < changes.length; i += 2) {
            JSONPath.set(json, "$." + changes[i], changes[i + 1]);
        }
        return json.toJSONString();
    }

    protected static AdResponse validConfig(Object... changes) {
        AdResponse response = JSON.parseObject(config(changes), AdResponse.class);
        response.valid = true;
        return response;
    }

    /** The main looper's clock when the last activity was launched. */
    protected static long launchedAt;

    protected static ActivityController<MainActivity> launch() {
        launchedAt = SystemClock.uptimeMillis();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Runs the main looper until the given time since the last launch. Launching moves the clock on
     * by a frame or two (Robolectric's choreographer), so a check "at" a delay allows 50 ms.
     */
    protected static void idleUntil(long sinceLaunch) {
        idleFor(launchedAt + sinceLaunch - SystemClock.uptimeMillis());
    }

    /** Launches MainActivity in mode 2 and waits for the config server's answer to be applied. */
    protected MainActivity launchAndFetch(String config) {
        server.config = config;
        UnityPlayer.messages.clear();
        MainActivity activity = launch().get();
        awaitNetwork(() -> UnityPlayer.messages.stream().anyMatch(m -> m.contains("SetData(100,")));
        return activity;
    }

    /** Lets real time pass for the network while the main looper runs what is due. */
    protected static void awaitNetwork(BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(getMainLooper()).idle();
        }
        assertTrue("the network's answer did not come", done.getAsBoolean());
    }

    protected static void idleFor(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The ad stand-in's placeholders under the view, in the order they are drawn. */
    protected static List<View> shownAds(View root) {
        List<View> ads = new ArrayList<>();
        if (StandIn.AD_TAG.equals(root.getTag())) {
            ads.add(root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ads.addAll(shownAds(((ViewGroup) root).getChildAt(i)));
            }
        }
        return ads;
    }

    protected static List<View> shownAds(Activity activity) {
        return shownAds(activity.getWindow().getDecorView());
    }

    protected static String label(View ad) {
        return ((android.widget.TextView) ((ViewGroup) ad).getChildAt(0)).getText().toString();
    }

    protected static void close(View ad) {
        ad.findViewWithTag(StandIn.CLOSE_TAG).performClick();
    }

    /** Records what an ad reports, as "show", "click", "close", "error:CODE", "loaded", "complete". */
    public static class Recorder implements AdCallback {
        public final List<String> events = new ArrayList<>();

        @Override
        public void onShow() {
            events.add("show");
        }

        @Override
        public void onError(int code, String message) {
            events.add("error:" + code);
        }

        @Override
        public void onClick() {
            events.add("click");
        }

        @Override
        public void onClose() {
            events.add("close");
        }

        @Override
        public void onComplete() {
            events.add("complete");
        }

        @Override
        public void onLoaded() {
            events.add("loaded");
        }
    }
}
