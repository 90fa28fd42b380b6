// Stand-in for ExoPlayer r1, written for this project's build; not the real library.
package com.google.android.exoplayer.hls;

/** A playlist of media segments; it keeps their total duration. */
final class HlsMediaPlaylist extends HlsPlaylist {

    /** The sum of the #EXTINF segment durations. */
    final long durationUs;

    HlsMediaPlaylist(long durationUs) {
        this.durationUs = durationUs;
    }
}
