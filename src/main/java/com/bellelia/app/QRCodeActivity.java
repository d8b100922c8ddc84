/*
 * Camera scanner screen: onCreate asks for the camera permission and, once it is fully granted,
 * arms a one-shot decode whose text goes to QRCodeUtil before the screen closes. Any refusal
 * closes the screen, and the preview follows onResume and onPause, resuming only while the
 * permission is held.
 */
package com.bellelia.app;

import android.Manifest;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bellelia.app.utils.QRCodeUtil;
import com.blankj.utilcode.util.PermissionUtils;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.skl.permissionlib.PermissionUtil;
import com.skl.permissionlib.PermissionsInterface;

/**
 * 扫码页面：先申请相机权限，拒绝则关闭；识别到第一个码后把内容交给 H5 并关闭
 */
public class QRCodeActivity extends AppCompatActivity implements BarcodeCallback {

    private DecoratedBarcodeView barcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        barcodeView = findViewById(R.id.barcode_view);
        PermissionUtil.builder(this)
                .addPermissions(new String[]{Manifest.permission.CAMERA})
                .addPerName("相机")
                .execute(new PermissionsInterface() {
                    @Override
                    public void allAgree() {
                        // decodeSingle stops after the first successful read, so barcodeResult
                        // runs at most once per arming.
                        barcodeView.decodeSingle(QRCodeActivity.this);
                    }

                    @Override
                    public void agree(String perName) {

                    }

                    @Override
                    public void refuse(String notAgreePer) {
                        // Every refusal path, including refusal with no further prompting, closes
                        // the screen, since there is nothing to scan without the camera.
                        finish();
                    }

                    @Override
                    public void refuse() {
                        finish();
                    }

                    @Override
                    public void refusAndNotPrompt(String perName) {
                        finish();
                    }
                });
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        QRCodeUtil.callJsSuccessHandlerResult(result.getText());
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The system permission dialog pauses this activity, so the resume that follows a grant is
        // what starts the preview.
        if (PermissionUtils.isGranted(Manifest.permission.CAMERA)) {
            barcodeView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing always releases the camera when the screen leaves the foreground.
        barcodeView.pause();
    }
}
