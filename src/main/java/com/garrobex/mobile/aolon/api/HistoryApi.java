/*
 * Posts one history entry, or deletes all of them, through AolOnApi.request; any 2xx answer means
 * success, and any failure gives false.
 */
package com.garrobex.mobile.aolon.api;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's watch history. Blocking calls; true when the server accepted the change.
 */
public final class HistoryApi {

    private HistoryApi() {
    }

    /** Records where the user is in the video, in seconds, and whether it played to the end. */
    public static boolean postHistory(Context context, String videoId, int offsetInSecond, boolean finished) {
        JSONObject body = new JSONObject();
        try {
            // The offset is sent in whole seconds exactly as the caller gives it; nothing here
            // converts from milliseconds.
            body.put("video_id", videoId).put("offset", offsetInSecond).put("finished", finished);
        } catch (JSONException e) {
            return false;
        }
        return AolOnApi.request(context, "POST", "/history", body) != null;
    }

    public static boolean deleteAll(Context context) {
        return AolOnApi.request(context, "DELETE", "/history", null) != null;
    }
}
