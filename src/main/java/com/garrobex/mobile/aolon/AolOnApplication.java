/*
 * Sets up process-wide services when the app starts: Fabric with Twitter and Crashlytics, the SDK,
 * comScore and the metrics agents, the production API environment, a shared Picasso instance, a
 * default cookie manager and the Cast library. Picasso loads through an OkHttp client whose disk
 * cache is capped by free storage and whose memory cache is sized from the heap class. Android
 * calls attachBaseContext before onCreate, so MultiDex is installed before any of this setup runs.
 */
package com.garrobex.mobile.aolon;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.multidex.MultiDex;

import com.garrobex.aolon.sdk.Sdk;
import com.garrobex.metrics.AOLMetrics;
import com.garrobex.metrics.AdobeMetricsAgent;
import com.garrobex.metrics.ComscoreMetricsAgent;
import com.garrobex.metrics.DataLayerMetricsAgent;
import com.garrobex.metrics.MetricsApplication;
import com.garrobex.mobile.aolon.api.AolOnApi;
import com.garrobex.mobile.aolon.ui.chromecast.CustomVideoCastControllerActivity;
import com.comscore.analytics.comScore;
import com.crashlytics.android.Crashlytics;
import com.google.android.libraries.cast.companionlibrary.cast.CastConfiguration;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class AolOnApplication extends MetricsApplication {

    public static final double VOLUME_INCREMENT     = 0.05;
    private static final String TWITTER_KEY = "YOUR_TWITTER_KEY";
    private static final String TWITTER_SECRET = "YOUR_TWITTER_SECRET";

    private static final boolean DEVELOPER_MODE = false;


    @Override
    public void onCreate() {
        super.onCreate();
        //Setup Fabric/Twitter
        final TwitterAuthConfig authConfig = new TwitterAuthConfig(TWITTER_KEY, TWITTER_SECRET);
        Fabric.with(this, new Twitter(authConfig), new Crashlytics());
        Sdk.init(getApplicationContext(), 577, 363);

        // Initialize ComScore analytics
        comScore.setAppContext(this);
        comScore.setCustomerC2("YOUR_COMSCORE_CUSTOMER_C2");
        comScore.setPublisherSecret("YOUR_COMSCORE_PUBLISHER_SECRET");
        comScore.setAppName("AOL On");

        // Runs after comScore has its context and app name, so the comScore agent built inside
        // initMetrics starts against a configured library.
        initMetrics();

        // set the app environment to prd
        AolOnApi.usePrdEnvironment();

        // set up an OkHttp-backed Picasso with a disk cache and memory cache
        OkHttpClient okHttpClient = new OkHttpClient();
        File cache = new File(getCacheDir(), "AolOnAppOkHttpCache");
        // Default disk cap of 50 MiB (52,428,800 bytes), lowered below when free storage is short.
        long size = 50 * 1024 * 1024;
        // get the available space on the device
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long availableSpace;
        // API 18 and later offer long-returning StatFs getters; older releases only have the int
        // ones.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            availableSpace = getAvailableStorageNew(stat);
        }
        else {
            availableSpace = getAvailableStorageOld(stat);
        }
        // allocate only a fifth of that space for the cache
        long maxCacheByteSize = availableSpace / 5;
        // Example: with 1 GiB free the fifth is about 205 MiB, so 50 MiB is kept; with 100 MiB
        // free the cache gets 20 MiB. If nothing is free, the size becomes 0.
        size = (size > maxCacheByteSize) ? maxCacheByteSize : size;
        okHttpClient.setCache(new Cache(cache, size));
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // The flag is set when the manifest asks for a large heap.
        boolean largeHeap = (getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
        int memoryClass = am.getMemoryClass();
        if (largeHeap && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // getLargeMemoryClass exists only from API 11, hence the extra version check.
            memoryClass = am.getLargeMemoryClass();
        }
        // A fifth of the heap class in bytes; for a memory class of 64 this is 64 * 1048576 / 5 =
        // 13,421,772 bytes.
        int cacheSize = 1024 * 1024 * memoryClass / 5;

        CookieHandler cookieManager = new CookieManager();
        // The same manager becomes the JVM default and is also set on OkHttp, so cookies stored
        // through either path are shared.
        CookieHandler.setDefault(cookieManager);
        okHttpClient.setCookieHandler(cookieManager);

        // Image requests go through this client and so use its disk cache and cookie handler.
        OkHttpDownloader downloader = new OkHttpDownloader(okHttpClient);
        // Installed as the instance that Picasso.with() hands out, so every image load uses it.
        Picasso.setSingletonInstance(new Picasso.Builder(getApplicationContext())
                .downloader(downloader)
                .memoryCache(new LruCache(cacheSize))
                .build());

        // Setup the ChromeCast library
        String applicationId = getString(R.string.chromecast_receiver_app_id);
        // The receiver id comes from resources; the controller screen opened from Cast UI is the
        // custom activity, and the forward step is 10.
        CastConfiguration options = new CastConfiguration.Builder(applicationId)
                .enableAutoReconnect()
                .enableDebug()
                .enableLockScreen()
                .enableNotification()
                .enableWifiReconnection()
                .setCastControllerImmersive(true)
                .setLaunchOptions(false, Locale.getDefault())
                .setTargetActivity(CustomVideoCastControllerActivity.class)
                .setNextPrevVisibilityPolicy(1)
                .addNotificationAction(CastConfiguration.NOTIFICATION_ACTION_REWIND, false)
                .addNotificationAction(CastConfiguration.NOTIFICATION_ACTION_PLAY_PAUSE, true)
                .addNotificationAction(CastConfiguration.NOTIFICATION_ACTION_DISCONNECT, true)
                .setForwardStep(10)
                .build();

        // Sets up the Cast companion library's manager with these options.
        VideoCastManager.initialize(this, options);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Loads classes from the secondary dex files before onCreate runs.
        MultiDex.install(this);
    }

    private void initMetrics() {
        // Agents are added in this order: DataLayer, comScore, Adobe.
        List<AOLMetrics.AOLMetricsAgent> agents = new ArrayList<>();

        // Set DataLayer Agent
        DataLayerMetricsAgent dataLayerMetricsAgent = new DataLayerMetricsAgent(this);
        agents.add(dataLayerMetricsAgent);

        // Set ComScore Agent
        ComscoreMetricsAgent comScoreMetricsAgent = new ComscoreMetricsAgent(this);
        agents.add(comScoreMetricsAgent);

        // Set Adobe Agent
        AdobeMetricsAgent adobeMetricsAgent = new AdobeMetricsAgent(this, "us.aolon_app");
        agents.add(adobeMetricsAgent);

        // Set Agents
        MetricsApplication.setAgents(agents);

        // Init Metrics
        MetricsApplication.init();
    }


    /**
     * Only called behind the API 18 check in onCreate; the annotation tells lint that this call is
     * intended.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private long getAvailableStorageNew(StatFs stat) {
        return stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
    }

    private long getAvailableStorageOld(StatFs stat) {
        // Both ints are widened before multiplying, so block size times free blocks cannot
        // overflow int.
        return (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
    }
}
