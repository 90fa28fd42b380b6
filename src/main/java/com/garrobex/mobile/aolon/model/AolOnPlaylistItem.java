/*
 * Base of AolOnVideo and AolOnShow, holding the fields every playlist entry shares and the head of
 * their parcel format. Subclasses call the Parcel constructor and super.writeToParcel first, then
 * append their own fields after these five strings.
 */
package com.garrobex.mobile.aolon.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What every playlist entry has, whether it is a video (itemType "VIDEO") or a show ("SHOW").
 * context is the API's token for where the item was listed; it goes back with a detail request.
 */
public abstract class AolOnPlaylistItem implements Parcelable {
    public String id;
    public String title;
    public String itemType;
    public String context;
    public String shareUrl;

    /**
     * Package-private, so only subclasses in this package can build items.
     */
    AolOnPlaylistItem() {
    }

    /**
     * Reads the five strings in writeToParcel's order; a subclass reads its own fields only after
     * this returns.
     */
    AolOnPlaylistItem(Parcel in) {
        id = in.readString();
        title = in.readString();
        itemType = in.readString();
        context = in.readString();
        shareUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(title);
        out.writeString(itemType);
        out.writeString(context);
        out.writeString(shareUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
