// Stand-in for ExoPlayer r1, written for this project's build; not the real library.
package com.google.android.exoplayer.upstream;

/** Estimates bandwidth; nothing is measured by this stand-in. */
public interface BandwidthMeter {
}
