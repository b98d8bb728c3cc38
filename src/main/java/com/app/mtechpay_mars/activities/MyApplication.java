package com.app.mtechpay_mars.activities;

import com.app.mtechpay_mars.include.CustomLib;

/**
 * The app's Application. CustomLib already holds the printer id (getIDPrinter/setIDPrinter) that
 * the screens share.
 */
public class MyApplication extends CustomLib {
}
