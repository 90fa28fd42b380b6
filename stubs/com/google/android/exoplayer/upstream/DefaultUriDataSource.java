// Stand-in for ExoPlayer r1, written for this project's build; not the real library.
package com.google.android.exoplayer.upstream;

import android.content.Context;

/** Keeps the context, bandwidth meter and user agent it is given. */
public final class DefaultUriDataSource implements DataSource {

    private final Context context;
    private final BandwidthMeter bandwidthMeter;
    private final String userAgent;

    public DefaultUriDataSource(Context context, String userAgent) {
        this(context, null, userAgent);
    }

    public DefaultUriDataSource(Context context, BandwidthMeter bandwidthMeter, String userAgent) {
        this.context = context;
        this.bandwidthMeter = bandwidthMeter;
        this.userAgent = userAgent;
    }
}
