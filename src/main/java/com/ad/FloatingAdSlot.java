/*
 * Manages one floating-window ad placement. The constructor registers a shared floating window
 * once for all instances, requestAd() loads an MMTemplateAd into a frame, and show() attaches that
 * frame to a container inside the floating window and displays the ad. State is shared through
 * inherited fields: loadState tracks the request (1 while loading, 2 on success, 3 on failure, 0
 * after a reset), showing is what isLoaded() reports, and loaded is what isReady() reports. A
 * show() with nothing loaded calls requestAd(true, ...), whose success posts show() again. A click
 * or dismissal posts load(), which destroys the ad and hides the window, so show() or update()
 * must request a new one.
 */
package com.ad;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.StringDecoder;
import com.renbezo.view.AdOverlayFrame;
import com.jaltalor.game.App;
import com.jaltalor.util.Logger;
import app.resources.AppResources;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.template.MMAdTemplate;
import com.xiaomi.ad.mediation.template.MMTemplateAd;

import java.util.List;

/**
 * 飘窗广告槽位实现
 */
public class FloatingAdSlot extends AdBase {
    
    /**
     * Static, so the floating-window setup in the constructor runs only for the first instance
     * created; later instances reuse the window registered under AdKeys2.textKey28.
     */
    private static boolean sFloatingInitialized = false;
    private static boolean sClicked = false;
    
    /**
     * Frame handed to MMAdConfig as the template container; requestAd() replaces it on each
     * request, and show() attaches it to adContainer only while it has no parent.
     */
    private AdOverlayFrame adContainer2;
    protected MMAdTemplate preloadTemplate;
    /**
     * The first ad from the latest successful load; requestAd() and load() destroy and clear it
     * before a new one can be stored.
     */
    private MMTemplateAd loadedAd;
    
    public FloatingAdSlot(String placementId, String adUnitId, long expiryMillis) {
        this.placementId = placementId;
        this.adUnitId = adUnitId;
        this.expiryMillis = expiryMillis;
        
        // 全局只初始化一次
        if(!sFloatingInitialized) {
            sFloatingInitialized = true;
            // Registers the floating window under key AdKeys2.textKey28, passing values from
            // AdSettings.LeftFloatingConfig and a resource id; show() and load() later look the
            // window up by the same key.
            com.petterp.floatingx.oQoOQOo_2.oQoOQOo(
                    com.petterp.floatingx.assist.oQoOQOo.oQoOQOo_2.QoO00Q()
                            .oQoOQOo(App.getContext())
                            .oQoOQOo(AdKeys2.textKey28)
                            .oQoOQOo(false)
                            .oQoOQOo(AdSettings.LeftFloatingConfig.gravity)
                            .oQoOQOo((float) AdSettings.LeftFloatingConfig.getWidthPx())
                            .o00QO0O(AdSettings.LeftFloatingConfig.getMarginPx())
                            .oQoOQOo(AppResources.Type0BIds.RES_7F0B0021)
                            .Qo0oOO0()
                            .oQoOQOo(0.0F, 0.0F, 0.0F, 0.0F)
                            .o00QO0O()
            );
        }
        
        // This WRAP_CONTENT frame serves only until the first requestAd(), which swaps in a
        // MATCH_PARENT one.
        adContainer2 = new AdOverlayFrame(App.getContext());
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, 
                ViewGroup.LayoutParams.WRAP_CONTENT);
        adContainer2.setLayoutParams(params2);
    }
    
    @Override
    public void show(AdCallback callback) {
        adCallback = callback;
        Logger.d(StringDecoder.decode(new byte[]{}, "") 
                + placementId + StringDecoder.decode(new byte[]{}, "") + adUnitId);
        
        // If a window is registered under the key, its view is made visible and adContainer is
        // looked up inside it; otherwise adContainer keeps its earlier value, and if that is null
        // the rest of the call does nothing.
        if(com.petterp.floatingx.oQoOQOo_2.o00QO0O(AdKeys2.textKey28)) {
            View view = com.petterp.floatingx.oQoOQOo_2.oQoOQOo(AdKeys2.textKey28).QoO00Q();
            if(view != null) {
                view.setVisibility(View.VISIBLE);
                adContainer = view.findViewById(AppResources.Type08Ids.RES_7F080094);
            }
        }
        
        if(adContainer != null) {
            if(!isLoaded()) {
                // Requests with reload true, so a successful load posts show(callback) again,
                // which then takes the else branch because showing is true and loadedAd is set.
                requestAd(true, callback);
            } else {
                if(loadedAd != null) {
                    // The parent check keeps the same frame from being added twice; a frame
                    // created by a newer requestAd() has no parent yet, so it replaces the old
                    // content here.
                    if(adContainer2 != null && adContainer2.getParent() == null) {
                        adContainer.removeAllViews();
                        adContainer.addView(adContainer2);
                        adContainer.setVisibility(View.VISIBLE);
                    }
                    
                    // onError and onAdRenderFailed only log and report event 2, leaving loaded and
                    // showing unchanged.
                    loadedAd.showAd(new MMTemplateAd.TemplateAdInteractionListener() {
                        @Override
                        public void onAdLoaded() {
                            Logger.i(placementId + StringDecoder.decode(new byte[]{}, ""));
                        }
                        
                        @Override
                        public void onAdRenderFailed() {
                            Logger.i(placementId + StringDecoder.decode(new byte[]{}, ""));
                            AdManager2.reportEventWithExtra(adUnitId, 2, 
                                    StringDecoder.decode(new byte[]{}, ""));
                        }
                        
                        @Override
                        public void onError(MMAdError mmAdError) {
                            Logger.i(placementId + StringDecoder.decode(new byte[]{}, "") 
                                    + mmAdError.errorMessage);
                            AdManager2.reportEventWithExtra(adUnitId, 2, mmAdError.errorMessage);
                        }
                        
                        @Override
                        public void onAdShow() {
                            Logger.i(placementId + StringDecoder.decode(new byte[]{}, ""));
                            loaded = true;
                            // The callback captured by this show() call takes precedence;
                            // adCallback is the fallback, which update() may have set to null by
                            // the time the event arrives.
                            if(callback != null) {
                                dispatcher.post(() -> callback.onShow());
                            } else if(adCallback != null) {
                                dispatcher.post(() -> {
                                    adCallback.onShow();
                                });
                            }
                        }
                        
                        @Override
                        public void onAdClicked() {
                            Logger.i(placementId + StringDecoder.decode(new byte[]{}, ""));
                            // A click resets the slot like a dismissal but reports event 4 and
                            // does not record lastShownTimes.
                            showing = false;
                            loaded = false;
                            sClicked = false;
                            AdManager2.reportEvent(adUnitId, 4);
                            if(callback != null) {
                                dispatcher.post(() -> callback.onClick());
                            } else if(adCallback != null) {
                                dispatcher.post(() -> {
                                    adCallback.onClick();
                                });
                            }
                            dispatcher.post(() -> {
                                load();
                            });
                        }
                        
                        @Override
                        public void onAdDismissed() {
                            Logger.i(placementId + StringDecoder.decode(new byte[]{}, ""));
                            showing = false;
                            loaded = false;
                            // Stores the dismissal time per placementId in the shared
                            // lastShownTimes map.
                            lastShownTimes.put(placementId, System.currentTimeMillis());
                            
                            if(callback != null) {
                                dispatcher.post(() -> callback.onClose());
                            } else if(adCallback != null) {
                                dispatcher.post(() -> {
                                    adCallback.onClose();
                                });
                            }
                            // The posted load() destroys this ad and hides the floating window, so
                            // the next show() or update() has to request a new one.
                            dispatcher.post(() -> {
                                load();
                            });
                        }
                    });
                    // loaded is set as soon as showAd is called, before onAdShow confirms display.
                    loaded = true;
                } else {
                    requestAd(true, callback);
                }
            }
        }
    }
    
    @Override
    public void update() {
        Logger.d(StringDecoder.decode(new byte[]{}, "") 
                + placementId + StringDecoder.decode(new byte[]{}, "") + adUnitId);
        long currentTime = System.currentTimeMillis();
        
        // Throttle: with timeoutMillis 30000 and the last request 10000 ms ago, update() returns
        // without doing anything.
        if(currentTime - lastLoadTime < timeoutMillis) {
            Logger.d(StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        // Only when isLoaded() is false, because nothing is loaded or the ad expired, is state
        // reset and a silent request made, with no callback and no auto-show.
        if(!isLoaded()) {
            loadState = 0;
            lastLoadTime = currentTime;
            showing = false;
            adCallback = null;
            Logger.d(StringDecoder.decode(new byte[]{}, ""));
            requestAd(false, null);
        } else {
            Logger.d(StringDecoder.decode(new byte[]{}, ""));
        }
    }
    
    @Override
    protected void requestAd(boolean reload, AdCallback callback) {
        Logger.d(StringDecoder.decode(new byte[]{}, "") 
                + placementId + StringDecoder.decode(new byte[]{}, "") + adUnitId);
        
        long currentTime = System.currentTimeMillis();
        // A request state older than timeoutMillis is treated as stalled: a request started 45000
        // ms ago with timeoutMillis 30000 is reset to 0, so a new one can proceed instead of being
        // rejected below.
        if(currentTime - lastLoadTime > timeoutMillis) {
            loadState = 0;
        }
        
        // 1 表示正在加载中
        if(loadState == 1) {
            // A call rejected here never reaches its callback, so the caller gets neither onLoaded
            // nor onError.
            Logger.w(StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        
        // Stamped before the load starts, so this check and update()'s throttle both measure from
        // request time, not completion.
        lastLoadTime = currentTime;
        
        if(loadedAd != null) {
            // Any previous ad is destroyed before loading, so at most one MMTemplateAd is held at
            // a time.
            loadedAd.destroy();
            loadedAd = null;
        }
        
        MMAdTemplate templateAd = new MMAdTemplate(AdManager.getInstance().getActivity(), adUnitId);
        templateAd.onCreate();
        MMAdConfig templateAdConfig = new MMAdConfig();
        
        // A fresh, parentless frame per request is what lets show() pass its getParent() check and
        // attach it.
        adContainer2 = new AdOverlayFrame(App.getContext());
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 
                ViewGroup.LayoutParams.MATCH_PARENT);
        adContainer2.setLayoutParams(params2);
        templateAdConfig.setTemplateContainer(adContainer2);
        
        loadState = 1;
        preloadTemplate = new MMAdTemplate(AdManager.getInstance().getActivity(), adUnitId);
        preloadTemplate.onCreate();
        
        // Only templateAd loads here; its listener sets loadedAd and loadState.
        templateAd.load(templateAdConfig, new MMAdTemplate.TemplateAdListener() {
            @Override
            public void onTemplateAdLoaded(List<MMTemplateAd> list) {
                Logger.i(StringDecoder.decode(new byte[]{}, "") 
                        + placementId + StringDecoder.decode(new byte[]{}, "") + adUnitId);
                // A null or empty list counts as a failure: loadState 3, event 2 reported, and
                // callback.onError with code -1.
                if(list == null || list.isEmpty()) {
                    showing = false;
                    loadState = 3;
                    AdManager2.reportEventWithExtra(adUnitId, 2, 
                            StringDecoder.decode(new byte[]{}, ""));
                    if(callback != null) {
                        dispatcher.post(() -> {
                            callback.onError(-1, 
                                    StringDecoder.decode(new byte[]{}, ""));
                        });
                    }
                } else {
                    showing = true;
                    // Only the first ad in the list is kept; showing becomes true so isLoaded()
                    // reports success, and lastShowTime starts the clock checked by isExpired().
                    loadedAd = list.get(0);
                    loadState = 2;
                    lastShowTime = System.currentTimeMillis();
                    AdManager2.reportEvent(adUnitId, 1);
                    if(callback != null) {
                        dispatcher.post(() -> callback.onLoaded());
                    }
                    // With reload, show(callback) is posted so the ad displays right after
                    // loading; update() passes false, so its loads wait for a later show().
                    if(reload) {
                        dispatcher.post(() -> {
                            show(callback);
                        });
                    }
                }
            }
            
            @Override
            public void onTemplateAdLoadError(MMAdError mmAdError) {
                Logger.i(StringDecoder.decode(new byte[]{}, "") + mmAdError);
                showing = false;
                // Failure leaves loadedAd null, so a later show() requests again.
                loadState = 3;
                AdManager2.reportEventWithExtra(adUnitId, 2, mmAdError.toString());
                if(callback != null) {
                    dispatcher.post(() -> {
                        callback.onError(mmAdError.errorCode, mmAdError.errorMessage);
                    });
                }
            }
        });
    }
    
    @Override
    public void load() {
        // Clears load and display flags, empties and hides adContainer, destroys the current ad
        // and hides the floating window; it starts no request, which is left to show() or
        // update().
        loadState = 0;
        showing = false;
        loaded = false;
        
        if(adContainer != null) {
            adContainer.removeAllViews();
            adContainer.setVisibility(View.INVISIBLE);
        }
        
        if(loadedAd != null) {
            loadedAd.destroy();
            loadedAd = null;
        }
        
        if(com.petterp.floatingx.oQoOQOo_2.o00QO0O(AdKeys2.textKey28)) {
            View view = com.petterp.floatingx.oQoOQOo_2.oQoOQOo(AdKeys2.textKey28).QoO00Q();
            if(view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }
    
    @Override
    public boolean isReady() {
        // Reports loaded, set when showAd is called or onAdShow fires and cleared by load() or a
        // click, whereas isLoaded() reports showing.
        return loaded;
    }
    
    @Override
    public boolean isLoaded() {
        // Expiry clears showing, so an ad loaded too long ago makes isLoaded() false and the next
        // show() or update() requests a new one.
        if(isExpired()) {
            showing = false;
        }
        return showing;
    }
    
    // 加载成功后超过 expiryMillis 毫秒即视为过期
    public boolean isExpired() {
        long currentTime = System.currentTimeMillis();
        // A lastShowTime of zero or less means no successful load yet, which never counts as
        // expired.
        if(lastShowTime <= 0) {
            return false;
        }
        long timeSinceLastShow = currentTime - lastShowTime;
        // With expiryMillis 1800000 and a load 2000000 ms ago, the difference exceeds the limit
        // and the ad is expired.
        if(timeSinceLastShow > expiryMillis) {
            Logger.i(StringDecoder.decode(new byte[]{}, "") + adUnitId);
            return true;
        }
        return false;
    }
}
