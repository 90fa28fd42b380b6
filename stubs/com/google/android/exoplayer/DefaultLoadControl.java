// Stand-in for ExoPlayer r1, written for this project's build; not the real library.
package com.google.android.exoplayer;

import com.google.android.exoplayer.upstream.Allocator;

/** Loads nothing, so the allocator it is given is not kept. */
public final class DefaultLoadControl implements LoadControl {

    public DefaultLoadControl(Allocator allocator) {
    }
}
