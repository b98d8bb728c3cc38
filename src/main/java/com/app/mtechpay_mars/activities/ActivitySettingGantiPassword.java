/*
 * Changes the password of the locally stored user, identified by the device IMEI. onCreate asks
 * for READ_PHONE_STATE if it is missing, and otherwise reads the IMEI; a grant recreates the
 * activity so that read happens. The save button checks that the IMEI and all three fields are
 * filled, that the old password matches the stored one, and that both new entries match each
 * other, then shows a confirmation dialog. Only that dialog's Ya button writes the new password
 * through SQLiteConfig and clears the fields.
 */
package com.app.mtechpay_mars.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.app.mtechpay_mars.R;
import com.app.mtechpay_mars.adapters.RecyclerAdapterProduct;
import com.app.mtechpay_mars.dbconfig.SQLiteConfig;
import com.app.mtechpay_mars.models.Product;

import java.util.HashMap;

public class ActivitySettingGantiPassword extends AppCompatActivity implements RecyclerAdapterProduct.ContactsAdapterListener {

    private static final String TAG = ActivitySettingGantiPassword.class.getSimpleName();

    private SQLiteConfig sqLiteConfig;
    /**
     * Imei stays null until the phone-state permission is granted; it is the key both for reading
     * the user row and for updating its password.
     */
    private String Imei;
    private Button btnSimpan;
    private EditText txtPasswordLama;
    private EditText txtPasswordBaru;
    private EditText txtPasswordBaruLagi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_gantipassword);
        btnSimpan = findViewById(R.id.btn_save);
        txtPasswordLama = findViewById(R.id.txt_passwordlama);
        txtPasswordBaru = findViewById(R.id.txt_passwordbaru);
        txtPasswordBaruLagi = findViewById(R.id.txt_passwordbarulagi);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Ganti Password");

        sqLiteConfig = new SQLiteConfig(getApplicationContext());

        if (ContextCompat.checkSelfPermission
                (getApplicationContext(), Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            // The result of this request arrives in onRequestPermissionsResult, which recreates
            // the screen on a grant.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 101);
        } else {
            TelephonyManager telephonyManager = ((TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE));
            Imei   = telephonyManager.getDeviceId();
        }

        btnSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String passwordlama = txtPasswordLama.getText().toString();
                String passwordbaru = txtPasswordBaru.getText().toString();
                String passwordbarulagi = txtPasswordBaruLagi.getText().toString();

                sqLiteConfig = new SQLiteConfig(getApplicationContext());
                // The user row is looked up on every click, before the field checks run.
                HashMap<String, String> user = sqLiteConfig.getUserDetail(Imei);

                // A missing IMEI gives the same message as an empty field.
                if (Imei == null || Imei.isEmpty() || passwordlama.isEmpty() || passwordbaru.isEmpty() || passwordbarulagi.isEmpty()){
                    showToast("Pastikan semua field terisi.");
                }else{
                    String password = user.get("password");

                    // Only the typed values are trimmed; the stored password is compared as it is.
                    // For example, a stored "abc" matches a typed " abc ".
                    if (passwordlama.trim().equals(password)){
                        if (passwordbaru.trim().equals(passwordbarulagi.trim())){
                            showConfirm("Ganti password", "Anda yakin akan melanjutkan?\n\nPASS LAMA  : " + txtPasswordLama.getText().toString() + "\nPASS BARU  : " + txtPasswordBaru.getText().toString() + "\n");
                        }else{
                            showToast("Password yang anda masukan tidak sama.");
                        }
                    }else{
                        showToast("Password lama yang anda masukan salah.");
                    }
                }

            }
        });
    }

    /**
     * Required by the implemented listener interface; it does nothing here.
     */
    @Override
    public void onContactSelected(Product product) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The IMEI is read in onCreate, so the screen is made again once the permission is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any grant recreates the screen, since 101 is the only request this screen makes. A
        // denial leaves Imei null, so pressing save only shows the fill-all-fields toast.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            recreate();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showConfirm(String title, String message){
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setTitle(title)
                .setCancelable(true)
                .setPositiveButton("Ya",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The saved value is the repeat field's text as typed, with no
                                // trim; the earlier check only proved it equals the new-password
                                // field after trimming. The fields are cleared after the update
                                // call.
                                sqLiteConfig = new SQLiteConfig(getApplicationContext());
                                String PassbaruLagi = txtPasswordBaruLagi.getText().toString();
                                sqLiteConfig.updatePassword(Imei,PassbaruLagi);
                                txtPasswordLama.setText("");
                                txtPasswordBaru.setText("");
                                txtPasswordBaruLagi.setText("");
                                showToast("Ganti password berhasil");
                            }
                        }
                )
                .setNegativeButton("Tidak",
                        new DialogInterface.OnClickListener() {
                            // Tidak only dismisses the dialog; nothing is written.
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }
                )
                .show();
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

}
