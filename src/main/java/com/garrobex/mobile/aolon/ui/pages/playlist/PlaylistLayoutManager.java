/*
 * Lays cells out like LinearLayoutManager and adds two passes over the cells now laid out, which
 * set the visibility of each cell's title TextView. dimAllCellTitles hides every visible title.
 * dimAllCellTitlesExceptCenterCell shows the titles of completely visible cells and hides the
 * rest. RowViewHolder calls one of them once a row's scroll has settled, choosing by whether the
 * row is the center row.
 */
package com.garrobex.mobile.aolon.ui.pages.playlist;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garrobex.mobile.aolon.R;

/**
 * LayoutManager that displays a list of cells and can hide the titles of the cells
 * that are not in the center of the RecyclerView.
 *
 */
public class PlaylistLayoutManager extends LinearLayoutManager {

    private Context mContext;

    public PlaylistLayoutManager(Context context) {
        super(context);
        mContext = context;
    }

    public PlaylistLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        mContext = context;
    }

    public PlaylistLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
    }

    public void dimAllCellTitles() {
        int firstItemPos = findFirstVisibleItemPosition();
        // findFirstVisibleItemPosition gives -1 when no cell is laid out, so an empty row skips
        // the loop.
        if (firstItemPos >= 0) {
            int lastItemPos = findLastVisibleItemPosition();

            for (int i = firstItemPos; i <= lastItemPos; i++) {
                View itemView = findViewByPosition(i);
                if (itemView != null) {
                    View titleTextView = itemView.findViewById(R.id.title_view);
                    // Only a TextView with the title id is hidden; cells without one are left
                    // alone.
                    if (titleTextView != null && titleTextView instanceof TextView) {
                        titleTextView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    public void dimAllCellTitlesExceptCenterCell() {
        int firstItemPos = findFirstVisibleItemPosition();
        if (firstItemPos >= 0) {
            int lastItemPos = findLastVisibleItemPosition();

            for (int i = firstItemPos; i <= lastItemPos; i++) {
                View itemView = findViewByPosition(i);
                if (itemView != null) {
                    View titleTextView = itemView.findViewById(R.id.title_view);
                    if (titleTextView != null && titleTextView instanceof TextView) {
                        // Both bounds are recomputed for each cell, but nothing in the loop
                        // changes the layout, so they are the same on every pass.
                        int firstCompletelyVisibleItemPos = findFirstCompletelyVisibleItemPosition();
                        int lastCompletelyVisibleItemPos = findLastCompletelyVisibleItemPosition();

                        // Titles show only for completely visible cells, and only when the first
                        // completely visible position is above 0; a value of 0 or -1 hides every
                        // title. Example: visible 9..13 and completely visible 10..12 show the
                        // titles of 10, 11 and 12 and hide those of 9 and 13.
                        if (firstCompletelyVisibleItemPos > 0 && i >= firstCompletelyVisibleItemPos && i <= lastCompletelyVisibleItemPos) {
                            titleTextView.setVisibility(View.VISIBLE);
                        } else {
                            titleTextView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }
}
