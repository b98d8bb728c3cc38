/*
 * Records a cash deposit to an account in the local SQLite store and then opens a print screen for
 * it. The search button opens DataTabungan for a result, and onActivityResult fills in the
 * account, name and balance. Pressing Enter in the amount field looks the typed account up again
 * and asks for confirmation. Confirming builds the record from the user settings and a new faktur,
 * and getSetoran stores it, updates the balance and hands off to ActivityPrint. The handlers often
 * replace the sqLiteDB and sqLiteConfig fields with new instances and re-find the views.
 */
package com.app.mtechpay_mars.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.app.mtechpay_mars.adapters.RecyclerAdapterProduct;
import com.app.mtechpay_mars.dbconfig.SQLiteConfig;
import com.app.mtechpay_mars.dbconfig.SQLiteDB;
import com.app.mtechpay_mars.models.Product;
import com.app.mtechpay_mars.utilities.Utils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class ActivityTabunganPrintUlang extends AppCompatActivity implements RecyclerAdapterProduct.ContactsAdapterListener
{
    private static final String TAG = ActivityTabunganPrintUlang.class.getSimpleName();
    private EditText txtRekening,txtNominal;
    private TextView txtNamaNasabah,txtSaldoAkhir;
    private Button btnCari,btnSimpan;
    private SQLiteDB sqLiteDB;
    private SQLiteConfig sqLiteConfig;
    /**
     * Holds only the digits of the amount field, and the key listener refreshes it on every key
     * release.
     */
    String nMutasi;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabungan_setoran);

        btnCari         = (Button) findViewById(R.id.btn_cari);
        btnSimpan       = (Button) findViewById(R.id.btn_simpan);
        txtRekening     = (EditText) findViewById(R.id.txt_rekening);
        txtNominal      = (EditText) findViewById(R.id.txt_nominal);
        txtNamaNasabah  = (TextView) findViewById(R.id.txt_namanasabah);
        txtSaldoAkhir   = (TextView) findViewById(R.id.txt_saldoakhir);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle("Setoran");

        // The mode is read from the settings on each click. Only mode "F" starts DataTabungan,
        // with request code 0, which onActivityResult matches; in any other mode the click does
        // nothing.
        btnCari.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                sqLiteConfig = new SQLiteConfig(getApplicationContext());
                HashMap<String, String> user = sqLiteConfig.getNotAdmin();
                String onoff      = user.get("onoff");
                if (!onoff.trim().equals("F")){

                }else{
                    Intent intent = new Intent(getApplicationContext(), DataTabungan.class);
                    startActivityForResult(intent, 0);
                }
            }
        });

        // This runs at creation, before any typing, so it holds the layout's initial text until
        // the key listener overwrites it.
        nMutasi = txtNominal.getText().toString();

        txtNominal.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Every key release reformats the field, Enter included. Removing all non-digits
                // first drops the separators from the last pass: typing 5 after "1,234" gives
                // "12345", which is shown as "12,345".
                if ((event.getAction() == KeyEvent.ACTION_UP)) {
                    // reformat the typed amount with thousands separators
                    txtNominal = (EditText) findViewById(R.id.txt_nominal);
                    nMutasi = txtNominal.getText().toString().replaceAll("\\D+", "");
                    // When no digits are left, the key is not consumed and the field stays as it
                    // is.
                    if (nMutasi.isEmpty()) {
                        return false;
                    }else{
                        // More than 2147483647 is no amount: the field is cleared. "%,d" uses the
                        // default locale's grouping, e.g. 1234567 becomes "1,234,567" in an
                        // English locale.
                        String formatted;
                        try {
                            formatted = String.format("%,d", Integer.valueOf(nMutasi));
                        } catch (NumberFormatException e) {
                            showToast("Nominal terlalu besar");
                            txtNominal.setText("");
                            return true;
                        }
                        txtNominal = (EditText) findViewById(R.id.txt_nominal);
                        txtNominal.setText(formatted);
                        // setText moves the cursor back to the start, so it is put at the end
                        // again to let typing continue.
                        txtNominal.setSelection(txtNominal.getText().length());


                    }
                    return true;
                }else if((event.getAction() == KeyEvent.ACTION_DOWN) && keyCode == KeyEvent.KEYCODE_ENTER){
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(txtNominal.getWindowToken(), 0);

                    sqLiteDB 	  = new SQLiteDB(getApplicationContext());

                    String rekening = txtRekening.getText().toString();
                    HashMap<String, String> aRekening = sqLiteDB.getTabungan(rekening);
                    String aNama    = aRekening.get("nama");
                    // A missing "nama" in the lookup result counts as an unknown account.
                    if(aNama == null){
                        showToast("Rekening yang anda masukan salah");
                        // Clears both input fields and disables the save button.
                        onDisabledField();
                        return false;
                    }else{
                        // The labels follow the typed account, which need not be the one picked.
                        txtNamaNasabah.setText(aNama);
                        txtSaldoAkhir.setText(aRekening.get("saldo"));
                        String NamaNasabah  = txtNamaNasabah.getText().toString();

                        String transStr 		= txtNominal.getText().toString();


                        // The amount in the dialog is the formatted text, separators included, and
                        // it is parsed again only after "Ya" is pressed.
                        if(!rekening.isEmpty() && !transStr.isEmpty()){
                            showConfirm("Setoran Tabungan...", "Anda yakin akan melanjutkan?" +
                                    "\n\nRekening  : " + rekening +
                                    "\nNama      : " + NamaNasabah +
                                    "\nMutasi    : " + transStr);
                        }else{
                            showToast("Rekening atau Nominal Kosong");
                        }
                    }
                    // Enter is consumed whether or not the dialog was shown.
                    return true;
                }
                // Any other key-down is not consumed, so the field handles it as usual.
                return false;
            }
        });


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only the result from the btnCari request is handled, and only when it returns RESULT_OK.
        if(requestCode == 0){
            if(resultCode == RESULT_OK){
                // Keeps the soft keyboard open so the amount can be typed right after an account
                // is picked.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                String message      = intent.getStringExtra("REKENING");
                txtRekening.setText(message);
                sqLiteDB 	  = new SQLiteDB(getApplicationContext());
                sqLiteConfig = new SQLiteConfig(getApplicationContext());
                try {
                    HashMap<String, String> user = sqLiteConfig.getNotAdmin();
                    String onoff = user.get("onoff");
                    // Only mode "F" looks the account up; any other mode just returns focus to the
                    // account field.
                    if(onoff.trim().equals("F")) {
                        HashMap<String, String> aRekening = sqLiteDB.getTabungan(message);
                        String aNama = aRekening.get("nama");
                        String aSaldo = aRekening.get("saldo");
                        // A missing name or balance throws here, and the catch below says the
                        // account was not found, leaving the fields as they were.
                        if (!aNama.isEmpty() && !aSaldo.isEmpty()) {
                            txtNamaNasabah = (TextView) findViewById(R.id.txt_namanasabah);
                            txtSaldoAkhir  = (TextView) findViewById(R.id.txt_saldoakhir);
                            txtNamaNasabah.setText(aNama);
                            txtSaldoAkhir.setText(aSaldo);
                            txtNominal.requestFocus();
                        } else {
                            Toast.makeText(getApplicationContext(), "Data tidak ditemukan, silakan cek rekening anda!", Toast.LENGTH_LONG).show();
                        }
                    }else{
                        txtRekening.requestFocus();
                    }
                }catch(Exception e){
                    showToast("Data tidak ditemukan, silakan cek rekening anda!");
                }

            }
        }
    }

    private void showToast(String message){
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a cancelable yes/no dialog. Only "Ya" leads to getSetoran, while "Tidak" just closes
     * the dialog.
     */
    private void showConfirm(String title, String message){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)

                .setTitle(title)
                .setCancelable(true)
                .setPositiveButton("Ya",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                sqLiteDB 	  = new SQLiteDB(getApplicationContext());
                                sqLiteConfig = new SQLiteConfig(getApplicationContext());
                                String nomorrek  = txtRekening.getText().toString();
                                // The displayed amount, separators included, goes through
                                // Utils.String2Number and back to a decimal string, which
                                // getSetoran later adds to the balance.
                                String Mutasistr = Integer.toString(Utils.String2Number(txtNominal.getText().toString()));
                                String namaNasabah = txtNamaNasabah.getText().toString();
                                HashMap<String, String> dataNotAdmin = sqLiteConfig.getNotAdmin();
                                String kodeao  = dataNotAdmin.get("kodeao");
                                String cabang  = dataNotAdmin.get("cabangentry");
                                String username = dataNotAdmin.get("username");
                                String perusahaan   = dataNotAdmin.get("kodeperusahaan");
                                String onoff        = dataNotAdmin.get("onoff");
                                sqLiteDB 	  = new SQLiteDB(getApplicationContext());
                                // The faktur from getFakturTabungan keys both the inserted
                                // mutation and the print record fetched later in getSetoran.
                                String faktur       = sqLiteDB.getFakturTabungan("MT",cabang);
                                String keterangan   = "SETORAN TUNAI "+namaNasabah;
                                Date date 		= new Date();
                                // Colons also separate the date parts, and HH is the 24-hour
                                // field: an afternoon time is written as 14:05:09.
                                String datetimenew 	= new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").format(date);
                                // "Alamat" and "01" are fixed values passed as the address and
                                // transaction type.
                                getSetoran(faktur, nomorrek, namaNasabah, "Alamat", "01", keterangan, Mutasistr, datetimenew,kodeao,perusahaan,username,cabang);
                            }
                        })
                .setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).show();
    }

    /**
     * Nothing in this activity calls btnSimpan.setEnabled(true) again after this.
     */
    private void onDisabledField(){
        txtRekening.findFocus();
        txtRekening.setText("");
        txtNominal.setText("");
        btnSimpan.setEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // The inflated menu's items are not matched in onOptionsItemSelected, so they go to the
        // superclass.
        menuInflater.inflate(R.menu.refresh, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            // The toolbar's up arrow behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Chooses what to do from the "onoff" setting. Any exception, including a null setting, a
     * missing balance or an unparsable amount, is caught here, shown as "Data Kosong!" and logged.
     */
    private void getSetoran(final String faktur, final String rekening, String nama, String alamat,
                            String transtype,String keterangan, String nominal, String tanggal, String kodeao
            , String kodeperusahaan,String username, String cabang)
    {
        sqLiteDB 	  = new SQLiteDB(getApplicationContext());
        sqLiteConfig = new SQLiteConfig(getApplicationContext());
        try {
            HashMap<String, String> user = sqLiteConfig.getNotAdmin();
            String onoff = user.get("onoff");
            if(onoff.trim().equals("F")) {
                sqLiteDB = new SQLiteDB(getApplicationContext());
                // The mutation is inserted first; the balance is then read and written back as
                // that balance plus the amount.
                sqLiteDB.insertMutasiTabungan(faktur, rekening, nama, alamat, transtype, keterangan, nominal, tanggal, kodeao, cabang, username);
                HashMap<String, String> aRekening = sqLiteDB.getTabungan(rekening);
                String saldoStr = aRekening.get("saldo");
                // The stored balance may carry decimals, which are kept. For example, a saldo of
                // "150000.75" and a nominal of "25000" give 175000.75.
                String saldoLast = BigDecimal.valueOf(Double.parseDouble(saldoStr)).add(new BigDecimal(nominal))
                        .stripTrailingZeros().toPlainString();
                sqLiteDB.updateTabungan(rekening, saldoLast);
                // This label was filled at lookup time, before the deposit, so it goes to the
                // print screen as the opening balance.
                String saldoAkhir          = txtSaldoAkhir.getText().toString();
                HashMap<String, String> aPrintMT = sqLiteDB.getPrintMutasiTabungan(faktur);
                // The print record's map is turned into a JSON object string for the print screen.
                JSONObject json 			= new JSONObject(aPrintMT);
                Print2BTP(json.toString(), saldoAkhir, nominal, saldoLast);
            }else if(onoff.trim().equals("H")) {
                showToast("Maaf hibrid untuk sementara tidak bisa digunakan" + onoff.trim());
            }else if(onoff.trim().equals("O")) {
                // online mode: values are computed but nothing is sent or stored
                sqLiteDB = new SQLiteDB(getApplicationContext());
                HashMap<String, String> aRekening = sqLiteDB.getTabungan(rekening);
                String saldoStr = aRekening.get("saldo");
                // The cast drops decimals, so a stored balance of "150000.75" becomes 150000.
                int saldonow = (int) Double.parseDouble(saldoStr);
                Integer saldoLast = Integer.parseInt(nominal) + saldonow;
                Date date 		= new Date();
                String dateStr	= new SimpleDateFormat("dd-MM-yyyy").format(date);

                String balanceStr	    = Integer.toString(saldoLast);
                String saldoakhirstr    = Integer.toString(saldonow);

            } else {
                // Covers every mode other than "F", "H" and "O", and the toast shows the
                // unexpected value.
                showToast("Error settingan proses data online/offline" + onoff.trim());
            }
        }catch(Exception e){
            Toast.makeText(getApplicationContext(), "Data Kosong!", Toast.LENGTH_LONG).show();
            Log.e(TAG, "Error "+e);
        }
    }

    /**
     * The same JSON is sent under both "Text2Print" and "json". Finishing this activity means
     * going back from the print screen does not return to the filled form.
     */
    private void Print2BTP(String pesan, String SaldoAwal, String Mutasi, String SaldoAkhir){
        Intent intent = new Intent(this, ActivityPrint.class);
        intent.putExtra("JenisMutasi","SETORAN TABUNGAN");
        intent.putExtra("Text2Print",pesan);
        intent.putExtra("json",pesan);
        intent.putExtra("SaldoAwal",SaldoAwal);
        intent.putExtra("Mutasi",Mutasi);
        intent.putExtra("SaldoAkhir",SaldoAkhir);
        startActivity(intent);
        finish();
    }

    @Override
    public void onContactSelected(Product product) {

    }
}
