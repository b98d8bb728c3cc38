/*
 * Opens the Setting tab's screens for the Bluetooth printer, the printer IP addresses and the
 * password change, and checks what each one stores through SQLiteConfig. The printer test then
 * prints a recap with the stored printer. The IP test reads the address back on the tab after a
 * refresh. The password test goes through each refusal before a change is accepted.
 */
package com.app.mtechpay_mars;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.app.mtechpay_mars.activities.ActivityLaporanRekap;
import com.app.mtechpay_mars.activities.ActivitySettingGantiPassword;
import com.app.mtechpay_mars.activities.ActivitySettingSetIPPrinter;
import com.app.mtechpay_mars.activities.BTPrint;
import com.app.mtechpay_mars.activities.MainActivity;
import com.app.mtechpay_mars.dbconfig.SQLiteConfig;
import com.app.mtechpay_mars.fragments.FragmentSetting;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Setting tab's printer, IP and password screens. */
public class SettingsTest extends AppTest {

    @Before
    public void officer() {
        registerOfficer();
    }

    /**
     * setText fires no key events, so no Enter handler runs while a field is filled.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void pickedBluetoothPrinterIsStoredAndUsed() throws Exception {
        pairPrinter();
        BTPrint screen = fromTab(FragmentSetting.class, 0, BTPrint.class);
        ListView rows = screen.findViewById(R.id.listView);
        assertEquals(1, rows.getAdapter().getCount());
        // Tapping the single row stores the device's MAC address and name, then closes the screen.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        assertTrue(screen.isFinishing());
        HashMap<String, String> printer = new SQLiteConfig(app).getPrinter();
        assertEquals(PRINTER_MAC, printer.get("macaddress"));
        assertEquals("RPP02", printer.get("namadevice"));

        // A recap started afterwards prints using the printer stored here.
        ActivityLaporanRekap rekap = Robolectric.setupActivity(ActivityLaporanRekap.class);
        rekap.findViewById(R.id.btn_print).performClick();
        assertTrue(receipt().contains("REKAP MUTASI"));
    }

    @Test
    public void printerIpIsStoredAndShownOnTheSettingTab() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((GridView) MainMenuTest.tab(main, FragmentSetting.class).getView().findViewById(R.id.gridView1)).performItemClick(null, 1, 1);
        ActivitySettingSetIPPrinter screen = Robolectric.buildActivity(ActivitySettingSetIPPrinter.class, shadowOf(main).getNextStartedActivity()).setup().get();
        type(screen, R.id.txt_ip, "192.168.1.50");
        // The public address keeps the port after the colon exactly as typed.
        type(screen, R.id.txt_ippublic, "203.0.113.7:99");
        screen.findViewById(R.id.btn_save).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("192.168.1.50", new SQLiteConfig(app).getPrinter().get("ip"));
        assertEquals("203.0.113.7:99", new SQLiteConfig(app).getPrinter().get("ippublic"));

        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3);
        idle();
        shadowOf(main).clickMenuItem(R.id.refresh);
        idle();
        assertEquals("192.168.1.50", MainMenuTest.text(MainMenuTest.tab(main, FragmentSetting.class), R.id.txt_ipaddress));
    }

    @Test
    public void passwordChangesOnlyWithTheOldPasswordAndAMatchingNewOne() {
        ActivitySettingGantiPassword screen = fromTab(FragmentSetting.class, 3, ActivitySettingGantiPassword.class);
        screen.findViewById(R.id.btn_save).performClick();
        // With every field empty, the save is refused first.
        assertEquals("Pastikan semua field terisi.", toast());

        type(screen, R.id.txt_passwordlama, "salah");
        type(screen, R.id.txt_passwordbaru, "baru123");
        type(screen, R.id.txt_passwordbarulagi, "baru123");
        screen.findViewById(R.id.btn_save).performClick();
        // A wrong old password is refused even though both new entries match.
        assertEquals("Password lama yang anda masukan salah.", toast());

        type(screen, R.id.txt_passwordlama, "rahasia");
        // Only the repeat field changes; the new password still reads baru123, so the two differ.
        type(screen, R.id.txt_passwordbarulagi, "baru124");
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals("Password yang anda masukan tidak sama.", toast());
        // After the refusals, the stored password is still the one the officer was registered
        // with.
        assertEquals("rahasia", new SQLiteConfig(app).getUserDetail(IMEI).get("password"));

        type(screen, R.id.txt_passwordbarulagi, "baru123");
        screen.findViewById(R.id.btn_save).performClick();
        // A valid change still asks for confirmation before the success toast appears.
        confirm();
        assertEquals("Ganti password berhasil", toast());
        assertEquals("baru123", new SQLiteConfig(app).getUserDetail(IMEI).get("password"));
    }
}
