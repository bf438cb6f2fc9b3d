// Stand-in for MVPArms' AppComponent (me.jessyan:arms, served by no registry here): what the
// screens' Dagger components take from the application.
package com.jess.arms.di.component;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;

public interface AppComponent {
    RxErrorHandler rxErrorHandler();
}
