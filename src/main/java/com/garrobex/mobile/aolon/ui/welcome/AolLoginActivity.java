/*
 * Runs sign-in in a WebView. onCreate loads the authorize page with the chosen provider appended
 * and watches for the redirect to REDIRECT_URI. It hands the code from that redirect to the app's
 * token exchange and listens for a local broadcast that reports the outcome. Success opens
 * MainActivity and finishes with RESULT_OK, and failure shows a toast and leaves the page up.
 */
package com.garrobex.mobile.aolon.ui.welcome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.garrobex.aolon.sdk.Utils;
import com.garrobex.mobile.aolon.R;
import com.garrobex.mobile.aolon.ui.MainActivity;

/**
 * The account sign-in page in a WebView. The page ends by redirecting to aolid://aol.auth with an
 * authorization code, which is exchanged for a token and an account login; a successful login
 * opens the main screen and returns RESULT_OK to the welcome screen.
 */
public class AolLoginActivity extends ActionBarActivity {

    /**
     * The same constant is the redirect_uri sent to the authorize page and the prefix
     * shouldOverrideUrlLoading watches for, so the two always match.
     */
    private static final String REDIRECT_URI = "aolid://aol.auth";
    private static final String AUTHORIZE_URL = "https://api.screenname.garrobex.com/auth/authorize"
            + "?client_id=YOUR_CLIENT_ID&response_type=code&redirect_uri=" + REDIRECT_URI;

    private BroadcastReceiver mAccessTokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the succeeded extra counts as a failure.
            if (intent.getBooleanExtra("succeeded", false)) {
                startActivity(new Intent(AolLoginActivity.this, MainActivity.class));
                // The result is set before finish so that it reaches the activity that started
                // this one.
                AolLoginActivity.this.setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(context, "Account login fail.", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aol_login);

        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the custom-scheme redirect itself;
                // any other address returns false and loads as usual.
                if (url != null && url.startsWith(REDIRECT_URI)) {
                    String code = Uri.parse(url).getQueryParameter("code");
                    // A redirect with a missing or empty code exchanges nothing, so no outcome
                    // follows from it and the user stays on the page.
                    if (!TextUtils.isEmpty(code)) {
                        com.garrobex.mobile.aolon.utils.Utils.getAolOAuth2AccessToken(AolLoginActivity.this, code);
                    }
                    return true;
                }
                return false;
            }
        });
        // The welcome screen names the provider the user picked; the sign-in page offers it first.
        webView.loadUrl(Utils.serverUrl(AUTHORIZE_URL) + "&idp=" + getProvider());

        // The receiver is registered in onCreate and removed only in onDestroy, so an outcome that
        // arrives while the activity is stopped is still handled.
        LocalBroadcastManager.getInstance(this).registerReceiver(mAccessTokenReceiver,
                new IntentFilter("get_aol_oauth2_access_token_done"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAccessTokenReceiver);
        super.onDestroy();
    }

    private String getProvider() {
        Intent intent = getIntent();
        // The flags are checked in this order and the first one set wins; with none set, the final
        // default string is used.
        if (intent.getBooleanExtra(WelcomeActivity.EXTRA_FACEBOOK_LOGIN, false)) {
            return "facebook";
        } else if (intent.getBooleanExtra(WelcomeActivity.EXTRA_TWITTER_LOGIN, false)) {
            return "twitter";
        } else if (intent.getBooleanExtra(WelcomeActivity.EXTRA_GOOGLE_LOGIN, false)) {
            return "google";
        }
        return "aol";
    }
}
