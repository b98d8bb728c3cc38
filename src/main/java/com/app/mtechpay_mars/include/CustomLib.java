/*
 * Identifies the device, posts form data to a remote HTTP script, and prints receipts on a
 * Bluetooth printer, all from the application object. onCreate fills serialNumber, and ConnectPHP
 * puts it as id_device at the front of every request body. checkRekening, SaveTransaksi and
 * getLaporan each prefix a TAG field and call ConnectPHP for a different script, returning the raw
 * response text. setIDPrinter stores the printer address that pairPrinter later reads, so a
 * non-empty address must be set before printing. The small string helpers convert digit strings to
 * numbers and back and pad text to a fixed width.
 */
package com.app.mtechpay_mars.include;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.app.mtechpay_mars.activities.ActivityPrintList;
import com.app.mtechpay_mars.utilities.Utils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Scanner;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomLib extends Application {
    /**
     * Bluetooth address read by pairPrinter; it stays null until setIDPrinter receives a non-empty
     * value.
     */
    String IDPrinter;

    /**
     * Set once in onCreate and sent as id_device by ConnectPHP.
     */
    public String serialNumber;

    @Override
    public void onCreate() {
        super.onCreate();
        // Build.SERIAL is compared by reference with Build.UNKNOWN; when they are the same
        // constant, the secure Android ID is used instead.
        serialNumber = (Build.SERIAL != Build.UNKNOWN ?
            Build.SERIAL : Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /**
     * Sends the body as a POST to the named script under a fixed base URL and returns the response
     * lines joined without separators. On a caught failure it returns whatever was read so far,
     * normally the empty string; an IOException also shows a toast with the URL and body.
     */
    public String ConnectPHP(String Nfile, String postdata) {
        String respon = "";
        String PathURL = "http://203.0.113.10:9910/android_marstech/" + Nfile;
        // postdata is appended after an ampersand, so callers pass key=value pairs joined by &
        // with no leading separator, and nothing is URL-encoded here. For example,
        // "TAG=x&Rekening=12" is sent as id_device, then the serial, then "&TAG=x&Rekening=12".
        String PostDat = "id_device=" + serialNumber + "&" + postdata;

        try {
            // Network access runs on the calling thread
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            // permitAll turns off StrictMode's checks for this thread, so opening the connection
            // is not stopped by the network-on-main-thread check.
            StrictMode.setThreadPolicy(policy);
            URL obj = new URL(PathURL);
            HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
            conn.setDoOutput(true);

            PrintWriter pw = new PrintWriter(conn.getOutputStream());
            pw.print(PostDat);
            // Closing the writer flushes the body and completes the request before the response
            // stream is opened.
            pw.close();

            Scanner scanner = new Scanner(conn.getInputStream());

            while (scanner.hasNextLine()) {
                // nextLine strips line terminators, so a multi-line response becomes one string.
                respon += scanner.nextLine();
            }

            conn.disconnect();
            return respon;
        } catch (MalformedURLException e) {
            Log.d("eror Exe Query", e.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            Toast.makeText(CustomLib.this, "CHECK KONEKSI !!!" + "\n" + PathURL + "\n" + PostDat, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        return respon;
    }

    /**
     * Posts the account number with TAG to the account-check script and returns the raw response.
     * A response that is not JSON, or has no "error" key, only prints a stack trace; the text is
     * returned either way.
     */
    public String checkRekening(String Rekening, String TAG) {
        String PostData = "TAG=" + TAG + "&Rekening=" + Rekening;
        String response = "";
        try {
            response = ConnectPHP("checkrekening.php", PostData);
            JSONObject jsonObj = new JSONObject(response);
            String errmsg = jsonObj.getString("error");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Same flow as checkRekening against the transaction-save script; PostData must already hold
     * the remaining key=value fields.
     */
    public String SaveTransaksi(String TAG, String PostData) {
        String response = "";
        PostData = "TAG=" + TAG + "&" + PostData;
        try {
            response = ConnectPHP("savetransaksi.php", PostData);
            JSONObject jsonObj = new JSONObject(response);
            String errmsg = jsonObj.getString("error");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Same flow against the report script, returning the unparsed response.
     */
    public String getLaporan(String TAG, String PostData) {
        String response = "";
        PostData = "TAG=" + TAG + "&" + PostData;
        try {
            response = ConnectPHP("laporan.php", PostData);
            JSONObject jsonObj = new JSONObject(response);
            String errmsg = jsonObj.getString("error");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Keeps only the digits and parses them, so "Rp 1.250" gives 1250 and a string with no digits
     * gives 0. A minus sign is stripped too, so "-5" gives 5. More than Integer.MAX_VALUE makes
     * Integer.valueOf throw NumberFormatException.
     */
    public static int String2Number(String otp) {
        String ret = otp.replaceAll("\\D+", "");
        if (ret.isEmpty()) ret = "0";
        return Integer.valueOf(ret);
    }

    public String Number2String(int number) {
        // Groups thousands with the default locale's separator; in an English locale, 1250000
        // becomes "1,250,000".
        return String.format("%,d", number);
    }

    /**
     * Surrounds s with size spaces on each side, then cuts a window of size characters around the
     * middle. For "AB" with size 6, pad has 14 characters, so the window starts at 14/2 - 6/2 = 4
     * and gives "  AB  ". For "ABCDEFGH" with size 4, the window starts at 6 and gives "CDEF", so
     * text longer than size loses characters at both ends.
     */
    public String center(String s, int size) {
        String pad = String.format("%" + size + "s%s%" + size + "s", "", s, "");
        float hasil = (float) (pad.length() / 2) - (size / 2);
        return pad.substring((int) (hasil), (int) (hasil + size));
    }

    public String padRight(String s, int size) {
        // Left-aligns s in a field of size characters; a longer string is returned whole, not cut.
        return String.format("%1$-" + size + "s", s);
    }

    public String padLeft(String s, int size) {
        // Right-aligns s in a field of size characters, again without cutting longer input.
        return String.format("%1$" + size + "s", s);
    }

    public String getIDPrinter() {
        return IDPrinter;
    }

    /**
     * An empty argument keeps the previous address; a null argument throws NullPointerException.
     */
    public void setIDPrinter(String IDPrinter) {
        if (!IDPrinter.isEmpty()) {
            this.IDPrinter = IDPrinter;
        }
    }

    /**
     * Returns at once and does the work on a new thread. It connects an RFCOMM socket to the
     * stored printer address and writes a heading, then JenisMutasi, then Text2Print followed by a
     * fixed closing sentence. If connecting or writing throws IOException, the socket is closed
     * and ActivityPrintList is started.
     */
    public void pairPrinter(final String Text2Print,final String JenisMutasi) {
        final UUID SerialPortServiceClass_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getRemoteDevice rejects a malformed address with IllegalArgumentException, which neither
        // catch block handles.
        final String PrinterBsid = ((CustomLib) getApplicationContext()).getIDPrinter();

        new Thread(new Runnable() {
            public void run() {
                // A running discovery scan slows Bluetooth connections, so it is cancelled before
                // connecting.
                bluetoothAdapter.cancelDiscovery();
                BluetoothDevice mDevice = bluetoothAdapter.getRemoteDevice(PrinterBsid);
                BluetoothSocket mSocket = null;
                // Each of the three sections below writes two of these arrays before its text:
                // header then large, header then normal, and footer then normal.
                byte[] dataHeader = {27, 'a', 1};
                byte[] dataFooter = {27, 'a', 0};
                byte[] dataNormal = {27, 33, 0};
                byte[] dataLarge = {27, 33, 32};

                try {
                    mSocket = mDevice.createInsecureRfcommSocketToServiceRecord(SerialPortServiceClass_UUID);
                    mSocket.connect();
                    Thread.sleep(1000);
                    OutputStream os = mSocket.getOutputStream();
                    String Header = "#" + "KSP SENTOSA" + "#" + "\n\n";
                    os.write(dataHeader);
                    os.write(dataLarge);
                    // getBytes uses the platform default charset, so the printer receives text in
                    // that encoding.
                    os.write(Header.getBytes());

                    String Mutasi = JenisMutasi + "\n\n";
                    os.write(dataHeader);
                    os.write(dataNormal);
                    os.write(Mutasi.getBytes());


                    String Footer = Text2Print + "\n";
                    Footer += "Struk ini sebagai bukti yang sah dari KSP SENTOSA" + "\n";
                    os.write(dataFooter);
                    os.write(dataNormal);
                    os.write(Footer.getBytes());

                    os.write(("\n\n").getBytes());
                    os.close();

                    mSocket.close();
                    bluetoothAdapter.cancelDiscovery();
                } catch (IOException e) {
                    // The socket is released before the fallback activity opens.
                    Utils.close(mSocket);

                    Intent i = new Intent(CustomLib.this, ActivityPrintList.class);
                    // Started from the application, not from an activity.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    CustomLib.this.startActivity(i);

                    Log.e("", "IOException");
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void PrintKe1(final String Text2Print,final String JenisMutasi){
        pairPrinter(Text2Print,JenisMutasi);
    }

    void PrintKe2(String str2) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }

            private void finish() {}
        }, 5000);
    }
}
