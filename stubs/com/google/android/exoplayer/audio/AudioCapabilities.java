// Stand-in for ExoPlayer r1, written for this project's build; not the real library.
package com.google.android.exoplayer.audio;

import android.content.Context;

/** The device's audio output abilities; this stand-in knows none. */
public final class AudioCapabilities {

    private AudioCapabilities() {
    }

    public static AudioCapabilities getCapabilities(Context context) {
        return new AudioCapabilities();
    }
}
