/*
 * Logs any Rx error with its stack trace under the RxGenericOnError tag, in a shape usable as an
 * onError method reference.
 */
package com.renmeria.smartassistant.utils;

import android.util.Log;

/**
 * Rx订阅的通用错误处理
 */
public class RxGenericOnError {
    public static void printError(Throwable throwable) {
        Log.e("RxGenericOnError", throwable.toString(), throwable);
    }
}
