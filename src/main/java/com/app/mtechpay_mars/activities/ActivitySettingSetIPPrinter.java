/*
 * Lets the user edit the ip and ippublic columns of the printer row. onCreate fills both fields
 * from getPrinter. The save button writes them back through updateIPPrinter and then closes the
 * screen.
 */
package com.app.mtechpay_mars.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.app.mtechpay_mars.R;
import com.app.mtechpay_mars.dbconfig.SQLiteConfig;

import java.util.HashMap;

/**
 * Setting of the printer's IP address and the public IP, both kept in the printer row.
 */
public class ActivitySettingSetIPPrinter extends AppCompatActivity {

    private SQLiteConfig sqLiteConfig;
    private EditText txtIP, txtIPPublic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_ipprinter);
        txtIP = findViewById(R.id.txt_ip);
        txtIPPublic = findViewById(R.id.txt_ippublic);
        Button btnSimpan = findViewById(R.id.btn_save);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("IP Printer");

        sqLiteConfig = new SQLiteConfig(getApplicationContext());
        // getPrinter reads the first printer row as a column-to-value map.
        HashMap<String, String> printer = sqLiteConfig.getPrinter();
        txtIP.setText(printer.get("ip"));
        txtIPPublic.setText(printer.get("ippublic"));

        btnSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are stored trimmed, exactly as typed; the macaddress and namadevice
                // columns of the row are left as they are.
                sqLiteConfig.updateIPPrinter(txtIP.getText().toString().trim(), txtIPPublic.getText().toString().trim());
                Toast.makeText(getApplicationContext(), "IP printer berhasil disimpan", Toast.LENGTH_SHORT).show();
                // Closing after the toast returns to the screen that opened this one.
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
