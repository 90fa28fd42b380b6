// Stand-in for ExoPlayer r1, written for this project's build; not the real library.
package com.google.android.exoplayer;

/** Holds the decoder query failure type. */
public final class MediaCodecUtil {

    private MediaCodecUtil() {
    }

    /** The device's decoders could not be queried. */
    public static final class DecoderQueryException extends Exception {
    }
}
