/*
 * Shows a report menu screen: two text views show totals read from the local SQLite database, and
 * a grid of three tiles opens the savings, instalment and recap report screens. onCreateView
 * builds the view and fills the totals from SQLiteDB. It then reads a device identifier when the
 * phone-state permission is granted, loads the local non-admin user from SQLiteConfig, and fills
 * the shared data list that setDataAdapter binds to the grid. onItemClick maps a tile position
 * back to a screen, so it depends on the order in which tiles are added to data.
 * onCreateOptionsMenu adds the refresh menu and rewrites both totals from a second pair of
 * database queries.
 */
package com.app.mtechpay_mars.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.app.mtechpay_mars.R;
import com.app.mtechpay_mars.activities.ActivityLaporanAngsuran;
import com.app.mtechpay_mars.activities.ActivityLaporanRekap;
import com.app.mtechpay_mars.activities.ActivityLaporanTabungan;
import com.app.mtechpay_mars.adapters.RecyclerAdapterCategory;
import com.app.mtechpay_mars.dbconfig.SQLiteConfig;
import com.app.mtechpay_mars.dbconfig.SQLiteDB;
import com.app.mtechpay_mars.fragmentadmin.FragmentCreateDB;
import com.app.mtechpay_mars.models.Category;
import com.app.mtechpay_mars.utilities.AdapaterGridView;
import com.app.mtechpay_mars.utilities.GridViewItem;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentLaporan extends Fragment implements RecyclerAdapterCategory.ContactsAdapterListener,AdapterView.OnItemClickListener {

    private static final String TAG = FragmentCreateDB.class.getSimpleName();

    SQLiteDB sqLiteDB;
    SQLiteConfig sqLiteConfig;
    RequestQueue requestQueue;
    ProgressDialog progressDialog;
    String Imei;
    private TextView txtMutasiTabungan,txtAngsuran;

    LinearLayout lyt_root;
    GridView gridview;
    AdapaterGridView gridviewAdapter;

    /**
     * Backing list for the grid. It is cleared and refilled on each onCreateView, so a recreated
     * view does not stack duplicate tiles, and its index order decides what onItemClick opens.
     */
    ArrayList<GridViewItem> data = new ArrayList<>();

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trans_laporan, container, false);

        // Without this, onCreateOptionsMenu is never called, and that callback is also where the
        // totals are rewritten.
        setHasOptionsMenu(true);

        lyt_root = (LinearLayout) view.findViewById(R.id.lyt_root);

        txtMutasiTabungan = (TextView) view.findViewById(R.id.txt_mutasi_tabungan);
        txtAngsuran = (TextView) view.findViewById(R.id.txt_angsuran);

        sqLiteDB = new SQLiteDB(getContext());

        // Each query returns a map whose "txttotal" entry is shown; a missing entry is null, which
        // string concatenation renders as the text "null".
        HashMap<String, String> sqLiteDBHashMapTabungan = sqLiteDB.getTotalMutasiTabungan();
        String totMutasiTabungan = sqLiteDBHashMapTabungan.get("txttotal");
        txtMutasiTabungan.setText("Tabungan : "+totMutasiTabungan);

        HashMap<String, String> sqLiteDBHashMapAngsuran = sqLiteDB.getTotalMutasiAngsuran();
        String totMutasiAngsuran = sqLiteDBHashMapAngsuran.get("txttotal");
        txtAngsuran.setText("Angsuran : "+totMutasiAngsuran);

        //set gridview
        gridview = (GridView) view.findViewById(R.id.gridView1);
        gridview.setOnItemClickListener(this);

        //2. inisialisasi request queue
        requestQueue = Volley.newRequestQueue(getActivity());
        progressDialog = new ProgressDialog(getActivity());

        //3.1 Initialize Telephony manager
        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

        // API 26 added TelephonyManager.getImei, and older releases use getDeviceId; both need
        // READ_PHONE_STATE. Only the API 26 branch falls back to ANDROID_ID when no IMEI is
        // returned.
        if (Build.VERSION.SDK_INT >= 26) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                if (tm != null) {
                    Imei = tm.getImei();
                    if (Imei == null) {
                        //if the IMEI is null, fall back to Settings.Secure.ANDROID_ID
                        Imei = Settings.Secure.getString(getActivity().getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                    }
                }
            } else {
                // The permission request is asynchronous and reports back under request code 1010;
                // onCreateView does not wait, so Imei stays null for this pass.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE}, 1010);
            }
        } else {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                if (tm != null) {
                    Imei = tm.getDeviceId();
                }
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE}, 1010);
            }
        }

        //4. get local user
        sqLiteConfig = new SQLiteConfig(view.getContext().getApplicationContext());
        // Reads the local non-admin user record; its fullname and imei values are kept only in
        // these locals.
        HashMap<String, String> sqLiteConfigHashMap = sqLiteConfig.getNotAdmin();
        final String fullname = sqLiteConfigHashMap.get("fullname");
        final String imei = sqLiteConfigHashMap.get("imei");

        // Tile order fixes the positions onItemClick checks: 0 savings, 1 instalments, 2 recap.
        data.clear();
        data.add(new GridViewItem(getResources().getString(R.string.menu_lap_tabungan), getResources().getDrawable(R.drawable.ic_report_tabungan)));
        data.add(new GridViewItem(getResources().getString(R.string.menu_lap_kredit), getResources().getDrawable(R.drawable.ic_report_kredit)));
        data.add(new GridViewItem(getResources().getString(R.string.menu_lap_rekap), getResources().getDrawable(R.drawable.ic_report_rekap)));

        setDataAdapter();//set menu items to adapter

        return view;
    }

    /**
     * Builds a new adapter over data each time, inflating R.layout.fragment_list_item per tile.
     * gridview must already have been found, so this is called only after the view lookup in
     * onCreateView.
     */
    private void setDataAdapter() {
        gridviewAdapter = new AdapaterGridView(getActivity(), R.layout.fragment_list_item, data);

        gridview.setAdapter(gridviewAdapter);//set the adapter
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


        // Any position other than 0 or 1 falls to the recap screen, which with three tiles means
        // position 2.
        if(position == 0){//menu laporan tabungan
            Intent newActivity = new Intent(getActivity(), ActivityLaporanTabungan.class);
            startActivity(newActivity);
            // Called right after startActivity so the custom open and close animations replace the
            // default transition.
            getActivity().overridePendingTransition(R.anim.open_next, R.anim.close_next);
        }else if(position == 1) {//menu laporan angsuran

            Intent newActivity = new Intent(getActivity(), ActivityLaporanAngsuran.class);
            startActivity(newActivity);
            getActivity().overridePendingTransition(R.anim.open_next, R.anim.close_next);
        }else {//menu laporan rekap

            Intent newActivity = new Intent(getActivity(), ActivityLaporanRekap.class);
            startActivity(newActivity);
            getActivity().overridePendingTransition(R.anim.open_next, R.anim.close_next);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.refresh, menu);

        // Uses the getTotalFaktur… queries rather than the ones in onCreateView, so whichever of
        // the two callbacks runs last decides the totals shown. The text views must already exist,
        // so this relies on onCreateView having run first.
        sqLiteDB = new SQLiteDB(getContext());

        HashMap<String, String> sqLiteDBHashMapTabungan = sqLiteDB.getTotalFakturMutasiTabungan();
        String totMutasiTabungan = sqLiteDBHashMapTabungan.get("txttotal");
        txtMutasiTabungan.setText("Tabungan : "+totMutasiTabungan);

        HashMap<String, String> sqLiteDBHashMapAngsuran = sqLiteDB.getTotalFakturAngsuran();
        String totMutasiAngsuran = sqLiteDBHashMapAngsuran.get("txttotal");
        txtAngsuran.setText("Angsuran : "+totMutasiAngsuran);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onContactSelected(Category category) {
        // Callback from the category recycler adapter; it only shows a long toast with the
        // category name.
        Toast.makeText(getActivity(), "Selected: " + category.getCategory_name(), Toast.LENGTH_LONG).show();
    }
}
