/*
 * Puts a launch screen over the Unity player and starts the ad flow in a way chosen by App.adMode.
 * setupSplashView adds the root view to the player, then does one of four things: it schedules a
 * splash ad (mode 2 with reward config on), schedules proceedToMain (mode 2 otherwise), schedules
 * onSplashDelayElapsed (mode 1), or calls proceedToMain at once (any other mode). proceedToMain
 * starts AdManager's ad cycle at most once and shows the skip icon. After adTimeoutMillis, the
 * skip icon gives way to the floating close button. Lifecycle callbacks dismiss floating windows
 * on pause, show them on resume and reattach the root view after a stop, and all delays run on one
 * main-looper DelayedHandler.
 */
package com.jaltalor.game;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.StringDecoder;
import com.ad.AdCallback;
import com.ad.AdKeys2;
import com.ad.AdManager;
import com.ad.AdSettings;
import com.jaltalor.util.DelayedHandler;
import com.jaltalor.util.Logger;
import app.resources.AppResources;

/**
 * 主活动
 * 负责启动页展示、广告流程控制以及浮窗组件的UI交互逻辑。
 */
public class AActivity extends UActivity {
  protected View rootView;
  protected ImageView splashImage;
  protected View adContainer;
  protected ImageView skipButton;
  protected Dialog privacyDialog;
  protected ImageView floatingCloseButton;
  protected DelayedHandler handler;
  /**
   * Delay from showSkipAfterDelay until showAdContent hides the skip icon and shows the floating
   * close button.
   */
  protected long adTimeoutMillis = 10000L;
  /**
   * Delay before the first splash step. proceedToMain sets it to 0, and onResume reads that as a
   * sign to hide a splash image that is still visible.
   */
  protected long splashDelayMillis = 2000L;
  protected Dialog countdownDialog;
  protected boolean paused;
  /**
   * Set in onStop and cleared in onResume, so the root view is removed and re-added only on the
   * first resume after a stop.
   */
  protected boolean reattachPending;
  /**
   * Becomes true on the first proceedToMain, so startAdCycle runs once and adCallback no longer
   * forwards to proceedToMain.
   */
  protected boolean adShown;
  protected boolean finished;
  protected int state;

  public AActivity() {
    this.paused = false;
    this.reattachPending = false;
    this.adShown = false;
    this.finished = false;
    this.state = 0;
  }

  @Override
  public void setRequestedOrientation(int requestedOrientation) {
    Logger.debug(StringDecoder.decode(new byte[0], "")+requestedOrientation);
    super.setRequestedOrientation(requestedOrientation);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must exist before setupSplashView, which schedules its first step on this handler.
    this.handler = new DelayedHandler(Looper.getMainLooper());
    // The activity is registered before setupSplashView hands it, or the root view, to AdManager.
    AdManager.getInstance().setActivity(this);
    this.setupSplashView();
  }

  private void setupSplashView() {
    // 创建并向 UnityPlayer 注入自定义的启动页视图（包含广告容器）
    this.rootView = LayoutInflater.from(this.getApplicationContext())
            .inflate(AppResources.Type0BIds.RES_7F0B001E, null);
    if (App.adMode == 2) {
      AdManager.getInstance().init(this, this.rootView);
    } else {
      AdManager.getInstance().attachActivity(this); // 这里把AActivity丢进去了
    }

    this.adContainer = this.rootView.findViewById(AppResources.Type08Ids.RES_7F080286);
    this.splashImage = this.rootView.findViewById(AppResources.Type08Ids.RES_7F08029D);
    this.skipButton = this.rootView.findViewById(AppResources.Type08Ids.RES_7F08022A);
    this.skipButton.setImageResource(AppResources.Type07Ids.RES_7F070162);
    this.splashImage.setImageResource(AppResources.Type07Ids.RES_7F07006E);
    this.skipButton.setOnClickListener((v) -> {
      this.onSkipClicked(v);
    }); // 跳过icon，点击事件
    this.mUnityPlayer.addViewToPlayer(this.rootView, false);
    if (App.adMode == 2) {
      this.initFloatingWindows();
      this.splashImage.setVisibility(View.VISIBLE);
      // With default values, mode 2 either requests the splash ad or runs proceedToMain 2000 ms
      // after creation, depending on the reward config.
      if (AdSettings.RewardConfig.isEnabled()) {
        this.handler.schedule(() -> {
          this.showSplashAd();
        }, this.splashDelayMillis);
      } else {
        this.handler.schedule(this::proceedToMain, this.splashDelayMillis);
      }
    } else if (App.adMode == 1) {
      this.initFloatingWindows();
      this.splashImage.setVisibility(View.VISIBLE);
      // Mode 1 waits 2000 + 2000 = 4000 ms, then hides the splash and starts the skip timer. It
      // never calls proceedToMain, so the ad cycle is not started from this path.
      this.handler.schedule(() -> {
        this.onSplashDelayElapsed();
      }, this.splashDelayMillis + 2000L);
    } else {
      // Other modes skip the floating window and the delay entirely.
      this.proceedToMain();
      this.hideFloatingButton();
    }

  }

  /**
   * progress is shared by all three handlers and drives the post-increment checks. For example, if
   * the first onError comes with auto-show on, progress goes 0 to 1 and the ad is shown again; the
   * next onShow sees 1 > 0 and proceeds. If onShow comes first, progress becomes 1 and nothing
   * happens, and a later onClose then calls proceedToMain unless adShown is already set.
   */
  private final AdCallback adCallback = new AdCallback() {
    private int progress = 0;
    // 首次失败或关闭时按配置再展示一次，否则进入游戏
    private void retryOrProceed() {
      if (this.progress++ == 0 && AdSettings.RewardConfig.isAutoShow()) {
        // Passes this callback again, so the retried ad reports back through the same progress
        // counter.
        AdManager.getInstance().showSplashAd(this);
      } else if (!adShown) {
        proceedToMain();
      }
    }
    @Override
    public void onError(int code, String msg) {
      retryOrProceed();
    }
    @Override
    public void onClose() {
      retryOrProceed();
    }
    @Override
    public void onShow() {
      if (this.progress++ > 0) proceedToMain();
    }
    @Override
    public void onClick() {}
    @Override
    public void onLoaded() {}
  };

  /**
   * The skip icon opens the countdown dialog; it does not end the splash by itself.
   */
  private void onSkipClicked(View view) {
    this.showCountdownDialog();
  }

  private void showSplashAd() {
    AdManager.getInstance().showSplashAd(this.adCallback);
    Logger.info(StringDecoder.decode(new byte[0], ""));
  }

  private void onSplashDelayElapsed() {
    this.splashImage.setVisibility(View.GONE);
    this.showSkipAfterDelay();
  }

  /**
   * Registers the floating window under AdKeys2.mainFloatTag, the tag that showFloatingCloseButton
   * and dismissFloatingWindows later check and look up.
   */
  private void initFloatingWindows() {
    com.petterp.floatingx.oQoOQOo_2.oQoOQOo(com.petterp.floatingx.assist.oQoOQOo.oQoOQOo_2.QoO00Q()
      .oQoOQOo(this.getApplicationContext()).oQoOQOo(AdKeys2.mainFloatTag).oQoOQOo(false)
      .oQoOQOo(AdSettings.FloatingButtonConfig.gravity).o00QO0O(AdSettings.FloatingButtonConfig.getSizePx())
      .oQoOQOo(AppResources.Type0BIds.RES_7F0B00CE).Qo0oOO0().oQoOQOo(0.0F, 0.0F, 0.0F, 0.0F)
      .o00QO0O());
  }

  /**
   * Runs on every resume in modes 1 and 2. floatingCloseButton is set and its listener reattached
   * only when the tagged floating view is found and non-null.
   */
  private void showFloatingCloseButton() {
    if (App.adMode == 1 || App.adMode == 2) {
      if (com.petterp.floatingx.oQoOQOo_2.o00QO0O(AdKeys2.mainFloatTag)) {
        View close = com.petterp.floatingx.oQoOQOo_2.oQoOQOo(AdKeys2.mainFloatTag).QoO00Q();
        if (close != null) {
          close.setVisibility(View.VISIBLE);
          this.floatingCloseButton = close.findViewById(AppResources.Type08Ids.RES_7F0800BD);
          this.floatingCloseButton.setOnClickListener((v) -> {
            this.onFloatingCloseClicked(v);
          });
        }
        com.petterp.floatingx.oQoOQOo_2.oQoOQOo(AdKeys2.mainFloatTag).oQoOQOo(this);
      }
    }
  }

  private void onFloatingCloseClicked(View view) {
    this.showPrivacyDialog();
  }

  /**
   * Checks each of the two tags separately, so either window may be absent without affecting the
   * other.
   */
  private void dismissFloatingWindows() {
    if (App.adMode == 1 || App.adMode == 2) {
      if (com.petterp.floatingx.oQoOQOo_2.o00QO0O(AdKeys2.mainFloatTag)) {
        com.petterp.floatingx.oQoOQOo_2.oQoOQOo(AdKeys2.mainFloatTag).o00QO0O(this);
      }

      if (com.petterp.floatingx.oQoOQOo_2.o00QO0O(AdKeys2.textKey28)) {
        com.petterp.floatingx.oQoOQOo_2.oQoOQOo(AdKeys2.textKey28).o00QO0O(this);
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    Logger.debug(StringDecoder.decode(new byte[0], ""));
    // 从后台回来，把rootView先和UnityPlayer一DetachedFromWindow，再AttachedToWindow
    if (this.reattachPending) {
      this.mUnityPlayer.removeViewFromPlayer(this.rootView);
      this.mUnityPlayer.addViewToPlayer(this.rootView, false);
      this.reattachPending = false;
    }
    // splashDelayMillis is 0 only after proceedToMain, so this hides a splash left visible across
    // a pause.
    if (this.splashImage != null && this.splashDelayMillis == 0L && this.splashImage.getVisibility() == View.VISIBLE) {
      this.splashImage.setVisibility(View.GONE);
    }
    // onAdResumed and onAdReady are empty here, so subclasses can add work at resume and pause.
    this.onAdResumed();
    this.showFloatingCloseButton();
    this.paused = false;
  }

  protected void onAdResumed() {}

  @Override
  protected void onPause() {
    Logger.debug(StringDecoder.decode(new byte[0], ""));
    super.onPause();
    this.onAdReady();
    this.dismissFloatingWindows();
    this.paused = true;
  }

  protected void onAdReady() {}

  @Override
  protected void onStop() {
    super.onStop();
    Logger.debug(StringDecoder.decode(new byte[0], ""));
    this.reattachPending = true;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    this.handler.cancel(null);
    // Dialogs still showing are dismissed so their windows do not outlive the destroyed activity.
    if (this.countdownDialog != null && this.countdownDialog.isShowing()) {
      this.countdownDialog.dismiss();
    }
    if (this.privacyDialog != null && this.privacyDialog.isShowing()) {
      this.privacyDialog.dismiss();
    }
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // Only the key-down of Back is consumed, in every mode: mode 2 hands exit to AdManager, mode 1
    // to App.handleBack, and any other mode kills the process. Returning true keeps the default
    // Back handling from running.
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
      Logger.warn(StringDecoder.decode(new byte[0], ""));
      if (App.adMode == 2) {
        AdManager.getInstance().handleExit();
      } else if (App.adMode == 1) {
        App.getInstance().handleBack(this);
      } else {
        Process.killProcess(Process.myPid());
      }
      return true;
    }
    return super.dispatchKeyEvent(event);
  }

  private void showPrivacyDialog() {
    // A new dialog is built unless one is on screen, so repeated taps do not stack dialogs.
    if (this.privacyDialog == null || !this.privacyDialog.isShowing()) {
      this.privacyDialog = new Dialog(this, AppResources.Type0FIds.RES_7F0F00A3);
      this.privacyDialog.setCancelable(false);
      this.privacyDialog.setContentView(AppResources.Type0BIds.RES_7F0B0022);
      TextView privacyText = this.privacyDialog.findViewById(AppResources.Type08Ids.RES_7F0800BA);
      Button okButton = this.privacyDialog.findViewById(AppResources.Type08Ids.RES_7F0800C2);
      String fullText = this.getResources().getString(AppResources.Type0EIds.RES_7F0E0125);
      String privacyKeyword = this.getResources().getString(AppResources.Type0EIds.RES_7F0E0055);
      // Both keywords must occur in the full text: otherwise indexOf gives -1, and setSpan rejects
      // a negative start.
      int privacyStart = fullText.indexOf(privacyKeyword);
      String termsKeyword = this.getResources().getString(AppResources.Type0EIds.RES_7F0E006F);
      int termsStart = fullText.indexOf(termsKeyword);
      // Built from the same string resource as fullText, so the offsets found above apply to it.
      SpannableString spannable = new SpannableString(this.getResources().getString(AppResources.Type0EIds.RES_7F0E0125));
      spannable.setSpan(
              new ForegroundColorSpan(ContextCompat.getColor(this, AppResources.Type05Ids.RES_7F050025)),
              privacyStart,
              privacyStart + privacyKeyword.length(),
              Spannable.SPAN_INCLUSIVE_EXCLUSIVE
      );
      // The colour span and the link cover the same range. For example, a keyword of length 4
      // found at index 10 spans characters 10 to 13.
      spannable.setSpan(
              new LinkSpan(this.getResources().getString(AppResources.Type0EIds.RES_7F0E006B)),
              privacyStart, privacyStart + privacyKeyword.length(),
              Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
      spannable.setSpan(
              new ForegroundColorSpan(ContextCompat.getColor(this, AppResources.Type05Ids.RES_7F050025)),
              termsStart,
              termsStart + termsKeyword.length(),
              Spannable.SPAN_INCLUSIVE_EXCLUSIVE
      );
      spannable.setSpan(
              new LinkSpan(this.getResources().getString(AppResources.Type0EIds.RES_7F0E0069)),
              termsStart, termsStart + termsKeyword.length(),
              Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
      privacyText.setText(spannable);
      // Without LinkMovementMethod, taps on the ClickableSpan ranges would not reach
      // LinkSpan.onClick.
      privacyText.setMovementMethod(LinkMovementMethod.getInstance());
      okButton.setOnClickListener((v) -> {
        this.onPrivacyConfirmed(v);
      });
      this.privacyDialog.show();
      okButton.requestFocus();
    }
  }

  /**
   * Opens WActivity with its url as an intent extra. The empty updateDrawState drops
   * ClickableSpan's default link styling, so the colour comes only from the ForegroundColorSpan.
   */
  class LinkSpan extends ClickableSpan {
    String url;

    public LinkSpan(String url) {
      this.url = url;
    }

    @Override
    public void onClick(View view) {
      Intent intent = new Intent(AActivity.this, WActivity.class);
      intent.putExtra(StringDecoder.decode(new byte[0], ""), this.url);
      AActivity.this.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
    }
  }

  private void onPrivacyConfirmed(View view) {
    this.privacyDialog.dismiss();
  }

  private void showCountdownDialog() {
    if (this.countdownDialog == null || !this.countdownDialog.isShowing()) {

      this.countdownDialog = new Dialog(this, AppResources.Type0FIds.RES_7F0F00A3);
      this.countdownDialog.setCancelable(false);
      this.countdownDialog.setContentView(AppResources.Type0BIds.RES_7F0B001D);
      ((TextView)this.countdownDialog.findViewById(AppResources.Type08Ids.RES_7F080054))
        .setText(String.format(this.getResources().getString(AppResources.Type0EIds.RES_7F0E0068), 12));
      Button continueButton = this.countdownDialog.findViewById(AppResources.Type08Ids.RES_7F0800C2);
      continueButton.setOnClickListener((v) -> {
        this.onCountdownConfirmed(v);
      }); // click event
      this.countdownDialog.show();
      continueButton.requestFocus();
      // Unity is resumed 1000 ms after each new dialog is shown, whether or not the dialog has
      // been closed.
      this.handler.schedule(() -> {
        this.resumeUnity();
      }, 1000L);
    }
  }

  private void onCountdownConfirmed(View view) {
    this.countdownDialog.dismiss();
  }

  private void resumeUnity() {
    this.mUnityPlayer.resume(); // 恢复
  }

  /**
   * Reached from the mode 2 timer, from adCallback and directly in other modes. Every call hides
   * the splash and restarts the skip timer, while adShown limits startAdCycle to one call.
   */
  protected void proceedToMain() {
    this.splashDelayMillis = 0L;
    this.splashImage.setVisibility(View.GONE); // hide Image
    this.showSkipAfterDelay();
    if (!this.adShown) {
      this.adShown = true;
      AdManager.getInstance().startAdCycle();
    }

  }

  /**
   * With the default 10000 ms, the skip icon stays visible for ten seconds before showAdContent
   * swaps it for the close button.
   */
  private void showSkipAfterDelay() {
    this.skipButton.setVisibility(View.VISIBLE); // show icon
    this.handler.schedule(this::showAdContent, this.adTimeoutMillis);
  }

  protected void hideFloatingButton() {
    if (this.floatingCloseButton != null) {
      this.floatingCloseButton.setVisibility(View.GONE);
    }

  }

  protected void showAdContent() {
    // floatingCloseButton is null until showFloatingCloseButton finds the floating view, so both
    // views are null-checked.
    if (this.skipButton != null) this.skipButton.setVisibility(View.GONE); // icon
    if (this.floatingCloseButton != null) this.floatingCloseButton.setVisibility(View.VISIBLE);
  }

}
