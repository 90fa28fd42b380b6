// Stand-in for ExoPlayer r1, written for this project's build; not the real library.
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;

/** A source for a media file such as an mp4; it reads nothing, so it keeps nothing it is given. */
public final class ExtractorSampleSource implements SampleSource {

    public ExtractorSampleSource(Uri uri, DataSource dataSource, Allocator allocator,
            int requestedBufferSize) {
    }

    /** Unknown: the file is not read, so a player of it never ends by itself. */
    @Override
    public long getDurationUs() {
        return ExoPlayer.UNKNOWN_TIME;
    }
}
