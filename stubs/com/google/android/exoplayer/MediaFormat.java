// Stand-in for ExoPlayer r1, written for this project's build; not the real library.
package com.google.android.exoplayer;

/** Describes a track; only text formats are made here. */
public final class MediaFormat {

    /** Marks an int field with no value. */
    public static final int NO_VALUE = -1;

    final int trackId;
    final String mimeType;
    final int bitrate;
    final long durationUs;
    final String language;

    private MediaFormat(int trackId, String mimeType, int bitrate, long durationUs,
            String language) {
        this.trackId = trackId;
        this.mimeType = mimeType;
        this.bitrate = bitrate;
        this.durationUs = durationUs;
        this.language = language;
    }

    public static MediaFormat createTextFormat(int trackId, String mimeType, int bitrate,
            long durationUs, String language) {
        return new MediaFormat(trackId, mimeType, bitrate, durationUs, language);
    }
}
