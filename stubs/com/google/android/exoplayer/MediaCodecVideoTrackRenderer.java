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

    private final Context context;
    private final int videoScalingMode;
    private final long allowedJoiningTimeMs;
    private final Handler eventHandler;
    private final EventListener eventListener;
    private final int maxDroppedFrameCountToNotify;

    private Surface surface;
    private Surface drawnSurface;
    private Runnable pendingDrawn;
    private boolean started;

    public MediaCodecVideoTrackRenderer(Context context, SampleSource source, int videoScalingMode,
            long allowedJoiningTimeMs, Handler eventHandler, EventListener eventListener,
            int maxDroppedFrameCountToNotify) {
        super(source);
        this.context = context;
        this.videoScalingMode = videoScalingMode;
        this.allowedJoiningTimeMs = allowedJoiningTimeMs;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
        this.maxDroppedFrameCountToNotify = maxDroppedFrameCountToNotify;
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
