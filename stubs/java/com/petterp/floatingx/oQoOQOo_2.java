package com.petterp.floatingx;

import java.util.HashMap;
import java.util.Map;

/**
 * Replacement for the floating-window library (not served here), under the obfuscated names the
 * app calls: installs a window by its tag, tells whether a tag is installed and gives its control.
 * Installing a tag again replaces its window.
 */
public final class oQoOQOo_2 {
    private static final Map<String, FxControl> installed = new HashMap<>();

    private oQoOQOo_2() {
    }

    public static FxControl oQoOQOo(com.petterp.floatingx.assist.oQoOQOo.oQoOQOo_2 helper) {
        FxControl old = installed.get(helper.tag);
        if (old != null) {
            old.o00QO0O(null);
        }
        FxControl control = new FxControl(helper);
        installed.put(helper.tag, control);
        return control;
    }

    public static boolean o00QO0O(String tag) {
        return installed.containsKey(tag);
    }

    public static FxControl oQoOQOo(String tag) {
        return installed.get(tag);
    }
}
