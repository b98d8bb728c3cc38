package com.app.mtechpay_mars.activities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.app.mtechpay_mars.R;
import com.app.mtechpay_mars.dbconfig.SQLiteConfig;

import java.util.ArrayList;

/**
 * Setting of the Bluetooth printer: lists the bonded devices, and the one tapped is stored as the
 * printer (macaddress, namadevice) and used from now on.
 */
public class BTPrint extends AppCompatActivity {

    private ArrayList<BluetoothDevice> ListData = new ArrayList<BluetoothDevice>();
    private ArrayAdapter<String> arrayAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printerlist);
        arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(DeviceClickListener);

        try {
            for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
                arrayAdapter.add(device.getName() + "\n" + device.getAddress());
                ListData.add(device);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AdapterView.OnItemClickListener DeviceClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            BluetoothDevice device = ListData.get(position);
            new SQLiteConfig(getApplicationContext()).updatePrinter(device.getAddress(), device.getName());
            ((MyApplication) getApplicationContext()).setIDPrinter(device.getAddress());
            Toast.makeText(getApplicationContext(), "Printer : " + device.getName() + "\n" + device.getAddress(), Toast.LENGTH_LONG).show();
            finish();
        }
    };
}
