package com.petterp.floatingx.assist;

import android.view.Gravity;

/**
 * Replacement for the floating-window library (not served here): where a window stands.
 */
public enum FxGravity {
    LEFT_OR_TOP(Gravity.LEFT | Gravity.TOP),
    RIGHT_OR_TOP(Gravity.RIGHT | Gravity.TOP);

    public final int gravity;

    FxGravity(int gravity) {
        this.gravity = gravity;
    }
}
