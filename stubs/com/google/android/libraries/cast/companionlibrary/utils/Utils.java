// Stand-in for the Cast Companion Library, written for this project's build; not the real library.
package com.google.android.libraries.cast.companionlibrary.utils;

import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.common.images.WebImage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Moves media descriptions between the forms the cast screens pass around. */
public final class Utils {

    private Utils() {
    }

    /** The items as a fresh array, ready to be loaded as a new queue. */
    public static MediaQueueItem[] rebuildQueue(List<MediaQueueItem> items) {
        return items.toArray(new MediaQueueItem[items.size()]);
    }

    /** A Bundle (for an Intent extra) holding all of {@code info}; null for null. */
    public static Bundle mediaInfoToBundle(MediaInfo info) {
        if (info == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString("contentId", info.getContentId());
        bundle.putString("contentType", info.getContentType());
        bundle.putInt("streamType", info.getStreamType());
        MediaMetadata metadata = info.getMetadata();
        if (metadata != null) {
            Bundle strings = new Bundle();
            for (String key : metadata.keySet()) {
                strings.putString(key, metadata.getString(key));
            }
            ArrayList<String> images = new ArrayList<>();
            for (WebImage image : metadata.getImages()) {
                images.add(image.getUrl().toString());
            }
            bundle.putInt("mediaType", metadata.getMediaType());
            bundle.putBundle("metadata", strings);
            bundle.putStringArrayList("images", images);
        }
        ArrayList<Bundle> tracks = new ArrayList<>();
        for (MediaTrack track : info.getMediaTracks()) {
            Bundle t = new Bundle();
            t.putLong("id", track.getId());
            t.putInt("type", track.getType());
            t.putInt("subtype", track.getSubtype());
            t.putString("name", track.getName());
            t.putString("contentId", track.getContentId());
            t.putString("language", track.getLanguage());
            tracks.add(t);
        }
        bundle.putParcelableArrayList("tracks", tracks);
        if (info.getCustomData() != null) {
            bundle.putString("customData", info.getCustomData().toString());
        }
        return bundle;
    }

    /** The MediaInfo that {@link #mediaInfoToBundle} stored; null for null. */
    public static MediaInfo bundleToMediaInfo(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        MediaInfo.Builder builder = new MediaInfo.Builder(bundle.getString("contentId"))
                .setContentType(bundle.getString("contentType"))
                .setStreamType(bundle.getInt("streamType"));
        Bundle strings = bundle.getBundle("metadata");
        if (strings != null) {
            MediaMetadata metadata = new MediaMetadata(bundle.getInt("mediaType"));
            for (String key : strings.keySet()) {
                metadata.putString(key, strings.getString(key));
            }
            for (String url : bundle.getStringArrayList("images")) {
                metadata.addImage(new WebImage(Uri.parse(url)));
            }
            builder.setMetadata(metadata);
        }
        List<MediaTrack> tracks = new ArrayList<>();
        ArrayList<Bundle> trackBundles = bundle.getParcelableArrayList("tracks");
        for (Bundle t : trackBundles) {
            tracks.add(new MediaTrack.Builder(t.getLong("id"), t.getInt("type"))
                    .setSubtype(t.getInt("subtype"))
                    .setName(t.getString("name"))
                    .setContentId(t.getString("contentId"))
                    .setLanguage(t.getString("language"))
                    .build());
        }
        builder.setMediaTracks(tracks);
        String customData = bundle.getString("customData");
        if (customData != null) {
            try {
                builder.setCustomData(new JSONObject(customData));
            } catch (JSONException e) {
                // Written by mediaInfoToBundle from a JSONObject, so it always parses.
            }
        }
        return builder.build();
    }
}
