// Stand-in for Google Play services (cast), written for this project's build; not the real library.
package com.google.android.gms.cast;

import org.json.JSONObject;

import java.util.List;

/**
 * One stream to play on the device: its address, metadata and the app's own data. Its content
 * type, stream type and tracks are taken and not kept, as nothing reads them.
 */
public final class MediaInfo {

    public static final int STREAM_TYPE_BUFFERED = 1;

    private final String mContentId;
    private MediaMetadata mMetadata;
    private JSONObject mCustomData;

    private MediaInfo(String contentId) {
        mContentId = contentId;
    }

    public String getContentId() {
        return mContentId;
    }

    public MediaMetadata getMetadata() {
        return mMetadata;
    }

    public JSONObject getCustomData() {
        return mCustomData;
    }

    public static class Builder {
        private final MediaInfo mInfo;

        public Builder(String contentId) {
            mInfo = new MediaInfo(contentId);
        }

        public Builder setContentType(String contentType) {
            return this;
        }

        public Builder setStreamType(int streamType) {
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            mInfo.mMetadata = metadata;
            return this;
        }

        public Builder setMediaTracks(List<MediaTrack> tracks) {
            return this;
        }

        public Builder setCustomData(JSONObject customData) {
            mInfo.mCustomData = customData;
            return this;
        }

        /**
         * Returns without any checks, where the Play services builder refuses a MediaInfo with no
         * content type or stream type.
         */
        public MediaInfo build() {
            return mInfo;
        }
    }
}
