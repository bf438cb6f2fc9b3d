// Stand-in for ImmersionBar (com.gyf.barlibrary, served by no registry here): a light status bar
// where the platform has one, and the title bar padded by the status bar's height.
package com.gyf.barlibrary;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public class ImmersionBar {
    private final Activity activity;
    private boolean darkFont;
    private int titleBarId;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public ImmersionBar statusBarDarkFont(boolean darkFont) {
        this.darkFont = darkFont;
        return this;
    }

    public ImmersionBar titleBar(int viewId) {
        this.titleBarId = viewId;
        return this;
    }

    /**
     * ImmersionBar's init also makes the status bar transparent and lays the content out beneath
     * it; this stub does neither and only sets the font flag and the padding.
     */
    public void init() {
        View decor = activity.getWindow().getDecorView();
        if (darkFont && Build.VERSION.SDK_INT >= 23) {
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        View titleBar = titleBarId == 0 ? null : activity.findViewById(titleBarId);
        if (titleBar != null) {
            int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int height = id == 0 ? 0 : activity.getResources().getDimensionPixelSize(id);
            titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop() + height,
                    titleBar.getPaddingRight(), titleBar.getPaddingBottom());
        }
    }
}
