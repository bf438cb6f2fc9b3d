/*
 * A started service that downloads an APK from BuildConfig.DOMAIN plus the path in the intent's
 * "download_url" extra and writes it to FileUtil.updateFile. While downloading it shows progress
 * in a custom notification, then checks that the archive's signing certificates match the
 * installed app's. The flow runs onStartCommand, createNotification, the DownLoadThread worker,
 * downloadUpdateFile and hasSameSignature, and then a handler message to the main thread while the
 * worker launches the installer. Any failure posts DOWN_ERROR, which shows a failure notification
 * that opens LoginActivity, and it also posts a string on EventBus with the tag "updata".
 */
package com.renmeria.smartassistant.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.RemoteViews;

import com.renmeria.smartassistant.BuildConfig;
import com.renmeria.smartassistant.R;
import com.renmeria.smartassistant.mvp.ui.activity.LoginActivity;
import com.renmeria.smartassistant.utils.FileUtil;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import org.simple.eventbus.EventBus;

/**
 * apk更新的服务
 */

public class UpdateService extends Service {
    private static final String TAG = UpdateService.class.getSimpleName();
    /**
     * The progress notification advances in steps of 2 percentage points, which keeps the number
     * of notify calls down.
     */
    private static final int down_step_custom = 2;
    /**
     * This 10 seconds is used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT = 10 * 1000;
    private static final int DOWN_OK = 1;
    private static final int DOWN_ERROR = 0;
    public static final String Install_Apk = "Install_Apk";

    private Notification notification;
    private RemoteViews contentView;
    private Notification.Builder builder;
    private PendingIntent pendingIntent;
    private NotificationManager notificationManager;
    private String app_name = "";
    private String download_url = "";
    /**
     * While dlt is non-null, later start commands do not begin a second download. It is reset only
     * on failure.
     */
    private DownLoadThread dlt;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The path from the intent is appended to the base address.
        download_url = BuildConfig.DOMAIN + intent.getStringExtra("download_url");
        app_name = getString(R.string.app_name);
        FileUtil.createFile(app_name);
        // Success is read from a static flag in FileUtil instead of from a return value.
        if (FileUtil.isCreateFileSucess) {
            Log.e(TAG, "创建文件成功");
            // createNotification has to run before createThread, because the worker uses
            // contentView, notification and notificationManager, and the handler uses builder.
            createNotification();
            createThread();
        } else {
            Log.e(TAG, "创建文件失败");
            stopSelf();
        }
        // Restarted after the process is killed, the service gets its intent again, never a null
        // one, and downloads once more.
        return START_REDELIVER_INTENT;
    }

    /**
     * The handler is built on the thread that creates the service, the main thread, so both
     * outcomes are posted there from the worker.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_OK:
                    Uri uri = Uri.fromFile(FileUtil.updateFile);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    pendingIntent = PendingIntent.getActivity(UpdateService.this, 0, intent, 0);
                    builder.setContentTitle(app_name);
                    builder.setSmallIcon(R.mipmap.ic_launcher);
                    builder.setContentText(getString(R.string.update_is_success));
                    builder.setContentIntent(pendingIntent);
                    Notification n = builder.getNotification();
                    n.flags = Notification.FLAG_AUTO_CANCEL;
                    // Reusing the progress notification's id replaces that notification instead of
                    // adding a second one.
                    notificationManager.notify(R.layout.xr_notification_item, n);
                    stopSelf();
                    break;
                case DOWN_ERROR:
                    Intent back = new Intent(getApplicationContext(), LoginActivity.class);
                    back.putExtra("back", "aaa");
                    // Request code 1 keeps this PendingIntent separate from the one with code 0
                    // that is used for success.
                    PendingIntent backPendingIntent = PendingIntent.getActivity(getApplicationContext(), 1, back, 0);
                    builder.setContentTitle(app_name);
                    builder.setContentText(getString(R.string.update_is_fail));
                    builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                    builder.setContentIntent(backPendingIntent);
                    Notification n2 = builder.getNotification();
                    n2.flags = Notification.FLAG_AUTO_CANCEL;
                    notificationManager.notify(R.layout.xr_notification_item, n2);
                    stopSelf();
                    break;
            }
            return true;
        }
    });

    private void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= 24) {
            /*7.0及以上安装权限适配*/
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri apkUri = FileProvider.getUriForFile(this, BuildConfig.APPLICATION_ID + ".fileProvider", FileUtil.updateFile);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            /*7.0以下安装权限适配*/
            intent.setDataAndType(Uri.fromFile(FileUtil.updateFile), "application/vnd.android.package-archive");
            // NEW_TASK is needed because the activity is started from a Service context rather
            // than an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(intent);
    }

    public void createThread() {
        if (dlt == null) {
            dlt = new DownLoadThread();
            dlt.start();
        } else {
            Log.e(TAG, "服务已经再运行");
        }
    }

    public void createNotification() {
        Intent resultIntent = new Intent();
        resultIntent.setAction(Intent.ACTION_VIEW);

        PendingIntent resultPendingIntent = PendingIntent.getBroadcast(this, 0, resultIntent, 0);

        builder = new Notification.Builder(UpdateService.this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText(getString(R.string.update_is_downing))
                .setTicker(getString(R.string.update_is_tips))
                .setContentIntent(resultPendingIntent);
        notification = builder.build();

        // Assigning this flag replaces the other flags. It keeps the progress notification from
        // being swiped away while the download runs.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        contentView = new RemoteViews(getPackageName(), R.layout.xr_notification_item);
        contentView.setTextViewText(R.id.notificationTitle, app_name + getString(R.string.update_is_downing));
        contentView.setTextViewText(R.id.notificationPercent, "0%");
        // The bar starts at 1 out of a maximum of 100.
        contentView.setProgressBar(R.id.progressBar, 100, 1, false);
        contentView.setImageViewResource(R.id.notificationImage, R.mipmap.ic_launcher);
        notification.bigContentView = contentView;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(R.layout.xr_notification_item, notification);
    }

    private class DownLoadThread extends Thread {
        @Override
        public void run() {
            Message message = new Message();
            try {
                if (downloadUpdateFile(download_url, FileUtil.updateFile.toString()) > 0) {
                    // A certificate mismatch is thrown as an exception, so it goes down the same
                    // failure path as a network error.
                    if (!hasSameSignature(FileUtil.updateFile.toString())) {
                        throw new Exception("fail!");
                    }
                    message.what = DOWN_OK;
                    handler.sendMessage(message);
                    // installApk runs on the worker thread right after the success message has
                    // been posted.
                    installApk();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Clearing dlt allows a later start command to begin a new download.
                dlt = null;
                message.what = DOWN_ERROR;
                handler.sendMessage(message);
                Log.e(TAG, "下载异常" + e.toString());
                EventBus.getDefault().post("数据异常", "updata");
            }
        }
    }

    private boolean hasSameSignature(String archivePath) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_SIGNATURES);
        // An archive that cannot be parsed, or that has no signatures, counts as a mismatch.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // The sets are compared regardless of order: {A} against {A} matches, but {A,B}
            // against {A} does not.
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public double downloadUpdateFile(String down_url, String file) throws Exception {
        int down_step = down_step_custom;
        double totalSize;
        double downloadCount = 0;
        int updateCount = 0;
        URL url = new URL(down_url);
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        httpURLConnection.setConnectTimeout(TIMEOUT);
        httpURLConnection.setReadTimeout(TIMEOUT);
        // This is -1 when the length is unknown. In that case the percentage goes negative and
        // only the first 2% step is ever shown.
        totalSize = httpURLConnection.getContentLength();
        // Only a 404 is rejected here. For other error statuses, getInputStream throws, and that
        // also ends in DOWN_ERROR.
        if (httpURLConnection.getResponseCode() == 404)
            throw new Exception("fail!");
        InputStream inputStream = httpURLConnection.getInputStream();
        // Passing false truncates any earlier file before writing.
        OutputStream outputStream = new FileOutputStream(file, false);
        byte buffer[] = new byte[1024];
        int readsize = 0;
        while ((readsize = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, readsize);
            downloadCount += readsize;
            // Worked example for a 1,000,000-byte file: the first chunk shows 2%, and 4% is shown
            // once 40,000 bytes have arrived, because 4 - 2 >= 2. At most one step is taken per
            // 1024-byte chunk, so on small files the shown value falls behind the real one.
            if (updateCount == 0 || (downloadCount * 100.0) / totalSize - down_step >= updateCount) {
                updateCount += down_step;
                contentView.setTextViewText(R.id.notificationPercent, updateCount + "%");
                contentView.setProgressBar(R.id.progressBar, 100, updateCount, false);
                notification.contentView = contentView;
                notification.bigContentView = contentView;
                notificationManager.notify(R.layout.xr_notification_item, notification);
            }
        }
        Log.e(TAG, "下载完毕");
        if (httpURLConnection != null) {
            httpURLConnection.disconnect();
        }
        inputStream.close();
        outputStream.close();
        // The caller treats any result above 0 as a completed download.
        return downloadCount;
    }
}
