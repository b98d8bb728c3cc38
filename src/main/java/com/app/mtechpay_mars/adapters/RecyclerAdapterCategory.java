/*
 * Declares only the callback a listener implements to receive a chosen Category.
 */
package com.app.mtechpay_mars.adapters;

import com.app.mtechpay_mars.models.Category;

public class RecyclerAdapterCategory {

    public interface ContactsAdapterListener {
        void onContactSelected(Category category);
    }
}
