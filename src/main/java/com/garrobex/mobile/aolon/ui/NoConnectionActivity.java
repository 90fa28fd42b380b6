/*
 * Inflates the no-connection layout and answers the base class's connection callbacks: a further
 * loss does nothing, and a regained connection finishes the activity.
 */
package com.garrobex.mobile.aolon.ui;

import android.os.Bundle;

import com.garrobex.mobile.aolon.R;

/**
 * Shown while the network is gone; it closes itself, back to the screen that opened it, once the
 * connection returns.
 */
public class NoConnectionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_connection);
    }

    @Override
    protected void onLoseConnection() {
        // already showing
    }

    @Override
    protected void onGainConnection() {
        finish();
    }
}
