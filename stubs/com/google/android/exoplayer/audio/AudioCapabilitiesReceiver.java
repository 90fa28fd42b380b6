// Stand-in for ExoPlayer r1, written for this project's build; not the real library.
package com.google.android.exoplayer.audio;

import android.content.Context;

/** Registering listens to nothing, so the context and listener it is given are not kept. */
public final class AudioCapabilitiesReceiver {

    public interface Listener {
        void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities);
    }

    public AudioCapabilitiesReceiver(Context context, Listener listener) {
    }

    public void register() {
    }

    public void unregister() {
    }
}
