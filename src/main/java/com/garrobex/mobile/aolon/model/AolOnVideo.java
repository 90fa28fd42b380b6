/*
 * Holds what is known about one video and carries it between screens as a Parcelable. isMovie and
 * isEpisode test videoType against fixed strings, and getRenditionUrl hands the renditions to the
 * SDK player's selection. The parcel holds the base item fields, then this class's fields in one
 * fixed order. The constructor must read exactly what writeToParcel writes, so a field added to
 * one goes at the same position in the other. Fields an abridged row leaves unset travel as null,
 * false or 0.
 */
package com.garrobex.mobile.aolon.model;

import android.content.Context;
import android.os.Parcel;
import android.text.TextUtils;

import com.garrobex.aolon.sdk.model.Rendition;
import com.garrobex.aolon.sdk.model.Subtitle;
import com.garrobex.aolon.sdk.model.SubtitleType;
import com.garrobex.aolon.sdk.player.PlayerFragment;

/**
 * A video as the app's API describes it. A playlist row gives only the abridged fields (id, types,
 * title, context, duration, favorited, share URL); the detail adds the rest. pageId and
 * playlistId are not from the API: the screens set them to where the video was opened.
 */
public class AolOnVideo extends AolOnPlaylistItem {
    /** videoType is "MOVIE", "EPISODE" or another kind of clip. */
    public String videoType;
    public int duration;
    public boolean favorited;
    /** The user's watch history for this video; null when never watched. */
    public History history;

    public String description;
    /** Episodes only: the season number and the episode's label within it. */
    public int season;
    public String episode;

    /** Movies only: rating ("PG-13", ...), language code ("eng", ...) and the credits as text. */
    public String movieRating;
    public String language;
    public String genres;
    public String actors;
    public String directors;

    public String videoMasterPlaylist;
    public Rendition[] renditions;
    public Subtitle[] subtitles;
    public AolOnPlaylist[] playlists;

    public String pageId;
    public String playlistId;

    /**
     * Kept as an object so that no history (null) stays distinct from a stored offset of 0; the
     * parcel marks this with a separate flag.
     */
    public static class History {
        /** Where the user stopped, in seconds. */
        public int offset;
    }

    public AolOnVideo() {
    }

    /**
     * TextUtils.equals accepts null, so a video without videoType counts as neither a movie nor an
     * episode.
     */
    public boolean isMovie() {
        return TextUtils.equals(videoType, "MOVIE");
    }

    public boolean isEpisode() {
        return TextUtils.equals(videoType, "EPISODE");
    }

    /**
     * The URL of the best mp4 rendition for the current network, by the player's rule; null when
     * none fits.
     */
    public String getRenditionUrl(Context context) {
        // Only forwards the call: the choice and the null result both come from
        // PlayerFragment.getRenditionUrl.
        return PlayerFragment.getRenditionUrl(context, renditions);
    }

    /**
     * Private; instances come from CREATOR when a parcel is read.
     */
    private AolOnVideo(Parcel in) {
        super(in);
        videoType = in.readString();
        duration = in.readInt();
        // The boolean travels as an int, and any non-zero value reads back as true.
        favorited = in.readInt() != 0;
        // A presence flag comes before history: 1 followed by the offset, or 0 alone. So a video
        // stopped at offset 0 still gets a History object back.
        if (in.readInt() != 0) {
            history = new History();
            history.offset = in.readInt();
        }
        description = in.readString();
        season = in.readInt();
        episode = in.readString();
        movieRating = in.readString();
        language = in.readString();
        genres = in.readString();
        actors = in.readString();
        directors = in.readString();
        videoMasterPlaylist = in.readString();
        // The SDK's rendition and subtitle models are not Parcelable, so their fields are written
        // one by one after a count (-1 for none).
        int count = in.readInt();
        // A count of -1 restores null and 0 restores an empty array, so null and empty survive the
        // trip apart. Two renditions read as 2, then format, quality and url twice.
        if (count >= 0) {
            renditions = new Rendition[count];
            for (int i = 0; i < count; i++) {
                renditions[i] = new Rendition();
                renditions[i].format = in.readString();
                renditions[i].quality = in.readString();
                renditions[i].url = in.readString();
            }
        }
        count = in.readInt();
        if (count >= 0) {
            subtitles = new Subtitle[count];
            for (int i = 0; i < count; i++) {
                subtitles[i] = new Subtitle();
                subtitles[i].locale = in.readString();
                // Each subtitle has its own type count with the same -1 rule, so the stream nests:
                // locale, type count, then pairs of type and url.
                int typeCount = in.readInt();
                if (typeCount >= 0) {
                    subtitles[i].types = new SubtitleType[typeCount];
                    for (int j = 0; j < typeCount; j++) {
                        subtitles[i].types[j] = new SubtitleType();
                        subtitles[i].types[j].type = in.readString();
                        subtitles[i].types[j].url = in.readString();
                    }
                }
            }
        }
        // Each playlist is read through AolOnPlaylist's CREATOR, which reads its items in turn, so
        // a video carries whole nested item trees.
        playlists = in.createTypedArray(AolOnPlaylist.CREATOR);
        // These two come last in both methods, so reordering here must be matched in
        // writeToParcel.
        pageId = in.readString();
        playlistId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(videoType);
        out.writeInt(duration);
        out.writeInt(favorited ? 1 : 0);
        // The flag is written even for a null history, so the reader always knows whether an
        // offset follows.
        out.writeInt(history != null ? 1 : 0);
        if (history != null) {
            out.writeInt(history.offset);
        }
        out.writeString(description);
        out.writeInt(season);
        out.writeString(episode);
        out.writeString(movieRating);
        out.writeString(language);
        out.writeString(genres);
        out.writeString(actors);
        out.writeString(directors);
        out.writeString(videoMasterPlaylist);
        // -1 marks a null array, which keeps it apart from an empty one on reading.
        out.writeInt(renditions != null ? renditions.length : -1);
        if (renditions != null) {
            for (Rendition rendition : renditions) {
                out.writeString(rendition.format);
                out.writeString(rendition.quality);
                out.writeString(rendition.url);
            }
        }
        out.writeInt(subtitles != null ? subtitles.length : -1);
        if (subtitles != null) {
            for (Subtitle subtitle : subtitles) {
                out.writeString(subtitle.locale);
                // The same count rule applies to each subtitle's types, nested inside the subtitle
                // entry.
                out.writeInt(subtitle.types != null ? subtitle.types.length : -1);
                if (subtitle.types != null) {
                    for (SubtitleType type : subtitle.types) {
                        out.writeString(type.type);
                        out.writeString(type.url);
                    }
                }
            }
        }
        // writeTypedArray writes no class names, matching createTypedArray in the constructor.
        out.writeTypedArray(playlists, flags);
        out.writeString(pageId);
        out.writeString(playlistId);
    }

    public static final Creator<AolOnVideo> CREATOR = new Creator<AolOnVideo>() {
        @Override
        public AolOnVideo createFromParcel(Parcel in) {
            return new AolOnVideo(in);
        }

        @Override
        public AolOnVideo[] newArray(int size) {
            return new AolOnVideo[size];
        }
    };
}
