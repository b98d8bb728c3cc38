/*
 * Shows a deposit summary passed in through Intent extras and prints it as a receipt on a paired
 * Bluetooth printer. onCreate reads the extras and asks to turn Bluetooth on when it is off. When
 * a JSON extra is present, onCreate also turns it into both an on-screen table and the padded text
 * block Text2Print. The print button first checks that the printer address stored in MyApplication
 * belongs to a paired device; if not, it opens ActivityPrintList so the user can pick one.
 * Otherwise Print opens an RFCOMM socket on a background thread and writes ESC/POS commands and
 * the receipt text. RPad and LPad fix column widths so labels and amounts line up in the printed
 * text.
 */
package com.app.mtechpay_mars.activities;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.app.mtechpay_mars.R;
import com.app.mtechpay_mars.dbconfig.SQLiteConfig;
import com.app.mtechpay_mars.posutility.DateUtil;
import com.app.mtechpay_mars.utilities.Utils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPrint extends AppCompatActivity {
    private static final String TAG = AppCompatActivity.class.getSimpleName();
    private static final int REQUEST_ENABLE_BT = 2;
    /**
     * These fields hold the extras from the launching Intent. IDPrinter is the printer address,
     * re-read from MyApplication before every check and print, so a choice made in
     * ActivityPrintList takes effect without restarting this screen.
     */
    private String IDPrinter, JenisMutasi, SaldoAwal, Mutasi, SaldoAkhir, Text2Print, json;

    private TextView textviewJenisMutasi, textviewText2Print;
    private SQLiteConfig sqLiteConfig;

    private MyApplication globalVariable;

    TableLayout tableLayout;
    Context globalContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        globalContext = this;
        setContentView(R.layout.activity_print);

        globalVariable = (MyApplication) getApplicationContext();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Print Setoran");

        IDPrinter = globalVariable.getIDPrinter();

        // The enable request is asynchronous: onCreate carries on, and the user's answer arrives
        // in onActivityResult with REQUEST_ENABLE_BT.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBluetooth, REQUEST_ENABLE_BT);
        }

        // The launching Intent must carry extras, since getExtras returns null otherwise; the four
        // amount and type keys are read unconditionally, and a missing key gives a null string.
        Bundle extras = getIntent().getExtras();
        JenisMutasi = extras.getString("JenisMutasi");
        SaldoAwal = extras.getString("SaldoAwal");
        Mutasi = extras.getString("Mutasi");
        SaldoAkhir = extras.getString("SaldoAkhir");

        if (getIntent().hasExtra("Text2Print")) {
            Text2Print = extras.getString("Text2Print");
        }

        textviewJenisMutasi = findViewById(R.id.textviewJenisMutasi);
        textviewJenisMutasi.setText(JenisMutasi);

        textviewText2Print = findViewById(R.id.textviewText2Print);

        tableLayout = findViewById(R.id.tableLayout);
        // LoadData2Print runs after the Text2Print extra was read and resets it, so when json is
        // present it replaces any Text2Print extra.
        if (getIntent().hasExtra("json")) {
            json = extras.getString("json");
            LoadData2Print();
        }

        Button btnPrint = findViewById(R.id.btnPrint);

        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CheckBTDevice returns the string "0" when the stored address is not among paired
                // devices; the user then picks a printer and must press the button again to print.
                if (CheckBTDevice().equals("0")) {
                    PrinterList();
                } else {
                    Print();
                }
            }
        });

    }

    /**
     * Rebuilds Text2Print from the json field and adds one table row per key. Each line is the key
     * right-padded or cut to 10 characters, then a colon, then the value; for example, key "Kode"
     * with value "A12" gives "Kode      :A12\n". A malformed json string is logged and leaves
     * Text2Print empty and the table unchanged.
     */
    private void LoadData2Print () {
        Text2Print = "";
        try{
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> keysToCopyIterator = jsonObject.keys();
            Log.d (TAG, keysToCopyIterator.toString());
            int i = 0;
            while(keysToCopyIterator.hasNext()) {
                String key = keysToCopyIterator.next();
                // A key whose value cannot be read as a string is skipped, but i still advances
                // below.
                try {
                    String value = jsonObject.getString(key);
                    Text2Print = Text2Print + RPad(key,10,' ') + ":" + value + "\n";

                    TableRow tableRow = new TableRow(globalContext);
                    tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

                    TextView label= new TextView(globalContext);
                    label.setText(key);
                    label.setTextSize(15);
                    label.setPadding(0,5,50,5);

                    TextView separator= new TextView(globalContext);
                    separator.setText(" : ");
                    separator.setTextSize(15);
                    separator.setPadding(0,5,0,5);

                    TextView data= new TextView(globalContext);
                    data.setText(value);
                    data.setTextSize(15);
                    data.setEms(10);

                    tableRow.addView(label);
                    tableRow.addView(separator);
                    tableRow.addView(data);
                    // Inserting at index i places the generated rows, in key order, ahead of any
                    // children the layout already holds.
                    tableLayout.addView(tableRow, i);
                } catch(JSONException e) {

                }
                i = i + 1;
            }
        } catch (JSONException e){
            e.printStackTrace();
        }
    }

    private void PrinterList() {
        Intent PrinterActivity = new Intent(this, ActivityPrintList.class);
        startActivity(PrinterActivity);
    }

    /**
     * Returns "1" if any paired device's address equals the stored printer ID, and "0" otherwise.
     * The comparison is exact and case-sensitive. It also returns "0" when reading bonded devices
     * throws, because the exception is caught and only logged.
     */
    private String CheckBTDevice() {
        String boolpt = "0";
        IDPrinter = globalVariable.getIDPrinter();
        try {

            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    if (device.getAddress().equals(IDPrinter)) {
                        boolpt = "1";
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return boolpt;
    }

    /**
     * The connection and all writes run on a new thread because connect() blocks until the printer
     * answers. The UUID is the well-known Serial Port Profile service identifier.
     */
    private void Print() {
        final UUID SerialPortServiceClass_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The address is captured into a final local, so the thread uses the printer chosen at
        // click time.
        final String printerAddress = IDPrinter = globalVariable.getIDPrinter();

        new Thread(new Runnable() {
            public void run() {
                // Discovery is cancelled before connecting because an ongoing scan slows down a
                // Bluetooth connection.
                adapter.cancelDiscovery();
                BluetoothDevice device = adapter.getRemoteDevice(printerAddress);
                BluetoothSocket clientSocket = null;
                try {
                    clientSocket = device.createInsecureRfcommSocketToServiceRecord(SerialPortServiceClass_UUID);
                    clientSocket.connect();
                    Thread.sleep(1000);

                    OutputStream printerOutputStream = clientSocket.getOutputStream();
                    // ESC/POS alignment (ESC a) and print mode (ESC !) commands
                    byte[] centerStyle = new byte[]{0x1B, 0x61, 1};
                    byte[] leftAlign = new byte[]{0x1B, 0x61, 0};
                    byte[] normalSize = new byte[]{0x1B, 0x21, 0};
                    byte[] doubleWidth = new byte[]{0x1B, 0x21, 32};

                    sqLiteConfig = new SQLiteConfig(globalContext);
                    // The company name and operator name come from the non-admin user row in the
                    // local database, read on this background thread.
                    HashMap<String, String> user = sqLiteConfig.getNotAdmin();

                    String petugas = user.get("fullname");
                    String mitra= user.get("namaperusahaan");
                    String NamaPerusahaan = "#"+ mitra + "#\n";
                    NamaPerusahaan = NamaPerusahaan + "\n";

                    // The header is printed centred in double width: the company name between #
                    // marks, followed by a blank line.
                    printerOutputStream.write(centerStyle);
                    printerOutputStream.write(doubleWidth);
                    printerOutputStream.write(NamaPerusahaan.getBytes());

                    String jenisMutasiLine = JenisMutasi + "\n\n";

                    // The normal-size mode is set again here, because the previous ESC ! command
                    // left double width on.
                    printerOutputStream.write(centerStyle);
                    printerOutputStream.write(normalSize);
                    printerOutputStream.write(jenisMutasiLine.getBytes());

                    // Each amount label is 18 characters and LPad makes the amount 12, so every
                    // amount line is 30 characters wide. For example, if StringToCurrency yields
                    // "150.000", it is printed after five spaces.
                    String bodyprint = "------------------------------\n" +Text2Print + "\n";
                    bodyprint = bodyprint + "------------------------------\n";
                    bodyprint = bodyprint + "SALDO AWAL  : Rp. " +LPad(Utils.StringToCurrency(SaldoAwal),12, ' ')+"\n";
                    bodyprint = bodyprint + "MUTASI      : Rp. " +LPad(Utils.StringToCurrency(Mutasi),12, ' ')+"\n";
                    bodyprint = bodyprint + "SALDO AKHIR : Rp. "+LPad(Utils.StringToCurrency(SaldoAkhir),12, ' ')+"\n";
                    bodyprint = bodyprint + "------------------------------\n";
                    bodyprint = bodyprint + "DATE TIME " + DateUtil.timeMilisToString(System.currentTimeMillis(), "dd-MM-yyyy / HH:mm:ss") + "\n";
                    bodyprint = bodyprint + "STRUK INI BUKTI SAH DARI " + mitra + "\n";
                    bodyprint = bodyprint + "PETUGAS : " + petugas + "\n";

                    printerOutputStream.write(leftAlign);
                    printerOutputStream.write(normalSize);
                    printerOutputStream.write(bodyprint.getBytes());

                    // Six line feeds after the body advance the paper past the last printed line.
                    String endLine = "\n\n\n\n\n\n";
                    printerOutputStream.write(endLine.getBytes());

                    // The normal path closes the stream and socket here; when connect or a write
                    // throws IOException, the catch below closes the socket instead.
                    printerOutputStream.close();
                    clientSocket.close();
                    adapter.cancelDiscovery();
                } catch (IOException e) {
                    Utils.close(clientSocket);
                    Log.e("", "IOException");
                    e.printStackTrace();
                    // A Toast must be shown from the UI thread, so it is posted with
                    // runOnUiThread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(ActivityPrint.this, "Print gagal dilakukan", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Appends size pad characters, then cuts to exactly size, so short input is padded and long
     * input truncated. For example, RPad("Nama",10,' ') gives "Nama" plus six spaces, and
     * "TanggalTransaksi" gives "TanggalTra".
     */
    public static String RPad(String stringToPad, Integer size, char padChar)
    {
        String spaces = String.format("%"+size+"s", "");
        spaces = spaces.replace(" ",String.valueOf(padChar));
        stringToPad = stringToPad + spaces;
        StringBuilder paddedString = new StringBuilder(stringToPad);
        paddedString.setLength(size);
        return paddedString.toString();
    }

    /**
     * Prepends size pad characters and keeps the last size characters. For "1.000" with size 12,
     * banyaknya is 5, the joined string is 17 long, and substring(5,17) is seven spaces plus
     * "1.000". Input longer than size keeps only its rightmost size characters.
     */
    public static String LPad(String stringToPad, Integer size, char padChar)
    {
        int banyaknya = stringToPad.length();

        String spaces = String.format("%"+size+"s", "");
        spaces = spaces.replace(" ",String.valueOf(padChar));
        stringToPad =  spaces + stringToPad;

        return stringToPad.substring(banyaknya,banyaknya+size);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful enable request is handled; if the stored printer is still not paired,
        // the picker opens right away.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
            if (CheckBTDevice().equals("0")) {
                PrinterList();
            }
            Toast.makeText(ActivityPrint.this, "Bluetooth ON", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
