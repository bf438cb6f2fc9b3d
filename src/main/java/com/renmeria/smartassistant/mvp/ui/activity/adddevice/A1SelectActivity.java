/*
 * Lets the user either pick a device generation or scan a QR code, and then opens
 * ConnectTipsActivity. A generation pick passes an "add_device_type" extra of "3" or "4", and a
 * scan passes the decoded text as "device_id". Scanning goes through openCamera, which first asks
 * for camera, storage and location permissions and only then starts CaptureActivity for a result;
 * onActivityResult reads the "result" extra. The presenter, contract and Dagger component are the
 * GetBackPSW ones, and every contract view callback here is left empty.
 */
package com.renmeria.smartassistant.mvp.ui.activity.adddevice;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.renmeria.smartassistant.BuildConfig;
import com.renmeria.smartassistant.R;
import com.renmeria.smartassistant.di.component.DaggerGetBackPSWComponent;
import com.renmeria.smartassistant.di.module.GetBackPSWModule;
import com.renmeria.smartassistant.mvp.contract.GetBackPSWContract;
import com.renmeria.smartassistant.mvp.presenter.GetBackPSWPresenter;
import com.renmeria.smartassistant.mvp.ui.scan.CaptureActivity;
import com.renmeria.smartassistant.utils.PermissionUtils;
import com.renmeria.smartassistant.utils.ToastUtill;
import com.jess.arms.base.BaseActivity;
import com.jess.arms.di.component.AppComponent;

public class A1SelectActivity extends BaseActivity<GetBackPSWPresenter> implements GetBackPSWContract.View {

    @BindView(R.id.title_middle_tv)
    TextView titleMiddleTv;

    /**
     * This is the request code that onActivityResult compares against to recognise the scanner's
     * reply; both uses must stay equal.
     */
    private static final int SCANNER_REQUEST_CODE = 123;

    @Override
    public void setupActivityComponent(AppComponent appComponent) {
        // Injection fills mPresenter, and openCamera dereferences it to get mErrorHandler, so the
        // permission request depends on this having run.
        DaggerGetBackPSWComponent
                .builder()
                .appComponent(appComponent)
                .getBackPSWModule(new GetBackPSWModule(this))
                .build()
                .inject(this);
    }

    @Override
    public int initView(Bundle savedInstanceState) {
        return R.layout.activity_a1_select;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        titleMiddleTv.setText(R.string.a1_name);
        // This build's flavor is aiwin, so a1_1 stays visible.
        if (!"aiwin".equals(BuildConfig.FLAVOR)) {
            // For any flavor other than "aiwin" the a1_1 view is set to GONE, so it takes up no
            // layout space.
            findViewById(R.id.a1_1).setVisibility(View.GONE);
        }
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarDarkFont(true);
        // The titleBar call makes room for the status bar above the included title view, and
        // init() applies the settings chained before it, so it has to stay last.
        mImmersionBar.titleBar(R.id.include).init();
    }

    /**
     * These contract callbacks are intentionally empty, so presenter calls to them change nothing
     * on this screen.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showMessage(String message) {

    }

    @Override
    public void launchActivity(Intent intent) {

    }

    @Override
    public void killMyself() {

    }

    public void openCamera() {
        //申请权限
        PermissionUtils.requestPermission(new PermissionUtils.PermissionCallback() {
            @Override
            public void onRequestPermissionSuccess() {
                //扫码
                Intent intent = new Intent(A1SelectActivity.this, CaptureActivity.class);
                // The scanner's reply comes back in onActivityResult under SCANNER_REQUEST_CODE,
                // and only after every listed permission has been granted.
                startActivityForResult(intent, SCANNER_REQUEST_CODE);
            }
        }, new PermissionUtils.Permission(A1SelectActivity.this), mPresenter.mErrorHandler, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no data, which is what a cancelled scan returns, is dropped for every
        // request code.
        if (data == null) {
            return;
        }
        //判断请求码
        if (requestCode == SCANNER_REQUEST_CODE) {
            String scanRusult = data.getStringExtra("result");
            Log.e(TAG, scanRusult);
            // Empty text is ignored without any message. This exact failure string shows a toast,
            // and any other text is forwarded unchanged as the device id.
            if (!TextUtils.isEmpty(scanRusult)) {
                if ("二维码解析失败".equals(scanRusult)) {
                    ToastUtill.showToast(this, "没有找到设备id");
                } else {
                    Intent intent = new Intent(this, ConnectTipsActivity.class);
                    intent.putExtra("device_id", scanRusult);
                    startActivity(intent);
                }
            }
        }
    }

    @OnClick({R.id.title_left_ll, R.id.ll_first_generation, R.id.ll_second_generation})
    public void onViewClicked(View view) {
        // Back closes the screen. The two generation rows open the same connection screen and
        // differ only in the type string they pass.
        switch (view.getId()) {
            case R.id.title_left_ll:
                finish();
                break;
            case R.id.ll_first_generation:
                startActivity(new Intent(this, ConnectTipsActivity.class).putExtra("add_device_type", "3"));
                break;
            case R.id.ll_second_generation:
                startActivity(new Intent(this, ConnectTipsActivity.class).putExtra("add_device_type", "4"));
                break;
        }
    }
}
