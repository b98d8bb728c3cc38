/*
 * Shows four admin entries as a grid inside a fragment and opens a screen when one is tapped.
 * onCreateView inflates the layout, refills the item list and hands it to AdapaterGridView through
 * setDataAdapter. onItemClick then turns the tapped position into an activity launch, and every
 * branch starts ActivityHelp with the same open and close animations.
 */
package com.app.mtechpay_mars.activities;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.app.mtechpay_mars.R;
import com.app.mtechpay_mars.utilities.AdapaterGridView;
import com.app.mtechpay_mars.utilities.GridViewItem;

import java.util.ArrayList;

public class ActivityAdmin extends Fragment implements AdapterView.OnItemClickListener {

    GridView gridview;
    AdapaterGridView gridviewAdapter;
    ArrayList<GridViewItem> data = new ArrayList<>();


    public ActivityAdmin() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_list, container, false);

        // Locate the GridView in fragment_list.xml
        gridview = (GridView) v.findViewById(R.id.gridView1);
        gridview.setOnItemClickListener(this);

        // The list is a field that outlives the view, so it is emptied first; without this each
        // recreation of the view would append four more items.
        data.clear();
        // Insertion order fixes the positions that onItemClick tests: register is 0, aktivasi 1,
        // pengaturan 2 and reset 3.
        data.add(new GridViewItem(getResources().getString(R.string.menu_register), getResources().getDrawable(R.drawable.ic_lorong_proses)));
        data.add(new GridViewItem(getResources().getString(R.string.menu_aktivasi), getResources().getDrawable(R.drawable.ic_lorong_proses)));
        data.add(new GridViewItem(getResources().getString(R.string.menu_pengaturan), getResources().getDrawable(R.drawable.ic_lorong_proses)));
        data.add(new GridViewItem(getResources().getString(R.string.menu_reset), getResources().getDrawable(R.drawable.ic_lorong_proses)));

        setDataAdapter();

        return v;

    }

    /**
     * Needs gridview found and data filled by onCreateView first; it builds a new adapter on each
     * call, with fragment_list_item as the layout for each cell.
     */
    private void setDataAdapter() {
        gridviewAdapter = new AdapaterGridView(getActivity(),
                R.layout.fragment_list_item, data);
        gridview.setAdapter(gridviewAdapter);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Position 3 and any other value fall to the else branch; overridePendingTransition is
        // called right after startActivity, which is when it applies to that transition.
        if(position==0){
            startActivity(new Intent(getActivity(), ActivityHelp.class));
            getActivity().overridePendingTransition(R.anim.open_next, R.anim.close_next);
        }
        else if(position==1){
            startActivity(new Intent(getActivity(), ActivityHelp.class));
            getActivity().overridePendingTransition(R.anim.open_next, R.anim.close_next);
        }
        else if(position==2){
            startActivity(new Intent(getActivity(), ActivityHelp.class));
            getActivity().overridePendingTransition(R.anim.open_next, R.anim.close_next);
        }
        else{
            startActivity(new Intent(getActivity(), ActivityHelp.class));
            getActivity().overridePendingTransition(R.anim.open_next, R.anim.close_next);
        }
    }
}
