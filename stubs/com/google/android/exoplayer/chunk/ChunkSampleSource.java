// Stand-in for ExoPlayer r1, written for this project's build; not the real library.
package com.google.android.exoplayer.chunk;

import java.io.IOException;

/** Holds the chunk loading listener type; no chunks are loaded by this stand-in. */
public final class ChunkSampleSource {

    private ChunkSampleSource() {
    }

    public interface EventListener {
        void onLoadStarted(int sourceId, long length, int type, int trigger, Format format,
                long mediaStartTimeMs, long mediaEndTimeMs);

        void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format,
                long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs,
                long loadDurationMs);

        void onLoadCanceled(int sourceId, long bytesLoaded);

        void onLoadError(int sourceId, IOException e);

        void onUpstreamDiscarded(int sourceId, long mediaStartTimeMs, long mediaEndTimeMs);

        void onDownstreamFormatChanged(int sourceId, Format format, int trigger,
                long mediaTimeMs);
    }
}
