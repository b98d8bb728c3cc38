/*
 * Records a loan instalment for the debtor picked from DataDebitur and prints its receipt over
 * Bluetooth. onCreate wires the views, puts the stored printer MAC address into the shared
 * application object and asks for Bluetooth to be turned on. The search result comes back through
 * onActivityResult, which prefills the debtor and the instalment fields. The save button checks
 * the account and the total, then opens showConfirm. Its "Ya" button checks that the printer is
 * bonded before calling getAngsuran, which writes the row and the new balance and hands the
 * figures to Print's background thread. The onoff mode from SQLiteConfig decides whether search
 * and save do anything.
 */
package com.app.mtechpay_mars.activities;

import android.app.Activity;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.mtechpay_mars.R;
import com.app.mtechpay_mars.adapters.DataDebitur;
import com.app.mtechpay_mars.adapters.RecyclerAdapterProduct;
import com.app.mtechpay_mars.dbconfig.SQLiteConfig;
import com.app.mtechpay_mars.dbconfig.SQLiteDB;
import com.app.mtechpay_mars.fragments.FragmentAngsuran;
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
 * Instalment screen: picks a debtor, takes pokok, jasa and denda (prefilled from the debtor),
 * confirms, then in "F" mode saves the instalment, lowers the baki debet by the pokok and prints a
 * receipt on the stored Bluetooth printer.
 */
public class ActivityKreditAngsuran extends AppCompatActivity implements RecyclerAdapterProduct.ContactsAdapterListener {

    /**
     * Log tag used when getAngsuran catches an exception.
     */
    private static final String TAG = ActivityKreditAngsuran.class.getSimpleName();
    /**
     * Both database helpers are built again by each handler just before use instead of being kept
     * from onCreate.
     */
    private SQLiteDB sqLiteDB;
    private SQLiteConfig sqLiteConfig;
    /**
     * The application object; CheckBTDevice and Print read the printer address back from it each
     * time instead of trusting IDPrinter.
     */
    private MyApplication globalVariable;
    /**
     * MAC address of the stored printer, refreshed from globalVariable in CheckBTDevice and Print.
     */
    private String IDPrinter;
    private Button btnCari, btnSimpan;
    private EditText txtRekening, txtPokok, txtBunga, txtDenda;
    private TextView txtNamaDebitur, txtAlamatDebitur, txtBakiDebet;
    /**
     * Request code for the enable-Bluetooth prompt; onActivityResult acts only on code 0, so the
     * prompt's answer is never read here.
     */
    private static final int REQUEST_ENABLE_BT = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kredit_angsuran);

        btnCari = findViewById(R.id.btn_cari);
        btnSimpan = findViewById(R.id.btn_simpan);
        txtRekening = findViewById(R.id.txt_rekening);
        txtNamaDebitur = findViewById(R.id.txt_namadebitur);
        txtAlamatDebitur = findViewById(R.id.txt_alamatdebitur);
        txtBakiDebet = findViewById(R.id.txt_sisapokok);
        txtPokok = findViewById(R.id.txt_pokok);
        txtBunga = findViewById(R.id.txt_bunga);
        txtDenda = findViewById(R.id.txt_denda);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Angsuran");

        sqLiteConfig = new SQLiteConfig(getApplicationContext());
        globalVariable = (MyApplication) getApplicationContext();
        // Copies the macaddress column of the printer row, as updatePrinter last stored it, into
        // the application object on every opening of this screen.
        globalVariable.setIDPrinter(sqLiteConfig.getPrinter().get("macaddress"));
        IDPrinter = globalVariable.getIDPrinter();

        // The prompt does not block; the listeners below are set up whether or not the user
        // agrees.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            Intent enableBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBT, REQUEST_ENABLE_BT);
        }

        btnCari.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sqLiteConfig = new SQLiteConfig(getApplicationContext());
                // In any mode other than "F" the search button does nothing.
                String onoff = sqLiteConfig.getNotAdmin().get("onoff");
                if (onoff.trim().equals("F")) {
                    Intent i = new Intent(getApplicationContext(), DataDebitur.class);
                    // Request code 0 is the only one onActivityResult handles, which fills the
                    // screen from the picked account.
                    startActivityForResult(i, 0);
                }
            }
        });

        btnSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sqLiteDB = new SQLiteDB(getApplicationContext());
                String rekening = txtRekening.getText().toString();
                // The on-screen total leaves out the administration fee; for pokok 100000, bunga
                // 15000 and denda 5000 it is 120000.
                int total = Utils.String2Number(txtPokok.getText().toString())
                        + Utils.String2Number(txtBunga.getText().toString())
                        + Utils.String2Number(txtDenda.getText().toString());

                // The account must exist in the debtor table (its nama is not null) before the
                // total is even checked.
                if (sqLiteDB.getDebitur(rekening).get("nama") == null) {
                    showToast("Rekening yang anda masukan salah");
                } else if (total == 0) {
                    showToast("Rekening atau Nominal Kosong");
                } else {
                    // The dialog only shows the figures; the "Ya" handler reads all fields again
                    // when pressed.
                    showConfirm("Angsuran Kredit...", "Anda yakin akan melanjutkan?\n\nRekening  : " + rekening
                            + "\nNama      : " + txtNamaDebitur.getText().toString()
                            + "\nAngsuran  : " + Utils.StringToCurrency(Integer.toString(total)));
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the DataDebitur pick (request code 0) fills the screen.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            // DataDebitur returns the chosen account number in the REKENING extra.
            String rekening = data.getStringExtra("REKENING");
            txtRekening.setText(rekening);
            sqLiteDB = new SQLiteDB(getApplicationContext());
            HashMap<String, String> debitur = sqLiteDB.getDebitur(rekening);
            if (debitur.get("nama") == null) {
                showToast("Data tidak ditemukan, silakan cek rekening anda!");
            } else {
                txtNamaDebitur.setText(debitur.get("nama"));
                txtAlamatDebitur.setText(debitur.get("alamat"));
                // The balance is shown formatted as currency, but pokok, bunga and denda get plain
                // integer text, which the save path parses with Utils.String2Number.
                txtBakiDebet.setText(Utils.StringToCurrency(Integer.toString(angka(debitur.get("bakidebet")))));
                txtPokok.setText(Integer.toString(angka(debitur.get("angsuranpokok"))));
                txtBunga.setText(Integer.toString(angka(debitur.get("angsuranbunga"))));
                txtDenda.setText(Integer.toString(angka(debitur.get("angsurandenda"))));
                txtPokok.requestFocus();
            }
        }
    }

    // Nilai angsuran yang belum diisi (null) dihitung 0
    private static int angka(String nilai) {
        // Decimal text is truncated toward zero, so "125000.75" gives 125000; text that is not a
        // number throws NumberFormatException, which getAngsuran's catch turns into the "Data
        // Kosong!" toast.
        return nilai == null ? 0 : (int) Double.parseDouble(nilai);
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The instalment is saved only on "Ya", and only with the stored printer bonded.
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
                                String nama = txtNamaDebitur.getText().toString();
                                String alamat = txtAlamatDebitur.getText().toString();
                                int pokok = Utils.String2Number(txtPokok.getText().toString());
                                int bunga = Utils.String2Number(txtBunga.getText().toString());
                                int denda = Utils.String2Number(txtDenda.getText().toString());

                                // Officer code, branch and username of the registered officer are
                                // stored with the instalment.
                                HashMap<String, String> notadmin = sqLiteConfig.getNotAdmin();
                                String kodeao = notadmin.get("kodeao");
                                String cabangentry = notadmin.get("cabangentry");
                                String username = notadmin.get("username");

                                // The receipt number comes from getFakturAngsuran with prefix "AG"
                                // and the officer's kodeao, and is reserved before the printer
                                // check.
                                String faktur = sqLiteDB.getFakturAngsuran("AG", kodeao);
                                // The stored time uses this pattern in local time, which differs
                                // from the dd-MM-yyyy / HH:mm:ss line printed on the receipt.
                                String tanggal = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").format(new Date());

                                // Without the paired printer, let the user pick one first
                                if (CheckBTDevice().equals("0")) {
                                    // On this path nothing is saved; after choosing a printer the
                                    // user must press the save button again.
                                    PrinterList();
                                } else {
                                    getAngsuran(faktur, rekening, nama, alamat, pokok, bunga, denda, tanggal, kodeao, cabangentry, username);
                                    // The screen closes right after getAngsuran returns, even when
                                    // it only showed an error toast, while printing goes on in its
                                    // own thread.
                                    onBackPressed();
                                }
                            }
                        })
                .setNegativeButton("Tidak",
                        new DialogInterface.OnClickListener() {
                            // "Tidak" only dismisses the dialog; nothing is saved.
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();
    }

    /**
     * "F" saves the instalment, lowers the baki debet by the pokok and prints.
     */
    private void getAngsuran(String faktur, String rekening, String nama, String alamat, int pokok, int bunga, int denda,
                             String tanggal, String kodeao, String cabangentry, String username) {
        sqLiteDB = new SQLiteDB(getApplicationContext());
        sqLiteConfig = new SQLiteConfig(getApplicationContext());
        try {
            String onoff = sqLiteConfig.getNotAdmin().get("onoff");
            // Only mode "F" writes anything; "H" and any other value just show a toast with the
            // mode appended.
            if (onoff.trim().equals("F")) {
                HashMap<String, String> debitur = sqLiteDB.getDebitur(rekening);
                // The administration fee comes from the debtor row, not from the screen, so the
                // stored total can exceed the confirmed one: pokok 100000, bunga 15000, denda 5000
                // and administrasi 2500 give 122500 against the 120000 shown.
                int administrasi = angka(debitur.get("angsuranadministrasi"));
                Integer total = pokok + bunga + administrasi + denda;
                // The instalment number angsuranke is stored exactly as the debtor row holds it.
                sqLiteDB.insertAngsuran(faktur, rekening, nama, alamat, debitur.get("angsuranke"),
                        Integer.toString(pokok), Integer.toString(bunga), Integer.toString(administrasi),
                        Integer.toString(denda), total.toString(), tanggal, kodeao, cabangentry, username);

                // Only the principal lowers the balance; for a balance of 1000000 and pokok 100000
                // the new baki debet is 900000, and bunga, administrasi and denda leave it
                // unchanged.
                Integer bakidebet = angka(debitur.get("bakidebet")) - pokok;
                sqLiteDB.updateDebitur(rekening, bakidebet.toString());

                // Printing starts only after the insert and the update succeed, and the receipt
                // shows the new balance.
                Print(faktur, rekening, nama, Integer.toString(pokok), Integer.toString(bunga), Integer.toString(denda),
                        total.toString(), bakidebet.toString());
            } else if (onoff.trim().equals("H")) {
                showToast("Maaf hibrid untuk sementara tidak bisa digunakan" + onoff.trim());
            } else {
                showToast("Error settingan proses data online/offline" + onoff.trim());
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Data Kosong!", Toast.LENGTH_LONG).show();
            Log.e(TAG, "Error " + e);
        }
    }

    private void PrinterList() {
        // Opens the printer list so the user can choose a device.
        startActivity(new Intent(this, ActivityPrintList.class));
    }

    /**
     * "1" when the stored printer is among the bonded devices, else "0".
     */
    private String CheckBTDevice() {
        // Stays "0" when no bonded device matches or when reading the bonded devices throws.
        String hasil = "0";
        IDPrinter = globalVariable.getIDPrinter();
        try {
            Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
            // Every bonded device is checked with no early exit; one address match is enough for
            // "1".
            for (BluetoothDevice device : pairedDevices) {
                if (device.getAddress().equals(IDPrinter)) {
                    hasil = "1";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasil;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The refresh item inflated here falls through to super, because onOptionsItemSelected
        // only handles the home arrow.
        getMenuInflater().inflate(R.menu.refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onContactSelected(Product product) {
    }

    /**
     * Prints the instalment receipt, with the Angsuran tab's receipt body, on its own thread.
     */
    private void Print(final String Faktur, final String Rekening, final String Nama, final String Pokok, final String Bunga,
                       final String Denda, final String Total, final String BakiDebet) {
        final UUID SerialPortServiceClass_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        final BluetoothAdapter BA = BluetoothAdapter.getDefaultAdapter();
        // Also refreshes the IDPrinter field, and the thread uses this final copy.
        final String PrinterBsid = IDPrinter = globalVariable.getIDPrinter();

        new Thread(new Runnable() {
            public void run() {
                // Discovery is cancelled before connecting because an ongoing scan slows RFCOMM
                // connections.
                BA.cancelDiscovery();
                BluetoothSocket socket = null;
                try {
                    // Opens an RFCOMM socket to the stored address using the UUID above; connect
                    // blocks, which is why this runs off the main thread.
                    socket = BA.getRemoteDevice(PrinterBsid).createInsecureRfcommSocketToServiceRecord(SerialPortServiceClass_UUID);
                    socket.connect();
                    // Waits one second after connecting before the first write.
                    Thread.sleep(1000);
                    OutputStream os = socket.getOutputStream();

                    // Officer name and company name are read on this thread for the header and the
                    // receipt body.
                    HashMap<String, String> admin = new SQLiteConfig(getApplicationContext()).getNotAdmin();
                    String Petugas = admin.get("fullname");
                    String Koperasi = admin.get("namaperusahaan");

                    os.write(new byte[]{0x1B, 0x61, 0x01}); //Center Justify
                    os.write(new byte[]{0x1B, 0x21, 0x20}); //Double Width
                    os.write(("#" + Koperasi + "#" + "\n\n").getBytes());
                    os.write(new byte[]{0x1B, 0x21, 0x00}); //Font Normal
                    os.write(("ANGSURAN PINJAMAN" + "\n\n").getBytes());

                    // The body text comes from FragmentAngsuran.receiptBody, so both screens print
                    // the same layout, with the print time as the date line.
                    String text = FragmentAngsuran.receiptBody(Faktur, Rekening, Nama, Pokok, Bunga, Denda, Total, BakiDebet,
                            DateUtil.timeMilisToString(System.currentTimeMillis(), "dd-MM-yyyy / HH:mm:ss") + "\n", Koperasi, Petugas);

                    os.write(new byte[]{0x1B, 0x61, 0x00}); //Left Justify
                    os.write(text.getBytes());
                    // Four blank lines are fed after the body.
                    os.write("\n\n\n\n".getBytes());
                    os.close();
                    socket.close();
                    BA.cancelDiscovery();
                } catch (IOException e) {
                    // When the print fails, only the socket is closed and the error logged; the
                    // instalment and new balance are already stored and the user sees nothing.
                    Utils.close(socket);
                    Log.e("", "IOException");
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
