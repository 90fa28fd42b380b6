// Stand-in for Google Play services (cast), written for this project's build; not the real library.
package com.google.android.gms.cast;

/** The state of the device's player. */
public final class MediaStatus {

    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;

    public static final int IDLE_REASON_NONE = 0;
    public static final int IDLE_REASON_FINISHED = 1;

    public static final int REPEAT_MODE_REPEAT_OFF = 0;

    private final int mPlayerState;
    private final int mIdleReason;

    /**
     * Play services offers no such public constructor: its MediaStatus is built from what the
     * receiver reports.
     */
    public MediaStatus(int playerState, int idleReason) {
        mPlayerState = playerState;
        mIdleReason = idleReason;
    }

    public int getPlayerState() {
        return mPlayerState;
    }

    /** Why the player is idle; {@link #IDLE_REASON_NONE} while it is not. */
    public int getIdleReason() {
        return mIdleReason;
    }
}
