/*
 * Scans a QR code from one camera photo. onCreate asks the camera app for a picture, and
 * onActivityResult decodes the returned bitmap from the "data" extra and finishes, putting the
 * decoded text in "result". A cancelled or empty camera result finishes with RESULT_CANCELED and
 * no intent. A picture without a readable code still finishes with RESULT_OK, but "result" then
 * carries the failure message instead of a code.
 */
package com.renmeria.smartassistant.mvp.ui.scan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫码：让相机拍一张照片，解析其中的二维码，结果放在"result"中返回
 */
public class CaptureActivity extends Activity {
    private static final int CAMERA_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start, so an activity recreated after a configuration change does not
        // launch the camera a second time.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || data.getExtras() == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("result", decode((Bitmap) data.getExtras().get("data"))));
        }
        finish();
    }

    private static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // Copies the ARGB pixels row by row, with the stride equal to the width, as
        // RGBLuminanceSource expects.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (ReaderException e) {
            return "二维码解析失败";
        }
    }
}
