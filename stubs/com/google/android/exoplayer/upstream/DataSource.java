// Stand-in for ExoPlayer r1, written for this project's build; not the real library.
package com.google.android.exoplayer.upstream;

/** Where bytes are read from. */
public interface DataSource {
}
