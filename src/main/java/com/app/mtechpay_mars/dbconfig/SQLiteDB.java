/*
 * Keeps the app's local SQLite store of savings customers (tabungan), debtors (debitur), savings
 * transactions (mutasitabungan) and instalment payments (angsuran), all behind one
 * SQLiteOpenHelper. Transactions enter through insertMutasiTabungan and insertAngsuran with
 * statusdata 'N'. The kirimData methods select them, the updKirim methods flag them 'Y', and the
 * delete methods that filter on 'Y' remove them, while the count methods report how many rows are
 * on each side. Receipt numbers come from getFakturTabungan and getFakturAngsuran, which append a
 * zero-padded row count from LPad to a prefix and the date, sharing the nomorUrut field. HashMap
 * lookups read one row and close the database; Cursor-returning methods leave both open for the
 * caller to read and close.
 */
package com.app.mtechpay_mars.dbconfig;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Every amount, count and date column is declared VARCHAR, which SQLite gives TEXT affinity, so
 * numbers are stored and compared as text. The sum queries CAST them back to numbers, and ORDER BY
 * faktur sorts character by character.
 */
public class SQLiteDB extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper compares this with the version stored in the database file. Raising it
     * makes the next open run onUpgrade, which drops every table along with its rows.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * File name inside the app's private database directory. Changing it opens a new, empty
     * database and leaves the old file where it is.
     */
    private static final String DATABASE_NAME = "dbasempay.db";

    private static final String TAG = SQLiteDB.class.getSimpleName();

    /**
     * Sequence part of the last faktur built by getFakturTabungan or getFakturAngsuran. Both
     * methods overwrite it before reading it, so between calls it only holds the value from the
     * most recent one.
     */
    private String nomorUrut;

    /**
     * Opening is lazy: no file is created or opened until the first getWritableDatabase call, and
     * that is when onCreate or onUpgrade runs. The null factory selects the default cursor type.
     */
    public SQLiteDB (Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Called by SQLiteOpenHelper only when the database file is first created, so it does not run
     * again after dropTable; createTable repeats the same four statements for that case. Keep the
     * column lists here and in createTable identical, since either one may have built the tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        //Tabel untuk menyimpan data nasabah tabungan
        db.execSQL("CREATE TABLE if not exists tabungan " +
                "        (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "statusdata VARCHAR(1)," +
                "rekening VARCHAR(30)," +
                " nama VARCHAR(100)," +
                " alamat VARCHAR(100)," +
                " saldo VARCHAR(16)," +
                " username VARCHAR(100)," +
                " cabangentry VARCHAR(100));");

        //Tabel untuk menyimpan mutasi tabungan
        db.execSQL("CREATE TABLE if not exists mutasitabungan " +
                "  (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "statusdata VARCHAR(1)," +
                "faktur VARCHAR(30)," +
                "rekening VARCHAR(30)," +
                " nama VARCHAR(100)," +
                " alamat VARCHAR(100)," +
                "kodetransaksi VARCHAR(4)," +
                "keterangan VARCHAR(255)," +
                "saldo VARCHAR(16)," +
                "datetime VARCHAR(20)," +
                "kodeao VARCHAR(5) ," +
                "username VARCHAR(100)," +
                " cabangentry VARCHAR(100));");

        //Tabel untuk menyimpan data debitur
        db.execSQL("CREATE TABLE if not exists debitur" +
                "          (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "statusdata VARCHAR(1)," +
                "rekening VARCHAR(30)," +
                " nama VARCHAR(100)," +
                " alamat VARCHAR(100)," +
                "plafond VARCHAR(10)," +
                "bakidebet VARCHAR(16)," +
                " angsuranke VARCHAR(4)," +
                " angsuranpokok VARCHAR(16)," +
                "angsuranbunga VARCHAR(16)," +
                "angsuranadministrasi VARCHAR(16)," +
                "angsurandenda VARCHAR(16)," +
                "tpokok VARCHAR(16)," +
                " tbunga VARCHAR(16)," +
                "kol VARCHAR(2), fr VARCHAR(10)," +
                "username VARCHAR(100)," +
                " cabangentry VARCHAR(100));");

        //Tabel untuk menyimpan mutasi angsuran
        db.execSQL("CREATE TABLE if not exists angsuran" +
                "         (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "statusdata VARCHAR(1)," +
                "faktur VARCHAR(30)," +
                "rekening VARCHAR(30)," +
                " nama VARCHAR(100)," +
                " alamat VARCHAR(100)," +
                "angsuranke VARCHAR(4)," +
                "pokok VARCHAR(16)," +
                "bunga VARCHAR(16)," +
                "administrasi VARCHAR(16)," +
                "denda VARCHAR(16)," +
                "totalangsuran VARCHAR(16)," +
                "datetime VARCHAR(20)," +
                "kodeao VARCHAR(5)," +
                " username VARCHAR(100)," +
                " cabangentry VARCHAR(100));");

        Log.d(TAG, "Membuat table berhasil...");
    }

    /**
     * Runs when DATABASE_VERSION is higher than the version stored in the file. Nothing is
     * migrated: all four tables are dropped and onCreate rebuilds them empty, so rows still
     * flagged 'N' are lost as well.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");

        // The tables declare no foreign keys, so drop order does not matter. IF EXISTS keeps the
        // upgrade from failing when dropTable has already removed a table.
        db.execSQL("DROP TABLE IF EXISTS tabungan");
        db.execSQL("DROP TABLE IF EXISTS mutasitabungan");
        db.execSQL("DROP TABLE IF EXISTS debitur");
        db.execSQL("DROP TABLE IF EXISTS angsuran");

        // Create tables again
        onCreate(db);
    }

    //Method Mengenerate Tabel
    public void createTable() {

        // Runs the same CREATE TABLE IF NOT EXISTS statements as onCreate, but on demand. Existing
        // tables and their rows are left untouched, so this is how the schema comes back after
        // dropTable without raising DATABASE_VERSION.
        SQLiteDatabase db = this.getWritableDatabase();

        //Tabel untuk menyimpan data nasabah tabungan
        db.execSQL("CREATE TABLE if not exists tabungan " +
                "        (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "statusdata VARCHAR(1)," +
                "rekening VARCHAR(30)," +
                " nama VARCHAR(100)," +
                " alamat VARCHAR(100)," +
                " saldo VARCHAR(16)," +
                " username VARCHAR(100)," +
                " cabangentry VARCHAR(100));");

        //Tabel untuk menyimpan mutasi tabungan
        db.execSQL("CREATE TABLE if not exists mutasitabungan " +
                "  (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "statusdata VARCHAR(1)," +
                "faktur VARCHAR(30)," +
                "rekening VARCHAR(30)," +
                " nama VARCHAR(100)," +
                " alamat VARCHAR(100)," +
                "kodetransaksi VARCHAR(4)," +
                "keterangan VARCHAR(255)," +
                "saldo VARCHAR(16)," +
                "datetime VARCHAR(20)," +
                "kodeao VARCHAR(5) ," +
                "username VARCHAR(100)," +
                " cabangentry VARCHAR(100));");

        //Tabel untuk menyimpan data debitur
        db.execSQL("CREATE TABLE if not exists debitur" +
                "          (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "statusdata VARCHAR(1)," +
                "rekening VARCHAR(30)," +
                " nama VARCHAR(100)," +
                " alamat VARCHAR(100)," +
                "plafond VARCHAR(10)," +
                "bakidebet VARCHAR(16)," +
                " angsuranke VARCHAR(4)," +
                " angsuranpokok VARCHAR(16)," +
                "angsuranbunga VARCHAR(16)," +
                "angsuranadministrasi VARCHAR(16)," +
                "angsurandenda VARCHAR(16)," +
                "tpokok VARCHAR(16)," +
                " tbunga VARCHAR(16)," +
                "kol VARCHAR(2), fr VARCHAR(10)," +
                "username VARCHAR(100)," +
                " cabangentry VARCHAR(100));");

        //Tabel untuk menyimpan mutasi angsuran
        db.execSQL("CREATE TABLE if not exists angsuran" +
                "         (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "statusdata VARCHAR(1)," +
                "faktur VARCHAR(30)," +
                "rekening VARCHAR(30)," +
                " nama VARCHAR(100)," +
                " alamat VARCHAR(100)," +
                "angsuranke VARCHAR(4)," +
                "pokok VARCHAR(16)," +
                "bunga VARCHAR(16)," +
                "administrasi VARCHAR(16)," +
                "denda VARCHAR(16)," +
                "totalangsuran VARCHAR(16)," +
                "datetime VARCHAR(20)," +
                "kodeao VARCHAR(5)," +
                " username VARCHAR(100)," +
                " cabangentry VARCHAR(100));");

        Log.d(TAG, "Membuat table berhasil...");
    }

    //Method menghapus tabel
    public void dropTable() {

        // DROP removes the tables themselves, not just their rows. Until createTable runs again,
        // queries on them throw and inserts return -1. Unlike the delete methods, this keeps the
        // connection open.
        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL("DROP TABLE IF EXISTS tabungan");
        db.execSQL("DROP TABLE IF EXISTS mutasitabungan");
        db.execSQL("DROP TABLE IF EXISTS debitur");
        db.execSQL("DROP TABLE IF EXISTS angsuran");

        Log.d(TAG, "Menghapus table berhasil...");
    }

    /**
     * Inserting new tabungan
     * */
    public void insertTabungan(String rekening, String nama, String alamat, String saldo) {
        // Only rekening, nama, alamat and saldo are written; statusdata, username and cabangentry
        // stay null, and id comes from AUTOINCREMENT. Nothing prevents a second row with the same
        // rekening, in which case updateTabungan changes both rows and getTabungan returns one of
        // them.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("rekening", rekening);
        values.put("nama", nama);
        values.put("alamat", alamat);
        values.put("saldo", saldo);

        //Mengisikan value ke database
        db.insert("tabungan", null, values);
    }

    /**
     * Inserting new mutasi
     * */
    public void insertMutasiTabungan(String faktur, String rekening, String nama,
                                     String alamat, String kodetransaksi, String keterangan, String saldo,
                                     String datetime, String kodeao, String cabangentry, String username) {
        SQLiteDatabase db = this.getWritableDatabase();

        // The saldo passed here is the value getTotalMutasi(String) adds up per kodetransaksi. It
        // must be numeric text for the CAST there to count it, because non-numeric text casts to
        // 0.
        ContentValues values = new ContentValues();
        // Every new row starts as 'N', the value kirimDataMutasiTabungan selects and
        // getTotalMutasiTabungan counts, until updKirimMutasiTabungan sets it to 'Y'.
        values.put("statusdata", "N");
        values.put("faktur", faktur);
        values.put("rekening", rekening);
        values.put("nama", nama);
        values.put("alamat", alamat);
        values.put("kodetransaksi", kodetransaksi);
        values.put("keterangan", keterangan);
        values.put("saldo", saldo);
        values.put("datetime", datetime);
        values.put("kodeao", kodeao);
        values.put("cabangentry", cabangentry);
        values.put("username", username);

        //Mengisikan value ke database
        db.insert("mutasitabungan", null, values);
    }

    /**
     * Inserting new debitur
     * */
    public void insertDebitur(String rekening, String nama, String alamat, String plafond,
                              String angsuranpokok, String angsuranbunga, String bakidebet, String tpokok,
                              String tbunga, String kol, String fr) {
        // angsuranke, angsuranadministrasi, angsurandenda, statusdata, username and cabangentry
        // are not written, and no method in this class updates them. getDebitur therefore returns
        // null for those fields on rows inserted here.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("rekening", rekening);
        values.put("nama", nama);
        values.put("alamat", alamat);
        values.put("plafond", plafond);
        values.put("angsuranpokok", angsuranpokok);
        values.put("angsuranbunga", angsuranbunga);
        values.put("bakidebet", bakidebet);
        values.put("tpokok", tpokok);
        values.put("tbunga", tbunga);
        values.put("kol", kol);
        values.put("fr", fr);

        //Mengisikan value ke database
        db.insert("debitur", null, values);
    }

    /**
     * Inserting new mutasi angsuran
     * */
    public void insertAngsuran(String faktur, String rekening, String nama, String alamat,
                               String angsuranke, String pokok, String bunga, String administrasi, String denda, String totalangsuran,
                               String datetime, String kodeao, String cabangentry, String username) {
        SQLiteDatabase db = this.getWritableDatabase();

        // totalangsuran is stored as passed and is not computed from pokok, bunga, administrasi
        // and denda here. getRekapAngsuran and the totals sum it directly, so it needs to agree
        // with the parts it represents.
        ContentValues values = new ContentValues();
        // New instalment rows start as 'N', picked up by kirimDataAngsuran and counted by
        // getTotalMutasiAngsuran until updKirimAngsuran sets them to 'Y'.
        values.put("statusdata", "N");
        values.put("faktur", faktur);
        values.put("rekening", rekening);
        values.put("nama", nama);
        values.put("alamat", alamat);
        values.put("pokok", pokok);
        values.put("bunga", bunga);
        values.put("administrasi", administrasi);
        values.put("denda", denda);
        values.put("totalangsuran", totalangsuran);
        values.put("angsuranke", angsuranke);
        values.put("datetime", datetime);
        values.put("kodeao", kodeao);
        values.put("cabangentry", cabangentry);
        values.put("username", username);

        //Mengisikan value ke database
        db.insert("angsuran", null, values);
    }

    //  mengupdate saldo
    public void updateTabungan(String rekening, String saldo) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Replaces saldo outright rather than adding to it, on every row whose rekening matches.
        // With no match nothing changes and no error is raised. String.valueOf on a null argument
        // produces the text "null", which is then compared as an ordinary value.
        db.execSQL("UPDATE tabungan SET saldo = ? where rekening = ?",
                new Object[]{String.valueOf(saldo), String.valueOf(rekening)});
    }

    //  mengupdate bakidebet
    public void updateDebitur(String rekening, String bakidebet) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Same overwrite rule for bakidebet: all debitur rows with that rekening get the new
        // value, and the database is left open.
        db.execSQL("UPDATE debitur SET bakidebet = ? where rekening = ?",
                new Object[]{String.valueOf(bakidebet), String.valueOf(rekening)});
    }

    // Mencari saldo tabungan
    public HashMap<String, String> getTabungan(String rekening){
        HashMap<String, String> tabungan = new HashMap<String, String>();
        SQLiteDatabase db = this.getWritableDatabase();
        // ifnull turns a missing saldo into 0, which getString reads back as "0". The WHERE
        // already fixes rekening, so the ORDER BY does not determine which duplicate row LIMIT 1
        // keeps.
        Cursor cursor = db.rawQuery("SELECT nama,alamat,ifnull(saldo,0) as saldo FROM tabungan" +
                " where rekening=? order by rekening desc limit 1", new String[]{String.valueOf(rekening)});
        // moveToFirst has to come before any getString. On an empty result the map stays empty, so
        // callers get null from get("saldo") rather than an exception here.
        cursor.moveToFirst();
        if (cursor.getCount() > 0){
            tabungan.put("nama", cursor.getString(0));
            tabungan.put("alamat", cursor.getString(1));
            tabungan.put("saldo", cursor.getString(2));
        } else {
            Log.e(TAG, "Data tabungan tidak ditemukan..."+tabungan.toString());
        }
        cursor.close();
        // Closing here ends the helper's shared connection. The next getWritableDatabase call,
        // from this or any other method, reopens it.
        db.close();
        // get data
        Log.d(TAG, "Mengambil Data tabungan sqlite: "+tabungan.toString());
        return tabungan;
    }

    // Mencari faktur mutasi tabungan
    public HashMap<String, String> getMutasiTabungan(String faktur){
        HashMap<String, String> mutasi = new HashMap<String, String>();
        SQLiteDatabase db = this.getWritableDatabase();
        // faktur is matched exactly. If several rows share it, only the first one read is returned
        // and the rest are ignored.
        Cursor cursor = db.rawQuery("SELECT faktur,rekening,nama,alamat,kodetransaksi" +
                ",keterangan,saldo,datetime,kodeao FROM mutasitabungan " +
                "where faktur = ? order by faktur", new String[]{String.valueOf(faktur)});
        cursor.moveToFirst();
        if (cursor.getCount() > 0){
            mutasi.put("faktur", cursor.getString(0));
            mutasi.put("rekening", cursor.getString(1));
            mutasi.put("nama", cursor.getString(2));
            mutasi.put("alamat", cursor.getString(3));
            mutasi.put("kodetransaksi", cursor.getString(4));
            mutasi.put("keterangan", cursor.getString(5));
            mutasi.put("saldo", cursor.getString(6));
            mutasi.put("datetime", cursor.getString(7));
            mutasi.put("kodeao", cursor.getString(8));
        } else {
            Log.e(TAG, "Data tabungan tdak ditemukan..."+mutasi.toString());
        }
        cursor.close();
        db.close();
        // get data
        Log.d(TAG, "Mengambil Data tabungan sqlite: "+mutasi.toString());
        return mutasi;
    }

    // Mencari faktur untuk cetak mutasi tabungan
    public HashMap<String, String> getPrintMutasiTabungan(String faktur){
        HashMap<String, String> mutasi = new HashMap<String, String>();
        SQLiteDatabase db = this.getWritableDatabase();
        // GROUP BY folds all rows with this faktur into one, and the bare rekening and nama
        // columns come from one row of that group. The keys are upper case, unlike the other
        // lookups, and nama is upper-cased with the default locale.
        Cursor cursor = db.rawQuery("SELECT faktur,rekening," +
                "nama FROM mutasitabungan " +
                "WHERE faktur = ? GROUP BY faktur", new String[]{String.valueOf(faktur)});
        cursor.moveToFirst();
        if (cursor.getCount() > 0){
            mutasi.put("FAKTUR", cursor.getString(0));
            mutasi.put("REKENING", cursor.getString(1));
            mutasi.put("NAMA", cursor.getString(2).toUpperCase());
        } else {
            Log.e(TAG, "Data tabungan tdak ditemukan..."+mutasi.toString());
        }
        cursor.close();
        db.close();
        // get data
        Log.d(TAG, "Mengambil Data tabungan sqlite: "+mutasi.toString());
        return mutasi;
    }

    // Mengambil data transaksi mutasi tabungan
    public HashMap<String, String> getTransaksiTabungan(String rekening){
        HashMap<String, String> mutasi = new HashMap<String, String>();
        SQLiteDatabase db = this.getWritableDatabase();
        // Only the first row for the rekening in faktur text order is returned, which is the
        // lowest faktur, even when the account has many transactions. getCariMutasiTabungan
        // returns all of them as a Cursor.
        Cursor cursor = db.rawQuery("SELECT faktur,rekening,nama,alamat,kodetransaksi" +
                ",keterangan,saldo,datetime,kodeao FROM mutasitabungan " +
                "where rekening = ? order by faktur", new String[]{String.valueOf(rekening)});
        cursor.moveToFirst();
        if (cursor.getCount() > 0){
            mutasi.put("faktur", cursor.getString(0));
            mutasi.put("rekening", cursor.getString(1));
            mutasi.put("nama", cursor.getString(2));
            mutasi.put("alamat", cursor.getString(3));
            mutasi.put("kodetransaksi", cursor.getString(4));
            mutasi.put("keterangan", cursor.getString(5));
            mutasi.put("saldo", cursor.getString(6));
            mutasi.put("datetime", cursor.getString(7));
            mutasi.put("kodeao", cursor.getString(8));
        } else {
            Log.e(TAG, "Data tabungan tdak ditemukan..."+mutasi.toString());
        }
        cursor.close();
        db.close();
        // get data
        Log.d(TAG, "Mengambil Data tabungan sqlite: "+mutasi.toString());
        return mutasi;
    }

    // Mengambil data mutasi tadbungan
    public List<String> getMutasiDataTabungan(String rekening) {
        List<String> listmutasitabungan = new ArrayList<String>();
        // Select Query
        String selectQuery = "SELECT faktur,rekening,nama,alamat,kodetransaksi" +
                ",keterangan,saldo,datetime,kodeao FROM mutasitabungan " +
                "where rekening = ? order by faktur";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(rekening)});
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                // Only column 0, the faktur, goes into the list, one entry per row in faktur
                // order. An account with no rows gives an empty list.
                listmutasitabungan.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        // Only the cursor is closed; the database stays open here, unlike in the HashMap lookups.
        cursor.close();
        // return mutasitabungan list
        Log.d(TAG, "Mengambil data list mutasi di Sqlite: "+listmutasitabungan.toString());
        return listmutasitabungan;
    }



    // Mencari data debitur
    public HashMap<String, String> getDebitur(String rekening){
        HashMap<String, String> angsuran = new HashMap<String, String>();
        SQLiteDatabase db = this.getWritableDatabase();
        // ifnull makes a null bakidebet read as "0", while the other columns come back as stored,
        // null included. Values are read by position, so the SELECT list and the put calls below
        // must stay aligned: fr is column 9 and kol is column 10, the reverse of their order in
        // the table.
        Cursor cursor = db.rawQuery("SELECT nama,alamat,plafond,ifnull(bakidebet,0) as bakidebet," +
                "angsuranke,angsuranpokok,angsuranbunga,angsuranadministrasi,angsurandenda,fr,kol,tpokok,tbunga FROM debitur " +
                "where rekening=? order by rekening", new String[]{String.valueOf(rekening)});
        cursor.moveToFirst();
        if (cursor.getCount() > 0){
            angsuran.put("nama", cursor.getString(0));
            angsuran.put("alamat", cursor.getString(1));
            angsuran.put("plafond", cursor.getString(2));
            angsuran.put("bakidebet", cursor.getString(3));
            angsuran.put("angsuranke", cursor.getString(4));
            angsuran.put("angsuranpokok", cursor.getString(5));
            angsuran.put("angsuranbunga", cursor.getString(6));
            angsuran.put("angsuranadministrasi", cursor.getString(7));
            angsuran.put("angsurandenda", cursor.getString(8));
            angsuran.put("fr", cursor.getString(9));
            angsuran.put("kol", cursor.getString(10));
            angsuran.put("tpokok", cursor.getString(11));
            angsuran.put("tbunga", cursor.getString(12));
        } else {
            Log.e(TAG, "Data tabungan tdak ditemukan..."+angsuran.toString());
        }
        cursor.close();
        db.close();
        // get data
        Log.d(TAG, "Mengambil Data Debitur sqlite: "+angsuran.toString());
        return angsuran;
    }

    // Mencari mutasi angsuran berdasarkan faktur
    public HashMap<String, String> getAngsuran(String faktur){
        HashMap<String, String> angsuran = new HashMap<String, String>();
        SQLiteDatabase db = this.getWritableDatabase();
        // All five amount columns are wrapped in ifnull, so a missing part reads as "0".
        // getKreditAngsuran returns such values as null instead.
        Cursor cursor = db.rawQuery("SELECT faktur,rekening,nama,alamat,ifnull(pokok,0) as pokok" +
                ",ifnull(bunga,0) as bunga,ifnull(administrasi,0) as administrasi" +
                ",ifnull(denda,0) as denda,ifnull(totalangsuran,0) as totalangsuran" +
                ",datetime,kodeao FROM angsuran " +
                "where faktur = ? order by faktur", new String[]{String.valueOf(faktur)});
        cursor.moveToFirst();
        if (cursor.getCount() > 0){
            angsuran.put("faktur", cursor.getString(0));
            angsuran.put("rekening", cursor.getString(1));
            angsuran.put("nama", cursor.getString(2));
            angsuran.put("alamat", cursor.getString(3));
            angsuran.put("pokok", cursor.getString(4));
            angsuran.put("bunga", cursor.getString(5));
            angsuran.put("administrasi", cursor.getString(6));
            angsuran.put("denda", cursor.getString(7));
            angsuran.put("totalangsuran", cursor.getString(8));
            angsuran.put("datetime", cursor.getString(9));
            angsuran.put("kodeao", cursor.getString(10));
        } else {
            Log.e(TAG, "Data tabungan tdak ditemukan..."+angsuran.toString());
        }
        cursor.close();
        db.close();
        // get data
        Log.d(TAG, "Mengambil Data tabungan sqlite: "+angsuran.toString());
        return angsuran;
    }

    // Mencari mutasi angsuran berdasarkan rekening
    public HashMap<String, String> getKreditAngsuran(String rekening){
        HashMap<String, String> angsuran = new HashMap<String, String>();
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns only the first instalment for the rekening in faktur text order, with amounts as
        // stored and nulls kept as null. getCariMutasiKredit gives the full list.
        Cursor cursor = db.rawQuery("SELECT faktur,rekening,nama,alamat,pokok,bunga,administrasi," +
                "denda,totalangsuran,datetime,kodeao FROM angsuran " +
                "where rekening = ? order by faktur", new String[]{String.valueOf(rekening)});
        cursor.moveToFirst();
        if (cursor.getCount() > 0){
            angsuran.put("faktur", cursor.getString(0));
            angsuran.put("rekening", cursor.getString(1));
            angsuran.put("nama", cursor.getString(2));
            angsuran.put("alamat", cursor.getString(3));
            angsuran.put("pokok", cursor.getString(4));
            angsuran.put("bunga", cursor.getString(5));
            angsuran.put("administrasi", cursor.getString(6));
            angsuran.put("denda", cursor.getString(7));
            angsuran.put("totalangsuran", cursor.getString(8));
            angsuran.put("datetime", cursor.getString(9));
            angsuran.put("kodeao", cursor.getString(10));
        } else {
            Log.e(TAG, "Data tabungan tdak ditemukan..."+angsuran.toString());
        }
        cursor.close();
        db.close();
        // get data
        Log.d(TAG, "Mengambil Data tabungan sqlite: "+angsuran.toString());
        return angsuran;
    }

    // Mengenerate Nomer Faktur mutasi tabungan
    public String getFakturTabungan(String awalan, String kode){
        Date tgl = new Date();
        // yyMMdd with the device's default locale gives six date digits. The sequence appended
        // below does not restart each day, because it counts the whole table.
        String rstgl = new SimpleDateFormat("yyMMdd", Locale.getDefault()).format(tgl);

        // Example: awalan "T" and kode "01" give "T01" followed by the six date digits. With 12
        // rows already in mutasitabungan, the suffix becomes "0013".
        String faktur = awalan+kode+rstgl;

        SQLiteDatabase db = this.getWritableDatabase();
        // count(faktur) skips rows whose faktur is null. The number follows the current row count
        // rather than a stored counter, so it falls after rows are deleted. The faktur has to be
        // inserted before the next call, or the next call returns the same number.
        Cursor cursor = db.rawQuery("SELECT count(faktur) + 1 as jmlfaktur FROM mutasitabungan", null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0){
            // count() always returns exactly one row, so this branch always runs and nomorUrut is
            // always set to the next sequence number. With 6 rows in mutasitabungan, count + 1 is
            // 7, which LPad turns into "0007".
            nomorUrut = LPad(cursor.getString(0), 4, '0');
        }
        cursor.close();

        // The cursor is closed but the database is left open, and the returned string is not
        // stored anywhere by this method.
        return faktur+nomorUrut;
    }

    // Mengenerate Nomer Faktur mutasi angsuran
    public String getFakturAngsuran(String awalan, String kode){
        Date tgl = new Date();
        // Same scheme as getFakturTabungan but counted over angsuran, so savings and instalment
        // receipts are numbered independently while both write the shared nomorUrut field.
        String rstgl = new SimpleDateFormat("yyMMdd", Locale.getDefault()).format(tgl);

        String faktur = awalan+kode+rstgl;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT count(faktur) + 1 as jmlfaktur FROM angsuran", null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0){
            // With an empty angsuran table, count + 1 is 1, which LPad pads to "0001".
            nomorUrut = LPad(cursor.getString(0), 4, '0');
        }
        cursor.close();
        return faktur+nomorUrut;
    }

    // Mengisi Nomer Faktur dengan Nol
    public static String LPad(String sTxt, Integer nChar, char cFillChar) {
        String sWork = sTxt;
        // nFill is how many fill characters are missing. Example: sTxt "13" with nChar 4 gives
        // nFill 2, while "12345" gives -1.
        int nFill = nChar - sWork.length();
        // Teks yang sudah sepanjang nChar atau lebih tidak perlu diisi
        if (nFill <= 0) {
            // Text that is already long enough is returned whole, never cut, so "12345" with nChar
            // 4 stays "12345".
            return sWork;
        }
        // String.format("%2s", "") yields two spaces, which replace turns into two fill
        // characters, so "13" becomes "0013". Spaces already inside sTxt are untouched, because
        // the replace runs before sTxt is appended.
        sWork = String.format("%" + nFill + "s", "").replace(" ", String.valueOf(cFillChar)) + sWork;
        return sWork;
    }

    // Mencari Faktur
    public Cursor cariFaktur(String faktur){
        SQLiteDatabase db = this.getWritableDatabase();
        // Exact match on faktur. The caller can test getCount() to see whether the faktur exists,
        // and must close the returned cursor.
        Cursor cursor = db.rawQuery("SELECT faktur FROM mutasitabungan where faktur=?", new String[]{String.valueOf(faktur)});
        return cursor;
    }

    // Method nasabah
    // Menampilkan daftar nasabah
    public Cursor daftarNasabah() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Caps the unfiltered list at the first 50 rows by nama. SQLite's default binary collation
        // sorts upper-case names before lower-case ones.
        String StrSQL = "SELECT rekening,nama,alamat,saldo FROM tabungan order by nama limit 50";

        Cursor cursor	= db.rawQuery(StrSQL,null);
        return cursor;
    }

    // Method mencari nasabah
    public Cursor daftarNasabah(String cari) {
        // Unlike the unfiltered list, this search has no 50-row limit.
        SQLiteDatabase daftarnasabah = this.getWritableDatabase();
        // The same pattern goes in both slots, so nama or rekening can match anywhere. An empty
        // cari matches every row, and % or _ inside cari act as wildcards.
        Cursor cursor = daftarnasabah.rawQuery("SELECT rekening,nama,alamat,saldo FROM tabungan " +
                "where nama like ? OR rekening like ? ORDER BY nama", new String[]{"%" + cari + "%", "%" + cari + "%"});
        return cursor;
    }

    // Menampilkan daftar debitur
    public Cursor daftarDebitur() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Column order mirrors daftarNasabah, with bakidebet in the saldo position, and the list
        // is limited to 50 rows by nama.
        String StrSQL = "SELECT rekening,nama,alamat,bakidebet FROM debitur order by nama limit 50";

        Cursor cursor	= db.rawQuery(StrSQL,null);
        return cursor;
    }

    // Method mencari daftar debitur
    public Cursor daftarDebitur(String cari) {
        // No row limit here either, unlike daftarDebitur().
        SQLiteDatabase db = this.getWritableDatabase();
        // Same search rule as daftarNasabah(String): a partial match on nama or rekening, with an
        // empty cari matching all rows.
        Cursor cursor = db.rawQuery("SELECT rekening,nama,alamat,bakidebet FROM debitur" +
                " where nama like ? OR rekening like ? ORDER BY nama", new String[]{"%" + cari + "%", "%" + cari + "%"});
        return cursor;
    }

    // Method laporan mutasi tabungan
    public Cursor getCariMutasiTabungan(String rekening){
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns every transaction row for the rekening in faktur text order. Columns 0 to 8 have
        // the same order as in getMutasiTabungan, so code reading by index works on both.
        String selectQuery = "SELECT faktur,rekening,nama,alamat,kodetransaksi" +
                ",keterangan,saldo,datetime,kodeao FROM mutasitabungan" +
                " where rekening = ?" +
                " order by faktur";
        Cursor cursor	= db.rawQuery(selectQuery, new String[]{String.valueOf(rekening)});
        return cursor;
    }

    // Method laporan mutasi kredit
    public Cursor getCariMutasiKredit(String rekening){
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns every instalment row for the rekening. Amounts are not wrapped in ifnull, so a
        // null part stays null in the cursor.
        String selectQuery = "SELECT faktur,rekening,nama,alamat,pokok,bunga,administrasi" +
                ",denda,totalangsuran,datetime,kodeao FROM angsuran" +
                " where rekening = ?" +
                " order by faktur";
        Cursor cursor	= db.rawQuery(selectQuery, new String[]{String.valueOf(rekening)});
        return cursor;
    }

    // Method mencari total mutasi tabungan
    public Cursor getTotalMutasi(){
        SQLiteDatabase db = this.getWritableDatabase();
        // Covers all savings transactions, with a null saldo read as 0. There is no statusdata
        // filter, so rows still 'N' and rows already 'Y' both appear.
        String selectQuery = "SELECT faktur,keterangan,ifnull(saldo,0) as saldo FROM mutasitabungan " +
                "ORDER BY faktur";
        Cursor cursor	= db.rawQuery(selectQuery,null);
        return cursor;
    }

    // Mencari total mutasi
    public HashMap<String, String> getTotalMutasi(String kodetransaksi){
        HashMap<String, String> mutasi = new HashMap<String, String>();
        SQLiteDatabase db = this.getWritableDatabase();
        // CAST to decimal takes NUMERIC affinity, so the texts "1000" and "2500" sum to 3500.
        // Non-numeric text counts as 0, and a sum over no matching rows is NULL, which ifnull
        // turns into 0.
        Cursor cursor = db.rawQuery("SELECT ifnull(sum(CAST(saldo as decimal)),0)" +
                "  as total FROM mutasitabungan " +
                "WHERE kodetransaksi = ?", new String[]{String.valueOf(kodetransaksi)});
        cursor.moveToFirst();
        if (cursor.getCount() > 0){
            mutasi.put("total", cursor.getString(0));
        } else {
            Log.e(TAG, "Total mutasi ditemukan..."+mutasi.toString());
        }
        cursor.close();
        db.close();
        // get data
        Log.d(TAG, "Mengambil total mutasi: "+mutasi.toString());
        return mutasi;
    }

    // Mencari total angsuran
    public HashMap<String, String> getTotalAngsuran(String kolom){
        HashMap<String, String> mutasi = new HashMap<String, String>();
        SQLiteDatabase db = this.getWritableDatabase();
        // kolom is spliced into the SQL text because a ? placeholder binds only values, not column
        // names. It must name an angsuran column such as pokok, bunga, administrasi, denda or
        // totalangsuran; an unknown name makes rawQuery throw.
        Cursor cursor = db.rawQuery("SELECT ifnull(sum(CAST("+kolom+" as decimal)),0)" +
                " as angsuran FROM angsuran", null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0){
            mutasi.put("angsuran", cursor.getString(0));
        } else {
            Log.e(TAG, "Total angsuran ditemukan..."+mutasi.toString());
        }
        cursor.close();
        db.close();
        // get data
        Log.d(TAG, "Mengambil total angsuran: "+mutasi.toString());
        return mutasi;
    }

    // Total Angsuran
    public Cursor getTotalAngsuran(){
        SQLiteDatabase db = this.getWritableDatabase();
        // Lists faktur, rekening, nama and totalangsuran for every instalment in faktur order.
        // There is no ifnull, so an unset total comes back null.
        String selectQuery = "SELECT faktur,rekening,nama,totalangsuran FROM angsuran " +
                "ORDER BY faktur";
        Cursor cursor	= db.rawQuery(selectQuery,null);
        return cursor;
    }

    // Rekap Angsuran
    public HashMap<String, String> getRekapAngsuran(){
        HashMap<String, String> mutasi = new HashMap<String, String>();
        SQLiteDatabase db = this.getWritableDatabase();
        // Gives the same sum as getTotalAngsuran("totalangsuran") but under the key "total"
        // instead of "angsuran". An empty table gives 0.
        Cursor cursor = db.rawQuery("SELECT ifnull(sum(CAST(totalangsuran as decimal)),0)" +
                " as total FROM angsuran", null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0){
            mutasi.put("total", cursor.getString(0));
        } else {
            Log.e(TAG, "Total mutasi ditemukan..."+mutasi.toString());
        }
        cursor.close();
        db.close();
        // get data
        Log.d(TAG, "Mengambil total mutasi: "+mutasi.toString());
        return mutasi;
    }

    // Mencari total faktur transaksi mutasi tabungan
    public HashMap<String, String> getTotalFakturTabungan(String kodetransaksi){
        HashMap<String, String> mutasi = new HashMap<String, String>();
        SQLiteDatabase db = this.getWritableDatabase();
        // Counts rows, not distinct faktur values, for one kodetransaksi. The result is read by
        // position, so it goes under "txttotal" regardless of the txtfaktur alias.
        Cursor cursor = db.rawQuery("SELECT ifnull(count(faktur),0) as txtfaktur FROM mutasitabungan " +
                "WHERE kodetransaksi = ?", new String[]{String.valueOf(kodetransaksi)});
        cursor.moveToFirst();
        if (cursor.getCount() > 0){
            mutasi.put("txttotal", cursor.getString(0));
        } else {
            Log.e(TAG, "Total faktur ditemukan..."+mutasi.toString());
        }
        cursor.close();
        db.close();
        // get data
        Log.d(TAG, "Mengambil total faktur: "+mutasi.toString());
        return mutasi;
    }

    // Mencari total faktur mutasi tabungan
    public HashMap<String, String> getTotalFakturMutasiTabungan(){
        HashMap<String, String> mutasi = new HashMap<String, String>();
        SQLiteDatabase db = this.getWritableDatabase();
        // Counts every row with a non-null faktur, across all kodetransaksi values and both
        // statusdata states.
        Cursor cursor = db.rawQuery("SELECT ifnull(count(faktur),0) as txtfaktur" +
                " FROM mutasitabungan", null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0){
            mutasi.put("txttotal", cursor.getString(0));
        } else {
            Log.e(TAG, "Total faktur ditemukan..."+mutasi.toString());
        }
        cursor.close();
        db.close();
        // get data
        Log.d(TAG, "Mengambil total faktur: "+mutasi.toString());
        return mutasi;
    }

    // Mencari total faktur mutasi angsuran
    public HashMap<String, String> getTotalFakturAngsuran(){
        HashMap<String, String> mutasi = new HashMap<String, String>();
        SQLiteDatabase db = this.getWritableDatabase();
        // Instalment counterpart: counts every angsuran row with a non-null faktur, whether 'N' or
        // 'Y'.
        Cursor cursor = db.rawQuery("SELECT ifnull(count(faktur),0) as txttotal FROM angsuran", null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0){
            mutasi.put("txttotal", cursor.getString(0));
        } else {
            Log.e(TAG, "Total mutasi ditemukan..."+mutasi.toString());
        }
        cursor.close();
        db.close();
        // get data
        Log.d(TAG, "Mengambil total mutasi: "+mutasi.toString());
        return mutasi;
    }

    // Hapus semua data nasabah, debitur dan mutasi
    public void deleteData(){
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause removes every row but keeps the tables. Because the ids use
        // AUTOINCREMENT, new ids continue after the old highest instead of restarting. Rows still
        // 'N' are removed too, and both faktur sequences start again at 0001.
        db.delete("tabungan", null, null);
        db.delete("debitur", null, null);
        db.delete("mutasitabungan", null, null);
        db.delete("angsuran", null, null);
        db.close();
        Log.d(TAG, "Clear Data Tabungan...");
    }

    // Hapus semua mutasi tabungan dan angsuran
    public void deleteMutasiAll(){
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every transaction regardless of statusdata while keeping customers and debtors,
        // so getFakturTabungan and getFakturAngsuran restart at 0001.
        db.delete("mutasitabungan", null, null);
        db.delete("angsuran", null, null);
        db.close();
        Log.d(TAG, "Hapus Mutasi All Berhasil...");
    }

    // Hapus semua nasabah
    public void deleteNasabah(){
        SQLiteDatabase db = this.getWritableDatabase();
        // Only tabungan is cleared. The tables have no foreign keys, so transactions for those
        // rekening stay in mutasitabungan.
        db.delete("tabungan", null, null);
        db.close();
        Log.d(TAG, "Hapus nasabah tabungan berhasil...");
    }

    // Hapus Mutasi Tabungan berstatus Y
    public void deleteMutasiTabungan(){
        SQLiteDatabase db = this.getWritableDatabase();
        // Only rows already flagged 'Y' by updKirimMutasiTabungan are removed, and rows still 'N'
        // stay for kirimDataMutasiTabungan. The where clause is a literal, so no arguments are
        // bound.
        db.delete("mutasitabungan", "statusdata = 'Y'", null);
        db.close();
        Log.d(TAG, "Hapus mutasi tabungan berhasil...");
    }

    // Hapus Mutasi Tabungan dan Angsuran berstatus Y
    public void deleteMutasiTransaksiAll(){
        SQLiteDatabase db = this.getWritableDatabase();
        // Each delete runs as its own statement rather than in one transaction, so if the second
        // throws, the first has already taken effect.
        db.delete("mutasitabungan", "statusdata = 'Y'", null);
        db.delete("angsuran", "statusdata = 'Y'", null);
        db.close();
        Log.d(TAG, "Hapus Mutasi All status N Berhasil...");
    }

    // Hapus Debitur
    public void deleteDebitur(){
        SQLiteDatabase db = this.getWritableDatabase();
        // Clears every debitur row; the angsuran rows for those accounts remain.
        db.delete("debitur", null, null);
        db.close();
        Log.d(TAG, "Hapus debitur berhasil...");
    }


    // Hapus angsuran
    public void deleteAngsuran(){
        SQLiteDatabase db = this.getWritableDatabase();
        // Clears every instalment row regardless of statusdata, which also restarts the
        // getFakturAngsuran sequence at 0001.
        db.delete("angsuran", null, null);
        db.close();
        Log.d(TAG, "Hapus angsuran berhasil...");
    }

    // Method Reprint
    // Method mengambil data faktur tabungan terakhir
    public HashMap<String, String> getReprint(){
        HashMap<String, String> reprint = new HashMap<String, String>();
        SQLiteDatabase db = this.getWritableDatabase();
        // GROUP BY then ORDER BY faktur DESC LIMIT 1 picks the highest faktur in text order. When
        // fakturs share the same awalan and kode, that is the later date, then the higher
        // sequence. The other columns come from one row of that faktur's group.
        Cursor cursor = db.rawQuery("SELECT faktur,rekening,nama,alamat,kodetransaksi,keterangan" +
                ",ifnull(saldo,0) as saldo,datetime,kodeao FROM mutasitabungan group by faktur order by faktur DESC limit 1", null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0){
            reprint.put("faktur", cursor.getString(0));
            reprint.put("rekening", cursor.getString(1));
            reprint.put("nama", cursor.getString(2));
            reprint.put("alamat", cursor.getString(3));
            reprint.put("kodetransaksi", cursor.getString(4));
            reprint.put("keterangan", cursor.getString(5));
            reprint.put("saldo", cursor.getString(6));
            reprint.put("datetime", cursor.getString(7));
            reprint.put("kodeao", cursor.getString(8));
        } else {
            Log.e(TAG, "Data tabungan tdak ditemukan..."+reprint.toString());
        }
        cursor.close();
        db.close();
        // get data
        Log.d(TAG, "Mengambil Data tabungan sqlite: "+reprint.toString());
        return reprint;
    }

    // Mengambil data reprint tabungan berdasarkan faktur
    public HashMap<String, String> getReprintTabungan(String faktur){
        HashMap<String, String> reprint = new HashMap<String, String>();
        SQLiteDatabase db = this.getWritableDatabase();
        // faktur is matched as a substring, so a fragment such as the last four digits finds the
        // highest faktur containing it. SQLite's LIKE ignores ASCII case by default, and any % or
        // _ in the input act as wildcards.
        Cursor cursor = db.rawQuery("SELECT faktur,rekening,nama,alamat,kodetransaksi,keterangan" +
                ",ifnull(saldo,0) as saldo,datetime,kodeao FROM mutasitabungan " +
                "WHERE faktur LIKE ? group by faktur order by faktur DESC limit 1", new String[]{"%" + faktur + "%"});
        cursor.moveToFirst();
        if (cursor.getCount() > 0){
            reprint.put("faktur", cursor.getString(0));
            reprint.put("rekening", cursor.getString(1));
            reprint.put("nama", cursor.getString(2));
            reprint.put("alamat", cursor.getString(3));
            reprint.put("kodetransaksi", cursor.getString(4));
            reprint.put("keterangan", cursor.getString(5));
            reprint.put("saldo", cursor.getString(6));
            reprint.put("datetime", cursor.getString(7));
            reprint.put("kodeao", cursor.getString(8));
        } else {
            Log.e(TAG, "Data tabungan tdak ditemukan..."+reprint.toString());
        }
        cursor.close();
        db.close();
        // get data
        Log.d(TAG, "Mengambil Data tabungan sqlite: "+reprint.toString());
        return reprint;
    }

    // Method mengambil data faktur angsuran kredit terakhir
    public HashMap<String, String> getReprintAngsuran(){
        HashMap<String, String> reprint = new HashMap<String, String>();
        SQLiteDatabase db = this.getWritableDatabase();
        // Instalment counterpart of getReprint: returns the highest faktur in text order, with
        // null amount parts read as "0".
        Cursor cursor = db.rawQuery("SELECT faktur,rekening,nama,alamat,ifnull(pokok,0) as pokok," +
                "ifnull(bunga,0) as bunga,ifnull(administrasi,0) as administrasi," +
                "ifnull(denda,0) as denda,ifnull(totalangsuran,0) as totalangsuran," +
                "datetime,kodeao FROM angsuran group by faktur order by faktur DESC limit 1", null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0){
            reprint.put("faktur", cursor.getString(0));
            reprint.put("rekening", cursor.getString(1));
            reprint.put("nama", cursor.getString(2));
            reprint.put("alamat", cursor.getString(3));
            reprint.put("pokok", cursor.getString(4));
            reprint.put("bunga", cursor.getString(5));
            reprint.put("administrasi", cursor.getString(6));
            reprint.put("denda", cursor.getString(7));
            reprint.put("totalangsuran", cursor.getString(8));
            reprint.put("datetime", cursor.getString(9));
            reprint.put("kodeao", cursor.getString(10));
        } else {
            Log.e(TAG, "Data angsuran tdak ditemukan..."+reprint.toString());
        }
        cursor.close();
        db.close();
        // get data
        Log.d(TAG, "Mengambil Data tabungan sqlite: "+reprint.toString());
        return reprint;
    }

    // Mengambil data reprint angsuran berdasarkan faktur
    public HashMap<String, String> getReprintAngsuranKredit(String faktur){
        HashMap<String, String> reprint = new HashMap<String, String>();
        SQLiteDatabase db = this.getWritableDatabase();
        // Uses the same substring match on faktur as getReprintTabungan, returning the highest
        // matching instalment faktur with null amounts read as "0".
        Cursor cursor = db.rawQuery("SELECT faktur,rekening,nama,alamat,ifnull(pokok,0) as pokok," +
                "ifnull(bunga,0) as bunga,ifnull(administrasi,0) as administrasi," +
                "ifnull(denda,0) as denda,ifnull(totalangsuran,0) as totalangsuran," +
                "datetime,kodeao FROM angsuran WHERE faktur LIKE ? group by faktur order by faktur DESC limit 1",
                new String[]{"%" + faktur + "%"});
        cursor.moveToFirst();
        if (cursor.getCount() > 0){
            reprint.put("faktur", cursor.getString(0));
            reprint.put("rekening", cursor.getString(1));
            reprint.put("nama", cursor.getString(2));
            reprint.put("alamat", cursor.getString(3));
            reprint.put("pokok", cursor.getString(4));
            reprint.put("bunga", cursor.getString(5));
            reprint.put("administrasi", cursor.getString(6));
            reprint.put("denda", cursor.getString(7));
            reprint.put("totalangsuran", cursor.getString(8));
            reprint.put("datetime", cursor.getString(9));
            reprint.put("kodeao", cursor.getString(10));
        } else {
            Log.e(TAG, "Data angsuran tdak ditemukan..."+reprint.toString());
        }
        cursor.close();
        db.close();
        // get data
        Log.d(TAG, "Mengambil Data tabungan sqlite: "+reprint.toString());
        return reprint;
    }

    // Method Sinkronisasi
    // Mengambil data mutasi tabungan berstatus N
    public Cursor kirimDataMutasiTabungan(){
        SQLiteDatabase db = this.getWritableDatabase();
        // Selects only rows still 'N'. Columns are faktur 0, rekening 1, keterangan 2, saldo 3,
        // kodetransaksi 4, username 5, cabangentry 6, and the values at 0 and 1 are what
        // updKirimMutasiTabungan needs to flag a row 'Y'. The caller must close the cursor.
        String selectQuery = "SELECT faktur,rekening,keterangan,ifnull(saldo,0) as saldo," +
                "kodetransaksi,username,cabangentry FROM mutasitabungan " +
                "WHERE statusdata = 'N' ORDER BY faktur";
        Cursor cursor	= db.rawQuery(selectQuery,null);
        return cursor;
    }

    // Mengambil semua data mutasi tabungan per faktur
    public Cursor reprintDataMutasiTabungan(){
        SQLiteDatabase db = this.getWritableDatabase();
        // Same column layout as kirimDataMutasiTabungan, but with no statusdata filter and one row
        // per faktur.
        Cursor cursor	= db.rawQuery("SELECT faktur,rekening,keterangan,ifnull(saldo,0)" +
                " as saldo,kodetransaksi,username,cabangentry FROM" +
                " mutasitabungan GROUP BY faktur ORDER BY faktur",null);
        return cursor;
    }

    // Mengambil data angsuran berstatus N
    public Cursor kirimDataAngsuran(){
        SQLiteDatabase db = this.getWritableDatabase();
        // Selects rows still 'N', with nama as an extra column 7. reprintDataAngsuran has no
        // column 7, so code that reads both must not assume index 7 exists there.
        String selectQuery = "SELECT faktur,rekening,ifnull(pokok,0) as pokok,ifnull(bunga,0) as bunga," +
                "ifnull(denda,0) as denda,username,cabangentry,nama FROM angsuran " +
                "WHERE statusdata = 'N' ORDER BY faktur";
        Cursor cursor	= db.rawQuery(selectQuery,null);
        return cursor;
    }

    // Mengambil semua data angsuran per faktur
    public Cursor reprintDataAngsuran(){
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns one row per faktur regardless of statusdata, with columns 0 to 6 in the same
        // order as kirimDataAngsuran.
        String selectQuery = "SELECT faktur,rekening,ifnull(pokok,0) as pokok,ifnull(bunga,0) as bunga," +
                "ifnull(denda,0) as denda,username,cabangentry FROM angsuran " +
                "GROUP BY faktur ORDER BY faktur";
        Cursor cursor	= db.rawQuery(selectQuery,null);
        return cursor;
    }

    // Menandai mutasi tabungan dengan status Y
    public void updKirimMutasiTabungan(String rekening, String faktur){
        SQLiteDatabase db = this.getWritableDatabase();
        // Both rekening and faktur must match, and every row with that pair becomes 'Y'. Those
        // rows drop out of kirimDataMutasiTabungan and become targets of deleteMutasiTabungan; a
        // repeated call leaves the same result.
        db.execSQL("UPDATE mutasitabungan SET statusdata = 'Y' WHERE" +
                " rekening = ? AND faktur = ?", new Object[]{String.valueOf(rekening), String.valueOf(faktur)});
        // execSQL returns nothing, so this logs the database's toString, which shows its path, not
        // how many rows changed.
        Log.d(TAG, "Upd Kirim Mutasi Tabungan: "+db.toString());
    }

    // Menandai angsuran dengan status Y
    public void updKirimAngsuran(String rekening, String faktur){
        SQLiteDatabase db = this.getWritableDatabase();
        // Instalment counterpart: rows matching both rekening and faktur become 'Y', leave
        // kirimDataAngsuran and count toward getTotalUploadAngsuran.
        db.execSQL("UPDATE angsuran SET statusdata = 'Y' WHERE" +
                " rekening = ? AND faktur = ?", new Object[]{String.valueOf(rekening), String.valueOf(faktur)});
    }

    // laporan mutasi
    public Cursor daftarMutasiTabungan() {
        SQLiteDatabase daftarTabungan = this.getWritableDatabase();
        // Returns all savings transactions in faktur text order, with no limit and no statusdata
        // filter. An unset saldo comes back null.
        Cursor cursor = daftarTabungan.rawQuery("SELECT faktur,rekening,keterangan,saldo FROM mutasitabungan order by faktur", null);
        return cursor;
    }

    // laporan mutasi
    public Cursor daftarMutasiTabungan(String cari) {
        SQLiteDatabase daftarTabungan = this.getWritableDatabase();
        // Partial match on rekening only, not nama. An empty cari returns every row.
        Cursor cursor = daftarTabungan.rawQuery("SELECT faktur,rekening,keterangan,saldo FROM mutasitabungan WHERE rekening LIKE ?" +
                " ORDER BY faktur", new String[]{"%" + cari + "%"});
        return cursor;
    }

    //  Mencari total data nasabah tabungan
    public HashMap<String, String> getTotalDataTabungan(){
        HashMap<String, String> data = new HashMap<String, String>();
        SQLiteDatabase db = this.getWritableDatabase();
        // count(*) counts rows even when their columns are null, and an empty table yields "0".
        Cursor cursor = db.rawQuery("SELECT ifnull(count(*),0) as txttotal FROM tabungan", null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0){
            data.put("txttotal", cursor.getString(0));
        } else {
            Log.e(TAG, "Total data tabungan ditemukan..."+data.toString());
        }
        cursor.close();
        db.close();
        // get data
        Log.d(TAG, "Mengambil total data tabungan: "+data.toString());
        return data;
    }

    //  Mencari total data debitur
    public HashMap<String, String> getTotalDataDebitur(){
        HashMap<String, String> data = new HashMap<String, String>();
        SQLiteDatabase db = this.getWritableDatabase();
        // Same row count for debitur, under the same "txttotal" key, with "0" for an empty table.
        Cursor cursor = db.rawQuery("SELECT ifnull(count(*),0) as txttotal FROM debitur", null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0){
            data.put("txttotal", cursor.getString(0));
        } else {
            Log.e(TAG, "Total data debitur ditemukan..."+data.toString());
        }
        cursor.close();
        db.close();
        // get data
        Log.d(TAG, "Mengambil total data debitur: "+data.toString());
        return data;
    }

    //  Mencari total mutasi tabungan
    public HashMap<String, String> getTotalMutasiTabungan(){
        HashMap<String, String> data = new HashMap<String, String>();
        SQLiteDatabase db = this.getWritableDatabase();
        // Counts rows still 'N'. Rows from insertMutasiTabungan are 'N' or 'Y', so this plus
        // getTotalUploadMutasiTabungan gives the total for them.
        Cursor cursor = db.rawQuery("SELECT ifnull(count(*),0) as txttotal FROM mutasitabungan " +
                "WHERE statusdata = 'N'", null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0){
            data.put("txttotal", cursor.getString(0));
        } else {
            Log.e(TAG, "Total total mutasi tabungan ditemukan..."+data.toString());
        }
        cursor.close();
        db.close();
        // get data
        Log.d(TAG, "Mengambil total mutasi tabungan: "+data.toString());
        return data;
    }

    //  Mencari total upload mutasi tabungan
    public HashMap<String, String> getTotalUploadMutasiTabungan(){
        HashMap<String, String> data = new HashMap<String, String>();
        SQLiteDatabase db = this.getWritableDatabase();
        // Counts rows already flagged 'Y'; deleteMutasiTabungan and deleteMutasiTransaksiAll bring
        // it back to 0.
        Cursor cursor = db.rawQuery("SELECT ifnull(count(*),0) as txttotal FROM mutasitabungan WHERE statusdata = 'Y'", null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0){
            data.put("txttotal", cursor.getString(0));
        } else {
            Log.e(TAG, "Total total mutasi tabungan ditemukan..."+data.toString());
        }
        cursor.close();
        db.close();
        // get data
        Log.d(TAG, "Mengambil total mutasi tabungan: "+data.toString());
        return data;
    }

    //  Mencari total mutasi angsuran
    public HashMap<String, String> getTotalMutasiAngsuran(){
        HashMap<String, String> data = new HashMap<String, String>();
        SQLiteDatabase db = this.getWritableDatabase();
        // Counts instalment rows still 'N', the same rows kirimDataAngsuran returns.
        Cursor cursor = db.rawQuery("SELECT ifnull(count(*),0) as txttotal FROM angsuran WHERE statusdata = 'N'", null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0){
            data.put("txttotal", cursor.getString(0));
        } else {
            Log.e(TAG, "Total total mutasi angsuran ditemukan..."+data.toString());
        }
        cursor.close();
        db.close();
        // get data
        Log.d(TAG, "Mengambil total mutasi angsuran: "+data.toString());
        return data;
    }

    //  Mencari total upload angsuran
    public HashMap<String, String> getTotalUploadAngsuran(){
        HashMap<String, String> data = new HashMap<String, String>();
        SQLiteDatabase db = this.getWritableDatabase();
        // Counts instalment rows flagged 'Y' by updKirimAngsuran; deleteMutasiTransaksiAll brings
        // it back to 0.
        Cursor cursor = db.rawQuery("SELECT ifnull(count(*),0) as txttotal FROM angsuran WHERE statusdata = 'Y'", null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0){
            data.put("txttotal", cursor.getString(0));
        } else {
            Log.e(TAG, "Total total mutasi angsuran ditemukan..."+data.toString());
        }
        cursor.close();
        db.close();
        // get data
        Log.d(TAG, "Mengambil total mutasi angsuran: "+data.toString());
        return data;
    }

}
