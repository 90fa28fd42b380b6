/*
 * Holds one playlist cell's views and the item fields the adapter binds from the cursor, and turns
 * a tap on the cell into a host callback. A click builds an AolOnShow when the item type is
 * "SHOW". Otherwise it builds an AolOnVideo, sent to onMovieCellClicked when the video type is
 * "MOVIE" and to onVideoCellClicked for everything else, including episodes. The adapter sets
 * callback when it creates the holder; while callback is null, clicks do nothing.
 */
package com.garrobex.mobile.aolon.ui.pages.playlist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrobex.mobile.aolon.R;
import com.garrobex.mobile.aolon.model.AolOnShow;
import com.garrobex.mobile.aolon.model.AolOnVideo;
import com.garrobex.mobile.aolon.ui.pages.GenericTabFragment;

public final class CellViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private Context mAppContext;

    public TextView titleView;
    public ImageView imageView;
    public ImageButton playButton;
    public View metaDataContainerView;
    public GenericTabFragment.TabFragmentHostListener callback;

    public String itemId;
    public String itemTitle;
    public String itemType;
    public String videoType;
    public String itemContext;
    public String shareUrl;
    public int duration;
    public boolean favorited;
    public String pageId;
    public String playlistId;

    /**
     * TextUtils.equals accepts nulls, so a null type is never a show, and such a cell is handled
     * as a video on click.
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

    public CellViewHolder(Context appContext, View itemView) {
        super(itemView);

        mAppContext = appContext;

        // With a null item view, every view field stays null and no click listener is set.
        if (itemView != null) {
            titleView = (TextView)itemView.findViewById(R.id.title_view);
            imageView = (ImageView)itemView.findViewById(R.id.playlist_item_image);
            playButton = (ImageButton)itemView.findViewById(R.id.playlist_item_play_button);
            metaDataContainerView = itemView.findViewById(R.id.meta_data_container);
            // The whole cell is clickable; the play button gets its own listener from the adapter.
            itemView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (isShow()) {
            if (callback != null) {
                // A show carries only id, context, title, type and share URL; the video-only
                // fields bound to this holder are not passed on.
                AolOnShow selectedShow = new AolOnShow();
                selectedShow.id = itemId;
                selectedShow.context = itemContext;
                selectedShow.title = itemTitle;
                selectedShow.itemType = itemType;
                selectedShow.shareUrl = shareUrl;
                callback.onShowCellClicked(selectedShow);
            }
        } else {
            if (callback != null) {
                AolOnVideo selectedVideo = new AolOnVideo();
                selectedVideo.id = itemId;
                selectedVideo.context = itemContext;
                selectedVideo.title = itemTitle;
                selectedVideo.itemType = itemType;
                selectedVideo.videoType = videoType;
                selectedVideo.favorited = favorited;
                selectedVideo.duration = duration;
                selectedVideo.shareUrl = shareUrl;
                selectedVideo.pageId = pageId;
                selectedVideo.playlistId = playlistId;
                // Only "MOVIE" takes the movie path; episodes and any other or null video type go
                // to onVideoCellClicked.
                if (isMovie()) {
                    callback.onMovieCellClicked(selectedVideo);
                } else {
                    callback.onVideoCellClicked(selectedVideo);
                }
            }
        }
    }
}
