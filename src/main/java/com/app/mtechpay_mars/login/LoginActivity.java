/*
 * Login screen that checks a typed password against stored user data for this device's IMEI,
 * through SQLiteConfig. onCreate reads the app version for display and either requests
 * READ_PHONE_STATE or, if it is already granted, reads the IMEI. It goes straight to MainActivity
 * when SessionManager reports a logged-in session. The login button reads the IMEI again, sends
 * the user to registration when it is blank, and otherwise calls getLoginOffLine when the config
 * flag is "F". The register link always opens LoginRegisterActivity.
 */
package com.app.mtechpay_mars.login;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.mtechpay_mars.R;
import com.app.mtechpay_mars.activities.MainActivity;
import com.app.mtechpay_mars.dbconfig.SQLiteConfig;
import com.app.mtechpay_mars.dbconfig.SQLiteDB;
import com.app.mtechpay_mars.dbconfig.SessionManager;

import java.util.HashMap;

public class LoginActivity extends Activity {
    private static final String TAG = LoginActivity.class.getSimpleName();
    SQLiteConfig sqLiteConfig;
    SQLiteDB sqLiteDB;
    /**
     * Imei stays null until the permission is granted and the device id is read.
     */
    String password, Imei, Result;
    PackageInfo pInfo;
    private String appname = "";
    private String appversi;
    private EditText txt_Password;
    private Button btn_Login;
    private TextView txt_Register;
    private TextView txt_Versi;

    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appname = pInfo.sharedUserId;
            // versionName is shown in txt_Versi at the end of onCreate.
            appversi = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        sqLiteConfig = new SQLiteConfig(getApplicationContext());
        sqLiteDB = new SQLiteDB(getApplicationContext());

        txt_Password = (EditText) findViewById(R.id.txt_password);
        btn_Login = (Button) findViewById(R.id.btn_login);
        txt_Register = (TextView) findViewById(R.id.txt_register);
        txt_Versi = (TextView) findViewById(R.id.txtversi);

        if (ContextCompat.checkSelfPermission(getApplicationContext(),
               Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            // Without the permission the IMEI is left unset here; the login handler reads it once
            // the permission exists.
            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.READ_PHONE_STATE},
                    101);
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            String imeinumber = telephonyManager.getDeviceId();
            Imei = imeinumber;
        }

        sessionManager = new SessionManager(getApplicationContext());

        // A saved session skips the form, and finish drops this screen from the back stack.
        if (sessionManager.isLoggedIn()) {
            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(i);
            finish();
        }

        btn_Login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                password = txt_Password.getText().toString();
                // Only the value "F" lets the offline check run; any other value makes the tap do
                // nothing. A null value throws inside the try below and shows the not-registered
                // toast.
                String Cekstt = (String) sqLiteConfig.getNotAdmin().get("onoff");

                if (ContextCompat.checkSelfPermission(getApplicationContext(),Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(LoginActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE},
                            101);
                    // The IMEI can be read once the permission is granted, on the next tap.
                    return;
                } else {
                    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                    String imeinumber = telephonyManager.getDeviceId();
                    Imei = imeinumber;
                }

                // A blank IMEI is treated as an unregistered device and leads to registration.
                if (Imei.trim().equals("")) {
                    Intent i = new Intent(getApplicationContext(), LoginRegisterActivity.class);
                    startActivity(i);
                    finish();
                } else {
                    // An empty or all-space password only shows the prompt toast.
                    if (Imei.trim().length() > 0 && password.trim().length() > 0) {
                        try {
                            if (Cekstt.trim().equals("F")) {
                                getLoginOffLine(Imei, password);
                            }
                        } catch (Exception es) {
                            es.getStackTrace();
                            Toast.makeText(getApplicationContext(), "Aplikasi belum teregister!", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Masukan password!", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });


        txt_Register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), LoginRegisterActivity.class);
                startActivity(i);
                finish();
            }
        });

        txt_Versi.setText(appversi);
    }

    /**
     * Loads the stored user and the activation status for this IMEI. Status "Y" is required before
     * credentials are compared, and the passwords are compared after trimming both. Any exception,
     * including null values when no row exists, shows the login-failure toast.
     */
    private void getLoginOffLine(final String Imei, final String password) {
        sqLiteConfig = new SQLiteConfig(getApplicationContext());
        try {
            HashMap<String, String> map = sqLiteConfig.getUserDetail(Imei);
            String Imeidb = map.get("imei");
            String Passworddb = map.get("password");
            HashMap<String, String> cek = sqLiteConfig.getCekImei(Imei);
            String STT = cek.get("status");
            if (STT.trim().equals("Y")) {
                if (Imei.trim().length() == Imeidb.trim().length() && password.trim().equals(Passworddb.trim())) {
                    Toast.makeText(getApplicationContext(), "Login berhasil...", Toast.LENGTH_LONG).show();
                    // This flag is what lets onCreate skip the form on the next launch.
                    sessionManager.setLogin(true);
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i);
                    finish();

                } else if (Imei.trim().equals("")) {
                    Toast.makeText(getApplicationContext(), "Username belum teregister...", Toast.LENGTH_LONG).show();
                    startActivity(new Intent(getApplicationContext(), LoginRegisterActivity.class));
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Username dan Password salah...", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "App belum aktif, silakan di aktifkan...", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.getStackTrace();
            Toast.makeText(getApplicationContext(), "Gagal login / tidak terkoneksi kejaringan...", Toast.LENGTH_LONG).show();
        }

    }
}
