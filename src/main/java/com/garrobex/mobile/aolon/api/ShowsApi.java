/*
 * Fetches one show's detail from the app's API and builds the address of its thumbnail, both
 * through AolOnApi. The detail path is requested and the "show" object of the reply is parsed into
 * an AolOnShow. A missing response and malformed JSON both end as null, so callers have a single
 * failure value.
 */
package com.garrobex.mobile.aolon.api;

import android.content.Context;
import android.net.Uri;

import com.garrobex.mobile.aolon.model.AolOnShow;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Show details and thumbnails. Blocking call; null when the request fails or the show is unknown.
 */
public final class ShowsApi {

    private ShowsApi() {
    }

    /** The show with its seasons (EPISODES playlists) and bonus clips (BONUS playlist). */
    public static AolOnShow getShowDetail(Context context, String showId) {
        // The id is percent-encoded so that a slash or space in it cannot change the path; "a b"
        // becomes "/shows/a%20b".
        JSONObject response = AolOnApi.request(context, "GET", "/shows/" + Uri.encode(showId), null);
        if (response == null) {
            return null;
        }
        try {
            // getJSONObject throws when "show" is absent or is not an object, and the catch turns
            // that into null.
            return AolOnApi.parseShow(response.getJSONObject("show"));
        } catch (JSONException e) {
            return null;
        }
    }

    /** The thumbnail of a show at the given size in pixels. */
    public static String getImageUrl(String showId, int width, int height) {
        return AolOnApi.url("/shows/" + Uri.encode(showId) + "/image?width=" + width + "&height=" + height);
    }
}
