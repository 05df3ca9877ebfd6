package com.jaltalor.game;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import com.unity3d.player.UnityPlayer;

/**
 * 应用入口：保存全局实例，并把数据交给游戏
 */
public class App extends Application {
    /** The game object that receives the app's messages. */
    static final String GAME_OBJECT = "GameManager";
    /** 2: ads by the server's config; 1: splash and floating windows only; 0: no ads. */
    public static int adMode = 2;
    private static App instance;
    public boolean gameStarted;

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public void startGame() {
        gameStarted = true;
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "StartGame", "");
    }

    public void setData(int type, int value) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "SetData", type + "," + value);
    }

    public void handleBack(Activity activity) {
        onExit(activity);
    }

    /** Leaves the game: finishes the activity and ends the process. */
    public void onExit(Activity activity) {
        activity.finish();
        Process.killProcess(Process.myPid());
    }
}
