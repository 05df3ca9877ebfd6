/*
 * Builds and drives rotating groups of ad slots for a game, keyed by placement strings from
 * AdKeys2. A singleton is set up through init, which binds the activity and container views and
 * calls loadAds to pick a slot configuration (a cached JSON config when it is valid, else
 * AdManager2.adInfo) and rebuild the adGroups map from it. Display requests go through
 * showAdWithCallback, which rotates a group's readyAds by a stored per-key counter and appends its
 * pendingAds. It then either shows an already loaded slot while preloading the rest, or walks the
 * list with tryShowAd until one shows. A single pendingAction string is run by
 * processPendingAction after a failed show or from scheduleRetry, and the showAdGroup,
 * startAdCycle and restartAds methods chain these calls behind config flags and delays on
 * mainHandler.
 */
package com.ad;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import app.resources.AppResources;
import com.StringDecoder;
import com.jaltalor.game.App;
import com.jaltalor.game.MainActivity;
import com.jaltalor.game.XActivity;
import com.jaltalor.util.DelayedHandler;
import com.jaltalor.util.DensityUtil;
import com.jaltalor.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 广告管理器类
 * 负责管理应用中的各种广告，包括广告的加载、展示和缓存
 * 使用单例模式确保全局唯一实例
 */
public class AdManager {
    // 单例实例
    private static volatile AdManager instance;
    
    // 当前活动的Activity
    private Activity currentActivity;
    
    // 广告结果数据
    private AdResponse.AdSlots adResult = new AdResponse.AdSlots();
    
    // 初始化标志
    private boolean initialized = false;
    
    // 根视图
    private View rootView;
    
    // 各种容器视图
    private FrameLayout interstitialContainer;  // 插屏容器
    private FrameLayout bannerContainer;        // 横幅容器
    /**
     * Handed to the three TemplateAdLoader slots created in loadAds.
     */
    private FrameLayout videoContainer;         // 视频容器
    /**
     * Handed to the three SplashAd slots created in loadAds.
     */
    private FrameLayout feedContainer;          // 信息流容器
    
    // 广告组映射，存储不同类型的广告组
    private final Map<String, AdGroup> adGroups = new HashMap<>();

    
    // 解码后的文本
    private final String decodedEmpty = StringDecoder.decode(new byte[]{}, "");
    
    /**
     * 获取广告管理器单例实例
     * 使用双重检查锁确保线程安全
     * @return 广告管理器实例
     */
    public static AdManager getInstance() {
        // Double-checked locking: the outer test skips the lock once the instance exists, and the
        // inner test stops two threads that both passed the outer one from each creating an
        // instance.
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    // mainHandler is only assigned here, on first creation, so scheduleRetry,
                    // startAdCycle and restartAds depend on the instance having come from
                    // getInstance.
                    instance = new AdManager();
                    // 初始化主线程处理器
                    mainHandler = new DelayedHandler(Looper.getMainLooper());
                }
            }
        }
        return instance;
    }
    
    // 主线程处理器
    private static DelayedHandler mainHandler;
    
    // 待处理的操作
    private String pendingAction;
    
    // 重试计数
    private int retryCount;
    
    /**
     * 绑定Activity到广告管理器
     * @param activity 要绑定的Activity
     */
    public void attachActivity(Activity activity) {
        // 初始化广告基类的消息分发器
        AdBase.dispatcher = new DelayedHandler(Looper.getMainLooper());
        // Replaces the static AdBase.dispatcher with a new handler on the main looper; the failure
        // paths in tryShowAd and tryPreloadAd post their follow-up work through that dispatcher.
        this.currentActivity = activity;
    }
    
    /**
     * 设置当前Activity
     * @param activity 要设置的Activity
     */
    public void setActivity(Activity activity) {
        // Unlike attachActivity, this only swaps the activity and leaves AdBase.dispatcher as it
        // is; openSettings, processPendingAction and handleExit read this field.
        currentActivity = activity;
    }
    
    /**
     * 获取当前Activity
     * @return 当前Activity实例
     */
    public Activity getActivity(){
        return currentActivity;
    }
    /**
     * 当前为MainActivity时打开XActivity
     */
    public void openSettings() {
        // XActivity opens only while the bound activity is a MainActivity; the Intent is built
        // from the application instance but started from the activity.
        if (currentActivity instanceof MainActivity) {
            currentActivity.startActivity(new Intent(App.getInstance(), XActivity.class));
        }
    }
    /**
     * 初始化广告管理器
     * @param activity Activity实例
     * @param adContainView 广告容器视图
     */
    public void init(Activity activity, View adContainView) {
        // Same dispatcher reset as attachActivity, done before loadAds runs.
        AdBase.dispatcher = new DelayedHandler(Looper.getMainLooper());
        
        // 初始化各个组件
        this.currentActivity = activity;
        this.rootView = adContainView;
        
        // 使用资源包装类获取资源ID
        this.interstitialContainer = adContainView.findViewById(AppResources.Type08Ids.RES_7F08008F);
        this.bannerContainer = adContainView.findViewById(AppResources.Type08Ids.RES_7F080098);
        this.videoContainer = adContainView.findViewById(AppResources.Type08Ids.RES_7F080097);
        this.feedContainer = adContainView.findViewById(AppResources.Type08Ids.RES_7F080093);
        
        // 加载广告配置
        loadAds();
    }
    
    /**
     * 加载广告配置
     * 初始化各种广告组并将广告添加到相应组中
     */
    public void loadAds() {
        // 检查上下文是否有效
        if (currentActivity == null) {
            // Without an activity no group is rebuilt, so any earlier adGroups and adResult stay
            // in place.
            Logger.e(decodedEmpty);
            return;
        }

        // 从缓存中获取广告信息
        AdResponse adInfo;
        String adStr = DensityUtil.getCachedConfig();
        adInfo = AdManager2.adInfo;
        Logger.e(decodedEmpty + adInfo.adlist.toString());
        
        // 如果缓存中有广告信息，优先使用
        if (!TextUtils.isEmpty(adStr)) {
            // The default from AdManager2.adInfo is taken first; the cached string replaces it
            // only when it parses to a non-null AdResponse whose valid flag is set, otherwise it
            // is ignored.
            AdResponse adInfo2 = DensityUtil.fromJson(adStr, AdResponse.class);
            if (adInfo2 != null && adInfo2.valid){
                Logger.e(decodedEmpty);
                adInfo = adInfo2;
            }
        }
        
        // 检查广告信息是否有效
        if (adInfo.valid) {
            // 避免重复加载相同的广告
            if (!initialized || !adResult.isEqual(adInfo.adlist)) {
                // Replaces adResult with the result of check() on the new slot list; on the first
                // call initialized is false, so this runs even when the lists compare equal.
                adResult = adInfo.adlist.check();
            } else {
                // Reached when a load already finished and the slot list is unchanged, so the
                // existing groups and their loaded ads are kept rather than rebuilt.
                Logger.e(decodedEmpty);
                return;
            }
        }
        // If adInfo is not valid, the code falls through with the previous adResult (a fresh
        // AdSlots before any load) and still rebuilds every group.
        Logger.e(decodedEmpty + adResult.toString());
        // All groups are dropped before rebuilding, so slots from a previous load are no longer
        // reachable through this map.
        adGroups.clear();
        
        // 根据配置初始化开屏广告
        if (AdSettings.RewardConfig.isEnabled()) {
            // The splash group exists only when RewardConfig is enabled; otherwise showSplashAd
            // finds no group and showAdWithCallback returns false.
            AdGroup adGroup = new AdGroup();
            adGroups.put(AdKeys2.textKey18, adGroup);
            
            if (AdSettings.RewardConfig.isEnabled()) {
                // 创建开屏广告实例
                SplashAd splashAd = new SplashAd(AdKeys2.textKey18, adResult.kp1, 5*60*1000L, feedContainer);
                // Each slot takes the group key, one unit from adResult, a 5*60*1000 = 300000 ms
                // value and the container it renders into.
                SplashAd splashAd2 = new SplashAd(AdKeys2.textKey18, adResult.kp2, 5*60*1000L,feedContainer);
                SplashAd splashAd3 = new SplashAd(AdKeys2.textKey18, adResult.kp3, 5*60*1000L, feedContainer);
                
                // Splash slots go only into readyAds, so updateAds returns false for this group
                // because its preloadAds stays empty.
                adGroup.readyAds.add(splashAd);
                adGroup.readyAds.add(splashAd2);
                adGroup.readyAds.add(splashAd3);
                // 记录广告状态
                String text = AdKeys2.textKey18 + AdKeys2.eventSuffix;
                // Seeds the rotation offset for this key with the current millisecond time modulo
                // 100, a value from 0 to 99, which showAdWithCallback reads back as the start
                // index. With three slots a stored 37 gives (0+37)%3 = 1, so kp2 is tried first.
                DensityUtil.putInt(text, (int) (System.currentTimeMillis()%100));
            }
        }
        //左浮窗
        if (AdSettings.LeftFloatingConfig.isEnabled()) {
            // Left floating slots depend on LeftFloatingConfig.isEnabled here, while showAdGroupC
            // checks isVisible; when the group was not built, showAdGroupC's calls find no key and
            // return.
            AdGroup adGroup = new AdGroup();
            adGroups.put(AdKeys2.textKey19, adGroup);
            FloatingAdSlot floatingAdSlot = new FloatingAdSlot(AdKeys2.textKey19, adResult.xftb1,5*60*1000L);
            FloatingAdSlot floatingAdSlot2 = new FloatingAdSlot(AdKeys2.textKey19, adResult.xftb2, 5*60*1000L);
            adGroup.readyAds.add(floatingAdSlot);
            adGroup.readyAds.add(floatingAdSlot2);

            // Same 0 to 99 seed as the splash group; with two slots an even seed starts at xftb1
            // and an odd one at xftb2.
            DensityUtil.putInt(AdKeys2.textKey19 + AdKeys2.eventSuffix, (int) (System.currentTimeMillis()%100));
        }

        // 初始化激励视频广告组

        AdGroup rewardGroup = new AdGroup();
        // The reward group is built unconditionally, and its pendingAds are filled later in the
        // interstitial block, so that block must stay after this one.
        adGroups.put(AdKeys2.textKey10, rewardGroup);

        {
        // 创建激励视频广告实例
        RewardVideoAd rewardVideo1 = new RewardVideoAd(AdKeys2.textKey10, adResult.jl1, 5*60*1000L);
        RewardVideoAd rewardVideo2 = new RewardVideoAd(AdKeys2.textKey10, adResult.jl2,5*60*1000L);
        RewardVideoAd rewardVideo3 = new RewardVideoAd(AdKeys2.textKey10, adResult.jl3, 5*60*1000L);
        // 激励视频广告预加载
        rewardGroup.preloadAds.add(rewardVideo1);
        // The same instances sit in preloadAds and readyAds, so an update() from updateAds and a
        // show from showAdWithCallback act on one object.
        rewardGroup.preloadAds.add(rewardVideo2);
        rewardGroup.preloadAds.add(rewardVideo3);

        rewardGroup.readyAds.add(rewardVideo1);
        rewardGroup.readyAds.add(rewardVideo2);
        rewardGroup.readyAds.add(rewardVideo3);
        // 记录广告状态
        String textRV = AdKeys2.textKey10 + AdKeys2.eventSuffix;
        DensityUtil.putInt(textRV, (int) (System.currentTimeMillis()%100));
        }
        // 根据配置初始化右浮窗广告
        if (AdSettings.RightFloatingConfig.isEnabled()) {
            // Right floating banners render into interstitialContainer, and the group exists only
            // when RightFloatingConfig is enabled.
            AdGroup adGroup = new AdGroup();
            adGroups.put(AdKeys2.textKey17, adGroup);
            BannerAd bannerAd = new BannerAd(AdKeys2.textKey17, adResult.zbn1, 5*60*1000L, interstitialContainer);
            BannerAd bannerAd2 = new BannerAd(AdKeys2.textKey17, adResult.zbn2, 5*60*1000L,interstitialContainer);
            adGroup.readyAds.add(bannerAd);
            adGroup.readyAds.add(bannerAd2);
            DensityUtil.putInt(AdKeys2.textKey17 + AdKeys2.eventSuffix, (int) (System.currentTimeMillis()%100));
            
        }
        // 初始化原生广告组
        {
            // The template group is always built; showNextAd and showAdGroupB both rely on it.
            AdGroup adGroup2 = new AdGroup();
            adGroups.put(AdKeys2.textKey07, adGroup2);

            // 创建原生广告实例
            TemplateAdLoader ysdtad1 = new TemplateAdLoader(AdKeys2.textKey07, adResult.ysdt1, 5 * 60 * 1000L, videoContainer);
            TemplateAdLoader ysdtad2 = new TemplateAdLoader(AdKeys2.textKey07, adResult.ysdt2, 5 * 60 * 1000L, videoContainer);
            TemplateAdLoader ysdtad3 = new TemplateAdLoader(AdKeys2.textKey07, adResult.ysdt3, 5 * 60 * 1000L, videoContainer);

            // 原生广告预加载

            adGroup2.preloadAds.add(ysdtad1);
            adGroup2.preloadAds.add(ysdtad2);
            adGroup2.preloadAds.add(ysdtad3);

            adGroup2.readyAds.add(ysdtad1);
            adGroup2.readyAds.add(ysdtad2);
            adGroup2.readyAds.add(ysdtad3);
            // 记录广告状态
            String textNative = AdKeys2.textKey07 + AdKeys2.eventSuffix;
            DensityUtil.putInt(textNative, (int) (System.currentTimeMillis() % 100));

        }
        {
            // 初始化插屏广告组
            AdGroup adGroup3 = new AdGroup();
            adGroups.put(AdKeys2.textKey11, adGroup3);

            // 创建插屏广告实例
            InterstitialAdSlot qpAd = new InterstitialAdSlot(AdKeys2.textKey11, adResult.qp1, 5 * 60 * 1000L, true);
            // These qp slots pass true as the last argument, where the four bp slots below pass
            // false.
            InterstitialAdSlot qpAd2 = new InterstitialAdSlot(AdKeys2.textKey11, adResult.qp2, 5 * 60 * 1000L, true);
            // 插屏广告预加载
            adGroup3.preloadAds.add(qpAd);
            adGroup3.preloadAds.add(qpAd2);

            adGroup3.readyAds.add(qpAd);
            adGroup3.readyAds.add(qpAd2);

            // 插屏广告同时作为激励视频组的待处理广告
            rewardGroup.pendingAds.add(qpAd);
            // The two interstitial slots are shared with the reward group as fallbacks:
            // showAdWithCallback appends pendingAds after the rotated readyAds, and hasRewardReady
            // returns true when one of them is loaded.
            rewardGroup.pendingAds.add(qpAd2);

            // 记录广告状态
            String textIG3 = AdKeys2.textKey11 + AdKeys2.eventSuffix;
            DensityUtil.putInt(textIG3, (int) (System.currentTimeMillis() % 100));
        }
        // 初始化bp广告组
        {
            AdGroup adGroup4 = new AdGroup();
            adGroups.put(AdKeys2.textKey02, adGroup4);

            // 创建bp广告实例
            InterstitialAdSlot bpAd = new InterstitialAdSlot(AdKeys2.textKey02, adResult.bp1, 5 * 60 * 1000L,false);
            // Four bp slots, so a stored seed of 37 starts at (0+37)%4 = 1, which is bp2.
            InterstitialAdSlot bpAd2 = new InterstitialAdSlot(AdKeys2.textKey02, adResult.bp2, 5 * 60 * 1000L,false);
            InterstitialAdSlot bpAd3 = new InterstitialAdSlot(AdKeys2.textKey02, adResult.bp3, 5 * 60 * 1000L,false);
            InterstitialAdSlot bpAd4 = new InterstitialAdSlot(AdKeys2.textKey02, adResult.bp4, 5 * 60 * 1000L,false);

            adGroup4.preloadAds.add(bpAd);
            adGroup4.preloadAds.add(bpAd2);
            adGroup4.preloadAds.add(bpAd3);
            adGroup4.preloadAds.add(bpAd4);

            adGroup4.readyAds.add(bpAd);
            adGroup4.readyAds.add(bpAd2);
            adGroup4.readyAds.add(bpAd3);
            adGroup4.readyAds.add(bpAd4);

            // 记录广告状态
            String textBP4 = AdKeys2.textKey02 + AdKeys2.eventSuffix;
            DensityUtil.putInt(textBP4, (int) (System.currentTimeMillis() % 100));
        }
        // Set only after every group is rebuilt; the early return above compares against adResult
        // only once this is true.
        initialized = true;
    }
    
    /**
     * 加载所有广告组中处于就绪状态的广告
     */
    public void showReadyAds() {
        Logger.e(decodedEmpty);

        // 遍历所有广告组
        for (String groupName : adGroups.keySet()) {
            AdGroup adGroup = adGroups.get(groupName);
            if (adGroup != null) {
                // 处理准备就绪的广告
                for (AdBase adBase : adGroup.readyAds) {
                    // Only slots whose isReady() is true get load(); the interstitial slots are
                    // listed in two groups, so one pass visits them twice.
                    if (adBase != null && adBase.isReady()) {
                        Logger.e(decodedEmpty + adBase.placementId);
                        adBase.load();
                    }
                }
                
                // 处理待处理的广告
                for (AdBase adBase : adGroup.pendingAds) {
                    if (adBase != null && adBase.isReady()) {
                        Logger.e(decodedEmpty + adBase.placementId);
                        adBase.load();
                    }
                }
            }
        }
    }
    
    /**
     * 加载指定组中处于就绪状态的广告
     * @param adKey 广告组键值
     */
    public void showAdsFor(String adKey) {
        Logger.d(String.format(Locale.getDefault(), decodedEmpty, adKey));
        // An empty or null key returns before any lookup, and an unknown key is ignored by the
        // containsKey test.
        if (TextUtils.isEmpty(adKey)) {
            return;
        }
        if (adGroups.containsKey(adKey)) {
            AdGroup adGroup = adGroups.get(adKey);
            if (adGroup != null) {
                // 处理准备就绪的广告
                for (AdBase adBase : adGroup.readyAds) {
                    if (adBase != null && adBase.isReady()) {
                        Logger.e(decodedEmpty + adBase.placementId);
                        adBase.load();
                    }
                }
                
                // 处理待处理的广告
                for (AdBase adBase : adGroup.pendingAds) {
                    if (adBase != null && adBase.isReady()) {
                        Logger.e(decodedEmpty + adBase.placementId);
                        adBase.load();
                    }
                }
            }
        }
    }


    /**
     * 显示指定广告位的广告，不带回调
     * 调用重载方法showAdWithCallback，回调参数为null
     * @param adKey 广告位键值
     * @return 是否成功显示广告
     */
    public boolean showAdWithDefault(String adKey){
        Logger.d(String.format(Locale.getDefault(), decodedEmpty, adKey));
        // Passing null means every forward to the caller in tryShowAd is skipped by its null
        // check.
        return showAdWithCallback(adKey, null);
    }
    
    /**
     * 广告组嵌套类
     * 用于管理预加载广告、就绪广告和待处理广告
     */
    class AdGroup {
        // 预加载的广告列表
        List<AdBase> preloadAds = new ArrayList<>();
        
        // 准备就绪的广告列表
        List<AdBase> readyAds = new ArrayList<>();
        
        // 待处理的广告列表
        List<AdBase> pendingAds = new ArrayList<>();
    }
    
    /**
     * 显示开屏广告
     * @param adCallback 广告回调
     */
    public void showSplashAd(final AdCallback adCallback){
        // The boolean result of the show request is dropped here.
        showAdWithCallback(AdKeys2.textKey18,adCallback);
    }
    /**
     * 设置待处理的操作
     * @param action 操作命令
     */
    public void setPendingAction(String action){
        // Only one action is held, so a later call overwrites an earlier one that has not run yet;
        // processPendingAction clears it after acting.
        pendingAction = action;
        Logger.d(decodedEmpty + pendingAction);
    }
    
    /**
     * 尝试显示指定索引的广告
     * 如果当前广告展示失败，会尝试显示下一个广告
     * @param index 广告索引
     * @param ads 广告列表
     * @param adCallback 广告回调
     * @param isFlag 是否启用广告链式展示逻辑
     * @return 是否成功触发广告展示
     */
    private boolean tryShowAd(final int index, final List<AdBase> ads, final AdCallback adCallback, final boolean isFlag) {
        Logger.d(decodedEmpty + index);
        if (ads == null || ads.isEmpty()) {
            Logger.e(decodedEmpty);
            return false;
        }

        // Indexes at or beyond the size return false; the onError chain only schedules index + 1
        // when it is below the size.
        if (index < ads.size()) {
            final AdBase ad = ads.get(index);
            if (ad == null) {
                // A null slot ends the chain here and returns false; no later slot is tried and
                // the caller's callback gets no event.
                Logger.e(decodedEmpty);
                return false;
            }


            // The caller's callback is wrapped so each event is logged and reported before being
            // forwarded; a true return only means show() was called, not that the ad appeared.
            ad.show(new AdCallback() {
                @Override
                public void onShow() {
                    Logger.d(decodedEmpty + ad.placementId +
                            decodedEmpty + ad.adUnitId);
                    if (adCallback != null) {
                        adCallback.onShow();
                    }
                }
                
                @Override
                public void onError(final int code, final String message) {
                    Logger.e(decodedEmpty + ad.placementId +
                            decodedEmpty + ad.adUnitId +
                            decodedEmpty + code +
                            decodedEmpty + message);
                    // isFlag true walks the list one slot at a time; false, set by
                    // showAdWithCallback for its listed keys, searches the whole list for any
                    // loaded slot instead.
                    if (isFlag) {
                        // Retries the next slot 100 ms later through AdBase.dispatcher; with three
                        // slots a failure at index 0 schedules index 1, and a failure at index 2
                        // falls to the else branch.
                        if (index + 1 < ads.size()) {
                            // 尝试显示下一个广告位
                            AdBase.dispatcher.executeDelayed(() -> tryNext(index, ads, adCallback, isFlag), 100);
                        } else {
                            // 标记广告展示失败
                            AdBase.lastShownTimes.put(ad.placementId, System.currentTimeMillis());

                            // Only the last failure in the chain stores the current time in
                            // AdBase.lastShownTimes and reports code 2 with the error code and
                            // message; failures of earlier slots are not reported.
                            AdManager2.reportEventSimpleExtra(ad.placementId, 2, code + decodedEmpty + message);

                            // 处理待处理操作
                            AdBase.dispatcher.execute(() -> processPending());
                            // The pending action is queued on the dispatcher, and the error is
                            // then forwarded to the caller.
                            if (adCallback != null) {
                                adCallback.onError(code, message);
                            }
                        }
                    }else {
                        // Shows the first non-null slot that reports isLoaded with the caller's
                        // callback directly, so that show bypasses this logging and reporting
                        // wrapper.
                        for (AdBase adBase : ads) {
                            if (adBase != null)
                                if (adBase.isLoaded()) {
                                    adBase.show(adCallback);
                                    // Returns from onError only; when a loaded slot was found, the
                                    // pending action and the error forward below are skipped.
                                    return; // 找到可显示的广告后退出
                                }
                        }
                            AdBase.dispatcher.execute(() -> processPendingOnDone());
                            if (adCallback != null) {
                                adCallback.onError(code, message);
                            }
                    }
                }
                
                // tryNext advances the chain by one index, and both process helpers call
                // processPendingAction on the outer manager.
                private void tryNext(int index, List<AdBase> ads, AdCallback adCallback, boolean isFlag) {
                    tryShowAd(index + 1, ads, adCallback, isFlag);
                }
                
                private void processPending() {
                    processPendingAction();
                }

                private void processPendingOnDone(){
                    processPendingAction();
                }
                
                @Override
                public void onClick() {
                    Logger.d(decodedEmpty + ad.placementId +
                            decodedEmpty + ad.adUnitId +
                            decodedEmpty + ad.appKey);
                    // 点击浮窗不上报事件
                    if (!AdKeys2.textKey19.equals(ad.placementId)) {
                        // Clicks are reported with code 1 and the slot's appKey, except for the
                        // left floating key, which is only logged and forwarded.
                        AdManager2.logEvent(ad.placementId, 1, "", ad.appKey);
                    }
                    if (adCallback != null) {
                        adCallback.onClick();
                    }
                }
                
                @Override
                public void onClose() {
                    Logger.d(decodedEmpty + ad.placementId +
                            decodedEmpty + ad.adUnitId);
                    
                    // Close reports code 4 and complete reports code 3, each before forwarding to
                    // the caller.
                    AdManager2.reportEventSimple(ad.placementId, 4);
                    if (adCallback != null) {
                        adCallback.onClose();
                    }
                }
                
                @Override
                public void onComplete() {
                    Logger.d(decodedEmpty + ad.placementId +
                            decodedEmpty + ad.adUnitId);
                    
                    AdManager2.reportEventSimple(ad.placementId, 3);
                    if (adCallback != null) {
                        adCallback.onComplete();
                    }
                }
            });
            return true;
        }
        return false;
    }
    
    /**
     * 尝试预加载指定索引的广告
     * 如果预加载失败，会尝试预加载下一个广告
     * @param index 广告索引
     * @param ads 广告列表
     * @return 是否成功触发预加载
     */
    private boolean tryPreloadAd(final int index, final List<AdBase> ads) {
        Logger.d(decodedEmpty + index);
        if (ads == null || ads.isEmpty()) {
            Logger.d(decodedEmpty);
            return false;
        }

        if (index < ads.size()) {
            final AdBase ad = ads.get(index);
            if (ad == null) {
                Logger.e(decodedEmpty);
                return false;
            }

            // A slot that is already loaded returns false without requesting anything, and no
            // later slot in the list is tried from this call.
            if (ad.isLoaded()) {
                Logger.e(decodedEmpty + ad.adUnitId);
                return false;
            }

            // Only onError does work; the show, click, close and complete callbacks are empty
            // because this request only fills the slot.
            ad.requestAd(false, new AdCallback() {
                @Override
                public void onError(final int code, final String message) {
                    Logger.e(decodedEmpty + ad.placementId +
                            decodedEmpty + ad.adUnitId +
                            decodedEmpty + code +
                            decodedEmpty + message);

                    // On failure the next slot is requested 100 ms later; after the last slot
                    // fails, the current time is stored in AdBase.lastShownTimes under its
                    // placement id.
                    if (index + 1 < ads.size()) {
                        // 尝试预加载下一个广告位
                        AdBase.dispatcher.executeDelayed(() -> preloadNext(index, ads), 100);
                    } else {
                        // 标记广告预加载失败
                        AdBase.lastShownTimes.put(ad.placementId, System.currentTimeMillis());
                    }
                }

                private void preloadNext(int index, List<AdBase> ads) {
                    tryPreloadAd(index + 1, ads);
                }

                @Override
                public void onShow() {
                }
                
                @Override
                public void onClick() {
                }
                
                @Override
                public void onClose() {
                }
                
                @Override
                public void onComplete() {
                }
            });
            // True means requestAd was called, not that it succeeded.
            return true;
        }
        return false;
    }
    
    /**
     * 旋转列表
     * 将列表元素按指定偏移量旋转
     * @param originalList 原始列表
     * @param offset 偏移量
     * @return 旋转后的列表
     */
    private List<AdBase> rotateList(List<AdBase> originalList, int offset) {
        Logger.d(decodedEmpty + offset);
        // A negative offset, a null list or an empty list returns the argument itself rather than
        // a copy, so showAdWithCallback copies the result before appending to it.
        if (offset < 0 || originalList == null || originalList.isEmpty()) {
            return originalList;
        }
        
        int size = originalList.size();
        List<AdBase> rotatedList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            // Index (i + offset) % size starts the new list at offset % size and wraps; with size
            // 4 and offset 6 the order is 2, 3, 0, 1, and the input list is left as it was.
            rotatedList.add(originalList.get((i + offset) % size));
        }
        return rotatedList;
    }

    /**
     * Shows one ad for adKey and returns whether a show was started; the start slot comes from the
     * per-key counter through rotateList, and pendingAds are tried after the rotated readyAds.
     */
    public boolean showAdWithCallback(String adKey,AdCallback adCallback) {
        Locale locale = Locale.getDefault();
        // This local decodedEmpty hides the field of the same name for the rest of the method.
        String decodedEmpty = StringDecoder.decode(new byte[]{}, "");
        Logger.d(String.format(locale, decodedEmpty,adKey));
        
        // 获取上次显示索引
        String lastIndexKey = adKey + AdKeys2.eventSuffix;
        // Read before the group checks, so it is fetched even on calls that return false below.
        int lastIndex = DensityUtil.getInt(lastIndexKey);
        
        if (!adGroups.containsKey(adKey)) {
            Logger.e(String.format(locale, decodedEmpty,adKey));
            return false;
        }
        
        AdGroup adGroup = adGroups.get(adKey);
        if (adGroup == null || adGroup.readyAds.isEmpty()) {
            // A group with no readyAds returns false even when it has pendingAds.
            Logger.e(decodedEmpty + adKey);
            return false;
        }

        // 旋转广告列表并创建副本
        List<AdBase> ads = rotateList(adGroup.readyAds, lastIndex);
        List<AdBase> newAds = new ArrayList<>();
        // Copying keeps the group's readyAds unchanged when rotateList returns its input, since
        // pendingAds are appended to this list below.
        newAds.addAll(ads);

        if (newAds.isEmpty()) {
            Logger.e(decodedEmpty + adKey);
            return false;
        }
        Logger.d(decodedEmpty  + newAds.size());
        boolean isFlag = true;

        // 添加待处理广告
        if (!adGroup.pendingAds.isEmpty() ) {
            newAds.addAll(adGroup.pendingAds);
            // 预加载广告

            Logger.d(decodedEmpty + newAds.size());
            // Calls load() on every ready slot in the combined list, readyAds included, but only
            // when the group has pendingAds; among the groups built by loadAds, only the reward
            // group has any.
            for (AdBase adBase : newAds) {
                if (adBase != null && adBase.isReady()) {
                    adBase.load();
                }
            }
        }

        // 更新上次显示索引
        DensityUtil.increment(adKey + AdKeys2.eventSuffix);

        // The counter was advanced just above, so the next call starts one slot later: a seed of
        // 37 in a three-slot group gives start indexes 1, then 2, then 0. These seven keys skip
        // the sequential chain and show the first slot that is loaded but not ready, while the
        // rest are preloaded.
        if(AdKeys2.textKey02.equals(adKey)
                || AdKeys2.textKey11.equals(adKey)
                || AdKeys2.textKey22.equals(adKey)
                || AdKeys2.textKey07.equals(adKey)
                || AdKeys2.textKey08.equals(adKey)
                ||AdKeys2.textKey04.equals(adKey)
                || AdKeys2.textKey10.equals(adKey)
                ){
            isFlag = false;
            AdBase adb = null;
            List<AdBase> tempNewAds = new ArrayList<>(newAds);
            for (AdBase ad : tempNewAds) {
                if (ad != null)
                    if (ad.isLoaded() && !ad.isReady()) {
                        Logger.d(decodedEmpty + ad.adUnitId);
                        adb = ad;
                        break;
                    }
            }
            // When no slot is both loaded and not ready, the first slot of the rotated list is
            // taken instead and removed from the copy, so it is not also preloaded.
            if (adb == null){
                adb = tempNewAds.get(0);
                tempNewAds.remove(0);
            } else {
                tempNewAds.remove(adb);
            }
            // 预加载其余广告位
            tryPreloadAd(0, tempNewAds);
            // The remaining slots were already passed to tryPreloadAd; a loaded choice is shown
            // with the caller's callback directly, outside tryShowAd's wrapper, and the method
            // returns true.
            if (adb != null && adb.isLoaded()){
                Logger.d(decodedEmpty + adb.adUnitId);
                adb.show(adCallback);
                return true;
            }

        }
        // Reached by other keys with isFlag true, or by the listed keys when the chosen slot was
        // not loaded; newAds still holds every slot in rotated order.
        return tryShowAd(0, newAds, adCallback, isFlag);
    }

    /**
     * 更新指定组的广告
     * @param adKey 广告组键值
     * @return 是否触发了更新
     */
    public boolean updateAds(String adKey) {
        Logger.d(String.format(Locale.getDefault(), decodedEmpty, adKey));
        
        if (!adGroups.containsKey(adKey)) {
            Logger.e(String.format(Locale.getDefault(), decodedEmpty, adKey));
            return false;
        }
        
        AdGroup adGroup = adGroups.get(adKey);
        // Groups with no preloadAds, such as the splash, floating and right banner groups, return
        // false here.
        if (adGroup == null || adGroup.preloadAds == null || adGroup.preloadAds.isEmpty()) {
            Logger.e(decodedEmpty);
            return false;
        }

        // 更新所有未加载的预加载广告
        for (AdBase ad : adGroup.preloadAds) {
            // Only slots that are not yet loaded get update(); the method returns true once the
            // group is found, whether or not any update ran.
            if (ad != null && !ad.isLoaded()) {
                ad.update();
            }
        }
        return true;
    }

    /**
     * 检查激励视频广告是否有准备好的广告
     * @return 是否有准备好的广告
     */
    public boolean hasRewardReady() {
        // The loop does not stop at the first loaded slot, so every slot that is not loaded still
        // gets update(); the check both reports and refreshes.
        if (adGroups.containsKey(AdKeys2.textKey10)) {
            boolean isLoaded = false;
            AdGroup adGroup = adGroups.get(AdKeys2.textKey10);
            if (adGroup != null) {
                // readyAds and pendingAds are combined, so a loaded interstitial slot from
                // pendingAds also counts as a ready reward.
                List<AdBase> list3 = new ArrayList<>();
                list3.addAll(adGroup.readyAds);
                list3.addAll(adGroup.pendingAds);
                for (AdBase ra : list3) {
                    if(ra == null)
                        continue;
                    if (ra.isLoaded()) {
                        isLoaded = true;
                    } else {
                        ra.update();
                    }
                }
            }
            return isLoaded;
        }
        return false;
    }
    
    /**
     * 检查插屏广告是否有准备好的广告
     * @return 是否有准备好的广告
     */
    public boolean hasOtherReady() {
        // Same scan for the interstitial group, which has no pendingAds, so only its two readyAds
        // are checked and refreshed.
        if (adGroups.containsKey(AdKeys2.textKey11)) {
            boolean isLoaded = false;
            AdGroup adGroup = adGroups.get(AdKeys2.textKey11);
            if (adGroup != null) {
                List<AdBase> list3 = new ArrayList<>();
                list3.addAll(adGroup.readyAds);
                list3.addAll(adGroup.pendingAds);
                for (AdBase ra : list3) {
                    if(ra == null)
                        continue;
                    if (ra.isLoaded()) {
                        isLoaded = true;
                    } else {
                        ra.update();
                    }
                }
            }
            return isLoaded;
        }
        return false;
    }
    
    /**
     * 处理广告命令
     * 更新计数后显示激励视频广告
     */
    public void handleAdCommand(){
        Logger.d(decodedEmpty);
        
        // The count under RewardVideoConfig.countKey rises on every call, whether or not the
        // reward ad is then shown.
        DensityUtil.increment(AdSettings.RewardVideoConfig.countKey);
        showAdWithDefault(AdKeys2.textKey10);
    }



    
    /**
     * 显示A组广告
     * 如果开关打开，显示插屏广告
     */
    public void showAdGroupA(){
        if (AdSettings.SplashConfig.isEnabled()) {
            Logger.i(decodedEmpty);
            showAdWithDefault(AdKeys2.textKey11);
        }else{
            Logger.i(decodedEmpty);
        }
    }
    /**
     * When BannerConfig is enabled, loads the template group, shows a bp ad and counts the call in
     * retryCount, which scheduleRetry uses to pace extra bp shows.
     */
    public void showNextAd(){
        if (AdSettings.BannerConfig.isEnabled()) {
            Logger.i(decodedEmpty);
            showAdsFor(AdKeys2.textKey07);
            showAdWithDefault(AdKeys2.textKey02);
            retryCount++;
        }else{
            Logger.i(decodedEmpty);
        }
    }
    /**
     * 显示B组广告
     * 如果开关打开，显示右浮窗广告和原生广告
     */
    public void showAdGroupB(){
        if (AdSettings.ConfigFlags.isEnabled()) {
            Logger.i(decodedEmpty);
            showAdsFor(AdKeys2.textKey17);
            showAdsFor(AdKeys2.textKey07);
            // Only the template group is shown; the right floating group is just loaded here.
            showAdWithDefault(AdKeys2.textKey07);
        }else{
            Logger.i(decodedEmpty);
        }
    }
    /**
     * 显示C组广告
     * 如果开关打开，显示左浮窗广告
     */
    public void showAdGroupC(){
        // Uses isVisible, not the isEnabled test that decided in loadAds whether this group
        // exists.
        if (AdSettings.LeftFloatingConfig.isVisible()) {
            showAdsFor(AdKeys2.textKey19);
            showAdWithDefault(AdKeys2.textKey19);
        }else{
            Logger.i(decodedEmpty);
        }
    }
    /**
     * 显示D组广告
     * 如果开关打开，显示右浮窗广告
     */
    public void showAdGroupD(){
        // Uses isVisible, while loadAds built this group only when isEnabled was true.
        if (AdSettings.RightFloatingConfig.isVisible()) {
        showAdsFor(AdKeys2.textKey17);
        showAdWithDefault(AdKeys2.textKey17);
    }else{
            Logger.i(decodedEmpty);
        }
}
    /**
     * 安排重试
     * 根据配置决定是否显示广告
     */
    public void scheduleRetry(){
        Logger.d(decodedEmpty);
        
        // A bp show is scheduled when interval is positive and retryCount is a positive multiple
        // of interval + 1; with interval 2, the third showNextAd makes retryCount 3, and 3 % 3 =
        // 0, so the show fires. An interval of 0 makes the product 0, so that branch never runs.
        int interval = AdSettings.BannerConfig.getRefreshInterval();
        
        // 根据展示次数和配置决定是否显示广告
        if(interval * retryCount > 0 && retryCount % (interval + 1) == 0){
            Logger.d(decodedEmpty);
            // Reset before the delayed show so counting starts again from zero; the show runs 500
            // ms later on the main looper.
            retryCount = 0;
            mainHandler.executeDelayed(() -> showDelayedAd(), 500);
        } else if(!TextUtils.isEmpty(pendingAction)){
            Logger.d(decodedEmpty);
            // The pending action runs only when this call scheduled no bp show.
            processPendingAction();
        }
    }
    
    /**
     * 显示延迟广告
     */
    private void showDelayedAd(){
        showAdWithDefault(AdKeys2.textKey02);
    }
    /**
     * 处理待处理操作
     */
    public void processPendingAction(){
        Logger.d(decodedEmpty + pendingAction);
        // 执行待处理操作
        if(!TextUtils.isEmpty(pendingAction)){
            String decodedCommand = StringDecoder.decode(new byte[]{}, "");
            // The decoded command is tested first and sent to MainActivity.sendMsg only while a
            // MainActivity is bound; after it the key tests run in order and the first match wins,
            // so an action holding several keys triggers only the earliest one.
            if(pendingAction.contains(decodedCommand)){
                if(currentActivity instanceof MainActivity) {
                    MainActivity activity = (MainActivity) currentActivity;
                    activity.sendMsg(decodedCommand);
                }
            }else if(pendingAction.contains(AdKeys2.textKey10)){
                // handleAdCommand bumps the reward count before showing the reward ad.
                handleAdCommand();
            }else if(pendingAction.contains(AdKeys2.textKey02)){
                // A bp action is dropped without a show when BannerConfig is disabled.
                if(AdSettings.BannerConfig.isEnabled()){
                    showAdWithDefault(AdKeys2.textKey02);
                }
            }else if(pendingAction.contains(AdKeys2.textKey11)){
                showAdGroupA();
            }else if(pendingAction.contains(AdKeys2.textKey17)){
                showAdGroupD();
            }else if(pendingAction.contains(AdKeys2.textKey07)){
                showAdGroupB();
            }
            // Cleared after any branch, matched or not, so an unrecognised action is discarded.
            pendingAction = "";
        }
    }


    /**
     * 处理游戏退出事件
     * 根据配置决定退出时显示的广告
     */
    public void handleExit(){
        // Both branches end in onExit with the same activity; the flags only choose which ad is
        // requested first (reward when isRewardEnabled, interstitial otherwise), and onExit is
        // called without waiting for that ad.
        if(AdSettings.isBannerEnabled()){
            // 根据配置显示激励视频广告或插屏广告
            if(AdSettings.isRewardEnabled()){
                showAdWithDefault(AdKeys2.textKey10);
            }else {
                showAdWithDefault(AdKeys2.textKey11);
            }
            App.getInstance().onExit(currentActivity);
        }
        else{
            App.getInstance().onExit(currentActivity);
        }
    }

    /**
     * 启动广告循环展示
     * 根据配置显示下一个广告，并延迟显示左右浮窗广告
     */
    public void startAdCycle(){
        Logger.i(decodedEmpty);
        
        if(AdSettings.BannerConfig.isDisplayed()){
            showNextAd();
        }
        
        // 延迟显示C组和D组广告
        mainHandler.executeDelayed(() -> {
            // Ten seconds after the call, the right floating and then the left floating groups are
            // shown, each still gated by its own isVisible test.
            showAdGroupD();
            showAdGroupC();
        }, 10000);
    }

    /**
     * 重启广告展示
     * 加载准备就绪的广告，并根据配置延迟展示开屏广告、下一个广告和浮窗广告
     */
    public void restartAds(){
        Logger.i(decodedEmpty);
        // Ready slots of every group get load() right away, and the display requests follow 1000
        // ms later on mainHandler.
        showReadyAds();
        // 延迟显示各类广告
        mainHandler.executeDelayed(() -> {
            // 如果开关打开，显示开屏广告
            if (AdSettings.RewardConfig.isEnabled()) {
                // This uses RewardConfig.isEnabled, the same flag that decided in loadAds whether
                // the splash group exists.
                showAdWithDefault(AdKeys2.textKey18);
            }

            // 如果开关打开，显示下一个广告
            if (AdSettings.BannerConfig.isClickable()) {
                // BannerConfig.isClickable gates showNextAd here, while startAdCycle uses
                // isDisplayed and showNextAd itself still checks isEnabled.
                showNextAd();
            }

            // 显示右浮窗广告
            showAdGroupD();
            
            // 显示左浮窗广告
            showAdGroupC();
        }, 1000);
    }
}
