// Stand-in for ExoPlayer r1, written for this project's build; not the real library.
package com.google.android.exoplayer.text;

import java.util.List;

/** Shows captions. */
public interface TextRenderer {

    /** The cues to show now; an empty list clears them. */
    void onCues(List<Cue> cues);
}
