/*
 * Checks the helper rules that receipts and faktur numbers depend on: fixed-width padding,
 * thousands grouping and reading it back, the table reset done by an upgrade, and how a faktur
 * number is built from a prefix, a code, today's yyMMdd date and a four-digit sequence.
 */
package com.app.mtechpay_mars;

import com.app.mtechpay_mars.dbconfig.SQLiteDB;
import com.app.mtechpay_mars.utilities.Utils;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;

/** The rules the receipts and the fakturs rest on. */
public class ReceiptRulesTest extends AppTest {

    @Test
    public void paddingKeepsTheReceiptColumns() {
        assertEquals("AB   ", Utils.RPad("AB", 5, ' '));
        // A value longer than the width is cut to fit: RPad keeps the first five characters, and
        // LPad below keeps the last five.
        assertEquals("ABCDE", Utils.RPad("ABCDEFG", 5, ' '));
        assertEquals("   AB", Utils.LPad("AB", 5, ' '));
        assertEquals("CDEFG", Utils.LPad("ABCDEFG", 5, ' '));
    }

    @Test
    public void amountsAreGroupedAndReadBack() {
        assertEquals("1,750,000", Utils.StringToCurrency("1750000"));
        assertEquals("250,000", Utils.StringToCurrency("250000"));
        assertEquals("999", Utils.StringToCurrency("999"));
        assertEquals(1500000, Utils.String2Number("1,500,000"));
        // An empty string reads back as 0 instead of failing.
        assertEquals(0, Utils.String2Number(""));
    }

    @Test
    public void upgradeStartsTheTablesAfresh() {
        SQLiteDB db = db();
        db.insertTabungan("0010001", "Ani Lestari", "Jl. Mawar 1", "250000");
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        assertEquals(0, db.daftarNasabah().getCount());
    }

    @Test
    public void fakturCountsEveryMutationOfItsTable() {
        SQLiteDB db = db();
        String today = new SimpleDateFormat("yyMMdd").format(new Date());
        assertEquals("MTA01" + today + "0001", db.getFakturTabungan("MT", "A01"));
        db.insertMutasiTabungan("X1", "001", "Ani", "Alamat", "01", "SETORAN", "5000", "t", "A01", "PUSAT", "budi");
        db.insertMutasiTabungan("X2", "001", "Ani", "Alamat", "02", "PENARIKAN", "1000", "t", "B02", "PUSAT", "budi");
        // The sequence counts both rows of the mutation table, including the one saved under B02,
        // so the next A01 number is 0003, not 0002. The instalment table has no rows, so its
        // sequence starts at 0001.
        assertEquals("MTA01" + today + "0003", db.getFakturTabungan("MT", "A01"));
        assertEquals("AGA01" + today + "0001", db.getFakturAngsuran("AG", "A01"));
    }
}
