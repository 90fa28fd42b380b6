/*
 * Stand-in for the app's API server (not the production server): pages, playlists, video and show
 * details, search, device and account logins, watch history, the watch list, account tags and
 * thumbnails, answered from the catalogue (standin/catalogue.json). Each login issues a token;
 * history, watch list and tags are kept per token while the server runs.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class AppApi {

    /** Where the app's requests land on the stand-in server: "/" + host + base path + "/". */
    static final String PATH = "/api.aolon.garrobex.com/v1/";

    /** Items each playlist of a detail holds unless the full playlists are asked for. */
    private static final int PREVIEW_ITEMS = 3;
    private static final int SEARCH_PAGE_SIZE = 20;
    private static final List<String> PROVIDERS = Arrays.asList("FACEBOOK", "TWITTER", "GOOGLE", "AOLOAUTH2");

    private static final class Session {
        /** Video id to offset in seconds, the latest watched last. */
        final LinkedHashMap<String, Integer> history = new LinkedHashMap<>();
        final Set<String> favorites = new LinkedHashSet<>();
        String tags = "";
    }

    private final JSONObject mCatalogue;
    private final String mBaseUrl;
    private final Map<String, Session> mSessions = new HashMap<>();

    AppApi(JSONObject catalogue, String baseUrl) {
        mCatalogue = catalogue;
        mBaseUrl = baseUrl;
    }

    /** path is what follows PATH, e.g. "videos/518000001". */
    synchronized void handle(HttpExchange exchange, String path, Map<String, String> query) throws IOException, JSONException {
        String method = exchange.getRequestMethod();
        String[] parts = path.split("/");
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        Session session = auth != null && auth.startsWith("Bearer ") ? mSessions.get(auth.substring(7)) : null;
        if (method.equals("POST") && path.equals("devices/login")) {
            sendJson(exchange, 200, new JSONObject().put("access_token", issueToken("device")));
        } else if (method.equals("POST") && path.equals("accounts/login")) {
            // Provider tokens can't be checked here: any non-empty one of a known provider signs in.
            JSONObject body = body(exchange);
            if (PROVIDERS.contains(body.optString("provider")) && !body.optString("provider_access_token").isEmpty()) {
                sendJson(exchange, 200, new JSONObject().put("access_token", issueToken("account")));
            } else {
                StandInServer.send(exchange, 401);
            }
        } else if (method.equals("GET") && path.equals("pages")) {
            sendJson(exchange, 200, new JSONObject().put("pages", pages()));
        } else if (method.equals("GET") && parts.length == 3 && parts[0].equals("pages") && parts[2].equals("playlists")) {
            JSONObject page = page(parts[1]);
            if (page == null) {
                StandInServer.send(exchange, 404);
            } else {
                JSONArray playlists = new JSONArray();
                JSONArray ids = page.getJSONArray("playlists");
                for (int i = 0; i < ids.length(); i++) {
                    playlists.put(playlist(find("playlists", ids.getString(i)), session, Integer.MAX_VALUE));
                }
                sendJson(exchange, 200, new JSONObject().put("playlists", playlists));
            }
        } else if (method.equals("GET") && path.equals("videos/search")) {
            sendJson(exchange, 200, new JSONObject().put("videos", search(query, session)));
        } else if (method.equals("GET") && parts.length == 3 && parts[2].equals("image")
                && (parts[0].equals("videos") || parts[0].equals("shows")) && find(parts[0], parts[1]) != null) {
            StandInServer.send(exchange, 200, "image/png", StandInServer.read(AppApi.class.getResourceAsStream("/standin/placeholder.png")));
        } else if (method.equals("GET") && parts.length == 2 && parts[0].equals("videos") && find("videos", parts[1]) != null) {
            int itemsEach = "full".equals(query.get("playlists")) ? Integer.MAX_VALUE : PREVIEW_ITEMS;
            sendJson(exchange, 200, new JSONObject().put("video",
                    videoDetail(find("videos", parts[1]), query.get("context"), session, itemsEach)));
        } else if (method.equals("GET") && parts.length == 2 && parts[0].equals("shows") && find("shows", parts[1]) != null) {
            JSONObject show = find("shows", parts[1]);
            sendJson(exchange, 200, new JSONObject().put("show", show(show, null).put("description", show.optString("description"))
                    .put("year", show.optInt("year")).put("playlists", showPlaylists(show.getString("id"), session, PREVIEW_ITEMS))));
        } else if (session == null && (parts[0].equals("history") || parts[0].equals("favorites") || path.equals("accounts/tags"))) {
            StandInServer.send(exchange, 401);
        } else if (method.equals("POST") && path.equals("history")) {
            JSONObject body = body(exchange);
            String videoId = body.optString("video_id");
            if (find("videos", videoId) == null) {
                StandInServer.send(exchange, 404);
            } else {
                // a video watched to the end starts again from the beginning
                session.history.remove(videoId);
                session.history.put(videoId, body.optBoolean("finished") ? 0 : body.optInt("offset"));
                sendJson(exchange, 200, new JSONObject());
            }
        } else if (method.equals("DELETE") && path.equals("history")) {
            session.history.clear();
            sendJson(exchange, 200, new JSONObject());
        } else if (parts.length == 2 && parts[0].equals("favorites") && find("videos", parts[1]) != null
                && (method.equals("POST") || method.equals("DELETE"))) {
            // both are idempotent: adding twice or removing what is not there succeeds
            if (method.equals("POST")) {
                session.favorites.add(parts[1]);
            } else {
                session.favorites.remove(parts[1]);
            }
            sendJson(exchange, 200, new JSONObject());
        } else if (method.equals("GET") && path.equals("accounts/tags")) {
            sendJson(exchange, 200, new JSONObject().put("tags", session.tags));
        } else if (method.equals("POST") && path.equals("accounts/tags")) {
            session.tags = body(exchange).optString("tags");
            sendJson(exchange, 200, new JSONObject());
        } else {
            StandInServer.send(exchange, 404);
        }
    }

    private String issueToken(String kind) {
        String token = kind + "-" + (mSessions.size() + 1);
        mSessions.put(token, new Session());
        return token;
    }

    private JSONArray pages() throws JSONException {
        JSONArray pages = new JSONArray();
        JSONArray entries = mCatalogue.getJSONArray("pages");
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            JSONObject page = new JSONObject().put("id", entry.getString("id")).put("name", entry.getString("name"))
                    .put("order", entry.getInt("order"));
            JSONArray subpages = entry.optJSONArray("subpages");
            if (subpages != null) {
                JSONArray list = new JSONArray();
                for (int j = 0; j < subpages.length(); j++) {
                    list.put(new JSONObject().put("id", subpages.getJSONObject(j).getString("id"))
                            .put("name", subpages.getJSONObject(j).getString("name")));
                }
                page.put("subpages", list);
            }
            pages.put(page);
        }
        return pages;
    }

    /** A page or a subpage: both hold playlists. */
    private JSONObject page(String id) throws JSONException {
        JSONArray pages = mCatalogue.getJSONArray("pages");
        for (int i = 0; i < pages.length(); i++) {
            JSONObject page = pages.getJSONObject(i);
            JSONArray subpages = page.optJSONArray("subpages");
            for (int j = 0; subpages != null && j < subpages.length(); j++) {
                if (subpages.getJSONObject(j).getString("id").equals(id)) {
                    return subpages.getJSONObject(j);
                }
            }
            if (page.getString("id").equals(id)) {
                return page;
            }
        }
        return null;
    }

    /** A catalogue playlist; RECENT holds the session's history (latest first), WATCHLIST its watch list. */
    private JSONObject playlist(JSONObject entry, Session session, int maxItems) throws JSONException {
        String id = entry.getString("id");
        List<String> ids = new ArrayList<>();
        if (entry.getString("type").equals("RECENT")) {
            if (session != null) {
                ids.addAll(session.history.keySet());
            }
            Collections.reverse(ids);
        } else if (entry.getString("type").equals("WATCHLIST")) {
            if (session != null) {
                ids.addAll(session.favorites);
            }
        } else {
            JSONArray items = entry.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                ids.add(items.getString(i));
            }
        }
        JSONArray items = new JSONArray();
        for (String itemId : ids.subList(0, Math.min(ids.size(), maxItems))) {
            items.put(find("videos", itemId) != null ? video(find("videos", itemId), id, session) : show(find("shows", itemId), id));
        }
        return new JSONObject().put("id", id).put("name", entry.getString("name")).put("type", entry.getString("type"))
                .put("items", items);
    }

    private static JSONObject newPlaylist(String id, String name, String type, int seasonNumber) throws JSONException {
        return new JSONObject().put("id", id).put("name", name).put("type", type).put("seasonNumber", seasonNumber)
                .put("items", new JSONArray());
    }

    /** A video as listed in a playlist; context is the id of the list it was listed in. */
    private JSONObject video(JSONObject entry, String context, Session session) throws JSONException {
        String id = entry.getString("id");
        JSONObject video = new JSONObject().put("id", id).put("itemType", "VIDEO")
                .put("videoType", entry.optString("videoType", "CLIP")).put("title", entry.getString("title"))
                .put("duration", entry.getInt("duration")).put("context", context)
                .put("shareUrl", "https://aolon.garrobex.com/video/" + id)
                .put("favorited", session != null && session.favorites.contains(id));
        if (session != null && session.history.containsKey(id)) {
            video.put("history", new JSONObject().put("offset", session.history.get(id)));
        }
        if (entry.has("season")) {
            video.put("season", entry.getInt("season")).put("episode", entry.getString("episode"));
        }
        return video;
    }

    private JSONObject show(JSONObject entry, String context) throws JSONException {
        String id = entry.getString("id");
        return new JSONObject().put("id", id).put("itemType", "SHOW").put("title", entry.getString("title"))
                .put("context", context).put("shareUrl", "https://aolon.garrobex.com/show/" + id);
    }

    /**
     * The listed video plus its description, credits, media and playlists: a show's episodes and
     * bonus clips for a video of a show, none for a movie, otherwise Next Up: the videos after it
     * in the list named by its context, wrapping round.
     */
    private JSONObject videoDetail(JSONObject entry, String context, Session session, int itemsEach) throws JSONException {
        String id = entry.getString("id");
        JSONObject video = video(entry, context, session).put("description", entry.optString("description"));
        for (String key : new String[]{"movieRating", "language", "genres", "actors", "directors"}) {
            video.putOpt(key, entry.opt(key));
        }
        withMedia(video, entry);

        JSONArray playlists = new JSONArray();
        if (entry.has("show")) {
            playlists = showPlaylists(entry.getString("show"), session, itemsEach);
        } else if (!"MOVIE".equals(entry.optString("videoType")) && context != null && find("playlists", context) != null) {
            JSONArray listed = playlist(find("playlists", context), session, Integer.MAX_VALUE).getJSONArray("items");
            int at = -1;
            for (int i = 0; i < listed.length(); i++) {
                if (listed.getJSONObject(i).getString("id").equals(id)) {
                    at = i;
                }
            }
            JSONObject nextUp = newPlaylist(context + "-next", "Next Up", "NEXT_UP", 0);
            for (int i = 1; at >= 0 && i < listed.length() && nextUp.getJSONArray("items").length() < itemsEach; i++) {
                JSONObject item = listed.getJSONObject((at + i) % listed.length());
                if (item.getString("itemType").equals("VIDEO")) {
                    nextUp.getJSONArray("items").put(item);
                }
            }
            playlists.put(nextUp);
        }
        // the full playlists are what a cast queue is built from: each video comes with its media
        for (int i = 0; itemsEach == Integer.MAX_VALUE && i < playlists.length(); i++) {
            JSONArray items = playlists.getJSONObject(i).getJSONArray("items");
            for (int j = 0; j < items.length(); j++) {
                if (items.getJSONObject(j).getString("itemType").equals("VIDEO")) {
                    withMedia(items.getJSONObject(j), find("videos", items.getJSONObject(j).getString("id")));
                }
            }
        }
        return video.put("playlists", playlists);
    }

    /** Adds the video's stream, mp4 renditions and subtitles, served from this server. */
    private void withMedia(JSONObject video, JSONObject entry) throws JSONException {
        String id = entry.getString("id");
        String media = mBaseUrl + "/media/" + id;
        if (entry.has("hls")) {
            video.put("videoMasterPlaylist", media + ".m3u8");
        }
        JSONArray qualities = entry.getJSONArray("renditions");
        JSONArray renditions = new JSONArray();
        for (int i = 0; i < qualities.length(); i++) {
            String quality = qualities.getString(i);
            renditions.put(new JSONObject().put("format", "mp4").put("quality", quality)
                    .put("url", media + "_" + quality.toLowerCase(Locale.US) + ".mp4"));
        }
        video.put("renditions", renditions);
        JSONArray languages = entry.optJSONArray("captions");
        JSONArray subtitles = new JSONArray();
        for (int i = 0; languages != null && i < languages.length(); i++) {
            subtitles.put(new JSONObject().put("locale", languages.getString(i)).put("types", new JSONArray()
                    .put(new JSONObject().put("type", "text/dfxp").put("url", media + ".ttml"))));
        }
        video.put("subtitles", subtitles);
    }

    /** One EPISODES playlist per season (episodes in catalogue order), then a BONUS playlist when the show has clips. */
    private JSONArray showPlaylists(String showId, Session session, int itemsEach) throws JSONException {
        Map<Integer, JSONObject> seasons = new TreeMap<>();
        JSONObject bonus = newPlaylist(showId + "-bonus", "Bonus Clips", "BONUS", 0);
        JSONArray videos = mCatalogue.getJSONArray("videos");
        for (int i = 0; i < videos.length(); i++) {
            JSONObject entry = videos.getJSONObject(i);
            if (!showId.equals(entry.optString("show"))) {
                continue;
            }
            JSONObject playlist = bonus;
            if ("EPISODE".equals(entry.optString("videoType"))) {
                int season = entry.getInt("season");
                if (!seasons.containsKey(season)) {
                    seasons.put(season, newPlaylist(showId + "-s" + season, "Season " + season, "EPISODES", season));
                }
                playlist = seasons.get(season);
            }
            if (playlist.getJSONArray("items").length() < itemsEach) {
                playlist.getJSONArray("items").put(video(entry, playlist.getString("id"), session));
            }
        }
        JSONArray playlists = new JSONArray();
        for (JSONObject season : seasons.values()) {
            playlists.put(season);
        }
        return bonus.getJSONArray("items").length() > 0 ? playlists.put(bonus) : playlists;
    }

    /** Videos whose title or description holds the term (any case), from offset, at most limit. */
    private JSONArray search(Map<String, String> query, Session session) throws JSONException {
        String term = query.getOrDefault("q", "").toLowerCase(Locale.US);
        int offset = Math.max(0, toInt(query.get("offset")));
        int limit = toInt(query.get("limit")) > 0 ? toInt(query.get("limit")) : SEARCH_PAGE_SIZE;
        JSONArray found = new JSONArray();
        JSONArray videos = mCatalogue.getJSONArray("videos");
        int matches = 0;
        for (int i = 0; i < videos.length() && found.length() < limit; i++) {
            JSONObject entry = videos.getJSONObject(i);
            if (!term.isEmpty() && (entry.getString("title").toLowerCase(Locale.US).contains(term)
                    || entry.optString("description").toLowerCase(Locale.US).contains(term)) && matches++ >= offset) {
                found.put(video(entry, "search", session));
            }
        }
        return found;
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * An entry of a catalogue list ("videos", "shows", "playlists", "videoGroups"); null for an
     * unknown id. The server's 5min API looks up its videos here too.
     */
    JSONObject find(String list, String id) throws JSONException {
        JSONArray entries = mCatalogue.getJSONArray(list);
        for (int i = 0; i < entries.length(); i++) {
            if (entries.getJSONObject(i).getString("id").equals(id)) {
                return entries.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject body(HttpExchange exchange) throws IOException, JSONException {
        String text = new String(StandInServer.read(exchange.getRequestBody()), StandardCharsets.UTF_8);
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    private static void sendJson(HttpExchange exchange, int status, JSONObject body) throws IOException {
        StandInServer.send(exchange, status, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }
}
