// Stand-in for ExoPlayer r1, written for this project's build; not the real library.
package com.google.android.exoplayer.hls;

import java.util.Collections;
import java.util.List;

/** A playlist of variant streams (it has #EXT-X-STREAM-INF lines). */
public final class HlsMasterPlaylist extends HlsPlaylist {

    /** The variant playlist URIs, as written in the playlist. */
    public final List<String> variants;

    HlsMasterPlaylist(List<String> variants) {
        this.variants = Collections.unmodifiableList(variants);
    }
}
