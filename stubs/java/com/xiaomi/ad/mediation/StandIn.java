package com.xiaomi.ad.mediation;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.function.Consumer;

/**
 * Stand-in for the ad network SDK (an ad service is not rebuilt here), shared by its ad kinds.
 * A load answers on the main looper: an empty ad unit id fails, any other loads. A shown ad is a
 * plain placeholder view: tapping it is a click, its "Close" button closes it.
 */
public final class StandIn {
    /** The tag of every shown placeholder. */
    public static final String AD_TAG = "stand-in ad";
    /** The tag of a placeholder's close button. */
    public static final String CLOSE_TAG = "stand-in ad close";
    public static final int ERROR_NO_AD_UNIT = 40001;
    public static final int ERROR_RENDER = 40002;

    private StandIn() {
    }

    public static void load(String adUnitId, Runnable loaded, Consumer<MMAdError> failed) {
        main().post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                failed.accept(new MMAdError(ERROR_NO_AD_UNIT, "no ad unit id"));
            } else {
                loaded.run();
            }
        });
    }

    public static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    public static View placeholder(Context context, String kind, String adUnitId, Runnable click, Runnable close) {
        FrameLayout view = new FrameLayout(context);
        view.setTag(AD_TAG);
        view.setBackgroundColor(0xFF263238);
        view.setOnClickListener(v -> click.run());
        TextView label = new TextView(context);
        label.setText(kind + " ad " + adUnitId);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        label.setPadding(24, 24, 24, 24);
        view.addView(label, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Button closeButton = new Button(context);
        closeButton.setTag(CLOSE_TAG);
        closeButton.setText("Close");
        closeButton.setOnClickListener(v -> {
            remove(view);
            close.run();
        });
        view.addView(closeButton, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        return view;
    }

    /** A full-screen ad: over the activity's content. */
    public static void showOver(Activity activity, View view) {
        activity.addContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static void showIn(ViewGroup container, View view) {
        container.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public static void remove(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
