// Stand-in for ExoPlayer r1, written for this project's build; not the real library.
package com.google.android.exoplayer;

import android.os.Handler;

import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioTrack;

/** Keeps its source; plays no sound, so the volume it is sent is dropped. */
public class MediaCodecAudioTrackRenderer extends MediaCodecTrackRenderer {

    /** The message is a {@link Float} volume, 0 to 1. */
    public static final int MSG_SET_VOLUME = 1;

    public interface EventListener extends MediaCodecTrackRenderer.EventListener {
        void onAudioTrackInitializationError(AudioTrack.InitializationException e);

        void onAudioTrackWriteError(AudioTrack.WriteException e);
    }

    /** Only the source is kept: this stand-in has no DRM and sends no audio events. */
    public MediaCodecAudioTrackRenderer(SampleSource source, Object drmSessionManager,
            boolean playClearSamplesWithoutKeys, Handler eventHandler, EventListener eventListener,
            AudioCapabilities audioCapabilities) {
        // The DRM argument is typed Object, where ExoPlayer r1's constructor takes a
        // DrmSessionManager, so any value compiles against this stub.
        super(source);
    }
}
