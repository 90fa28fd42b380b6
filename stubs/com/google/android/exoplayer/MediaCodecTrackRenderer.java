// Stand-in for ExoPlayer r1, written for this project's build; not the real library.
package com.google.android.exoplayer;

import android.media.MediaCodec;

/** Base of the video and audio renderers; it keeps their source. */
public abstract class MediaCodecTrackRenderer extends TrackRenderer {

    /** Decoder events shared by the video and audio renderers. */
    public interface EventListener {
        void onDecoderInitializationError(DecoderInitializationException e);

        void onCryptoError(MediaCodec.CryptoException e);

        void onDecoderInitialized(String decoderName, long elapsedRealtimeMs,
                long initializationDurationMs);
    }

    /** A decoder could not be set up. */
    public static final class DecoderInitializationException extends Exception {
    }

    final SampleSource source;

    MediaCodecTrackRenderer(SampleSource source) {
        this.source = source;
    }
}
