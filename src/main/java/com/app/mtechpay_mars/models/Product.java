package com.app.mtechpay_mars.models;

/**
 * A product picked from a list; the screens only pass it to their listener.
 */
public class Product {
}
