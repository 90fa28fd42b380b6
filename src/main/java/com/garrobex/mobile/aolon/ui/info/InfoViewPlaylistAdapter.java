/*
 * Feeds a RecyclerView with the items of one playlist, one cell per item. The constructor and
 * updateItems stamp every video item with the playlist id, and updateItems also stamps the page
 * id, so the video a cell hands to the host on click carries that context. onCreateViewHolder
 * sizes each new cell from image dimensions read once at construction, plus a stroke on each side.
 * onBindViewHolder copies an item's titles, duration and identity onto the holder and loads its
 * image with Picasso, or shows a placeholder when the item type has no image source.
 * onViewRecycled clears the image so a reused cell does not briefly show the previous picture.
 */
package com.garrobex.mobile.aolon.ui.info;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garrobex.mobile.aolon.R;
import com.garrobex.mobile.aolon.api.ShowsApi;
import com.garrobex.mobile.aolon.api.VideosApi;
import com.garrobex.mobile.aolon.model.AolOnPlaylist;
import com.garrobex.mobile.aolon.model.AolOnPlaylistItem;
import com.garrobex.mobile.aolon.model.AolOnVideo;
import com.garrobex.mobile.aolon.utils.Measurement;
import com.garrobex.mobile.aolon.utils.Utils;
import com.squareup.picasso.Picasso;

public class InfoViewPlaylistAdapter extends RecyclerView.Adapter<InfoViewPlaylistRecyclerViewHolder> {

    private final Context                         mAppContext;
    /**
     * May be null, or its items may be null; getItemCount then reports zero cells.
     */
    private       AolOnPlaylist                   mPlaylist;
    private InfoFragment.InfoFragmentHostListener mCallback;
    /**
     * Read once here and used both to size each cell and to request image URLs at the same size,
     * so loaded images fit their cells.
     */
    private int                                   mVideoImageWidth;
    private int                                   mVideoImageHeight;

    public InfoViewPlaylistAdapter(Context appContext, AolOnPlaylist playlist, InfoFragment.InfoFragmentHostListener callback) {
        mAppContext = appContext;
        mPlaylist = playlist;
        // Explicitly specify the playlist on any video that belongs to it.
        if (playlist != null && playlist.items != null && playlist.items.length > 0) {
            // Only AolOnVideo items are stamped; shows and other item kinds are left unchanged.
            for (AolOnPlaylistItem item : playlist.items) {
                if (item != null && item instanceof AolOnVideo) {
                    ((AolOnVideo) item).playlistId = playlist.id;
                }
            }
        }
        mCallback = callback;
        mVideoImageWidth = Measurement.getInfoViewCellImageWidth();
        mVideoImageHeight = Measurement.getInfoViewCellImageHeight();
    }


    /**
     * Replaces the playlist and writes the playlist id and the given page id into the video
     * objects of the new playlist itself; the constructor sets only the playlist id and leaves
     * pageId as it was.
     */
    public void updateItems(AolOnPlaylist playlist, final String originalPageId) {
        mPlaylist = playlist;

        // Explicitly specify the playlist on any video that belongs to it.
        if (playlist != null && playlist.items != null && playlist.items.length > 0) {
            for (AolOnPlaylistItem item : playlist.items) {
                if (item != null && item instanceof AolOnVideo) {
                    ((AolOnVideo) item).playlistId = playlist.id;
                    ((AolOnVideo) item).pageId = originalPageId;
                }
            }
        }

        // Rebinds every cell, since both the number of items and their contents may have changed.
        notifyDataSetChanged();
    }


    @Override
    public InfoViewPlaylistRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.info_view_playlist_item, parent, false);

        InfoViewPlaylistRecyclerViewHolder holder = new InfoViewPlaylistRecyclerViewHolder(mAppContext, v);
        // The callback is fixed per holder at creation; the holder uses it on each click.
        holder.callback = mCallback;

        // Size the image view to the video image plus its stroke on both sides.
        int widthConstrain = mVideoImageWidth + (mAppContext.getResources().getDimensionPixelOffset(R.dimen.info_view_playlist_item_image_stroke_size) * 2);
        int heightConstrain = mVideoImageHeight + (mAppContext.getResources().getDimensionPixelOffset(R.dimen.info_view_playlist_item_image_stroke_size) * 2);
        // For example, a 160 by 90 image with a 2 pixel stroke gives a 164 by 94 frame.
        holder.imageView.setLayoutParams(new FrameLayout.LayoutParams(widthConstrain, heightConstrain));
        // Both titles are capped at the frame width so long text cannot widen the cell beyond its
        // image.
        holder.bigTitleView.setMaxWidth(widthConstrain);
        holder.smallTitleView.setMaxWidth(widthConstrain);
        return holder;
    }

    @Override
    public void onBindViewHolder(InfoViewPlaylistRecyclerViewHolder holder, int position) {
        // A position past the end of the items leaves the holder exactly as it was last bound.
        if (mPlaylist != null && mPlaylist.items.length > position) {
            AolOnPlaylistItem item = mPlaylist.items[position];
            // TODO: playlist item can be empty?
            if (item != null) {
                holder.bigTitleView.setText(item.title);
                if (item instanceof AolOnVideo) {
                    final AolOnVideo video = (AolOnVideo) item;
                    if (video.isEpisode()) {
                        // The season is formatted as an integer and the episode as text, so season
                        // 2 and episode "5" show "S2:E5".
                        holder.smallTitleView.setText(String.format("S%d:E%s", video.season, video.episode));
                        holder.smallTitleView.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE rather than GONE keeps the line's layout space in the cell.
                        holder.smallTitleView.setVisibility(View.INVISIBLE);
                    }
                    holder.videoDurationTextView.setText(Utils.formatDuration(video.duration));
                    // These two fields are what the holder passes to the host when the cell is
                    // clicked.
                    holder.video = video;
                    holder.playlist = mPlaylist;
                } else {
                    holder.smallTitleView.setVisibility(View.INVISIBLE);
                    // A reused holder may still hold a video: a non-video item shows no duration,
                    // and a click passes no video, as from a new holder.
                    holder.videoDurationTextView.setText(null);
                    holder.video = null;
                    holder.playlist = null;
                }
                // The identity fields are set for every non-null item, video or not, and drive the
                // image lookup below.
                holder.itemId = item.id;
                holder.itemTitle = item.title;
                holder.itemType = item.itemType;
                holder.itemContext = item.context;

                // The item type chooses which API builds the image URL; any other type leaves it
                // null and falls back to the placeholder.
                String imageUrlStr = null;
                if (TextUtils.equals(holder.itemType, "VIDEO")) {
                    imageUrlStr = VideosApi.getImageUrl(holder.itemId, mVideoImageWidth, mVideoImageHeight);
                } else if (TextUtils.equals(holder.itemType, "SHOW")) {
                    imageUrlStr = ShowsApi.getImageUrl(holder.itemId, mVideoImageWidth, mVideoImageHeight);
                }
                if (!TextUtils.isEmpty(imageUrlStr)) {
                    // The placeholder shows while Picasso loads the image into the cell's view.
                    Picasso.with(mAppContext).load(imageUrlStr).placeholder(mAppContext.getResources().getDrawable(R.drawable.cell_bkg_small)).into(holder.imageView);
                } else {
                    // With no URL, the placeholder drawable itself becomes the cell's image.
                    holder.imageView.setImageResource(R.drawable.cell_bkg_small);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return (mPlaylist == null || mPlaylist.items == null) ? 0 : mPlaylist.items.length;
    }

    @Override
    public void onViewRecycled(InfoViewPlaylistRecyclerViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder != null && holder.imageView != null) {
            // Clearing the drawable keeps a recycled cell blank until its next bind sets an image.
            holder.imageView.setImageDrawable(null);
        }
    }

}
