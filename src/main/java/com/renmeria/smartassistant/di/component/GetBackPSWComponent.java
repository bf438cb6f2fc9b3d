/*
 * Dagger component that fills A1SelectActivity's injected members. The view binding comes from
 * GetBackPSWModule, and anything that module does not provide has to come from the AppComponent
 * dependency.
 */
package com.renmeria.smartassistant.di.component;

import com.renmeria.smartassistant.di.module.GetBackPSWModule;
import com.renmeria.smartassistant.mvp.ui.activity.adddevice.A1SelectActivity;
import com.jess.arms.di.component.AppComponent;

import dagger.Component;

@Component(modules = GetBackPSWModule.class, dependencies = AppComponent.class)
public interface GetBackPSWComponent {
    void inject(A1SelectActivity activity);
}
