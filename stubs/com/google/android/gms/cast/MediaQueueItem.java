// Stand-in for Google Play services (cast), written for this project's build; not the real library.
package com.google.android.gms.cast;

/**
 * One entry of a queue: the stream and whether it starts by itself. Its preload and start times
 * are taken and not kept, as nothing reads them.
 */
public final class MediaQueueItem {

    private final MediaInfo mMedia;
    /**
     * Starts false in this stub, where Play services queue items autoplay unless told not to.
     */
    private boolean mAutoplay;

    private MediaQueueItem(MediaInfo media) {
        mMedia = media;
    }

    public MediaInfo getMedia() {
        return mMedia;
    }

    public boolean getAutoplay() {
        return mAutoplay;
    }

    public static class Builder {
        private final MediaQueueItem mItem;

        /** A queue entry needs a stream: a null one is refused with IllegalArgumentException. */
        public Builder(MediaInfo media) {
            if (media == null) {
                throw new IllegalArgumentException("A queue item needs a MediaInfo");
            }
            mItem = new MediaQueueItem(media);
        }

        public Builder setAutoplay(boolean autoplay) {
            mItem.mAutoplay = autoplay;
            return this;
        }

        public Builder setPreloadTime(double preloadTimeSeconds) {
            return this;
        }

        public Builder setStartTime(double startTimeSeconds) {
            return this;
        }

        public MediaQueueItem build() {
            return mItem;
        }
    }
}
