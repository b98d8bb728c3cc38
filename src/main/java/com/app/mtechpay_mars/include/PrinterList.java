/*
 * Shows the phone's bonded Bluetooth devices and closes when one is tapped. onCreate binds an
 * ArrayAdapter to the ListView and calls getListData. getListData adds one row per bonded device,
 * holding its name and address, and keeps the bare addresses in ListData in the same order. The
 * click listener cuts the address from the tapped row's text, shows the row and address in a
 * toast, and finishes the activity.
 */
package com.app.mtechpay_mars.include;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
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

public class PrinterList extends AppCompatActivity {
    private ListView listView;

    private BluetoothAdapter btpBluetoothAdapter;
    private String serialNumber;

    /**
     * Kept in the same order as the adapter rows, so entry i belongs to row i.
     */
    private ArrayList<String> ListData = new ArrayList<String>();
    private ArrayAdapter<String> arrayAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serialNumber = (Build.SERIAL != Build.UNKNOWN ?
            Build.SERIAL : Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        setContentView(R.layout.printerlist);

        arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(DeviceClickListener);
        getListData();
    }

    public void getListData() {
        try {
            btpBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // getDefaultAdapter returns null on hardware without Bluetooth; the exception that
            // follows is caught and the list stays empty.
            Set<BluetoothDevice> pairedDevices = btpBluetoothAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    // Row text is the name, a newline, then the address; the click handler relies
                    // on the address being the last characters.
                    String deviceBTName = device.getName() + "\n" + device.getAddress();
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
        public void onItemClick(AdapterView<?> adapterView, final View view, final int i, long l) {
            try {
                btpBluetoothAdapter.cancelDiscovery();
                // The row view comes from simple_list_item_1, so it is a TextView holding the
                // string added in getListData.
                String info = ((TextView) view).getText().toString();
                // The last 17 characters are the device MAC address
                String address = info.substring(info.length() - 17);

                Toast.makeText(getApplicationContext(), info + "\n" + address, Toast.LENGTH_LONG).show();
                finish();
            } catch (Exception ex) {

            }
        }
    };
}
