package com.app.mtechpay_mars.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Picks an account by QR code: starts the phone's QR scanner app and hands its result back to the
 * caller as the REKENING extra, with RESULT_OK, like DataTabungan does.
 */
public class QRCodeTabunganSetoran extends Activity {

    private static final int REQUEST_SCAN = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent scan = new Intent("com.google.zxing.client.android.SCAN");
            scan.putExtra("SCAN_MODE", "QR_CODE_MODE");
            try {
                startActivityForResult(scan, REQUEST_SCAN);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(), "Aplikasi QR Code scanner belum terpasang", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK) {
            Intent i = new Intent();
            i.putExtra("REKENING", data.getStringExtra("SCAN_RESULT"));
            setResult(RESULT_OK, i);
        }
        finish();
    }
}
