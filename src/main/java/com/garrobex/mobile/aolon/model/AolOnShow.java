/*
 * Adds a show's description, year and playlists to the shared item fields, and parcels them after
 * the base fields in a fixed order.
 */
package com.garrobex.mobile.aolon.model;

import android.os.Parcel;

/**
 * A show: a playlist item whose detail holds its seasons (EPISODES playlists) and bonus clips.
 * year is 0 when unknown.
 */
public class AolOnShow extends AolOnPlaylistItem {
    public String description;
    public int year;
    public AolOnPlaylist[] playlists;

    public AolOnShow() {
    }

    /**
     * Base fields come first through super, then the show's fields in writeToParcel's order.
     */
    private AolOnShow(Parcel in) {
        super(in);
        description = in.readString();
        year = in.readInt();
        // Pairs with writeTypedArray, which writes no class names, so every element must be an
        // AolOnPlaylist; a null array comes back null.
        playlists = in.createTypedArray(AolOnPlaylist.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(description);
        out.writeInt(year);
        out.writeTypedArray(playlists, flags);
    }

    public static final Creator<AolOnShow> CREATOR = new Creator<AolOnShow>() {
        @Override
        public AolOnShow createFromParcel(Parcel in) {
            return new AolOnShow(in);
        }

        @Override
        public AolOnShow[] newArray(int size) {
            return new AolOnShow[size];
        }
    };
}
