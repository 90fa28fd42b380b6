// Stand-in for ExoPlayer r1, written for this project's build; not the real library.
package com.google.android.exoplayer;

import android.content.Context;
import android.os.Handler;
import android.view.Surface;

/**
 * Keeps its source and surface. Once playback runs with a surface, it tells its listener (on the
 * event handler) that the surface was drawn to, once per surface.
 */
public class MediaCodecVideoTrackRenderer extends MediaCodecTrackRenderer {

    /** The message is a {@link Surface}, or null to drop the current one. */
    public static final int MSG_SET_SURFACE = 1;

    public interface EventListener extends MediaCodecTrackRenderer.EventListener {
        void onDroppedFrames(int count, long elapsed);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                float pixelWidthHeightRatio);

        void onDrawnToSurface(Surface surface);
    }

    private final Handler eventHandler;
    private final EventListener eventListener;

    private Surface surface;
    private Surface drawnSurface;
    private Runnable pendingDrawn;
    private boolean started;

    /** The context, scaling mode, joining time and dropped-frame count are taken and not kept. */
    public MediaCodecVideoTrackRenderer(Context context, SampleSource source, int videoScalingMode,
            long allowedJoiningTimeMs, Handler eventHandler, EventListener eventListener,
            int maxDroppedFrameCountToNotify) {
        super(source);
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    protected void handleMessage(int messageType, Object message) {
        if (messageType != MSG_SET_SURFACE) {
            return;
        }
        cancelPendingDrawn();
        surface = (Surface) message;
        if (started) {
            maybeNotifyDrawn();
        }
    }

    @Override
    protected void onStarted(long positionMs) {
        started = true;
        maybeNotifyDrawn();
    }

    @Override
    protected void onStopped() {
        started = false;
        cancelPendingDrawn();
    }

    /**
     * onDrawnToSurface fires once per surface, even across stops and restarts, and
     * onVideoSizeChanged and onDroppedFrames are never called, unlike ExoPlayer r1, which reports
     * the video size and dropped frames.
     */
    private void maybeNotifyDrawn() {
        if (surface == null || surface == drawnSurface || pendingDrawn != null
                || eventHandler == null || eventListener == null) {
            return;
        }
        final Surface drawn = surface;
        pendingDrawn = new Runnable() {
            @Override
            public void run() {
                pendingDrawn = null;
                drawnSurface = drawn;
                eventListener.onDrawnToSurface(drawn);
            }
        };
        eventHandler.post(pendingDrawn);
    }

    private void cancelPendingDrawn() {
        if (pendingDrawn != null) {
            eventHandler.removeCallbacks(pendingDrawn);
            pendingDrawn = null;
        }
    }
}
