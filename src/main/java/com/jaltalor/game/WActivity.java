/*
 * Shows a page in a WebView that fills the activity, loading the URL that its starting intent
 * carries as a string extra under the decoded name, the same name its callers use.
 */
package com.jaltalor.game;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.StringDecoder;

/**
 * 网页活动：显示隐私政策或用户协议
 */
public class WActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        this.setContentView(webView);
        webView.loadUrl(this.getIntent().getStringExtra(StringDecoder.decode(new byte[0], "")));
    }
}
