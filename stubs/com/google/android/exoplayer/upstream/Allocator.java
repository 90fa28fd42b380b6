// Stand-in for ExoPlayer r1, written for this project's build; not the real library.
package com.google.android.exoplayer.upstream;

/** Hands out buffer memory; none is used by this stand-in. */
public interface Allocator {
}
