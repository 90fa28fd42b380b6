// Stand-in for ExoPlayer r1, written for this project's build; not the real library.
package com.google.android.exoplayer;

import android.net.Uri;

import com.google.android.exoplayer.upstream.DataSource;

/** A source made of one file at a Uri, such as a caption file. */
public final class SingleSampleSource implements SampleSource {

    private final Uri uri;
    /**
     * Kept but never read here; ExoPlayer's version loads the file through it.
     */
    private final DataSource dataSource;
    private final MediaFormat format;

    public SingleSampleSource(Uri uri, DataSource dataSource, MediaFormat format) {
        this.uri = uri;
        this.dataSource = dataSource;
        this.format = format;
    }

    /** Read by the text renderer, which loads the file itself. */
    public Uri getUri() {
        return uri;
    }

    @Override
    public long getDurationUs() {
        return format != null ? format.durationUs : ExoPlayer.UNKNOWN_TIME;
    }
}
