// Stand-in for ExoPlayer r1, written for this project's build; not the real library.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The player behind {@link ExoPlayer.Factory}. It decodes nothing: the position is a clock that
 * runs while the player is READY and asked to play, and the end is a delayed message on the main
 * looper, posted when the video renderer's source knows its duration.
 */
final class ExoPlayerImpl implements ExoPlayer {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    private TrackRenderer[] renderers;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private boolean released;

    /** The position when the clock started, or the frozen position while it is stopped. */
    private long positionMs;
    /** SystemClock.uptimeMillis() when the clock started; -1 while it is stopped. */
    private long clockStartMs = -1;

    private final Runnable becomeReady = new Runnable() {
        @Override
        public void run() {
            if (state != STATE_PREPARING) {
                return;
            }
            state = STATE_READY;
            notifyStateChanged();
            if (playWhenReady) {
                startClock();
            }
        }
    };

    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            if (!isPlaying()) {
                return;
            }
            long durationMs = getDuration();
            stopClock();
            if (durationMs != UNKNOWN_TIME) {
                positionMs = durationMs;
            }
            state = STATE_ENDED;
            notifyStateChanged();
        }
    };

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void prepare(TrackRenderer... renderers) {
        if (released) {
            return;
        }
        stopClock();
        mainHandler.removeCallbacks(becomeReady);
        this.renderers = renderers != null ? renderers.clone() : new TrackRenderer[0];
        state = STATE_PREPARING;
        notifyStateChanged();
        // READY follows one main-looper task after prepare, with no buffering step, unlike
        // ExoPlayer r1, which prepares renderers on its own playback thread and passes through
        // STATE_BUFFERING; a test must run the main looper before the player reports READY.
        mainHandler.post(becomeReady);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (released || this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        notifyStateChanged();
        if (state == STATE_READY) {
            if (playWhenReady) {
                startClock();
            } else {
                stopClock();
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    listener.onPlayWhenReadyCommitted();
                }
            }
        });
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public void seekTo(long positionMs) {
        if (released) {
            return;
        }
        boolean wasPlaying = isPlaying();
        stopClock();
        long durationMs = getDuration();
        long target = Math.max(0, positionMs);
        if (durationMs != UNKNOWN_TIME && target > durationMs) {
            target = durationMs;
        }
        this.positionMs = target;
        if (state == STATE_ENDED) {
            state = STATE_READY;
            notifyStateChanged();
            if (playWhenReady) {
                startClock();
            }
        } else if (wasPlaying) {
            startClock();
        }
    }

    @Override
    public void sendMessage(TrackRenderer target, int messageType, Object message) {
        if (!released && target != null) {
            target.handleMessage(messageType, message);
        }
    }

    @Override
    public void blockingSendMessage(TrackRenderer target, int messageType, Object message) {
        sendMessage(target, messageType, message);
    }

    @Override
    public void release() {
        if (released) {
            return;
        }
        stopClock();
        released = true;
        state = STATE_IDLE;
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public long getCurrentPosition() {
        if (clockStartMs < 0) {
            return positionMs;
        }
        long position = positionMs + (SystemClock.uptimeMillis() - clockStartMs);
        long durationMs = getDuration();
        return durationMs != UNKNOWN_TIME ? Math.min(position, durationMs) : position;
    }

    @Override
    public long getDuration() {
        if (renderers != null) {
            // Only the first video renderer's source gives the duration, so a player without one
            // never knows its duration, never posts end and never reaches ENDED, unlike ExoPlayer
            // r1, which also ends audio-only playback.
            for (TrackRenderer renderer : renderers) {
                if (renderer instanceof MediaCodecVideoTrackRenderer) {
                    SampleSource source = ((MediaCodecVideoTrackRenderer) renderer).source;
                    long durationUs = source != null ? source.getDurationUs() : UNKNOWN_TIME;
                    return durationUs == UNKNOWN_TIME ? UNKNOWN_TIME : durationUs / 1000;
                }
            }
        }
        return UNKNOWN_TIME;
    }

    @Override
    public int getBufferedPercentage() {
        // Nothing is loaded, so a ready player counts as fully buffered.
        return state == STATE_READY || state == STATE_ENDED ? 100 : 0;
    }

    private boolean isPlaying() {
        return state == STATE_READY && playWhenReady;
    }

    private void startClock() {
        if (clockStartMs >= 0) {
            return;
        }
        clockStartMs = SystemClock.uptimeMillis();
        long durationMs = getDuration();
        if (durationMs != UNKNOWN_TIME) {
            // The end is one looper message timed when the clock starts; a duration that becomes
            // known later is not looked at until the clock restarts.
            mainHandler.postDelayed(end, Math.max(0, durationMs - positionMs));
        }
        for (TrackRenderer renderer : renderers) {
            if (renderer != null) {
                renderer.onStarted(positionMs);
            }
        }
    }

    private void stopClock() {
        if (clockStartMs < 0) {
            return;
        }
        positionMs = getCurrentPosition();
        clockStartMs = -1;
        mainHandler.removeCallbacks(end);
        for (TrackRenderer renderer : renderers) {
            if (renderer != null) {
                renderer.onStopped();
            }
        }
    }

    private void notifyStateChanged() {
        final boolean playWhenReady = this.playWhenReady;
        final int state = this.state;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    listener.onPlayerStateChanged(playWhenReady, state);
                }
            }
        });
    }
}
