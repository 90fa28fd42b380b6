/*
 * Holds the process's agent list and an on switch in static fields. setAgents and init must run
 * before anything is reported; until init runs, every page view and event is dropped without
 * notice. Each report goes to the agents in list order, and every agent gets the same params map.
 */
package com.garrobex.metrics;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app's Application base: it holds the metrics agents of the process and hands every page
 * view and event to each of them.
 */
public class MetricsApplication extends Application {

    private static List<AOLMetrics.AOLMetricsAgent> sAgents = new ArrayList<>();
    private static boolean sInitialized;

    public static void setAgents(List<AOLMetrics.AOLMetricsAgent> agents) {
        // Copies the list, so later changes to the caller's list never reach the agents; a later
        // call replaces the whole set.
        sAgents = new ArrayList<>(agents);
    }

    /**
     * Starts reporting to the agents set before; page views and events before this are dropped.
     */
    public static void init() {
        sInitialized = true;
    }

    // The activities report their lifecycle here. No agent needs it: comScore hears of foreground
    // changes from the activities themselves.

    public static void start(Activity activity) {
    }

    public static void stop(Activity activity) {
    }

    public static void resume(Activity activity) {
    }

    public static void pause() {
    }

    public static void pageview(String pageName, HashMap<String, String> params) {
        if (sInitialized) {
            for (AOLMetrics.AOLMetricsAgent agent : sAgents) {
                agent.pageview(pageName, params);
            }
        }
    }

    public static void event(String eventName, HashMap<String, String> params) {
        if (sInitialized) {
            for (AOLMetrics.AOLMetricsAgent agent : sAgents) {
                agent.event(eventName, params);
            }
        }
    }

    public static void event(String eventName) {
        // A new empty map on each call, because agents receive the map object itself.
        event(eventName, new HashMap<String, String>());
    }
}
