package com.app.mtechpay_mars;

import com.app.mtechpay_mars.dbconfig.SQLiteConfig;

/**
 * url, and the addresses built on it, are read when the class loads: the system property
 * "mtechpay.url" points them at another server. The other fields are compile-time constants.
 */
@SuppressWarnings("ALL")
public class Config {

    // Ganti Url dengan url domain dedicated server atau local
    public static final String url = System.getProperty("mtechpay.url", "http://192.168.1.8:80");

    // API URL for request which your own API Key Security in Online
    public static final String LoginAPI = url+"/maktivasi/api/api.php";

    public static final boolean ENABLE_RTL_MODE = false;
    public static final int SPLASH_TIME = 3000;

    // sesuaikan dengan admin page yang dibuat oleh system
    // setiap network memiliki alamat ip tersendiri
    public static final String AdminPageURL = url+"/admin_elorong/";

    public static final String AccessKey = "YOUR_ACCESS_KEY";

    /**
     * These two addresses are written out in full and do not change when url changes.
     */
    public static final String ADMIN_PANEL_URL = "http://vendor.example/maktivasi/";
    public static final String TRANS_PANEL_URL = "http://192.168.1.4:80/mars-pay/";

    private SQLiteConfig sqLiteConfig;

    //Used for Rounding Price
    //TRUE = Yes
    //False = Not
    //Default True
    public static final boolean ENABLE_DECIMAL_ROUNDING = true;



}
