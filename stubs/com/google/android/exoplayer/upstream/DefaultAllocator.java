// Stand-in for ExoPlayer r1, written for this project's build; not the real library.
package com.google.android.exoplayer.upstream;

/** Allocates nothing, so the allocation size it is given is not kept. */
public final class DefaultAllocator implements Allocator {

    public DefaultAllocator(int individualAllocationSize) {
    }
}
