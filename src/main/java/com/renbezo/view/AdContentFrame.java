/*
 * A FrameLayout with only a Context constructor, so layout XML cannot inflate it.
 */
package com.renbezo.view;

import android.content.Context;
import android.widget.FrameLayout;

public class AdContentFrame extends FrameLayout {

    public AdContentFrame(Context context) {
        super(context);
    }
}
