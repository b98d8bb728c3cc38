/*
 * Looks up a debtor's arrears in local SQLite data, shows them, and prints them as a receipt on a
 * paired Bluetooth printer. onCreate caches the printer MAC address from SQLiteConfig in the
 * MyApplication global. The search button opens DataDebitur only when the config field onoff is
 * "F", and the account number it returns drives onActivityResult, which fills the text views. The
 * print button opens a confirmation dialog whose Ya handler checks that the stored MAC is a bonded
 * device, then calls getCekTagihan, which re-reads the debtor and passes the values to Print.
 * Print writes the receipt over an RFCOMM socket on a new thread while the activity closes itself.
 */
package com.app.mtechpay_mars.activities;

import android.app.Activity;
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
import com.app.mtechpay_mars.adapters.DataDebitur;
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

/**
 * The looked-up values live only in the text views, which showConfirm and getCekTagihan read back
 * later. The adapter listener interface is met by an empty onContactSelected.
 */
public class ActivityKreditTagihan extends AppCompatActivity
        implements RecyclerAdapterProduct.ContactsAdapterListener {

    private static final String TAG = ActivityTabunganCekSaldo.class.getSimpleName();
    private Button btnCari, btnPrint;
    private SQLiteConfig sqLiteConfig;
    private SQLiteDB sqLiteDB;
    Context globalContext;
    private EditText txtRekening;
    private TextView txtNamaDebitur, txtAlamatDebitur, txtTPokok, txtTBunga, txtBakiDebet,txtSaldoAkhir;
    private MyApplication globalVariable;
    /**
     * MAC address of the chosen printer. It is set in onCreate and re-read from globalVariable in
     * CheckBTDevice and Print, so a printer chosen meanwhile in ActivityPrintList is picked up.
     */
    private  String IDPrinter;
    /**
     * Request code for the system enable-Bluetooth prompt. onActivityResult only acts on request
     * code 0, so the result of this prompt gets no handling here.
     */
    private static final int REQUEST_ENABLE_BT = 2;
    TableLayout tableLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kredit_tagihan);

        btnCari = findViewById(R.id.btn_cari);
        btnPrint = findViewById(R.id.btn_print);
        txtRekening = findViewById(R.id.txt_rekening);
        txtNamaDebitur = findViewById(R.id.txt_namadebitur);
        txtAlamatDebitur = findViewById(R.id.txt_alamatdebitur);
        txtTPokok = findViewById(R.id.txt_tpokok);
        txtTBunga = findViewById(R.id.txt_tmargin);
        txtBakiDebet = findViewById(R.id.txt_sisapokok);




        //Apply toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Tagihan");

        sqLiteConfig = new SQLiteConfig(getApplicationContext());

        //get & set globalvariable
        globalVariable = (MyApplication) getApplicationContext();
        // The printer MAC comes from the config table under the key "macaddress". If that key is
        // absent, null is stored globally and CheckBTDevice later returns "0", which sends the
        // user to the printer list.
        HashMap<String, String> printer = sqLiteConfig.getPrinter();
        String mac = printer.get("macaddress");
        globalVariable.setIDPrinter(mac);
        IDPrinter = globalVariable.getIDPrinter();



        //ini buat cek apakah bluetooth telah on
        if(!BluetoothAdapter.getDefaultAdapter().isEnabled()){
            Intent enableBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBT, REQUEST_ENABLE_BT );
        }

        //pilih rekening debitur melalui DataDebitur (mode offline)
        btnCari.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The onoff setting is read fresh on every tap, so a changed mode takes effect
                // without reopening the screen. Only "F" opens the debtor picker; any other value
                // makes the button do nothing.
                sqLiteConfig = new SQLiteConfig(getApplicationContext());
                String onoff = sqLiteConfig.getNotAdmin().get("onoff");
                if (onoff.trim().equals("F")) {
                    Intent i = new Intent(getApplicationContext(), DataDebitur.class);
                    startActivityForResult(i, 0);
                }
            }
        });

        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConfirm("Proses","Apa anda yakin akan melakukan proses print");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 0 is the DataDebitur picker started by btnCari. The picker must return the
        // account number in the "REKENING" extra.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                final String nomrek = data.getStringExtra("REKENING");
                txtRekening.setText(nomrek);


                sqLiteDB = new SQLiteDB(getApplicationContext());
                sqLiteConfig = new SQLiteConfig(getApplicationContext());

                String onoff;

                try {
                    onoff = sqLiteConfig.getNotAdmin().get("onoff");

                    if (onoff.trim().equals("F")) {

                        // The debtor row is fetched by the returned account number. Pokok and
                        // bunga are parsed and summed, so tpokok 150000 plus tbunga 25000 gives
                        // 175000.
                        HashMap<String, String> _debitur = sqLiteDB.getDebitur(nomrek);
                        String nama = _debitur.get("nama");
                        String alamat = _debitur.get("alamat");
                        String bakidebet = _debitur.get("bakidebet");
                        String kol = _debitur.get("kol");
                        String fr = _debitur.get("fr");
                        String tpokok = _debitur.get("tpokok");
                        String tbunga = _debitur.get("tbunga");
                        Integer totaltunggakan = Utils.String2Number(tpokok) + Utils.String2Number(tbunga);




                        // An empty nama or bakidebet means no matching debtor was found. If either
                        // value is null, isEmpty throws, and the catch below shows the same
                        // not-found message.
                        if (nama.isEmpty() || bakidebet.isEmpty()) {
                            Toast.makeText(getApplicationContext(), "Data tidak ditemukan, silakan cek rekening anda!", Toast.LENGTH_LONG).show();
                        } else {

                            txtNamaDebitur = findViewById(R.id.txt_namadebitur);
                            txtAlamatDebitur = findViewById(R.id.txt_alamatdebitur);
                            txtTPokok = findViewById(R.id.txt_tpokok);
                            txtTBunga = findViewById(R.id.txt_tmargin);
                            txtBakiDebet = findViewById(R.id.txt_sisapokok);


                            txtNamaDebitur.setText(nama);
                            txtAlamatDebitur.setText(alamat);
                            // Amounts are shown formatted through Utils.StringToCurrency.
                            // getCekTagihan later parses txtBakiDebet back from this formatted
                            // text instead of from the database.
                            txtTPokok.setText(Utils.StringToCurrency(tpokok));
                            txtTBunga.setText(Utils.StringToCurrency(tbunga));
                            txtBakiDebet.setText(Utils.StringToCurrency(bakidebet));






                            txtRekening.requestFocus();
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
    private void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the print confirmation dialog. Only the Ya button does any work; Tidak just dismisses
     * the dialog.
     */
    private void showConfirm(String title, String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(message).setTitle(title).setCancelable(true);
        dialog.setPositiveButton("Ya",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    sqLiteDB = new SQLiteDB(getApplicationContext());
                    sqLiteConfig = new SQLiteConfig(getApplicationContext());

                    // The receipt data is taken from the views as they stand. Nothing checks that
                    // a debtor was looked up first, so an empty form still reaches getCekTagihan.
                    final String rekening = txtRekening.getText().toString();
                    final String alamat = txtAlamatDebitur.getText().toString();
                    final String nama = txtNamaDebitur.getText().toString();
                    final String sisapokok = txtBakiDebet.getText().toString(); //sisa pokok


                    HashMap<String,String> notadmin = sqLiteConfig.getNotAdmin();
                    final String kodeao = notadmin.get("kodeao");
                    final String cabang = notadmin.get("cabangentry");
                    final String username = notadmin.get("username");
                    final String kodeperusahaan = notadmin.get("kodeperusahaan");
                    final String onoff = notadmin.get("onoff");

                    Date date = new Date();
                    SimpleDateFormat PREV_FORMAT = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
                    final String tanggal = PREV_FORMAT.format(date);

                    // If the stored MAC is not among the bonded devices, ActivityPrintList opens
                    // and nothing prints. Otherwise the receipt is sent and onBackPressed closes
                    // this screen at once, while Print's thread keeps writing in the background.
                    if (CheckBTDevice().equals("0")){
                        PrinterList();
                    }

                    else {
                        getCekTagihan(rekening, nama, alamat, sisapokok);
                        onBackPressed();
                    }
                }
            }
        );
        dialog.setNegativeButton("Tidak",
            new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
            }

        );

        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    /**
     * Resets the form by clearing the account field and disabling the print button.
     */
    private void onDisabledField() {

        txtRekening.findFocus();
        txtRekening.setText("");
        btnPrint.setEnabled(false);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh, menu);


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the toolbar's up arrow is handled here, by closing the screen. Items from the
        // refresh menu fall through to the default handling.
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        // back button
        onBackPressed();
        return true;
    }

    @Override
    public void onContactSelected(Product contact) {

    }

    /**
     * Chooses what to do from the onoff setting. "F" prints the debtor receipt, "H" and unknown
     * values show a toast, and "O" reads a savings balance. Any exception, such as a null onoff or
     * a parse failure, ends in the "Data Kosong!" toast plus a log entry.
     */
    private void getCekTagihan(String rekening, String nama, String alamat,String sisapokok) {

        sqLiteDB = new SQLiteDB(getApplicationContext());
        sqLiteConfig = new SQLiteConfig(getApplicationContext());
        String onoff;


        try {
            onoff = sqLiteConfig.getNotAdmin().get("onoff");

            if (onoff.trim().equals("F")) {
                final String rek = txtRekening.getText().toString(); //no.rek
                final String nam = txtNamaDebitur.getText().toString(); //nama
                final String alam = txtAlamatDebitur.getText().toString(); //alamat

                // The debtor row is read again, because plafond, kol and fr are never shown on
                // screen. Name and address still come from the views, while pokok and bunga come
                // from this row.
                HashMap<String, String> _debitur = sqLiteDB.getDebitur(rekening);
                String plafond = _debitur.get("plafond");
                String kol = _debitur.get("kol");
                String fr = _debitur.get("fr");
                Integer tpokok = Utils.String2Number(_debitur.get("tpokok"));
                Integer tbunga = Utils.String2Number(_debitur.get("tbunga"));
                Integer totaltunggakan = tpokok+tbunga;
                // Sisa pokok is parsed from the displayed, currency-formatted text that
                // onActivityResult wrote, not from the bakidebet column.
                Integer sspokok = Utils.String2Number(txtBakiDebet.getText().toString());

                // All numeric values travel to Print as plain digit strings, and Print formats
                // them again with StringToCurrency.
                Print(rek, nam, alam, plafond, kol, fr, tpokok.toString(), tbunga.toString(), totaltunggakan.toString(), sspokok.toString());



            } else if (onoff.trim().equals("H")) {
                showToast("Maaf hibrid untuk sementara tidak bisa digunakan" + onoff.trim());


            } else if (onoff.trim().equals("O")) {

                sqLiteDB = new SQLiteDB(getApplicationContext());

                // In mode "O" the saldo from getTabungan is truncated to an int, so 1250.75
                // becomes 1250. This branch prints no receipt.
                HashMap<String, String> _tabungan = sqLiteDB.getTabungan(rekening);
                double saldo = Double.parseDouble(_tabungan.get("saldo"));
                int nsaldo = (int) saldo;





                Date date = new Date();
                SimpleDateFormat PREV_FORMAT = new SimpleDateFormat("dd-MM-yyyy");
                String stanggal = PREV_FORMAT.format(date);


                final String sSaldo = Integer.toString(nsaldo); //getsaldo




            } else {
                showToast("Error settingan proses data online/offline" + onoff.trim());
            }

        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "Data Kosong!", Toast.LENGTH_LONG).show();
            Log.e(TAG, "Error " + ex);
        }
    }

    private void PrinterList(){
        // Opened with startActivity, not for a result, so after a printer is chosen the user has
        // to press print again.
        startActivity(new Intent(ActivityKreditTagihan.this,ActivityPrintList.class));
    }

    /**
     * Returns "1" when any bonded device's address equals IDPrinter exactly (case-sensitive
     * String.equals), and "0" otherwise. It also returns "0" when IDPrinter is null, no devices
     * are bonded, or reading the adapter throws.
     */
    private String CheckBTDevice(){
        String hasil = "0";
        IDPrinter = globalVariable.getIDPrinter();
        try {
            String IDPrintersub;
            BluetoothAdapter BTInfo = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = BTInfo.getBondedDevices();

            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    IDPrintersub = device.getAddress();//deviceHardwareAddress
                    if (IDPrintersub.equals(IDPrinter)) {
                        hasil = "1";
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return hasil;
    }

    /**
     * Formats and sends one receipt on a new thread, so socket connect and writes never block the
     * UI thread. Each argument is a ready string, and the currency values are formatted here.
     */
    private void Print(
            String txtrekening,
            String txtnama,
            String txtalamat,
            String txtplafond,
            String txtkol,
            String txtfr,
            String ttpokok,
            String ttbunga,
            String ttotaltunggakan,
            String tbakidebet)
    {
        // The RFCOMM service UUID that the printer socket connects to.
        final UUID SerialPortServiceClass_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        final BluetoothAdapter BA = BluetoothAdapter.getDefaultAdapter();
        IDPrinter=globalVariable.getIDPrinter();
        final String PrinterBsid = IDPrinter;

        Runnable r = new Runnable() {
            public void run() {
                // Discovery is cancelled before connecting because an ongoing discovery slows
                // RFCOMM connections on Android.
                BA.cancelDiscovery();
                BluetoothDevice Like = BA.getRemoteDevice(PrinterBsid);
                BluetoothSocket btsocket1 = null;
                try {

                    btsocket1 = Like.createInsecureRfcommSocketToServiceRecord(SerialPortServiceClass_UUID);

                    btsocket1.connect();
                    // Waits one second after connect before getting the output stream and writing.
                    Thread.sleep(1000);
                    OutputStream outputStream2 = btsocket1.getOutputStream();

                    //INISIASI SETTING
                    byte[] cc = new byte[]{0x1B, 0x21, 0x00};  // 0- normal size text
                    byte[] bb2 = new byte[]{0x1B, 0x21, 0x20}; // 2- bold with medium text
                    byte[] center = new byte[]{0x1B, 0x61, 0x01};
                    byte[] left = new byte[]{0x1B, 0x61, 0x00};

                    // Company name and officer name are read on this background thread for the
                    // header and footer lines.
                    sqLiteConfig = new SQLiteConfig(getApplicationContext());
                    HashMap<String, String> _notadmin = sqLiteConfig.getNotAdmin();
                    final String fullname = _notadmin.get("fullname");
                    final String namaperusahaan = _notadmin.get("namaperusahaan");

                    // The company name is wrapped in hashes and followed by a blank line, so "ABC"
                    // prints as "#ABC#".
                    String laporan = "#"+namaperusahaan+"#" + "\n\n";
                    String textdate = DateUtil.timeMilisToString(System.currentTimeMillis(), "dd-MM-yyyy / HH:mm:ss") + "\n";


                    // Each alignment and size setting is written just before the text it governs.
                    // The header gets center plus bb2, and the body switches to left plus cc.
                    outputStream2.write(center);
                    outputStream2.write(bb2);
                    outputStream2.write(laporan.getBytes());

                    outputStream2.write(center);
                    outputStream2.write(cc);
                    String tagihan = "INFO TAGIHAN ANDA" + "\n\n";
                    outputStream2.write(tagihan.getBytes());
                    String nama = "--------------------------------\n";
                    // Label plus ": " is 15 characters, and right-padding the value to 17 gives a
                    // 32-character line for values up to 17 long, matching the dash separators.
                    nama += "NAMA         : " + Utils.RPad(txtnama, 17, ' ') + "\n";
                    nama += "ALAMAT       : " + Utils.RPad(txtalamat, 17, ' ') + "\n";
                    nama += "REKENING     : " + Utils.RPad(txtrekening, 17, ' ') + "\n";
                    nama += "--------------------------------\n";
                    // The number rows use a 19-character prefix plus a value left-padded to 12, so
                    // amounts up to 12 characters line up at the right edge.
                    nama += "NPF          :     " + Utils.LPad(Utils.StringToCurrency(txtkol), 12, ' ') + "\n";
                    nama += "T. BULAN     :     " + Utils.LPad(Utils.StringToCurrency(txtfr), 12, ' ') + "\n";
                    nama += "--------------------------------\n";
                    nama += "PLAFOND      : Rp. "+ Utils.LPad(Utils.StringToCurrency(txtplafond), 12, ' ') + "\n";
                    nama += "T. POKOK     : Rp. "+ Utils.LPad(Utils.StringToCurrency(ttpokok), 12, ' ') + "\n";
                    nama += "T. MARGIN    : Rp. "+ Utils.LPad(Utils.StringToCurrency(ttbunga), 12, ' ') + "\n";
                    nama += "T. TUNGGAKAN : Rp. "+ Utils.LPad(Utils.StringToCurrency(ttotaltunggakan), 12, ' ') + "\n";
                    nama += "--------------------------------\n";
                    nama += "SISA POKOK   : Rp. "+ Utils.LPad(Utils.StringToCurrency(tbakidebet), 12, ' ') + "\n";
                    nama += "--------------------------------\n";
                    nama += "DATE TIME "+ textdate +"\n";
                    nama += "STRUK INI BUKTI YANG SAH DARI "+namaperusahaan+"\n";
                    nama += "PETUGAS : "+ fullname +"\n";
                    outputStream2.write(left);
                    outputStream2.write(cc);
                    outputStream2.write(nama.getBytes());
                    // The extra line feeds push the last text line clear of the print head.
                    outputStream2.write("\n".getBytes());
                    outputStream2.write("\n".getBytes());
                    outputStream2.write("\n".getBytes());
                    outputStream2.write("\n".getBytes());
                    // The stream and socket are closed only after every write has finished.
                    // Closing either one earlier would cut the receipt short.
                    outputStream2.close();

                    btsocket1.close();
                    BA.cancelDiscovery();


                } catch (IOException e) {
                    // On an I/O failure the socket is closed through Utils.close. If socket
                    // creation itself failed, btsocket1 is still null at that point.
                    Utils.close(btsocket1);
                    Log.e("", "IOException");
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }


            }
        };

        Thread t = new Thread(r);
        t.start();


    }


}
