/*
 * Turns each call into comScore's static view or hidden call, and copies the parameters into a new
 * map so the caller's map is left as it was.
 */
package com.garrobex.metrics;

import android.content.Context;

import com.comscore.analytics.comScore;

import java.util.HashMap;

/**
 * Hands page views and events to comScore, which the app has set up itself; the page or event
 * name goes with the parameters under "name".
 */
public final class ComscoreMetricsAgent implements AOLMetrics.AOLMetricsAgent {

    public ComscoreMetricsAgent(Context context) {
        // comScore already has the app's context (comScore.setAppContext)
    }

    @Override
    public void pageview(String pageName, HashMap<String, String> params) {
        comScore.view(labels(pageName, params));
    }

    @Override
    public void event(String eventName, HashMap<String, String> params) {
        comScore.hidden(labels(eventName, params));
    }

    private static HashMap<String, String> labels(String name, HashMap<String, String> params) {
        // A copy rather than the caller's map: adding "name" here never changes params, and a
        // params key called "name" is overwritten by the page or event name.
        HashMap<String, String> labels = new HashMap<>(params);
        labels.put("name", name);
        return labels;
    }
}
