/*
 * Records a cash withdrawal from a savings account. The account number comes from the launching
 * intent or from a picker screen. The holder's name and balance come from the local SQLiteDB
 * table, and the typed amount is regrouped as it is entered. After the user confirms, the screen
 * writes a mutation row, lowers the stored balance and prints a receipt on a paired Bluetooth
 * printer. The "onoff" value from SQLiteConfig.getNotAdmin chooses between offline and online
 * paths, and only "F" reaches the local write and print. The printer address is loaded from config
 * into MyApplication in onCreate, and CheckBTDevice and Print read it back from there.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.mtechpay_mars.R;
import com.app.mtechpay_mars.adapters.DataTabungan;
import com.app.mtechpay_mars.adapters.DataTabunganOnline;
import com.app.mtechpay_mars.adapters.QRCodeTabunganPenarikan;
import com.app.mtechpay_mars.adapters.RecyclerAdapterProduct;
import com.app.mtechpay_mars.dbconfig.SQLiteConfig;
import com.app.mtechpay_mars.dbconfig.SQLiteDB;
import com.app.mtechpay_mars.models.Product;
import com.app.mtechpay_mars.posutility.DateUtil;
import com.app.mtechpay_mars.utilities.Utils;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The ContactsAdapterListener contract is met by an onContactSelected that does nothing.
 */
public class ActivityTabunganPenarikan extends AppCompatActivity implements RecyclerAdapterProduct.ContactsAdapterListener {

    private final static String TAG =    ActivityTabunganPenarikan.class.getSimpleName();
    /**
     * Holds the amount's digits with separators removed, refreshed on every key release in
     * txtNominal.
     */
    String nMutasi;
    private Button btnCari, btnQRCode, btnSimpan;
    //components
    private TextView txtNamaNasabah, txtSaldoAkhir;
    private EditText txtNominal;
    private EditText txtRekening;
    private MyApplication globalVariable;
    private SQLiteConfig sqLiteConfig;
    private SQLiteDB sqLiteDB;
    /**
     * MAC address of the receipt printer. CheckBTDevice and Print re-read it from MyApplication
     * first, so they use whatever value the application object holds at that moment.
     */
    private String IDPrinter;
    private MyApplication myApplication;

    /**
     * onActivityResult only acts on request code 0 (the picker screens), so the result of the
     * Bluetooth enable prompt is not handled.
     */
    private static final int REQUEST_ENABLE_BT = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabungan_penarikan);

        //find view by id components
        btnCari         = (Button)findViewById(R.id.btn_cari);
        btnQRCode         = (Button)findViewById(R.id.btn_qrcode);
        btnSimpan       = (Button)findViewById(R.id.btn_simpan);
        txtRekening     = (EditText) findViewById(R.id.txt_rekening);
        txtNominal      = (EditText) findViewById(R.id.txt_nominal);
        txtNamaNasabah  = (TextView) findViewById(R.id.txt_namanasabah);
        txtSaldoAkhir   = (TextView) findViewById(R.id.txt_saldoakhir);

        //menampilkan toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //menampilkan judul
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Penarikan");

        Intent intent = getIntent();
        // The account passed under "REKENING" prefills the field; when the extra is absent,
        // setText(null) leaves the field empty.
        final String rekening = intent.getStringExtra("REKENING");
        txtRekening.setText(rekening);

        sqLiteConfig = new SQLiteConfig(getApplicationContext());

        //printer setup
        globalVariable = (MyApplication) getApplicationContext();

        // Copies the configured printer MAC ("macaddress") into the application object, which
        // later Bluetooth checks read.
        sqLiteConfig = new SQLiteConfig(getApplicationContext());
        HashMap<String, String> user = sqLiteConfig.getPrinter();
        String idprinter = user.get("macaddress");
        globalVariable.setIDPrinter(idprinter);

        IDPrinter = globalVariable.getIDPrinter();

        // If Bluetooth is off, the system dialog asks the user to turn it on before any receipt
        // can be printed.
        if(!BluetoothAdapter.getDefaultAdapter().isEnabled())
        {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }

        // Opens an account picker with request code 0, so the chosen account comes back through
        // onActivityResult. Mode "F" uses the local DataTabungan list and every other mode uses
        // DataTabunganOnline.
        btnCari.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sqLiteConfig = new SQLiteConfig(getApplicationContext());
                HashMap<String, String> user = sqLiteConfig.getNotAdmin();
                String onoff = user.get("onoff");
                String b = onoff.trim();
                if(b.equals("F")){
                    Intent intent = new Intent(getApplicationContext(), DataTabungan.class);
                    startActivityForResult(intent, 0);
                } else{
                    Intent intent = new Intent(getApplicationContext(), DataTabunganOnline.class);
                    startActivityForResult(intent, 0);
                }
            }
        });

        // The QR picker exists only for offline mode "F"; in other modes the tap does nothing.
        btnQRCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sqLiteConfig = new SQLiteConfig(getApplicationContext());
                HashMap<String, String> user = sqLiteConfig.getNotAdmin();
                String onoff = user.get("onoff");
                String b = onoff.trim();
                if(b.equals("F")){
                    Intent intent = new Intent(getApplicationContext(), QRCodeTabunganPenarikan.class);
                    startActivityForResult(intent, 0);
                }
            }
        });

        nMutasi = txtNominal.getText().toString();

        txtNominal.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // This check comes before the ENTER check, so every key release, including
                // ENTER's, reformats the amount. Stripping non-digits and regrouping turns
                // "1250000" or "1,250,000" into "1,250,000" (grouping follows the default locale).
                // The amount must fit in an int (up to 2147483647); a longer digit run clears the
                // field.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    txtNominal      = (EditText)findViewById(R.id.txt_nominal);
                    nMutasi         = txtNominal.getText().toString().replaceAll("\\D+","");

                    // Nothing left after stripping, such as a cleared field: returning false lets
                    // the key take its default handling and leaves the text untouched.
                    if(nMutasi.isEmpty()){
                        return false;
                    }
                    int nominal;
                    try {
                        nominal      = Integer.valueOf(nMutasi).intValue();
                    } catch (NumberFormatException e) {
                        showToast("Nominal terlalu besar");
                        txtNominal.setText("");
                        return true;
                    }
                    String formattedNumber = String.format("%,d", nominal);

                    txtNominal      = (EditText)findViewById(R.id.txt_nominal);
                    txtNominal.setText(formattedNumber);
                    // Moves the cursor to the end so the next digit is appended after the
                    // regrouped text.
                    txtNominal.setSelection(txtNominal.getText().length());

                    return true;
                }

                // Only the ENTER down event gets here, because every up event already returned
                // above. The account is looked up in the local table whatever the mode.
                if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER){
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(txtNominal.getWindowToken(), 0);

                    sqLiteDB = new SQLiteDB(getApplicationContext());
                    final String rekening       = txtRekening.getText().toString();
                    HashMap<String,String> user = sqLiteDB.getTabungan(rekening);
                    String namaNasabah          = user.get("nama");
                    // Unknown account: onDisabledField clears both fields and disables Simpan.
                    // Returning false hands ENTER back to default handling.
                    if(namaNasabah == null){
                        showToast("Rekening yang anda masukan salah");
                        onDisabledField();
                        return false;
                    }

                    // The labels follow the typed account, which need not be the one picked.
                    txtNamaNasabah.setText(namaNasabah);
                    txtSaldoAkhir.setText(user.get("saldo"));
                    // The amount stays in its grouped form, e.g. "1,250,000", for the dialog;
                    // showConfirm converts it again when the user accepts.
                    final String nominal      = txtNominal.getText().toString();

                    // Either field empty means no dialog, only a toast. The amount check can
                    // trigger here because the account lookup already passed.
                    if(rekening.isEmpty() || nominal.isEmpty()){
                        showToast("Rekening atau Nominal Kosong");
                    } else{
                        showConfirm("Penarikan Tabungan...", "Anda yakin akan melanjutkan?"+
                                "\n\nRekening"+"  : "+rekening+
                                "\nNama"    +"      : "+namaNasabah+
                                "\nMutasi"  +"    : "+nominal
                        );
                    }

                    return true;
                }

                return false;
            }
        });

        // Tapping Simpan runs the same lookup and confirmation as pressing ENTER in the amount
        // field.
        btnSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sqLiteDB = new SQLiteDB(getApplicationContext());
                final String rekening       = txtRekening.getText().toString();
                HashMap<String,String> user = sqLiteDB.getTabungan(rekening);
                String namaNasabah          = user.get("nama");
                if(namaNasabah == null){
                    showToast("Rekening yang anda masukan salah");
                    onDisabledField();
                }

                txtNamaNasabah.setText(namaNasabah);
                txtSaldoAkhir.setText(user.get("saldo"));
                final String nominal      = txtNominal.getText().toString();

                if(rekening.isEmpty() || nominal.isEmpty()){
                    showToast("Rekening atau Nominal Kosong");
                } else{
                    showConfirm("Penarikan Tabungan...", "Anda yakin akan melanjutkan?"+
                            "\n\nRekening"+"  : "+rekening+
                            "\nNama"    +"      : "+namaNasabah+
                            "\nMutasi"  +"    : "+nominal
                    );
                }
            }
        });
    }

    /**
     * Sends the user to choose a printer when the configured one is not among the bonded devices.
     */
    private void PrinterList() {
        Intent intent = new Intent(this, ActivityPrintList.class);
        startActivity(intent);
    }

    /**
     * Returns "1" if any bonded device's address equals IDPrinter, otherwise "0". A null IDPrinter
     * never matches, and any exception while listing devices is logged and yields "0".
     */
    private String CheckBTDevice() {
        String text = "0";
        IDPrinter = globalVariable.getIDPrinter();
        try {
            Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice bt : pairedDevices) {
                    if(bt.getAddress().equals(IDPrinter)){
                        text = "1";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return text;
    }

    /**
     * Handles only picker results (code 0, RESULT_OK) carrying "REKENING". In mode "F" it fills
     * the name and balance and enables Simpan. In other modes it only focuses the account field.
     * If the lookup gives null values, isEmpty throws and the catch shows the same not-found
     * toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                // Keeps the soft keyboard open so the amount can be typed as soon as the picker
                // closes.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                String rekening  = data.getStringExtra("REKENING");
                txtRekening.setText(rekening);

                sqLiteDB = new SQLiteDB(getApplicationContext());
                sqLiteConfig = new SQLiteConfig(getApplicationContext());

                //add offline online
                try {
                    HashMap<String, String> user = sqLiteConfig.getNotAdmin();
                    String onoff = user.get("onoff");
                    String b = onoff.trim();
                    if (b.equals("F")) {
                        HashMap<String,String> users = sqLiteDB.getTabungan(rekening);

                        String namaNasabah      = users.get("nama");
                        String saldoSekarang    = users.get("saldo");

                        if(namaNasabah.isEmpty() || saldoSekarang.isEmpty()){
                            Toast.makeText(getApplicationContext(),"Data tidak ditemukan, silakan cek rekening anda!",
                                    Toast.LENGTH_LONG).show();
                        } else{
                            txtNamaNasabah  = (TextView) findViewById(R.id.txt_namanasabah);
                            txtSaldoAkhir   = (TextView) findViewById(R.id.txt_saldoakhir);
                            txtNamaNasabah.setText(namaNasabah);
                            txtSaldoAkhir.setText(saldoSekarang);
                            txtNominal.requestFocus();
                            btnSimpan.setEnabled(true);
                        }

                    } else {
                        txtRekening.requestFocus();
                    }
                } catch (Exception e) {
                    showToast("Data tidak ditemukan, silakan cek rekening anda!");
                }
            }
        }
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the confirm dialog. On "Ya", the transaction is rebuilt from the current fields
     * rather than from the text shown in the message. The grouped amount goes through
     * Utils.String2Number and back to a digit string b, the invoice number comes from
     * getFakturTabungan("MT", kodeao), and the savings type is fixed at "02". "Tidak" just closes
     * the dialog.
     */
    private void showConfirm(String title, String msg) {
        AlertDialog alertDialog = new AlertDialog.Builder(ActivityTabunganPenarikan.this)
                .setMessage(msg)
                .setTitle(title)
                .setCancelable(true)
                .setPositiveButton("Ya",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                sqLiteDB = new SQLiteDB(getApplicationContext());
                                sqLiteConfig = new SQLiteConfig(getApplicationContext());

                                String rekening = txtRekening.getText().toString();
                                int nominal = Utils.String2Number(txtNominal.getText().toString());
                                String b = Integer.toString(nominal);
                                String namaNasabah = txtNamaNasabah.getText().toString();
                                String alamatNasabah = "Alamat";
                                String jenisTabungan = "02";

                                HashMap<String, String> user = sqLiteConfig.getNotAdmin();
                                String kodeao = user.get("kodeao");
                                String cabang = user.get("cabangentry");
                                String petugas = user.get("username");
                                String kodeperusahaan = user.get("kodeperusahaan");
                                String onoff= user.get("onoff");

                                sqLiteDB = new SQLiteDB(getApplicationContext());
                                String faktur = sqLiteDB.getFakturTabungan("MT", kodeao);

                                // The name is appended with no separator, so a holder "NAMA" gives
                                // "PENARIKAN TUNAINAMA".
                                String keterangan = "PENARIKAN TUNAI"+namaNasabah;
                                Date today = new Date();
                                // Colons separate the date parts as well as the time parts in this
                                // stored timestamp.
                                SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
                                final String tanggal = format.format(today);

                                // If the printer is not paired, nothing is saved. The printer list
                                // opens instead, and the withdrawal has to be confirmed again
                                // afterwards.
                                if(CheckBTDevice().equals("0")){
                                    PrinterList();
                                } else{
                                    getPenarikan(faktur, rekening, namaNasabah, alamatNasabah, jenisTabungan,
                                            keterangan, b, tanggal, kodeao,
                                            kodeperusahaan, petugas, cabang
                                    );

                                    // Print runs on its own thread, so leaving the screen here
                                    // does not wait for the receipt to finish.
                                    onBackPressed();
                                }
                            }
                        })
                .setNegativeButton("Tidak",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();
    }

    /**
     * Picking a valid account enables Simpan again.
     */
    private void onDisabledField(){
        txtRekening.findFocus();
        txtRekening.setText("");
        txtNominal.setText("");
        // Simpan stays disabled until onActivityResult enables it after a successful pick.
        btnSimpan.setEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the home button is handled in onOptionsItemSelected; items from this menu fall
        // through to the default handling.
        getMenuInflater().inflate(R.menu.refresh, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves the withdrawal according to the "onoff" mode. "F" inserts the mutation row, recomputes
     * and stores the balance, then prints. "H" and unknown modes show a toast. Any exception,
     * including a missing balance or a non-numeric amount, ends in the "Data Kosong!" toast and a
     * log entry.
     */
    private void getPenarikan(String faktur, String rekening, String nama, String alamat, String kodejenis,
                              String keterangan, String nominal, String tanggal,
                              String kodeao, String kode_perusahaan, String petugas, String cabang){

        sqLiteDB = new SQLiteDB(getApplicationContext());
        sqLiteConfig = new SQLiteConfig(getApplicationContext());

        //add offline online
        try {
            HashMap<String, String> user = sqLiteConfig.getNotAdmin();
            String onoff = user.get("onoff");
            String b = onoff.trim();

            if (b.equals("F")) {
                //create value for insert
                sqLiteDB = new SQLiteDB(getApplicationContext());
                sqLiteDB.insertMutasiTabungan(faktur, rekening, nama, alamat, kodejenis, keterangan, nominal, tanggal, kodeao, cabang, petugas);

                //update table data tabungan
                // Decimals of the balance are kept.
                String saldoBaru = BigDecimal.valueOf(Double.parseDouble(sqLiteDB.getTabungan(rekening).get("saldo")))
                        .subtract(new BigDecimal(nominal)).stripTrailingZeros().toPlainString();

                // The balance above is worked out in BigDecimal. A stored 1500000.0 minus "250000"
                // gives 1250000.0, stripTrailingZeros turns it into 1.25E+6, and toPlainString
                // writes "1250000"; a stored 1500000.5 gives "1250000.5". The amount must be plain
                // digits for new BigDecimal, which the caller's Integer.toString guarantees.
                sqLiteDB.updateTabungan(rekening, saldoBaru);

                // The label still holds the balance read before this withdrawal, so the receipt's
                // opening balance is the pre-update value.
                String saldoAwal = txtSaldoAkhir.getText().toString();

                HashMap<String,String> print = sqLiteDB.getPrintMutasiTabungan(faktur);
                JSONObject object = new JSONObject(print);
                String struk = object.toString();

                Print(faktur, rekening, nama, saldoAwal, nominal, saldoBaru);
            } else if (b.equals("H")) {
                showToast("Maaf hibrid untuk sementara tidak bisa digunakan" +b);
            }  else if (b.equals("O")) {
                sqLiteDB = new SQLiteDB(getApplicationContext());

                Integer saldo = (int) Double.parseDouble(sqLiteDB.getTabungan(rekening).get("saldo"));
                Integer nominalTabungan = Integer.parseInt(nominal);
                Integer saldoBaru =  nominalTabungan + saldo;

                Date today = new Date();
                SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
                String inputTanggal = format.format(today);
                String inputFaktur = Integer.toString(saldoBaru);
                String inputRekening = Integer.toString(saldo);
            } else {
                showToast("Error settingan proses data online/offline" + b);
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Data Kosong!",
                    Toast.LENGTH_LONG).show();
            Log.e(TAG, "Error " + e);
        }
    }

    /**
     * Prints the receipt on a background thread because the socket connect and the writes block.
     * The text is sent as the platform's default-charset bytes. Each FAKTUR, REKENING and NAMA
     * line is a 14-character label plus an 18-wide padded value, which matches the 32-dash rule.
     * The amount lines are 18 characters of label and "Rp. " plus a 13-wide right-aligned value.
     */
    private void Print(final String faktur, final String rekening, final String customerName,
                       final String saldoAwal, final String mutasi, final String saldoAkhir) {

        final UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        IDPrinter = globalVariable.getIDPrinter();
        final String printerAddress = IDPrinter;

        new Thread(new Runnable() {
            public void run() {
                // Discovery is cancelled first because an ongoing Bluetooth scan slows or disturbs
                // a new connection.
                adapter.cancelDiscovery();

                final BluetoothDevice device = adapter.getRemoteDevice(printerAddress);

                BluetoothSocket socket = null;
                try {
                    // An insecure RFCOMM socket connects without needing an authenticated link key
                    // with the printer.
                    socket = device.createInsecureRfcommSocketToServiceRecord(uuid);
                    socket.connect();

                    Thread.sleep(1000);

                    OutputStream out = socket.getOutputStream();

                    // ESC/POS commands
                    byte[] align_center = new byte[]{0x1B, 0x61, 0x01};
                    byte[] align_left = new byte[]{0x1B, 0x61, 0x00};
                    byte[] font_regular = new byte[]{0x1B, 0x21, 0x00};
                    byte[] font_bold_underline = new byte[]{0x1B, 0x21, 0x20};

                    // The officer and company names are read on this worker thread, just before
                    // the header is written.
                    sqLiteConfig = new SQLiteConfig(getApplicationContext());
                    HashMap<String,String> admin = sqLiteConfig.getNotAdmin();
                    final String nama_petugas = admin.get("fullname");
                    final String namaperusahaan = admin.get("namaperusahaan");
                    String title = "#"+namaperusahaan+"#"+"\n\n";
                    final String tanggal = DateUtil.timeMilisToString(System.currentTimeMillis(), "dd-MM-yyyy / HH:mm:ss")+"\n";

                    out.write(align_center);
                    out.write(font_bold_underline);
                    out.write(title.getBytes());

                    out.write(align_center);
                    out.write(font_regular);
                    out.write(("PENARIKAN SIMPANAN" + "\n\n").getBytes());

                    String textPrinter = "--------------------------------"+"\n";
                    textPrinter += "FAKTUR      : "+Utils.RPad(faktur, 18, ' ')+"\n";
                    textPrinter += "REKENING    : "+Utils.RPad(rekening, 18, ' ')+"\n";
                    textPrinter += "NAMA        : "+Utils.RPad(customerName, 18,' ')+"\n";
                    textPrinter += "--------------------------------"+"\n";
                    textPrinter += "SALDO AWAL  : Rp. "+Utils.LPad(Utils.StringToCurrency(saldoAwal),13,' ')+"\n";
                    textPrinter += "MUTASI      : Rp. "+Utils.LPad(Utils.StringToCurrency(mutasi),13,' ')+"\n";
                    textPrinter += "SALDO AKHIR : Rp. "+Utils.LPad(Utils.StringToCurrency(saldoAkhir),13,' ')+"\n";
                    textPrinter += "--------------------------------"+"\n";
                    textPrinter += "DATE TIME "+tanggal+"\n";
                    textPrinter += "STRUK INI BUKTI YANG SAH DARI "+namaperusahaan+"\n";
                    textPrinter += "PETUGAS : "+nama_petugas+"\n";

                    out.write(align_left);
                    out.write(font_regular);
                    out.write(textPrinter.getBytes());

                    // Four line feeds after the last text advance the paper before the stream and
                    // socket close.
                    out.write("\n\n\n\n".getBytes());
                    out.close();
                    socket.close();

                    adapter.cancelDiscovery();

                } catch (IOException e) {
                    Utils.close(socket);
                    Log.e("","IOException");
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

    /**
     * Required by the listener interface and left with nothing to do.
     */
    @Override
    public void onContactSelected(Product contact) {

    }
}
