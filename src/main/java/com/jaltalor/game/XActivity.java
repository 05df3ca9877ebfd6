package com.jaltalor.game;

import android.app.Activity;

/**
 * 设置活动
 */
public class XActivity extends Activity {
}
