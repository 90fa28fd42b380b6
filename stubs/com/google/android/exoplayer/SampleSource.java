// Stand-in for ExoPlayer r1, written for this project's build; not the real library.
package com.google.android.exoplayer;

/** Where a renderer's media comes from. */
public interface SampleSource {

    /** The stream's duration in microseconds, or {@link ExoPlayer#UNKNOWN_TIME}. */
    long getDurationUs();
}
