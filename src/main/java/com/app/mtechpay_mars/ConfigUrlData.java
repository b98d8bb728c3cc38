/*
 * Supplies printer details and server addresses for the app. Every instance getter reads them from
 * the printer record that its own SQLiteConfig returns, asking for that record again on each call,
 * while the static getUrl returns a fixed address.
 */
package com.app.mtechpay_mars;

import android.content.Context;

import com.app.mtechpay_mars.dbconfig.SQLiteConfig;

@SuppressWarnings("ALL")
public class ConfigUrlData {

    private String myip = "203.0.113.10:99";
    private Context context;
    private SQLiteConfig sqLiteConfig;

    public ConfigUrlData(Context context) {
        this.context = context;
        sqLiteConfig = new SQLiteConfig(context);
    }

    public String getMac() {
        return sqLiteConfig.getPrinter().get("macaddress");
    }

    //nama bluetooth printer Anda
    public String getNamePrinter() {
        return sqLiteConfig.getPrinter().get("namadevice");
    }


    public String getIpGateway() {
        return sqLiteConfig.getPrinter().get("ip");
    }
    public String getUrlOnline() {
        return "http://"+sqLiteConfig.getPrinter().get("ippublic")+"/mars-pay/";
    }


    public static final String getUrl() {
        return "http://www.vendor.example/register/";
    }

}
