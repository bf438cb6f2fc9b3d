// Stand-in for MVPArms' BaseApplication (me.jessyan:arms, served by no registry here): holds the
// AppComponent that the screens' Dagger components depend on.
package com.jess.arms.base;

import android.app.Application;

import com.jess.arms.di.component.AppComponent;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;

public class BaseApplication extends Application {
    private AppComponent mAppComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        RxErrorHandler errorHandler = new RxErrorHandler(this);
        mAppComponent = () -> errorHandler;
    }

    public AppComponent getAppComponent() {
        return mAppComponent;
    }
}
