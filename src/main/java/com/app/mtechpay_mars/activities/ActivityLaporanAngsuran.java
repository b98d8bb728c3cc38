/*
 * Shows a loan-installment report and prints installment receipts to a paired Bluetooth printer.
 * On creation it fetches four separate totals from SQLiteDB, sums them as longs and shows each one
 * as rupiah text. The preview button fills the static list and the txtFaktur list from a single
 * cursor, keeping them index-aligned, so a tapped row maps back to its invoice and can be
 * reprinted. The print button queues a reprint of every invoice that reprintDataAngsuran returns,
 * spaced two seconds apart. Every print path first checks that the printer address stored in
 * MyApplication belongs to a bonded device, and opens ActivityPrintList if it does not. Print
 * itself writes the receipt over an RFCOMM socket on a worker thread.
 */
package com.app.mtechpay_mars.activities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.app.mtechpay_mars.R;
import com.app.mtechpay_mars.adapters.RecyclerAdapterProduct;
import com.app.mtechpay_mars.dbconfig.SQLiteConfig;
import com.app.mtechpay_mars.dbconfig.SQLiteDB;
import com.app.mtechpay_mars.models.Product;
import com.app.mtechpay_mars.posutility.DateUtil;
import com.app.mtechpay_mars.utilities.Utils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

public class ActivityLaporanAngsuran extends AppCompatActivity implements RecyclerAdapterProduct.ContactsAdapterListener {
    private static final String TAG = ActivityLaporanAngsuran.class.getSimpleName();

    private SQLiteConfig sqLiteConfig;
    private SQLiteDB sqLiteDB;
    /**
     * Record loaded by the most recent rePrint call; each reprint overwrites it.
     */
    private HashMap<String, String> angsurankredit;
    private HashMap<String, String> angsuran;

    private TextView txtPokok;
    private TextView txtBunga;
    private TextView txtAdm;
    private TextView txtDenda;
    private TextView txtTotal;
    private Button cmdPriview;
    private Button cmdPrint;
    /**
     * Raw invoice numbers at the same positions as the rows in list, so a tapped position can be
     * turned into its invoice; both lists must be cleared and filled together.
     */
    ArrayList<String> txtFaktur = new ArrayList<String>();
    private ListView list_report;
    /**
     * Static, so every instance of this activity shares it; it backs the preview adapter and is
     * cleared and refilled on each preview.
     */
    static final ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

    /* Printer Bluetooth */
    private static final int REQUEST_ENABLE_BT = 2;
    /**
     * Bluetooth address of the receipt printer, read again from globalVariable before each check
     * and print so that a change made elsewhere is picked up.
     */
    private String IDPrinter;
    private MyApplication globalVariable;
    /**
     * Invoice number of the row tapped most recently.
     */
    private String strnofaktur;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_laporan_angsuran);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Laporan Angsuran");


        txtPokok = (TextView) findViewById(R.id.txtPokok);
        txtBunga = (TextView) findViewById(R.id.txtBunga);
        txtAdm = (TextView) findViewById(R.id.txtAdm);
        txtDenda = (TextView) findViewById(R.id.txtDenda);
        txtTotal = (TextView) findViewById(R.id.txtTotal);
        cmdPriview = (Button) findViewById(R.id.cmdPriview);
        cmdPrint = (Button) findViewById(R.id.cmdPrint);

        list_report = findViewById(R.id.list_report);

        sqLiteConfig = new SQLiteConfig(getApplicationContext());

        // Printer Bluetooth
        globalVariable = (MyApplication) getApplicationContext();
        // The printer address goes into the application object, and CheckBTDevice and Print read
        // it back from there instead of from the database.
        HashMap<String, String> printerConfig = sqLiteConfig.getPrinter();
        String macaddress = printerConfig.get("macaddress");
        globalVariable.setIDPrinter(macaddress);
        IDPrinter = globalVariable.getIDPrinter();
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBTIntent, REQUEST_ENABLE_BT);
        }

        sqLiteDB = new SQLiteDB(getApplicationContext());
        try {
            // Each total comes from its own query by column name, with the value under the key
            // "angsuran".
            HashMap<String, String> pokok = sqLiteDB.getTotalAngsuran("pokok");
            String strPokok = pokok.get("angsuran");
            HashMap<String, String> bunga = sqLiteDB.getTotalAngsuran("bunga");
            String strBunga = bunga.get("angsuran");
            HashMap<String, String> administrasi = sqLiteDB.getTotalAngsuran("administrasi");
            String strAdm = administrasi.get("angsuran");
            HashMap<String, String> denda = sqLiteDB.getTotalAngsuran("denda");
            String strDenda = denda.get("angsuran");

            // Any null or non-numeric total throws here and falls to the catch, which shows "Tidak
            // ada transaksi" and leaves all five fields unset. The sum is a long, so totals above
            // 2,147,483,647 do not wrap.
            Long ttlangsuran = Long.parseLong(strPokok) + Long.parseLong(strBunga) + Long.parseLong(strAdm)
                    + Long.parseLong(strDenda);

            // For example, pokok 100000, bunga 5000, administrasi 2000 and denda 0 give a total of
            // 107000, and every value is shown after "Rp. ".
            txtPokok.setText("Rp. " + Utils.StringToCurrency(strPokok));
            txtBunga.setText("Rp. " + Utils.StringToCurrency(strBunga));
            txtAdm.setText("Rp. " + Utils.StringToCurrency(strAdm));
            txtDenda.setText("Rp. " + Utils.StringToCurrency(strDenda));
            txtTotal.setText("Rp. " + Utils.StringToCurrency(Long.toString(ttlangsuran)));
        } catch (Exception e){
            showToast("Tidak ada transaksi");
        }
        cmdPriview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new SQLiteDB is created on every click and replaces the field that rePrint
                // later reads.
                sqLiteDB = new SQLiteDB(getApplicationContext());
                final SimpleAdapter adapter = new SimpleAdapter(
                        getApplicationContext(), list, R.layout.activity_laporan_list,
                        new String[]{"faktur", "rekening","nama", "angsuran"}, new int[]{R.id.text1,
                        R.id.text2, R.id.text3, R.id.text4});
                // Clearing before the refill stops a second preview from adding duplicate rows.
                list.clear();
                // Keep invoice numbers aligned with the list positions
                txtFaktur.clear();
                try {
                    // Columns are read by position: 0 invoice, 1 account, 2 name, 3 amount.
                    Cursor data = sqLiteDB.getTotalAngsuran();
                    if (data.moveToFirst()) {
                        do {
                            HashMap<String, String> map = new HashMap<String, String>();
                            // The labels are padded with spaces so the colons line up in the list
                            // rows.
                            map.put("faktur", "FAKTUR     : "+data.getString(0));
                            map.put("rekening", "REKENING   : "+data.getString(1));
                            map.put("nama", "NAMA       : "+data.getString(2));
                            map.put("angsuran", "ANGSURAN   : "+Utils.StringToCurrency(data.getString(3)));
                            list.add(map);
                            txtFaktur.add(data.getString(0));
                        }
                        while (data.moveToNext());
                    }else {
                        // The adapter is still attached below, so an empty result leaves an empty
                        // list on screen, because list was cleared above.
                        showToast("Data nasabah tidak ditemukan!");
                    }
                    adapter.notifyDataSetChanged();
                    list_report.setAdapter(adapter);
                    data.close();
                }catch (Exception e){
                    showToast("Terjadi kesalahan saat data di ambil");
                }
            }
        });

        list_report.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                // This position is valid as an index into txtFaktur because both lists were filled
                // in the same loop.
                strnofaktur = txtFaktur.get(position);
                String CekKoneksi = CheckBTDevice();
                // "0" means no bonded device matches the stored address, so the printer chooser
                // opens and this tap prints nothing.
                if (CekKoneksi.equals("0")){PrinterList(); }
                else { rePrint(strnofaktur);}
            }
        });

        cmdPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Cursor c;
                String statusKoneksi = CheckBTDevice();
                sqLiteDB = new SQLiteDB(getApplicationContext());
                // Column 0 of this cursor holds the invoice numbers to reprint.
                c = sqLiteDB.reprintDataAngsuran();
                if (c.moveToFirst()){
                    // An unpaired printer opens the chooser once, and nothing is printed.
                    if (statusKoneksi.equals("0")){PrinterList(); }
                    else {
                        Handler handler = new Handler();
                        // The delay grows by 2000 ms for each row, so three invoices run at 0,
                        // 2000 and 4000 ms.
                        long delay = 0;
                        do {
                            final String strnofaktur =  c.getString(0);
                            // Print starts its own thread and returns at once, so each receipt is
                            // posted 2 s after the one before, spacing their Bluetooth
                            // connections without holding the main thread.
                            handler.postDelayed(new Runnable() {
                                public void run() { rePrint(strnofaktur); }
                            }, delay);
                            delay += 2000;
                        } while (c.moveToNext());
                        // This toast appears as soon as the jobs are posted, before any receipt
                        // has printed; a failing job shows its own toast later from Print.
                        showToast("Print semua berhasil dilakukan");
                    }
                }
                else{
                    showToast("Print gagal dilakukan");
                }
                // Each posted Runnable holds its own invoice string rather than the cursor, so
                // closing the cursor here does not affect jobs still waiting.
                c.close();
            }
        });
    }

    /**
     * Loads the receipt fields for one invoice, uses its account number to look up the remaining
     * balance ("bakidebet") through getDebitur, and passes all of it to Print; the administration
     * amount is not part of the receipt.
     */
    private void rePrint(String strNoFaktur) {
        angsurankredit = sqLiteDB.getReprintAngsuranKredit(strNoFaktur);
        String txRekening = angsurankredit.get("rekening");
        Print(strNoFaktur, txRekening, angsurankredit.get("nama"),
                angsurankredit.get("pokok"),angsurankredit.get("bunga"),
                angsurankredit.get("denda"),angsurankredit.get("totalangsuran"),
                sqLiteDB.getDebitur(txRekening).get("bakidebet"));
    }

    /**
     * Starts ActivityPrintList without asking for a result; the next check reads the printer
     * address from globalVariable again.
     */
    private void PrinterList() {
        Intent in=new Intent(getApplicationContext(),ActivityPrintList.class);
        startActivity(in);
    }

    /**
     * Returns "1" when any bonded device's address equals IDPrinter and "0" otherwise.
     * String.equals is case-sensitive, so an address stored in a different letter case gives "0".
     * Any exception is logged and also gives "0".
     */
    private String CheckBTDevice(){
        String statuskoneksi = "0";
        IDPrinter = globalVariable.getIDPrinter();
        try{
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    if (device.getAddress().equals(IDPrinter)) {
                        statuskoneksi = "1";
                    }
                }
            }
        }catch (Exception ex){ex.printStackTrace();}
        return statuskoneksi;
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the home item is handled in onOptionsItemSelected; any other item from this menu
        // goes to the superclass.
        getMenuInflater().inflate(R.menu.refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns at once: connecting and writing run on a new thread, so callers get no success or
     * failure result, and an IOException is reported only by a toast.
     */
    private void Print(final String Faktur, final String Rekening, final String Nama, final String Pokok,
                       final String Bunga, final String Denda, final String Total, final String BakiDebet) {
        // The well-known Serial Port Profile UUID, used to open an RFCOMM channel to the printer.
        final UUID
                SerialPortServiceClass_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        IDPrinter = globalVariable.getIDPrinter();
        // The address is copied into a final local before the thread starts, so a later change to
        // IDPrinter does not redirect a job already running.
        final String printerAddress = IDPrinter;
        new Thread(new Runnable() {
            public void run() {
                // A discovery scan in progress slows down a Bluetooth connection, so any scan is
                // stopped before connecting.
                bluetoothAdapter.cancelDiscovery();
                BluetoothDevice printer = bluetoothAdapter.getRemoteDevice(printerAddress);
                BluetoothSocket socket = null;
                try {
                    socket = printer.createInsecureRfcommSocketToServiceRecord(SerialPortServiceClass_UUID);
                    // Blocks until the connection is made; a failure throws IOException and goes
                    // to the toast path below.
                    socket.connect();
                    // Waits one second after connecting before the first write.
                    Thread.sleep(1000);
                    OutputStream outputStream = socket.getOutputStream();
                    // Commands
                    byte[] format = new byte[]{27, 33, 0};
                    byte[] center = {0x1B, 'a', 0x01};
                    byte[] left = {0x1B, 'a', 00};
                    byte[] Large = {0x1B, 0x21, 0x20};

                    String headMsg1,headMsg2;
                    String bottomMsg1,Petugas;

                    // Runs on the worker thread and replaces the shared sqLiteConfig field; the
                    // profile supplies the company name for the header and footer and the officer
                    // name.
                    sqLiteConfig = new SQLiteConfig(getApplicationContext());
                    HashMap<String, String> getprofile = sqLiteConfig.getNotAdmin();

                    Petugas = getprofile.get("fullname");
                    headMsg1 = getprofile.get("namaperusahaan");
                    headMsg2 = "#"+headMsg1+"#\n\n";
                    bottomMsg1 = DateUtil.timeMilisToString(System.currentTimeMillis(),"dd-MM-yyyy / HH:mm:ss") + "\n";

                    // Each block is sent as an alignment or size command followed by its text: a
                    // centered large header, a centered normal-size title, then the left-aligned
                    // body.
                    outputStream.write(center);
                    outputStream.write(Large);
                    outputStream.write(headMsg2.getBytes());
                    // Create body
                    outputStream.write(center);
                    outputStream.write(format);
                    String msg10 = "ANGSURAN PINJAMAN\n\n";
                    outputStream.write(msg10.getBytes());
                    // A 12-character label plus an 18-character right-padded value gives 30
                    // characters per line, inside the 32-dash separator.
                    String msg2 = "--------------------------------\n" +
                            "FAKTUR    : "+Utils.RPad(Faktur, 18, ' ')+"\n" +
                            "REKENING  : "+Utils.RPad(Rekening, 18, ' ')+"\n" +
                            "NAMA      : "+Utils.RPad(Nama, 18, ' ')+"\n" +
                            "--------------------------------\n";

                    // The amounts are left-padded to 13 characters, so each amount line is 12 + 4
                    // ("Rp. ") + 13 = 29 characters, with the figures aligned on the right.
                    msg2 = msg2 + "POKOK     : "+"Rp. "+Utils.LPad(Utils.StringToCurrency(Pokok),13,' ') + "\n"+
                            "JASA      : "+"Rp. "+Utils.LPad(Utils.StringToCurrency(Bunga),13,' ') + "\n"+
                            "DENDA     : "+"Rp. "+Utils.LPad(Utils.StringToCurrency(Denda),13,' ') + "\n"+
                            "TOTAL     : "+"Rp. "+Utils.LPad(Utils.StringToCurrency(Total),13,' ') + "\n"+
                            "--------------------------------\n";

                    // The remaining balance comes from the debtor record that rePrint fetched.
                    msg2 = msg2 + "SISA SALDO: "+"Rp. "+Utils.LPad(Utils.StringToCurrency(BakiDebet),13,' ') + "\n"+
                            "--------------------------------\n";

                    msg2 = msg2 + "DATE TIME "+bottomMsg1 + "\n";
                    msg2 = msg2 + "STRUK INI BUKTI YANG SAH DARI "+headMsg1+"\n";
                    msg2 = msg2 + "PETUGAS : "+Petugas+"\n";

                    outputStream.write(left);
                    outputStream.write(format);
                    // getBytes uses the platform default charset.
                    outputStream.write(msg2.getBytes());
                    // Create footer
                    String msg = "\n\n\n\n\n\n";
                    outputStream.write(msg.getBytes());
                    outputStream.close();
                    socket.close();
                    bluetoothAdapter.cancelDiscovery();

                } catch (IOException e) {
                    // A Toast has to be shown from the main thread, so the failure message is
                    // posted with runOnUiThread.
                    Utils.close(socket);
                    Log.e("", "IOException");
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() { showToast("Print gagal dilakukan"); }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onContactSelected(Product product) {

    }
}
