// Stand-in for ExoPlayer r1, written for this project's build; not the real library.
package com.google.android.exoplayer.chunk;

/** The format of a loaded chunk. */
public final class Format {
}
