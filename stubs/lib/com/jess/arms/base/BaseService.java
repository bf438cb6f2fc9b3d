// Stand-in for MVPArms' BaseService (me.jessyan:arms, served by no registry here): registers the
// service on the event bus, calls init() and disposes what it was handed when it is destroyed.
package com.jess.arms.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.simple.eventbus.EventBus;

public abstract class BaseService extends Service {
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
        init();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void addDispose(Disposable disposable) {
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mCompositeDisposable.dispose();
        EventBus.getDefault().unregister(this);
    }

    public abstract void init();
}
