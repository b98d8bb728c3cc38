/*
 * Exercises the Tabungan tab's deposit and balance-check screens, the last-mutation reprint, the
 * account lists, the Bluetooth printer list and the QR account pick. Two accounts are set up:
 * 0010001 holding 250,000 and 0020002 holding 100,000. Most tests pick or type an account, enter
 * an amount, press save and confirm. They then check the stored mutation, the new balance and the
 * receipt text. The deposit test without a bonded printer shows that nothing is saved and the
 * printer list opens instead.
 */
package com.app.mtechpay_mars;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.app.mtechpay_mars.activities.ActivityPrintList;
import com.app.mtechpay_mars.activities.ActivityTabunganCekSaldo;
import com.app.mtechpay_mars.activities.ActivityTabunganSetoran;
import com.app.mtechpay_mars.activities.MyApplication;
import com.app.mtechpay_mars.adapters.DataDebitur;
import com.app.mtechpay_mars.adapters.DataTabungan;
import com.app.mtechpay_mars.adapters.QRCodeTabunganSetoran;
import com.app.mtechpay_mars.dbconfig.SQLiteDB;
import com.app.mtechpay_mars.fragments.FragmentTabungan;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The savings jobs from the Tabungan tab, the printer list and the QR account pick. */
public class SavingsTest extends AppTest {

    @Before
    public void accounts() {
        registerOfficer();
        db().insertTabungan("0010001", "Ani Lestari", "Jl. Mawar 1", "250000");
        db().insertTabungan("0020002", "Bayu Aji", "Jl. Melati 2", "100000");
    }

    /**
     * Item 0 of the Tabungan tab opens the deposit screen; other tests reach item 2 (balance
     * check) and item 3 (reprint) the same way.
     */
    private static ActivityTabunganSetoran depositScreen() {
        return fromTab(FragmentTabungan.class, 0, ActivityTabunganSetoran.class);
    }

    @Test
    public void depositSavesTheMutationAndPrintsTheReceipt() throws Exception {
        bondPrinter();
        ActivityTabunganSetoran screen = depositScreen();
        pick(screen, DataTabungan.class, R.id.txt_namanasabah, "Ani");
        assertEquals("Ani Lestari", text(screen, R.id.txt_namanasabah));
        assertEquals("250,000", text(screen, R.id.txt_saldoakhir));
        typeAmount(screen, "1500000");
        assertEquals("1,500,000", text(screen, R.id.txt_nominal));
        screen.findViewById(R.id.btn_simpan).performClick();
        confirm();

        String faktur = "MTA01" + new SimpleDateFormat("yyMMdd").format(new Date()) + "0001";
        SQLiteDB db = db();
        // The mutation keeps the typed amount as plain digits without grouping, and its
        // transaction code is 01, the code the deposit rows use throughout these tests.
        assertEquals("1500000", db.getMutasiTabungan(faktur).get("saldo"));
        assertEquals("01", db.getMutasiTabungan(faktur).get("kodetransaksi"));
        // 250,000 + 1,500,000 = 1,750,000 is stored back on the account.
        assertEquals("1750000", db.getTabungan("0010001").get("saldo"));
        String paper = receipt();
        assertTrue(paper, paper.contains("SETORAN SIMPANAN"));
        assertTrue(paper, paper.contains("FAKTUR      : " + faktur));
        // Amounts on the receipt are right-aligned after Rp., so 250,000 gets two more leading
        // spaces than 1,500,000.
        assertTrue(paper, paper.contains("SALDO AWAL  : Rp.       250,000"));
        assertTrue(paper, paper.contains("MUTASI      : Rp.     1,500,000"));
        assertTrue(paper, paper.contains("SALDO AKHIR : Rp.     1,750,000"));
        assertTrue(paper, paper.contains("PETUGAS : Budi Santoso"));
        assertTrue(screen.isFinishing());
    }

    /** An account typed over a picked one is saved under its own name, with its cents and the hour. */
    @Test
    public void depositToATypedAccountKeepsItsNameCentsAndHour() throws Exception {
        bondPrinter();
        // A balance with a fractional part shows whether the sum is rounded to whole units.
        db().updateTabungan("0020002", "100000.5");
        afternoon();
        ActivityTabunganSetoran screen = depositScreen();
        pick(screen, DataTabungan.class, R.id.txt_namanasabah, "Ani");
        ((EditText) screen.findViewById(R.id.txt_rekening)).setText("0020002");
        typeAmount(screen, "99999999999");
        // An amount of 99,999,999,999 is refused with a toast, and the next amount typed replaces
        // it.
        assertEquals("Nominal terlalu besar", toast());
        typeAmount(screen, "50000");
        screen.findViewById(R.id.btn_simpan).performClick();
        confirm();

        assertFirstMutation("MTA01", "Bayu Aji");
        // 100000.5 + 50000 = 150000.5, with the fraction kept.
        assertEquals("150000.5", db().getTabungan("0020002").get("saldo"));
        assertTrue(receipt().contains("Bayu Aji"));
    }

    /** The account lists open on an empty table without a chain of alerts. */
    @Test
    public void accountListsOpenOnAnEmptyTable() {
        db().deleteData();
        // Both list activities are started directly with Robolectric, not from a tab, on the table
        // emptied above.
        for (Class<? extends Activity> type : Arrays.<Class<? extends Activity>>asList(DataTabungan.class, DataDebitur.class)) {
            Activity screen = Robolectric.setupActivity(type);
            assertEquals(0, ((ListView) screen.findViewById(android.R.id.list)).getAdapter().getCount());
        }
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    /** A wrong account disables printing; a right one looked up with Enter enables it, address and all. */
    @Test
    public void balanceCheckRecoversFromAWrongAccount() throws Exception {
        bondPrinter();
        ActivityTabunganCekSaldo screen = fromTab(FragmentTabungan.class, 2, ActivityTabunganCekSaldo.class);
        EditText rekening = screen.findViewById(R.id.txt_rekening);
        // 9999 is looked up first and then 0010001, each with Enter, so the button has to be
        // enabled again after the failed lookup.
        for (String typed : new String[]{"9999", "0010001"}) {
            rekening.setText(typed);
            rekening.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        }
        assertTrue(screen.findViewById(R.id.btn_simpan).isEnabled());
        screen.findViewById(R.id.btn_simpan).performClick();
        confirm();
        String paper = receipt();
        assertTrue(paper, paper.contains("ALAMAT       : Jl. Mawar 1"));
    }

    @Test
    public void unknownAccountTypedWithEnterSavesNothing() {
        bondPrinter();
        ActivityTabunganSetoran screen = depositScreen();
        ((EditText) screen.findViewById(R.id.txt_rekening)).setText("9999");
        typeAmount(screen, "50000");
        // Enter on the amount field starts the save without the button, and the unknown account
        // must stop it before any mutation is written.
        screen.findViewById(R.id.txt_nominal).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("Rekening yang anda masukan salah", toast());
        assertEquals("0", db().getTotalFakturMutasiTabungan().get("txttotal"));
    }

    @Test
    public void depositWithoutBondedPrinterOpensThePrinterList() {
        ActivityTabunganSetoran screen = depositScreen();
        // The account is picked by its number instead of its name, and no printer is bonded in
        // this test.
        pick(screen, DataTabungan.class, R.id.txt_namanasabah, "0020002");
        typeAmount(screen, "50000");
        screen.findViewById(R.id.btn_simpan).performClick();
        confirm();
        // The printer list is started instead of printing, and nothing is written: there is no
        // mutation and the balance stays 100,000.
        assertEquals(ActivityPrintList.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("0", db().getTotalFakturMutasiTabungan().get("txttotal"));
        assertEquals("100000", db().getTabungan("0020002").get("saldo"));
    }

    @Test
    public void balanceCheckPrintsTheBalance() throws Exception {
        bondPrinter();
        ActivityTabunganCekSaldo screen = fromTab(FragmentTabungan.class, 2, ActivityTabunganCekSaldo.class);
        pick(screen, DataTabungan.class, R.id.txt_namanasabah, "Ani");
        screen.findViewById(R.id.btn_simpan).performClick();
        confirm();
        String paper = receipt();
        assertTrue(paper, paper.contains("INFO SALDO ANDA"));
        assertTrue(paper, paper.contains("NAMA         : Ani Lestari"));
        // This receipt pads its labels one character wider and its amounts one narrower than the
        // deposit receipt, so 250,000 has six spaces before it, not seven.
        assertTrue(paper, paper.contains("SALDO AKHIR  : Rp.      250,000"));
    }

    @Test
    public void reprintOfTheLastMutationWorksBackTheOpeningBalance() throws Exception {
        bondPrinter();
        SQLiteDB db = db();
        db.insertMutasiTabungan("MTA012412170001", "0010001", "Ani Lestari", "Alamat", "01", "SETORAN TUNAI", "50000", "t", "A01", "PUSAT", "budi");
        db.insertMutasiTabungan("MTA012412170002", "0020002", "Bayu Aji", "Alamat", "02", "PENARIKAN TUNAI", "30000", "t", "A01", "PUSAT", "budi");
        // Item 3 is given no screen class; the reprint is read from the paper right after the tap.
        fromTab(FragmentTabungan.class, 3, null);
        String paper = receipt();
        assertTrue(paper, paper.contains("PENARIKAN SIMPANAN"));
        // The last mutation in the table is the one reprinted: the withdrawal on 0020002, not the
        // deposit on 0010001.
        assertTrue(paper, paper.contains("FAKTUR      : MTA012412170002"));
        // The opening balance is worked back from the stored 100,000: the 30,000 withdrawal is
        // added back, giving 130,000, and the closing balance is the stored one.
        assertTrue(paper, paper.contains("SALDO AWAL  : Rp.       130,000"));
        assertTrue(paper, paper.contains("SALDO AKHIR : Rp.       100,000"));
    }

    @Test
    public void printerListSetsTheAppsPrinter() {
        bondPrinter();
        ActivityPrintList list = Robolectric.setupActivity(ActivityPrintList.class);
        ListView rows = list.findViewById(R.id.listView);
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        // The choice is kept on the application object as the printer id.
        assertEquals(PRINTER_MAC, ((MyApplication) app).getIDPrinter());
        assertTrue(list.isFinishing());
    }

    @Test
    public void qrCodeFillsTheDepositAccount() {
        ActivityTabunganSetoran screen = depositScreen();
        screen.findViewById(R.id.btn_qrcode).performClick();
        // The QR button starts the QR activity for a result, and that activity starts the ZXing
        // scan intent for a result; the test feeds each step back by hand.
        ShadowActivity.IntentForResult qrPick = shadowOf(screen).getNextStartedActivityForResult();
        Activity qr = Robolectric.buildActivity(QRCodeTabunganSetoran.class, qrPick.intent).setup().get();
        ShadowActivity.IntentForResult scan = shadowOf(qr).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        // The scanner's result comes back in the SCAN_RESULT extra, and the QR activity finishes
        // as soon as it has it.
        shadowOf(qr).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "0020002"));
        assertTrue(qr.isFinishing());

        // The QR activity's own result code and intent are passed on to the deposit screen, which
        // then looks up the account's name.
        shadowOf(screen).receiveResult(qrPick.intent, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
        assertEquals("0020002", text(screen, R.id.txt_rekening));
        assertEquals("Bayu Aji", text(screen, R.id.txt_namanasabah));
    }
}
