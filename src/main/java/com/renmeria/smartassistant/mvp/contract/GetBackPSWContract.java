/*
 * MVP contract whose View adds nothing beyond the framework's IView.
 */
package com.renmeria.smartassistant.mvp.contract;

import com.jess.arms.mvp.IView;

public interface GetBackPSWContract {
    interface View extends IView {
    }
}
