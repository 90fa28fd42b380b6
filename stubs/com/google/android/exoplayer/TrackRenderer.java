// Stand-in for ExoPlayer r1, written for this project's build; not the real library.
package com.google.android.exoplayer;

/** A renderer the player drives; the hooks below are called by the player only. */
public abstract class TrackRenderer {

    /** A message sent through {@link ExoPlayer#sendMessage}. */
    protected void handleMessage(int messageType, Object message) {
    }

    /** Playback starts or resumes from {@code positionMs}. */
    protected void onStarted(long positionMs) {
    }

    /** Playback pauses, seeks, ends or is released. */
    protected void onStopped() {
    }
}
