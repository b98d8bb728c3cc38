/*
 * Drives registration and activation through the real screens against a licence server process
 * started once for the class on local port 18099. Registration goes from LoginActivity's register
 * link to LoginRegisterActivity and its FragmentRegister page. The server's answer arrives off the
 * main thread, so confirmAnswer keeps advancing the main looper until a real answer dialog shows.
 * Each test then reads the stored officer back through SQLiteConfig, and the activation test also
 * checks that login stays closed afterwards.
 */
package com.app.mtechpay_mars;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.app.mtechpay_mars.dbconfig.SQLiteConfig;
import com.app.mtechpay_mars.fragmentadmin.FragmentAktivasi;
import com.app.mtechpay_mars.fragmentadmin.FragmentRegister;
import com.app.mtechpay_mars.login.LoginActivity;
import com.app.mtechpay_mars.login.LoginRegisterActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.Socket;
import java.time.Duration;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Registration and activation against the licence server's stand-in, which refuses. */
public class ActivationTest extends AppTest {

    /**
     * One process is shared by all tests of the class: it is started before the first test and
     * destroyed after the last.
     */
    private static Process licenceServer;

    @BeforeClass
    public static void startLicenceServer() throws Exception {
        // The server runs on the same Java runtime as the tests, as a single source file with the
        // port as its argument; inheritIO sends its output to the test console.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        licenceServer = new ProcessBuilder(java, "stubs/LicenceServer.java", "18099").inheritIO().start();
        // Polls up to 200 times, 100 ms apart (about 20 seconds), until a connection to the port
        // succeeds; try-with-resources closes the probe socket at once.
        for (int i = 0; i < 200; i++) {
            try (Socket s = new Socket("127.0.0.1", 18099)) {
                return;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        throw new AssertionError("licence server stand-in did not start");
    }

    @AfterClass
    public static void stopLicenceServer() {
        licenceServer.destroy();
    }

    /**
     * Returns the first fragment of the requested type held by the activity's support fragment
     * manager.
     */
    private static <T extends Fragment> T page(LoginRegisterActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** Lets the server's answer and the screen's delayed dialog arrive, then presses its OK. */
    private static void confirmAnswer() throws InterruptedException {
        // Each round advances the main looper's clock by 500 ms, which runs delayed posts such as
        // the screen's delayed dialog, then sleeps 100 ms of real time for the reply; 100 rounds
        // give about 10 seconds. A ProgressDialog is itself an AlertDialog, so it is passed over
        // until another showing dialog appears.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            if (d != null && !(d instanceof ProgressDialog) && d.isShowing()) {
                confirm();
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no answer from the licence server");
    }

    private static void type(Fragment page, int id, String text) {
        ((EditText) page.getView().findViewById(id)).setText(text);
    }

    @Test
    public void registrationStoresTheOfficerNotYetActive() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.txt_register).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        LoginRegisterActivity activity = Robolectric.buildActivity(LoginRegisterActivity.class, next).setup().get();
        FragmentRegister register = page(activity, FragmentRegister.class);

        // With only the full name filled, the save is refused by a toast and no dialog of any kind
        // is shown.
        type(register, R.id.txtfullname, "Budi Santoso");
        register.getView().findViewById(R.id.btn_save).performClick();
        assertEquals("Tolong isi dengan benar!", toast());
        assertNull("nothing is sent", ShadowDialog.getLatestDialog());

        type(register, R.id.txtusername, "budi");
        type(register, R.id.txtpassword, "rahasia");
        type(register, R.id.txtkodeperusahaan, "KSP01");
        type(register, R.id.txtnamaperusahaan, "KSP SENTOSA");
        type(register, R.id.txtcabangentry, "PUSAT");
        type(register, R.id.txtkodeao, "A01");
        register.getView().findViewById(R.id.btn_save).performClick();
        confirmAnswer();

        // The IMEI stored with the officer is the one AppTest set on the TelephonyManager.
        HashMap<String, String> officer = new SQLiteConfig(app).getNotAdmin();
        assertEquals("budi", officer.get("username"));
        assertEquals("Budi Santoso", officer.get("fullname"));
        assertEquals("rahasia", officer.get("password"));
        assertEquals("KSP SENTOSA", officer.get("namaperusahaan"));
        assertEquals("A01", officer.get("kodeao"));
        assertEquals(IMEI, officer.get("imei"));
        assertEquals("T", officer.get("status"));
        assertEquals("F", officer.get("onoff"));
    }

    /** The phone-state permission granted on the screen's request lets the registration go out. */
    @Test
    public void registrationWaitsForThePhonePermission() throws Exception {
        // The permission is denied while the screen is built and granted just before the result
        // callback is delivered by hand. The registration therefore has to go out through
        // onRequestPermissionsResult.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<LoginRegisterActivity> screen = Robolectric.buildActivity(LoginRegisterActivity.class).setup();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        screen.get().onRequestPermissionsResult(1010, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        FragmentRegister register = page(screen.get(), FragmentRegister.class);
        for (int id : new int[]{R.id.txtfullname, R.id.txtusername, R.id.txtpassword, R.id.txtkodeperusahaan,
                R.id.txtnamaperusahaan, R.id.txtcabangentry, R.id.txtkodeao}) {
            type(register, id, "x");
        }
        register.getView().findViewById(R.id.btn_save).performClick();
        confirmAnswer();
        assertEquals(IMEI, new SQLiteConfig(app).getNotAdmin().get("imei"));
    }

    @Test
    public void activationCheckStoresTheRefusalAndLoginStaysClosed() throws Exception {
        registerOfficer();
        // The stored activation status is set to "C" first, which the activation page shows as
        // CANCELED.
        new SQLiteConfig(app).updateAktivasiImei(IMEI, "C");
        LoginRegisterActivity activity = Robolectric.setupActivity(LoginRegisterActivity.class);
        FragmentAktivasi aktivasi = page(activity, FragmentAktivasi.class);
        TextView status = aktivasi.getView().findViewById(R.id.txt_statusaktivasi);
        TextView qr = aktivasi.getView().findViewById(R.id.txt_statusqrcode);
        GridView grid = aktivasi.getView().findViewById(R.id.gridView1);
        assertEquals("CANCELED", status.getText().toString());
        assertEquals(IMEI, ((TextView) aktivasi.getView().findViewById(R.id.txt_imei)).getText().toString());

        // Grid item 1 sends the activation check; after the answer the page shows TIDAK AKTIF and
        // the stored status becomes "T". Items 3 and 2 then switch the QR code status to OFF and
        // back to ON, each after a confirm dialog.
        grid.performItemClick(null, 1, 1);
        confirmAnswer();
        assertEquals("TIDAK AKTIF", status.getText().toString());
        assertEquals("T", new SQLiteConfig(app).getCekImei(IMEI).get("status"));

        grid.performItemClick(null, 3, 3);
        confirm();
        assertEquals("OFF", qr.getText().toString());
        grid.performItemClick(null, 2, 2);
        confirm();
        assertEquals("ON", qr.getText().toString());

        // With the stored status not active, the right password is still refused with the
        // not-active toast.
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.txt_password)).setText("rahasia");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("App belum aktif, silakan di aktifkan...", toast());
    }
}
