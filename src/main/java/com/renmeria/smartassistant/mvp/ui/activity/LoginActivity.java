package com.renmeria.smartassistant.mvp.ui.activity;

import android.app.Activity;

/**
 * 登录页，其界面不在本项目中
 */
public class LoginActivity extends Activity {
}
