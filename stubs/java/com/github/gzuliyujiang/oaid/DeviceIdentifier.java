package com.github.gzuliyujiang.oaid;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Replacement for the OAID library's DeviceIdentifier. No vendor id service is here, so the
 * advertising id is the device's ANDROID_ID (empty when unset); the GUID is a random UUID made
 * once and kept in the app's preferences.
 */
public final class DeviceIdentifier {
    private static final String PREFS = "device_identifier";

    private DeviceIdentifier() {
    }

    public static String getOAID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getGUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String guid = prefs.getString("guid", "");
        if (TextUtils.isEmpty(guid)) {
            guid = UUID.randomUUID().toString();
            prefs.edit().putString("guid", guid).apply();
        }
        return guid;
    }
}
