// Stand-in for ExoPlayer r1, written for this project's build; not the real library.
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.upstream.DataSource;

/**
 * Keeps the loaded playlist, and nothing else it is given as it loads no chunks; its duration is
 * known for a media playlist only.
 */
public final class HlsChunkSource {

    private final HlsPlaylist playlist;

    public HlsChunkSource(DataSource dataSource, String playlistUrl, HlsPlaylist playlist,
            BandwidthMeter bandwidthMeter, int[] variantIndices, int adaptiveMode) {
        this.playlist = playlist;
    }

    long getDurationUs() {
        return playlist instanceof HlsMediaPlaylist
                ? ((HlsMediaPlaylist) playlist).durationUs : ExoPlayer.UNKNOWN_TIME;
    }
}
