/*
 * Adds or removes one video id on the watch list through AolOnApi.request; the id is URI-encoded
 * so characters such as '/' stay inside one path segment.
 */
package com.garrobex.mobile.aolon.api;

import android.content.Context;
import android.net.Uri;

/**
 * The user's watch list. Blocking calls; true when the server accepted the change.
 */
public final class FavoriteApi {

    private FavoriteApi() {
    }

    public static boolean addFavoriteVideo(Context context, String videoId) {
        return AolOnApi.request(context, "POST", "/favorites/" + Uri.encode(videoId), null) != null;
    }

    public static boolean deleteFavoriteVideo(Context context, String videoId) {
        return AolOnApi.request(context, "DELETE", "/favorites/" + Uri.encode(videoId), null) != null;
    }
}
