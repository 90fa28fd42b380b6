// Stand-in for ExoPlayer r1, written for this project's build; not the real library.
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.upstream.DataSource;

/** Keeps the loaded playlist; its duration is known for a media playlist only. */
public final class HlsChunkSource {

    private final DataSource dataSource;
    private final String playlistUrl;
    private final HlsPlaylist playlist;
    private final BandwidthMeter bandwidthMeter;
    private final int[] variantIndices;
    private final int adaptiveMode;

    public HlsChunkSource(DataSource dataSource, String playlistUrl, HlsPlaylist playlist,
            BandwidthMeter bandwidthMeter, int[] variantIndices, int adaptiveMode) {
        this.dataSource = dataSource;
        this.playlistUrl = playlistUrl;
        this.playlist = playlist;
        this.bandwidthMeter = bandwidthMeter;
        this.variantIndices = variantIndices;
        this.adaptiveMode = adaptiveMode;
    }

    long getDurationUs() {
        return playlist instanceof HlsMediaPlaylist
                ? ((HlsMediaPlaylist) playlist).durationUs : ExoPlayer.UNKNOWN_TIME;
    }
}
