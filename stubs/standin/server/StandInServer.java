/*
 * Stand-in server: plays the part of the servers that can't be had here (the 5min video API, the
 * event-logger server, the app's API server, see AppApi, the sign-in server, see SignIn, and the
 * analytics collectors, see Collector) on 127.0.0.1. It answers from the catalogue file
 * standin/catalogue.json and records every request it gets, so a run can read them back. Not a
 * production server.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class StandInServer {

    /** The setting that points the code's production addresses at this server. */
    public static final String SERVER_PROPERTY = "aolon.server";

    private static final String[] EVENT_LOGGER_PATHS = {"/url", "/aolappi", "/aolappvv", "/aolappadi", "/pui", "/aolappcs"};

    private final HttpServer mServer;
    private final JSONObject mCatalogue;
    private final String mBaseUrl;
    private final AppApi mAppApi;
    private final SignIn mSignIn = new SignIn();
    private final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());
    private final Collector mCollector = new Collector();

    private StandInServer(int port) throws IOException, JSONException {
        mCatalogue = new JSONObject(new String(read(StandInServer.class.getResourceAsStream("/standin/catalogue.json")), StandardCharsets.UTF_8));
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
        mAppApi = new AppApi(mCatalogue, mBaseUrl);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String target = exchange.getRequestURI().getRawPath();
                String query = exchange.getRequestURI().getRawQuery();
                mRequests.add(query == null ? target : target + "?" + query);
                try {
                    route(exchange, target, query(query));
                } catch (JSONException e) {
                    send(exchange, 500, "text/plain", e.toString());
                } finally {
                    exchange.close();
                }
            }
        });
        mServer.start();
    }

    /**
     * Starts a server on the given port (0: any free port) and points the setting at it.
     */
    public static StandInServer start(int port) throws IOException, JSONException {
        StandInServer server = new StandInServer(port);
        System.setProperty(SERVER_PROPERTY, server.mBaseUrl);
        return server;
    }

    public void stop() {
        mServer.stop(0);
        System.clearProperty(SERVER_PROPERTY);
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    /**
     * The requests received so far whose path (host first, e.g. "/l.5min.com/aolappvv") starts
     * with the prefix, each as path?query, in the order they came.
     */
    public List<String> requests(String pathPrefix) {
        List<String> found = new ArrayList<>();
        synchronized (mRequests) {
            for (String request : mRequests) {
                if (request.startsWith(pathPrefix)) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    /** The analytics beacons received so far whose path starts with the prefix, decoded. */
    public List<Map<String, String>> beacons(String pathPrefix) {
        return mCollector.beacons(pathPrefix);
    }

    private void route(HttpExchange exchange, String path, Map<String, String> query) throws IOException, JSONException {
        if (path.equals("/api.5min.com/FWNetworkID/info.json")) {
            sendJson(exchange, networkId(query.get("sid"), query.get("sKey")));
        } else if (path.equals("/api.5min.com/video/list/info.json")) {
            sendJson(exchange, videoGroup(query.get("Video_Group_Id")));
        } else if (path.startsWith("/api.5min.com/video/") && path.endsWith("/info.json")) {
            String id = path.substring("/api.5min.com/video/".length(), path.length() - "/info.json".length());
            JSONArray items = new JSONArray();
            JSONObject video = mAppApi.find("videos", id);
            if (video != null) {
                items.put(videoInfo(video));
            }
            sendJson(exchange, new JSONObject().put("items", items));
        } else if (path.startsWith("/l.5min.com/") && isEventLoggerPath(path.substring("/l.5min.com".length()))) {
            send(exchange, 204);
        } else if (path.startsWith(SignIn.PATH)) {
            mSignIn.handle(exchange, path.substring(SignIn.PATH.length()), query);
        } else if (Collector.isCollectorPath(path)) {
            mCollector.collect(path, query);
            send(exchange, 204);
        } else if (path.startsWith(AppApi.PATH)) {
            mAppApi.handle(exchange, path.substring(AppApi.PATH.length()), query);
        } else if (path.startsWith("/media/") && path.endsWith(".m3u8")) {
            JSONObject video = mAppApi.find("videos", path.substring("/media/".length(), path.length() - ".m3u8".length()));
            sendOrNotFound(exchange, "application/vnd.apple.mpegurl", video == null ? null : hlsPlaylist(video));
        } else if (path.startsWith("/media/") && path.endsWith(".ttml")) {
            JSONObject video = mAppApi.find("videos", path.substring("/media/".length(), path.length() - ".ttml".length()));
            sendOrNotFound(exchange, "application/ttml+xml", video == null ? null : ttml(video));
        } else if (path.startsWith("/media/")) {
            // segments and mp4 files: the stand-in player reads no media bytes
            send(exchange, 200, "application/octet-stream", "");
        } else {
            send(exchange, 404, "text/plain", "not found");
        }
    }

    private static boolean isEventLoggerPath(String path) {
        for (String eventLoggerPath : EVENT_LOGGER_PATHS) {
            if (eventLoggerPath.equals(path)) {
                return true;
            }
        }
        return false;
    }

    /** The network id issued for a sid and skey pair; an unknown pair gets an empty answer. */
    private JSONObject networkId(String sid, String skey) throws JSONException {
        JSONArray networks = mCatalogue.getJSONArray("freewheelNetworks");
        for (int i = 0; i < networks.length(); i++) {
            JSONObject network = networks.getJSONObject(i);
            if (network.getString("sid").equals(sid) && network.getString("skey").equals(skey)) {
                return new JSONObject().put("networkID", network.getString("networkID"));
            }
        }
        return new JSONObject();
    }

    private JSONObject videoGroup(String groupId) throws JSONException {
        JSONArray items = new JSONArray();
        JSONObject group = mAppApi.find("videoGroups", groupId);
        if (group != null) {
            JSONArray ids = group.getJSONArray("videos");
            for (int i = 0; i < ids.length(); i++) {
                JSONObject video = mAppApi.find("videos", ids.getString(i));
                if (video != null) {
                    items.put(videoInfo(video));
                }
            }
        }
        return new JSONObject().put("items", items);
    }

    /** A catalogue video as the 5min API describes it, its media served from here. */
    private JSONObject videoInfo(JSONObject video) throws JSONException {
        String id = video.getString("id");
        String media = mBaseUrl + "/media/" + id;
        JSONObject info = new JSONObject()
                .put("id", id)
                .put("o2Id", video.optString("o2Id"))
                .put("title", video.getString("title"))
                .put("description", video.optString("description"))
                .put("duration", video.getInt("duration"))
                .put("videoOwnerId", video.optInt("videoOwnerId"));
        String hls = video.optString("hls");
        if ("abr".equals(hls)) {
            info.put("abr", new JSONObject().put("hls", media + ".m3u8"));
        } else if ("master".equals(hls)) {
            info.put("videoMasterPlaylist", media + ".m3u8");
        }
        JSONArray qualities = video.optJSONArray("renditions");
        if (qualities != null) {
            JSONArray renditions = new JSONArray();
            for (int i = 0; i < qualities.length(); i++) {
                String quality = qualities.getString(i);
                renditions.put(new JSONObject().put("format", "mp4").put("typeName", quality)
                        .put("url", media + "_" + quality.toLowerCase(Locale.US) + ".mp4"));
            }
            info.put("renditionDetails", renditions);
        }
        JSONArray languages = video.optJSONArray("captions");
        if (languages != null) {
            JSONArray subtitles = new JSONArray();
            for (int i = 0; i < languages.length(); i++) {
                // every language gets the same TTML file
                subtitles.put(new JSONObject().put("lang", languages.getString(i)).put("type", "text/dfxp")
                        .put("href", media + ".ttml"));
            }
            info.put("subTitle", subtitles);
        }
        return info;
    }

    /** An HLS media playlist of 10 s segments (the last one shorter) that add up to the duration. */
    private static String hlsPlaylist(JSONObject video) throws JSONException {
        int duration = video.getInt("duration");
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n");
        // The segment names are relative, so a player asks for /media/<id>_<n>.ts, which gets the
        // empty 200 answer in route; a real HLS server sends MPEG-TS data for each segment.
        for (int start = 0, segment = 0; start < duration; start += 10, segment++) {
            playlist.append("#EXTINF:").append(Math.min(10, duration - start)).append(".0,\n")
                    .append(video.getString("id")).append("_").append(segment).append(".ts\n");
        }
        return playlist.append("#EXT-X-ENDLIST\n").toString();
    }

    /** English captions: one paragraph for every 5 s of the video. */
    private static String ttml(JSONObject video) throws JSONException {
        StringBuilder ttml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<tt xmlns=\"http://www.w3.org/ns/ttml\" xml:lang=\"en\"><body><div>\n");
        int duration = video.getInt("duration");
        for (int start = 0; start < duration; start += 5) {
            ttml.append(String.format(Locale.US, "<p begin=\"%ds\" end=\"%ds\">%s, %d s</p>\n",
                    start, Math.min(start + 5, duration), video.getString("title"), start));
        }
        return ttml.append("</div></body></tt>\n").toString();
    }

    static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
                }
            }
        }
        return query;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (IOException | IllegalArgumentException e) {
            return value;
        }
    }

    private static void sendJson(HttpExchange exchange, JSONObject body) throws IOException {
        send(exchange, 200, "application/json", body.toString());
    }

    private static void sendOrNotFound(HttpExchange exchange, String type, String body) throws IOException {
        if (body == null) {
            send(exchange, 404, "text/plain", "not found");
        } else {
            send(exchange, 200, type, body);
        }
    }

    /** An answer with no body. */
    static void send(HttpExchange exchange, int status) throws IOException {
        send(exchange, status, null, (byte[]) null);
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body == null ? null : body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        // -1: no body (0 would mean a chunked body of any length)
        boolean empty = body == null || body.length == 0;
        exchange.sendResponseHeaders(status, empty ? -1 : body.length);
        if (!empty) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    static byte[] read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }
}
