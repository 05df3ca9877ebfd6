package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game engine's player. The engine is not rebuilt: the player is a plain
 * FrameLayout that holds the views the app adds to it, and UnitySendMessage logs what the game is
 * told and keeps it in {@link #messages} so that a run can see it.
 */
public class UnityPlayer extends FrameLayout {
    private static final String TAG = "UnityPlayer";
    /** What the game was told, as "object.method(message)", oldest first. */
    public static final List<String> messages = new ArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
    }

    public void addViewToPlayer(View view, boolean requestLayout) {
        addView(view);
    }

    public void removeViewFromPlayer(View view) {
        removeView(view);
    }

    public void resume() {
        Log.i(TAG, "resume");
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String sent = gameObject + "." + method + "(" + message + ")";
        Log.i(TAG, sent);
        synchronized (messages) {
            messages.add(sent);
        }
    }
}
