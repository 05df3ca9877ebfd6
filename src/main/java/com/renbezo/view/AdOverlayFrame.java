/*
 * A FrameLayout with only a Context constructor, so layout XML cannot inflate it.
 */
package com.renbezo.view;

import android.content.Context;
import android.widget.FrameLayout;

public class AdOverlayFrame extends FrameLayout {

    public AdOverlayFrame(Context context) {
        super(context);
    }
}
