package com.app.mtechpay_mars;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.os.Looper;
import android.view.KeyEvent;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.mtechpay_mars.activities.MainActivity;

import com.app.mtechpay_mars.dbconfig.SQLiteConfig;
import com.app.mtechpay_mars.dbconfig.SQLiteDB;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone the app runs on: its IMEI, permissions, a Bluetooth adapter switched on, and a receipt
 * printer whose paper the tests read back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.Printer.class)
public abstract class AppTest {

    protected static final String IMEI = "356938035643809";
    protected static final String PRINTER_MAC = "00:11:22:33:44:55";

    protected Application app;

    /** The printer's paper: all a socket writes ends here. */
    @Implements(BluetoothSocket.class)
    public static class Printer extends ShadowBluetoothSocket {
        static final ByteArrayOutputStream paper = new ByteArrayOutputStream();

        @Implementation
        protected OutputStream getOutputStream() {
            return paper;
        }
    }

    @Before
    public void setUpPhone() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.BLUETOOTH_CONNECT);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId(IMEI);
        shadowOf(tm).setImei(IMEI);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Printer.paper.reset();
    }

    @After
    public void resetClockZone() {
        TimeZone.setDefault(null);
    }

    /** Moves the phone to the time zone where it is now past 3 pm. */
    protected static void afternoon() {
        int offset = (15 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 24) % 24;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 12 ? offset - 24 : offset)));
    }

    /** Today's first savings mutation under this faktur prefix is saved under the name, in the afternoon. */
    protected void assertFirstMutation(String prefix, String nama) {
        HashMap<String, String> mutasi = db().getMutasiTabungan(prefix + new SimpleDateFormat("yyMMdd").format(new Date()) + "0001");
        assertEquals(nama, mutasi.get("nama"));
        String datetime = mutasi.get("datetime");
        assertTrue(datetime, Integer.parseInt(datetime.substring(11, 13)) >= 13);
    }

    /** Types an amount into txt_nominal, as the key listener sees it. */
    protected static void typeAmount(Activity screen, String digits) {
        EditText nominal = screen.findViewById(R.id.txt_nominal);
        nominal.setText(digits);
        nominal.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0));
    }

    protected void registerOfficer() {
        new SQLiteConfig(app).insertUsername("budi", "Budi Santoso", "rahasia", "KSP01", "KSP SENTOSA", "PUSAT", "A01", IMEI);
    }

    /** The printer is paired with the phone. */
    protected static void pairPrinter() {
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance(PRINTER_MAC);
        shadowOf(printer).setName("RPP02");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
    }

    /** The printer is paired and stored as the app's printer. */
    protected void bondPrinter() {
        pairPrinter();
        new SQLiteConfig(app).updatePrinter(PRINTER_MAC, "RPP02");
    }

    protected SQLiteDB db() {
        return new SQLiteDB(app);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String toast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Presses "Ya"/"OK" on the dialog shown last. */
    protected static void confirm() {
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Starts the main menu, taps a tab's grid item and starts the screen it opens (if any). */
    protected static <T extends Activity> T fromTab(Class<? extends Fragment> tab, int item, Class<T> type) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        GridView grid = MainMenuTest.tab(main, tab).getView().findViewById(R.id.gridView1);
        grid.performItemClick(null, item, item);
        if (type == null) return null;
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens the account list from the screen's Cari button, searches, taps the one hit and returns it. */
    protected static void pick(Activity screen, Class<? extends Activity> listType, int searchField, String search) {
        screen.findViewById(R.id.btn_cari).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(listType.getName(), pick.intent.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(listType, pick.intent).setup().get();
        ((EditText) list.findViewById(searchField)).setText(search);
        ListView rows = list.findViewById(android.R.id.list);
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(null, 0, 0);
        shadowOf(screen).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    /** Waits for the print thread to finish its receipt and returns the text on the paper. */
    protected static String receipt() throws InterruptedException {
        for (int i = 0; i < 100 && !Printer.paper.toString().contains("PETUGAS"); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(300);
        return Printer.paper.toString();
    }
}
