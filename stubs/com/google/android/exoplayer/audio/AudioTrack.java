// Stand-in for ExoPlayer r1, written for this project's build; not the real library.
package com.google.android.exoplayer.audio;

/** Holds the audio output failure types. */
public final class AudioTrack {

    private AudioTrack() {
    }

    /** The audio output could not be set up. */
    public static final class InitializationException extends Exception {
    }

    /** Writing to the audio output failed. */
    public static final class WriteException extends Exception {
    }
}
