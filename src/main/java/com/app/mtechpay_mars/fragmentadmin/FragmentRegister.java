/*
 * Registers this device with the server from a form and keeps the same record locally.
 * onCreateView reads a device identifier into Imei once READ_PHONE_STATE is granted, fills the
 * seven text fields from SQLiteConfig.getNotAdmin, and wires Save. Save checks that Imei and every
 * field are non-empty, then registerDataImei posts them while a progress dialog shows. When Volley
 * reports no error, whatever the body says, the dialog closes two seconds later and a confirmation
 * appears whose OK button writes the fields and Imei into SQLite. On an error the dialog closes
 * and the Volley error is toasted instead.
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.app.mtechpay_mars.dbconfig.SQLiteDB;
import com.app.mtechpay_mars.models.Category;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentRegister extends Fragment implements RecyclerAdapterCategory.ContactsAdapterListener {

    private static final String TAG = FragmentRegister.class.getSimpleName();
    private SearchView searchView;
    private RecyclerAdapterCategory mAdapter;
    private RecyclerView recyclerView;
    private List<Category> categoryList;
    private Button btn_Update, btn_Save;
    LinearLayout lyt_root;
    private EditText txtFullName, txtUserName, txtPassword, txtCabangEntry, txtKodeAo, txtKodePerusahaan, txtNamePerusahaan;
    SwipeRefreshLayout swipeRefreshLayout = null;
    RequestQueue requestQueue;
    ProgressDialog progressDialog;
    /**
     * Imei stays null until the permission check succeeds in onCreateView; both the Save listener
     * and the confirmation dialog read this field, so they see whatever value the last
     * onCreateView left.
     */
    String Imei, Result;
    /**
     * Rebuilt with a new SQLiteConfig in onCreateView, onCreateOptionsMenu and the dialog's OK
     * handler, so no single instance is kept across those calls.
     */
    SQLiteConfig sqLiteConfig;
    SQLiteDB sqLiteDB;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_admin_register, container, false);
        setHasOptionsMenu(true);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        txtFullName = (EditText) view.findViewById(R.id.txtfullname);
        txtNamePerusahaan = (EditText) view.findViewById(R.id.txtnamaperusahaan);
        txtKodePerusahaan = (EditText) view.findViewById(R.id.txtkodeperusahaan);
        txtKodeAo = (EditText) view.findViewById(R.id.txtkodeao);
        txtCabangEntry = (EditText) view.findViewById(R.id.txtcabangentry);
        txtUserName = (EditText) view.findViewById(R.id.txtusername);
        txtPassword = (EditText) view.findViewById(R.id.txtpassword);
        btn_Update = (Button) view.findViewById(R.id.btn_update);
        btn_Save = (Button) view.findViewById(R.id.btn_save);
        lyt_root = (LinearLayout) view.findViewById(R.id.lyt_root);
        // A new Volley queue is made each time the view is created; registerDataImei adds its
        // request to it.
        requestQueue = Volley.newRequestQueue(getActivity());
        progressDialog = new ProgressDialog(getActivity());
        TelephonyManager mTelephonyMgr = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        // getImei exists from API 26, so this branch uses it and falls back to
        // Settings.Secure.ANDROID_ID when it returns null; older releases use getDeviceId.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                // When no TelephonyManager is returned, Imei stays null and the Save check below
                // rejects every attempt.
                if (mTelephonyMgr != null) {
                    Imei = mTelephonyMgr.getImei();
                    if (Imei == null) {
                        Imei = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                    }
                }

            } else {
                // Both branches request permission with code 1010. LoginRegisterActivity makes the
                // views again once it is granted, and Imei is filled in then.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        1010);
            }
        } else {
            // Before O there is no ANDROID_ID fallback: if getDeviceId returns null, Imei stays
            // null and Save only shows the warning toast.
            if (ActivityCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                if (mTelephonyMgr != null) {
                    Imei = mTelephonyMgr.getDeviceId();
                }
            } else {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        1010);
            }
        }
        btn_Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str_fullname = txtFullName.getText().toString();
                String str_kode_ao = txtKodeAo.getText().toString();
                String str_username = txtUserName.getText().toString();
                String str_password = txtPassword.getText().toString();
                String str_kodeperusahaan = txtKodePerusahaan.getText().toString();
                String str_namaperusahaan = txtNamePerusahaan.getText().toString();
                String str_cabang_entry = txtCabangEntry.getText().toString();
                // isEmpty does not trim, so a field holding a single space passes; only truly
                // empty fields or a missing Imei stop the request and show the warning toast.
                if (Imei == null || Imei.isEmpty() || str_fullname.isEmpty() || str_username.isEmpty() || str_password.isEmpty() ||
                        str_kode_ao.isEmpty() || str_cabang_entry.isEmpty() || str_kodeperusahaan.isEmpty() ||
                        str_namaperusahaan.isEmpty()) {
                    Toast.makeText(v.getContext().getApplicationContext(), "Tolong isi dengan benar!", Toast.LENGTH_LONG).show();
                } else {
                    // Arguments follow registerDataImei's order, with cabang entry before the
                    // company code and name.
                    registerDataImei(Imei, str_fullname, str_username, str_password, str_kode_ao, str_cabang_entry, str_kodeperusahaan, str_namaperusahaan);
                }
            }
        });

        // Prefill: getNotAdmin's map is read by key, and a key it lacks yields null from
        // HashMap.get, which is passed straight to setText.
        sqLiteConfig = new SQLiteConfig(view.getContext().getApplicationContext());
        HashMap<String, String> users = sqLiteConfig.getNotAdmin();
        String fullname = users.get("fullname");
        String username = users.get("username");
        String password = users.get("password");
        String kodeao = users.get("kodeao");
        String kodeperusahaan = users.get("kodeperusahaan");
        String namaperusahaan = users.get("namaperusahaan");
        String cabangentry = users.get("cabangentry");

        txtFullName.setText(fullname);
        txtUserName.setText(username);
        txtPassword.setText(password);
        txtKodeAo.setText(kodeao);
        txtKodePerusahaan.setText(kodeperusahaan);
        txtNamePerusahaan.setText(namaperusahaan);
        txtCabangEntry.setText(cabangentry);
        return view;
    }

    /**
     * Runs whenever the host builds this fragment's options menu, which setHasOptionsMenu enabled,
     * and reloads all seven fields from the stored record, replacing anything typed but not yet
     * saved.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.refresh, menu);


        sqLiteConfig = new SQLiteConfig(getContext().getApplicationContext());
        HashMap<String, String> users = sqLiteConfig.getNotAdmin();
        String fullname = users.get("fullname");
        String username = users.get("username");
        String password = users.get("password");
        String kodeao = users.get("kodeao");
        String kodeperusahaan = users.get("kodeperusahaan");
        String namaperusahaan = users.get("namaperusahaan");
        String cabangentry = users.get("cabangentry");

        txtFullName.setText(fullname);
        txtUserName.setText(username);
        txtPassword.setText(password);
        txtKodeAo.setText(kodeao);
        txtKodePerusahaan.setText(kodeperusahaan);
        txtNamePerusahaan.setText(namaperusahaan);
        txtCabangEntry.setText(cabangentry);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Shows the selected category's name in a long toast; nothing else changes.
     */
    @Override
    public void onContactSelected(Category category) {
        Toast.makeText(getActivity(), "Selected: " + category.getCategory_name(), Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the progress dialog, then queues a form POST. Volley takes the body from getParams
     * below, so the eight arguments plus a fixed idapps value travel as fields while the query
     * string names the action. The dialog is closed by one of the two listeners, never here.
     */
    public void registerDataImei(final String imei, final String fullname, final String username, final String password, final String kodeao, final String cabangentry, final String kodeperusahaan, final String namaperusahaan) {
        progressDialog.setTitle(getString(R.string.register_title));
        progressDialog.setMessage(getString(R.string.register_msg));
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.LoginAPI + "?admin_registerimei",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The body is only logged and never parsed; any answer Volley treats as
                        // success leads to the confirmation.
                        Log.d(TAG, "Cari Response Register: " + response);
                        // Volley delivers responses on the main thread, so this Handler posts back
                        // there; the confirmation appears 2000 ms after the response arrives.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // A screen left in the meantime shows nothing.
                                if (!isAdded()) return;
                                progressDialog.dismiss();
                                dialogSuccessImei();
                            }
                        }, 2000);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) return;
                        progressDialog.dismiss();
                        // The error is shown through its toString, so the user sees Volley's error
                        // class and message text.
                        Toast.makeText(getActivity().getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to register url
                Map<String, String> params = new HashMap<String, String>();
                params.put("imei", imei);
                params.put("fullname", fullname);
                params.put("username", username);
                params.put("password", password);
                params.put("kodeao", kodeao);
                params.put("kodeperusahaan", kodeperusahaan);
                params.put("namaperusahaan", namaperusahaan);
                params.put("cabangentry", cabangentry);
                // idapps is the same fixed value on every request, whatever the form holds.
                params.put("idapps", "0001");
                return params;
            }
        };
        // The call returns at once; the progress dialog stays up until a listener dismisses it.
        requestQueue.add(stringRequest);
    }

    /**
     * Reached only from the delayed success callback. The dialog is not cancelable, so it stays
     * until OK, and the local record is written only when OK is tapped.
     */
    public void dialogSuccessImei() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.admin_register_title);
        builder.setMessage(R.string.admin_register_title_msg);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.checkout_option_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Fields are read again at tap time, so the stored values are what the
                        // form shows now, which equal what was posted unless the user edited them
                        // while waiting; Imei comes from the field, not from the request.
                        sqLiteConfig = new SQLiteConfig(getContext().getApplicationContext());
                        String str_fullname = txtFullName.getText().toString();
                        String str_kode_ao = txtKodeAo.getText().toString();
                        String str_username = txtUserName.getText().toString();
                        String str_password = txtPassword.getText().toString();
                        String str_kodeperusahaan = txtKodePerusahaan.getText().toString();
                        String str_namaperusahaan = txtNamePerusahaan.getText().toString();
                        String str_cabang_entry = txtCabangEntry.getText().toString();
                        // insertUsername takes username first and the company fields before cabang
                        // entry and kode AO, so its argument order differs from
                        // registerDataImei's.
                        sqLiteConfig.insertUsername(str_username, str_fullname, str_password, str_kodeperusahaan, str_namaperusahaan, str_cabang_entry, str_kode_ao, Imei);
                    }
                });
        AlertDialog tampil = builder.create();
        tampil.show();
    }
}
