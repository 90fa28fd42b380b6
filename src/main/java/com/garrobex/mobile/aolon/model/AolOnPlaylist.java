/*
 * Carries a typed list of videos and shows between screens as a Parcelable. The type checks
 * compare the literal with the field, so a null type answers false to all three. The parcel order
 * is id, name, type, seasonNumber, then the items array, and writing and reading must keep it in
 * step.
 */
package com.garrobex.mobile.aolon.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A named list of videos and shows. Its type says what it is: "EPISODES" (one season of a show,
 * seasonNumber), "BONUS" (a show's extra clips), "NEXT_UP" (what follows a video), "RECENT" (the
 * user's watch history) or any other list a page shows.
 */
public class AolOnPlaylist implements Parcelable {
    public String id;
    public String name;
    public String type;
    public int seasonNumber;
    public AolOnPlaylistItem[] items;

    public AolOnPlaylist() {
    }

    public boolean isEpisodes() {
        return "EPISODES".equals(type);
    }

    public boolean isBonus() {
        return "BONUS".equals(type);
    }

    public boolean isNextUp() {
        return "NEXT_UP".equals(type);
    }

    /**
     * Reached only through CREATOR, and reads fields in exactly the order writeToParcel writes
     * them.
     */
    private AolOnPlaylist(Parcel in) {
        id = in.readString();
        name = in.readString();
        type = in.readString();
        seasonNumber = in.readInt();
        // The items are videos and shows, so each is written with its class name and read back as
        // Parcelable[]; copied into an item array here.
        Parcelable[] parcelables = in.readParcelableArray(AolOnPlaylistItem.class.getClassLoader());
        // A null items array is written as null and comes back null, so items stays null rather
        // than becoming empty.
        if (parcelables != null) {
            items = new AolOnPlaylistItem[parcelables.length];
            // arraycopy checks each element's runtime type, so an entry that is not an
            // AolOnPlaylistItem throws ArrayStoreException.
            System.arraycopy(parcelables, 0, items, 0, parcelables.length);
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(name);
        out.writeString(type);
        out.writeInt(seasonNumber);
        // writeParcelableArray stores each element's class name, so videos and shows come back as
        // their own subclasses.
        out.writeParcelableArray(items, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AolOnPlaylist> CREATOR = new Creator<AolOnPlaylist>() {
        @Override
        public AolOnPlaylist createFromParcel(Parcel in) {
            return new AolOnPlaylist(in);
        }

        @Override
        public AolOnPlaylist[] newArray(int size) {
            return new AolOnPlaylist[size];
        }
    };
}
