/*
 * Starts the application by giving SPUtils the application context and then starting AWService.
 * init comes first because SPUtils.getString reads through that stored context, and the service
 * may read preferences once it runs.
 */
package com.renmeria.smartassistant.app;

import android.content.Intent;

import com.renmeria.smartassistant.utils.SPUtils;
import com.jess.arms.base.BaseApplication;

/**
 * 应用入口：初始化SPUtils并启动websocket服务
 */
public class App extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        SPUtils.init(this);
        startService(new Intent(this, AWService.class));
    }
}
