package com.garrobex.mobile.aolon.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;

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
        findViewById(R.id.retry_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                if (activeNetwork != null && activeNetwork.isConnected()) {
                    finish();
                }
            }
        });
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
