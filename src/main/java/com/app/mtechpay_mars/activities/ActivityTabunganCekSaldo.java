/*
 * Looks up a savings account's holder name, address and closing balance in the local database,
 * shows them, and prints them as a receipt on a paired Bluetooth printer. The account number comes
 * from the REKENING launch extra, from Enter in the account field, or as the result of the search
 * and QR screens started with request code 0. Each successful lookup goes through
 * SQLiteDB.getTabungan, fills the labels and enables the print button. Printing first passes a
 * confirmation dialog. CheckBTDevice then matches the stored printer address against bonded
 * devices, and getCekSaldo and Print stream the receipt from a background thread.
 */
package com.app.mtechpay_mars.activities;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.mtechpay_mars.R;
import com.app.mtechpay_mars.adapters.DataTabungan;
import com.app.mtechpay_mars.adapters.QRCodeTabunganCekSaldo;
import com.app.mtechpay_mars.adapters.RecyclerAdapterProduct;
import com.app.mtechpay_mars.dbconfig.SQLiteConfig;
import com.app.mtechpay_mars.dbconfig.SQLiteDB;
import com.app.mtechpay_mars.models.Product;
import com.app.mtechpay_mars.posutility.DateUtil;
import com.app.mtechpay_mars.utilities.Utils;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

public class ActivityTabunganCekSaldo extends AppCompatActivity implements RecyclerAdapterProduct.ContactsAdapterListener{
    private EditText txtRekening;
    private TextView txtRekeningNasabah;
    private TextView txtNamaNasabah;
    private TextView txtAlamatNasabah;
    private TextView txtSaldoAkhir;
    private Button btnCari;
    private Button btnQRCode;
    private Button btnSimpan;
    private SQLiteDB sqLiteDB;
    private SQLiteConfig sqLiteConfig;
    Context globalContext;
    /**
     * Request code for the system prompt that asks to turn Bluetooth on; onActivityResult only
     * handles code 0, so the outcome of that prompt is not acted upon.
     */
    private static final int REQUEST_ENABLE_BT = 2;
    /**
     * Bluetooth hardware address of the chosen printer, re-read from MyApplication before each
     * pairing check and print.
     */
    private String IDPrinter;
    TableLayout tableLayout;
    private MyApplication globalVariable;
    private static final String TAG = ActivityTabunganCekSaldo.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabungan_ceksaldo);
        btnCari = (Button)findViewById(R.id.btn_cari);
        btnQRCode = (Button)findViewById(R.id.btn_qrcode);
        btnSimpan = (Button)findViewById(R.id.btn_simpan);
        txtRekening = (EditText)findViewById(R.id.txt_rekening);
        txtRekeningNasabah = (TextView)findViewById(R.id.txt_rekeningnasabah);
        txtNamaNasabah = (TextView)findViewById(R.id.txt_namanasabah);
        txtAlamatNasabah = (TextView)findViewById(R.id.txt_alamat);
        txtSaldoAkhir = (TextView)findViewById(R.id.txt_saldoakhir);

        Intent extras = getIntent();
        String rekening = extras.getStringExtra("REKENING");
        txtRekening.setText(rekening);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Cek Saldo");
        sqLiteConfig = new SQLiteConfig(getApplicationContext());
        globalVariable = (MyApplication) getApplicationContext();
        // The printer address is read from config on every create and pushed into the shared
        // MyApplication object, where CheckBTDevice and Print read it back. If the map has no
        // "macaddress" key, get returns null and no bonded device will match later.
        HashMap<String, String> printer = sqLiteConfig.getPrinter();
        String idprinter = printer.get("macaddress");
        globalVariable.setIDPrinter(idprinter);
        IDPrinter=globalVariable.getIDPrinter();

        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        // Only asks the user to enable Bluetooth; the rest of onCreate continues without waiting
        // for the answer.
        if(!btAdapter.isEnabled()){
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }

        btnCari.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Both the search screen and the QR screen are started with request code 0, so
                // onActivityResult treats their results the same way. Neither opens unless the
                // "onoff" setting is "F".
                sqLiteConfig= new SQLiteConfig(getApplicationContext());
                HashMap<String, String> notadmin = sqLiteConfig.getNotAdmin();
                String onoff = notadmin.get("onoff");
                if (onoff.trim().equals("F")) {
                    Intent i = new Intent(getApplicationContext(), DataTabungan.class);
                    startActivityForResult(i, 0);
                }
            }
        });

        btnQRCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                sqLiteConfig= new SQLiteConfig(getApplicationContext());
                HashMap<String, String> notadmin = sqLiteConfig.getNotAdmin();
                String onoff = notadmin.get("onoff");
                if (onoff.trim().equals("F")) {
                    Intent i = new Intent(getApplicationContext(), QRCodeTabunganCekSaldo.class);
                    startActivityForResult(i, 0);
                }
            }
        });

        txtRekening.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Enter is acted on only for the key-down event. Returning true consumes it, while
                // every other key returns false and reaches the EditText normally.
                if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                        && (i == KeyEvent.KEYCODE_ENTER)) {
                    sqLiteDB = new SQLiteDB(getApplicationContext());
                    sqLiteConfig= new SQLiteConfig(getApplicationContext());
                    try{
                        HashMap<String, String> notadmin = sqLiteConfig.getNotAdmin();
                        String cekstatus = notadmin.get("status");
                        String rekening = txtRekening.getText().toString();
                        // A "status" of "O" blocks the local lookup with a message; any other
                        // status queries the local savings table.
                        if (cekstatus.trim().equals("O"))
                        {
                            showToast("Status Aplikasi anda harusnya offline");
                        }
                        else
                        {
                            HashMap<String, String> rek = sqLiteDB.getTabungan(rekening);
                            String namanasabah = rek.get("nama");
                            String saldoakhir = rek.get("saldo");
                            // Both name and balance must be non-empty to accept the account. If
                            // the map lacks either key, isEmpty on null throws and the catch below
                            // clears the field instead.
                            if (!namanasabah.isEmpty() && !saldoakhir.isEmpty()){
                                txtNamaNasabah = (TextView) findViewById(R.id.txt_namanasabah);
                                txtSaldoAkhir = (TextView) findViewById(R.id.txt_saldoakhir);
                                txtNamaNasabah.setText(namanasabah);
                                // This path shows the balance exactly as stored, while
                                // onActivityResult formats it with StringToCurrency before
                                // display.
                                txtSaldoAkhir.setText(saldoakhir);
                                // The receipt reads these two labels too.
                                txtRekeningNasabah.setText(rekening);
                                txtAlamatNasabah.setText(rek.get("alamat"));
                                btnSimpan.setEnabled(true);
                            }else{
                                onDisabledField();
                                Toast.makeText(getApplicationContext(), "Data tidak ditemukan, silakan cek rekening anda!", Toast.LENGTH_LONG).show();
                            }
                        }
                    }catch (Exception e){
                        // Any failure in the lookup clears the account field and disables
                        // printing, so a stale result cannot be printed.
                        onDisabledField();
                        showToast("Mohon Masukan Rekening Dengan Benar");
                    }
                    return true;
                }
                return false;
            }
        });

        btnSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Printing happens only after the user answers "Ya" in the confirmation dialog.
                showConfirm("Proses", "Apa anda yakin akan melakukan proses print");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the search or QR screen is handled, and it must carry the account
        // number under "REKENING".
        if (requestCode == 0 && resultCode == RESULT_OK) {
            // Keeps the soft keyboard showing once control returns from the picker screen.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            String rekening = data.getStringExtra("REKENING");
            txtRekening.setText(rekening);
            sqLiteDB = new SQLiteDB(getApplicationContext());
            sqLiteConfig = new SQLiteConfig(getApplicationContext());

            try{
                HashMap<String, String> notadmin = sqLiteConfig.getNotAdmin();
                String onoff = notadmin.get("onoff");
                // The database lookup runs only in mode "F"; any other mode just puts focus back
                // on the account field.
                if (onoff.trim().equals("F")) {
                    HashMap<String, String> rekresult = sqLiteDB.getTabungan(rekening);
                    String namanasabah = rekresult.get("nama");
                    String alamat = rekresult.get("alamat");
                    String saldoakhir = rekresult.get("saldo");
                    if (!namanasabah.isEmpty() && !saldoakhir.isEmpty()) {
                        txtRekeningNasabah = (TextView) findViewById(R.id.txt_rekeningnasabah);
                        txtNamaNasabah = (TextView) findViewById(R.id.txt_namanasabah);
                        txtAlamatNasabah = (TextView) findViewById(R.id.txt_alamat);
                        txtSaldoAkhir = (TextView) findViewById(R.id.txt_saldoakhir);
                        txtRekeningNasabah.setText(rekening);
                        txtAlamatNasabah.setText(alamat);
                        txtNamaNasabah.setText(namanasabah);
                        // The balance is shown as currency text; getCekSaldo later turns this
                        // label back into a number with String2Number.
                        txtSaldoAkhir.setText(Utils.StringToCurrency(saldoakhir));
                        txtRekening.requestFocus();
                        btnSimpan.setEnabled(true);
                    } else {
                        Toast.makeText(getApplicationContext(), "Data tidak ditemukan, silakan cek rekening anda!", Toast.LENGTH_LONG).show();
                    }
                } else {
                    txtRekening.requestFocus();
                }
            }catch (Exception e){
                // Any exception, including a missing key in the result map, ends in the same
                // not-found message, and the print button keeps its previous state.
                showToast("Data tidak ditemukan, silakan cek rekening anda!");
            }
        }
    }

    private void showToast(String message){
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Cancelable dialog; "Tidak" and dismissal both leave the screen unchanged.
     */
    private void showConfirm(String title, String message){
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setTitle(title)
                .setCancelable(true)
                .setPositiveButton("Ya",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                sqLiteDB = new SQLiteDB(getApplicationContext());
                                sqLiteConfig = new SQLiteConfig(getApplicationContext());

                                String rekening = txtRekening.getText().toString();
                                String alamat = txtAlamatNasabah.getText().toString();
                                String namanasabah = txtNamaNasabah.getText().toString();
                                String saldoakhir= txtSaldoAkhir.getText().toString();
                                Integer saldoakhir1 = Utils.String2Number(saldoakhir);
                                HashMap<String, String> admin = sqLiteConfig.getNotAdmin();
                                String kodeao = admin.get("kodeao");
                                String cabangentry = admin.get("cabangentry");
                                String username = admin.get("username");
                                String kodeperusahaan = admin.get("kodeperusahaan");
                                String onoff = admin.get("onoff");
                                Date tanggal = new Date();
                                SimpleDateFormat formatTanggal = new SimpleDateFormat(
                                        "yyyy:MM:dd HH:mm:ss");
                                String now = formatTanggal.format(tanggal);

                                // CheckBTDevice returns "1" only when the stored printer address
                                // belongs to a bonded device. For example, a stored address with
                                // no matching pairing gives "0", which opens the printer list and
                                // keeps this screen open. A match prints and then closes the
                                // screen.
                                int checkbluetooth= Integer.parseInt(CheckBTDevice());
                                if(checkbluetooth == 0){
                                    PrinterList();
                                }else{
                                    getCekSaldo(rekening,namanasabah,alamat,saldoakhir);
                                    // Print starts its own thread, so the screen closes at once
                                    // while the receipt is still being sent.
                                    onBackPressed();
                                }
                            }
                        })
                .setNegativeButton("Tidak",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Do Nothing
                            }
                        }).show();
    }


    /**
     * The print button stays disabled until a valid account is looked up.
     */
    private void onDisabledField(){
        // Together with the cleared text and disabled button, this returns the screen to the state
        // it has before any valid lookup.
        txtRekening.findFocus();
        txtRekening.setText("");
        btnSimpan.setEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the refresh menu, but the only item handled below is the toolbar home arrow.
        getMenuInflater().inflate(R.menu.refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            default:
                return super.onOptionsItemSelected(item);
            // The home arrow behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
    }
    /**
     * Required by RecyclerAdapterProduct.ContactsAdapterListener; the empty body means product
     * selections have no effect here.
     */
    @Override
    public void onContactSelected(Product product) {

    }

    /**
     * Prints from what the labels currently show rather than from the parameters, so the receipt
     * matches the screen. In mode "F" the balance label is converted by String2Number to an
     * integer string, which Print formats again with StringToCurrency. A null or failed conversion
     * lands in the catch and shows "Data Kosong!".
     */
    private void getCekSaldo(String rekening, String namanasabah,String alamat,String saldoakhir){
        sqLiteDB = new SQLiteDB(getApplicationContext());
        sqLiteConfig = new SQLiteConfig(getApplicationContext());
        try{
            HashMap<String, String> notadmin = sqLiteConfig.getNotAdmin();
            String onoff = notadmin.get("onoff");
            if (onoff.trim().equals("F"))
            {
                String inputRekening = txtRekening.getText().toString();
                String alamatNasabah = txtAlamatNasabah.getText().toString();
                String namaNasabah = txtNamaNasabah.getText().toString();
                String inputNominal = txtSaldoAkhir.getText().toString();
                String nominal = Integer.valueOf(Utils.String2Number(inputNominal)).toString();
                Print(inputRekening,namaNasabah, alamatNasabah,nominal);
            }
            else
            {
                // Mode "H" only shows a message and prints nothing, and a mode other than "F", "H"
                // or "O" reports a settings error.
                if (onoff.trim().equals("H"))
                {
                    showToast("Maaf hibrid untuk sementara tidak bisa digunakan"+onoff.trim());
                }
                else
                {
                    if (onoff.trim().equals("O"))
                    {
                        sqLiteDB = new SQLiteDB(getApplicationContext());
                        HashMap<String, String> rekresult = sqLiteDB.getTabungan(rekening);
                        String saldo1= rekresult.get("saldo");
                        int saldoakhirInt = (int) Double.parseDouble(saldo1);
                        Date tanggal = new Date();
                        SimpleDateFormat formatTanggal = new SimpleDateFormat(
                                "dd-MM-yyyy");
                        String now = formatTanggal.format(tanggal);
                        String nominal = Integer.toString(saldoakhirInt);
                    }
                    else
                    {
                        showToast("Error settingan proses data online/offline"+onoff.trim());
                    }
                }
            }
        }catch (Exception e){
            // Any failure while reading settings, converting the balance or starting the print is
            // reported as empty data and logged under this class's tag.
            Toast.makeText(getApplicationContext(), "Data Kosong!", Toast.LENGTH_LONG).show();
            Log.e(TAG, "Error " + e);
        }
    }

    /**
     * Opens the printer chooser without waiting for a result, so after choosing a printer the user
     * has to start printing again from this screen.
     */
    private void PrinterList() {
        // Let the user choose a printer
        Intent serverIntent = new Intent(this, ActivityPrintList.class);
        startActivity(serverIntent);
    }

    /**
     * Reports pairing as the string "0" or "1", which the dialog handler parses as an int. The
     * address is re-read from MyApplication first, so a printer chosen in the meantime is taken
     * into account.
     */
    private String CheckBTDevice() {
        String bluetooth_connect = "0";
        IDPrinter = globalVariable.getIDPrinter();
        Set<BluetoothDevice> pairedDevices;
        try {
            pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
            if (pairedDevices.size() > 0) {
                // The loop does not stop at the first hit; the flag ends as "1" if any bonded
                // device has the stored address.
                for (BluetoothDevice device : pairedDevices) {
                    if (device.getAddress().equals(IDPrinter)) {
                        bluetooth_connect = "1";
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return bluetooth_connect;
    }

    /**
     * Connects to the printer over RFCOMM and sends the receipt. The work runs on a new thread
     * because connect and the writes block, and they would otherwise freeze the screen.
     */
    private void Print(String txtrekening, String txtnama, String txtalamat, String txtsaldoakhir) {

        UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");// Standard SerialPortService ID
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The address is copied into a final local before the thread starts, so the thread uses
        // the printer chosen at call time.
        final String printerAddress = IDPrinter=globalVariable.getIDPrinter();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket mmSocket = null;
                try {
                    // Discovery is cancelled before connecting because an active scan slows or
                    // disrupts a new Bluetooth connection.
                    bluetoothAdapter.cancelDiscovery();
                    BluetoothDevice mmDevice = bluetoothAdapter.getRemoteDevice(printerAddress);
                    mmSocket = mmDevice.createInsecureRfcommSocketToServiceRecord(uuid);
                    mmSocket.connect();
                    // Waits one second after connecting before the first write.
                    Thread.sleep(1000);
                    String msg = "";
                    OutputStream mmOutputStream = mmSocket.getOutputStream();
                    byte[] printformat_center = { 0x1B, 'a', 0x01 }; //center
                    byte[] printformat_left = { 0x1B, 'a', 0x00 }; //left
                    byte[] printformat_normal = {0x1B, '!', 0x00 }; //normal
                    byte[] printformat_big = {0x1B, '!', 0x20 }; //big
                    // The profile is read on the worker thread, and the activity's sqLiteConfig
                    // field is replaced from here as well.
                    sqLiteConfig = new SQLiteConfig(getApplicationContext());
                    HashMap<String, String> profil=sqLiteConfig.getNotAdmin();
                    String nama_kolektor=profil.get("fullname");
                    String p_nm_perusahaan = profil.get("namaperusahaan");
                    String line1="#"+p_nm_perusahaan+"#"+"\n"+"\n";
                    String tgl_jam=DateUtil.timeMilisToString(System.currentTimeMillis(), "dd-MM-yyyy / HH:mm:ss")+"\n";
                    // Each format sequence is written before the block it applies to. The company
                    // header goes out centered and large, the title centered and normal, and the
                    // detail body left-aligned and normal.
                    mmOutputStream.write(printformat_center);
                    mmOutputStream.write(printformat_big);
                    mmOutputStream.write(line1.getBytes());
                    mmOutputStream.write(printformat_center);
                    mmOutputStream.write(printformat_normal);
                    mmOutputStream.write("INFO SALDO ANDA\n\n".getBytes());
                    msg+="--------------------------------\n";
                    // Each label with its colon takes 15 characters, and the padded value width of
                    // 17 brings the line to 32, the same length as the dash separators.
                    msg+="NAMA         : "+Utils.RPad(txtnama,17,' ')+"\n";
                    msg+="ALAMAT       : "+Utils.RPad(txtalamat,17,' ')+"\n";
                    msg+="REKENING     : "+Utils.RPad(txtrekening,17,' ')+"\n";
                    msg+="--------------------------------\n";
                    // The "Rp. " prefix makes this label 19 characters, so the 12-wide amount
                    // fills the line to 31.
                    msg+="SALDO AKHIR  : Rp. "+Utils.LPad(Utils.StringToCurrency(txtsaldoakhir),12,' ')+"\n";
                    msg+="--------------------------------\n";
                    msg+="DATE TIME "+tgl_jam+"\n";
                    msg+="STRUK INI BUKTI YANG SAH DARI "+p_nm_perusahaan+"\n";
                    msg+="PETUGAS : "+nama_kolektor+"\n";
                    mmOutputStream.write(printformat_left);
                    mmOutputStream.write(printformat_normal);
                    mmOutputStream.write(msg.getBytes());
                    // Extra newlines after the body advance the paper past the last printed line.
                    mmOutputStream.write("\n\n\n\n".getBytes());
                    // On success the stream and socket are closed here; after an IOException the
                    // socket is closed through Utils.close, and an interrupted sleep is only
                    // logged.
                    mmOutputStream.close();
                    mmSocket.close();
                    bluetoothAdapter.cancelDiscovery();
                } catch (IOException e) {
                    Utils.close(mmSocket);
                    Log.e("", "IOException");
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }
}
