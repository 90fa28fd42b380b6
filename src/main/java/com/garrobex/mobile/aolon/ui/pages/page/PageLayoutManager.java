package com.garrobex.mobile.aolon.ui.pages.page;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.garrobex.mobile.aolon.R;
import com.garrobex.mobile.aolon.ui.pages.playlist.PlaylistLayoutManager;
import com.garrobex.mobile.aolon.ui.pages.playlist.PlaylistRecyclerView;
import com.garrobex.mobile.aolon.utils.Measurement;

/**
 * PageLayoutManager lays out the rows of a Page and updates the cell titles and side bars of the
 * visible rows.
 */
public class PageLayoutManager extends LinearLayoutManager {

   /**
    * Used for the status bar height and the side bar colors.
    */
   private Context mContext;

   //------------------------------------------------------------------------------------------------------------------
   // Constructors
   //------------------------------------------------------------------------------------------------------------------
   public PageLayoutManager(Context context) {
      super(context);
      mContext = context;
   }

   public PageLayoutManager(Context context, int orientation, boolean reverseLayout) {
      super(context, orientation, reverseLayout);
      mContext = context;
   }

   public PageLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      super(context, attrs, defStyleAttr, defStyleRes);
      mContext = context;
   }

   /**
    * Iterates over the visible rows of this page and accesses each row's playlist layout manager.
    * Rows that are completely visible (when the first completely visible row is above position 0)
    * keep their center cell title highlighted by invoking {@code
    * dimAllCellTitlesExceptCenterCell()}; in all other rows every cell title is dimmed by invoking
    * {@code dimAllCellTitles()}.
    */
   public void updateCellTitlesForAllRows() {
      // NO_POSITION (-1) means nothing is laid out, so there is nothing to update.
      int firstVisibleRow = findFirstVisibleItemPosition();
      if (firstVisibleRow >= 0) {
         int lastVisibleRow = findLastVisibleItemPosition();

         for (int rowId = firstVisibleRow; rowId <= lastVisibleRow; rowId++) {
            final View rowView = findViewByPosition(rowId);
            if (rowView != null) {

               final View playlistRecyclerView = rowView.findViewById(R.id.playlist_recycler_view);

               if (playlistRecyclerView != null
                  && playlistRecyclerView instanceof PlaylistRecyclerView) {
                  PlaylistRecyclerView recycler = (PlaylistRecyclerView) playlistRecyclerView;

                  // get this row's playlist layout manager.
                  final RecyclerView.LayoutManager layoutManager = recycler.getLayoutManager();

                  if (layoutManager != null && layoutManager instanceof PlaylistLayoutManager) {
                     PlaylistLayoutManager playlistLayoutManager =
                        (PlaylistLayoutManager) layoutManager;

                     final int firstCompletelyVisibleRow = findFirstCompletelyVisibleItemPosition();
                     final int lastCompletelyVisibleRow = findLastCompletelyVisibleItemPosition();

                     //check if this row is completely visible or not
                     if (firstCompletelyVisibleRow > 0 && rowId >= firstCompletelyVisibleRow
                        && rowId <= lastCompletelyVisibleRow) {
                        playlistLayoutManager.dimAllCellTitlesExceptCenterCell();
                     } else {
                        playlistLayoutManager.dimAllCellTitles();
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Iterates over the physical views of this page's visible rows and updates the side bar views
    * for each cell.
    */
   public void updateSideBarsForAllRows() {
      // A first row of -1 (nothing laid out) skips the loop below.
      final int firstVisibleRow = findFirstVisibleItemPosition();
      final int lastVisibleRow = findLastVisibleItemPosition();

      if (firstVisibleRow >= 0) {
         for (int rowId = firstVisibleRow; rowId <= lastVisibleRow; rowId++) {
            final View rowView = findViewByPosition(rowId);
            if (rowView != null) {
               final View playlistSideBarView = rowView.findViewById(R.id.playlist_side_bar);
               updateSideBarHelper(playlistSideBarView);
            }
         }
      }
   }

   /**
    * Updates the spacer weights and colors of the given side bar {@code View} according to how much
    * of its row is on screen.
    *
    * @param playlistSideBarView view which side bar should be updated.
    */
   private void updateSideBarHelper(View playlistSideBarView) {
      // A height of 0 means the view is not laid out yet, so its window location is not
      // meaningful.
      if (playlistSideBarView != null && playlistSideBarView.getHeight() > 0) {

         int[] location = new int[2];
         playlistSideBarView.getLocationInWindow(location);
         // Converts the window y to a y measured from below the status bar. The bottom bound
         // assumes the row is exactly one cell high.
         int rowBoundTop = location[1] - Measurement.getStatusBarHeight(mContext);
         int rowBoundBottom = rowBoundTop + Measurement.getCellHeight();

         // Rows entirely above or below the page are skipped.
         if (rowBoundBottom >= 0 && rowBoundTop <= Measurement.getPageHeight()) {
            final View sideBar = playlistSideBarView.findViewById(R.id.playlist_side_bar_thumb);
            final View confinedTextView =
               playlistSideBarView.findViewById(R.id.playlist_name_view);

            // Both spacers are 0 px high with a weight, so these two values split the free space
            // around the thumb and label. Fully visible gives 0:1, which keeps the thumb at the
            // top.
            float height1 = 0; // top spacer view
            float height2; // bottom spacer view
            int color;

            // side bar is fully visible
            if (rowBoundTop >= 0 && rowBoundBottom <= Measurement.getPageHeight()) {
               height2 = 1f;
               color = mContext.getResources().getColor(R.color.side_bar_color1);
               sideBar.setBackgroundColor(color);
               confinedTextView.setBackgroundColor(color);
            }
            // side bar is partially visible
            else {

               // device's top of screen is in the middle of the
               // side bar
               if (rowBoundTop < 0) {
                  // Pushes the thumb down by the hidden amount. For example, with cell 300, label
                  // 100 and top -50, the weights are 50 and 150. At top -250, height2 is -50, so
                  // the weights become 1:0 and the thumb sits at the bottom.
                  height1 = Math.abs(rowBoundTop);

                  height2 =
                     Measurement.getCellHeight() - confinedTextView.getHeight() - Math.abs(
                        rowBoundTop);

                  if (height2 < 0) {
                     height1 = 1f;
                     height2 = 0;
                  }

                  // device's bottom of screen is in the middle of the
                  // side bar
               } else {
                  // When the bottom of the screen cuts the row, the layout is the same as fully
                  // visible; only the color differs.
                  height1 = 0;
                  height2 = 1f;
               }

               // use the secondary color
               color = mContext.getResources().getColor(R.color.side_bar_color2);
               sideBar.setBackgroundColor(color);
               confinedTextView.setBackgroundColor(color);
            }

            final View start = playlistSideBarView.findViewById(R.id.playlist_side_bar_top_spacer);
            final View end = playlistSideBarView.findViewById(R.id.playlist_side_bar_bottom_spacer);
            if (start != null && end != null) {
               // Width 1 and height 0, so the weight alone sets the height.
               start.setLayoutParams(
                  new LinearLayout.LayoutParams(1, 0, height1));

               end.setLayoutParams(
                  new LinearLayout.LayoutParams(1, 0, height2));
            }
         }
      }
   }
}
