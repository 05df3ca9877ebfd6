package com.petterp.floatingx;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.petterp.floatingx.assist.oQoOQOo.oQoOQOo_2;

/**
 * Replacement for the floating-window library (not served here): one installed window. Its view is
 * inflated when it is installed; showing it puts it over an activity's content, at the window's
 * gravity, offset and margins.
 */
public class FxControl {
    private final oQoOQOo_2 helper;
    private final View view;

    FxControl(oQoOQOo_2 helper) {
        this.helper = helper;
        this.view = LayoutInflater.from(helper.context).inflate(helper.layout, null);
    }

    /** The window's view. */
    public View QoO00Q() {
        return view;
    }

    /** Shows the window on the activity. */
    public void oQoOQOo(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (view.getParent() == content) {
            return;
        }
        o00QO0O(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, helper.gravity.gravity);
        boolean left = (helper.gravity.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT;
        params.leftMargin = (int) (helper.margins[0] + (left ? helper.x : 0));
        params.rightMargin = (int) (helper.margins[2] + (left ? 0 : helper.x));
        params.topMargin = (int) (helper.margins[1] + helper.y);
        params.bottomMargin = (int) helper.margins[3];
        content.addView(view, params);
    }

    /** Takes the window off the activity it is shown on. */
    public void o00QO0O(Activity activity) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
