/*
 * Sends every call through MetricsUtil.sendBeacon to one fixed collector, with "pageview" or
 * "event" as the query key that carries the name.
 */
package com.garrobex.metrics;

import android.content.Context;

import java.util.HashMap;

/**
 * Sends page views and events as beacons to the data-layer collector: "pageview" or "event" names
 * the page or event; the parameters go along.
 */
public final class DataLayerMetricsAgent implements AOLMetrics.AOLMetricsAgent {

    private static final String COLLECTOR_URL = "https://datalayer.garrobex.com/collect";

    private final Context mContext;

    public DataLayerMetricsAgent(Context context) {
        // Only the application context is kept, so the agent holds on to no activity.
        mContext = context.getApplicationContext();
    }

    @Override
    public void pageview(String pageName, HashMap<String, String> params) {
        MetricsUtil.sendBeacon(mContext, COLLECTOR_URL, "pageview", pageName, params);
    }

    @Override
    public void event(String eventName, HashMap<String, String> params) {
        MetricsUtil.sendBeacon(mContext, COLLECTOR_URL, "event", eventName, params);
    }
}
