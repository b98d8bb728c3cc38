/*
 * Shows a grid menu of four actions, two record counters and a receipt reprint that goes to a
 * Bluetooth printer. When the view is created, the code reads a device identifier if phone-state
 * permission is granted. It loads the two totals from SQLiteDB, copies the saved printer MAC from
 * SQLiteConfig into the MyApplication object, asks to enable Bluetooth and fills the grid. A grid
 * tap either opens another activity, shows a notice, or starts a reprint. A reprint first checks
 * that the stored printer address is among the bonded devices and opens the printer list if it is
 * not. Otherwise it rebuilds the opening balance from the latest mutation and writes a receipt
 * over RFCOMM on a background thread.
 */
package com.app.mtechpay_mars.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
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
import android.util.Log;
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
import com.app.mtechpay_mars.activities.ActivityPrintList;
import com.app.mtechpay_mars.activities.ActivityTabunganCekSaldo;
import com.app.mtechpay_mars.activities.ActivityTabunganSetoran;
import com.app.mtechpay_mars.activities.MyApplication;
import com.app.mtechpay_mars.adapters.RecyclerAdapterCategory;
import com.app.mtechpay_mars.dbconfig.SQLiteConfig;
import com.app.mtechpay_mars.dbconfig.SQLiteDB;
import com.app.mtechpay_mars.fragmentadmin.FragmentCreateDB;
import com.app.mtechpay_mars.models.Category;
import com.app.mtechpay_mars.posutility.DateUtil;
import com.app.mtechpay_mars.utilities.AdapaterGridView;
import com.app.mtechpay_mars.utilities.GridViewItem;
import com.app.mtechpay_mars.utilities.Utils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

/**
 * Grid taps arrive through onItemClick because the grid's listener is set to this fragment;
 * onContactSelected only shows a toast with the category name.
 */
public class FragmentTabungan extends Fragment implements RecyclerAdapterCategory.ContactsAdapterListener, AdapterView.OnItemClickListener {
    private static final String TAG = FragmentCreateDB.class.getSimpleName();

    GridView gridview;
    AdapaterGridView gridviewAdapter;
    /**
     * The same list instance is reused across view creations, so onCreateView clears it before
     * adding the four items.
     */
    ArrayList<GridViewItem> data = new ArrayList<GridViewItem>();

    /**
     * Stays null when READ_PHONE_STATE is not yet granted at view creation, because the permission
     * request is asynchronous.
     */
    String Imei;

    /**
     * Request code passed with the system prompt that asks the user to turn Bluetooth on.
     */
    private final static int REQUEST_ENABLE_BT = 2;

    LinearLayout lyt_root;

    SQLiteConfig sqLiteConfig;
    SQLiteDB sqLiteDB;
    private HashMap<String, String> mutasitabungan;

    private TextView txtDataTabungan, txtMutasiTabungan;

    /**
     * Local copy of the printer address held by MyApplication; CheckBTDevice and Print reload it
     * before use instead of trusting this value.
     */
    private String IDPrinter;
    private String mac = null;

    private MyApplication globalVariable;

    ProgressDialog progressDialog;
    RequestQueue requestQueue;

    public FragmentTabungan() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trans_tabungan, container, false);
        // Needed so onCreateOptionsMenu runs, which also refreshes both counters.
        setHasOptionsMenu(true);

        lyt_root = (LinearLayout) view.findViewById(R.id.lyt_root);

        txtDataTabungan =  (TextView) view.findViewById(R.id.txt_data_tabungan);
        txtMutasiTabungan =  (TextView) view.findViewById(R.id.txt_mutasi_tabungan);

        gridview = (GridView) view.findViewById(R.id.gridView1);
        gridview.setOnItemClickListener(this);

        requestQueue = Volley.newRequestQueue(getActivity());
        progressDialog = new ProgressDialog(getActivity());

        TelephonyManager tm = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);

        // On API 26 and later, getImei is used and ANDROID_ID is the fallback when it returns
        // null; older versions use getDeviceId with no fallback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                if(tm != null) {
                    Imei = tm.getImei();
                    if (Imei == null) {
                        Imei = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                    }
                }

            } else {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        1010);
            }
        } else {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) ==
                    PackageManager.PERMISSION_GRANTED){
                if (tm != null) {
                    Imei = tm.getDeviceId();
                }
            } else {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        1010);
            }
        }

        sqLiteDB = new SQLiteDB(getContext());

        // If the map has no "txttotal" entry, string concatenation makes the label read "Nasabah :
        // null".
        String datapegawai = sqLiteDB.getTotalDataTabungan().get("txttotal");
        txtDataTabungan.setText("Nasabah : "+datapegawai);

        String fakturmutasi = sqLiteDB.getTotalFakturMutasiTabungan().get("txttotal");
        txtMutasiTabungan.setText("Mutasi : "+fakturmutasi);

        sqLiteConfig = new SQLiteConfig(view.getContext().getApplicationContext());

        globalVariable = (MyApplication) view.getContext().getApplicationContext();
        // The MAC read from the printer table is stored in the application object so later checks
        // and prints share one value; IDPrinter is then read back from it.
        mac = sqLiteConfig.getPrinter().get("macaddress");

        globalVariable.setIDPrinter(mac);
        IDPrinter = globalVariable.getIDPrinter();

        BluetoothAdapter BA = BluetoothAdapter.getDefaultAdapter();
        // Only prompts the user; the grid is built regardless of whether Bluetooth ends up
        // enabled.
        if (!BA.isEnabled()) {
            Intent turnBTon = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(turnBTon, REQUEST_ENABLE_BT);
        }

        data.clear();
        // Insertion order fixes the grid positions that onItemClick tests: 0, 1, 2 and 3 map to
        // these four items in order.
        data.add(new GridViewItem(getResources().getString(R.string.menu_tab_setoran), getResources().getDrawable(R.drawable.ic_tab_setoran)));
        data.add(new GridViewItem(getResources().getString(R.string.menu_tab_penarikan), getResources().getDrawable(R.drawable.ic_tab_penarikan)));
        data.add(new GridViewItem(getResources().getString(R.string.menu_tab_ceksaldo), getResources().getDrawable(R.drawable.ic_tab_ceksaldo)));
        data.add(new GridViewItem(getResources().getString(R.string.menu_tab_reprint), getResources().getDrawable(R.drawable.ic_tab_reprint)));

        setDataAdapter();

        return view;
    }

    private void setDataAdapter() {
        gridviewAdapter = new AdapaterGridView(getActivity(), R.layout.fragment_list_item, data);
        gridview.setAdapter(gridviewAdapter);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Positions 0 and 2 open activities with the same slide animation, position 1 only shows a
        // notice, and every other position falls through to the reprint branch.
        if (position == 0) {
            startActivity(new Intent(getActivity(), ActivityTabunganSetoran.class));
            getActivity().overridePendingTransition(R.anim.open_next, R.anim.close_next);
        } else if (position == 1) {
            showToast("Maaf sementara menu ini kami nonaktifkan");
        } else if (position == 2) {
            startActivity(new Intent(getActivity(), ActivityTabunganCekSaldo.class));
            getActivity().overridePendingTransition(R.anim.open_next, R.anim.close_next);
        } else {
            // "0" means the saved printer is not bonded, for example when no MAC was stored, so
            // the user is sent to pick a printer instead of printing.
            if (CheckBTDevice().equals("0")) {
                PrinterList();
            } else {
                rePrint();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.refresh, menu);

        // Opens a fresh SQLiteDB and rereads both totals, so the counters update each time the
        // options menu is rebuilt, not only when the view is created.
        sqLiteDB = new SQLiteDB(getContext());

        String datapegawai = sqLiteDB.getTotalDataTabungan().get("txttotal");
        txtDataTabungan.setText("Nasabah : "+datapegawai);

        String fakturmutasi = sqLiteDB.getTotalFakturMutasiTabungan().get("txttotal");
        txtMutasiTabungan.setText("Mutasi : "+fakturmutasi);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onContactSelected(Category contact) {
        Toast.makeText(getActivity(), "Selected: " + contact.getCategory_name(), Toast.LENGTH_LONG).show();
    }

    private void rePrint() {

        // Fetches the latest mutation record, whose faktur, rekening, nama, saldo and
        // kodetransaksi entries feed the receipt.
        mutasitabungan = sqLiteDB.getReprint();

        String Faktur = mutasitabungan.get("faktur");
        String Rekening = mutasitabungan.get("rekening");
        String Nama = mutasitabungan.get("nama");
        String Keterangan = mutasitabungan.get("keterangan");
        String Mutasi = mutasitabungan.get("saldo");
        String KodeTransaksi = mutasitabungan.get("kodetransaksi");

        // The account's current saldo is used as the closing balance, and the opening balance is
        // derived by undoing the mutation amount.
        String saldoakhir = sqLiteDB.getTabungan(Rekening).get("saldo");
        try {
            // Both amounts are cast to int, which drops fractions. For example, saldo 150000.0 and
            // mutation 50000.0 give an opening balance of 100000 for a deposit, or 200000 when the
            // code is "02".
            int sa = (int) Double.parseDouble(saldoakhir);
            int mut = (int) Double.parseDouble(Mutasi);

            String saldoawal = Integer.toString(sa - mut);
            String JenisMutasi = "SETORAN SIMPANAN";

            // Only code "02" (after trimming) is treated as a withdrawal; every other code keeps
            // the deposit label and subtraction.
            if (KodeTransaksi.trim().equals("02")) {
                saldoawal = Integer.toString(sa + mut);
                JenisMutasi = "PENARIKAN SIMPANAN";
            }

            // Print takes the opening balance as its fifth argument and the closing balance last.
            Print(Faktur, Rekening, Nama, JenisMutasi, saldoawal, Mutasi, saldoakhir);

        } catch (NullPointerException npe) {
            // A missing record leaves these values null, and parseDouble or trim then throws the
            // NullPointerException caught here, so the user sees the not-found toast and nothing
            // is printed.
            npe.getStackTrace();
            showToast("Mutasi tabungan tidak ditemukan");
        }
    }

    private void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    private void PrinterList() {
        Intent intent = new Intent(getActivity(), ActivityPrintList.class);
        startActivity(intent);
    }

    /**
     * Returns "1" if any bonded device's address equals the stored address, and "0" otherwise. Any
     * exception, such as a Bluetooth failure, is logged and also yields "0". The comparison uses
     * String.equals, so the stored MAC must match the case of the address Android returns.
     */
    private String CheckBTDevice() {

        String Hasil = "0";
        IDPrinter = globalVariable.getIDPrinter();

        try {
            BluetoothAdapter BA = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairdevices = BA.getBondedDevices();

            if (pairdevices.size() > 0) {
                for (BluetoothDevice device : pairdevices) {
                    if (device.getAddress().equals(IDPrinter)) {
                        Hasil = "1";
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return Hasil;

    }

    /**
     * Socket connection, the one-second wait and all writes run on a new thread so the UI thread
     * is not blocked; the caller gets no success or failure result.
     */
    private void Print(String Faktur, String Rekening, String Nama, String Keterangan, String SaldoAwal, String Mutasi, String SaldoAkhir) {


        // Standard SerialPortService ID
        final UUID SerialPortServiceClass_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        final BluetoothAdapter BA = BluetoothAdapter.getDefaultAdapter();
        // Rereads the application's printer address, refreshing the field, and captures it in a
        // final local for use inside the thread.
        final String PrinterBsid = IDPrinter = globalVariable.getIDPrinter();
        Thread t = new Thread(new Runnable() {
            public void run() {
                // Discovery is cancelled before connecting because an ongoing scan slows Bluetooth
                // connections.
                BA.cancelDiscovery();
                BluetoothDevice device = BA.getRemoteDevice(PrinterBsid);
                BluetoothSocket mmSocket = null;
                try {
                    mmSocket = device.createInsecureRfcommSocketToServiceRecord(SerialPortServiceClass_UUID);
                    mmSocket.connect();
                    Thread.sleep(1000);
                    OutputStream os = mmSocket.getOutputStream();

                    // ESC/POS commands
                    byte[] centerAlign = {0x1B, 0x61, 0x01};
                    byte[] leftAlign = {0x1B, 0x61, 0x00};
                    byte[] singleSize = {0x1B, 0x21, 0x00};
                    byte[] boldSize = {0x1B, 0x21, 0x20};

                    // Rebuilds SQLiteConfig from the application context on the worker thread,
                    // replacing the fragment's field, to read the company name and staff name for
                    // the receipt.
                    sqLiteConfig = new SQLiteConfig(globalVariable);

                    HashMap<String, String> notadmin = sqLiteConfig.getNotAdmin();

                    String Petugas = notadmin.get("fullname");
                    String Namaperusahaan = notadmin.get("namaperusahaan");

                    String header = "#" + Namaperusahaan + "#" + "\n\n";
                    String date = DateUtil.timeMilisToString(System.currentTimeMillis(), "dd-MM-yyyy / HH:mm:ss") + "\n";
                    String NOTE = Keterangan + "\n\n";

                    // Alignment and size are sent before each block because the printer keeps the
                    // last mode until it receives another command.
                    os.write(centerAlign);
                    os.write(boldSize);
                    os.write(header.getBytes());


                    os.write(centerAlign);
                    os.write(singleSize);
                    os.write(NOTE.getBytes());

                    // Each identity line has a 14-character label, so a value padded to 18 brings
                    // it to 32 columns; money lines use an 18-character prefix plus 13 padded
                    // digits.
                    String separatorTop = "--------------------------------" + "\n";
                    String fakturLine = "FAKTUR      : " + Utils.RPad(Faktur, 18, ' ') + "\n";
                    String rekeningLine = "REKENING    : " + Utils.RPad(Rekening, 18, ' ') + "\n";
                    String namaLine = "NAMA        : " + Utils.RPad(Nama, 18, ' ') + "\n";
                    String separatorMiddle = "--------------------------------" + "\n";
                    String bodyTop = separatorTop + fakturLine + rekeningLine + namaLine + separatorMiddle;
                    String saldoAwalLine = "SALDO AWAL  : Rp. " + Utils.LPad(Utils.StringToCurrency(SaldoAwal), 13, ' ') + "\n";
                    String mutasiLine = "MUTASI      : Rp. " + Utils.LPad(Utils.StringToCurrency(Mutasi), 13, ' ') + "\n";
                    String saldoAkhirLine = "SALDO AKHIR : Rp. " + Utils.LPad(Utils.StringToCurrency(SaldoAkhir), 13, ' ') + "\n";
                    String separatorBottom = "--------------------------------" + "\n";
                    String dateLine = "DATE TIME " + date + "\n";
                    String buktiLine = "STRUK INI BUKTI YANG SAH DARI " + Namaperusahaan + "\n";
                    String petugasLine = "PETUGAS : " + Petugas + "\n";
                    String footer = separatorBottom + dateLine + buktiLine + petugasLine;

                    os.write(leftAlign);
                    os.write(singleSize);
                    // Text is encoded with the platform default charset through getBytes.
                    os.write(bodyTop.getBytes());
                    os.write(saldoAwalLine.getBytes());
                    os.write(mutasiLine.getBytes());
                    os.write(saldoAkhirLine.getBytes());
                    os.write(footer.getBytes());
                    // Four blank lines push the last printed line clear of the print head before
                    // the connection closes.
                    byte[] feed = {'\n', '\n', '\n', '\n'};
                    os.write(feed);

                    // On success the stream and socket are closed explicitly; on IOException only
                    // the socket, which can still be null if creation failed, is handed to
                    // Utils.close.
                    os.close();
                    mmSocket.close();
                    BA.cancelDiscovery();

                } catch (IOException ex) {
                    Utils.close(mmSocket);
                    Log.e("", "IOException");
                    ex.printStackTrace();
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }

        });
        t.start();
    }
}
