package com.app.mtechpay_mars.utilities;

import android.graphics.drawable.Drawable;

/**
 * One menu item of a grid: its title and its icon.
 */
public class GridViewItem {
    private final String title;
    private final Drawable image;

    public GridViewItem(String title, Drawable image) {
        this.title = title;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getImage() {
        return image;
    }
}
