/*
 * Checks MainActivity's four tabs. The tab, text and gridItems helpers find a tab fragment by type
 * and read its views, and AppTest.fromTab reuses tab. One test detaches and reattaches every
 * fragment holding gridView1, in MainActivity and LoginRegisterActivity, and expects the same item
 * count. The other seeds the database, checks each tab's counters and grid sizes, then adds rows
 * and presses refresh to see the counters read again.
 */
package com.app.mtechpay_mars;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.app.mtechpay_mars.activities.MainActivity;
import com.app.mtechpay_mars.dbconfig.SQLiteConfig;
import com.app.mtechpay_mars.dbconfig.SQLiteDB;
import com.app.mtechpay_mars.fragments.FragmentAngsuran;
import com.app.mtechpay_mars.fragments.FragmentLaporan;
import com.app.mtechpay_mars.fragments.FragmentSetting;
import com.app.mtechpay_mars.fragments.FragmentTabungan;
import com.app.mtechpay_mars.login.LoginRegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The main menu's four tabs with their counts and grids; refresh reads the counts again. */
public class MainMenuTest extends AppTest {

    /**
     * Package-private and static so that AppTest.fromTab can find a tab before tapping its grid.
     */
    static <T extends Fragment> T tab(MainActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    static String text(Fragment tab, int id) {
        return ((TextView) tab.getView().findViewById(id)).getText().toString();
    }

    static int gridItems(Fragment tab) {
        return ((GridView) tab.getView().findViewById(R.id.gridView1)).getAdapter().getCount();
    }

    /** A tab whose view is made again, as when the pager or back stack brings it back, keeps its grid. */
    @Test
    public void gridsKeepTheirItemsWhenTheirViewsAreMadeAgain() {
        registerOfficer();
        for (FragmentActivity host : new FragmentActivity[]{Robolectric.setupActivity(MainActivity.class),
                Robolectric.setupActivity(LoginRegisterActivity.class)}) {
            FragmentManager fm = host.getSupportFragmentManager();
            for (Fragment tab : fm.getFragments()) {
                // Fragments without a grid are skipped. Every fragment in the manager is expected
                // to have a view here.
                if (tab.getView().findViewById(R.id.gridView1) == null) continue;
                int items = gridItems(tab);
                // Detach destroys the fragment's view and attach builds it again through
                // onCreateView. commitNow makes both happen before the count is read.
                fm.beginTransaction().detach(tab).commitNow();
                fm.beginTransaction().attach(tab).commitNow();
                assertEquals(tab.getClass().getSimpleName(), items, gridItems(tab));
            }
        }
    }

    @Test
    public void tabsShowCountsAndRefreshReadsThemAgain() {
        registerOfficer();
        SQLiteDB db = db();
        db.insertTabungan("001", "Ani", "Jl. Mawar", "250000");
        db.insertTabungan("002", "Bayu", "Jl. Melati", "100000");
        db.insertDebitur("K01", "Citra", "Jl. Kenanga", "5000000", "100000", "20000", "1000000", "150000", "25000", "1", "2");
        // The stored printer IP is what the Setting tab shows in txt_ipaddress.
        new SQLiteConfig(app).updateIPPrinter("192.168.10.5", "");

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Lets work the tabs posted to the main looper finish before any count is read.
        idle();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Tabungan", pager.getAdapter().getPageTitle(0));

        FragmentTabungan tabungan = tab(activity, FragmentTabungan.class);
        assertEquals("Nasabah : 2", text(tabungan, R.id.txt_data_tabungan));
        assertEquals("Mutasi : 0", text(tabungan, R.id.txt_mutasi_tabungan));
        assertEquals(4, gridItems(tabungan));
        FragmentAngsuran angsuran = tab(activity, FragmentAngsuran.class);
        assertEquals("Debitur : 1", text(angsuran, R.id.txt_data_debitur));
        assertEquals("Angsuran : 0", text(angsuran, R.id.txt_data_angsuran));
        assertEquals(4, gridItems(angsuran));
        FragmentLaporan laporan = tab(activity, FragmentLaporan.class);
        assertEquals("Tabungan : 0", text(laporan, R.id.txt_mutasi_tabungan));
        assertEquals(3, gridItems(laporan));
        FragmentSetting setting = tab(activity, FragmentSetting.class);
        assertEquals("192.168.10.5", text(setting, R.id.txt_ipaddress));
        assertEquals(4, gridItems(setting));

        db.insertTabungan("003", "Dewi", "Jl. Anggrek", "0");
        db.insertMutasiTabungan("MTA012412170001", "001", "Ani", "Alamat", "01", "SETORAN", "5000", "t", "A01", "PUSAT", "budi");
        // The same fragment objects are read again, so the counts change only if the refresh
        // handler updates them in place: 3 accounts and 1 mutation.
        shadowOf(activity).clickMenuItem(R.id.refresh);
        idle();
        assertEquals("Nasabah : 3", text(tabungan, R.id.txt_data_tabungan));
        assertEquals("Mutasi : 1", text(tabungan, R.id.txt_mutasi_tabungan));
    }
}
