/*
 * Keeps device configuration in the dbconfig.db SQLite file through SQLiteOpenHelper. onCreate
 * makes the petugas and printer tables and seeds one printer row. insertUsername replaces the
 * officer. The getters return the first matching row as a column-to-value map built by getRow.
 * Each read and write method opens the database, works on it and closes it itself, so callers can
 * build a new SQLiteConfig whenever they need one.
 */
package com.app.mtechpay_mars.dbconfig;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.HashMap;

/**
 * The device's own settings: the one registered officer (with the activation status and the
 * online/offline mode) and the Bluetooth printer.
 */
public class SQLiteConfig extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs instead of
     * onCreate.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "dbconfig.db";

    private static final String TAG = SQLiteConfig.class.getSimpleName();

    public SQLiteConfig(Context context) {
        // The file and tables are created lazily on the first getReadableDatabase or
        // getWritableDatabase call, not here.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //Tabel untuk menyimpan data petugas yang teregister
        db.execSQL("CREATE TABLE if not exists petugas " +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "username VARCHAR(100)," +
                " fullname VARCHAR(100)," +
                " password VARCHAR(100)," +
                " kodeperusahaan VARCHAR(20)," +
                " namaperusahaan VARCHAR(100)," +
                " cabangentry VARCHAR(100)," +
                " kodeao VARCHAR(5)," +
                " imei VARCHAR(50)," +
                " status VARCHAR(1)," +
                " onoff VARCHAR(1));");

        //Tabel untuk menyimpan printer bluetooth, selalu satu baris
        db.execSQL("CREATE TABLE if not exists printer " +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "macaddress VARCHAR(17)," +
                " namadevice VARCHAR(100)," +
                " ip VARCHAR(50)," +
                " ippublic VARCHAR(50));");
        // The seeded row gives updatePrinter and updateIPPrinter, which have no WHERE clause, a
        // row to change, and lets getPrinter find a row from the start.
        db.execSQL("INSERT INTO printer (macaddress, namadevice, ip, ippublic) VALUES ('', '', '', '')");

        Log.d(TAG, "Membuat table config berhasil...");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Versi 1: belum ada perubahan skema. onCreate di sini akan menambah baris printer kedua.
    }

    // Menyimpan petugas; petugas lama diganti. Status aktivasi "T" dan mode offline "F"
    public void insertUsername(String username, String fullname, String password, String kodeperusahaan,
                               String namaperusahaan, String cabangentry, String kodeao, String imei) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deleting every row first keeps petugas at no more than one row, so the limit 1 queries
        // always see the current officer.
        db.delete("petugas", null, null);

        ContentValues values = new ContentValues();
        values.put("username", username);
        values.put("fullname", fullname);
        values.put("password", password);
        values.put("kodeperusahaan", kodeperusahaan);
        values.put("namaperusahaan", namaperusahaan);
        values.put("cabangentry", cabangentry);
        values.put("kodeao", kodeao);
        values.put("imei", imei);
        values.put("status", "T");
        values.put("onoff", "F");
        db.insert("petugas", null, values);
        db.close();
    }

    // Data petugas; kosong bila belum register
    public HashMap<String, String> getNotAdmin() {
        // With no officer stored the map is empty, so every key lookup returns null.
        return getRow("SELECT username,fullname,password,kodeperusahaan,namaperusahaan,cabangentry," +
                "kodeao,imei,status,onoff FROM petugas limit 1", null);
    }

    public HashMap<String, String> getUserDetail(String imei) {
        // String.valueOf turns a null imei into the text "null", which is then matched like any
        // other value.
        return getRow("SELECT imei,password FROM petugas where imei = ?", new String[]{String.valueOf(imei)});
    }

    public HashMap<String, String> getCekImei(String imei) {
        // Returns only the status column; an empty map when no officer has this imei.
        return getRow("SELECT status FROM petugas where imei = ?", new String[]{String.valueOf(imei)});
    }

    public void updateAktivasiImei(String imei, String status) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Changes nothing, and reports nothing, when no row has this imei.
        db.execSQL("UPDATE petugas SET status = ? where imei = ?", new Object[]{status, String.valueOf(imei)});
        db.close();
    }

    public void updatePassword(String imei, String password) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Same matching as updateAktivasiImei: no row changes when the imei differs.
        db.execSQL("UPDATE petugas SET password = ? where imei = ?", new Object[]{password, String.valueOf(imei)});
        db.close();
    }

    // Printer bluetooth: macaddress, namadevice, ip, ippublic
    public HashMap<String, String> getPrinter() {
        return getRow("SELECT macaddress,namadevice,ip,ippublic FROM printer limit 1", null);
    }

    public void updatePrinter(String macaddress, String namadevice) {
        SQLiteDatabase db = this.getWritableDatabase();
        // With no WHERE clause this rewrites every printer row, which is the one seeded row as
        // long as onCreate ran once.
        db.execSQL("UPDATE printer SET macaddress = ?, namadevice = ?", new Object[]{macaddress, namadevice});
        db.close();
    }

    public void updateIPPrinter(String ip, String ippublic) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Touches only ip and ippublic, leaving the Bluetooth address and name as they are.
        db.execSQL("UPDATE printer SET ip = ?, ippublic = ?", new Object[]{ip, ippublic});
        db.close();
    }

    private HashMap<String, String> getRow(String sql, String[] args) {
        HashMap<String, String> row = new HashMap<String, String>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, args);
        // Only the first row is read; with no match the map stays empty, and NULL columns map to
        // null values.
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                row.put(cursor.getColumnName(i), cursor.getString(i));
            }
        }
        cursor.close();
        // The map is filled before the database is closed, so callers use the results after
        // closing.
        db.close();
        return row;
    }
}
