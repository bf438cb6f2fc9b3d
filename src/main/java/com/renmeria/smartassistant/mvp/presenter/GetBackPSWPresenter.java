/*
 * Presenter that holds the injected view and error handler. Dagger builds it through the @Inject
 * constructor, taking the view from GetBackPSWModule and the RxErrorHandler from the component's
 * dependencies.
 */
package com.renmeria.smartassistant.mvp.presenter;

import com.renmeria.smartassistant.mvp.contract.GetBackPSWContract;
import com.jess.arms.mvp.IPresenter;

import javax.inject.Inject;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;

public class GetBackPSWPresenter implements IPresenter {
    protected GetBackPSWContract.View mRootView;
    public RxErrorHandler mErrorHandler;

    @Inject
    public GetBackPSWPresenter(GetBackPSWContract.View rootView, RxErrorHandler handler) {
        this.mRootView = rootView;
        this.mErrorHandler = handler;
    }
}
