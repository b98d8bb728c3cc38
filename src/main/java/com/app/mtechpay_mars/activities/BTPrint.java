package com.app.mtechpay_mars.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.mtechpay_mars.R;
import com.app.mtechpay_mars.dbconfig.SQLiteConfig;

/**
 * Setting of the Bluetooth printer: the printer list of ActivityPrintList, whose pick is also
 * stored as the printer (macaddress, namadevice) and so used from now on.
 */
public class BTPrint extends ActivityPrintList {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = findViewById(R.id.listView);
        final AdapterView.OnItemClickListener pickPrinter = listView.getOnItemClickListener();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row is the device name, a line break and the 17-character MAC address
                String info = ((TextView) view).getText().toString();
                new SQLiteConfig(getApplicationContext()).updatePrinter(info.substring(info.length() - 17),
                        info.substring(0, info.length() - 18));
                pickPrinter.onItemClick(parent, view, position, id);
            }
        });
    }
}
