// Stand-in for ExoPlayer r1, written for this project's build; not the real library.
package com.google.android.exoplayer.upstream;

/** Keeps the allocation size it is given. */
public final class DefaultAllocator implements Allocator {

    private final int individualAllocationSize;

    public DefaultAllocator(int individualAllocationSize) {
        this.individualAllocationSize = individualAllocationSize;
    }
}
