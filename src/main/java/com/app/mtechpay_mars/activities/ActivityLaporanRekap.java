/*
 * Shows summary figures for deposit ("01"), withdrawal ("02") and installment records from the
 * local database, and prints them as a receipt on a Bluetooth printer. onCreate fills eight text
 * views once. It also copies the stored printer address into the application object and asks the
 * user to turn Bluetooth on if it is off. The print button first checks that this address is among
 * the bonded devices. If it is not, ActivityPrintList is started; otherwise the text is read back
 * out of the views and handed to Print, which writes the receipt on a background thread.
 */
package com.app.mtechpay_mars.activities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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
 * The adapter listener interface is implemented only through an empty onContactSelected, so
 * product selection has no effect on this screen.
 */
public class ActivityLaporanRekap extends AppCompatActivity implements RecyclerAdapterProduct.ContactsAdapterListener {
    /**
     * Request code sent with the enable-Bluetooth prompt that onCreate starts.
     */
    private static final int REQUEST_ENABLE_BT = 2;

    private SQLiteConfig sqLiteConfig;
    private MyApplication globalVariable;
    private static final String TAG = ActivityLaporanRekap.class.getSimpleName();
    static final ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

    /**
     * MAC address of the configured printer. CheckBTDevice and Print both reread it from the
     * application object before using it.
     */
    private String IDPrinter;

    private SQLiteDB sqLiteDB;
    private TextView txtSetoran;
    private TextView txtPenarikan;
    private TextView txtAngsuran;
    private TextView txtTotal;

    private TextView txtSetorantrx;
    private TextView txtPenarikantrx;
    private TextView txtAngsurantrx;
    private TextView txtTotaltrx;

    private Button cmdPrint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_laporan_rekap);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Rekap");

        txtSetoran = (TextView) findViewById(R.id.txtSetoran);
        txtPenarikan = (TextView) findViewById(R.id.txtPenarikan);
        txtAngsuran = (TextView) findViewById(R.id.txtAngsuran);
        txtTotal = (TextView) findViewById(R.id.txtTotal);

        txtSetorantrx = (TextView) findViewById(R.id.txtSetorantrx);
        txtPenarikantrx = (TextView) findViewById(R.id.txtPenarikantrx);
        txtAngsurantrx = (TextView) findViewById(R.id.txtAngsurantrx);
        txtTotaltrx = (TextView) findViewById(R.id.txtTotaltrx);

        cmdPrint = (Button) findViewById(R.id.btn_print);

        sqLiteDB = new SQLiteDB(getApplicationContext()); // buka koneksi database

        try {
            // Each count comes back as a string under "txttotal" and is parsed below. A null or
            // non-numeric value throws, so control jumps to the catch and the remaining views keep
            // their layout text.
            String deposit = sqLiteDB.getTotalFakturTabungan("01").get("txttotal");
            String withdrawal = sqLiteDB.getTotalFakturTabungan("02").get("txttotal");
            String angsuran = sqLiteDB.getTotalFakturAngsuran().get("txttotal");
            // The count total is a plain sum, for example 3 + 1 + 2 = 6 transactions. The money
            // total below instead subtracts withdrawals.
            Integer total = Integer.parseInt(deposit) + Integer.parseInt(withdrawal) + Integer.parseInt(angsuran);

            // The " x trx" suffix stays in the view text, and that text is later read back for
            // printing, so the receipt shows it too.
            txtSetoran.setText(deposit+" x trx");
            txtPenarikan.setText(withdrawal+" x trx");
            txtAngsuran.setText(angsuran+" x trx");
            txtTotal.setText(Integer.toString(total)+" x trx");

            String setoranMutasi = sqLiteDB.getTotalMutasi("01").get("total");
            String penarikanMutasi = sqLiteDB.getTotalMutasi("02").get("total");
            String angsuranMutasi = sqLiteDB.getRekapAngsuran().get("total");
            // Withdrawals are subtracted and installments added. For example 500000 - 200000 +
            // 100000 gives 400000. The sum is a long, so totals past 2.1 billion do not wrap.
            Long totalMutasi = Long.parseLong(setoranMutasi)-Long.parseLong(penarikanMutasi)+Long.parseLong(angsuranMutasi);

            // The amounts shown, and later printed, are the strings formatted by
            // Utils.StringToCurrency, not the raw database values.
            txtSetorantrx.setText(Utils.StringToCurrency(setoranMutasi));
            txtPenarikantrx.setText(Utils.StringToCurrency(penarikanMutasi));
            txtAngsurantrx.setText(Utils.StringToCurrency(angsuranMutasi));
            txtTotaltrx.setText(Utils.StringToCurrency(Long.toString(totalMutasi)));
        }
        catch(Exception e){
            // Any failure in this block, such as a missing key or an unparsable number, is
            // reported as a toast that includes the exception text.
            showToast("Data tidak ditemukan"+e);
        }
        // printer setting
        sqLiteConfig = new SQLiteConfig(getApplicationContext());
        // The cast only works when MyApplication is the app's application class; otherwise it
        // throws ClassCastException.
        globalVariable = (MyApplication) getApplicationContext();

        // The address is stored in the application object, and CheckBTDevice and Print read it
        // back from there when the button is pressed.
        HashMap<String, String> printer = sqLiteConfig.getPrinter();
        String macaddress = printer.get("macaddress");
        globalVariable.setIDPrinter(macaddress);
        IDPrinter = globalVariable.getIDPrinter();

        // Ask the user to turn on bluetooth if it is off
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }

        cmdPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check koneksi bluetooth
                if(CheckBTDevice().equals("0")) {
                    // A "0" result means the configured address is not bonded, so the user is sent
                    // to choose a printer instead of printing.
                    PrinterList();
                } else {
                    // The values are taken from the views rather than recomputed, so the receipt
                    // matches whatever the screen currently shows.
                    String strSetoran = txtSetoran.getText().toString();
                    String strPenarikan = txtPenarikan.getText().toString();
                    String strAngsuran = txtAngsuran.getText().toString();
                    String strTotal = txtTotal.getText().toString();

                    String txtSetoranTrx = txtSetorantrx.getText().toString();
                    String txtPenarikanTrx = txtPenarikantrx.getText().toString();
                    String txtAngsuranTrx = txtAngsurantrx.getText().toString();
                    String txtTotalTrx = txtTotaltrx.getText().toString();

                    Print(
                            strSetoran,strPenarikan,strAngsuran,strTotal,
                            txtSetoranTrx,txtPenarikanTrx,txtAngsuranTrx,txtTotalTrx
                    );
                }
            }
        });
    }

    /**
     * Starts ActivityPrintList from the application context without waiting for a result. The next
     * button press runs CheckBTDevice again.
     */
    private void PrinterList() {
        Intent i = new Intent(this.getApplicationContext(), ActivityPrintList.class);
        startActivity(i);
    }

    /**
     *  Check whether the configured printer is among the paired devices
     */
    private String CheckBTDevice() {
        // Returns a string flag: "1" when some bonded device's address equals IDPrinter exactly,
        // otherwise "0". A null IDPrinter never matches. Any exception, for example from a device
        // with no Bluetooth adapter, leaves the flag at "0".
        String status = "0";

        IDPrinter = globalVariable.getIDPrinter();
        try {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                // There are paired devices. Compare the address of each paired device.
                for (BluetoothDevice device : pairedDevices) {
                      if(device.getAddress().equals(IDPrinter)) {
                        status = "1";
                      }
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        return status;
    }

    private void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the toolbar home arrow is handled here, and it behaves like the back button. Every
        // other item, including those from the refresh menu, falls through to the superclass.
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
     * Receives the four count strings and the four formatted amounts exactly as displayed. The
     * socket work runs on a new thread, so the method returns at once and the UI thread never
     * waits on connect or write. A successful print gives no message; only an IOException is
     * reported to the user.
     */
    private void Print(
            String Setoran,
            String Penarikan,
            String Angsuran,
            String Total,
            String nSetoran,
            String nPenarikan,
            String nAngsuran,
            String nTotal)
    {
        // This is the well-known Serial Port Profile UUID, which the RFCOMM socket below connects
        // to.
        final UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        final BluetoothAdapter BA = BluetoothAdapter.getDefaultAdapter();
        IDPrinter = globalVariable.getIDPrinter();

        // The address is copied into a final local so the anonymous Runnable can capture it.
        final String PrinterBsid = IDPrinter;

        new Thread(new Runnable() {
            public void run() {
                BluetoothSocket socket = null;
                try {

                    // Discovery is cancelled before connecting because an ongoing scan slows
                    // RFCOMM connections.
                    BA.cancelDiscovery();

                    BluetoothDevice myPrinter = BA.getRemoteDevice(PrinterBsid);
                    // An insecure RFCOMM socket connects without requiring authentication.
                    // connect() blocks until it succeeds or throws IOException.
                    socket = myPrinter.createInsecureRfcommSocketToServiceRecord(uuid);
                    socket.connect();

                    Thread.sleep(1000);
                    OutputStream printerStream = socket.getOutputStream();

                    // ini untuk print
                    byte[] cc = new byte[]{0x1B, 0x21, 0x00};  // 0- normal size text
                    byte[] bb2 = new byte[]{0x1B, 0x21, 0x20}; // 2- bold with medium text
                    // align center
                    byte[] CENTER_ALIGN = new byte[]{0x1B,0x61,0x1};

                    // align left
                    byte[] LEFT_ALIGN = new byte[]{0x1B,0x61,0x00};

                    // data header
                    String namaPerusahaan = "#";
                    // The header and footer text come from the non-admin user record: the company
                    // name between '#' marks, and the officer's full name. If a key is missing,
                    // the concatenation prints the word "null".
                    sqLiteConfig = new SQLiteConfig(getApplicationContext());
                    HashMap<String, String> User = sqLiteConfig.getNotAdmin();

                    String FullName= User.get("fullname");
                    String namaPT = User.get("namaperusahaan");
                    namaPerusahaan = namaPerusahaan+namaPT+"#\n\n";

                    // The timestamp is formatted as day-month-year followed by the time to the
                    // second, and ends with a newline.
                    String dateTime = DateUtil.timeMilisToString(System.currentTimeMillis(),"dd-MM-yyyy / HH:mm:ss")+"\n";

                    // header
                    printerStream.write(CENTER_ALIGN);
                    printerStream.write(bb2);
                    printerStream.write(namaPerusahaan.getBytes());

                    // body
                    printerStream.write(CENTER_ALIGN);
                    printerStream.write(cc);
                    printerStream.write("REKAP MUTASI\n\n".getBytes());

                    // REKAP MUTASI
                    String
                            strTrxA
                            = "-------------------------------\n";
                    // Each label is 15 characters and each count goes through Utils.LPad with
                    // width 16, so a row is 31 characters long when the value fits.
                    strTrxA = strTrxA + "SETORAN      : " + Utils.LPad(Setoran,16,' ')+"\n";
                    strTrxA = strTrxA + "PENARIKAN    : " + Utils.LPad(Penarikan,16,' ')+"\n";
                    strTrxA = strTrxA + "ANGSURAN     : " + Utils.LPad(Angsuran,16,' ')+"\n";
                    strTrxA = strTrxA + "-------------------------------\n";
                    strTrxA = strTrxA + "TOTAL TRX    : " + Utils.LPad(Total,16,' ')+"\n";
                    strTrxA = strTrxA + "------------------------------\n";
                    // With "Rp. " added the amount labels are 19 characters, and the values use
                    // width 10, giving 29-character rows for values that fit.
                    strTrxA = strTrxA + "SETORAN      : Rp. " + Utils.LPad(nSetoran,10,' ')+"\n";
                    strTrxA = strTrxA + "PENARIKAN    : Rp. " + Utils.LPad(nPenarikan,10,' ')+"\n";
                    strTrxA = strTrxA + "ANGSURAN     : Rp. " + Utils.LPad(nAngsuran,10,' ')+"\n";
                    strTrxA = strTrxA + "-------------------------------\n";
                    strTrxA = strTrxA + "TOTAL        : Rp. " + Utils.LPad(nTotal,10,' ')+"\n";
                    strTrxA = strTrxA + "-------------------------------\n";

                    // TANGGAL JAM
                    strTrxA = strTrxA + "DATE TIME " + dateTime + "\n";

                    /// FOOTER SLIP
                    String footSlip;
                    footSlip = "STRUK INI BUKTI SAH DARI " + namaPT + "\n";
                    footSlip = footSlip + "PETUGAS : " + FullName + "\n";

                    printerStream.write(LEFT_ALIGN);
                    printerStream.write(cc);
                    printerStream.write(strTrxA.getBytes());

                    printerStream.write(footSlip.getBytes());
                    printerStream.write("\n\n\n\n\n\n".getBytes());

                    // The stream and socket are closed here only when printing succeeds. The
                    // IOException branch closes the socket through Utils.close.
                    printerStream.close();
                    socket.close();

                    BA.cancelDiscovery();

                } catch (IOException e) {
                    // socket can still be null at this point if the failure happened before the
                    // socket was created.
                    Utils.close(socket);
                    // Failures are logged and shown.
                    Log.e("","IOException");
                    e.printStackTrace();
                    // The toast is posted to the UI thread because this code runs on the worker
                    // thread.
                    runOnUiThread(new Runnable() {
                        public void run() { showToast("Print gagal dilakukan"); }
                    });
                }
                catch (InterruptedException e) {
                    // An interrupted pause only logs the stack trace; the user sees no message.
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Required by the adapter listener interface and intentionally left empty.
     */
    @Override
    public void onContactSelected(Product product) {

    }
}
