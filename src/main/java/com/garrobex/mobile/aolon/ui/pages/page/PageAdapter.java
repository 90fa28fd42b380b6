package com.garrobex.mobile.aolon.ui.pages.page;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.garrobex.mobile.aolon.R;
import com.garrobex.mobile.aolon.model.AolOnPlaylist;
import com.garrobex.mobile.aolon.ui.pages.CircularCursor;
import com.garrobex.mobile.aolon.ui.pages.CursorRecyclerAdapter;
import com.garrobex.mobile.aolon.ui.pages.GenericTabFragment;
import com.garrobex.mobile.aolon.ui.pages.LoaderId;
import com.garrobex.mobile.aolon.ui.pages.playlist.PlaylistAdapter;
import com.garrobex.mobile.aolon.utils.Measurement;

import java.util.HashMap;

/**
 * PageAdapter is the Adapter for the RecyclerView that represents the Page view (the vertical
 * pager of the nav structure).
 */
public final class PageAdapter extends CursorRecyclerAdapter<RowViewHolder> {

   /**
    * Application context.
    */
   private final Context mAppContext;
   /**
    * Callback to the host of the tab fragment.
    */
   private GenericTabFragment.TabFragmentHostListener mCallback;
   /**
    * The reference to the Android LoaderManager.
    */
   private LoaderManager mLoaderManager;

   /**
    * A reference to the parent RecyclerView that contains this page.
    */
   private PageRecyclerView mPageRecyclerView;

   /**
    * The width of the playlist name <code>TextView</code> in the side bar. The size is
    * {@code Measurement.getSideBarTextViewWidth(Context context)}.
    */
   private int mSideBarTextViewWidth;

   /**
    * Map that stores whether a specific playlist id has been encountered while the recycler was
    * iterating over the adapter cursor. Key = playlist id value = the assigned item id.
    */
   private HashMap<String, Long> mPlaylistIdsMap;

   /**
    * Pushed into each row's playlist recycler when it is bound. Rows already bound get it from
    * PageRecyclerView.setUserVisibleHint.
    */
   private boolean mIsVisibleToUser;

   /**
    * Playlist id of the row that is currently at the center of the device's screen.
    */
   private String mCenterRowPlaylistId;
   /**
    * Null until the first successful onCenterRowPositionUpdated. After that the same instance is
    * updated in place.
    */
   private AolOnPlaylist mCenterRow;

   /**
    * Constructor.
    *
    * @param cursor an instance of <code>Cursor</code> that contains the playlist records.
    */
   public PageAdapter(Cursor cursor, Context appContext,
      GenericTabFragment.TabFragmentHostListener callback, LoaderManager loaderManager) {
      super(cursor);
      mPlaylistIdsMap = new HashMap<>();

      mAppContext = appContext;
      mCallback = callback;
      mLoaderManager = loaderManager;
      mSideBarTextViewWidth = Measurement.getSideBarTextViewWidth(mAppContext);

      // Stable ids come from getItemId and are keyed by playlist id and position.
      setHasStableIds(true);
   }

   /**
    * Return the stable ID for the item at <code>position</code>.
    *
    * Ids are assigned per playlist id, in the order in which the playlist ids are first
    * encountered, and carry the position in their high bits: the circular cursor repeats its
    * playlists, and each row needs its own id. Invalid positions return 0.
    *
    * @param position Adapter position to query
    * @return the stable ID of the item at position
    */
   @Override
   public long getItemId(int position) {
      long id;

      // Checks the count before moving so positions past the end return 0 without moving the
      // cursor.
      if (mDataValid && mCursor != null && position < mCursor.getCount() && mCursor.moveToPosition(
         position)) {

         final String playlistIdStr =
            mCursor.getString(mCursor.getColumnIndexOrThrow("playlist_id"));

         // HashMap accepts a null key, so all rows with a null playlist_id share one key.
         if (mPlaylistIdsMap.containsKey(playlistIdStr)) {
            id = mPlaylistIdsMap.get(playlistIdStr);
         } else {
            // Keys start at 1 so that 0 stays free for invalid positions. For example, playlists A,
            // B, A get keys 1, 2, 1. The map is never cleared, so a playlist keeps its key across
            // cursor swaps, and the map grows with every distinct playlist id seen.
            id = mPlaylistIdsMap.keySet().size() + 1;
            mPlaylistIdsMap.put(playlistIdStr, new Long(id));
         }
         id |= (long) position << 32;
      } else {
         id = 0;
      }

      return id;
   }

   @Override
   public void onBindViewHolderCursor(RowViewHolder holder, Cursor cursor) {
      if (holder != null && cursor != null) {
         holder.pageRecyclerView = mPageRecyclerView;

         holder.playlistId =
            cursor.getString(cursor.getColumnIndexOrThrow("playlist_id"));
         holder.pageId =
            cursor.getString(cursor.getColumnIndexOrThrow("playlist_page_id"));

         // Holders are reused, so the visibility and center flags are set again on every bind.
         holder.playlistRecyclerView.setUserVisibleHint(mIsVisibleToUser);

         String playlistName =
            cursor.getString(cursor.getColumnIndexOrThrow("playlist_name"));
         // A null name shows as an empty label.
         holder.playlistNameView.setText(playlistName != null ? playlistName.toUpperCase() : "");

         // TextUtils.equals treats two nulls as equal.
         holder.playlistRecyclerView.setIsCenterRow(
            TextUtils.equals(mCenterRowPlaylistId, holder.playlistId));

         /*
          * Initiate the loader for the items of this playlist row. The init method is called when
          * a cursor was bound to a RowViewHolder; the holder receives the loader callbacks.
          */
         final Bundle args = new Bundle();
         args.putString("page_id", holder.pageId);
         args.putString("playlist_id", holder.playlistId);

         // The loader id depends on the page id, the playlist id and the holder: a page of few
         // playlists shows one playlist in several rows, and a loader has one holder as its
         // callbacks. Rebinding the same row reuses the existing loader, because initLoader does
         // not restart a loader whose id already exists.
         holder.loaderId = LoaderId.getIdForLoadItemsInfoOfPlaylist(holder.pageId,
            holder.playlistId + ";row:" + System.identityHashCode(holder));
         // The loader manager is assigned in onCreateViewHolder. Without it the row's items are
         // not loaded.
         if (holder.loaderManager != null) {
            holder.loaderManager.initLoader(holder.loaderId, args, holder);
         }
      }
   }

   @Override
   public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // the given parent is the RecyclerView. Store the reference for later when needing it.
      if (parent != null && parent instanceof PageRecyclerView) {
         // Kept so every bound holder can reach the page.
         mPageRecyclerView = (PageRecyclerView) parent;
      }

      final View itemView =
         LayoutInflater.from(mAppContext).inflate(R.layout.main_nav_row, parent, false);

      // pass the inflated layout to parametrized constructor, which initializes the field
      // variables inside the ViewHolder
      final RowViewHolder rowViewHolder = new RowViewHolder(mAppContext, itemView);
      rowViewHolder.callback = mCallback;

      // Initialize playlistAdapter and set adapter to the playlistRecyclerView.
      rowViewHolder.playlistAdapter = new PlaylistAdapter(null, mAppContext, mCallback);
      // The row's adapter starts without a cursor and gets one later; onViewRecycled swaps it back
      // to null.
      rowViewHolder.playlistRecyclerView.setAdapter(rowViewHolder.playlistAdapter);

      // The playlist row spans the page width.
      final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
         Measurement.getPageWidth(), Measurement.getCellHeight());
      rowViewHolder.playlistRecyclerView.setLayoutParams(lp);
      rowViewHolder.playlistSideBarView.setLayoutParams(
         new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
            Measurement.getCellHeight()));

      rowViewHolder.loaderManager = mLoaderManager;

      // Every row's label gets the same fixed width, computed once in the constructor.
      rowViewHolder.playlistNameView.setLayoutParams(
         new LinearLayout.LayoutParams(mSideBarTextViewWidth, LinearLayout.LayoutParams.WRAP_CONTENT));

      return rowViewHolder;
   }

   @Override
   public Cursor swapCursor(Cursor cursor) {
      if (cursor != null) {
         // Every non-null cursor is wrapped in a CircularCursor before the base class sees it. The
         // same applies in changeCursor, so getCursor returns the wrapper.
         return super.swapCursor(new CircularCursor(cursor));
      }
      return super.swapCursor(cursor);
   }

   @Override
   public void changeCursor(Cursor cursor) {
      if (cursor != null) {
         super.changeCursor((new CircularCursor(cursor)));
      } else {
         super.changeCursor(cursor);
      }
   }

   /**
    * Called when a holder object is not used anymore.
    *
    * @param holder holder that is already recycled.
    */
   @Override
   public void onViewRecycled(RowViewHolder holder) {
      super.onViewRecycled(holder);

      if (holder != null) {
         // Clears the holder's row identity so a recycled holder carries nothing from its previous
         // row. Swapping the item cursor to null empties the row's playlist.
         holder.loaderId = 0;

         holder.pageId = null;
         holder.playlistId = null;
         holder.playlistName = null;
         holder.playlistType = null;

         if (holder.playlistAdapter != null) {
            holder.playlistAdapter.swapCursor(null);
         }
      }
   }

   public void onCenterRowPositionUpdated(int centerRowPosition) {
      final Cursor cursor = getCursor();
      // An out-of-range position fails moveToPosition and leaves the previous center row
      // unchanged.
      if (cursor != null && cursor.moveToPosition(centerRowPosition)) {
         mCenterRowPlaylistId = cursor.getString(
            cursor.getColumnIndexOrThrow("playlist_id"));

         // Reusing one instance means callers holding the result of getCenterRow see it change.
         if (mCenterRow == null) {
            mCenterRow = new AolOnPlaylist();
         }

         final String playlistName =
            cursor.getString(cursor.getColumnIndexOrThrow("playlist_name"));
         final String playlistType =
            cursor.getString(cursor.getColumnIndexOrThrow("playlist_type"));
         mCenterRow.id = mCenterRowPlaylistId;
         mCenterRow.name = playlistName;
         mCenterRow.type = playlistType;
      }
   }

   public AolOnPlaylist getCenterRow() {
      return mCenterRow;
   }

   public void setUserVisibleHint(boolean isVisibleToUser) {
      mIsVisibleToUser = isVisibleToUser;
   }
}
