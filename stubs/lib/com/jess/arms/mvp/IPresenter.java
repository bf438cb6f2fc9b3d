// Stand-in for MVPArms' IPresenter (me.jessyan:arms, served by no registry here).
package com.jess.arms.mvp;

public interface IPresenter {
}
