// Stand-in for ExoPlayer r1, written for this project's build; not the real library.
package com.google.android.exoplayer.upstream;

import android.os.Handler;

/** Takes no samples, so the handler and listener it is given are not kept. */
public final class DefaultBandwidthMeter implements BandwidthMeter {

    /** Told of bandwidth samples; as none are taken, it has nothing to be told. */
    public interface EventListener {
    }

    public DefaultBandwidthMeter() {
    }

    public DefaultBandwidthMeter(Handler eventHandler, EventListener eventListener) {
    }
}
