/*
 * Runs a cash deposit into a savings account: the user picks or types an account, enters an amount
 * and confirms, then the deposit is written to the local database and a receipt goes to a paired
 * Bluetooth printer. Account data arrives in one of two ways: from an Enter press in the account
 * field, or through onActivityResult after a list or QR screen started with request code 0
 * returns. The "onoff" value in the config decides the path: "F" uses the local SQLite tables, "H"
 * shows a message, "O" takes its own branch in getSetoran, and any other value shows an error
 * toast. showConfirm calls getSetoran only when CheckBTDevice finds the configured printer among
 * the bonded devices; getSetoran then updates the balance and hands the receipt to Print, which
 * runs on a background thread. These steps share the name and balance labels, the amount field and
 * the printer MAC held in MyApplication.
 */
package com.app.mtechpay_mars.activities;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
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
import com.app.mtechpay_mars.adapters.QRCodeTabunganSetoran;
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

/**
 * onContactSelected has an empty body, so selections from the product adapter have no effect on
 * this screen.
 */
public class ActivityTabunganSetoran extends AppCompatActivity implements RecyclerAdapterProduct.ContactsAdapterListener {

    private static final String TAG = ActivityTabunganSetoran.class.getSimpleName();
    private SQLiteDB sqLiteDB;
    private SQLiteConfig sqLiteConfig;
    private MyApplication globalVariable;

    /**
     * MAC address of the receipt printer, read from the config table in onCreate.
     */
    private String mac = null;
    /**
     * Printer MAC as held by MyApplication; CheckBTDevice and Print read it again from there
     * before each use.
     */
    private String IDPrinter;
    private Button btnCari, btnQRCode, btnSimpan;
    private EditText txtRekening, txtNominal;
    private TextView txtNamaNasabah, txtSaldoAkhir;
    private MyApplication myApplication;

    /**
     * Digits-only text of the amount, rewritten by the amount field's key listener on every key
     * release.
     */
    String nMutasi;

    /**
     * Request code for the system prompt that turns Bluetooth on; onActivityResult acts only on
     * code 0.
     */
    private static final int REQUEST_ENABLE_BT = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabungan_setoran);


        btnCari     = (Button) findViewById(R.id.btn_cari);
        btnQRCode   = (Button) findViewById(R.id.btn_qrcode);
        btnSimpan   = (Button) findViewById(R.id.btn_simpan);
        txtRekening = (EditText) findViewById(R.id.txt_rekening);
        txtNominal  = (EditText) findViewById(R.id.txt_nominal);
        txtNamaNasabah = (TextView) findViewById(R.id.txt_namanasabah);
        txtSaldoAkhir = (TextView) findViewById(R.id.txt_saldoakhir);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Setoran");


        Intent intent = getIntent();
        // An account number passed by the calling screen is placed in the field, but no lookup
        // runs until Enter is pressed or a pick returns.
        String paramRekening = intent.getStringExtra("REKENING");

        txtRekening.setText(paramRekening);


        sqLiteConfig = new SQLiteConfig(getApplicationContext());
        globalVariable = ((MyApplication)this.getApplicationContext());

        // The printer MAC goes through the application object, so the reads in CheckBTDevice and
        // Print see the same value set here.
        HashMap<String, String> dataPrinter = sqLiteConfig.getPrinter();

        mac = dataPrinter.get("macaddress");
        globalVariable.setIDPrinter(mac);
        IDPrinter = globalVariable.getIDPrinter();


        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // When Bluetooth is off the user is asked to enable it now, before any receipt has to be
        // printed.
        if(!mBluetoothAdapter.isEnabled()) {
            Intent enableBluetoothIntent = new Intent(android.bluetooth.BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBluetoothIntent, REQUEST_ENABLE_BT);
        }

        btnCari.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            sqLiteConfig = new SQLiteConfig(getApplicationContext());
            HashMap<String, String> dataOnOff = sqLiteConfig.getNotAdmin();
            String onoff = dataOnOff.get("onoff");
            // "F" opens the local account list and any other value opens the online list; both use
            // request code 0, so the chosen account is handled in onActivityResult.
            if (onoff.trim().equals("F"))
            {
                Intent requestIntent = new Intent(getApplicationContext(), DataTabungan.class);
                startActivityForResult(requestIntent, 0);
            }
            else
            {
                Intent requestIntent = new Intent(getApplicationContext(), DataTabunganOnline.class);
                startActivityForResult(requestIntent, 0);
            }
        }
    });

        btnQRCode.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                sqLiteConfig = new SQLiteConfig(getApplicationContext());
                HashMap<String, String> dataOnOff = sqLiteConfig.getNotAdmin();
                String onoff = dataOnOff.get("onoff");
                // QR scanning is offered only in "F" mode; in other modes the click does nothing.
                if (onoff.trim().equals("F")) {
                    Intent requestIntent = new Intent(getApplicationContext(), QRCodeTabunganSetoran.class);
                    startActivityForResult(requestIntent, 0);
                }
            }
        });

        txtRekening.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter runs the lookup; returning true consumes it, and
                // other keys return false so normal typing goes on.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    sqLiteDB = new SQLiteDB(getApplicationContext());
                    sqLiteConfig = new SQLiteConfig(getApplicationContext());
                    try {
                        HashMap<String, String> dataOnOff = sqLiteConfig.getNotAdmin();
                        // Here the "status" value decides: "O" shows a warning and any other value
                        // runs the lookup against the local table.
                        String onoff = dataOnOff.get("status");
                        String rekening = txtRekening.getText().toString();
                        if (onoff.trim().equals("O")) {
                            showToast("Status Aplikasi anda harusnya offline");
                        } else {

                            HashMap<String, String> dataTabungan = sqLiteDB.getTabungan(rekening);
                            final String nama = dataTabungan.get("nama");
                            final String saldo = dataTabungan.get("saldo");

                            // A null name or balance makes isEmpty throw, which lands in the catch
                            // below; empty strings take this branch. Both clear the inputs and
                            // disable saving.
                            if (nama.isEmpty() || saldo.isEmpty()) {
                                onDisabledField();
                                Toast.makeText(getApplicationContext(), "Data tidak ditemukan, silakan cek rekening anda!", Toast.LENGTH_LONG).show();
                            } else {
                                txtNamaNasabah = (TextView) findViewById(R.id.txt_namanasabah);
                                txtSaldoAkhir = (TextView) findViewById(R.id.txt_saldoakhir);

                                txtNamaNasabah.setText(nama);
                                txtSaldoAkhir.setText(saldo);
                                // Saving becomes possible only after a lookup that finds both
                                // fields; onDisabledField turns it off again.
                                btnSimpan.setEnabled(true);
                            }
                        }
                    }catch (Exception e) {
                        // Any failure, including a null config value, clears both inputs so a bad
                        // account cannot stay on screen.
                        onDisabledField();
                        showToast("Mohon Masukan Rekening Dengan Benar");
                    }
                    return true;
                }
                return false;
            }
        });

        // Only the initial text; the listener below replaces it on each key release.
        nMutasi = txtNominal.getText().toString();
        txtNominal.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Every key release, Enter included, reformats the field. This branch is tested
                // first, so the Enter branch sees only key-down events.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    txtNominal = (EditText) findViewById(R.id.txt_nominal);
                    // Drops every non-digit, including grouping separators added by an earlier
                    // reformat. For example "1,2345" becomes "12345".
                    nMutasi = txtNominal.getText().toString().replaceAll("\\D+","");

                    if (nMutasi.isEmpty()) {
                        // Returns false when no digits remain, for example after the last digit is
                        // deleted, so the key event keeps its default handling.
                        return false;
                    }

                    // More digits than an int holds are no amount: the field is cleared.
                    int mutasi;
                    try {
                        mutasi = Integer.valueOf(nMutasi);
                    } catch (NumberFormatException e) {
                        showToast("Nominal terlalu besar");
                        txtNominal.setText("");
                        return true;
                    }
                    // Groups digits with the default locale's separator. For example, with a comma
                    // locale, 12345 becomes "12,345".
                    String formattedFloat = String.format("%,d", mutasi);
                    txtNominal = (EditText) findViewById(R.id.txt_nominal);
                    txtNominal.setText(formattedFloat);
                    // Rewriting the text moves the cursor, so it is put back at the end for the
                    // next digit.
                    txtNominal.setSelection(txtNominal.getText().length());
                    return true;
                }
                else if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                // Enter hides the keyboard, looks the typed account up again in the local table,
                // and only then asks for confirmation.
                InputMethodManager imm = (InputMethodManager)getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtNominal.getWindowToken(),0);
                sqLiteDB = new SQLiteDB(getApplicationContext());
                String rekening = txtRekening.getText().toString();
                HashMap<String, String> dataTabungan = sqLiteDB.getTabungan(rekening);
                final String nama = dataTabungan.get("nama");

                // A lookup with no name clears both fields and returns false, so no dialog opens.
                if (nama == null)
                    {
                        showToast("Rekening yang anda masukan salah");
                        onDisabledField();
                        return false;
                    }
                // The labels follow the typed account, which need not be the one picked.
                txtNamaNasabah.setText(nama);
                txtSaldoAkhir.setText(dataTabungan.get("saldo"));
                final String namanasabah = txtNamaNasabah.getText().toString();
                final String nominal = txtNominal.getText().toString();

                    // The amount can still be empty when Enter is pressed before any digit has
                    // been typed.
                    if (rekening.isEmpty() || nominal.isEmpty())
                        {
                        showToast("Rekening atau Nominal Kosong");
                        }
                    else {
                        // The dialog shows the amount as formatted text; showConfirm parses it
                        // again when Ya is pressed.
                        showConfirm("Setoran Tabungan...", "Anda yakin akan melanjutkan?\n\nRekening  : "+rekening+"\nNama      : "+namanasabah+"\nMutasi    : "+nominal);
                        }
                    return true;
                }
                return false;
            }
        });

        btnSimpan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // Save repeats the same lookup and checks as the Enter path before opening the
                // same dialog.
                sqLiteDB = new SQLiteDB(getApplicationContext());
                String rekening = txtRekening.getText().toString();
                HashMap<String, String> dataTabungan = sqLiteDB.getTabungan(rekening);
                final String nama = dataTabungan.get("nama");

                 if (nama == null)
                    {
                         showToast("Rekening yang anda masukan salah");
                         onDisabledField();
                    }
                    txtNamaNasabah.setText(nama);
                    txtSaldoAkhir.setText(dataTabungan.get("saldo"));
                    final String namanasabah = txtNamaNasabah.getText().toString();
                    final String nominal = txtNominal.getText().toString();

                    if (rekening.isEmpty() || nominal.isEmpty())
                    {
                        showToast("Rekening atau Nominal Kosong");
                    }
                    else {
                        showConfirm("Setoran Tabungan...", "Anda yakin akan melanjutkan?\n\nRekening  : "+rekening+"\nNama      : "+namanasabah+"\nMutasi    : "+nominal);
                    }

                }
        });

    }

    @Override
    public void onContactSelected(Product product) {

    }

    /**
     * Starts the printer chooser without waiting for a result, so after a printer is picked the
     * user has to confirm the deposit again.
     */
    private void PrinterList()
    {
        Intent requestIntent = new Intent(this, ActivityPrintList.class);
        startActivity(requestIntent);
    }

    /**
     * Returns "1" when a bonded device's address equals the stored printer MAC, otherwise "0";
     * callers compare the strings.
     */
    private String CheckBTDevice()
    {
        String result = "0";
        Set<BluetoothDevice> listDevicesFound;
        IDPrinter = globalVariable.getIDPrinter();
        try {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            listDevicesFound = mBluetoothAdapter.getBondedDevices();
            if (listDevicesFound.size() > 0) {
                for (BluetoothDevice device : listDevicesFound) {
                    if (device.getAddress().equals(IDPrinter))
                        result = "1";
                    }
                }
            }catch (Exception ex) {
                ex.printStackTrace();
            }
        return result;
    }

    /**
     * Handles only request code 0 with RESULT_OK, which is the account list or QR screen returning
     * the chosen account under "REKENING".
     */
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        if (requestCode == 0){
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, "Bluetooth ON", Toast.LENGTH_SHORT).show();
                // Keeps the keyboard open so the amount can be typed right after an account is
                // picked.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                String noRek = result.getStringExtra("REKENING");
                txtRekening.setText(noRek);
                sqLiteDB = new SQLiteDB(getApplicationContext());
                sqLiteConfig = new SQLiteConfig(getApplicationContext());
            try
            {
                HashMap<String, String> dataOnOff = sqLiteConfig.getNotAdmin();
                String onoff = dataOnOff.get("onoff");
                // In "F" mode the labels are filled from the local table; in other modes focus
                // only moves to the account field, where Enter runs the lookup.
                if (onoff.trim().equals("F"))
                {

                    HashMap<String, String> dataTabungan = sqLiteDB.getTabungan(noRek);
                    final String nama = dataTabungan.get("nama");
                    final String saldo = dataTabungan.get("saldo");

                    // A missing name or balance throws here. The catch below says the account
                    // was not found.
                    if (nama.isEmpty() || saldo.isEmpty()) {
                        Toast.makeText(getApplicationContext(), "Data tidak ditemukan, silakan cek rekening anda!", Toast.LENGTH_LONG).show();
                    } else {
                        txtNamaNasabah = (TextView) findViewById(R.id.txt_namanasabah);
                        txtSaldoAkhir = (TextView) findViewById(R.id.txt_saldoakhir);

                        txtNamaNasabah.setText(nama);
                        // Unlike the Enter-key lookup, this path formats the balance through
                        // Utils.StringToCurrency before showing it.
                        txtSaldoAkhir.setText(Utils.StringToCurrency(saldo));

                        txtNominal.requestFocus();
                        btnSimpan.setEnabled(true);
                    }
                }
                else{
                    txtRekening.requestFocus();
                }
            }
            catch (Exception e){
                showToast("Data tidak ditemukan, silakan cek rekening anda!");
            }
        }
        }
    }

    private void showToast(String message) {
         Toast.makeText(getApplicationContext(),message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Ya builds and saves the deposit from the current screen state; Tidak only closes the dialog.
     */
    private void showConfirm(String title, String message) {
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
                                String sMutasi = txtNominal.getText().toString();
                                // The formatted amount, for example "12,345", becomes an int
                                // through Utils.String2Number and then a plain string such as
                                // "12345" for storage.
                                String mutasi = Integer.toString(Utils.String2Number(sMutasi));
                                String namaRekening = txtNamaNasabah.getText().toString();

                                HashMap<String, String> dataNotAdmin = sqLiteConfig.getNotAdmin();
                                String kodeao = dataNotAdmin.get("kodeao");
                                String cabangentry = dataNotAdmin.get("cabangentry");
                                String username = dataNotAdmin.get("username");
                                String kodePerusahaan = dataNotAdmin.get("kodeperusahaan");
                                String onoff = dataNotAdmin.get("onoff");
                                sqLiteDB = new SQLiteDB(getApplicationContext());

                                String prefixFaktur = "MT";

                                // The invoice number comes from the local database, built from the
                                // "MT" prefix and the officer code.
                                String faktur = sqLiteDB.getFakturTabungan(prefixFaktur,kodeao);

                                // The transaction code is fixed at "01", and the address saved
                                // with the record is the literal text "Alamat".
                                String kodeTransaksi = "01";

                                String alamat = "Alamat";
                                String keterangan = "SETORAN TUNAI "+namaRekening;

                                Date tgl = new Date();
                                // The stored timestamp puts colons between year, month and day as
                                // well as between the time fields.
                                SimpleDateFormat stf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
                                String tanggal = stf.format(tgl);

                                // Without the paired printer, let the user pick one first
                                if(CheckBTDevice().equals("0"))
                                    PrinterList();
                                else {
                                    getSetoran(faktur, rekening, namaRekening, alamat, kodeTransaksi, keterangan, mutasi, tanggal, kodeao, kodePerusahaan, username, cabangentry);
                                    // The screen closes right after getSetoran returns; printing
                                    // goes on in its own thread.
                                    ActivityTabunganSetoran.this.onBackPressed();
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
     * Clears both inputs and disables the save button. A valid account lookup enables it again.
     */
    private void onDisabledField() {
        txtRekening.findFocus();
        txtRekening.setText("");
        txtNominal.setText("");
        btnSimpan.setEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.refresh, menu);

        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Writes one deposit in the mode that "onoff" selects. Only "F" changes data and prints; the
     * other values either show a toast or run the "O" branch.
     */
    private void getSetoran(String faktur, String rekening, String nama, String alamat, String kodeTransaksi, String keterangan, String mutasi, String tanggal, String kodeao, String kodePerusahaan, String username, String cabangentry)
    {
        sqLiteDB = new SQLiteDB(getApplicationContext());
        sqLiteConfig = new SQLiteConfig(getApplicationContext());
    try {
        HashMap<String, String> dataOnOff = sqLiteConfig.getNotAdmin();
        String onoff = dataOnOff.get("onoff");
        if (onoff.trim().equals("F")) {
            sqLiteDB = new SQLiteDB(getApplicationContext());
            // The mutation row is inserted first, and the balance is then read back from the
            // account row and raised by the deposit.
            sqLiteDB.insertMutasiTabungan(faktur, rekening, nama, alamat, kodeTransaksi, keterangan, mutasi, tanggal, kodeao, cabangentry, username);
            HashMap<String, String> dataTabungan = sqLiteDB.getTabungan(rekening);
            String sSaldo = dataTabungan.get("saldo");
            // Decimals are kept. For example "250000.75" with mutasi "50000" gives 300000.75.
            String total = BigDecimal.valueOf(Double.parseDouble(sSaldo)).add(new BigDecimal(mutasi))
                    .stripTrailingZeros().toPlainString();

            sqLiteDB.updateTabungan(rekening, total);

            // The opening balance on the receipt comes from the balance label set by the last
            // lookup, not from the value just read.
            Print(faktur, rekening, nama, Integer.valueOf(Utils.String2Number(txtSaldoAkhir.getText().toString())).toString(), mutasi, total);
        }
        else
        {
         // "H" shows a message with the raw mode value appended and writes nothing.
         if (onoff.trim().equals("H"))
         {
            showToast("Maaf hibrid untuk sementara tidak bisa digunakan"+onoff.trim());
         }
            else {
                if (onoff.trim().equals("O")) {
                    sqLiteDB = new SQLiteDB(getApplicationContext());
                    HashMap<String, String> dataTabungan = sqLiteDB.getTabungan(rekening);
                    String sSaldo = dataTabungan.get("saldo");
                    int saldo = (int) Double.parseDouble(sSaldo);
                    Integer total = Integer.parseInt(mutasi) + saldo;

                    Date tgl = new Date();
                    SimpleDateFormat stf = new SimpleDateFormat("dd-MM-yyyy");
                    String tanggal2 = stf.format(tgl);

                    String saldoAkhir = Integer.toString(total);
                    String saldoAwal  = Integer.toString(saldo);
                } else {
                    showToast("Error settingan proses data online/offline" + onoff.trim());
                }
            }
        }
    }catch (Exception e){
        // Any exception from the config, the database or number parsing ends here with a toast and
        // a log line.
        Toast.makeText(getApplicationContext(), "Data Kosong!", Toast.LENGTH_LONG).show();
        Log.e(TAG, "Error " + e);
    }

    }

    /**
     * Prints the receipt over an RFCOMM socket on a new thread, so the connect and the writes do
     * not block the UI.
     */
    private void Print(final String Faktur, final String Rekening, final String Nama, final String SaldoAwal, final String Mutasi, final String SaldoAkhir)
    {
        final UUID SerialPortServiceClass_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        final BluetoothAdapter BA =BluetoothAdapter.getDefaultAdapter();

        IDPrinter = globalVariable.getIDPrinter();
        final String PrinterBsid = IDPrinter;

        new Thread(new Runnable() {
            public void run() {
                // Discovery is cancelled before connecting because an active discovery slows
                // Bluetooth connections.
                BA.cancelDiscovery();
                BluetoothDevice BD = BA.getRemoteDevice(PrinterBsid);

                BluetoothSocket BS = null;
                try {
                    BS = BD.createInsecureRfcommSocketToServiceRecord(SerialPortServiceClass_UUID);
                    BS.connect();
                    // Waits one second after connecting before the first write.
                    Thread.sleep(1000);
                    OutputStream OP = BS.getOutputStream();

                    // The four command arrays are written before each block to set the alignment
                    // and text size for what follows.
                    byte[] PRINTER_ALIGN_CENTER = new byte[] { 27, 97, 1 };
                    byte[] PRINTER_ALIGN_LEFT = new byte[] { 27, 97, 0 };
                    byte[] FONT_TYPE_NORMAL = new byte[] { 27, 33, 0 };
                    byte[] FONT_TYPE_TWICE = new byte[] { 27, 33, 32 };

                    sqLiteConfig = new SQLiteConfig(getApplicationContext());
                    HashMap<String, String> dataNotAdmin = sqLiteConfig.getNotAdmin();
                    String fullname = dataNotAdmin.get("fullname");
                    String namaperusahaan = dataNotAdmin.get("namaperusahaan");

                    // The company name from the config is printed as the header, between '#'
                    // marks.
                    String header = "#" + namaperusahaan + "#\n\n";
                    String date = DateUtil.timeMilisToString(System.currentTimeMillis(), "dd-MM-yyyy / HH:mm:ss") + "\n";

                    OP.write(PRINTER_ALIGN_CENTER);
                    OP.write(FONT_TYPE_TWICE);
                    OP.write(header.getBytes());
                    OP.write(PRINTER_ALIGN_CENTER);
                    OP.write(FONT_TYPE_NORMAL);
                    OP.write(("SETORAN SIMPANAN"+"\n\n").getBytes());


                    String text = "--------------------------------" + "\n";
                    // Each label is 14 characters and the value is padded to 18, which matches the
                    // 32-character dash lines.
                    text += "FAKTUR      : " + Utils.RPad(Faktur, 18, ' ') + "\n";
                    text += "REKENING    : " + Utils.RPad(Rekening, 18, ' ') + "\n";
                    text += "NAMA        : " + Utils.RPad(Nama, 18, ' ') + "\n";
                    text += "--------------------------------" + "\n";
                    // Amounts go through Utils.StringToCurrency and are left-padded to 13
                    // characters after an 18-character "Rp." label.
                    text += "SALDO AWAL  : Rp. " + Utils.LPad(Utils.StringToCurrency(SaldoAwal),13,' ') + "\n";
                    text += "MUTASI      : Rp. " + Utils.LPad(Utils.StringToCurrency(Mutasi), 13,' ') + "\n";
                    text += "SALDO AKHIR : Rp. " + Utils.LPad(Utils.StringToCurrency(SaldoAkhir), 13,' ') + "\n";
                    text += "--------------------------------" + "\n";
                    text += "DATE TIME "+date + "\n";
                    text += "STRUK INI BUKTI YANG SAH DARI "+namaperusahaan + "\n";
                    text += "PETUGAS : " +fullname + "\n";


                    OP.write(PRINTER_ALIGN_LEFT);
                    OP.write(FONT_TYPE_NORMAL);
                    OP.write(text.getBytes());
                    // Blank lines after the body move the paper on past the printed text.
                    OP.write("\n\n\n\n".getBytes());
                    OP.close();
                    BS.close();
                    BA.cancelDiscovery();
                } catch (IOException e) {
                    Utils.close(BS);
                    Log.e("",  "IOException");
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
