/*
 * Handles intents on the IntentService worker thread for two actions, selected by the ACTION
 * extra. One sends a GET to a metrics URL and ignores the reply. The other requests a JSON
 * document for a given sid and sKey and stores its networkID through Metrics. Intents with any
 * other action, or with none, do nothing, and every URL is passed through Utils.serverUrl before
 * it is opened.
 */
package com.garrobex.aolon.sdk.metrics;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.garrobex.aolon.sdk.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONObject;

public final class MetricsService extends IntentService {

    /**
     * Extra key whose value picks the branch in onHandleIntent; it must equal one of the two
     * action constants below.
     */
    public static final String ACTION = "action";

    public static final String ACTION_SEND_EVENT_LOGGER_METRICS = "send_event_logger_metrics";
    public static final String METRICS_URL = "metrics_url";

    public static final String ACTION_GET_FREEWHEEL_NETWORK_ID = "get_freewheel_network_id";
    /**
     * Integer extras for the network id request; each defaults to 0 when missing.
     */
    public static final String SKEY = "skey";
    public static final String SID = "sid";

    public MetricsService() {
        super("MetricsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getStringExtra(ACTION);
            if (TextUtils.equals(action, ACTION_SEND_EVENT_LOGGER_METRICS)) {
                final String metricsUrl = intent.getStringExtra(METRICS_URL);
                // The request is only fired; the response is not inspected.
                HttpURLConnection urlConnection = null;
                if (!TextUtils.isEmpty(metricsUrl)) {
                    try {
                        URL uri = new URL(Utils.serverUrl(metricsUrl));
                        urlConnection = (HttpURLConnection) uri.openConnection();
                        urlConnection.setRequestMethod("GET");
                        urlConnection.connect();
                        // Reading the response code makes the connection send the request and wait
                        // for the reply; the code itself is discarded.
                        urlConnection.getResponseCode();
                    } catch (IOException e) {
                        // failures are ignored
                    } finally {
                        // Disconnecting in finally releases the connection whether or not the
                        // request failed.
                        if (null != urlConnection) {
                            urlConnection.disconnect();
                        }
                    }
                }
            } else if (TextUtils.equals(action, ACTION_GET_FREEWHEEL_NETWORK_ID)) {
                int sid = intent.getIntExtra(SID, 0);
                int skey = intent.getIntExtra(SKEY, 0);
                String getNetworkIdUrlStr = String.format(Locale.US,
                        "http://api.5min.com/FWNetworkID/info.json?sid=%d&sKey=%d",
                        sid, skey);
                HttpURLConnection urlConnection = null;
                try {
                    URL uri = new URL(Utils.serverUrl(getNetworkIdUrlStr));
                    urlConnection = (HttpURLConnection) uri.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.connect();
                    // The stream is read line by line and joined without separators, which is
                    // enough for parsing JSON.
                    BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String inputLine;
                    while ((inputLine = in.readLine()) != null) {
                        sb.append(inputLine);
                    }
                    in.close();
                    JSONObject resultJson = new JSONObject(sb.toString());
                    // optString returns an empty string when the key is absent. parseInt then
                    // throws, and 0 is stored. A network or JSON failure instead skips the setter
                    // and keeps the earlier value.
                    String networkIdStr = resultJson.optString("networkID");
                    int networkId = 0;
                    try {
                        networkId = Integer.parseInt(networkIdStr);
                    } catch (NumberFormatException e) {
                        // we'll take 0 if necessary
                    }
                    Metrics.setFreeWheelNetworkId(networkId);
                } catch (Exception e) {
                    // failures leave the network id unchanged
                } finally {
                    if (null != urlConnection) {
                        urlConnection.disconnect();
                    }
                }
            }
        }
    }
}
