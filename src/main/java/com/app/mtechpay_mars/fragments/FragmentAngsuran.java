/*
 * Serves as the instalment home screen: two totals from SQLiteDB, a four-item grid, and reprinting
 * of the latest instalment receipt on a Bluetooth printer. onCreateView loads the totals, reads a
 * device identifier as the register screen does, copies the stored printer MAC from SQLiteConfig
 * into the MyApplication object, and asks for Bluetooth to be turned on when it is off. The
 * reprint item checks that this MAC is among bonded devices, opens the printer list if not, and
 * otherwise passes the stored record to Print, which writes the receipt, laid out by receiptBody,
 * from a worker thread.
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
import android.os.Handler;
import android.os.Looper;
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
import com.app.mtechpay_mars.activities.ActivityKreditAngsuran;
import com.app.mtechpay_mars.activities.ActivityKreditTagihan;
import com.app.mtechpay_mars.activities.ActivityPrintList;
import com.app.mtechpay_mars.activities.MyApplication;
import com.app.mtechpay_mars.adapters.RecyclerAdapterCategory;
import com.app.mtechpay_mars.dbconfig.SQLiteConfig;
import com.app.mtechpay_mars.dbconfig.SQLiteDB;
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
 * Grid taps arrive through onItemClick; the category listener method only shows a toast.
 */
public class FragmentAngsuran extends Fragment implements RecyclerAdapterCategory.ContactsAdapterListener, AdapterView.OnItemClickListener {

    private static final String TAG = FragmentAngsuran.class.getSimpleName();
    /**
     * Holds the record last read by rePrint; each reprint replaces it.
     */
    private HashMap<String, String> angsurankredit;
    GridView gridview;
    AdapaterGridView gridviewAdapter;
    /**
     * Grid items, whose order fixes the positions onItemClick tests; the list outlives the view,
     * so onCreateView clears it before adding.
     */
    ArrayList<GridViewItem> data = new ArrayList<GridViewItem>();
    LinearLayout lyt_root;
    private TextView txtFullname, txtImei, txtTotalMutasiAngsuran, txtTotalDataDebitur;
    RequestQueue requestQueue;
    ProgressDialog progressDialog;
    String Imei;
    SQLiteConfig sqLiteConfig;
    SQLiteDB sqLiteDB;
    /**
     * MAC address of the chosen printer, reloaded from globalVariable before each check and print,
     * so a value changed on the application object since onCreateView is still picked up.
     */
    private String IDPrinter;
    /**
     * Request code passed with the enable-Bluetooth intent.
     */
    private static final int REQUEST_ENABLE_BT = 2;
    /**
     * The application object cast to MyApplication; it carries the printer MAC across screens and
     * is the Context for the print thread's database read and failure toast.
     */
    private MyApplication globalVariable;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trans_angsuran, container, false);
        setHasOptionsMenu(true);
        lyt_root = (LinearLayout) view.findViewById(R.id.lyt_root);
        txtTotalDataDebitur = (TextView) view.findViewById(R.id.txt_data_debitur);
        txtTotalMutasiAngsuran = (TextView) view.findViewById(R.id.txt_data_angsuran);
        gridview = (GridView) view.findViewById(R.id.gridView1);
        gridview.setOnItemClickListener(this);
        requestQueue = Volley.newRequestQueue(getActivity());
        progressDialog = new ProgressDialog(getActivity());

        sqLiteDB = new SQLiteDB(getContext());
        // Each total comes from a map's txttotal key; if that key is absent the label shows the
        // word null, because string concatenation turns a null into that text.
        HashMap<String, String> totalDebitur = sqLiteDB.getTotalDataDebitur();
        String txtDebitur = totalDebitur.get("txttotal");
        txtTotalDataDebitur.setText("Debitur" + " : " + txtDebitur);
        HashMap<String, String> totalAngsuran = sqLiteDB.getTotalFakturAngsuran();
        String txtAngsuran = totalAngsuran.get("txttotal");
        txtTotalMutasiAngsuran.setText("Angsuran" + " : " + txtAngsuran);

        TelephonyManager mTelephonyMgr = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                if (mTelephonyMgr != null) {
                    Imei = mTelephonyMgr.getImei();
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
            if (ActivityCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                if (mTelephonyMgr != null) {
                    Imei = mTelephonyMgr.getDeviceId();
                }
            } else {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        1010);
            }
        }

        sqLiteConfig = new SQLiteConfig(view.getContext().getApplicationContext());
        HashMap<String, String> username = sqLiteConfig.getNotAdmin();
        String fullname = username.get("fullname");
        String imei = username.get("imei");

        sqLiteConfig = new SQLiteConfig(view.getContext().getApplicationContext());
        // The cast needs the manifest's application class to be MyApplication, or it throws
        // ClassCastException.
        globalVariable = (MyApplication) view.getContext().getApplicationContext();
        HashMap<String, String> users = sqLiteConfig.getPrinter();
        String printerid = users.get("macaddress");
        // The stored MAC becomes application-wide state; with no printer saved it is null, and
        // CheckBTDevice then reports not paired.
        globalVariable.setIDPrinter(printerid);
        IDPrinter = globalVariable.getIDPrinter();
        final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // When Bluetooth is off the system asks the user to enable it; the screen carries on
        // building either way.
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
        // Clearing first keeps a recreated view from showing each item twice.
        data.clear();
        // Item order is what onItemClick relies on: 0 angsuran, 1 reprint, 2 tagihan, 3 pengajuan.
        data.add(new GridViewItem(getResources().getString(R.string.menu_kre_angsuran), getResources().getDrawable(R.drawable.ic_kre_angsuran)));
        data.add(new GridViewItem(getResources().getString(R.string.menu_kre_reprint), getResources().getDrawable(R.drawable.ic_kre_reprint)));
        data.add(new GridViewItem(getResources().getString(R.string.menu_kre_tagihan), getResources().getDrawable(R.drawable.ic_kre_tagihan)));
        data.add(new GridViewItem(getResources().getString(R.string.menu_kre_pengajuan), getResources().getDrawable(R.drawable.ic_kre_pengajuan)));
        setDataAdapter();
        return view;
    }

    private void setDataAdapter() {
        // A fresh adapter wraps the shared data list each time the view is built.
        gridviewAdapter = new AdapaterGridView(getActivity(), R.layout.fragment_list_item, data);
        gridview.setAdapter(gridviewAdapter);
    }

    @Override
    public void onContactSelected (Category category) {
        Toast.makeText(getActivity(), "Selected: " + category.getCategory_name(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Positions 0 and 2 open activities with the open_next/close_next animation, 1 reprints,
        // and any other position, in practice 3, only shows a notice toast.
        if (position == 0) {
            Intent angsuran = new Intent(getActivity(), ActivityKreditAngsuran.class);
            startActivity(angsuran);
            getActivity().overridePendingTransition(R.anim.open_next, R.anim.close_next);
        } else if (position == 1) {
            // CheckBTDevice returns the string 0 when the stored printer is not among bonded
            // devices, so the user is sent to the printer list instead of printing.
            String getStatusDevice = CheckBTDevice();
            if (getStatusDevice.equals("0")) {
                PrinterList();
            } else {
                rePrint();
            }
        } else if (position == 2) {
            Intent tagihan = new Intent(getActivity(), ActivityKreditTagihan.class);
            startActivity(tagihan);
            getActivity().overridePendingTransition(R.anim.open_next, R.anim.close_next);
        } else {
            showToast("Maaf pengajuan online sementara kami tutup");
        }
    }

    /**
     * Reads the latest instalment record and the debtor's remaining balance by account number,
     * then hands both to Print. A null map from either query makes a get call throw
     * NullPointerException, which becomes the not-found toast; faults inside the print thread are
     * not caught here.
     */
    private void rePrint() {
        try {
            this.angsurankredit = this.sqLiteDB.getReprintAngsuran();
            String str_faktur = this.angsurankredit.get("faktur");
            String str_rekening = this.angsurankredit.get("rekening");
            String str_nama = this.angsurankredit.get("nama");
            String str_pokok = this.angsurankredit.get("pokok");
            String str_bunga = this.angsurankredit.get("bunga");
            String str_denda = this.angsurankredit.get("denda");
            String str_total = this.angsurankredit.get("totalangsuran");
            HashMap<String, String> mutasi = this.sqLiteDB.getDebitur(str_rekening);
            String str_baki = mutasi.get("bakidebet");
            Print(str_faktur, str_rekening, str_nama, str_pokok, str_bunga, str_denda, str_total, str_baki);
        } catch (NullPointerException n) {
            n.getStackTrace();
            this.showToast("Mutasi angsuran tidak ditemukan");

        }
    }

    private void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    private void PrinterList() {
        Intent a = new Intent(getActivity(), ActivityPrintList.class);
        startActivity(a);
    }

    /**
     * Returns 1 if any bonded device's address equals IDPrinter, else 0. For example, with
     * IDPrinter null, equals never matches and the result is 0; any exception, such as from a
     * missing adapter, also leaves 0.
     */
    private String CheckBTDevice() {
        String mystatus = "0";
        IDPrinter = globalVariable.getIDPrinter();
        try {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    String devicemac = device.getAddress();
                    if (devicemac.equals(IDPrinter)) {
                        mystatus = "1";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mystatus;
    }

    /**
     * Each time the menu is built, the two totals are re-read through a new SQLiteDB, so they
     * include records added since the view was made.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.refresh, menu);

        sqLiteDB = new SQLiteDB(getContext());
        HashMap<String, String> totalDebitur = sqLiteDB.getTotalDataDebitur();
        String txtDebitur = totalDebitur.get("txttotal");
        txtTotalDataDebitur.setText("Debitur" + " : " + txtDebitur);
        HashMap<String, String> totalAngsuran = sqLiteDB.getTotalFakturAngsuran();
        String txtAngsuran = totalAngsuran.get("txttotal");
        txtTotalMutasiAngsuran.setText("Angsuran" + " : " + txtAngsuran);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Connects to the printer by MAC over RFCOMM and writes the receipt: a centred double-width
     * header with the company name, a centred title, then the left-aligned body and trailing
     * newlines. The calling thread returns as soon as the worker starts; only an I/O failure is
     * reported to the user.
     */
    private void Print(final String Faktur, final String Rekening, final String Nama, final String Pokok, final String Bunga, final String Denda, final String Total, final String BakiDebet) {
        // Service UUID for serial-port connections, which the printer's RFCOMM socket is opened
        // against.
        final UUID SerialPortServiceClass_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        final BluetoothAdapter BA = BluetoothAdapter.getDefaultAdapter();
        IDPrinter = globalVariable.getIDPrinter();
        // The final local fixes the address at call time, so the worker thread uses it even if the
        // field changes later.
        final String PrinterBsid = IDPrinter;
        // Connecting and writing block, so printing runs on its own thread. Failures there are
        // logged and shown.
        Thread t = new Thread(new Runnable() {
            public void run() {
                BluetoothSocket PrinterSocket = null;
                try {
                    // Discovery slows an RFCOMM connection, so it is stopped before connecting.
                    BA.cancelDiscovery();
                    BluetoothDevice PrinterDevice = BA.getRemoteDevice(PrinterBsid);
                    PrinterSocket = PrinterDevice.createInsecureRfcommSocketToServiceRecord(SerialPortServiceClass_UUID);
                    PrinterSocket.connect();
                    // A one-second pause after connect comes before the first write.
                    Thread.sleep(1000);
                    OutputStream PrinterOutputStream = PrinterSocket.getOutputStream();
                    byte[] doubleWidth = {0x1B, 0x21, 0x20};
                    // The application object is the Context here, and the officer and company
                    // names come from the same stored record the register screen fills.
                    sqLiteConfig = new SQLiteConfig(globalVariable);
                    HashMap<String, String> admin = sqLiteConfig.getNotAdmin();
                    String Petugas = admin.get("fullname");
                    String Koperasi = admin.get("namaperusahaan");
                    String printHeader = "#" + Koperasi + "#" + "\n\n";
                    // Date first, then time, each field two digits except the year; the string
                    // ends in a newline.
                    String printDate = DateUtil.timeMilisToString(System.currentTimeMillis(), "dd-MM-yyyy / HH:mm:ss") + "\n";
                    PrinterOutputStream.write(new byte[]{0x1B, 0x61, 0x01}); //Center Justify
                    PrinterOutputStream.write(doubleWidth);
                    PrinterOutputStream.write(printHeader.getBytes());
                    // Centre alignment is sent again and the double-width mode switched back to
                    // normal before the title line.
                    PrinterOutputStream.write(new byte[]{0x1B, 0x61, 0x01});
                    PrinterOutputStream.write(new byte[]{0x1B, 0x21, 0x00}); //Font Normal
                    PrinterOutputStream.write(("ANGSURAN PINJAMAN" + "\n\n").getBytes());

                    PrinterOutputStream.write(new byte[]{0x1B, 0x61, 0x00}); //Left Justify
                    PrinterOutputStream.write(new byte[]{0x1B, 0x21, 0x00});
                    PrinterOutputStream.write(receiptBody(Faktur, Rekening, Nama, Pokok, Bunga, Denda, Total, BakiDebet, printDate, Koperasi, Petugas).getBytes());
                    // Four newlines end the receipt with blank space after the officer line.
                    PrinterOutputStream.write("\n\n\n\n".getBytes());
                    PrinterOutputStream.close();                //Close Output Stream
                    PrinterSocket.close();                        //Close Socket
                    BA.cancelDiscovery();
                } catch (IOException e) {
                    // The socket may still be null here if the failure came before it was created.
                    Utils.close(PrinterSocket);
                    Log.e("", "IOException");
                    e.printStackTrace();
                    // Toast needs a thread with a Looper, so the failure message is posted to the
                    // main thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            Toast.makeText(globalVariable, "Print gagal dilakukan", Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    /**
     * The instalment receipt's body, from the first separator to the officer's name. The
     * instalment screen prints the same body.
     */
    public static String receiptBody(String Faktur, String Rekening, String Nama, String Pokok, String Bunga, String Denda,
                                     String Total, String BakiDebet, String printDate, String Koperasi, String Petugas) {
        // Separators are 32 dashes. Labels take 12 characters; for example "FAKTUR    : " is 6
        // letters, 4 spaces and ": ". Text values are then padded to 18, giving 30 columns.
        String body = "--------------------------------" + "\n";
        // Text values are padded on the right; for example an 8-character faktur gets 10 trailing
        // spaces to reach 18.
        body += "FAKTUR    : " + Utils.RPad(Faktur, 18, ' ') + "\n";
        body += "REKENING  : " + Utils.RPad(Rekening, 18, ' ') + "\n";
        body += "NAMA      : " + Utils.RPad(Nama, 18, ' ') + "\n";
        body += "--------------------------------" + "\n";

        // Amounts go through StringToCurrency, then LPad right-aligns them in 13 columns after the
        // 4-character prefix; with the 12-character label that is 29 columns, and a 9-character
        // amount gets 4 leading spaces.
        body += "POKOK     : " + "Rp. " + Utils.LPad(Utils.StringToCurrency(Pokok), 13, ' ') + "\n";
        body += "JASA      : " + "Rp. " + Utils.LPad(Utils.StringToCurrency(Bunga), 13, ' ') + "\n";
        body += "DENDA     : " + "Rp. " + Utils.LPad(Utils.StringToCurrency(Denda), 13, ' ') + "\n";
        body += "TOTAL     : " + "Rp. " + Utils.LPad(Utils.StringToCurrency(Total), 13, ' ') + "\n";
        body += "--------------------------------" + "\n";
        // The remaining balance is the bakidebet value read in rePrint, in the same right-aligned
        // format.
        body += "SISA SALDO: " + "Rp. " + Utils.LPad(Utils.StringToCurrency(BakiDebet), 13, ' ') + "\n";
        body += "--------------------------------" + "\n";

        // printDate already ends in a newline, so this line's own newline leaves a blank line
        // before the next text.
        body += "DATE TIME " + printDate + "\n";
        // Koperasi and Petugas are printed as given, without padding.
        body += "STRUK INI BUKTI YANG SAH DARI " + Koperasi + "\n";
        body += "PETUGAS : " + Petugas + "\n";
        return body;
    }
}
