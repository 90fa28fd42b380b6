// Stand-in for ExoPlayer r1, written for this project's build; not the real library.
package com.google.android.exoplayer;

import android.os.Handler;

import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioTrack;

/** Keeps its source and the volume it is sent; plays no sound. */
public class MediaCodecAudioTrackRenderer extends MediaCodecTrackRenderer {

    /** The message is a {@link Float} volume, 0 to 1. */
    public static final int MSG_SET_VOLUME = 1;

    public interface EventListener extends MediaCodecTrackRenderer.EventListener {
        void onAudioTrackInitializationError(AudioTrack.InitializationException e);

        void onAudioTrackWriteError(AudioTrack.WriteException e);
    }

    private final Object drmSessionManager;
    private final boolean playClearSamplesWithoutKeys;
    private final Handler eventHandler;
    private final EventListener eventListener;
    private final AudioCapabilities audioCapabilities;

    private float volume = 1f;

    /** {@code drmSessionManager} is kept but unused: this stand-in has no DRM. */
    public MediaCodecAudioTrackRenderer(SampleSource source, Object drmSessionManager,
            boolean playClearSamplesWithoutKeys, Handler eventHandler, EventListener eventListener,
            AudioCapabilities audioCapabilities) {
        super(source);
        this.drmSessionManager = drmSessionManager;
        this.playClearSamplesWithoutKeys = playClearSamplesWithoutKeys;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
        this.audioCapabilities = audioCapabilities;
    }

    @Override
    protected void handleMessage(int messageType, Object message) {
        if (messageType == MSG_SET_VOLUME && message instanceof Float) {
            volume = (Float) message;
        }
    }
}
