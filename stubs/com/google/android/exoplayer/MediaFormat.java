// Stand-in for ExoPlayer r1, written for this project's build; not the real library.
package com.google.android.exoplayer;

/** Describes a track; only text formats are made here, and only their duration is kept. */
public final class MediaFormat {

    /** Marks an int field with no value. */
    public static final int NO_VALUE = -1;

    final long durationUs;

    private MediaFormat(long durationUs) {
        this.durationUs = durationUs;
    }

    public static MediaFormat createTextFormat(int trackId, String mimeType, int bitrate,
            long durationUs, String language) {
        // ExoPlayer's MediaFormat also keeps mime type, bitrate and language.
        return new MediaFormat(durationUs);
    }
}
