// Stand-in for Google Play services (cast), written for this project's build; not the real library.
package com.google.android.gms.cast;

/** A track of a stream, such as a subtitle file. */
public final class MediaTrack {

    public static final int TYPE_TEXT = 1;

    public static final int SUBTYPE_SUBTITLES = 1;

    private final long mId;
    private final int mType;
    private int mSubtype;
    private String mName;
    private String mContentId;
    private String mLanguage;

    private MediaTrack(long id, int type) {
        mId = id;
        mType = type;
    }

    public long getId() {
        return mId;
    }

    public int getType() {
        return mType;
    }

    public int getSubtype() {
        return mSubtype;
    }

    public String getName() {
        return mName;
    }

    public String getContentId() {
        return mContentId;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public static class Builder {
        private final MediaTrack mTrack;

        public Builder(long trackId, int trackType) {
            mTrack = new MediaTrack(trackId, trackType);
        }

        public Builder setName(String name) {
            mTrack.mName = name;
            return this;
        }

        public Builder setSubtype(int subtype) {
            mTrack.mSubtype = subtype;
            return this;
        }

        public Builder setContentId(String contentId) {
            mTrack.mContentId = contentId;
            return this;
        }

        public Builder setLanguage(String language) {
            mTrack.mLanguage = language;
            return this;
        }

        public MediaTrack build() {
            return mTrack;
        }
    }
}
