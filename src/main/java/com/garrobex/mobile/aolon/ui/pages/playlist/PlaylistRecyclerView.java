/*
 * A horizontally scrolling row of video cells that keeps track of which cell sits at the page
 * center. mCenterCellPosition is the shared state. updateCenterCellPosition recomputes it from the
 * laid-out views, snapCellAtPositionToCenter sets it directly, and the next/previous scroll
 * methods shift it by one. getCenterCellVideo then reads it. When mIsCenterRow is true, snapping
 * also notifies the PlaylistAdapter and keeps the center cell's title undimmed. mIsAutoScroll
 * stays true from a code-driven scroll until a caller invokes resetAutoScroll.
 */
package com.garrobex.mobile.aolon.ui.pages.playlist;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.garrobex.mobile.aolon.model.AolOnVideo;
import com.garrobex.mobile.aolon.ui.widget.RecyclerViewWithEmptyView;
import com.garrobex.mobile.aolon.utils.Measurement;

public final class PlaylistRecyclerView extends RecyclerViewWithEmptyView {

    /**
     * Multiplies the horizontal fling velocity, so a 1000 px/s fling becomes 200 px/s.
     */
    private static final float FLING_SCALE_DOWN_FACTOR = 0.2f;

    /**
     * The last computed or requested center position. It is kept unchanged when no view is found,
     * so it serves as the fallback result.
     */
    private int mCenterCellPosition;
    private boolean mIsCenterRow;
    private boolean mIsAutoScroll = false; // indicate whether the smooth-scroll is done by code, not by gesture
    private boolean mIsVisibleToUser;

    public PlaylistRecyclerView(Context context) {
        super(context);
    }

    public PlaylistRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlaylistRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Slows the horizontal fling down by a fixed factor and suppresses vertical fling.
     */
    @Override
    public boolean fling(int velocityX, int velocityY) {
        return super.fling((int) (velocityX * FLING_SCALE_DOWN_FACTOR), 0);
    }

    /**
     * Calculate which cell is at the center.
     * 
     * @return the position of the center cell
     */
    public int updateCenterCellPosition() {
        LinearLayoutManager lm = (LinearLayoutManager) getLayoutManager();
        int firstVisiblePosition = lm.findFirstVisibleItemPosition();
        View firstVisibleView = lm.findViewByPosition(firstVisiblePosition);

        if (firstVisibleView == null) {
            // precaution: use the previous known value
            return mCenterCellPosition;
        }

        // Assumes all cells have the same width, so the left edges of the next two cells follow
        // from the first visible one. Example with width 300 and center 540, first view at x=-100:
        // the other edges are 200 and 500. Neither of the first two cells spans 540, so the else
        // branch picks first+2.
        float firstVisibleViewX = firstVisibleView.getX();
        float secondViewX = firstVisibleViewX + Measurement.getCellWidth();
        float thirdViewX = secondViewX + Measurement.getCellWidth();
        int centerX = Measurement.getHorizontalPageCenter();

        if (firstVisibleViewX <= centerX && secondViewX > centerX) {
            mCenterCellPosition = firstVisiblePosition;
        } else if (secondViewX <= centerX && thirdViewX > centerX) {
            mCenterCellPosition = firstVisiblePosition + 1;
        } else {
            mCenterCellPosition = firstVisiblePosition + 2;
        }

        return mCenterCellPosition;
    }

    /**
     * Scrolls so the given cell starts one horizontal spacing from the left edge. The dimming is
     * posted to the calling thread's looper, so it runs in a later message than the scroll
     * request.
     */
    public void snapCellAtPositionToCenter(int position) {
        mCenterCellPosition = position;
        ((PlaylistLayoutManager) getLayoutManager()).scrollToPositionWithOffset(mCenterCellPosition, Measurement.getHorizontalSpacing());

        if (mIsCenterRow) {
            RecyclerView.Adapter adapter = getAdapter();
            if (adapter != null && adapter instanceof PlaylistAdapter) {
                ((PlaylistAdapter) adapter).onCenterCellSnapped();
            }
        }

        new Handler().post(new Runnable() {

            @Override
            public void run() {
                if (mIsCenterRow) {
                    ((PlaylistLayoutManager) getLayoutManager()).dimAllCellTitlesExceptCenterCell();
                } else {
                    ((PlaylistLayoutManager) getLayoutManager()).dimAllCellTitles();
                }
            }
        });
        
    }

    /**
     * The position advances before the smooth scroll animates, so getCenterCellVideo already
     * reports the target cell during the animation.
     */
    public void scrollToNextCell() {
        mIsAutoScroll = true;
        mCenterCellPosition++;
        smoothScrollBy(Measurement.getCellWidth(), 0);
    }

    public void scrollToPreviousCell() {
        mIsAutoScroll = true;
        mCenterCellPosition--;
        smoothScrollBy(-Measurement.getCellWidth(), 0);
    }

    public boolean isAutoScroll() {
        return mIsAutoScroll;
    }

    /**
     * Callers must clear the flag themselves. Nothing in this class resets it when the scroll
     * ends.
     */
    public void resetAutoScroll() {
        mIsAutoScroll = false;
    }

    /**
     * Return the AolOnVideo object located at the center of this view.
     * 
     * @return AolOnVideo
     */
    public AolOnVideo getCenterCellVideo() {
        // Returns null when no adapter is set or the adapter is not a PlaylistAdapter.
        RecyclerView.Adapter adapter = getAdapter();
        if (adapter != null && adapter instanceof PlaylistAdapter) {
            return ((PlaylistAdapter) adapter).getVideoAtPosition(mCenterCellPosition);
        }
        return null;
    }

    /**
     * Flag to indicate whether this recycler view is the center row.
     * 
     * @param isCenterRow
     */
    public void setIsCenterRow(boolean isCenterRow) {
        this.mIsCenterRow = isCenterRow;
    }

    public boolean isCenterRow() {
        return mIsCenterRow;
    }

    /**
     * Only stored here and returned by getUserVisibleHint.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        mIsVisibleToUser = isVisibleToUser;
    }

    public boolean getUserVisibleHint() {
        return mIsVisibleToUser;
    }
}
