/*
 * Ties each activity's lifecycle to analytics reporting (comScore, Facebook app events,
 * MetricsApplication), and watches connectivity only while the activity is resumed, sending the
 * user to NoConnectionActivity when the network drops. It also installs the layout's toolbar as
 * the action bar, passes fullscreen changes on to subclasses, and wraps comScore streaming-tag
 * reporting. onCreate must run first, since it sets the metrics helper and the decor view that the
 * system UI helpers read. The stream report methods do nothing until a subclass calls
 * initStreamingTag.
 */
package com.garrobex.mobile.aolon.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import com.garrobex.metrics.MetricsApplication;
import com.garrobex.mobile.aolon.R;
import com.garrobex.mobile.aolon.utils.MetricsHelper;
import com.comscore.analytics.comScore;
import com.comscore.streaming.StreamingTag;
import com.facebook.appevents.AppEventsLogger;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * This generic abstract Activity class implements some common functionality
 * 1. Helper methods for Comscore tracking
 * 2. Broadcast receiver to detect network connection changes and redirect the user to a 'no connection' screen
 * 3. Helper methods for changing visibility of system UI components
 */
public abstract class BaseActivity extends ActionBarActivity {
    /**
     * Stays null until initStreamingTag runs; each report method checks it, so ad and video events
     * sent earlier are dropped without error.
     */
    private StreamingTag mStreamingTag;
    /**
     * Created anew in the one-argument onCreate, so getMetricsHelper returns null before that
     * call.
     */
    protected MetricsHelper metrics;

    public MetricsHelper getMetricsHelper() {
        return metrics;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        metrics = new MetricsHelper();

        // Forward system UI visibility changes (based on the fullscreen flag) to subclasses
        mDecorView = getWindow().getDecorView();
        mDecorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Only the fullscreen bit is tested, so a hidden navigation bar alone still counts
                // as visible; isSystemUIVisible needs both bits clear.
                boolean visible = (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0;
                onSystemUiVisibilityChanged(visible);
            }
        });
    }

    /**
     * Only passes through; the metrics helper and decor listener are set up in the one-argument
     * onCreate alone.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        comScore.onEnterForeground();
        AppEventsLogger.activateApp(this);
        MetricsApplication.resume(this);

        // Registered here and removed in onPause, so connectivity callbacks only arrive while the
        // activity is in the foreground; the two calls must stay paired, because unregistering a
        // receiver that is not registered throws.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkChangeReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();

        comScore.onExitForeground();
        AppEventsLogger.deactivateApp(this);
        MetricsApplication.pause();

        unregisterReceiver(mNetworkChangeReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        MetricsApplication.start(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MetricsApplication.stop(this);
    }

    private Toolbar mActionBarToolbar;

    /**
     * Looks up the toolbar on first use and installs it as the support action bar; if the layout
     * has no such view, the field stays null and the lookup repeats on each later call.
     */
    protected Toolbar getActionBarToolbar() {
        if (mActionBarToolbar == null) {
            mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
            if (mActionBarToolbar != null) {
                setSupportActionBar(mActionBarToolbar);
            }
        }
        return mActionBarToolbar;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Runs right after inflation so the toolbar is already the action bar when subclasses call
        // getSupportActionBar.
        getActionBarToolbar();
        
    }

    /**
     * This private member variable is a listener that monitors network connection changes.
     * If the user loses connection to the network, onLoseConnection() is called.
     */
    private BroadcastReceiver mNetworkChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the current network state instead of the broadcast extras, so repeated
            // broadcasts repeat the same callback.
            if (isConnected()) {
                onGainConnection();
            } else {
                onLoseConnection();
            }
        }
    };

    /**
     * Launch the NoConnectionActivity activity
     */
    protected void onLoseConnection() {
        startActivity(new Intent(BaseActivity.this, NoConnectionActivity.class));
    }

    protected void onGainConnection() {
        // OPTIONAL: implement in subclasses
    }

    /**
     * Check Internet connectivity
     */
    private boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager or no active network counts as disconnected; a network that is still
        // connecting counts as connected.
        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    protected void initStreamingTag() {
        mStreamingTag = new StreamingTag();
    }

    protected void reportAdStart() {
        if (mStreamingTag != null) {
            mStreamingTag.playAdvertisement();
        }
    }

    protected void reportAdStop() {
        if (mStreamingTag != null) {
            mStreamingTag.stop();
        }
    }

    /**
     * Only videoId goes into the metadata; the other keys get fixed values, and playlistId and
     * pageId are not sent.
     */
    protected void reportVideoStart(String videoId, String playlistId, String pageId) {
        if (mStreamingTag != null) {
            HashMap<String, String> comscoreMetadata = new HashMap<>();
            comscoreMetadata.put("ns_st_ci", videoId);
            comscoreMetadata.put("c3", "*null");
            comscoreMetadata.put("c4", "US.AOLON_APP");
            comscoreMetadata.put("c6", "*null");
            mStreamingTag.playContentPart(comscoreMetadata);
        }
    }

    protected void reportVideoStop() {
        if (mStreamingTag != null) {
            mStreamingTag.stop();
        }
    }

    private View mDecorView;

    /**
     * Hide the status bar and the navigation bar
     */
    protected void hideSystemUI() {
        // Does nothing before KitKat or before onCreate has set the decor view; the immersive flag
        // keeps the bars hidden until the user swipes from a screen edge.
        if (mDecorView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mDecorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

    protected void showSystemUI() {
        if (mDecorView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    protected boolean isSystemUIVisible() {
        // Below KitKat this always reports visible, which matches hideSystemUI never hiding the
        // bars there.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) || ((mDecorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0 && (mDecorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0);
    }

    protected void onSystemUiVisibilityChanged(boolean visible) {
        // OPTIONAL: subclass should override if needed
    }

    /**
     * Returns {width, height} in pixels. Any exception, such as the method not existing, falls
     * back to getMetrics, which may leave out the area taken by system bars.
     */
    protected int[] getRealMetrics() {
        int[] metrics = new int[2];
        DisplayMetrics realMetrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        Method getRealMetricsMethod = null;

        try {
            // Display.getRealMetrics is looked up by reflection; fall back to getMetrics if unavailable
            getRealMetricsMethod = Display.class.getMethod("getRealMetrics", realMetrics.getClass());
            getRealMetricsMethod.invoke(display, realMetrics);

        } catch (Exception e) {
            display.getMetrics(realMetrics);
        }

        metrics[0] = realMetrics.widthPixels;
        metrics[1] = realMetrics.heightPixels;
        return metrics;
    }
}
