/*
 * Holds only the callback for a selected Product, which ActivityKreditAngsuran implements.
 */
package com.app.mtechpay_mars.adapters;

import com.app.mtechpay_mars.models.Product;

public class RecyclerAdapterProduct {

    public interface ContactsAdapterListener {
        void onContactSelected(Product product);
    }
}
