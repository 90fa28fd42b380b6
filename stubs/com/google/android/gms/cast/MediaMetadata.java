// Stand-in for Google Play services (cast), written for this project's build; not the real library.
package com.google.android.gms.cast;

import com.google.android.gms.common.images.WebImage;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named strings (the title, ...) that describe a stream. Its media type and images are taken and
 * not kept, as nothing reads them.
 */
public class MediaMetadata {

    public static final int MEDIA_TYPE_GENERIC = 0;

    public static final String KEY_TITLE = "title";

    private final Map<String, String> mStrings = new LinkedHashMap<>();

    public MediaMetadata(int mediaType) {
    }

    public void putString(String key, String value) {
        mStrings.put(key, value);
    }

    public String getString(String key) {
        return mStrings.get(key);
    }

    public void addImage(WebImage image) {
    }
}
