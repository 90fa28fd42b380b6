/*
 * Reads the page list, and then the playlists of one page or subpage, on top of AolOnApi.request.
 * A failed request and a JSON parse error both collapse to null, so callers cannot tell a network
 * failure from a malformed answer.
 */
package com.garrobex.mobile.aolon.api;

import android.content.Context;
import android.net.Uri;

import com.garrobex.mobile.aolon.model.AolOnPage;
import com.garrobex.mobile.aolon.model.AolOnPlaylist;
import com.garrobex.mobile.aolon.model.AolOnSubpage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pages of the app and the playlists on each. Blocking calls; null when the request fails.
 */
public final class PagesApi {

    private PagesApi() {
    }

    public static AolOnPage[] getPages(Context context) {
        JSONObject response = AolOnApi.request(context, "GET", "/pages", null);
        if (response == null) {
            return null;
        }
        try {
            // getJSONArray, not optJSONArray: an answer without "pages" throws, and the whole call
            // returns null.
            JSONArray array = response.getJSONArray("pages");
            AolOnPage[] pages = new AolOnPage[array.length()];
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                AolOnPage page = new AolOnPage();
                page.id = AolOnApi.optString(json, "id");
                page.name = AolOnApi.optString(json, "name");
                // A missing order reads as 0; pages keep the answer's order and are not sorted
                // here.
                page.order = json.optInt("order");
                JSONArray subpages = json.optJSONArray("subpages");
                // An absent array and an empty one both leave subpages unset with hasSubpages
                // false, so check the flag before reading the array.
                page.hasSubpages = subpages != null && subpages.length() > 0;
                if (page.hasSubpages) {
                    page.subpages = new AolOnSubpage[subpages.length()];
                    for (int j = 0; j < subpages.length(); j++) {
                        page.subpages[j] = new AolOnSubpage();
                        page.subpages[j].id = AolOnApi.optString(subpages.getJSONObject(j), "id");
                        page.subpages[j].name = AolOnApi.optString(subpages.getJSONObject(j), "name");
                    }
                }
                pages[i] = page;
            }
            return pages;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The playlists of a page or of a subpage (both are asked for by id), with their items. A
     * RECENT playlist holds the user's watch history.
     */
    public static AolOnPlaylist[] getPlaylists(Context context, String pageId) {
        // The id is URI-encoded into a single path segment; page and subpage ids share this one
        // path.
        JSONObject response = AolOnApi.request(context, "GET", "/pages/" + Uri.encode(pageId) + "/playlists", null);
        if (response == null) {
            return null;
        }
        try {
            // A missing "playlists" key throws here and yields null, while an empty array gives a
            // zero-length result.
            return AolOnApi.parsePlaylists(response.getJSONArray("playlists"));
        } catch (JSONException e) {
            return null;
        }
    }
}
