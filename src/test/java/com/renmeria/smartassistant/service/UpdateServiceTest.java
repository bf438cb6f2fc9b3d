/*
 * Runs UpdateService under Robolectric against a VendorCloud that answers GETs from a temporary
 * folder, and checks how a download ends. start() sets the signature the package manager reports
 * for the downloaded archive, then starts the service with a download_url extra. The download runs
 * off the test thread, so the tests poll with waitUntil and then idle the main looper for work
 * posted there. Success must end in an install intent and a notification that opens the APK; a
 * missing file or a foreign signature must end in one "updata" message, a notification back to
 * LoginActivity and no install.
 */
package com.renmeria.smartassistant.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.renmeria.smartassistant.R;
import com.renmeria.smartassistant.mvp.ui.activity.LoginActivity;
import com.renmeria.smartassistant.utils.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import vendorcloud.VendorCloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vendorcloud.VendorCloud.waitUntil;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
    /**
     * Installed as the app's own signature in setUp; passing it or another value as the archive's
     * signature picks the install path or the failure path.
     */
    private static final Signature OURS = new Signature("0a0b0c");
    @Rule
    public TemporaryFolder served = new TemporaryFolder();
    /**
     * Filled by onUpdata on whatever thread posts the event, so the list must be safe across
     * threads while the tests poll it.
     */
    private final List<String> updata = new CopyOnWriteArrayList<>();
    private final byte[] apk = new byte[50_000];
    private Application app;
    private NotificationManager notifications;
    private VendorCloud cloud;

    @Before
    public void setUp() throws Exception {
        // One non-zero byte, so the byte-for-byte comparison after the download can tell the
        // served file from an empty buffer of the same size.
        apk[7] = 42;
        Files.write(served.newFile("app.apk").toPath(), apk);
        // No devices are needed; the cloud only serves this folder, so app.apk is found and
        // missing.apk gets a 404.
        cloud = new VendorCloud(Collections.emptyMap(), served.getRoot());
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Lets an archive signed with OURS count as the same app as the installed package.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{OURS};
        // Lets onUpdata collect every "updata" post during the test; tearDown unregisters it so
        // the shared default bus does not keep this instance.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        cloud.close();
    }

    @Subscriber(tag = "updata")
    private void onUpdata(String message) {
        updata.add(message);
    }

    private UpdateService start(String path, Signature archiveSignature) {
        FileUtil.createFile(app.getString(R.string.app_name));
        PackageInfo archive = new PackageInfo();
        archive.signatures = new Signature[]{archiveSignature};
        // The fake archive signature is keyed on updateFile's path, so the package manager reports
        // it for the file downloaded there.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(FileUtil.updateFile.getPath(), archive);
        Intent intent = new Intent(app, UpdateService.class).putExtra("download_url", path);
        // create() runs onCreate, and startCommand(0, 1) calls onStartCommand with flags 0 and
        // start id 1; the download continues after this returns.
        return Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1).get();
    }

    private Notification shown() {
        // Progress and final notifications are expected under the same id, so each call returns
        // whichever was posted last.
        return shadowOf(notifications).getNotification(R.layout.xr_notification_item);
    }

    @Test
    public void downloadsChecksAndInstallsTheApk() throws Exception {
        UpdateService service = start("app.apk", OURS);
        // Polls until an activity start is recorded, since the service finishes its work off the
        // test thread.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);

        Notification progress = shown();
        // Before the main looper is idled, the shown notification is still the ongoing progress
        // one; applying its RemoteViews gives the percent text, which must be 1% or more.
        assertEquals(Notification.FLAG_ONGOING_EVENT, progress.flags);
        TextView percent = progress.contentView.apply(app, null).findViewById(R.id.notificationPercent);
        assertTrue(percent.getText().toString().matches("[1-9][0-9]*%"));
        assertArrayEquals(apk, Files.readAllBytes(FileUtil.updateFile.toPath()));

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.renmeria.smartassistant.aiwin.fileProvider", install.getData().getAuthority());

        // Runs the work posted to the main thread, after which the progress notification should be
        // replaced by an auto-cancel one that opens the downloaded file.
        shadowOf(Looper.getMainLooper()).idle();
        Notification done = shown();
        assertEquals(Notification.FLAG_AUTO_CANCEL, done.flags);
        assertEquals(Uri.fromFile(FileUtil.updateFile), shadowOf(done.contentIntent).getSavedIntent().getData());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(updata.isEmpty());
        // A restart after a kill hands the intent in again instead of null.
        assertEquals(Service.START_REDELIVER_INTENT, service.onStartCommand(install, 0, 2));
    }

    @Test
    public void missingFileOrOtherSignatureEndsInTheFailureNotification() throws Exception {
        // Two failure cases: a file the cloud answers with 404, and a file that is present but
        // whose archive signature differs from OURS.
        String[] paths = {"missing.apk", "app.apk"};
        Signature[] signatures = {OURS, new Signature("0d0e0f")};
        for (int i = 0; i < paths.length; i++) {
            updata.clear();
            UpdateService service = start(paths[i], signatures[i]);
            // Waits for the failure event first, then idles the main looper so the notification
            // and stop expected there have run before the asserts.
            waitUntil(() -> !updata.isEmpty());
            shadowOf(Looper.getMainLooper()).idle();

            // Exactly one message per case, since the list is cleared at the top of each pass.
            assertEquals(Collections.singletonList("数据异常"), updata);
            Notification failed = shown();
            assertEquals(Notification.FLAG_AUTO_CANCEL, failed.flags);
            Intent back = shadowOf(failed.contentIntent).getSavedIntent();
            assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
            assertEquals("aaa", back.getStringExtra("back"));
            assertTrue(shadowOf(service).isStoppedBySelf());
            // Neither failure path may start an install activity.
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }
}
