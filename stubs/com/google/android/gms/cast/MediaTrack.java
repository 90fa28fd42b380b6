// Stand-in for Google Play services (cast), written for this project's build; not the real library.
package com.google.android.gms.cast;

/** A track of a stream, such as a subtitle file; nothing reads it, so what it is given is not kept. */
public final class MediaTrack {

    public static final int TYPE_TEXT = 1;

    public static final int SUBTYPE_SUBTITLES = 1;

    private MediaTrack() {
    }

    public static class Builder {
        private final MediaTrack mTrack = new MediaTrack();

        public Builder(long trackId, int trackType) {
        }

        public Builder setName(String name) {
            return this;
        }

        public Builder setSubtype(int subtype) {
            return this;
        }

        public Builder setContentId(String contentId) {
            return this;
        }

        public Builder setLanguage(String language) {
            return this;
        }

        public MediaTrack build() {
            return mTrack;
        }
    }
}
