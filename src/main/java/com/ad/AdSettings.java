/*
 * Serves ad feature switches and per-format settings as static getters, read fresh on every call
 * rather than cached. Two switches come from the app-private SharedPreferences file named after
 * the package; the rest read integer fields of AdManager2.adInfo.data and treat any non-zero value
 * as on. Every guarded getter first asks AdManager2.isValid() and returns false when it fails, so
 * a missing or invalid config switches the feature off. The nested classes group the settings for
 * each ad form, such as labels, counts, floating window gravity and sizes converted from dp
 * through DensityUtil.
 */
package com.ad;

import com.StringDecoder;
import com.petterp.floatingx.assist.FxGravity;
import com.jaltalor.game.App;
import com.jaltalor.util.DensityUtil;

/**
 * 广告设置
 */
public class AdSettings {

    public static String cachedPackageName;
    public static String cachedDeviceId;

    /**
     * 开关保存在以包名命名的 SharedPreferences 中
     */
    public static boolean isEnabledFlag() {
        // Returns false when the key has never been written, so the feature stays off until
        // something stores true.
        return App.getContext().getSharedPreferences(App.getContext().getPackageName(), android.content.Context.MODE_PRIVATE).getBoolean(AdKeys2.textKey30, false);
    }

    public static boolean isSplashEnabled() {
        // Defaults to true, so before the key is first written this reports the splash as enabled.
        return App.getContext().getSharedPreferences(App.getContext().getPackageName(), android.content.Context.MODE_PRIVATE).getBoolean(AdKeys2.firstRunKey, true);
    }

    public static boolean isRewardEnabled() {
        if (AdManager2.isValid()) {
            return AdManager2.adInfo.data.c13 != 0;
        }
        return false;
    }

    public static boolean isBannerEnabled() {
        if (AdManager2.isValid()) {
            return AdManager2.adInfo.data.c11 != 0;
        }
        return false;
    }

    public static boolean isNativeEnabled() {
        if (AdManager2.isValid()) {
            // The check is inverted compared with its neighbours: it returns true only when c15 is
            // zero, and any non-zero value turns native ads off.
            return AdManager2.adInfo.data.c15 == 0;
        }
        return false;
    }

    public static final class RewardConfig {
        public static boolean isEnabled() {
            if (AdManager2.isValid()) {
                return AdManager2.adInfo.data.c11 != 0;
            }
            return false;
        }

        public static boolean isAutoShow() {
            return false;
        }
    }

    public static final class RewardVideoConfig {
        /**
         * Decoded once, when the nested class is first initialised, and kept in a mutable static
         * afterwards.
         */
        public static String countKey = StringDecoder.decode(new byte[]{}, "");
    }

    public static final class NativeConfig {
        public static String label = StringDecoder.decode(new byte[]{}, "");
        public static int count = 2;

        public static int getLimit() {
            // Has no isValid() guard, so adInfo and its data must already be populated before this
            // is called.
            return AdManager2.adInfo.data.c17;
        }

        public static boolean isEnabled() {
            if (AdManager2.isValid()) {
                return AdManager2.adInfo.data.c09 != 0;
            }
            return false;
        }
    }

    public static final class BannerConfig {
        public static String label = StringDecoder.decode(new byte[]{}, "");
        public static int count = 2;

        public static boolean isEnabled() {
            if (AdManager2.isValid()) {
                return AdManager2.adInfo.data.c03 != 0;
            }
            return false;
        }

        public static boolean isClickable() {
            if (AdManager2.isValid()) {
                // Reads the same c09 field as isDisplayed and NativeConfig.isEnabled, so these
                // three always return the same value.
                return AdManager2.adInfo.data.c09 != 0;
            }
            return false;
        }

        public static boolean isDisplayed() {
            if (AdManager2.isValid()) {
                return AdManager2.adInfo.data.c09 != 0;
            }
            return false;
        }

        public static int getRefreshInterval() {
            // Returns the raw c14 value with no isValid() guard, so the same precondition as
            // getLimit applies.
            return AdManager2.adInfo.data.c14;
        }
    }

    public static final class SplashConfig {
        public static String label = StringDecoder.decode(new byte[]{}, "");
        public static int count = 2;

        public static boolean isEnabled() {
            if (AdManager2.isValid()) {
                return AdManager2.adInfo.data.c07 != 0;
            }
            return false;
        }
    }

    public static final class ConfigFlags {
        public static String label = StringDecoder.decode(new byte[]{}, "");
        public static int value = 0;

        public static boolean isEnabled() {
            if (AdManager2.isValid()) {
                return AdManager2.adInfo.data.c04 != 0;
            }
            return false;
        }
    }

    public static final class LeftFloatingConfig {
        public static String label = StringDecoder.decode(new byte[]{}, "");
        public static boolean enabled = false;
        public static int textSize = 12;
        public static int count = 2;

        public static boolean isEnabled() {
            if (AdManager2.isValid()) {
                return AdManager2.adInfo.data.c08 != 0;
            }
            return false;
        }

        public static int getMarginPx() {
            // A margin of 0 dp, converted against the application context on every call.
            return DensityUtil.dpToPx(App.getContext(), 0f);
        }
        public static int getWidthPx() {
            // Converts 150 dp at call time, so the pixel result follows the current display
            // density.
            return DensityUtil.dpToPx(App.getContext(), 150f);
        }

        // 悬浮窗位置
        public static final FxGravity gravity = FxGravity.LEFT_OR_TOP;

        public static boolean isVisible() {
            // Returns a constant true that does not depend on adInfo.
            return true;
        }
    }

    public static final class RightFloatingConfig {
        public static String label = StringDecoder.decode(new byte[]{}, "");
        public static boolean enabled = false;
        public static int textSize = 12;
        /**
         * Differs from the left panel's default of 2.
         */
        public static int count = 7;

        public static boolean isEnabled() {
            if (AdManager2.isValid()) {
                return AdManager2.adInfo.data.c02 != 0;
            }
            return false;
        }

        public static boolean isVisible() {
            return true;
        }
    }

    public static final class FloatingButtonConfig {
        // 悬浮按钮位置
        public static final FxGravity gravity = FxGravity.RIGHT_OR_TOP;

        public static int getSizePx() {
            // Converts 100 dp for the button size each time it is called.
            return DensityUtil.dpToPx(App.getContext(), 100f);
        }
    }
}
