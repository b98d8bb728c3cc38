/*
 * Shows a settings screen that displays the configured printer's IP address and Bluetooth
 * identifier. A grid of four tiles leads to Bluetooth printer selection, IP printer setup, backup
 * and password change. onCreateView prompts to turn Bluetooth on if it is off, reads a printer ID
 * held by the MyApplication object, reads a device identifier when permitted, and loads the stored
 * printer row from SQLiteConfig; an application-held ID takes precedence over the stored MAC
 * address. onCreateOptionsMenu repeats the printer lookup, and onItemClick maps tile positions to
 * screens in the order the tiles were added.
 */
package com.app.mtechpay_mars.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.app.mtechpay_mars.R;
import com.app.mtechpay_mars.activities.ActivitySettingGantiPassword;
import com.app.mtechpay_mars.activities.ActivitySettingSetIPPrinter;
import com.app.mtechpay_mars.activities.BTPrint;
import com.app.mtechpay_mars.activities.MyApplication;
import com.app.mtechpay_mars.adapters.RecyclerAdapterCategory;
import com.app.mtechpay_mars.dbconfig.SQLiteConfig;
import com.app.mtechpay_mars.dbconfig.SQLiteDB;
import com.app.mtechpay_mars.models.Category;
import com.app.mtechpay_mars.utilities.AdapaterGridView;
import com.app.mtechpay_mars.utilities.GridViewItem;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentSetting extends Fragment implements RecyclerAdapterCategory.ContactsAdapterListener,AdapterView.OnItemClickListener {

    private static final String TAG = FragmentSetting.class.getSimpleName();

    SQLiteDB sqLiteDB;
    SQLiteConfig sqLiteConfig;
    RequestQueue requestQueue;
    ProgressDialog progressDialog;
    String Imei;
    private TextView txtBlutooth,txtIPAddress;
    /**
     * Printer ID taken from the application object once per onCreateView; both display paths
     * prefer it to the stored MAC address.
     */
    private String IDPrinter;
    /**
     * Request code passed with the enable-Bluetooth intent so that the result of that prompt can
     * be told apart.
     */
    private static final int REQUEST_ENABLE_BT = 2;
    private MyApplication globalVariable;

    LinearLayout lyt_root;
    GridView gridview;
    AdapaterGridView gridviewAdapter;

    ArrayList<GridViewItem> data = new ArrayList<>();

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trans_setting, container, false);

        setHasOptionsMenu(true);

        lyt_root = (LinearLayout) view.findViewById(R.id.lyt_root);

        // The cast holds only if the app's Application class is MyApplication; otherwise a
        // ClassCastException is thrown here.
        globalVariable = (MyApplication) getContext().getApplicationContext();
        IDPrinter = globalVariable.getIDPrinter();

        // Starts the system prompt to enable Bluetooth. It is asynchronous, so the rest of the
        // view is built regardless of the user's answer.
        if(!BluetoothAdapter.getDefaultAdapter().isEnabled()){
            Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBTIntent, REQUEST_ENABLE_BT);
        }

        txtIPAddress = (TextView) view.findViewById(R.id.txt_ipaddress);
        txtBlutooth = (TextView) view.findViewById(R.id.txt_bluetooth);

        //set gridview
        gridview = (GridView) view.findViewById(R.id.gridView1);
        gridview.setOnItemClickListener(this);

        //2. inisialisasi request queue
        requestQueue = Volley.newRequestQueue(getActivity());
        progressDialog = new ProgressDialog(getActivity());

        //3.1 Initialize Telephony manager
        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

        // Same identifier lookup as the report screen: getImei with an ANDROID_ID fallback on API
        // 26 and later, and getDeviceId before that, both gated on READ_PHONE_STATE.
        if (Build.VERSION.SDK_INT >= 26) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                if (tm != null) {
                    Imei = tm.getImei();
                    if (Imei == null) {
                        //if the IMEI is null, fall back to Settings.Secure.ANDROID_ID
                        Imei = Settings.Secure.getString(getActivity().getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                    }
                }
            } else {
                // The request returns asynchronously under code 1010, and Imei remains null until
                // this method runs again with the permission granted.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE}, 1010);
            }
        } else {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                if (tm != null) {
                    Imei = tm.getDeviceId();
                }
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE}, 1010);
            }
        }

        //4. get printer settings
        sqLiteConfig = new SQLiteConfig(view.getContext().getApplicationContext());
        // The stored printer row supplies "macaddress" as the fallback Bluetooth ID and "ip" for
        // display; TextView shows a null value as empty text.
        HashMap<String, String> sqLiteConfigHashMap = sqLiteConfig.getPrinter();
        final String macaddress = sqLiteConfigHashMap.get("macaddress");
        final String ipAddress = sqLiteConfigHashMap.get("ip");

        final String myBtID;

        // If the application holds an ID, for example one chosen on the Bluetooth screen, it is
        // shown. Otherwise the stored MAC address is shown, which may itself be null.
        if(IDPrinter != null){
            myBtID = IDPrinter;
        }else{
            myBtID = macaddress;
        }

        txtIPAddress.setText(ipAddress);
        txtBlutooth.setText(myBtID);

        // Tile order fixes the positions onItemClick checks: 0 Bluetooth, 1 IP, 2 backup, 3
        // password.
        data.clear();
        data.add(new GridViewItem(getResources().getString(R.string.menu_set_bluetooth), getResources().getDrawable(R.drawable.ic_set_bluetooth)));
        data.add(new GridViewItem(getResources().getString(R.string.menu_set_ip), getResources().getDrawable(R.drawable.ic_set_ip)));
        data.add(new GridViewItem(getResources().getString(R.string.menu_set_backup), getResources().getDrawable(R.drawable.ic_set_backup)));
        data.add(new GridViewItem(getResources().getString(R.string.menu_set_password), getResources().getDrawable(R.drawable.ic_set_password)));

        setDataAdapter();//set menu items to adapter

        return view;
    }

    private void setDataAdapter() {
        gridviewAdapter = new AdapaterGridView(getActivity(), R.layout.fragment_list_item, data);

        gridview.setAdapter(gridviewAdapter);//set the adapter
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


        if(position == 0){//menu set bluetooth
            Intent newActivity = new Intent(getActivity(), BTPrint.class);
            startActivity(newActivity);
            getActivity().overridePendingTransition(R.anim.open_next, R.anim.close_next);
        }else if(position == 1) {//menu set ipaddress

            Intent newActivity = new Intent(getActivity(), ActivitySettingSetIPPrinter.class);
            startActivity(newActivity);
            getActivity().overridePendingTransition(R.anim.open_next, R.anim.close_next);
        }else if(position == 2) {//menu backup
            // The backup tile opens no screen and only shows this short toast.
            showToast("Maaf menu ini sementara dinonaktifkan");
        }else {//menu set password

            // Reached for any position above 2, which with four tiles means the password tile.
            Intent newActivity = new Intent(getActivity(), ActivitySettingGantiPassword.class);
            startActivity(newActivity);
            getActivity().overridePendingTransition(R.anim.open_next, R.anim.close_next);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.refresh, menu);

        // Re-reads the printer row from storage each time the menu is created, but reuses the
        // IDPrinter read in onCreateView. An application-held ID therefore still outranks a newer
        // stored MAC address.
        sqLiteConfig = new SQLiteConfig(getContext().getApplicationContext());
        HashMap<String, String> sqLiteConfigHashMap = sqLiteConfig.getPrinter();
        String macaddress = sqLiteConfigHashMap.get("macaddress");
        String ipAddress = sqLiteConfigHashMap.get("ip");

        String myBtID;

        if(IDPrinter != null){
            myBtID = IDPrinter;
        }else{
            myBtID = macaddress;
        }

        txtIPAddress.setText(ipAddress);
        txtBlutooth.setText(myBtID);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onContactSelected(Category category) {
        // Callback from the category recycler adapter; it only shows a long toast with the
        // category name.
        Toast.makeText(getActivity(), "Selected: " + category.getCategory_name(), Toast.LENGTH_LONG).show();
    }

    /**
     * Short-duration toast used for the backup tile's message.
     */
    private void showToast(String message){
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }
}
