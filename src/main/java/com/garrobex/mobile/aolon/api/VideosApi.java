/*
 * Handles videos against the app's API: the detail request, the paged search and the thumbnail
 * address. Both fetching paths call AolOnApi.request and then AolOnApi.parseVideo. Each turns a
 * missing response or a JSONException into null, so a null result never says which of the two
 * happened.
 */
package com.garrobex.mobile.aolon.api;

import android.content.Context;
import android.net.Uri;

import com.garrobex.mobile.aolon.model.AolOnVideo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Video details, search and thumbnails. Blocking calls; null when the request fails or the video
 * is unknown.
 */
public final class VideosApi {

    private VideosApi() {
    }

    /**
     * The video with its playlists (Next Up, or its show's episodes and bonus clips), each holding
     * only its first few items. videoContext is the item's context from the list it was picked in.
     */
    public static AolOnVideo getVideoDetail(Context context, String videoId, String videoContext) {
        return getVideo(context, videoId, videoContext, false);
    }

    /** As getVideoDetail, with every item of every playlist. */
    public static AolOnVideo getVideoDetailFullPlaylists(Context context, String videoId, String videoContext) {
        return getVideo(context, videoId, videoContext, true);
    }

    /**
     * Both public detail methods share this path and differ only in whether "playlists=full" is
     * sent.
     */
    private static AolOnVideo getVideo(Context context, String videoId, String videoContext, boolean fullPlaylists) {
        // Building on the encoded path lets appendQueryParameter encode the context and add "?" or
        // "&" as needed. A null context and a false flag send nothing, so the path stays
        // "/videos/42" bare; with both it becomes "/videos/42?context=…&playlists=full".
        Uri.Builder path = Uri.parse("/videos/" + Uri.encode(videoId)).buildUpon();
        if (videoContext != null) {
            path.appendQueryParameter("context", videoContext);
        }
        if (fullPlaylists) {
            path.appendQueryParameter("playlists", "full");
        }
        JSONObject response = AolOnApi.request(context, "GET", path.build().toString(), null);
        if (response == null) {
            return null;
        }
        try {
            // A reply without a "video" object throws here and ends as null.
            return AolOnApi.parseVideo(response.getJSONObject("video"));
        } catch (JSONException e) {
            return null;
        }
    }

    /** The videos whose title or description holds the term, from offset; limit 0 or less: the server's page size. */
    public static AolOnVideo[] search(Context context, String term, int offset, int limit) {
        // A null term is sent as an empty q rather than left out, and offset and limit are always
        // sent; "cats", 20, 10 gives "/videos/search?q=cats&offset=20&limit=10".
        String path = Uri.parse("/videos/search").buildUpon()
                .appendQueryParameter("q", term != null ? term : "")
                .appendQueryParameter("offset", Integer.toString(offset))
                .appendQueryParameter("limit", Integer.toString(limit)).build().toString();
        JSONObject response = AolOnApi.request(context, "GET", path, null);
        if (response == null) {
            return null;
        }
        try {
            JSONArray array = response.getJSONArray("videos");
            // An empty "videos" array yields a zero-length array, which is not null. An element
            // that is not an object throws and discards the whole page as null, not just that
            // entry.
            AolOnVideo[] videos = new AolOnVideo[array.length()];
            for (int i = 0; i < videos.length; i++) {
                videos[i] = AolOnApi.parseVideo(array.getJSONObject(i));
            }
            return videos;
        } catch (JSONException e) {
            return null;
        }
    }

    /** The thumbnail of a video at the given size in pixels. */
    public static String getImageUrl(String videoId, int width, int height) {
        // The size is concatenated directly, because integers need no encoding, unlike the id.
        return AolOnApi.url("/videos/" + Uri.encode(videoId) + "/image?width=" + width + "&height=" + height);
    }
}
