/*
 * Starts screens directly rather than through a menu: withdrawal, deposit reprint with its print
 * screen, the printer list and the admin grid. Before each test an officer is registered, the
 * printer bonded and account 0010001 inserted with saldo 250000. Faktur numbers are a prefix,
 * today's yyMMdd and a sequence, so the day's first mutation ends in 0001. Amount tests feed the
 * key listener through typeAmount and expect a toast for an oversized value before a valid one.
 */
package com.app.mtechpay_mars;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.app.mtechpay_mars.activities.ActivityAdmin;
import com.app.mtechpay_mars.activities.ActivityHelp;
import com.app.mtechpay_mars.activities.ActivityPrint;
import com.app.mtechpay_mars.activities.ActivityPrintList;
import com.app.mtechpay_mars.activities.ActivityTabunganPenarikan;
import com.app.mtechpay_mars.activities.ActivityTabunganPrintUlang;
import com.app.mtechpay_mars.adapters.DataTabungan;
import com.app.mtechpay_mars.dbconfig.SQLiteDB;
import com.app.mtechpay_mars.include.PrinterList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens that no menu opens still do their jobs when started. */
public class OtherScreensTest extends AppTest {

    /**
     * JUnit builds a new instance for each test, so this matches the day the screen numbers its
     * faktur unless the run crosses midnight.
     */
    private final String today = new SimpleDateFormat("yyMMdd").format(new Date());

    @Before
    public void account() {
        registerOfficer();
        bondPrinter();
        db().insertTabungan("0010001", "Ani Lestari", "Jl. Mawar 1", "250000");
    }

    @Test
    public void withdrawalLowersTheBalanceAndPrints() throws Exception {
        ActivityTabunganPenarikan screen = Robolectric.setupActivity(ActivityTabunganPenarikan.class);
        pick(screen, DataTabungan.class, R.id.txt_namanasabah, "Ani");
        ((EditText) screen.findViewById(R.id.txt_nominal)).setText("50,000");
        screen.findViewById(R.id.btn_simpan).performClick();
        confirm();

        String faktur = "MTA01" + today + "0001";
        SQLiteDB db = db();
        assertEquals("02", db.getMutasiTabungan(faktur).get("kodetransaksi"));
        assertEquals("50000", db.getMutasiTabungan(faktur).get("saldo"));
        assertEquals("200000", db.getTabungan("0010001").get("saldo"));
        String paper = receipt();
        assertTrue(paper, paper.contains("PENARIKAN SIMPANAN"));
        assertTrue(paper, paper.contains("SALDO AWAL  : Rp.       250,000"));
        assertTrue(paper, paper.contains("SALDO AKHIR : Rp.       200,000"));
    }

    /** After a wrong account, a pick enables Simpan; an account typed over it keeps its name, cents and hour. */
    @Test
    public void withdrawalFromATypedAccountAfterAWrongOne() throws Exception {
        // This account has cents, so after a 50000 withdrawal the balance is 100000.5 − 50000 =
        // 50000.5.
        db().insertTabungan("0020002", "Bayu Aji", "Jl. Melati 2", "100000.5");
        // Shifts the default zone so the local hour is 15, which assertFirstMutation's check of
        // hour 13 or later can tell apart from UTC.
        afternoon();
        ActivityTabunganPenarikan screen = Robolectric.setupActivity(ActivityTabunganPenarikan.class);
        EditText rekening = screen.findViewById(R.id.txt_rekening);
        // Saving with the unknown account 9999, then picking an account, must leave Simpan
        // enabled. The account number typed afterwards must then replace the picked one, name
        // included.
        rekening.setText("9999");
        screen.findViewById(R.id.btn_simpan).performClick();
        pick(screen, DataTabungan.class, R.id.txt_namanasabah, "Ani");
        assertTrue(screen.findViewById(R.id.btn_simpan).isEnabled());
        rekening.setText("0020002");
        typeAmount(screen, "99999999999");
        assertEquals("Nominal terlalu besar", toast());
        typeAmount(screen, "50000");
        screen.findViewById(R.id.btn_simpan).performClick();
        confirm();

        assertFirstMutation("MTA01", "Bayu Aji");
        assertEquals("50000.5", db().getTabungan("0020002").get("saldo"));
        assertTrue(receipt().contains("Bayu Aji"));
    }

    /** An account typed by hand is saved under its own name, with its cents and the hour. */
    @Test
    public void printUlangOfATypedAccountKeepsItsNameCentsAndHour() {
        db().updateTabungan("0010001", "250000.5");
        afternoon();
        ActivityTabunganPrintUlang screen = Robolectric.setupActivity(ActivityTabunganPrintUlang.class);
        ((EditText) screen.findViewById(R.id.txt_rekening)).setText("0010001");
        // The 11-digit amount is refused by toast. Then 100000 is accepted, and ENTER on
        // txt_nominal saves in place of a button.
        typeAmount(screen, "99999999999");
        assertEquals("Nominal terlalu besar", toast());
        typeAmount(screen, "100000");
        screen.findViewById(R.id.txt_nominal).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        confirm();

        assertFirstMutation("MTPUSAT", "Ani Lestari");
        // 250000.5 + 100000 = 350000.5, and the balance before the deposit goes to the print
        // screen as the SaldoAwal extra.
        assertEquals("350000.5", db().getTabungan("0010001").get("saldo"));
        assertEquals("250000.5", shadowOf(screen).getNextStartedActivity().getStringExtra("SaldoAwal"));
    }

    @Test
    public void printUlangSavesTheDepositAndActivityPrintPrintsIt() throws Exception {
        ActivityTabunganPrintUlang screen = Robolectric.setupActivity(ActivityTabunganPrintUlang.class);
        pick(screen, DataTabungan.class, R.id.txt_namanasabah, "Ani");
        EditText nominal = screen.findViewById(R.id.txt_nominal);
        nominal.setText("100,000");
        nominal.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        confirm();

        // Deposits from this screen use "MTPUSAT" as the faktur prefix, where withdrawals use
        // "MTA01".
        String faktur = "MTPUSAT" + today + "0001";
        assertEquals("100000", db().getMutasiTabungan(faktur).get("saldo"));
        assertEquals("350000", db().getTabungan("0010001").get("saldo"));
        Intent print = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityPrint.class.getName(), print.getComponent().getClassName());

        ActivityPrint printScreen = Robolectric.buildActivity(ActivityPrint.class, print).setup().get();
        // No printer chosen in this run yet: the printer list comes first.
        printScreen.findViewById(R.id.btnPrint).performClick();
        Intent choose = shadowOf(printScreen).getNextStartedActivity();
        assertEquals(ActivityPrintList.class.getName(), choose.getComponent().getClassName());
        ListView printers = Robolectric.buildActivity(ActivityPrintList.class, choose).setup().get().findViewById(R.id.listView);
        // The row view is built through the adapter so the click handler gets a real row. Choosing
        // it stores the printer used by the second press of Print.
        printers.performItemClick(printers.getAdapter().getView(0, null, printers), 0, 0);
        printScreen.findViewById(R.id.btnPrint).performClick();
        String paper = receipt();
        assertTrue(paper, paper.contains("SETORAN TABUNGAN"));
        assertTrue(paper, paper.contains(faktur));
        assertTrue(paper, paper.contains("ANI LESTARI"));
        assertTrue(paper, paper.contains("SALDO AWAL  : Rp.      250,000"));
        assertTrue(paper, paper.contains("MUTASI      : Rp.      100,000"));
        assertTrue(paper, paper.contains("SALDO AKHIR : Rp.      350,000"));
    }

    @Test
    public void printerListShowsTheBondedPrinter() {
        PrinterList screen = Robolectric.setupActivity(PrinterList.class);
        ListView rows = screen.findViewById(R.id.listView);
        assertEquals(1, rows.getAdapter().getCount());
        // Each row is the device name, a newline, then its MAC address.
        assertEquals("RPP02\n" + PRINTER_MAC, rows.getAdapter().getItem(0));
    }

    @Test
    public void adminGridShowsFourItemsAndOpensHelp() {
        ActivityHelp host = Robolectric.setupActivity(ActivityHelp.class);
        // ActivityHelp only hosts the admin fragment. Detaching and attaching it builds its grid a
        // second time before the count, and item 1 opens ActivityHelp.
        ActivityAdmin admin = new ActivityAdmin();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, admin).commitNow();
        host.getFragmentManager().beginTransaction().detach(admin).commitNow();
        host.getFragmentManager().beginTransaction().attach(admin).commitNow();
        GridView grid = admin.getView().findViewById(R.id.gridView1);
        assertEquals(4, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        assertEquals(ActivityHelp.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
