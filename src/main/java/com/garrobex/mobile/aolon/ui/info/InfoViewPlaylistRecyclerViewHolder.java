/*
 * Holds the views of one playlist cell and the data the adapter last bound to it. The constructor
 * finds the title, duration and image views in the inflated layout and makes the whole cell its
 * own click listener. A click hands the bound video and playlist to the host callback, which the
 * adapter assigns right after construction.
 */
package com.garrobex.mobile.aolon.ui.info;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrobex.mobile.aolon.R;
import com.garrobex.mobile.aolon.model.AolOnPlaylist;
import com.garrobex.mobile.aolon.model.AolOnVideo;

public final class InfoViewPlaylistRecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private Context mAppContext;

    /**
     * When null, clicks are ignored.
     */
    public InfoFragment.InfoFragmentHostListener callback;
    public TextView  smallTitleView;
    public TextView  bigTitleView;
    public TextView  videoDurationTextView;
    public ImageView imageView;
    public String itemId;
    public boolean favorited;
    public String itemTitle;
    public String itemType;
    public String itemContext;
    public String videoType;
    public int  duration;
    /**
     * Null for non-video items, so a click on such a cell passes a null video and playlist to the
     * host.
     */
    public AolOnVideo video;
    public AolOnPlaylist playlist;

    /**
     * Compares the item type the adapter copied from the bound item.
     */
    public boolean isShow() {
        return TextUtils.equals(itemType, "SHOW");
    }

    public boolean isMovie() {
        return TextUtils.equals(videoType, "MOVIE");
    }

    public boolean isEpisode() {
        return TextUtils.equals(videoType, "EPISODE");
    }

    public InfoViewPlaylistRecyclerViewHolder(Context appContext, View itemView) {
        super(itemView);

        mAppContext = appContext;

        // With a null view no child views are looked up, and every view field stays null.
        if (itemView != null) {
            smallTitleView = (TextView) itemView.findViewById(R.id.small_title);
            bigTitleView = (TextView) itemView.findViewById(R.id.big_title);
            videoDurationTextView = (TextView) itemView.findViewById(R.id.video_duration_text);
            imageView = (ImageView) itemView.findViewById(R.id.playlist_item_image);
            itemView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View itemView) {
        if (callback != null) {
            callback.onLaunchVideoActivityFromInfoView(video, playlist);
        }
    }

}
