package com.bellelia.app;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bellelia.app.utils.QRCodeUtil;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * 扫码页面：识别到第一个码后把内容交给 H5 并关闭
 */
public class QRCodeActivity extends AppCompatActivity implements BarcodeCallback {

    private DecoratedBarcodeView barcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        barcodeView = findViewById(R.id.barcode_view);
        barcodeView.decodeSingle(this);
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        QRCodeUtil.callJsSuccessHandlerResutl(result.getText());
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }
}
