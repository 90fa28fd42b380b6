// Stand-in for ExoPlayer r1, written for this project's build; not the real library.
package com.google.android.exoplayer.text;

/** A caption to show. */
public class Cue {

    public final CharSequence text;

    public Cue(CharSequence text) {
        this.text = text;
    }
}
