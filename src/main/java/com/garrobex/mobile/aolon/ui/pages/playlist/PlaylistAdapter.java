/*
 * Binds a playlist-item cursor to CellViewHolder cells in a horizontal row. Every non-null cursor
 * given through swapCursor or changeCursor is first wrapped in a CircularCursor, so all positions
 * index the wrapped cursor. Binding copies the item columns into the holder, shows or hides the
 * title overlay and play button by item type and the static auto-play flag, sizes the image to the
 * cell minus padding, and loads the thumbnail with Picasso. getVideoAtPosition rebuilds a playable
 * video for the play button, and getItemId builds stable ids from a per-item key and the position.
 */
package com.garrobex.mobile.aolon.ui.pages.playlist;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garrobex.mobile.aolon.R;
import com.garrobex.mobile.aolon.api.ShowsApi;
import com.garrobex.mobile.aolon.api.VideosApi;
import com.garrobex.mobile.aolon.model.AolOnVideo;
import com.garrobex.mobile.aolon.ui.MainActivity;
import com.garrobex.mobile.aolon.ui.pages.CircularCursor;
import com.garrobex.mobile.aolon.ui.pages.CursorRecyclerAdapter;
import com.garrobex.mobile.aolon.ui.pages.GenericTabFragment;
import com.garrobex.mobile.aolon.utils.Measurement;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

/**
 * Adapter implementation for a RecyclerView that displays a list of videos inside a playlist.
 */
public class PlaylistAdapter extends CursorRecyclerAdapter<CellViewHolder> {
    /**
     * Computed once in the constructor, so later changes to Measurement's cell size do not reach
     * an existing adapter.
     */
    private int mVideoImageWidth;
    private int mVideoImageHeight;
    private final Context mAppContext;
    private GenericTabFragment.TabFragmentHostListener mCallback;
    /**
     * Maps an item id string to a long key. It is kept across cursor swaps, so the same item keeps
     * the same key, and it never shrinks.
     */
    private HashMap<String, Long> mItemIdsMap = new HashMap<>();

    public PlaylistAdapter(Cursor cursor, Context appContext, GenericTabFragment.TabFragmentHostListener callback) {
        super(cursor);

        mAppContext = appContext;
        mCallback = callback;

        // Stable ids depend on getItemId returning the same value for the same item and position.
        setHasStableIds(true);
        updateItemDimension();
    }

    /**
     * Gives 0 for invalid data or a position the cursor cannot reach. A repeated item id shares
     * one key, and the position goes into the high bits: the circular cursor repeats its items,
     * and each cell needs its own id.
     */
    @Override
    public long getItemId(int position) {
        long id = 0;
        // The position is checked against the count before moveToPosition, so an unreachable
        // position returns 0 without moving the cursor.
        if (mDataValid && mCursor != null && position < mCursor.getCount() && mCursor.moveToPosition(position)) {
            String itemId = mCursor.getString(mCursor.getColumnIndexOrThrow("playlist_item_id"));
            if (mItemIdsMap.containsKey(itemId)) {
                id = mItemIdsMap.get(itemId);
            } else {
                // New keys count up from 1 in order of first request: 1, 2, 3.
                id = mItemIdsMap.keySet().size() + 1;
                mItemIdsMap.put(itemId, new Long(id));
            }
            // Example: item "a" first seen at position 5 gets key 1, so its id is 1 | (5 << 32) =
            // 21474836481. The same item at position 15 keeps key 1 but gets a different id.
            id |= (long) position << 32;
        }
        return id;
    }

    @Override
    public void onBindViewHolderCursor(CellViewHolder holder, Cursor cursor) {
        if (holder != null && cursor != null) {
            // Each column is looked up with getColumnIndexOrThrow, so a cursor missing any of
            // these columns throws IllegalArgumentException during binding.
            holder.itemId = cursor.getString(cursor.getColumnIndexOrThrow("playlist_item_id"));
            holder.itemTitle = cursor.getString(cursor.getColumnIndexOrThrow("playlist_item_title"));
            holder.itemType = cursor.getString(cursor.getColumnIndexOrThrow("playlist_item_type"));
            holder.videoType = cursor.getString(cursor.getColumnIndexOrThrow("playlist_item_video_type"));
            holder.itemContext = cursor.getString(cursor.getColumnIndexOrThrow("playlist_item_context"));
            holder.shareUrl = cursor.getString(cursor.getColumnIndexOrThrow("playlist_item_share_url"));
            holder.duration = cursor.getInt(cursor.getColumnIndexOrThrow("playlist_item_duration"));
            // Any stored value above 0 counts as favorited.
            holder.favorited = cursor.getInt(cursor.getColumnIndexOrThrow("playlist_item_favorited")) > 0;
            holder.pageId = cursor.getString(cursor.getColumnIndexOrThrow("playlist_item_page_id"));
            holder.playlistId = cursor.getString(cursor.getColumnIndexOrThrow("playlist_item_playlist_id"));

            // Shows and movies hide both the title overlay and the play button, and their title
            // text is not set here.
            if (holder.isShow() || holder.isMovie()) {
                holder.metaDataContainerView.setVisibility(View.GONE);
                holder.playButton.setVisibility(View.GONE);
            } else {
                holder.metaDataContainerView.setVisibility(View.VISIBLE);
                holder.titleView.setText(holder.itemTitle);

                // The static auto-play flag is read at bind time, so a change only shows on cells
                // bound afterwards.
                if (MainActivity.sAutoPlay) {
                    holder.playButton.setVisibility(View.GONE);
                } else {
                    holder.playButton.setVisibility(View.VISIBLE);
                    // The cursor position is captured at bind time, and the click reads the video
                    // at that position, not wherever the shared cursor has since moved.
                    final int pos = cursor.getPosition();
                    holder.playButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mCallback != null) {
                                mCallback.playCenterVideo(getVideoAtPosition(pos), true);
                            }
                        }
                    });
                }
            }

            // update the cell dimensions
            holder.imageView.setLayoutParams(new FrameLayout.LayoutParams(mVideoImageWidth, mVideoImageHeight));
            // The overlay gets the same size as the image, so it covers the image exactly.
            holder.metaDataContainerView.setLayoutParams(new FrameLayout.LayoutParams(mVideoImageWidth, mVideoImageHeight));

            // Only "VIDEO" and "SHOW" items get an image URL; other types, or an empty URL, fall
            // back to the background drawable.
            String imageUrlStr = null;
            if (TextUtils.equals(holder.itemType, "VIDEO")) {
                imageUrlStr = VideosApi.getImageUrl(holder.itemId, mVideoImageWidth, mVideoImageHeight);
            } else if (TextUtils.equals(holder.itemType, "SHOW")) {
                imageUrlStr = ShowsApi.getImageUrl(holder.itemId, mVideoImageWidth, mVideoImageHeight);
            }

            if (!TextUtils.isEmpty(imageUrlStr)) {
                // The placeholder drawable shows until Picasso finishes loading the image into the
                // cell.
                Picasso.with(mAppContext).load(imageUrlStr)
                        .placeholder(mAppContext.getResources().getDrawable(R.drawable.cell_bkg_big))
                        .into(holder.imageView);
            } else {
                holder.imageView.setImageResource(R.drawable.cell_bkg_big);
            }
        }
    }

    @Override
    public CellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView adds the view to its parent
        // itself.
        View v = LayoutInflater.from(mAppContext).inflate(R.layout.main_nav_cell, parent, false);
        CellViewHolder holder = new CellViewHolder(mAppContext, v);
        // Each holder gets the host callback so its own click handler can report taps.
        holder.callback = mCallback;
        return holder;
    }

    private void updateItemDimension() {
        // The cell size minus padding on both sides. Example: cell width 300 and padding 8 give an
        // image width of 300 - 16 = 284.
        mVideoImageWidth = Measurement.getCellWidth() - mAppContext.getResources().getDimensionPixelSize(R.dimen.play_list_item_padding) * 2;
        mVideoImageHeight = Measurement.getCellHeight() - mAppContext.getResources().getDimensionPixelSize(R.dimen.play_list_item_padding) * 2;
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        if (cursor != null) {
            // Wrapping happens before the base adapter stores the cursor, so every position it
            // reads goes through the circular cursor.
            return super.swapCursor(new CircularCursor(cursor));
        } else {
            return super.swapCursor(cursor);
        }
    }

    @Override
    public void changeCursor(Cursor cursor) {
        if (cursor != null) {
            super.changeCursor(new CircularCursor(cursor));
        } else {
            super.changeCursor(cursor);
        }
    }

    @Override
    public void onViewRecycled(CellViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder != null && holder.imageView != null) {
            // Clearing the drawable on recycle keeps a reused cell from showing the previous
            // item's thumbnail while its new one loads.
            holder.imageView.setImageDrawable(null);
        }
    }

    /**
     * Returns null when there is no cursor, the position can't be reached, or the item is not a
     * non-movie "VIDEO". It moves the shared cursor to the given position.
     */
    public AolOnVideo getVideoAtPosition(int position) {
        AolOnVideo video = null;
        if (mCursor != null && mCursor.moveToPosition(position)) {
            String type = mCursor.getString(mCursor.getColumnIndexOrThrow("playlist_item_type"));
            String videoType = mCursor.getString(mCursor.getColumnIndexOrThrow("playlist_item_video_type"));
            if (TextUtils.equals(type, "VIDEO") && !TextUtils.equals(videoType, "MOVIE")) {
                video = new AolOnVideo();
                video.id = mCursor.getString(mCursor.getColumnIndexOrThrow("playlist_item_id"));
                video.itemType = mCursor.getString(mCursor.getColumnIndexOrThrow("playlist_item_type"));
                video.videoType = mCursor.getString(mCursor.getColumnIndexOrThrow("playlist_item_video_type"));
                video.title = mCursor.getString(mCursor.getColumnIndexOrThrow("playlist_item_title"));
                video.context = mCursor.getString(mCursor.getColumnIndexOrThrow("playlist_item_context"));
                video.duration = mCursor.getInt(mCursor.getColumnIndexOrThrow("playlist_item_duration"));
                video.favorited = mCursor.getInt(mCursor.getColumnIndexOrThrow("playlist_item_favorited")) > 0;
                video.shareUrl = mCursor.getString(mCursor.getColumnIndexOrThrow("playlist_item_share_url"));
                video.pageId = mCursor.getString(mCursor.getColumnIndexOrThrow("playlist_item_page_id"));
                video.playlistId = mCursor.getString(mCursor.getColumnIndexOrThrow("playlist_item_playlist_id"));
            }
        }
        return video;
    }

    public void onCenterCellSnapped() {
        if (mCallback != null) {
            mCallback.onCenterCellSnapped();
        }
    }
}
