// Stand-in for ExoPlayer r1, written for this project's build; not the real library.
package com.google.android.exoplayer.hls;

/** An HLS playlist: a master playlist or a media playlist. */
public abstract class HlsPlaylist {

    HlsPlaylist() {
    }
}
