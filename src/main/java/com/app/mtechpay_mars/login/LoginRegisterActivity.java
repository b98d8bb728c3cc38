/*
 * Shows the register and activation tabs in the activity_main layout. It reuses
 * MainActivity.TabAdapter with two fragments and titles paired by index. It recreates itself after
 * a granted permission and consumes the refresh menu item.
 */
package com.app.mtechpay_mars.login;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.app.mtechpay_mars.R;
import com.app.mtechpay_mars.activities.MainActivity;
import com.app.mtechpay_mars.fragmentadmin.FragmentAktivasi;
import com.app.mtechpay_mars.fragmentadmin.FragmentRegister;

/**
 * Admin area: registers the officer and the device, and checks the activation.
 */
public class LoginRegisterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.menu_register);

        ViewPager viewPager = findViewById(R.id.viewpager);
        // No offscreen limit is set, so the ViewPager default applies, which keeps the
        // neighbouring tab of the shown one.
        viewPager.setAdapter(new MainActivity.TabAdapter(getSupportFragmentManager(),
                new Fragment[]{new FragmentRegister(), new FragmentAktivasi()},
                new String[]{getString(R.string.menu_register), getString(R.string.menu_aktivasi)}));
    }

    /**
     * The tabs read the IMEI when their views are made, so once the phone-state permission is
     * granted they are made again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any request code counts, and only the first permission's result is checked; a denial
        // leaves the tabs as they are.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            recreate();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Rebuilds the options menu and returns true, so the tabs' own handlers never receive the
        // refresh item.
        if (item.getItemId() == R.id.refresh) {
            invalidateOptionsMenu();
            return true;
        }
        // Every other item, the up arrow included, is left to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
