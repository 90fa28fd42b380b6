// Stand-in for ExoPlayer r1, written for this project's build; not the real library.
package com.google.android.exoplayer.upstream;

import android.os.Handler;

/** Keeps the handler and listener it is given; it takes no samples. */
public final class DefaultBandwidthMeter implements BandwidthMeter {

    /** Told of bandwidth samples; as none are taken, it has nothing to be told. */
    public interface EventListener {
    }

    private final Handler eventHandler;
    private final EventListener eventListener;

    public DefaultBandwidthMeter() {
        this(null, null);
    }

    public DefaultBandwidthMeter(Handler eventHandler, EventListener eventListener) {
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }
}
