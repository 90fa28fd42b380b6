/*
 * A holder for the agent interface that cannot be instantiated; MetricsApplication passes every
 * page view and event on to each agent it was given.
 */
package com.garrobex.metrics;

import java.util.HashMap;

/**
 * The metrics library's agents: each one hands the app's page views and events to one analytics
 * service.
 */
public final class AOLMetrics {

    private AOLMetrics() {
    }

    public interface AOLMetricsAgent {
        void pageview(String pageName, HashMap<String, String> params);

        /** An event; params is empty when the event carries none. */
        void event(String eventName, HashMap<String, String> params);
    }
}
