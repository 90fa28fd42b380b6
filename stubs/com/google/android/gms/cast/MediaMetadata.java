// Stand-in for Google Play services (cast), written for this project's build; not the real library.
package com.google.android.gms.cast;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Named strings (the title, ...) and images that describe a stream. */
public class MediaMetadata {

    public static final int MEDIA_TYPE_GENERIC = 0;

    public static final String KEY_TITLE = "title";

    private final int mMediaType;
    private final Map<String, String> mStrings = new LinkedHashMap<>();
    private final List<WebImage> mImages = new ArrayList<>();

    public MediaMetadata(int mediaType) {
        mMediaType = mediaType;
    }

    public int getMediaType() {
        return mMediaType;
    }

    public void putString(String key, String value) {
        mStrings.put(key, value);
    }

    public String getString(String key) {
        return mStrings.get(key);
    }

    public Set<String> keySet() {
        return mStrings.keySet();
    }

    public void addImage(WebImage image) {
        mImages.add(image);
    }

    public List<WebImage> getImages() {
        return mImages;
    }
}
