package com.garrobex.metrics;

/**
 * Small helpers shared by the metrics library.
 */
public final class MetricsUtil {

    private MetricsUtil() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
