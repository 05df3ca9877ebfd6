/*
 * Launch activity: after the base activity is set up, it starts the ad config fetch only when
 * App.adMode is 2, and sendMsg forwards text to the game object's OnMessage.
 */
package com.jaltalor.game;

import android.os.Bundle;

import com.ad.AdManager2;
import com.unity3d.player.UnityPlayer;

/**
 * 启动活动
 */
public class MainActivity extends AActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (App.adMode == 2) {
            AdManager2.initAndFetch(this);
        }
    }

    public void sendMsg(String msg) {
        UnityPlayer.UnitySendMessage(App.GAME_OBJECT, "OnMessage", msg);
    }
}
