package com.app.mtechpay_mars.models;

/**
 * A category picked from a list.
 */
public class Category {
    private String category_name;

    public String getCategory_name() {
        return category_name;
    }
}
