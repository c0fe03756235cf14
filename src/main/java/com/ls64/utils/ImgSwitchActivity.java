package com.ls64.utils;

import android.app.Activity;

/**
 * 首页的基础画面类
 */
public class ImgSwitchActivity extends Activity {
}
