// Stand-in for the Cast Companion Library, written for this project's build; not the real library.
package com.google.android.libraries.cast.companionlibrary.cast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.MediaRouteButton;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A cast device that no network holds: there is no route until a test makes one available
 * ({@link #setRouteAvailableForTest}) or connects ({@link #connectForTest}). While connected it
 * keeps what it is asked to play ({@link #getQueueForTest}). Every change reaches the registered
 * consumers on the main looper.
 */
public class VideoCastManager {

    private static VideoCastManager sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Set<VideoCastConsumerImpl> mConsumers = new LinkedHashSet<>();
    private boolean mRouteAvailable;
    private boolean mConnected;
    private int mSessionCount;
    private List<MediaQueueItem> mQueue = Collections.emptyList();
    private MediaStatus mMediaStatus;

    private VideoCastManager() {
    }

    /** Each call starts a fresh device with no route, so one process start sees no earlier state. */
    public static synchronized VideoCastManager initialize(Context context, CastConfiguration config) {
        // The Cast Companion Library makes its manager only on the first call and hands back that
        // same instance on later ones.
        sInstance = new VideoCastManager();
        return sInstance;
    }

    /** Null until {@link #initialize} has run. */
    public static VideoCastManager getInstance() {
        // Gives null before initialize, where the Cast Companion Library throws
        // IllegalStateException.
        return sInstance;
    }

    /**
     * Routes come only from this manager's test calls and the app shows or hides the button
     * itself, so the button needs no route selector.
     */
    public void addMediaRouterButton(MediaRouteButton button) {
    }

    public void addVideoCastConsumer(VideoCastConsumerImpl consumer) {
        if (consumer != null) {
            mConsumers.add(consumer);
        }
    }

    public void removeVideoCastConsumer(VideoCastConsumerImpl consumer) {
        mConsumers.remove(consumer);
    }

    /** The device has no route discovery to start and shows no notification, so no count is kept. */
    public void incrementUiCounter() {
    }

    public void decrementUiCounter() {
    }

    public boolean isAnyRouteAvailable() {
        return mRouteAvailable;
    }

    public boolean isConnected() {
        return mConnected;
    }

    /** Null until something has been loaded in this session. */
    public MediaStatus getMediaStatus() {
        return mMediaStatus;
    }

    public int getIdleReason() {
        return mMediaStatus == null ? MediaStatus.IDLE_REASON_NONE : mMediaStatus.getIdleReason();
    }

    /** Plays one item from {@code position} milliseconds. */
    public void loadMedia(MediaInfo media, boolean autoPlay, int position) {
        MediaQueueItem item = new MediaQueueItem.Builder(media)
                .setAutoplay(autoPlay)
                .setStartTime(position / 1000.0)
                .build();
        load(Collections.singletonList(item), 0);
    }

    /** Keeps the whole queue and plays it from {@code startIndex}. */
    public void queueLoad(MediaQueueItem[] items, int startIndex, int repeatMode, JSONObject customData) {
        // The repeat mode and custom data are dropped here, while the library sends both to the
        // receiver with the queue.
        load(Arrays.asList(items), startIndex);
    }

    private void load(List<MediaQueueItem> items, int startIndex) {
        // Refuses with an unchecked IllegalStateException, where the library's load calls throw
        // its checked NoConnectionException.
        if (!mConnected) {
            throw new IllegalStateException("No cast device is connected");
        }
        mQueue = Collections.unmodifiableList(new ArrayList<>(items));
        mMediaStatus = new MediaStatus(items.get(startIndex).getAutoplay()
                ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED,
                MediaStatus.IDLE_REASON_NONE);
        notifyConsumers(new Event() {
            @Override
            public void deliver(VideoCastConsumerImpl consumer) {
                consumer.onRemoteMediaPlayerStatusUpdated();
            }
        });
    }

    /** Test-only: a cast device appears on (or leaves) the network. */
    public void setRouteAvailableForTest(final boolean available) {
        if (mRouteAvailable == available) {
            return;
        }
        mRouteAvailable = available;
        notifyConsumers(new Event() {
            @Override
            public void deliver(VideoCastConsumerImpl consumer) {
                consumer.onCastAvailabilityChanged(available);
            }
        });
    }

    /** Test-only: the user picks the device; its route becomes available first if it was not. */
    public void connectForTest() {
        if (mConnected) {
            return;
        }
        setRouteAvailableForTest(true);
        mConnected = true;
        final String sessionId = "session-" + (++mSessionCount);
        notifyConsumers(new Event() {
            @Override
            public void deliver(VideoCastConsumerImpl consumer) {
                consumer.onConnected();
                // wasLaunched is always true in this stub, while the library reports whether the
                // receiver app was launched or joined.
                consumer.onApplicationConnected(new ApplicationMetadata(), sessionId, true);
            }
        });
    }

    /** Test-only: the session ends; what was loaded is dropped. The route stays available. */
    public void disconnectForTest() {
        if (!mConnected) {
            return;
        }
        mConnected = false;
        mQueue = Collections.emptyList();
        mMediaStatus = null;
        notifyConsumers(new Event() {
            @Override
            public void deliver(VideoCastConsumerImpl consumer) {
                consumer.onDisconnected();
            }
        });
    }

    /** Test-only: the device reaches the end of what it was given and goes idle. */
    public void finishPlaybackForTest() {
        if (mMediaStatus == null) {
            return;
        }
        mMediaStatus = new MediaStatus(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_FINISHED);
        notifyConsumers(new Event() {
            @Override
            public void deliver(VideoCastConsumerImpl consumer) {
                consumer.onRemoteMediaPlayerStatusUpdated();
            }
        });
    }

    /** Test-only: the items the device was last given (one for loadMedia), empty when none. */
    public List<MediaQueueItem> getQueueForTest() {
        return mQueue;
    }

    private interface Event {
        void deliver(VideoCastConsumerImpl consumer);
    }

    /** Delivered on the main looper to the consumers registered at that time. */
    private void notifyConsumers(final Event event) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (VideoCastConsumerImpl consumer : new ArrayList<>(mConsumers)) {
                    event.deliver(consumer);
                }
            }
        });
    }
}
