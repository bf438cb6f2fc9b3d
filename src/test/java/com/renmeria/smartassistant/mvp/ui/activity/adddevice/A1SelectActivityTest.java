/*
 * Tests the A1 device-type screen under Robolectric. It covers the title and generation entries,
 * each entry opening ConnectTipsActivity with its add_device_type, and a scan through
 * CaptureActivity leading to ConnectTipsActivity with the scanned device_id. It also covers the
 * path taken when the camera is not granted, and CaptureActivity decoding a drawn QR code.
 */
package com.renmeria.smartassistant.mvp.ui.activity.adddevice;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renmeria.smartassistant.R;
import com.renmeria.smartassistant.mvp.ui.scan.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class A1SelectActivityTest {
    /**
     * openCamera checks these four permissions; granting all of them lets it go straight to
     * scanning.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void assertOpensConnectTips(Activity activity, String extra, String value) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConnectTipsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(value, next.getStringExtra(extra));
    }

    @Test
    public void showsTheTitleAndOpensConnectTipsPerGeneration() {
        A1SelectActivity activity = Robolectric.buildActivity(A1SelectActivity.class).setup().get();
        assertEquals(activity.getString(R.string.a1_name), text(activity, R.id.title_middle_tv));
        assertEquals(activity.getString(R.string.a1_first_generation), text(activity, R.id.ll_first_generation));
        assertTrue(activity.findViewById(R.id.a1_1).isShown());

        activity.findViewById(R.id.ll_first_generation).performClick();
        // The first generation passes type "3" and the second passes "4".
        assertOpensConnectTips(activity, "add_device_type", "3");
        // Runs pending main-thread work before the next click.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.ll_second_generation).performClick();
        assertOpensConnectTips(activity, "add_device_type", "4");
        shadowOf(Looper.getMainLooper()).idle();
        // The title's left area finishes the screen.
        activity.findViewById(R.id.title_left_ll).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scanResultOpensConnectTipsWithTheDeviceId() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        A1SelectActivity activity = Robolectric.buildActivity(A1SelectActivity.class).setup().get();
        activity.openCamera();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // Cleared so the next check sees only what the scan result starts.
        shadowOf(activity).clearNextStartedActivities();

        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "A1-0042"));
        assertOpensConnectTips(activity, "device_id", "A1-0042");

        // The failure text from CaptureActivity counts as no id: nothing opens, and a toast says
        // no device id was found.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "二维码解析失败"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("没有找到设备id", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedPermissionGoesToTheErrorHandler() {
        // Everything except CAMERA is granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS[1], PERMISSIONS[2], PERMISSIONS[3]);
        A1SelectActivity activity = Robolectric.buildActivity(A1SelectActivity.class).setup().get();
        activity.openCamera();
        // Only the missing permission is requested.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The one intent started for result is the system permission request, which has no
        // component, so CaptureActivity never starts.
        assertNull(shadowOf(activity).getNextStartedActivityForResult().intent.getComponent());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // The denial surfaces as a toast whose text names CAMERA.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(Manifest.permission.CAMERA));
    }

    /**
     * Runs CaptureActivity through one camera round trip and returns the intent it set as its
     * result. A null picture plays a cancelled camera with no data; otherwise the bitmap is
     * returned as the "data" extra.
     */
    private static Intent capture(Bitmap picture) {
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(activity).receiveResult(camera, picture == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                picture == null ? null : new Intent().putExtra("data", picture));
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void captureDecodesTheQrCodeInThePicture() throws Exception {
        // A 120 by 120 image with black modules on white.
        BitMatrix code = new QRCodeWriter().encode("A1-0042", BarcodeFormat.QR_CODE, 120, 120);
        Bitmap picture = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 120; y++) {
                picture.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        assertEquals("A1-0042", capture(picture).getStringExtra("result"));

        // A blank picture holds no code, so the failure text comes back as the result.
        picture.eraseColor(Color.WHITE);
        assertEquals("二维码解析失败", capture(picture).getStringExtra("result"));
        // A cancelled camera leaves RESULT_CANCELED with no intent, so there is no result intent.
        assertNull(capture(null));
    }
}
