/*
 * Shows a savings report with total deposits, total withdrawals and the resulting balance, lists
 * mutation invoices on demand, and prints receipts to a Bluetooth printer. onCreate reads the
 * totals from SQLiteDB, copies the saved printer address from SQLiteConfig into MyApplication, and
 * wires the preview, item-click and print-all listeners. Preview fills the shared list and
 * txtFaktur in the same row order, so a tapped position maps to its invoice number. Both print
 * paths first ask CheckBTDevice whether the saved printer is bonded; if not they open the printer
 * chooser, otherwise rePrint rebuilds the balances and Print writes the receipt on a background
 * thread.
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

/**
 * The ContactsAdapterListener interface is implemented only through the empty onContactSelected at
 * the end.
 */
public class ActivityLaporanTabungan extends AppCompatActivity implements RecyclerAdapterProduct.ContactsAdapterListener {
    private static final String TAG = ActivityLaporanTabungan.class.getSimpleName();
    private ListView list_report;
    /**
     * Holds the mutation row most recently loaded by rePrint and is overwritten on every call.
     */
    private HashMap<String, String> mutasitabungan;
    /**
     * Raw invoice numbers, parallel by index to list; list rows hold labelled display text, so
     * item clicks read the plain number from here.
     */
    ArrayList<String> txtFaktur = new ArrayList<String>();
    private SQLiteDB sqLiteDB;
    private TextView txtSetoran, txtPenarikan, txtTotal;
    private Button cmdPriview, cmdPrint;
    private String strnofaktur;

    /**
     * Static, so it is shared by every instance of this activity and keeps its rows until the next
     * preview clears it.
     */
    static final ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

    private SQLiteConfig sqLiteConfig;
    private MyApplication globalVariable;

    /**
     * Bluetooth MAC address of the printer, re-read from globalVariable in CheckBTDevice and Print
     * so both use what the application object holds at that moment.
     */
    private String IDPrinter;
    /**
     * Request code sent with the system prompt that asks to turn Bluetooth on.
     */
    private static final int REQUEST_ENABLE_BT = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_laporan_tabungan);

        txtSetoran = (TextView)findViewById(R.id.txtSetoran);
        txtPenarikan = (TextView)findViewById(R.id.txtPenarikan);
        txtTotal = (TextView)findViewById(R.id.txtTotal);
        cmdPriview = (Button) findViewById(R.id.cmdPriview);
        cmdPrint = (Button)findViewById(R.id.cmdPrint);
        list_report = (ListView) findViewById(R.id.list_report);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Laporan Simpanan");

        sqLiteDB = new SQLiteDB(getApplicationContext());

        try {
            // Each call returns a map whose "total" entry is the summed amount as a string.
            String strSetoran = sqLiteDB.getTotalMutasi("01").get("total");
            String strPenarikan = sqLiteDB.getTotalMutasi("02").get("total");

            // Balance is deposits ("01") minus withdrawals ("02"), e.g. 500000 - 200000 = 300000.
            // A missing or non-integer total such as "1500.00" makes parseLong throw, and any
            // exception here shows the "no mutations" toast.
            Long txtTotalSaldo = Long.parseLong(strSetoran) - Long.parseLong(strPenarikan);

            // Utils.StringToCurrency formats the raw number string and each label gets an "Rp. "
            // prefix.
            txtSetoran.setText("Rp. "+ Utils.StringToCurrency(strSetoran));
            txtPenarikan.setText("Rp. "+ Utils.StringToCurrency(strPenarikan));
            txtTotal.setText("Rp. "+Utils.StringToCurrency(txtTotalSaldo.toString()));


        }catch (Exception e){
            showToast("Tidak ada mutasi tabungan");
        }

        sqLiteConfig = new SQLiteConfig(getApplicationContext());
        globalVariable = (MyApplication) getApplicationContext();
        IDPrinter = sqLiteConfig.getPrinter().get("macaddress");
        // Stored in MyApplication because CheckBTDevice and Print read the address from there, not
        // from the config table.
        globalVariable.setIDPrinter(IDPrinter);

        //mendapatkan id printer
        IDPrinter = globalVariable.getIDPrinter();

        // Only the prompt is started here; onCreate carries on without waiting for the user's
        // answer.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            Intent a = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(a, REQUEST_ENABLE_BT);
        }

        cmdPriview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reassigns the field, so later rePrint calls also use this instance.
                sqLiteDB = new SQLiteDB(getApplicationContext());

                // Keys faktur, keterangan and saldo fill text1, text2 and text3 of each row, in
                // that order.
                final SimpleAdapter twoline =new SimpleAdapter(getApplicationContext(),
                        list, R.layout.activity_laporan_list,
                        new String[] { "faktur", "keterangan", "saldo" }, new int[] {
                        R.id.text1, R.id.text2, R.id.text3, });

                // Both lists are cleared together so their indices stay aligned; otherwise a tap
                // could print a different invoice than the one shown.
                list.clear();
                txtFaktur.clear();

                try {
                    // Columns are read by position: 0 is the invoice number, 1 the description, 2
                    // the amount.
                    Cursor cursor = sqLiteDB.getTotalMutasi();
                    if (cursor.moveToFirst()) {
                        do {
                            HashMap<String, String> item = new HashMap<String, String>();
                            item.put("faktur", "FAKTUR     : " + cursor.getString(0));
                            item.put("keterangan", "KETERANGAN : " + cursor.getString(1));
                            item.put("saldo", "SALDO      : " + Utils.StringToCurrency(cursor.getString(2)));
                            list.add(item);
                            txtFaktur.add(cursor.getString(0));
                        } while (cursor.moveToNext());
                    } else {
                        // With no rows the empty adapter is still attached below, so rows from an
                        // earlier preview disappear.
                        showToast("Data nasabah tidak ditemukan!");
                    }

                    twoline.notifyDataSetChanged();

                    list_report.setAdapter(twoline);
                    cursor.close();
                } catch (Exception e) {
                    // Any failure, including formatting an amount, lands here; rows added before
                    // the failure stay in list and txtFaktur.
                    showToast("Terjadi kesalahan saat data di ambil");
                }
            }
        });

        list_report.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes txtFaktur, which was filled in the same loop and order as
                // list.
                strnofaktur = txtFaktur.get(i);
                String result = CheckBTDevice();

                // "0" means the saved address is not among the bonded devices, so the chooser
                // opens and the tapped invoice is not printed.
                if (result.equals("0")) {
                    PrinterList();
                }else{
                    rePrint(strnofaktur);
                }
            }
        });

        cmdPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String result = CheckBTDevice();

                sqLiteDB = new SQLiteDB(getApplicationContext());
                // Column 0 of each row is read as an invoice number for rePrint.
                Cursor cursor = sqLiteDB.reprintDataMutasiTabungan();

                if (cursor.moveToFirst()) {
                    // The bonding check is made once: an unbonded printer opens the chooser once
                    // and nothing is printed.
                    if (result.equals("0")) {
                        PrinterList();
                    }else{
                        Handler handler = new Handler();
                        long delay = 0;
                        do {
                            // Copied into a final local each pass because the cursor moves on and
                            // is closed before the posted runnables run.
                            final String strNoFaktur = cursor.getString(0);
                            // rePrint returns as soon as its print thread starts. Posting each row
                            // 2 seconds after the one before spaces the jobs without holding the
                            // main thread.
                            handler.postDelayed(new Runnable() {
                                public void run() { rePrint(strNoFaktur); }
                            }, delay);
                            delay += 2000;
                        } while (cursor.moveToNext());
                        // Shown as soon as the jobs are scheduled, before any has printed; with
                        // three rows they run at 0, 2000 and 4000 ms.
                        showToast("Print semua berhasil dilakukan");
                    }
                }else{
                    showToast("Print gagal dilakukan");
                }
                // Safe to close here because the runnables hold only the invoice strings, not the
                // cursor.
                cursor.close();
            }
        });
    }

    private void PrinterList() {
        Intent printlist = new Intent(getApplicationContext(), ActivityPrintList.class);
        startActivity(printlist);
    }

    /**
     * Returns "1" when the address held in MyApplication equals a bonded device's address exactly,
     * else "0". The loop keeps going after a match but the result stays "1". Any exception, such
     * as from the adapter, is printed and leaves "0".
     */
    private String CheckBTDevice() {
        String myBT = "0";
        IDPrinter = globalVariable.getIDPrinter();

        try {
            Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    if (device.getAddress().equals(IDPrinter)) {
                        myBT = "1";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return myBT;
    }

    /**
     * The stored saldo is the account balance after the mutation, so the opening balance is worked
     * backwards. With saldo 300000 and mutasi 50000, a deposit gives 250000 and a withdrawal
     * ("02") gives 350000. Both strings are parsed as double and truncated to int, so "1500.75"
     * counts as 1500. The closing balance printed is the account balance string unchanged.
     */
    private void rePrint(String noFaktur){
        mutasitabungan = sqLiteDB.getReprintTabungan(noFaktur);
        String rekeningNasabah = mutasitabungan.get("rekening");
        String namaNasabah = mutasitabungan.get("nama");
        String keterangan = mutasitabungan.get("keterangan");
        String strmutasi = mutasitabungan.get("saldo");
        String kodeTransaksi = mutasitabungan.get("kodetransaksi");

        //ambil data dari tabungan nasabah
        HashMap<String, String> tabungan = sqLiteDB.getTabungan(rekeningNasabah);
        String StrSaldo = tabungan.get("saldo");
        double doublesaldo = Double.parseDouble(StrSaldo);
        int intSaldo = (int)doublesaldo;

        double doublemutasi = Double.parseDouble(strmutasi);
        int intMutasi = (int)doublemutasi;

        String strSaldoAwal = Integer.toString(intSaldo - intMutasi);
        String strMutasi = strmutasi;
        String keteranganTransaksi = "";

        // Trimmed so a padded code such as "02 " still counts as a withdrawal; any other code is
        // printed as a deposit.
        if (kodeTransaksi.trim().equals("02")) {
            strSaldoAwal = Integer.toString(intSaldo + intMutasi);
            keteranganTransaksi = "PENARIKAN SIMPANAN";

        }else{
            keteranganTransaksi = "SETORAN SIMPANAN";
        }

        String strSaldoAkhir = StrSaldo;

        Print(noFaktur, rekeningNasabah, namaNasabah, keteranganTransaksi, strSaldoAwal, strMutasi, strSaldoAkhir);
    }

    private void showToast(String msg) {
        Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar up arrow is handled here; items from the refresh menu fall through to
        // the superclass.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Prints on a new thread, so it returns before printing finishes; a failure shows a toast.
     */
    private void Print(final String strFaktur, final String strRekening, final String strNama, final String strKeterangan, final String strSaldoAwal, final String strMutasi, final String strSaldoAkhir) {
        final UUID PRINTER_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        final BluetoothAdapter BA = BluetoothAdapter.getDefaultAdapter();
        IDPrinter = globalVariable.getIDPrinter();
        // Captured in a final local before the thread starts, so the job keeps this address even
        // if IDPrinter changes meanwhile.
        final String PrinterBsid = IDPrinter;

        new Thread(new Runnable() {
            public void run() {
                // connect() blocks, and a discovery running at the same time slows it, so
                // discovery is stopped first.
                BA.cancelDiscovery();
                BluetoothDevice device = BA.getRemoteDevice(PrinterBsid);
                BluetoothSocket socket = null;
                try {
                    socket = device.createInsecureRfcommSocketToServiceRecord(PRINTER_UUID);
                    socket.connect();
                    Thread.sleep(1000);
                    OutputStream os = socket.getOutputStream();

                    //PRINT FORMAT
                    byte[] PRINT_Format_Center = new byte[]{0x1b, 0x61, 0x01};
                    byte[] PRINT_Format_Left = new byte[]{0x1b, 0x61, 0x00};
                    byte[] PRINT_Format_Normal = new byte[]{0x1b, 0x21, 0x00};
                    byte[] PRINT_Format_Bold = new byte[]{0x1b, 0x21, 0x20};

                    // The sqLiteConfig field is reassigned from this worker thread.
                    sqLiteConfig = new SQLiteConfig(getApplicationContext());
                    HashMap<String, String> petugas = sqLiteConfig.getNotAdmin();
                    String strPetugas = petugas.get("fullname");
                    String strPerusahaan = petugas.get("namaperusahaan");

                    // The company name is framed with '#' and sent centred in bold.
                    String bodyTop = "#" + strPerusahaan + "#\n\n";

                    long milliSeconds = System.currentTimeMillis();

                    os.write(PRINT_Format_Center);
                    os.write(PRINT_Format_Bold);
                    os.write(bodyTop.getBytes());

                    String KeteranganTransaksi = strKeterangan + "\n\n";

                    os.write(PRINT_Format_Center);
                    os.write(PRINT_Format_Normal);
                    os.write(KeteranganTransaksi.getBytes());

                    //BODY
                    String body = "--------------------------------\n";
                    // Labels are 14 characters wide, so with a value padded to 18 each line spans
                    // 32 characters.
                    body += "FAKTUR      : " + Utils.RPad(strFaktur, 18, ' ') + "\n";
                    body += "REKENING    : " + Utils.RPad(strRekening, 18, ' ') + "\n";
                    body += "NAMA        : " + Utils.RPad(strNama, 18, ' ') + "\n";
                    body += "--------------------------------\n";
                    // Amounts are right-aligned in 13 characters after "Rp. ", so the digits of
                    // all three lines sit in one column.
                    body += "SALDO AWAL  : Rp. " + Utils.LPad(Utils.StringToCurrency(strSaldoAwal), 13, ' ') + "\n";
                    body += "MUTASI      : Rp. " + Utils.LPad(Utils.StringToCurrency(strMutasi), 13, ' ') + "\n";
                    body += "SALDO AKHIR : Rp. " + Utils.LPad(Utils.StringToCurrency(strSaldoAkhir), 13, ' ') + "\n";
                    body += "--------------------------------\n";
                    // The timestamp is taken when printing starts, not when the transaction
                    // happened.
                    body += "DATE TIME " + DateUtil.timeMilisToString(milliSeconds, "dd-MM-yyyy / HH:mm:ss") + "\n\n";
                    body += "STRUK INI BUKTI YANG SAH DARI " + strPerusahaan + "\n";
                    body += "PETUGAS : " + strPetugas + "\n";

                    os.write(PRINT_Format_Left);
                    os.write(PRINT_Format_Normal);
                    os.write(body.getBytes());
                    // Blank lines advance the paper past the end of the receipt.
                    os.write("\n\n\n\n\n\n".getBytes());

                    os.close();
                    socket.close();

                    // jangan dihapus cancel discovery
                    BA.cancelDiscovery();
                } catch (IOException ex) {
                    // The socket is still null here if creating it threw.
                    Utils.close(socket);
                    // Connection or write failures are logged and shown.
                    Log.e("", "IOException");
                    ex.printStackTrace();
                    // Posted to the UI thread because the toast would otherwise be made from this
                    // worker thread.
                    runOnUiThread(new Runnable() {
                        public void run() { showToast("Print gagal dilakukan"); }
                    });
                } catch (InterruptedException sl) {
                    sl.printStackTrace();
                }
            }
        }).start();

    }

    @Override
    public void onContactSelected(Product product) {

    }
}
