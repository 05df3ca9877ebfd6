/*
 * Runs a 60-second idle countdown that restarts when the layout is attached and on every touch
 * passing through onInterceptTouchEvent. When the countdown fires, it asks AdManager for the next
 * ad, and detaching cancels the pending task. The handler is created on first use, so detaching
 * before any attach does nothing.
 */
package com.renbezo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.StringDecoder;
import com.ad.AdManager;
import com.jaltalor.util.DelayedHandler;
import com.jaltalor.util.Logger;

/**
 * 主内容布局容器
 * 触摸事件拦截器，用于在用户交互时重置广告显示计时器。
 * 当用户60秒内无触摸操作时，自动触发显示下一个广告。
 */
public class MainLayout extends RelativeLayout {
    private static final long TOUCH_IDLE_TIMEOUT = 60000L;
    private DelayedHandler handler;

    public MainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAdTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (handler != null) {
            handler.cancel(null);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        startAdTimer();
        // Touches are only observed; returning the superclass result leaves touch dispatch
        // unchanged.
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 重置广告显示计时器
     */
    private void startAdTimer() {
        Logger.debug(StringDecoder.decode(new byte[]{}, ""));
        if (handler == null) handler = new DelayedHandler();
        // Cancelling before scheduling restarts the countdown, so each touch pushes the next ad a
        // full 60000 ms further away.
        handler.cancel(null);
        handler.schedule(() -> onAdTimeout(), TOUCH_IDLE_TIMEOUT);
    }

    /**
     * 60秒无触摸/滚动操作后，触发广告显示
     */
    private static void onAdTimeout() {
        Logger.debug(StringDecoder.decode(new byte[]{}, ""));
        AdManager.getInstance().showNextAd();
    }
}
