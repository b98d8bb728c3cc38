/*
 * Checks the order of login refusals: an empty password first, then no registered officer, then an
 * officer not yet active, which also starts no screen. It also checks that a missing phone-state
 * permission makes login request it.
 */
package com.app.mtechpay_mars;

import android.Manifest;
import android.widget.EditText;

import com.app.mtechpay_mars.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Login with the officer's password, behind the activation check. */
public class LoginTest extends AppTest {

    private String login(LoginActivity activity, String password) {
        ((EditText) activity.findViewById(R.id.txt_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        return toast();
    }

    @Test
    public void loginRefusesUntilRegisteredAndActive() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        assertEquals("Masukan password!", login(activity, ""));
        assertEquals("Aplikasi belum teregister!", login(activity, "rahasia"));

        // An officer inserted through SQLiteConfig alone is not active yet, so the correct
        // password now hits the activation check.
        registerOfficer();
        assertEquals("App belum aktif, silakan di aktifkan...", login(activity, "rahasia"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loginBeforeThePhonePermissionAsksForIt() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.txt_password)).setText("rahasia");
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
