// Stand-in for MVPArms' BaseActivity (me.jessyan:arms, served by no registry here): the start-up
// order that the project's screens rely on, and nothing more.
package com.jess.arms.base;

import android.app.Activity;
import android.os.Bundle;

import com.gyf.barlibrary.ImmersionBar;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.mvp.IPresenter;

import javax.inject.Inject;

import butterknife.ButterKnife;

public abstract class BaseActivity<P extends IPresenter> extends Activity {
    protected final String TAG = getClass().getSimpleName();
    @Inject
    protected P mPresenter;
    protected ImmersionBar mImmersionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActivityComponent(((BaseApplication) getApplication()).getAppComponent());
        // MVPArms skips setContentView and the ButterKnife binding when initView returns 0; this
        // stub always does both.
        setContentView(initView(savedInstanceState));
        ButterKnife.bind(this);
        initImmersionBar();
        initData(savedInstanceState);
    }

    protected void initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this);
    }

    public abstract void setupActivityComponent(AppComponent appComponent);

    public abstract int initView(Bundle savedInstanceState);

    public abstract void initData(Bundle savedInstanceState);
}
