/*
 * Lets the user choose the receipt printer from the already paired Bluetooth devices; no scan is
 * started. onCreate fills the list directly, or, when Bluetooth is off, fills it once the enable
 * request returns OK in onActivityResult. Tapping a row stores that device's address in
 * MyApplication as the printer ID, shows the old and new IDs in a toast and closes the screen.
 */
package com.app.mtechpay_mars.activities;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.mtechpay_mars.R;

import java.util.ArrayList;
import java.util.Set;

public class ActivityPrintList extends AppCompatActivity {

    /**
     * Holds the addresses in the same order as the rows of arrayAdapter. Both are appended
     * together in getListData, so a click position indexes both.
     */
    private ArrayList<String> ListData = new ArrayList<String>();
    private static final int REQUEST_ENABLE_BT = 2;
    private BluetoothAdapter btpBluetoothAdapter;
    private ArrayAdapter<String> arrayAdapter;
    private String serialNumber;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serialNumber= Build.SERIAL != Build.UNKNOWN ? Build.SERIAL :
            Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        setContentView(R.layout.activity_printerlist);
        arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        listView = findViewById(R.id.listView);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(DeviceClickListener);
        ScanBT();
    }

    public void ScanBT() {
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBluetooth, REQUEST_ENABLE_BT);
        } else {
            getListData();
        }
    }

    /**
     * Each row reads the device name, a newline, then its address. An exception is logged and
     * leaves the list as far as it had got.
     */
    public void getListData() {
        try {
            btpBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = btpBluetoothAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    String deviceBTName= device.getName() + "\n" + device.getAddress();
                    arrayAdapter.add(deviceBTName);
                    ListData.add(device.getAddress());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AdapterView.OnItemClickListener DeviceClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MyApplication globalVariable = (MyApplication) getApplicationContext();

            // btpBluetoothAdapter is set by getListData, which must have run for any row to exist
            // to be clicked.
            btpBluetoothAdapter.cancelDiscovery();

            String info = ((TextView) view).getText().toString();
            // An address in colon form is 17 characters, so this takes it off the end of the row
            // text.
            String address = info.substring(info.length() - 17);
            // The stored ID is the address taken from ListData by position.
            String Select = ListData.get(position);
            String IPPrinter = globalVariable.getIDPrinter();
            globalVariable.setIDPrinter(Select);
            String printertext = "IP Printer lama : " + IPPrinter + "\nID Printer : " + globalVariable.getIDPrinter();
            Toast.makeText(getApplicationContext(), printertext, Toast.LENGTH_LONG).show();

            finish();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
            getListData();

            Toast.makeText(ActivityPrintList.this, "Bluetooth ON", Toast.LENGTH_SHORT).show();
        }
    }

}
