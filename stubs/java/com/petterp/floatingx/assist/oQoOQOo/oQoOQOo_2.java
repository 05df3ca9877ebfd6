package com.petterp.floatingx.assist.oQoOQOo;

import android.content.Context;

import com.petterp.floatingx.assist.FxGravity;

/**
 * Replacement for the floating-window library (not served here), under the obfuscated names the
 * app calls: what one floating window is, made by the builder {@link oQoOQOo_3}.
 */
public class oQoOQOo_2 {
    public Context context;
    public String tag;
    public FxGravity gravity = FxGravity.LEFT_OR_TOP;
    public float x;
    public float y;
    public int layout;
    /** left, top, right, bottom */
    public final float[] margins = new float[4];

    public static oQoOQOo_3 QoO00Q() {
        return new oQoOQOo_3();
    }

    public static class oQoOQOo_3 {
        private final oQoOQOo_2 helper = new oQoOQOo_2();

        public oQoOQOo_3 oQoOQOo(Context context) {
            helper.context = context;
            return this;
        }

        public oQoOQOo_3 oQoOQOo(String tag) {
            helper.tag = tag;
            return this;
        }

        /** Shows the window on every activity by itself; the app passes false and shows it itself. */
        public oQoOQOo_3 oQoOQOo(boolean enabled) {
            return this;
        }

        public oQoOQOo_3 oQoOQOo(FxGravity gravity) {
            helper.gravity = gravity;
            return this;
        }

        public oQoOQOo_3 oQoOQOo(float x) {
            helper.x = x;
            return this;
        }

        public oQoOQOo_3 o00QO0O(float y) {
            helper.y = y;
            return this;
        }

        public oQoOQOo_3 oQoOQOo(int layout) {
            helper.layout = layout;
            return this;
        }

        /** Snapping to the screen's edge when dragged: windows are not dragged here. */
        public oQoOQOo_3 Qo0oOO0() {
            return this;
        }

        public oQoOQOo_3 oQoOQOo(float left, float top, float right, float bottom) {
            helper.margins[0] = left;
            helper.margins[1] = top;
            helper.margins[2] = right;
            helper.margins[3] = bottom;
            return this;
        }

        public oQoOQOo_2 o00QO0O() {
            return helper;
        }
    }
}
