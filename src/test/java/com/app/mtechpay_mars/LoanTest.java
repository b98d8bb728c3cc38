/*
 * Checks the Angsuran tab's grid items against one debtor, K0101, inserted before each test
 * together with a registered officer. Item 0 opens the instalment screen, where a picked debtor is
 * paid, saved under a dated faktur and printed. Item 1 reprints the last instalment without
 * opening a screen, and item 2 opens the bill screen. The printing tests bond the printer first
 * and read the receipt from the paper the shadow socket writes to.
 */
package com.app.mtechpay_mars;

import android.widget.EditText;

import com.app.mtechpay_mars.activities.ActivityKreditAngsuran;
import com.app.mtechpay_mars.activities.ActivityKreditTagihan;
import com.app.mtechpay_mars.activities.ActivityPrintList;
import com.app.mtechpay_mars.adapters.DataDebitur;
import com.app.mtechpay_mars.dbconfig.SQLiteDB;
import com.app.mtechpay_mars.fragments.FragmentAngsuran;

import org.junit.Before;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Instalment, instalment reprint and debtor bill from the Angsuran tab. */
public class LoanTest extends AppTest {

    @Before
    public void debtors() {
        registerOfficer();
        db().insertDebitur("K0101", "Citra Dewi", "Jl. Kenanga 3", "5000000", "100000", "20000", "1000000", "150000", "25000", "1", "2");
    }

    @Test
    public void instalmentIsSavedLowersTheBakiDebetAndPrints() throws Exception {
        bondPrinter();
        ActivityKreditAngsuran screen = fromTab(FragmentAngsuran.class, 0, ActivityKreditAngsuran.class);
        pick(screen, DataDebitur.class, R.id.txt_namadebitur, "Citra");
        assertEquals("Citra Dewi", text(screen, R.id.txt_namadebitur));
        assertEquals("1,000,000", text(screen, R.id.txt_sisapokok));
        assertEquals("100000", text(screen, R.id.txt_pokok));
        assertEquals("20000", text(screen, R.id.txt_bunga));
        assertEquals("0", text(screen, R.id.txt_denda));
        ((EditText) screen.findViewById(R.id.txt_denda)).setText("5000");
        screen.findViewById(R.id.btn_simpan).performClick();
        confirm();

        // The faktur is "AGA01", today's date as yyMMdd and a four-digit sequence, so the day's
        // first instalment ends in 0001, e.g. AGA012412170001.
        String faktur = "AGA01" + new SimpleDateFormat("yyMMdd").format(new Date()) + "0001";
        SQLiteDB db = db();
        // Total 125000 = pokok 100000 + bunga 20000 + denda 5000. The baki debet drops by the
        // pokok only: 1000000 − 100000 = 900000.
        assertEquals("125000", db.getAngsuran(faktur).get("totalangsuran"));
        assertEquals("K0101", db.getAngsuran(faktur).get("rekening"));
        assertEquals("900000", db.getDebitur("K0101").get("bakidebet"));
        String paper = receipt();
        assertTrue(paper, paper.contains("ANGSURAN PINJAMAN"));
        assertTrue(paper, paper.contains("FAKTUR    : " + faktur));
        assertTrue(paper, paper.contains("POKOK     : Rp.       100,000"));
        assertTrue(paper, paper.contains("DENDA     : Rp.         5,000"));
        assertTrue(paper, paper.contains("TOTAL     : Rp.       125,000"));
        assertTrue(paper, paper.contains("SISA SALDO: Rp.       900,000"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void instalmentNeedsAccountAmountAndPrinter() {
        ActivityKreditAngsuran screen = fromTab(FragmentAngsuran.class, 0, ActivityKreditAngsuran.class);
        // With no debtor picked, the account check fails first. After a pick with pokok and bunga
        // emptied, the amount check fails next.
        screen.findViewById(R.id.btn_simpan).performClick();
        assertEquals("Rekening yang anda masukan salah", toast());

        pick(screen, DataDebitur.class, R.id.txt_namadebitur, "K0101");
        ((EditText) screen.findViewById(R.id.txt_pokok)).setText("");
        ((EditText) screen.findViewById(R.id.txt_bunga)).setText("");
        screen.findViewById(R.id.btn_simpan).performClick();
        assertEquals("Rekening atau Nominal Kosong", toast());

        ((EditText) screen.findViewById(R.id.txt_pokok)).setText("100000");
        // With no printer bonded in this test, the confirmed save opens ActivityPrintList instead
        // and nothing is stored: the faktur count stays 0 and the baki debet stays 1000000.
        screen.findViewById(R.id.btn_simpan).performClick();
        confirm();
        assertEquals(ActivityPrintList.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("0", db().getTotalFakturAngsuran().get("txttotal"));
        assertEquals("1000000", db().getDebitur("K0101").get("bakidebet"));
    }

    @Test
    public void reprintShowsTheLastInstalmentAndTheRemainingBakiDebet() throws Exception {
        bondPrinter();
        SQLiteDB db = db();
        // The instalment row and the lowered baki debet are written directly, so the reprint has
        // data without passing through the instalment screen.
        db.insertAngsuran("AGA012412170001", "K0101", "Citra Dewi", "Jl. Kenanga 3", null, "100000", "20000", "0", "5000", "125000", "t", "A01", "PUSAT", "budi");
        db.updateDebitur("K0101", "900000");
        // A null screen type only taps the grid item, since the reprint prints without starting a
        // screen.
        fromTab(FragmentAngsuran.class, 1, null);
        String paper = receipt();
        assertTrue(paper, paper.contains("FAKTUR    : AGA012412170001"));
        assertTrue(paper, paper.contains("TOTAL     : Rp.       125,000"));
        assertTrue(paper, paper.contains("SISA SALDO: Rp.       900,000"));
    }

    @Test
    public void billPrintsTheArrears() throws Exception {
        bondPrinter();
        ActivityKreditTagihan screen = fromTab(FragmentAngsuran.class, 2, ActivityKreditTagihan.class);
        pick(screen, DataDebitur.class, R.id.txt_namadebitur, "Citra");
        assertEquals("150,000", text(screen, R.id.txt_tpokok));
        screen.findViewById(R.id.btn_print).performClick();
        confirm();
        String paper = receipt();
        assertTrue(paper, paper.contains("INFO TAGIHAN ANDA"));
        // 175,000 = 150000 + 25000, two values from the inserted debtor row; 150,000 is also what
        // txt_tpokok shows.
        assertTrue(paper, paper.contains("T. TUNGGAKAN : Rp.      175,000"));
        assertTrue(paper, paper.contains("SISA POKOK   : Rp.    1,000,000"));
    }
}
