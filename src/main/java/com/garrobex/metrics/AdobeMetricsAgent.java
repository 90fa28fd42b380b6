/*
 * Builds its beacon address once, from the report suite, and passes each page view or event to
 * MetricsUtil.sendBeacon, which hands the request to a service.
 */
package com.garrobex.metrics;

import android.content.Context;

import java.util.HashMap;

/**
 * Sends page views and events as beacons to the Adobe collector of the app's report suite: a page
 * view names its page (pageName), an event names itself (linkName); the parameters go along.
 */
public final class AdobeMetricsAgent implements AOLMetrics.AOLMetricsAgent {

    private static final String COLLECTOR_URL = "https://garrobex.sc.omtrdc.net/b/ss/";

    private final Context mContext;
    private final String mBeaconUrl;

    public AdobeMetricsAgent(Context context, String reportSuite) {
        // The application context outlives any activity, so holding it for the agent's whole life
        // keeps no screen alive.
        mContext = context.getApplicationContext();
        // The report suite is joined into the address as given, with no encoding.
        mBeaconUrl = COLLECTOR_URL + reportSuite + "/0";
    }

    @Override
    public void pageview(String pageName, HashMap<String, String> params) {
        MetricsUtil.sendBeacon(mContext, mBeaconUrl, "pageName", pageName, params);
    }

    @Override
    public void event(String eventName, HashMap<String, String> params) {
        MetricsUtil.sendBeacon(mContext, mBeaconUrl, "linkName", eventName, params);
    }
}
