/*
 * Holds one horizontal playlist row inside the page list and loads that row's cells through a
 * cursor loader. The constructor sets up a PlaylistRecyclerView with a horizontal
 * PlaylistLayoutManager and a scroll listener. When scrolling stops, the listener smooth-scrolls
 * so the center cell lines up, then reports the settled cell to the host callback. Callers set the
 * public fields before use: loaderId, pageId and playlistId drive the query, and playlistAdapter
 * receives the cursor in onLoadFinished without a null check. onLoadFinished then centers a cell
 * near the middle of the circular range.
 */
package com.garrobex.mobile.aolon.ui.pages.page;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garrobex.mobile.aolon.R;
import com.garrobex.mobile.aolon.model.AolOnVideo;
import com.garrobex.mobile.aolon.provider.AolOnContract;
import com.garrobex.mobile.aolon.ui.pages.GenericTabFragment;
import com.garrobex.mobile.aolon.ui.pages.playlist.PlaylistAdapter;
import com.garrobex.mobile.aolon.ui.pages.playlist.PlaylistLayoutManager;
import com.garrobex.mobile.aolon.ui.pages.playlist.PlaylistRecyclerView;
import com.garrobex.mobile.aolon.utils.Measurement;

public class RowViewHolder extends RecyclerView.ViewHolder implements LoaderManager.LoaderCallbacks<Cursor> {

    private Context mAppContext;

    public View playlistSideBarView;
    public View playlistSideBarThumbView;
    public TextView playlistNameView;
    public PlaylistRecyclerView playlistRecyclerView;
    public PlaylistAdapter playlistAdapter;
    public PageRecyclerView pageRecyclerView;
    public GenericTabFragment.TabFragmentHostListener callback;

    public int loaderId;
    public LoaderManager loaderManager;
    public String pageId;
    public String playlistId;
    public String playlistName;
    public String playlistType;

    public RowViewHolder(Context appContext, View itemView) {
        super(itemView);

        mAppContext = appContext;

        if (itemView != null) {
            playlistSideBarView = itemView.findViewById(R.id.playlist_side_bar);
            playlistSideBarThumbView = itemView.findViewById(R.id.playlist_side_bar_thumb);
            playlistNameView = (TextView)itemView.findViewById(R.id.playlist_name_view);
            playlistRecyclerView = (PlaylistRecyclerView)itemView.findViewById(R.id.playlist_recycler_view);
            // Keeps only one off-screen cell cached, so scrolled-away cells are recycled and
            // rebound almost at once.
            playlistRecyclerView.setItemViewCacheSize(1);
            playlistRecyclerView.setLayoutManager(new PlaylistLayoutManager(mAppContext, LinearLayoutManager.HORIZONTAL, false));
            // With Integer.MAX_VALUE cells the smooth scrollbar's offset and range saturate, and the
            // row would report that it can't scroll left.
            ((LinearLayoutManager) playlistRecyclerView.getLayoutManager()).setSmoothScrollbarEnabled(false);
            playlistRecyclerView.setHasFixedSize(true);

            // Removes any listener already on the view, so the snap listener below is the only one
            // reacting to scroll state changes.
            playlistRecyclerView.clearOnScrollListeners();
            playlistRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                // True while a snap started by this listener is running, so the next idle state is
                // taken as the end of that snap rather than a reason to snap again.
                private boolean mSnapSettling = false;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // State changes that arrive after the row left the window are dropped, so a
                    // detached row never snaps or drives playback.
                    if (!recyclerView.isAttachedToWindow()) {
                        return;
                    }

                    // ignore while the parent RecyclerView is being dragged
                    if (pageRecyclerView != null && pageRecyclerView.getScrollState() == PageRecyclerView.SCROLL_STATE_DRAGGING) {
                        return;
                    }

                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (mSnapSettling) {
                            mSnapSettling = false;
                            onScrollSettled(playlistRecyclerView.getUserVisibleHint());
                        } else {
                            LinearLayoutManager lm = (LinearLayoutManager)recyclerView.getLayoutManager();
                            int firstVisibleViewPosition = lm.findFirstVisibleItemPosition();
                            View firstVisibleView = lm.findViewByPosition(firstVisibleViewPosition);

                            // With no first visible view (for example an empty row), nothing snaps
                            // and nothing is reported.
                            if (firstVisibleView != null) {
                                float firstVisibleViewX = firstVisibleView.getX();
                                int centerItemPosition = playlistRecyclerView.updateCenterCellPosition();
                                // Pixels needed to bring the center cell to its resting spot.
                                // Example: cell width 300, spacing 20, first visible position 10
                                // at x = -120, center 11 gives 1*300 - 20 - 120 = 160, so the row
                                // scrolls 160 px. At x = -280 the result is 0, and the row counts
                                // as settled at once.
                                int scrollByX = (centerItemPosition - firstVisibleViewPosition) * Measurement.getCellWidth() - Measurement.getHorizontalSpacing() + (int) firstVisibleViewX;

                                if (scrollByX != 0) {
                                    mSnapSettling = true;
                                    recyclerView.smoothScrollBy(scrollByX, 0);
                                } else {
                                    onScrollSettled(playlistRecyclerView.getUserVisibleHint());
                                }
                            }
                        }
                    } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        if (callback != null) {
                            callback.pauseCenterVideo();
                        }
                        if (mSnapSettling) mSnapSettling = false;
                    }
                }

                // Runs only when the row is visible to the user and a callback is set. Only the
                // center row plays its center video. Every settled row reports its auto-scroll
                // flag, then hides titles: the center row keeps the titles of completely visible
                // cells, and other rows hide all of them.
                private void onScrollSettled(boolean isVisibleToUser) {
                    if (isVisibleToUser && callback != null) {
                        AolOnVideo centerCellVideo = playlistRecyclerView.getCenterCellVideo();
                        if (playlistRecyclerView.isCenterRow()) {
                            callback.playCenterVideo(centerCellVideo, false);
                        }
                        if (callback != null) {
                            callback.onCenterCellScrollSettled(playlistRecyclerView.isAutoScroll());
                        }
                        if (playlistRecyclerView.getLayoutManager() != null && playlistRecyclerView.getLayoutManager() instanceof PlaylistLayoutManager) {
                            if (playlistRecyclerView.isCenterRow()) {
                                ((PlaylistLayoutManager) playlistRecyclerView.getLayoutManager()).dimAllCellTitlesExceptCenterCell();
                            } else {
                                ((PlaylistLayoutManager) playlistRecyclerView.getLayoutManager()).dimAllCellTitles();
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;

        // Only this row's loader id gets a loader; any other id returns null, so each row answers
        // for its own query only.
        if (id == loaderId) {
            // query string
            final String selection = String.format("%s=? AND %s=?",
                    "playlist_item_page_id",
                    "playlist_item_playlist_id");
            final String[] selectionArgs = {
                    pageId,
                    playlistId
            };

            // A null projection asks the provider for all columns, which the adapter then reads by
            // name.
            loader = new CursorLoader(mAppContext, AolOnContract.PlayListItem.CONTENT_URI, null, selection, selectionArgs, null);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Results for other rows' loaders are ignored, because several rows may share one
        // LoaderManager.
        if (loader != null && loader.getId() == loaderId) {
            playlistAdapter.swapCursor(data);
            if (data != null && data.getCount() > 0) {
                // snap a first cell near the middle of the circular range to the center
                int midPos = Integer.MAX_VALUE / 2 / data.getCount() * data.getCount();
                playlistRecyclerView.snapCellAtPositionToCenter(midPos);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader != null && loader.getId() == loaderId) {
            // Hands the adapter a null cursor on reset, so it stops reading a cursor the loader is
            // about to close.
            playlistAdapter.swapCursor(null);
        }
    }
}
