/*
 * Hosts the game player: each creation builds a new UnityPlayer bound to this activity and makes
 * it the activity's whole content view.
 */
package com.jaltalor.game;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * 承载游戏播放器的活动
 */
public class UActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mUnityPlayer = new UnityPlayer(this);
        this.setContentView(this.mUnityPlayer);
    }
}
