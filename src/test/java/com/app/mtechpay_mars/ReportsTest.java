/*
 * Drives the three reports of the Laporan tab against fixed rows: a deposit of 1,500,000 and a
 * withdrawal of 50,000 on an account holding 1,700,000, plus one instalment of 127,500. Each test
 * opens a report from the tab and checks its totals. previewAndReprintSecond then lists the rows
 * and reprints one. printAll prints every row in the background and waits for the receipts. A
 * bonded printer is set up before each test, and one test takes the bond away.
 */
package com.app.mtechpay_mars;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.widget.ListView;

import com.app.mtechpay_mars.activities.ActivityLaporanAngsuran;
import com.app.mtechpay_mars.activities.ActivityPrintList;
import com.app.mtechpay_mars.activities.ActivityLaporanRekap;
import com.app.mtechpay_mars.activities.ActivityLaporanTabungan;
import com.app.mtechpay_mars.dbconfig.SQLiteDB;
import com.app.mtechpay_mars.fragments.FragmentLaporan;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The savings, instalment and recap reports of the Laporan tab. */
public class ReportsTest extends AppTest {

    @Before
    public void mutations() {
        registerOfficer();
        bondPrinter();
        SQLiteDB db = db();
        db.insertTabungan("0010001", "Ani Lestari", "Jl. Mawar 1", "1700000");
        db.insertMutasiTabungan("MTA012412170001", "0010001", "Ani Lestari", "Alamat", "01", "SETORAN TUNAI Ani", "1500000", "t", "A01", "PUSAT", "budi");
        db.insertMutasiTabungan("MTA012412170002", "0010001", "Ani Lestari", "Alamat", "02", "PENARIKAN TUNAI Ani", "50000", "t", "A01", "PUSAT", "budi");
        db.insertDebitur("K0101", "Citra Dewi", "Jl. Kenanga 3", "5000000", "100000", "20000", "900000", "150000", "25000", "1", "2");
        db.insertAngsuran("AGA012412170001", "K0101", "Citra Dewi", "Jl. Kenanga 3", null, "100000", "20000", "2500", "5000", "127500", "t", "A01", "PUSAT", "budi");
    }

    /** Preview, tap the second row: its faktur is reprinted. */
    private static String previewAndReprintSecond(Activity screen, String faktur) throws Exception {
        screen.findViewById(R.id.cmdPriview).performClick();
        ListView rows = screen.findViewById(R.id.list_report);
        assertEquals(2, rows.getAdapter().getCount());
        // Position 1 is the second row, so the receipt must carry the second faktur.
        rows.performItemClick(null, 1, 1);
        String paper = receipt();
        assertTrue(paper, paper.contains(faktur));
        // Clears the captured receipt so that a later printAll in the same test cannot find the
        // fakturs from this reprint.
        Printer.paper.reset();
        return paper;
    }

    /** Print all hands the screen back at once; the receipts follow 2 s apart. */
    private static String printAll(Activity screen, String... fakturs) throws Exception {
        long start = System.currentTimeMillis();
        screen.findViewById(R.id.cmdPrint).performClick();
        // The one-second limit is shorter than the 2 s spacing between two receipts, so this fails
        // if the click waits for the printing to finish.
        assertTrue("the screen is held", System.currentTimeMillis() - start < 1000);
        // Advances the main looper's clock by 2 s so that work posted with that delay runs now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        String paper = "";
        // Polls up to 100 times at 100 ms, about 10 s at most, and stops as soon as both fakturs
        // are on the paper; the caller's assertion then shows what was printed if time ran out.
        for (int i = 0; i < 100 && !(paper.contains(fakturs[0]) && paper.contains(fakturs[1])); i++) {
            Thread.sleep(100);
            paper = Printer.paper.toString();
        }
        return paper;
    }

    @Test
    public void printAllWithAnUnpairedPrinterOpensTheChooserOnce() {
        // With no bonded devices, print-all has no printer to use.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
        // A second instalment gives the instalment report two rows, the same as the savings
        // report.
        db().insertAngsuran("AGA012412170002", "K0101", "Citra Dewi", "Jl. Kenanga 3", null, "100000", "19000", "0", "0", "119000", "t", "A01", "PUSAT", "budi");
        Class<?>[] reports = {ActivityLaporanTabungan.class, ActivityLaporanAngsuran.class};
        for (int item = 0; item < 2; item++) {
            Activity screen = fromTab(FragmentLaporan.class, item, reports[item].asSubclass(Activity.class));
            screen.findViewById(R.id.cmdPrint).performClick();
            assertEquals(ActivityPrintList.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            // Only one chooser is started for the whole print-all, not one per row, and no success
            // toast appears.
            assertNull(shadowOf(screen).getNextStartedActivity());
            assertFalse(ShadowToast.showedToast("Print semua berhasil dilakukan"));
        }
    }

    @Test
    public void savingsReportTotalsPreviewsReprintsAndPrints() throws Exception {
        ActivityLaporanTabungan screen = fromTab(FragmentLaporan.class, 0, ActivityLaporanTabungan.class);
        assertEquals("Rp. 1,500,000", text(screen, R.id.txtSetoran));
        assertEquals("Rp. 50,000", text(screen, R.id.txtPenarikan));
        // The total is deposits minus withdrawals: 1,500,000 - 50,000 = 1,450,000.
        assertEquals("Rp. 1,450,000", text(screen, R.id.txtTotal));

        String paper = previewAndReprintSecond(screen, "FAKTUR      : MTA012412170002");
        assertTrue(paper, paper.contains("PENARIKAN SIMPANAN"));
        // The opening balance is worked back from the account's stored balance: the 50,000
        // withdrawal is added to 1,700,000, giving 1,750,000.
        assertTrue(paper, paper.contains("SALDO AWAL  : Rp.     1,750,000"));

        paper = printAll(screen, "MTA012412170001", "MTA012412170002");
        assertTrue(paper, paper.contains("MTA012412170001") && paper.contains("MTA012412170002"));
        assertEquals("Print semua berhasil dilakukan", toast());
    }

    @Test
    public void instalmentReportTotalsPreviewsReprintsAndPrints() throws Exception {
        db().insertAngsuran("AGA012412170002", "K0101", "Citra Dewi", "Jl. Kenanga 3", null, "100000", "19000", "0", "0", "119000", "t", "A01", "PUSAT", "budi");
        ActivityLaporanAngsuran screen = fromTab(FragmentLaporan.class, 1, ActivityLaporanAngsuran.class);
        assertEquals("Rp. 200,000", text(screen, R.id.txtPokok));
        assertEquals("Rp. 39,000", text(screen, R.id.txtBunga));
        assertEquals("Rp. 2,500", text(screen, R.id.txtAdm));
        assertEquals("Rp. 5,000", text(screen, R.id.txtDenda));
        // Each column sums both instalments: principal 100,000 + 100,000, interest 20,000 +
        // 19,000, and the total 127,500 + 119,000 = 246,500.
        assertEquals("Rp. 246,500", text(screen, R.id.txtTotal));

        String paper = previewAndReprintSecond(screen, "FAKTUR    : AGA012412170002");
        assertTrue(paper, paper.contains("TOTAL     : Rp.       119,000"));

        paper = printAll(screen, "AGA012412170001", "AGA012412170002");
        assertTrue(paper, paper.contains("AGA012412170001") && paper.contains("AGA012412170002"));
    }

    @Test
    public void recapShowsCountsAndTotalsAndPrintsThem() throws Exception {
        ActivityLaporanRekap screen = fromTab(FragmentLaporan.class, 2, ActivityLaporanRekap.class);
        assertEquals("1 x trx", text(screen, R.id.txtSetoran));
        assertEquals("1 x trx", text(screen, R.id.txtPenarikan));
        assertEquals("1 x trx", text(screen, R.id.txtAngsuran));
        assertEquals("3 x trx", text(screen, R.id.txtTotal));
        // A withdrawal counts as a transaction but is subtracted from the amount: 1,500,000 -
        // 50,000 + 127,500 = 1,577,500.
        assertEquals("1,577,500", text(screen, R.id.txtTotaltrx));

        screen.findViewById(R.id.btn_print).performClick();
        String paper = receipt();
        assertTrue(paper, paper.contains("REKAP MUTASI"));
        assertTrue(paper, paper.contains("TOTAL TRX    :          3 x trx"));
        assertTrue(paper, paper.contains("TOTAL        : Rp.  1,577,500"));
    }
}
