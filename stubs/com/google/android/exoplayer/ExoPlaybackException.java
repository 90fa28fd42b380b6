// Stand-in for ExoPlayer r1, written for this project's build; not the real library.
package com.google.android.exoplayer;

/** A playback failure reported through {@link ExoPlayer.Listener#onPlayerError}. */
public final class ExoPlaybackException extends Exception {
}
