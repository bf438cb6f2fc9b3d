/*
 * Dagger module that hands the view given at construction to anything in the graph that asks for
 * GetBackPSWContract.View, such as GetBackPSWPresenter's constructor.
 */
package com.renmeria.smartassistant.di.module;

import com.renmeria.smartassistant.mvp.contract.GetBackPSWContract;

import dagger.Module;
import dagger.Provides;

@Module
public class GetBackPSWModule {
    private final GetBackPSWContract.View view;

    public GetBackPSWModule(GetBackPSWContract.View view) {
        this.view = view;
    }

    @Provides
    GetBackPSWContract.View provideGetBackPSWView() {
        return view;
    }
}
