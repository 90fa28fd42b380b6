// Stand-in for ExoPlayer r1, written for this project's build; not the real library.
package com.google.android.exoplayer.audio;

import android.content.Context;

/** Keeps its listener; registering listens to nothing, so the listener is never called. */
public final class AudioCapabilitiesReceiver {

    public interface Listener {
        void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities);
    }

    private final Context context;
    private final Listener listener;

    public AudioCapabilitiesReceiver(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void register() {
    }

    public void unregister() {
    }
}
