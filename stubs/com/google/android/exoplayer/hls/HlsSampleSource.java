// Stand-in for ExoPlayer r1, written for this project's build; not the real library.
package com.google.android.exoplayer.hls;

import android.os.Handler;

import com.google.android.exoplayer.LoadControl;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.chunk.ChunkSampleSource;

/** Keeps only its chunk source, through which the player reads the stream's duration. */
public final class HlsSampleSource implements SampleSource {

    /** Loading events; none are sent by this stand-in. */
    public interface EventListener extends ChunkSampleSource.EventListener {
    }

    private final HlsChunkSource chunkSource;

    public HlsSampleSource(HlsChunkSource chunkSource, LoadControl loadControl,
            int bufferSizeContribution, Handler eventHandler, EventListener eventListener,
            int eventSourceId) {
        this.chunkSource = chunkSource;
    }

    @Override
    public long getDurationUs() {
        return chunkSource.getDurationUs();
    }
}
