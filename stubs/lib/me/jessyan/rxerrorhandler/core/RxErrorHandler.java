// Stand-in for RxErrorHandler (me.jessyan:rxerrorhandler, served by no registry here): logs each
// error handed to it and shows its message to the user.
package me.jessyan.rxerrorhandler.core;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class RxErrorHandler {
    private final Context context;

    public RxErrorHandler(Context context) {
        this.context = context;
    }

    public void handleError(Throwable error) {
        Log.e("RxErrorHandler", error.toString(), error);
        Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
