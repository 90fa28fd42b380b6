// Stand-in for the Cast Companion Library, written for this project's build; not the real library.
package com.google.android.libraries.cast.companionlibrary.utils;

import android.os.Bundle;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;

import java.util.List;

/** Moves media descriptions between the forms the cast screens pass around. */
public final class Utils {

    private Utils() {
    }

    /** The items as a fresh array, ready to be loaded as a new queue. */
    public static MediaQueueItem[] rebuildQueue(List<MediaQueueItem> items) {
        // Hands back the same item objects, while the Cast Companion Library rebuilds each one
        // without its queue item id.
        return items.toArray(new MediaQueueItem[items.size()]);
    }

    /**
     * A Bundle (for an Intent extra) holding the content id and the title of {@code info}: the
     * controller screen shows the title. Null for null.
     */
    public static Bundle mediaInfoToBundle(MediaInfo info) {
        if (info == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString("contentId", info.getContentId());
        if (info.getMetadata() != null) {
            bundle.putString("title", info.getMetadata().getString(MediaMetadata.KEY_TITLE));
        }
        return bundle;
    }

    /** The MediaInfo that {@link #mediaInfoToBundle} stored; null for null. */
    public static MediaInfo bundleToMediaInfo(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        // Only the content id and title come back, so the custom data, content type and stream
        // type that the library's bundle carries are lost here.
        MediaInfo.Builder builder = new MediaInfo.Builder(bundle.getString("contentId"));
        if (bundle.containsKey("title")) {
            MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
            metadata.putString(MediaMetadata.KEY_TITLE, bundle.getString("title"));
            builder.setMetadata(metadata);
        }
        return builder.build();
    }
}
