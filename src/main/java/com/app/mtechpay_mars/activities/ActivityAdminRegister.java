/*
 * Declares an empty class that holds no state and no behavior.
 */
package com.app.mtechpay_mars.activities;

public class ActivityAdminRegister {

}
