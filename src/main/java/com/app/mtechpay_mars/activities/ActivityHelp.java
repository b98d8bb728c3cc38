/*
 * Shows the help text in a TextView built in code with 32-pixel padding on each side, used as the
 * whole screen without a layout file or toolbar.
 */
package com.app.mtechpay_mars.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.app.mtechpay_mars.R;

public class ActivityHelp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView txtHelp = new TextView(this);
        txtHelp.setPadding(32, 32, 32, 32);
        txtHelp.setText(R.string.help_text);
        setContentView(txtHelp);
    }
}
