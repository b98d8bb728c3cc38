/*
 * Shows an admin activation screen that reads the device identifier, shows the stored IMEI and the
 * local activation status, and offers a four-item grid menu. At view creation the identifier goes
 * into the Imei field, and SQLite is queried to turn the stored status code into a label. Grid
 * taps are routed by position in onItemClick. The activation check posts the identifier to the
 * server, saves the mapped status locally, then shows a dialog whose OK re-reads that status. The
 * QR items only change the QR label.
 */
package com.app.mtechpay_mars.fragmentadmin;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.app.mtechpay_mars.Config;
import com.app.mtechpay_mars.R;
import com.app.mtechpay_mars.adapters.RecyclerAdapterCategory;
import com.app.mtechpay_mars.dbconfig.SQLiteConfig;
import com.app.mtechpay_mars.models.Category;
import com.app.mtechpay_mars.utilities.AdapaterGridView;
import com.app.mtechpay_mars.utilities.GridViewItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the grid item click is registered in this class, through setOnItemClickListener(this) in
 * onCreateView.
 */
public class FragmentAktivasi extends Fragment implements RecyclerAdapterCategory.ContactsAdapterListener, AdapterView.OnItemClickListener {

    private static final String TAG = FragmentAktivasi.class.getSimpleName();
    GridView gridview;
    AdapaterGridView gridviewAdapter;
    /**
     * Holds the grid items; the list order sets the positions that onItemClick switches on.
     */
    ArrayList<GridViewItem> data = new ArrayList<>();
    private TextView txtStatusOnOff, txtImei, txtQRCode;
    //progress dialog
    ProgressDialog progressDialog;
    //volley request queue
    RequestQueue requestQueue;
    SQLiteConfig sqLiteConfig;
    LinearLayout lyt_root;
    String Result;
    /**
     * Label shown before the local lookup; it stays on screen when the lookup throws.
     */
    private String statusdata = "CEK AKTIFASI";
    private String statusqrcode = "OFF";
    /**
     * Set only in onCreateView. It stays null when READ_PHONE_STATE is not yet granted or no
     * TelephonyManager is returned, because it is not read again after the permission request.
     */
    String Imei;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_admin_aktivasi, container, false);
        setHasOptionsMenu(true);
        lyt_root = (LinearLayout) rootView.findViewById(R.id.lyt_root);
        requestQueue = Volley.newRequestQueue(getActivity());
        progressDialog = new ProgressDialog(getActivity());

        //reference to text views
        txtStatusOnOff = (TextView) rootView.findViewById(R.id.txt_statusaktivasi);
        txtImei = (TextView) rootView.findViewById(R.id.txt_imei);
        txtQRCode = (TextView) rootView.findViewById(R.id.txt_statusqrcode);
        //get imei
        TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        // On Android O and later, getImei is used and falls back to ANDROID_ID when it returns
        // null. Older versions use getDeviceId with no fallback.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

                if (telephonyManager != null) {
                    Imei = telephonyManager.getImei();
                    if (Imei == null) {
                        Imei = android.provider.Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                    }
                }

            } else {
                // Asks for the permission with request code 1010. Imei is not set on this path, so
                // later calls in this view receive null.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE}, 1010);
            }
        } else {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

                if (telephonyManager != null) {
                    Imei = telephonyManager.getDeviceId();
                }

            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE}, 1010);
            }
        }
        sqLiteConfig = new SQLiteConfig(rootView.getContext().getApplicationContext());
        // The IMEI label comes from the getNotAdmin record, not from the identifier just read from
        // the device.
        final HashMap<String, String> homeMp = sqLiteConfig.getNotAdmin();
        txtImei.setText(homeMp.get("imei"));
        txtStatusOnOff.setText(statusdata);
        try {
            // Any exception here, such as a missing record or a null status, ends in the "M-Pay
            // Belum Aktif..." toast and leaves the label as "CEK AKTIFASI". After trimming, "T"
            // maps to TIDAK AKTIF and "Y" to AKTIF; any other code, including the "C" stored by
            // requestAktivasiImei, maps to CANCELED. For example, a stored " Y " trims to "Y" and
            // shows AKTIF.
            final HashMap<String, String> cekImei = sqLiteConfig.getCekImei(Imei);
            String cekimei = cekImei.get("status");
            if (cekimei.trim().equals("T")) {
                statusdata = "TIDAK AKTIF";
            } else if (cekimei.trim().equals("Y")) {
                statusdata = "AKTIF";
            } else {
                statusdata = "CANCELED";
            }
            txtStatusOnOff.setText(statusdata);
        } catch (Exception e) {
            Toast.makeText(rootView.getContext().getApplicationContext(), "M-Pay Belum Aktif...", Toast.LENGTH_LONG).show();
        }
        // The QR label always starts as "ON" when the view is created, whatever OK was last
        // pressed in the QR dialogs.
        txtQRCode.setText("ON");

        //gridView
        gridview = (GridView) rootView.findViewById(R.id.gridView1);
        gridview.setOnItemClickListener(this);

        //grid menu items
        data.clear();
        // The list is cleared just before these adds, so a recreated view keeps four items instead
        // of appending another set. The add order fixes the positions: 0 is activation, 1 is check
        // activation, 2 is QR on, 3 is QR off.
        data.add(new GridViewItem(getResources().getString(R.string.menu_aktivasi_aktivasi), getResources().getDrawable(R.drawable.ic_admin_aktivasi)));
        data.add(new GridViewItem(getResources().getString(R.string.menu_aktivasi_cekaktivasi), getResources().getDrawable(R.drawable.ic_admin_cekaktivasi)));
        data.add(new GridViewItem(getResources().getString(R.string.menu_aktivasi_qron), getResources().getDrawable(R.drawable.ic_admin_qron)));
        data.add(new GridViewItem(getResources().getString(R.string.menu_aktivasi_qroff), getResources().getDrawable(R.drawable.ic_admin_qroff)));

        setDataAdapter();

        return rootView;
    }

    /**
     * Builds a new adapter over the shared data list each time it is called and attaches it to the
     * grid.
     */
    private void setDataAdapter() {
        gridviewAdapter = new AdapaterGridView(getActivity(), R.layout.fragment_list_item, data);
        gridview.setAdapter(gridviewAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Any position that is not 0, 1 or 2 falls to the QR-off dialog; with four items that is
        // only position 3. Position 0 just shows a toast.
        if (position == 0) {
            Toast.makeText(getContext().getApplicationContext(), "Menu belum bisa dipakai", Toast.LENGTH_LONG).show();
        } else if (position == 1) {
            requestAktivasiImei(Imei);
        } else if (position == 2) {
            dialogQROn();
        } else {
            dialogQROff();
        }
    }

    /**
     * Each time the options menu is created, the IMEI label is refreshed from the database, so it
     * also updates after that record changes.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.refresh, menu);

        sqLiteConfig = new SQLiteConfig(getContext().getApplicationContext());
        final HashMap<String, String> homeMp = sqLiteConfig.getNotAdmin();
        txtImei.setText(homeMp.get("imei"));

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onContactSelected(Category category) {
        Toast.makeText(getActivity(), "Selected: " + category.getCategory_name(), Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the progress dialog, then POSTs the imei form field to Config.LoginAPI with
     * "?admin_aktivasi" appended. The response listener stores the result locally and ends the
     * progress dialog. A new local queue is created for each call and hides the requestQueue
     * field.
     */
    public void requestAktivasiImei(final String imei) {
        //displaying progress dialog
        progressDialog.setTitle(getString(R.string.register_title));
        progressDialog.setMessage(getString(R.string.register_msg));
        progressDialog.show();

        final String url = Config.LoginAPI + "?admin_aktivasi";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                sqLiteConfig = new SQLiteConfig(getContext().getApplicationContext());
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("aktivasi");

                    // Each element's status is mapped from "2" to C, from "1" to Y, and from
                    // anything else to T. For example, "1" becomes "Y", which the check dialog
                    // shows as AKTIF. Every element writes to the same imei, so the last one wins.
                    // Each element also schedules its own dismiss-and-dialog step. An empty array
                    // or a JSONException schedules nothing, so the progress dialog stays open.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String status = object.getString("status");
                        String status_hasil = "";

                        if (status.trim().equals("2")) {
                            status_hasil = "C";
                        } else if (status.trim().equals("1")) {
                            status_hasil = "Y";
                        } else {
                            status_hasil = "T";
                        }

                        Log.d(TAG, "Status Aktifasi: " + status_hasil);

                        sqLiteConfig.updateAktivasiImei(imei, status_hasil);
                        // The Handler binds to the looper of the thread running onResponse, which
                        // is the main thread for Volley responses. The one-second delay runs
                        // before the dialog closes and the check dialog appears.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                dialogCekAktivasi();
                            }
                        }, 1000);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error, the progress dialog closes and a toast shows the
                // VolleyError text. Nothing is written to SQLite.
                progressDialog.dismiss();
                Toast.makeText(getActivity().getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show();            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<String, String>();
                params.put("imei",imei);
                return params;
            }
        };
        //request que
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        //adding the request
        requestQueue.add(stringRequest);
    }

    /**
     * The dialog cannot be cancelled, so the user must press OK. OK looks up the status again
     * using the Imei field, the key requestAktivasiImei stored under when called from onItemClick.
     * It then applies the same T/Y/other mapping and exception toast as onCreateView.
     */
    public void dialogCekAktivasi() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());

        alertDialog.setTitle(R.string.admin_cekaktivasi_title);

        // Setting Dialog Message
        alertDialog.setMessage(R.string.admin_cekaktivasi_title_msg);

        alertDialog.setCancelable(false);

        // On pressing OK button
        alertDialog.setPositiveButton(R.string.checkout_option_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                sqLiteConfig = new SQLiteConfig(getContext().getApplicationContext());
                try {
                    HashMap<String, String> cekImei = sqLiteConfig.getCekImei(Imei);
                    String status_aktivasi = cekImei.get("status");
                    if (status_aktivasi.trim().equals("T")) {
                        statusdata = "TIDAK AKTIF";
                    } else if (status_aktivasi.trim().equals("Y")) {
                        statusdata = "AKTIF";
                    } else {
                        statusdata = "CANCELED";
                    }
                    txtStatusOnOff.setText(statusdata);
                } catch (Exception e) {
                    Toast.makeText(getContext().getApplicationContext(), "M-Pay Belum Aktif...", Toast.LENGTH_LONG).show();
                }
            }
        });
        alertDialog.create().show();
    }

    /**
     * The dialog cannot be cancelled, and its OK button only closes it.
     */
    public void dialogGagalLogin() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());

        alertDialog.setTitle(R.string.register_gagal_title);

        // Setting Dialog Message
        alertDialog.setMessage(R.string.register_gagal_msg);

        alertDialog.setCancelable(false);

        // On pressing OK button
        alertDialog.setPositiveButton(R.string.checkout_option_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.create().show();
    }

    /**
     * On OK only the QR label and a toast change. The IMEI that is read is not used.
     */
    public void dialogQROn(){

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());

        alertDialog.setTitle(R.string.admin_qrcodeon_title);

        // Setting Dialog Message
        alertDialog.setMessage(R.string.admin_qrcodeon_title_msg);

        alertDialog.setCancelable(false);

        // On pressing OK button
        alertDialog.setPositiveButton(R.string.checkout_option_ok, new DialogInterface.OnClickListener() {
            // Reads a new getNotAdmin record on each press. The only visible change is the QR
            // label and the toast.
            public void onClick(DialogInterface dialog, int which) {
                sqLiteConfig = new SQLiteConfig(getContext().getApplicationContext());
                final HashMap<String, String> notAdmin = sqLiteConfig.getNotAdmin();
                String imei = notAdmin.get("imei");
                txtQRCode.setText("ON");
                Toast.makeText(getContext().getApplicationContext(), "QR Code Aktif", Toast.LENGTH_LONG).show();
            }
        });
        alertDialog.create().show();
    }

    /**
     * Works like dialogQROn, but sets the QR label to "OFF" and shows the inactive toast. Because
     * only the label changes, the next onCreateView shows "ON" again.
     */
    public void dialogQROff(){

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());

        alertDialog.setTitle(R.string.admin_qrcodeoff_title);

        // Setting Dialog Message
        alertDialog.setMessage(R.string.admin_qrcodeoff_title_msg);

        alertDialog.setCancelable(false);

        // On pressing OK button
        alertDialog.setPositiveButton(R.string.checkout_option_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                sqLiteConfig = new SQLiteConfig(getContext().getApplicationContext());
                final HashMap<String, String> notAdmin = sqLiteConfig.getNotAdmin();
                String imei = notAdmin.get("imei");
                txtQRCode.setText("OFF");
                Toast.makeText(getContext().getApplicationContext(), "QR Code Tidak Aktif", Toast.LENGTH_LONG).show();
            }
        });
        alertDialog.create().show();
    }
}
