/*
 * Shows one page's playlists as rows in a vertically scrolling PageRecyclerView. The rows are
 * loaded by page id through a CursorLoader, and cell clicks and center-video playback are handed
 * to the hosting activity. When a drag or fling ends, the scroll listener snaps the row nearest
 * the center into place, and only after that snap settles does it start the center video and
 * refresh the cell titles. The host must implement TabFragmentHostListener; it is captured in
 * onAttach and passed on to the PageAdapter. onCreateView builds the view and onActivityCreated
 * wires the layout manager, adapter and loader, so the other methods assume both have run.
 */
package com.garrobex.mobile.aolon.ui.pages;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garrobex.mobile.aolon.R;
import com.garrobex.mobile.aolon.model.AolOnPlaylist;
import com.garrobex.mobile.aolon.model.AolOnShow;
import com.garrobex.mobile.aolon.model.AolOnVideo;
import com.garrobex.mobile.aolon.provider.AolOnContract;
import com.garrobex.mobile.aolon.ui.pages.page.PageAdapter;
import com.garrobex.mobile.aolon.ui.pages.page.PageLayoutManager;
import com.garrobex.mobile.aolon.ui.pages.page.PageRecyclerView;
import com.garrobex.mobile.aolon.utils.Measurement;

public class GenericTabFragment extends BaseTabFragment {
    /**
     * Callbacks the host activity receives for cell clicks, center video play and pause, and row
     * snapping and settling; onAttach refuses any activity that does not implement it.
     */
    public interface TabFragmentHostListener {
        void onMovieCellClicked(AolOnVideo video);
        void onShowCellClicked(AolOnShow show);
        void onVideoCellClicked(AolOnVideo video);

        void playCenterVideo(AolOnVideo video, boolean isUserClick);
        void pauseCenterVideo();
        /**
         * Called when scroll stops.
         */
        void onCenterCellScrollSettled(boolean playCenterVideo);
        void collapsedCenterVideo();

        void onCenterRowSnapped(String centerRowPlaylistTitle, boolean isPageVisibleToUser, String pageId);
        void onCenterRowScrollSettled();
        void onCenterCellSnapped();
    }

    private PageRecyclerView mPageRecyclerView;

    private PageAdapter mPageAdapter;

    /**
     * Set once in onAttach to the activity itself; every use is still null-checked.
     */
    private TabFragmentHostListener mCallback;

    private View mEmptyView;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The cast failure is rethrown with a message naming the activity, so a host that does not
        // implement the listener fails at attach time rather than at the first callback.
        try {
            mCallback = (TabFragmentHostListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement TabFragmentHostListener");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The hint can arrive before onCreateView has built the view; onActivityCreated copies it
        // over later in that case.
        if(mPageRecyclerView != null) {
            mPageRecyclerView.setUserVisibleHint(isVisibleToUser);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tab_generic, container, false);

        mPageRecyclerView = (PageRecyclerView)rootView.findViewById(R.id.page_recycler_view);
        // Clearing first leaves this listener as the only one reacting to scroll events.
        mPageRecyclerView.clearOnScrollListeners();
        mPageRecyclerView.setItemViewCacheSize(1); // keep a single row cached
        mPageRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // true while a programmatic snap scroll is running
            private boolean mSnapSettling = false;
            // An idle state while mSnapSettling is set marks the end of our own snap scroll, so
            // the code settles instead of snapping again; any other idle state follows a user drag
            // or fling and triggers a snap.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // ignore state changes of pages that are not attached
                if(recyclerView.isAttachedToWindow()) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (mSnapSettling) {
                            mSnapSettling = false;
                            onScrollSettled(mPageRecyclerView.getUserVisibleHint());
                        } else {
                            /*
                                This part programmatically snaps the recycler view just across the offset from center row
                             */
                            LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();

                            int firstVisibleViewPosition = lm.findFirstVisibleItemPosition();
                            View child = lm.findViewByPosition(firstVisibleViewPosition);
                            if (child != null) {
                                // Top offset of the first visible row, negative when it is partly
                                // scrolled off the top.
                                float deltaY = child.getY();
                                int centerRowPosition = mPageRecyclerView.updateCenterRowPosition();
                                // Example: first visible position 10, center row 11, cell height
                                // 300, vertical spacing 20 and deltaY -120 give 1*300 - 20 - 120 =
                                // 160 pixels to scroll down.
                                int scrollby = (centerRowPosition - firstVisibleViewPosition) * Measurement.getCellHeight() - Measurement.getVerticalSpacing() + (int) deltaY;
                                // A zero scroll would not move the view, so no later idle state
                                // would arrive to finish the snap; settling directly covers that
                                // case.
                                if (scrollby != 0) {
                                    mSnapSettling = true;
                                    recyclerView.smoothScrollBy(0, scrollby);
                                } else {
                                    onScrollSettled(mPageRecyclerView.getUserVisibleHint());
                                }
                            }
                        }
                    } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        // pause the center video as soon as the user starts dragging
                        if(mCallback!=null){
                            mCallback.pauseCenterVideo();
                        }
                        // A drag during a snap cancels it, so the next idle state snaps again
                        // instead of settling.
                        if (mSnapSettling) {
                            mSnapSettling = false;
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // update side bars of the rendered rows
                if(mPageRecyclerView.getLayoutManager()!=null && mPageRecyclerView.getLayoutManager() instanceof PageLayoutManager)
                    ((PageLayoutManager) mPageRecyclerView.getLayoutManager()).updateSideBarsForAllRows();
            }

            // The recycler view is told first, and playback starts only if the page was visible
            // when the scroll settled. The host is then notified, and the titles are refreshed
            // last.
            private void onScrollSettled(boolean userVisibleHintWhenScrollSettled){
                mPageRecyclerView.onPageVerticalScrollSettled();
                if(userVisibleHintWhenScrollSettled) {
                    playVideoAtCenter(false);
                }

                if(mCallback!=null) {
                    mCallback.onCenterRowScrollSettled();
                }

                if(mPageRecyclerView.getLayoutManager() !=null && mPageRecyclerView.getLayoutManager() instanceof PageLayoutManager)
                    ((PageLayoutManager) mPageRecyclerView.getLayoutManager()).updateCellTitlesForAllRows();
            }
        });
        mEmptyView = rootView.findViewById(R.id.page_recycler_view_empty_view);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list is pinned to the page size from Measurement, which is what makes
        // setHasFixedSize(true) valid here.
        mPageRecyclerView.setLayoutManager(new PageLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        mPageRecyclerView.setLayoutParams(new FrameLayout.LayoutParams(Measurement.getPageWidth(), Measurement.getPageHeight()));
        mPageRecyclerView.setHasFixedSize(true);

        // The adapter starts with no cursor; onLoadFinished supplies the playlists later.
        mPageAdapter = new PageAdapter(null, getActivity().getApplicationContext(), mCallback,getLoaderManager());
        mPageRecyclerView.setAdapter(mPageAdapter);
        // Copies a visibility hint that may have arrived before the view existed.
        mPageRecyclerView.setUserVisibleHint(getUserVisibleHint());
        mPageRecyclerView.setEmptyView(mEmptyView);

        // LoaderId returns the same id for the same page id, so onCreateLoader, onLoadFinished and
        // onLoaderReset all recognise this loader.
        getLoaderManager().initLoader(LoaderId.getIdForLoadPlaylistsInfoOfPage(mPageId), null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Any id other than this page's playlist loader gets null.
        CursorLoader loader = null;
        if(id == LoaderId.getIdForLoadPlaylistsInfoOfPage(mPageId)) {
            String select = "playlist_page_id=?";
            String[] selectionArgs = new String[1];
            selectionArgs[0] = mPageId;
            loader = new CursorLoader(getActivity().getApplicationContext(),
                    AolOnContract.Playlist.CONTENT_URI,
                    null,
                    select,
                    selectionArgs,
                    null
            );
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // An empty or missing cursor is ignored, so the adapter keeps whatever cursor it had.
        if(loader!=null && loader.getId() == LoaderId.getIdForLoadPlaylistsInfoOfPage(mPageId) && data!=null && data.getCount()!=0) {
            mPageAdapter.swapCursor(data);

            if(data!=null && data.getCount()>0) {
                // start near the middle of the virtually endless row list, aligned to the first playlist
                int midPos = (Integer.MAX_VALUE/2/data.getCount())*data.getCount();
                mPageRecyclerView.snapRowAtPositionToCenter(midPos);
                if(mCallback !=null) {
                    // The second argument is true only when the fragment's arguments carry
                    // position 0.
                    mCallback.onCenterRowSnapped(data.getString(data.getColumnIndexOrThrow("playlist_name")), getArguments()!=null && getArguments().getInt("position") == 0, mPageId);
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor when the loader resets so rows stop reading from it.
        if(loader!=null && loader.getId() == LoaderId.getIdForLoadPlaylistsInfoOfPage(mPageId) && mPageAdapter!=null )
            mPageAdapter.swapCursor(null);
    }

    /**
     * playVideoAtCenter
     *
     * @param manualClickToPlay click on play button would result in "true"
     */
    public boolean playVideoAtCenter(boolean manualClickToPlay){
        // Returns true only when a host is attached and the center row has a video at its center
        // cell.
        if(mCallback!=null) {
            AolOnVideo centerVideo = mPageRecyclerView.getCenterCellVideoAtCenterRow();
            if (centerVideo!=null){
                mCallback.playCenterVideo(centerVideo, manualClickToPlay);
                return true;
            }
        }

        return false;
    }

    public void centerRowScrollToNextItem(){
        if(mPageRecyclerView!=null){
            mPageRecyclerView.centerRowScrollToNextCell();
        }
    }

    public void centerRowScrollToPreviousItem(){
        if(mPageRecyclerView!=null){
            mPageRecyclerView.centerRowScrollToPreviousCell();
        }
    }

    /**
     * Unlike the scroll helpers, these two need onCreateView and onActivityCreated to have run.
     */
    public AolOnVideo getVideoAtCenter(){ return mPageRecyclerView.getCenterCellVideoAtCenterRow(); }
    public AolOnPlaylist getCenterRow(){ return mPageAdapter.getCenterRow();}
}
