/*
 * Shared helpers for the metrics agents: a null-or-empty test, and the beacon builder that turns a
 * name and its parameters into a URL-encoded GET address and hands it to the SDK's MetricsService
 * by intent.
 */
package com.garrobex.metrics;

import android.content.Context;
import android.content.Intent;

import com.garrobex.aolon.sdk.metrics.MetricsService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Small helpers shared by the metrics library.
 */
public final class MetricsUtil {

    private MetricsUtil() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * Sends a GET beacon: the collector URL with the name under nameKey and each parameter that has
     * a value as query pairs. The player SDK's MetricsService sends it off the main thread, to the
     * server that the "aolon.server" setting names, if any.
     */
    static void sendBeacon(Context context, String collectorUrl, String nameKey, String name,
            Map<String, String> params) {
        // Example: collector c, nameKey "event", name "Play Video" and params {id=7, tag=""} give
        // c?event=Play+Video&id=7, with the space encoded as '+' and the empty tag dropped.
        StringBuilder url = new StringBuilder(collectorUrl).append('?').append(nameKey).append('=').append(encode(name));
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Pairs with a null or empty key or value are left out; the remaining pairs follow the
            // map's iteration order, which a HashMap does not fix.
            if (!isNullOrEmpty(param.getKey()) && !isNullOrEmpty(param.getValue())) {
                url.append('&').append(encode(param.getKey())).append('=').append(encode(param.getValue()));
            }
        }
        Intent intent = new Intent(context, MetricsService.class);
        intent.putExtra(MetricsService.ACTION, MetricsService.ACTION_SEND_EVENT_LOGGER_METRICS);
        intent.putExtra(MetricsService.METRICS_URL, url.toString());
        context.startService(intent);
    }

    private static String encode(String value) {
        try {
            // A null name is sent as an empty value rather than as the text "null".
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always there
            throw new AssertionError(e);
        }
    }
}
