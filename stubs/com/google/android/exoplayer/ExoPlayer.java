// Stand-in for ExoPlayer r1, written for this project's build; not the real library.
package com.google.android.exoplayer;

/**
 * A plain player: it keeps its renderers, tells listeners of state changes on the main looper
 * and moves its position with the clock while playing.
 */
public interface ExoPlayer {

    /**
     * There is no STATE_BUFFERING in this stub, so READY and ENDED are 3 and 4, unlike ExoPlayer
     * r1, where buffering is 3, ready 4 and ended 5.
     */
    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    /** Returned by {@link #getDuration()} when the duration is not known. */
    long UNKNOWN_TIME = -1;

    /** Told of the player's state; all calls arrive on the main looper. */
    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    /** Creates players; the counts and buffer times are taken and not kept, as nothing is loaded. */
    final class Factory {

        private Factory() {
        }

        public static ExoPlayer newInstance(int rendererCount, int minBufferMs, int minRebufferMs) {
            return new ExoPlayerImpl();
        }
    }

    void addListener(Listener listener);

    void prepare(TrackRenderer... renderers);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    int getPlaybackState();

    void seekTo(long positionMs);

    /** Hands the message to the renderer at once. */
    void sendMessage(TrackRenderer target, int messageType, Object message);

    /** Hands the message to the renderer at once, like {@link #sendMessage}. */
    void blockingSendMessage(TrackRenderer target, int messageType, Object message);

    void release();

    /** Position in ms. */
    long getCurrentPosition();

    /** Duration in ms, or {@link #UNKNOWN_TIME}. */
    long getDuration();

    int getBufferedPercentage();
}
