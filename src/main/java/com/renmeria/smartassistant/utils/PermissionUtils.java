/*
 * Checks each requested permission on the activity wrapped by Permission. If all are granted, the
 * callback runs at once. Otherwise only the missing permissions are requested from the system, and
 * a SecurityException naming them goes to the error handler. Nothing here runs the callback after
 * the user answers, so a caller has to ask again.
 */
package com.renmeria.smartassistant.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;

/**
 * 权限申请：权限都已授予时回调，否则申请缺少的权限并交给错误处理
 */
public class PermissionUtils {

    public interface PermissionCallback {
        void onRequestPermissionSuccess();
    }

    public static class Permission {
        private final Activity activity;

        public Permission(Activity activity) {
            this.activity = activity;
        }
    }

    public static void requestPermission(PermissionCallback callback, Permission permission,
                                         RxErrorHandler errorHandler, String... permissions) {
        // With no permissions passed, this stays empty and the callback runs immediately.
        List<String> missing = new ArrayList<>();
        for (String name : permissions) {
            if (permission.activity.checkSelfPermission(name) != PackageManager.PERMISSION_GRANTED) {
                missing.add(name);
            }
        }
        if (missing.isEmpty()) {
            callback.onRequestPermissionSuccess();
        } else {
            permission.activity.requestPermissions(missing.toArray(new String[0]), 0);
            // Reported right after asking, before the user answers; with only CAMERA missing, the
            // message ends with [android.permission.CAMERA].
            errorHandler.handleError(new SecurityException("权限被拒绝: " + missing));
        }
    }
}
