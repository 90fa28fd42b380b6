/*
 * The central client for the app's API: the other classes here build paths and bodies, call
 * request, and read the JSON it returns. request attaches the token that storeAccessToken saved in
 * private preferences after a device or account login, and sends the address through
 * Utils.serverUrl. The parse methods turn the API's JSON into model objects and recurse through
 * playlists: a playlist holds items, and a show or video holds playlists again. Every network call
 * blocks, so none may run on the main thread.
 */
package com.garrobex.mobile.aolon.api;

import android.content.Context;
import android.text.TextUtils;

import com.garrobex.aolon.sdk.Utils;
import com.garrobex.aolon.sdk.model.Rendition;
import com.garrobex.aolon.sdk.model.Subtitle;
import com.garrobex.aolon.sdk.model.SubtitleType;
import com.garrobex.mobile.aolon.model.AolOnPlaylist;
import com.garrobex.mobile.aolon.model.AolOnPlaylistItem;
import com.garrobex.mobile.aolon.model.AolOnShow;
import com.garrobex.mobile.aolon.model.AolOnVideo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's API server: which environment is used, the access token that device and account
 * logins issue, and the blocking request that every client in this package makes. Requests run
 * on the API service's worker thread.
 */
public final class AolOnApi {

    /**
     * The only base address; sBaseUrl starts with it, and usePrdEnvironment sets it back.
     */
    private static final String PRD_BASE_URL = "https://api.aolon.garrobex.com/v1";

    private static final String PREFS_NAME = "aolon_api";
    private static final String PREF_ACCESS_TOKEN = "access_token";

    /**
     * url reads this on every request, so a change takes effect with the next request.
     */
    private static String sBaseUrl = PRD_BASE_URL;

    private AolOnApi() {
    }

    public static void usePrdEnvironment() {
        sBaseUrl = PRD_BASE_URL;
    }

    /**
     * The token of the last successful device or account login, kept in preferences so it lasts
     * across runs; null before any login.
     */
    public static String getAccessToken(Context context) {
        // Read from preferences on every call, so a token stored by a login is picked up by the
        // next request.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(PREF_ACCESS_TOKEN, null);
    }

    /**
     * Stores the access token of a login's answer and returns true; false when the login failed
     * (no answer or no token), and the stored token stays.
     */
    static boolean storeAccessToken(Context context, JSONObject response) {
        // optString gives null for an absent or JSON-null key, and isEmpty covers both null and
        // "".
        String accessToken = response != null ? optString(response, "access_token") : null;
        if (TextUtils.isEmpty(accessToken)) {
            return false;
        }
        // commit writes synchronously, so the token is on disk before true is returned and the
        // next request reads it.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(PREF_ACCESS_TOKEN, accessToken).commit();
        return true;
    }

    /** The address of a path of the API, pointed at the server setting when there is one. */
    static String url(String path) {
        return Utils.serverUrl(sBaseUrl + path);
    }

    /**
     * Sends the request with the stored token as a bearer token and a JSON body when one is given.
     * Returns the answer's JSON ({} for an empty body), or null for an error status, a network
     * failure or an answer that is not JSON.
     */
    static JSONObject request(Context context, String method, String path, JSONObject body) {
        HttpURLConnection connection = null;
        try {
            // The path is appended to the base as given; callers must encode any ids in it.
            connection = (HttpURLConnection) new URL(url(path)).openConnection();
            connection.setRequestMethod(method);
            // Before any login there is no Authorization header, and the request still goes out.
            String accessToken = getAccessToken(context);
            if (!TextUtils.isEmpty(accessToken)) {
                connection.setRequestProperty("Authorization", "Bearer " + accessToken);
            }
            if (body != null) {
                // Output is turned on and a content type is set only when a body is given; every
                // GET and DELETE in this package passes a null body.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                // The body is written before getResponseCode, which completes the request and
                // reads the status.
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            // Example: 204 passes with an empty body and becomes {}, while 301 or 401 give null
            // and their error body is never read.
            if (status < 200 || status > 299) {
                return null;
            }
            String text = read(connection.getInputStream());
            // A JSON array or any other text that is not a JSON object throws JSONException, and
            // the call returns null.
            return text.isEmpty() ? new JSONObject() : new JSONObject(text);
        } catch (IOException e) {
            return null;
        } catch (JSONException e) {
            return null;
        } finally {
            // The connection is disconnected in every case: success, error status or exception.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Loops until read returns -1 at the end of the stream; the whole answer is held in memory
        // and then decoded as UTF-8.
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }

    /** A playlist entry: a show for itemType "SHOW", a video otherwise. */
    static AolOnPlaylistItem parseItem(JSONObject json) throws JSONException {
        // A missing itemType gives "" from optString, so such an entry is parsed as a video.
        return "SHOW".equals(json.optString("itemType")) ? parseShow(json) : parseVideo(json);
    }

    static AolOnVideo parseVideo(JSONObject json) throws JSONException {
        AolOnVideo video = new AolOnVideo();
        // Shared fields first, then the video's own; optInt and optBoolean read absent numbers as
        // 0 and absent booleans as false.
        readItem(video, json);
        video.videoType = optString(json, "videoType");
        video.duration = json.optInt("duration");
        video.favorited = json.optBoolean("favorited");
        // history stays null when the key is absent, so callers can tell an unwatched video from
        // one watched at offset 0.
        JSONObject history = json.optJSONObject("history");
        if (history != null) {
            video.history = new AolOnVideo.History();
            video.history.offset = history.optInt("offset");
        }
        video.description = optString(json, "description");
        video.season = json.optInt("season");
        video.episode = optString(json, "episode");
        video.movieRating = optString(json, "movieRating");
        video.language = optString(json, "language");
        video.genres = optString(json, "genres");
        video.actors = optString(json, "actors");
        video.directors = optString(json, "directors");
        video.videoMasterPlaylist = optString(json, "videoMasterPlaylist");
        // A missing array leaves renditions null, while an empty one gives length 0; an entry that
        // is not an object throws JSONException up to the caller.
        JSONArray renditions = json.optJSONArray("renditions");
        if (renditions != null) {
            video.renditions = new Rendition[renditions.length()];
            for (int i = 0; i < renditions.length(); i++) {
                JSONObject r = renditions.getJSONObject(i);
                video.renditions[i] = new Rendition();
                video.renditions[i].format = optString(r, "format");
                video.renditions[i].quality = optString(r, "quality");
                video.renditions[i].url = optString(r, "url");
            }
        }
        JSONArray subtitles = json.optJSONArray("subtitles");
        if (subtitles != null) {
            video.subtitles = new Subtitle[subtitles.length()];
            for (int i = 0; i < subtitles.length(); i++) {
                JSONObject s = subtitles.getJSONObject(i);
                video.subtitles[i] = new Subtitle();
                video.subtitles[i].locale = optString(s, "locale");
                JSONArray types = s.optJSONArray("types");
                // Unlike renditions, missing types give an empty array, never null, so the inner
                // loop then runs zero times.
                video.subtitles[i].types = new SubtitleType[types != null ? types.length() : 0];
                for (int j = 0; j < video.subtitles[i].types.length; j++) {
                    video.subtitles[i].types[j] = new SubtitleType();
                    video.subtitles[i].types[j].type = optString(types.getJSONObject(j), "type");
                    video.subtitles[i].types[j].url = optString(types.getJSONObject(j), "url");
                }
            }
        }
        // Playlists recurse through parseItem, so shows and videos nest as deeply as the JSON
        // does.
        video.playlists = parsePlaylists(json.optJSONArray("playlists"));
        return video;
    }

    static AolOnShow parseShow(JSONObject json) throws JSONException {
        AolOnShow show = new AolOnShow();
        readItem(show, json);
        show.description = optString(json, "description");
        show.year = json.optInt("year");
        show.playlists = parsePlaylists(json.optJSONArray("playlists"));
        return show;
    }

    /** null for a missing array. */
    static AolOnPlaylist[] parsePlaylists(JSONArray array) throws JSONException {
        if (array == null) {
            return null;
        }
        // Entries keep the JSON order; a playlist's items array is never null, only empty when the
        // key is missing.
        AolOnPlaylist[] playlists = new AolOnPlaylist[array.length()];
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            AolOnPlaylist playlist = new AolOnPlaylist();
            playlist.id = optString(json, "id");
            playlist.name = optString(json, "name");
            playlist.type = optString(json, "type");
            playlist.seasonNumber = json.optInt("seasonNumber");
            JSONArray items = json.optJSONArray("items");
            playlist.items = new AolOnPlaylistItem[items != null ? items.length() : 0];
            for (int j = 0; j < playlist.items.length; j++) {
                playlist.items[j] = parseItem(items.getJSONObject(j));
            }
            playlists[i] = playlist;
        }
        return playlists;
    }

    /**
     * Fields shared by videos and shows. itemType is stored as sent, so a video may carry null or
     * any value other than "SHOW".
     */
    private static void readItem(AolOnPlaylistItem item, JSONObject json) {
        item.id = optString(json, "id");
        item.title = optString(json, "title");
        item.itemType = optString(json, "itemType");
        item.context = optString(json, "context");
        item.shareUrl = optString(json, "shareUrl");
    }

    /** Like optString, but null (not "") for an absent key, so absent fields stay null. */
    static String optString(JSONObject json, String key) {
        // isNull is true for an absent key and for JSON null; any other value, a number included,
        // comes back as its text.
        return json.isNull(key) ? null : json.optString(key);
    }
}
