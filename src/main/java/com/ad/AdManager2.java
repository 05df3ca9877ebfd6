/*
 * Fetches a remote configuration and reports events over HTTP. initAndFetch makes sure a device
 * identifier is stored, fetching one asynchronously if needed, then uploadDeviceInfo posts an
 * encrypted JSON of app and device details to AdKeys.configUrl. A decrypted reply with code 200
 * replaces the shared static adInfo, is persisted, triggers ad loading, pushes values into App
 * through setData and may start the game. reportEventWithExtra sends only after such a valid
 * config with data.c01 equal to 1, so events raised earlier are dropped; the reportEventSimple
 * methods and logEvent only write a debug log.
 */
package com.ad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.StringDecoder;
import com.alibaba.fastjson.JSONObject;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.jaltalor.game.App;
import com.jaltalor.util.CryptoUtil;
import com.jaltalor.util.DensityUtil;
import com.jaltalor.util.DeviceIdFetcher;
import com.jaltalor.util.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class AdManager2 {

    /**
     * Shared config state: it is replaced on a 200 reply, changed in place on network errors or a
     * debug-mode 300, and read by isValid and the event gate.
     */
    public static AdResponse adInfo = new AdResponse();

    static void retryUpload() {
        uploadDeviceInfo();
    }

    public static boolean isValid() {
        return adInfo != null && adInfo.valid;
    }

    /**
     * Both the success and failure callbacks end in an upload. After a failed fetch the stored key
     * stays empty, so the upload sends an empty cached id beside the GUID fallback from
     * getDeviceId.
     */
    public static void initAndFetch(final Activity activity) {
        if (TextUtils.isEmpty(DensityUtil.getString(AdKeys2.deviceIdKey))) {
            // 本地尚无设备标识时先异步获取，无论成功或失败都继续上报
            new DeviceIdFetcher().fetch(App.getInstance(), new DeviceIdFetcher.Callback() {
                @Override
                public void onSuccess(String deviceId) {
                    Logger.info(StringDecoder.decode(new byte[]{}, "") + deviceId);
                    // The id is persisted before the upload because uploadDeviceInfo re-reads it
                    // from storage rather than using this parameter.
                    AdSettings.cachedDeviceId = deviceId;
                    DensityUtil.putString(AdKeys2.deviceIdKey, deviceId);
                    // The upload is started on the activity's UI thread, so the activity reference
                    // is held until the fetch calls back.
                    activity.runOnUiThread(() -> {
                        onUiSuccess();
                    });
                }

                private static void onUiSuccess() {
                    retryUpload();
                }

                @Override
                public void onFailure(String error) {
                    Logger.error(StringDecoder.decode(new byte[]{}, "") + error);
                    activity.runOnUiThread(() -> {
                        onUiFailure();
                    });
                }

                private static void onUiFailure() {
                    retryUpload();
                }
            });
        } else {
            uploadDeviceInfo();
        }
    }

    private static void uploadDeviceInfo() {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put(StringDecoder.decode(new byte[]{}, ""), DensityUtil.getAppIdentifier());
        jsonObj.put(StringDecoder.decode(new byte[]{}, ""), DensityUtil.getAppLabel());
        // Two id fields are sent: this one falls back to a library GUID when nothing is stored,
        // while the cached value read next is the raw stored string and may be empty.
        jsonObj.put(StringDecoder.decode(new byte[]{}, ""), getDeviceId());
        AdSettings.cachedDeviceId = DensityUtil.getString(AdKeys2.deviceIdKey);
        Logger.debug(StringDecoder.decode(new byte[]{}, "") + AdSettings.cachedDeviceId);
        jsonObj.put(StringDecoder.decode(new byte[]{}, ""), AdSettings.cachedDeviceId);
        jsonObj.put(StringDecoder.decode(new byte[]{}, ""), Build.VERSION.SDK_INT);
        jsonObj.put(StringDecoder.decode(new byte[]{}, ""), Build.MODEL);
        jsonObj.put(StringDecoder.decode(new byte[]{}, ""), DensityUtil.getString(AdKeys2.ufromKey));
        Logger.verbose(StringDecoder.decode(new byte[]{}, "") + jsonObj.toJSONString());
        String jsonStr = null;
        try {
            // Encryption happens before the request is built, so an UnsupportedEncodingException
            // skips the network call entirely and is only logged below.
            jsonStr = CryptoUtil.encrypt(jsonObj.toJSONString(), CryptoUtil.key, StringDecoder.decode(new byte[]{}, ""));
            OkHttpUtils.postString()
                    .url(AdKeys.configUrl)
                    .content(jsonStr)
                    .mediaType(MediaType.parse(StringDecoder.decode(new byte[]{}, "")))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Response response, Exception e, int i) {
                            Logger.verbose(StringDecoder.decode(new byte[]{}, "") + e);
                            // In debug mode a network error counts as success (code 200, valid,
                            // setData(100, 1)), but ads are not loaded and adInfo.data is not
                            // replaced; otherwise code -1 and invalid block every later event
                            // report.
                            if (Logger.debugMode) {
                                adInfo.code = 200;
                                adInfo.valid = true;
                                App.getInstance().setData(100, 1);
                            } else {
                                adInfo.code = -1;
                                adInfo.valid = false;
                            }
                        }

                        @Override
                        public void onResponse(String response, int i) {
                            try {
                                String decrypted = CryptoUtil.decrypt(response, CryptoUtil.key, StringDecoder.decode(new byte[]{}, ""));
                                Logger.info(StringDecoder.decode(new byte[]{}, "") + decrypted);
                                // Any exception from decrypting, parsing or reading the reply's
                                // fields is logged by the catch below, and steps already taken
                                // before it stay in effect.
                                AdResponse adResponse = DensityUtil.parseObject(decrypted, AdResponse.class);
                                if (adResponse.code == 200) {
                                    adInfo = adResponse;
                                    adInfo.valid = true;
                                    DensityUtil.saveConfig(JSONObject.toJSONString(adInfo));
                                    Logger.info(StringDecoder.decode(new byte[]{}, "") + adInfo.adlist.toString());
                                    // An empty ufrom keeps the earlier stored value, which is then
                                    // resent on the next upload.
                                    if (!TextUtils.isEmpty(adResponse.ufrom)) {
                                        DensityUtil.putString(AdKeys2.ufromKey, adResponse.ufrom);
                                    }
                                    // loadAds runs after adInfo has been replaced, so it reads the
                                    // new configuration.
                                    AdManager.getInstance().loadAds();
                                    App.getInstance().setData(301, adInfo.data.c10);
                                    App.getInstance().setData(302, adInfo.data.c13);
                                    App.getInstance().setData(303, adInfo.data.c15);
                                    App.getInstance().setData(100, 1);
                                    if (adInfo.data.c20 == 2) {
                                        SharedPreferences sp = App.getInstance().getSharedPreferences(App.getInstance().getPackageName(), Context.MODE_PRIVATE);
                                        sp.edit().putBoolean(AdKeys2.firstRunKey, true).apply();
                                    }
                                    // The gameStarted check keeps the game from starting twice.
                                    // Example: with c20 equal to 2 and splash enabled the game is
                                    // not started here; with splash disabled it starts whatever
                                    // c20 is.
                                    if (!App.getInstance().gameStarted &&
                                            ((isValid() && adInfo.data.c20 == 0) || !AdSettings.isSplashEnabled())) {
                                        App.getInstance().startGame();
                                    }
                                } else if (adResponse.code == 300) {
                                    if (Logger.debugMode) {
                                        adResponse.code = 200;
                                        adInfo = adResponse;
                                        adInfo.valid = true;
                                        App.getInstance().setData(100, 1);
                                    } else {
                                        App.getInstance().setData(100, -1);
                                    }
                                } else {
                                    // Other codes are only logged, and adInfo keeps its previous
                                    // value.
                                    Logger.error(decrypted);
                                }
                            } catch (Exception e) {
                                Logger.error(e);
                            }
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            Logger.error(e);
        }
    }

    public static void reportEvent(String str, int i) {
        reportEventWithExtra(str, i, "");
    }

    public static void reportEventWithExtra(String str, int type, String extra) {
        if (!isValid()) {
            Logger.warn(StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        // Reporting also needs the server flag c01 to be exactly 1; a missing data block counts as
        // off.
        if (adInfo.data == null || adInfo.data.c01 != 1) {
            Logger.warn(StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        JSONObject jsonObj = new JSONObject();
        jsonObj.put(StringDecoder.decode(new byte[]{}, ""), str);
        jsonObj.put(StringDecoder.decode(new byte[]{}, ""), type);
        jsonObj.put(StringDecoder.decode(new byte[]{}, ""), extra);
        // Events carry getDeviceId, so they use the GUID fallback when no id is stored.
        jsonObj.put(StringDecoder.decode(new byte[]{}, ""), getDeviceId());
        jsonObj.put(StringDecoder.decode(new byte[]{}, ""), DensityUtil.getAppIdentifier());
        jsonObj.put(StringDecoder.decode(new byte[]{}, ""), DensityUtil.getAppLabel());
        Logger.debug(StringDecoder.decode(new byte[]{}, "") + jsonObj.toJSONString());
        String jsonStr = null;
        try {
            jsonStr = CryptoUtil.encrypt(jsonObj.toJSONString(), CryptoUtil.key, StringDecoder.decode(new byte[]{}, ""));
            OkHttpUtils.postString()
                    .url(AdKeys.eventUrl)
                    .content(jsonStr)
                    .mediaType(MediaType.parse(StringDecoder.decode(new byte[]{}, "")))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Response response, Exception e, int i) {
                            Logger.error(response);
                        }

                        @Override
                        public void onResponse(String o, int i) {

                        }
                    });

        } catch (UnsupportedEncodingException e) {
            Logger.error(e);
        }
    }

    /**
     * Despite the name, this sends nothing and only reaches the debug log through logEvent.
     */
    public static void reportEventSimple(String str, int i) {
        logEvent(str, i, "", "");
    }

    public static void reportEventSimpleExtra(String str, int i, String str2) {
        logEvent(str, i, str2, "");
    }

    public static void logEvent(String vname, int vcode, String resultpkg, String vversion) {
        Logger.debug(StringDecoder.decode(new byte[]{}, "") + vname + StringDecoder.decode(new byte[]{}, "") + vcode + StringDecoder.decode(new byte[]{}, "") + resultpkg + StringDecoder.decode(new byte[]{}, "") + vversion);
    }

    /**
     * Prefers the stored id; the GUID fallback is not written back under deviceIdKey, so
     * initAndFetch still sees an empty key.
     */
    public static String getDeviceId() {
        String deviceId = DensityUtil.getString(AdKeys2.deviceIdKey);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = DeviceIdentifier.getGUID(App.getInstance());
        }
        return deviceId;
    }
}
