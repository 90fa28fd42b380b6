/*
 * Hosts the vertical list of playlist rows for a page and turns scroll position into a center row
 * that other code can act on. updateCenterRowPosition or snapRowAtPositionToCenter sets
 * mCenterRowPosition and pushes it to PageAdapter. getCenterRow, onPageVerticalScrollSettled and
 * the cell-navigation methods then read that field. Until one of those two is called, it stays 0.
 * Flings are limited to slowed vertical motion, and the touch overrides track one active pointer
 * so that onInterceptTouchEvent can leave mostly horizontal drags to the rows. The visibility hint
 * is passed on both to the adapter and to the rows already on screen.
 */
package com.garrobex.mobile.aolon.ui.pages.page;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.garrobex.mobile.aolon.R;
import com.garrobex.mobile.aolon.model.AolOnVideo;
import com.garrobex.mobile.aolon.ui.pages.playlist.PlaylistRecyclerView;
import com.garrobex.mobile.aolon.ui.widget.RecyclerViewWithEmptyView;
import com.garrobex.mobile.aolon.utils.Measurement;

/**
 * PageRecyclerView extends {@link RecyclerView} and is used as root container of a page.
 */
public final class PageRecyclerView extends RecyclerViewWithEmptyView {

   /**
    * Multiplies the vertical fling velocity, so a 5000 px/s fling starts at 1000 px/s.
    */
   private static final float FLING_SCALE_DOWN_FACTOR = 0.2f;

   /**
    * Invalid pointer identifier.
    */
   private static final int INVALID_POINTER = -1;

   /**
    * Identifier of the touch event's active pointer.
    */
   private int mScrollPointerId = INVALID_POINTER;

   /**
    * Initial touch x coordinate of the active scroll pointer. More details can be found in
    * {@link #mInitialTouchY}.
    */
   private int mInitialTouchX;

   /**
    * Initial touch y coordinate of the active scroll pointer. The coordinate is set whenever a
    * pointer becomes the active scroll pointer.
    */
   private int mInitialTouchY;

   /**
    * Adapter position of the row that crosses the vertical page center; set only by
    * updateCenterRowPosition and snapRowAtPositionToCenter.
    */
   private int mCenterRowPosition;

   /**
    * Last hint passed to setUserVisibleHint; the adapter and visible rows get a copy of it there.
    */
   private boolean mIsVisibleToUser;

   public PageRecyclerView(Context context) {
      super(context);
   }

   public PageRecyclerView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public PageRecyclerView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
   }

   /**
    * Horizontal velocity is replaced by 0, so the page never flings sideways. The int cast
    * truncates, for example 1234 * 0.2 = 246.8 becomes 246.
    */
   @Override
   public boolean fling(int velocityX, int velocityY) {
      return super.fling(0, (int) (velocityY * FLING_SCALE_DOWN_FACTOR));
   }

   /**
    * Finds the center row by testing only the first visible row and the two rows below it, in
    * steps of one cell height. For example, with cell height 300, a first row at y = -100 and
    * center 500, the bands are -100..200 and 200..500. Neither holds 500, so the result is first +
    * 2. The layout manager is cast to LinearLayoutManager without a check.
    */
   public int updateCenterRowPosition() {
      final LinearLayoutManager lm = (LinearLayoutManager) getLayoutManager();
      final int firstVisibleRowPosition = lm.findFirstVisibleItemPosition();
      final View rowView = lm.findViewByPosition(firstVisibleRowPosition);

      // No view at the first visible position, for example while nothing is laid out, keeps the
      // previous center row.
      if (rowView == null) {
         return mCenterRowPosition;
      }

      final float rowTopY = rowView.getY();
      final float rowBottomY0 = rowTopY + Measurement.getCellHeight();
      final float rowBottomY1 = rowBottomY0 + Measurement.getCellHeight();
      final int verticalCenterTopY = Measurement.getVerticalPageCenter();

      if (rowTopY <= verticalCenterTopY && rowBottomY0 > verticalCenterTopY) {
         mCenterRowPosition = firstVisibleRowPosition;
      } else if (rowBottomY0 <= verticalCenterTopY && rowBottomY1 > verticalCenterTopY) {
         mCenterRowPosition = firstVisibleRowPosition + 1;
      } else {
         mCenterRowPosition = firstVisibleRowPosition + 2;
      }

      // The adapter copies the playlist id, name and type at this position, so that later bindings
      // and getCenterRow on the adapter match the new center.
      final Adapter adapter = getAdapter();
      if (adapter != null && adapter instanceof PageAdapter) {
         ((PageAdapter) getAdapter()).onCenterRowPositionUpdated(mCenterRowPosition);
      }

      return mCenterRowPosition;
   }

   /**
    * Trusts the given position instead of measuring it, so the adapter and mCenterRowPosition are
    * updated before the scroll has happened. The scroll then puts the row's top
    * Measurement.getVerticalSpacing() below the list's top.
    */
   public void snapRowAtPositionToCenter(int rowPosition) {
      mCenterRowPosition = rowPosition;

      final Adapter adapter = getAdapter();
      if (adapter != null && adapter instanceof PageAdapter) {
         ((PageAdapter) getAdapter()).onCenterRowPositionUpdated(mCenterRowPosition);
      }

      ((PageLayoutManager) getLayoutManager()).scrollToPositionWithOffset(mCenterRowPosition,
         Measurement.getVerticalSpacing());

      // Posted so that the cell titles are updated after the scroll to the new position.
      new Handler().post(new Runnable() {
         @Override
         public void run() {
            ((PageLayoutManager) getLayoutManager()).updateCellTitlesForAllRows();
         }
      });
   }

   /**
    * Resets the center row's auto scroll before reading its center cell video. Returns null when
    * the center row has no view on screen.
    */
   public AolOnVideo getCenterCellVideoAtCenterRow() {
      AolOnVideo centerCellVideo = null;
      final PlaylistRecyclerView playlistRecyclerView = getCenterRow();

      if (playlistRecyclerView != null) {
         playlistRecyclerView.resetAutoScroll();
         centerCellVideo = playlistRecyclerView.getCenterCellVideo();
      }

      return centerCellVideo;
   }

   /**
    * Does nothing when the center row view cannot be found, for example while it is scrolled out
    * of the layout.
    */
   public void centerRowScrollToNextCell() {
      final PlaylistRecyclerView playlistRecyclerView = getCenterRow();

      if (playlistRecyclerView != null) {
         playlistRecyclerView.scrollToNextCell();
      }
   }

   /**
    * Same lookup as centerRowScrollToNextCell, moving the center row one cell back instead.
    */
   public void centerRowScrollToPreviousCell() {
      final PlaylistRecyclerView playlistRecyclerView = getCenterRow();
      if (playlistRecyclerView != null) {
         playlistRecyclerView.scrollToPreviousCell();
      }
   }

   /**
    * Uses the stored mCenterRowPosition, so updateCenterRowPosition should run first. Exactly one
    * visible row is flagged as center and the rest are cleared. Rows bound later get the flag from
    * PageAdapter through the center playlist id.
    */
   public void onPageVerticalScrollSettled() {
      final LayoutManager lm = getLayoutManager();
      if (lm != null && lm instanceof PageLayoutManager) {
         final PageLayoutManager pageLayoutManager = (PageLayoutManager) lm;
         final int firstVisibleRow = pageLayoutManager.findFirstVisibleItemPosition();

         if (firstVisibleRow >= 0) {
            final int lastVisibleRow = pageLayoutManager.findLastVisibleItemPosition();

            for (int rowId = firstVisibleRow; rowId <= lastVisibleRow; rowId++) {
               final View rowView = pageLayoutManager.findViewByPosition(rowId);
               if (rowView != null) {
                  final View playlistRecyclerView = rowView.findViewById(R.id.playlist_recycler_view);

                  if (playlistRecyclerView != null && playlistRecyclerView
                     instanceof PlaylistRecyclerView) {
                     if (rowId == mCenterRowPosition) {
                        ((PlaylistRecyclerView) playlistRecyclerView).setIsCenterRow(true);
                     } else {
                        ((PlaylistRecyclerView) playlistRecyclerView).setIsCenterRow(false);
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * The adapter keeps the hint for rows bound later. Rows already bound are not rebound, so the
    * loop below updates each visible row directly.
    */
   public void setUserVisibleHint(boolean isVisibleToUser) {
      mIsVisibleToUser = isVisibleToUser;

      final Adapter adapter = getAdapter();
      if (adapter != null && adapter instanceof PageAdapter) {
         ((PageAdapter) adapter).setUserVisibleHint(mIsVisibleToUser);
      }

      final LayoutManager lm = getLayoutManager();

      if (lm != null && lm instanceof PageLayoutManager) {
         final PageLayoutManager pageLayoutManager = (PageLayoutManager) lm;
         final int firstVisibleRow = pageLayoutManager.findFirstVisibleItemPosition();

         if (firstVisibleRow >= 0) {
            final int lastVisibleRow = pageLayoutManager.findLastVisibleItemPosition();

            for (int rowId = firstVisibleRow; rowId <= lastVisibleRow; rowId++) {
               final View rowView = pageLayoutManager.findViewByPosition(rowId);
               if (rowView != null) {
                  final View playlistRecyclerView = rowView.findViewById(R.id.playlist_recycler_view);

                  if (playlistRecyclerView != null && playlistRecyclerView
                     instanceof PlaylistRecyclerView) {
                     ((PlaylistRecyclerView) playlistRecyclerView).setUserVisibleHint(mIsVisibleToUser);
                  }
               }
            }
         }
      }
   }

   public boolean getUserVisibleHint() {
      return mIsVisibleToUser;
   }

   /**
    * Provides access to this page's current center row by looking up the row view at the center
    * row position in the LayoutManager.
    * @return center row recycler, or null if it is not available
    */
   private PlaylistRecyclerView getCenterRow() {
      // Returns null unless the layout manager is a PageLayoutManager and the row at
      // mCenterRowPosition currently has a view holding a PlaylistRecyclerView.
      final RecyclerView.LayoutManager lm = getLayoutManager();

      if (lm != null && lm instanceof PageLayoutManager) {
         final PageLayoutManager pageLayoutManager = (PageLayoutManager) lm;
         final View rowView = pageLayoutManager.findViewByPosition(mCenterRowPosition);

         if (rowView != null) {
            final View playlistRecyclerView = rowView.findViewById(R.id.playlist_recycler_view);

            if (playlistRecyclerView != null
               && playlistRecyclerView instanceof PlaylistRecyclerView) {
               return ((PlaylistRecyclerView) playlistRecyclerView);
            }
         }
      }

      return null;
   }

   @Override
   public boolean onInterceptTouchEvent(MotionEvent e) {
      // The masked action separates pointer-down and pointer-up from their pointer index, which
      // getActionIndex supplies.
      final int action = MotionEventCompat.getActionMasked(e);
      final int actionIndex = MotionEventCompat.getActionIndex(e);

      switch (action) {
         case MotionEvent.ACTION_DOWN:
            // A new gesture makes the first pointer active. Adding 0.5 before the cast rounds to
            // the nearest pixel, for example 12.6 becomes 13.
            mScrollPointerId = MotionEventCompat.getPointerId(e, 0);
            mInitialTouchX = (int) (e.getX() + 0.5f);
            mInitialTouchY = (int) (e.getY() + 0.5f);

            break;
         // A finger added later takes over as the active pointer, and dx/dy are measured from
         // where it landed.
         case MotionEvent.ACTION_POINTER_DOWN:
            mScrollPointerId = MotionEventCompat.getPointerId(e, actionIndex);
            mInitialTouchX = (int) (MotionEventCompat.getX(e, actionIndex) + 0.5f);
            mInitialTouchY = (int) (MotionEventCompat.getY(e, actionIndex) + 0.5f);
            break;
         case MotionEvent.ACTION_MOVE:
            // position of the active scroll pointer
            final int index = MotionEventCompat.findPointerIndex(e, mScrollPointerId);
            // Coordinates come from the active pointer rather than index 0, so a finger swap does
            // not produce a jump in dx or dy.
            final int x = (int) (MotionEventCompat.getX(e, index) + 0.5f);
            final int y = (int) (MotionEventCompat.getY(e, index) + 0.5f);

            // unless already dragging, leave mostly horizontal moves to the rows
            if (getScrollState() != SCROLL_STATE_DRAGGING) {
               final ViewConfiguration vc = ViewConfiguration.get(getContext());
               final int touchSlop = vc.getScaledTouchSlop();
               final int dx = Math.abs(x - mInitialTouchX);
               final int dy = Math.abs(y - mInitialTouchY);

               // Both offsets must pass the slop and dx must be larger. With slop 16, dx 40 and dy
               // 20 returns false, leaving the move to the rows. With dx 40 and dy 5, the move
               // falls through to super.
               if (dx > dy && dx > touchSlop && dy > touchSlop) {
                  //horizontal scroll
                  return false;
               }
            }
            break;
         case MotionEvent.ACTION_POINTER_UP:
            onPointerUp(e);
            break;
         default:
            break;
      }

      // The parent RecyclerView still runs its own drag detection for every event not returned
      // early above.
      return super.onInterceptTouchEvent(e);
   }

   @Override
   public boolean onTouchEvent(MotionEvent e) {
      // Mirrors the pointer tracking in onInterceptTouchEvent for events that reach this view
      // directly, so the initial coordinates stay current in both paths.
      final int action = MotionEventCompat.getActionMasked(e);
      final int actionIndex = MotionEventCompat.getActionIndex(e);

      switch (action) {
         case MotionEvent.ACTION_DOWN:
            mScrollPointerId = MotionEventCompat.getPointerId(e, 0);
            mInitialTouchX = (int) (e.getX() + 0.5f);
            mInitialTouchY = (int) (e.getY() + 0.5f);
            break;
         case MotionEvent.ACTION_POINTER_DOWN:
            mScrollPointerId = MotionEventCompat.getPointerId(e, actionIndex);
            mInitialTouchX = (int) (MotionEventCompat.getX(e, actionIndex) + 0.5f);
            mInitialTouchY = (int) (MotionEventCompat.getY(e, actionIndex) + 0.5f);
            break;
         case MotionEvent.ACTION_POINTER_UP:
            onPointerUp(e);
            break;
         default:
            break;
      }

      return super.onTouchEvent(e);
   }

   /**
    * Only the lifting of the active pointer matters. Another finger lifting leaves the tracking
    * unchanged.
    */
   private void onPointerUp(MotionEvent e) {
      final int actionIndex = MotionEventCompat.getActionIndex(e);
      if (MotionEventCompat.getPointerId(e, actionIndex) == mScrollPointerId) {
         // Pick a new pointer to pick up the slack.
         final int newIndex = actionIndex == 0 ? 1 : 0;
         // The replacement pointer's current position becomes the new starting point, so offsets
         // are measured from the hand-over rather than from the original touch.
         mScrollPointerId = MotionEventCompat.getPointerId(e, newIndex);
         mInitialTouchX = (int) (MotionEventCompat.getX(e, newIndex) + 0.5f);
         mInitialTouchY = (int) (MotionEventCompat.getY(e, newIndex) + 0.5f);
      }
   }
}
