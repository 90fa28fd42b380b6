// Stand-in for ExoPlayer r1, written for this project's build; not the real library.
package com.google.android.exoplayer;

import com.google.android.exoplayer.upstream.Allocator;

/** Keeps the allocator it is given. */
public final class DefaultLoadControl implements LoadControl {

    private final Allocator allocator;

    public DefaultLoadControl(Allocator allocator) {
        this.allocator = allocator;
    }
}
