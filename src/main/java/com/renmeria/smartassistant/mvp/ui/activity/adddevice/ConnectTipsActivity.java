package com.renmeria.smartassistant.mvp.ui.activity.adddevice;

import android.app.Activity;

/**
 * 添加设备的下一步，其界面不在本项目中
 */
public class ConnectTipsActivity extends Activity {
}
