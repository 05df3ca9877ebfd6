/*
 * Gathers small helpers: dp-to-pixel conversion, the app's package name and label, three private
 * preference files and fastjson parsing. The preferences keep ints in one file, strings in another
 * and a single config JSON in a third. The storage and app-info calls go through App.getContext,
 * so they need App.onCreate to have run first.
 */
package com.jaltalor.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.ad.AdSettings;
import com.jaltalor.game.App;

/**
 * 尺寸、应用信息与本地存储
 */
public final class DensityUtil {
    // Kept apart from the package-named preferences, and apart by kind, so that keys that
    // happen to be equal never mix an int with a string.
    private static final String INTS = "density_ints";
    private static final String STRINGS = "density_strings";
    private static final String CONFIG = "density_config";

    private DensityUtil() {
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.625 gives
        // 26.25 + 0.5, which casts to 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static String getAppIdentifier() {
        // The package name is kept in a shared AdSettings field on first use, so later calls
        // return it without the context.
        if (AdSettings.cachedPackageName == null) {
            AdSettings.cachedPackageName = App.getContext().getPackageName();
        }
        return AdSettings.cachedPackageName;
    }

    public static String getAppLabel() {
        Context context = App.getContext();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    private static SharedPreferences prefs(String name) {
        return App.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void putInt(String key, int value) {
        prefs(INTS).edit().putInt(key, value).apply();
    }

    public static int getInt(String key) {
        return prefs(INTS).getInt(key, 0);
    }

    public static void increment(String key) {
        // An unset key reads as 0, so the first increment stores 1; apply updates the in-memory
        // value at once and writes to disk later.
        putInt(key, getInt(key) + 1);
    }

    public static void putString(String key, String value) {
        prefs(STRINGS).edit().putString(key, value).apply();
    }

    public static String getString(String key) {
        return prefs(STRINGS).getString(key, "");
    }

    public static void saveConfig(String json) {
        // The config file holds one entry whose key is the file name; an absent entry reads back
        // as the empty string.
        prefs(CONFIG).edit().putString(CONFIG, json).apply();
    }

    public static String getCachedConfig() {
        return prefs(CONFIG).getString(CONFIG, "");
    }

    public static <T> T parseObject(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return parseObject(json, type);
    }
}
