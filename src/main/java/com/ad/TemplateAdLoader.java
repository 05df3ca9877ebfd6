/*
 * Loads one template ad for a single placement through the Xiaomi mediation SDK and shows it at
 * the bottom of a host FrameLayout. requestAd builds a fresh content frame and MMAdTemplate, and
 * its listener records the result in the inherited loadState, showing and lastShowTime fields.
 * show either attaches and displays the loaded ad or, when none is usable, calls requestAd and
 * asks it to show the ad once it arrives. Show, click, dismiss and failure events are reported
 * through AdManager2 and forwarded to the caller's callback via AdBase.dispatcher. load() tears
 * the ad down, so a later update or show has to fetch a new one.
 */
package com.ad;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.StringDecoder;
import com.renbezo.view.AdContentFrame;
import com.jaltalor.game.App;
import com.jaltalor.util.DensityUtil;
import com.jaltalor.util.Logger;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.template.MMAdTemplate;
import com.xiaomi.ad.mediation.template.MMTemplateAd;

import java.util.List;

/**
 * 模板广告的加载与展示
 */
public class TemplateAdLoader extends AdBase {

    /**
     * 模板广告管理器
     */
    protected MMAdTemplate templateLoader;

    /**
     * 当前加载的模板广告对象
     */
    private MMTemplateAd ad;

    /**
     * 模板广告视图容器
     * AdContentFrame 是自定义的广告内容视图
     */
    private AdContentFrame adView;

    /**
     * 广告容器视图
     */
    private FrameLayout container;

    /**
     * The container may be null, in which case show stores the callback and logs but never loads
     * or displays anything; expiryMillis bounds how long a loaded ad counts as usable in
     * isExpired.
     */
    public TemplateAdLoader(String adUnitId, String placementId, long expiryMillis, FrameLayout container) {
        this.adUnitId = adUnitId;
        this.placementId = placementId;
        this.expiryMillis = expiryMillis;
        this.container = container;
    }

    /**
     * 展示广告
     * 流程说明：
     * 1. 检查广告是否加载完成
     * 2. 如果已加载：直接展示模板广告
     * 3. 如果未加载：触发加载流程
     * 4. 处理广告展示回调
     */
    @Override
    public void show(AdCallback callback) {
        // 保存广告回调
        this.adCallback = callback;
        
        // 记录广告展示请求
        Logger.i(StringDecoder.decode(new byte[]{}, "") + adUnitId + StringDecoder.decode(new byte[]{}, "") + placementId);

        if (this.container != null) {
            // isLoaded is false both before any load and after expiry, so an expired ad is
            // replaced: requestAd destroys it, and its success path posts show(callback) again
            // once the new ad arrives.
            if (!this.isLoaded()) {
                // 未加载，触发加载流程
                this.requestAd(true, callback);
            } else {
                if (this.ad != null) {
                    // 已加载，准备展示广告
                    if (this.adView != null && this.adView.getParent() == null) {
                        // Clearing the container first keeps only the current frame in it, and the
                        // frame is attached only while it has no parent, so showing the same ad
                        // twice does not add a view that already has a parent.
                        this.container.removeAllViews();
                        // createLayoutParams places the ad full width at the bottom with side and
                        // bottom margins.
                        this.container.addView(this.adView, this.createLayoutParams());
                        this.container.setVisibility(View.VISIBLE);
                    }

                    // 展示广告并设置回调
                    this.ad.showAd(new MMTemplateAd.TemplateAdInteractionListener() {
                        // Only logged; the state flags for a loaded ad are set by the listener in
                        // requestAd, not here.
                        @Override
                        public void onAdLoaded() {
                            // 广告加载完成回调
                            Logger.d(TemplateAdLoader.this.adUnitId + StringDecoder.decode(new byte[]{}, ""));
                        }

                        @Override
                        public void onAdRenderFailed() {
                            // 广告渲染失败回调
                            Logger.d(TemplateAdLoader.this.adUnitId + StringDecoder.decode(new byte[]{}, ""));
                            // Render failure is reported with event code 2, the same code
                            // requestAd uses for load failures.
                            AdManager2.reportEventWithExtra(TemplateAdLoader.this.placementId, 2, StringDecoder.decode(new byte[]{}, ""));
                            // load() only clears the container, destroys the ad and resets the
                            // flags; no new request is made, so the next update or show has to
                            // fetch a replacement.
                            TemplateAdLoader.this.load();
                        }

                        @Override
                        public void onError(MMAdError error) {
                            // 广告错误回调
                            Logger.d(TemplateAdLoader.this.adUnitId + StringDecoder.decode(new byte[]{}, ""));
                            AdManager2.reportEventWithExtra(TemplateAdLoader.this.placementId, 2, error.errorMessage);
                            TemplateAdLoader.this.load();
                        }

                        @Override
                        public void onAdShow() {
                            // 广告展示回调
                            Logger.d(TemplateAdLoader.this.adUnitId + StringDecoder.decode(new byte[]{}, ""));
                            AdBase.showDebugToast(StringDecoder.decode(new byte[]{}, "") + TemplateAdLoader.this.adUnitId);
                            // loaded is set again here even though it was already set after showAd
                            // returned, so isReady stays true while the ad is on screen.
                            TemplateAdLoader.this.loaded = true;
                            // Event code 3 marks a show, after code 1 for a load and code 2 for
                            // failures.
                            AdManager2.reportEvent(TemplateAdLoader.this.placementId, 3);

                            // 处理广告展示状态回调
                            if (callback != null) {
                                // The callback passed to this show call wins; adCallback is read
                                // only when that callback is null, and it holds whatever a later
                                // show call stored, or null after update clears it.
                                AdBase.dispatcher.post(callback::onShow);
                            } else if (TemplateAdLoader.this.adCallback != null) {
                                AdBase.dispatcher.post(() ->
                                    TemplateAdLoader.this.adCallback.onShow());
                            }
                        }

                        @Override
                        public void onAdClicked() {
                            // 广告点击回调
                            Logger.d(TemplateAdLoader.this.adUnitId + StringDecoder.decode(new byte[]{}, ""));
                            // A click ends this ad: both flags drop, so isLoaded and isReady
                            // report false until a new ad loads.
                            TemplateAdLoader.this.showing = false;
                            TemplateAdLoader.this.loaded = false;
                            AdManager2.reportEvent(TemplateAdLoader.this.placementId, 4);

                            // 处理广告点击状态回调
                            if (callback != null) {
                                // The teardown load() is posted after this callback post, so the
                                // callback is queued first.
                                AdBase.dispatcher.post(callback::onClick);
                            } else if (TemplateAdLoader.this.adCallback != null) {
                                AdBase.dispatcher.post(() ->
                                    TemplateAdLoader.this.adCallback.onClick());
                            }

                            // 点击后重置广告状态
                            AdBase.dispatcher.post(() ->
                                TemplateAdLoader.this.load());
                        }

                        @Override
                        public void onAdDismissed() {
                            // 广告关闭回调
                            Logger.d(TemplateAdLoader.this.adUnitId + StringDecoder.decode(new byte[]{}, ""));
                            // Dismissal ends the ad the same way a click does, but reports event
                            // code 5 instead of 4.
                            TemplateAdLoader.this.showing = false;
                            TemplateAdLoader.this.loaded = false;
                            AdManager2.reportEvent(TemplateAdLoader.this.placementId, 5);

                            // 处理广告关闭状态回调
                            if (callback != null) {
                                AdBase.dispatcher.post(callback::onClose);
                            } else if (TemplateAdLoader.this.adCallback != null) {
                                AdBase.dispatcher.post(() ->
                                    TemplateAdLoader.this.adCallback.onClose());
                            }

                            // 关闭后重置广告状态
                            AdBase.dispatcher.post(() ->
                                TemplateAdLoader.this.load());
                        }
                    });
                    // loaded turns true as soon as showAd returns, before onAdShow fires, so
                    // isReady reports true once display has been requested.
                    this.loaded = true;
                } else {
                    // 广告对象为空，重新加载
                    this.requestAd(true, callback);
                }
            }
        }
    }

    /**
     * 更新广告
     * 流程说明：
     * 1. 距上次加载间隔过短则跳过
     * 2. 广告未加载时重置状态并重新加载
     */
    @Override
    public void update() {
        Logger.d(StringDecoder.decode(new byte[]{}, "") + adUnitId + StringDecoder.decode(new byte[]{}, "") + placementId);

        // Every request sets lastLoadTime, so update is throttled: with a timeoutMillis of 30000
        // and the last request 10000 ms ago, 10000 < 30000 and nothing happens.
        long currentTime = System.currentTimeMillis();
        // 距上次加载间隔过短则跳过
        if (currentTime - lastLoadTime < timeoutMillis) {
            Logger.d(StringDecoder.decode(new byte[]{}, ""));
            return;
        }

        // A preload starts only when isLoaded is false, meaning nothing is loaded or the ad
        // expired; a loaded, unexpired ad is kept.
        if (!isLoaded()) {
            // Resetting loadState to 0 lets requestAd pass its loadState == 1 guard even if an
            // earlier request never called back.
            loadState = 0;
            // Because lastLoadTime is set here, requestAd sees no elapsed time and its own timeout
            // reset does not fire, so the reset above is what clears the state.
            lastLoadTime = currentTime;
            showing = false;
            // The preload runs with show set to false and no callback, so the ad is only cached,
            // and the stored callback is cleared along with it.
            adCallback = null;
            Logger.d(StringDecoder.decode(new byte[]{}, ""));
            requestAd(false, null);
        } else {
            Logger.d(StringDecoder.decode(new byte[]{}, ""));
        }
    }

    /**
     * Results arrive through the SDK listener rather than a return value: success sets loadState 2
     * and, when show is true, posts show(callback); failure sets loadState 3 and passes an error
     * to callback.
     */
    @Override
    protected void requestAd(boolean show, AdCallback callback) {
        Logger.d(StringDecoder.decode(new byte[]{}, "") + adUnitId + StringDecoder.decode(new byte[]{}, "") + placementId);
        long currentTime = System.currentTimeMillis();

        // 检查是否需要重置加载状态
        if (currentTime - lastLoadTime > timeoutMillis) {
            // A request outstanding longer than timeoutMillis stops blocking: with 30000 and 45000
            // ms elapsed, loadState returns to 0 and a new request goes out.
            loadState = 0;
        }

        // 正在加载中，不重复请求
        if (loadState == 1) {
            // While loadState is 1, repeat calls return here, including those from show, whose
            // callback then gets no answer from this call.
            Logger.d(StringDecoder.decode(new byte[]{}, ""));
            return;
        }

        // This timestamp feeds both the timeout check above and the throttle in update.
        lastLoadTime = currentTime;


        // 销毁旧广告
        if (this.ad != null) {
            // The previous ad is destroyed before loading, so show cannot display an old ad once a
            // new request has begun.
            this.ad.destroy();
            this.ad = null;
        }

        // 创建广告配置
        MMAdConfig adConfig = new MMAdConfig();
        adConfig.imageWidth = 1080;
        adConfig.imageHeight = 1920;

        // 创建广告视图容器
        this.adView = new AdContentFrame(App.getContext());
        // A new frame is made for every request and handed to the SDK as its template container,
        // so the frame show attaches belongs to the latest request.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.adView.setLayoutParams(layoutParams);
        adConfig.setTemplateContainer(this.adView);

        // 标记开始加载
        this.loadState = 1;

        // The loader is built from the activity AdManager currently holds, and a new MMAdTemplate
        // is created and given onCreate before each load.
        Activity activity = AdManager.getInstance().getActivity();
        this.templateLoader = new MMAdTemplate(activity, this.placementId);
        this.templateLoader.onCreate();
        this.templateLoader.load(adConfig, new MMAdTemplate.TemplateAdListener() {
            @Override
            public void onTemplateAdLoaded(List<MMTemplateAd> list) {
                // 广告加载成功回调
                if (list != null && !list.isEmpty()) {
                    // Only the first ad in the list is used.
                    TemplateAdLoader.this.ad = list.get(0);
                    // 标记广告加载成功
                    TemplateAdLoader.this.showing = true;
                    Logger.w(StringDecoder.decode(new byte[]{}, "") + TemplateAdLoader.this.adUnitId + StringDecoder.decode(new byte[]{}, "") + TemplateAdLoader.this.placementId + StringDecoder.decode(new byte[]{}, "") + TemplateAdLoader.this.ad.toString());
                    // An ad whose string form contains the decoded text is treated as a failure:
                    // showing goes false, loadState becomes 3 and the callback gets -1, while the
                    // ad stays in the field until the next request or load() destroys it.
                    if (TemplateAdLoader.this.ad.toString().contains(StringDecoder.decode(new byte[]{}, ""))) {
                        TemplateAdLoader.this.showing = false;
                        TemplateAdLoader.this.loadState = 3;
                        if (callback != null) {
                            AdBase.dispatcher.post(() -> {
                                callback.onError(-1, StringDecoder.decode(new byte[]{}, "") + TemplateAdLoader.this.ad.toString() + StringDecoder.decode(new byte[]{}, ""));
                            });
                        }
                    } else {
                        // lastShowTime is stamped with the load time here, and isExpired measures
                        // expiry from it.
                        TemplateAdLoader.this.loadState = 2;
                        TemplateAdLoader.this.lastShowTime = System.currentTimeMillis();
                        AdManager2.reportEvent(TemplateAdLoader.this.placementId, 1);

                        if (callback != null) {
                            // onLoaded is posted before the show, so the caller learns of the load
                            // before display starts.
                            AdBase.dispatcher.post(callback::onLoaded);
                        }
                        // 如果需要立即展示
                        if (show) {
                            AdBase.dispatcher.post(() -> {
                                // show runs again with the same callback; isLoaded is now true, so
                                // the ad is attached and shown rather than requested again.
                                TemplateAdLoader.this.show(callback);
                            });
                        }
                    }


                } else {
                    // A null or empty list counts as a failure with error code -1.
                    TemplateAdLoader.this.showing = false;
                    TemplateAdLoader.this.loadState = 3;
                    AdManager2.reportEventWithExtra(TemplateAdLoader.this.placementId, 2, StringDecoder.decode(new byte[]{}, ""));
                    if (callback != null) {
                        AdBase.dispatcher.post(() -> {
                            callback.onError(-1, StringDecoder.decode(new byte[]{}, ""));
                        });
                    }
                }

            }

            @Override
            public void onTemplateAdLoadError(MMAdError error) {
                // 广告加载失败回调
                Logger.d(StringDecoder.decode(new byte[]{}, "") + error);
                TemplateAdLoader.this.showing = false;
                TemplateAdLoader.this.loadState = 3;
                AdManager2.reportEventWithExtra(TemplateAdLoader.this.placementId, 2, error.toString());
                // The SDK's own error code and message are forwarded to the caller.
                if (callback != null) {
                    AdBase.dispatcher.post(() ->
                            callback.onError(error.errorCode, error.errorMessage));
                }
            }
        });
    }

    /**
     * 重置广告状态
     * 流程说明：
     * 1. 重置状态
     * 2. 清理容器
     * 3. 销毁广告对象
     */
    @Override
    public void load() {
        // loadState 0 lets the next requestAd run at once, and clearing both flags makes isLoaded
        // and isReady false.
        this.loadState = 0;
        this.showing = false;
        this.loaded = false;

        // 清理容器
        if (this.container != null) {
            this.container.removeAllViews();
            // INVISIBLE keeps the container's layout space; show makes it visible again when it
            // attaches a frame.
            this.container.setVisibility(View.INVISIBLE);
        }

        // Only the ad is destroyed here; templateLoader is kept until the next request replaces
        // it.
        if (this.ad != null) {
            // 销毁旧的广告对象
            this.ad.destroy();
            this.ad = null;
        }
    }

    @Override
    public boolean isReady() {
        // isReady reads loaded, which is set on show, not showing, which isLoaded uses, so a
        // freshly loaded ad that was never shown is loaded but not ready.
        return this.loaded;
    }

    /**
     * 检查广告是否过期
     * 流程说明：
     * 1. 检查是否记录过加载成功时间
     * 2. 检查广告是否超过有效期
     *
     * @return true: 广告已过期；false: 广告未过期或尚未加载成功
     */
    public boolean isExpired() {
        long currentTime = System.currentTimeMillis();
        // A lastShowTime of 0 or less means no success was recorded, so the ad never expires.
        // Otherwise, with expiryMillis of 1800000 and a load 1860000 ms ago, 1860000 > 1800000 and
        // the ad is expired.
        if (this.lastShowTime <= 0 || currentTime - this.lastShowTime <= this.expiryMillis) {
            return false;
        }
        Logger.d(StringDecoder.decode(new byte[]{}, "") + this.placementId);
        return true;
    }

    /**
     * 检查广告是否加载完成
     * 流程说明：
     * 1. 检查广告是否过期
     * 2. 如果过期，重置状态
     *
     * @return true: 广告已加载且未过期；false: 广告未加载或已过期
     */
    @Override
    public boolean isLoaded() {
        // Each call clears showing on expiry, so show and update both treat the ad as gone and
        // request a new one.
        if (isExpired()) {
            this.showing = false;
        }
        return this.showing;
    }

    /**
     * 创建视图布局参数
     * 流程说明：
     * 1. 设置布局宽高
     * 2. 设置边距
     * 3. 设置重力
     */
    private FrameLayout.LayoutParams createLayoutParams() {
        // The ad spans the parent's width minus 60 dp on each side, wraps its height and sits 15
        // dp above the bottom edge. The dp values are converted for the activity AdManager holds.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        params.leftMargin = DensityUtil.dp2px(AdManager.getInstance().getActivity(), 60.0f);
        params.rightMargin = DensityUtil.dp2px(AdManager.getInstance().getActivity(), 60.0f);
        params.bottomMargin = DensityUtil.dp2px(AdManager.getInstance().getActivity(), 15.0f);
        return params;
    }


}
