/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.app.mtechpay_mars.activities;

public class ActivityTabunganSetoranPrint {
}
