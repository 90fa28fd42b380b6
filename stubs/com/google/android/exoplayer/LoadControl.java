// Stand-in for ExoPlayer r1, written for this project's build; not the real library.
package com.google.android.exoplayer;

/** Decides how much to buffer; nothing is buffered by this stand-in. */
public interface LoadControl {
}
