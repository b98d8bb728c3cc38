/*
 * Binds a list of GridViewItem entries to grid cells. getView reuses the cell view the grid hands
 * back, or else inflates the layout given to the constructor. It then copies the item's title and
 * icon into the item_text and item_image views, so that layout must contain both ids.
 */
package com.app.mtechpay_mars.utilities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.mtechpay_mars.R;

import java.util.ArrayList;

/**
 * Shows the menu items of a GridView, each with the item layout given (fragment_list_item).
 */
public class AdapaterGridView extends ArrayAdapter<GridViewItem> {
    private final int layoutResourceId;

    public AdapaterGridView(Context context, int layoutResourceId, ArrayList<GridViewItem> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // Inflating with attachToRoot false leaves adding the cell to the grid itself.
            row = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
        }
        GridViewItem item = getItem(position);
        ((TextView) row.findViewById(R.id.item_text)).setText(item.getTitle());
        ((ImageView) row.findViewById(R.id.item_image)).setImageDrawable(item.getImage());
        return row;
    }
}
