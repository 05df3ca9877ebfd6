package com.jaltalor.game;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ad.AdManager2;
import com.unity3d.player.UnityPlayer;
import com.zhy.http.okhttp.OkHttpUtils;

import configserver.ConfigServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * The app's start, with Robolectric as the Android host: starts the config server stand-in with the
 * sample config (or -Dconfig=FILE), points the app's requests at it, launches MainActivity with App
 * as Android would, runs the main looper through the first 30 seconds of the app's clock, prints the
 * app's log and what the game was told, and writes a screenshot to target/start-screen.png.
 * Run (see README): mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        String file = System.getProperty("config", "stubs/config/sample-config.json");
        ConfigServer server = new ConfigServer(0, new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        System.setProperty(OkHttpUtils.BASE_URL_PROPERTY, server.url());
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The device's network: real time for the config request to come back.
            for (int i = 0; i < 400 && AdManager2.adInfo.code == 0; i++) {
                Thread.sleep(25);
                shadowOf(getMainLooper()).idle();
            }
            for (int step = 0; step < 300; step++) {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(5);
            }
            System.out.println("== what the game was told ==");
            UnityPlayer.messages.forEach(System.out::println);
            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screenshot: target/start-screen.png ==");
        } finally {
            server.stop();
        }
    }
}
