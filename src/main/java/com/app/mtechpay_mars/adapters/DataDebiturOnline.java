/*
 * Declares an empty class with no fields or methods.
 */
package com.app.mtechpay_mars.adapters;

public class DataDebiturOnline {

}
