/*
 * Hosts the main screen's tabs and one shared player that floats over the current tab's centre
 * cell. Pages come from the content provider through a CursorLoader into the pager adapter, and
 * Utils.fetchPages starts at creation. The current GenericTabFragment reports snaps, settles and
 * clicks through TabFragmentHostListener. The activity decides whether to play, shows or hides the
 * overlay, and passes PlayerListener events on to watch history and reporting. mCenterVideo and
 * the container's visibility together record what is on screen. hideCenterVideo is the single path
 * that pauses and hides the player before another page, panel or screen takes over.
 */
package com.garrobex.mobile.aolon.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.garrobex.aolon.sdk.player.PlayerFragment;
import com.garrobex.aolon.sdk.player.PlayerListener;
import com.garrobex.mobile.aolon.R;
import com.garrobex.mobile.aolon.model.AolOnPlaylist;
import com.garrobex.mobile.aolon.model.AolOnPlaylistItem;
import com.garrobex.mobile.aolon.model.AolOnShow;
import com.garrobex.mobile.aolon.model.AolOnVideo;
import com.garrobex.mobile.aolon.provider.AolOnContract;
import com.garrobex.mobile.aolon.ui.info.InfoFragment;
import com.garrobex.mobile.aolon.ui.pages.GenericTabFragment;
import com.garrobex.mobile.aolon.ui.search.SearchActivity;
import com.garrobex.mobile.aolon.utils.Measurement;
import com.garrobex.mobile.aolon.utils.Utils;

/**
 * The main screen: one tab per stored page, each a page of playlist rows. The video of the centre
 * cell plays in place, in a player laid over that cell; the info panel opens over everything.
 */
public class MainActivity extends BaseActivity implements GenericTabFragment.TabFragmentHostListener,
        PlayerListener, InfoFragment.InfoFragmentHostListener, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * With autoplay the centre cell's video plays as soon as scrolling settles, and a video that
     * finishes is followed by the next one. Without it, only the cell's play button starts it.
     */
    public static boolean sAutoPlay = true;

    /**
     * Identifies the pages query with the support LoaderManager.
     */
    private static final int PAGES_LOADER_ID = 1;

    private ViewPager mViewPager;
    private MainActivityTabsPagerAdapter mPagerAdapter;
    /**
     * The frame holding the player. Its visibility, checked together with mCenterVideo, decides
     * whether a request is a repeat.
     */
    private View mCenterVideoContainer;
    /** The video laid over the centre cell, or null while the cell shows. */
    private AolOnVideo mCenterVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The adapter starts without a cursor; tabs appear once onLoadFinished swaps the stored
        // pages in.
        mPagerAdapter = new MainActivityTabsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setAdapter(mPagerAdapter);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The video of the page left behind stops; the new page's centre video takes over.
                hideCenterVideo();
                GenericTabFragment tab = getCurrentGenericTab();
                if (tab != null) {
                    tab.playVideoAtCenter(false);
                }
            }
        });

        // The player covers the centre cell exactly: the cell is snapped one spacing from the
        // page's left and top edges.
        mCenterVideoContainer = findViewById(R.id.center_video_container);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Measurement.getCellWidth(),
                Measurement.getCellHeight());
        params.leftMargin = Measurement.getHorizontalSpacing();
        params.topMargin = Measurement.getVerticalSpacing();
        mCenterVideoContainer.setLayoutParams(params);
        // The fragment is looked up by id and may be null here. When present it takes the cell
        // size too, so the player fills the overlay.
        AolOnVideoFragment videoFragment = getAolOnVideoFragment();
        if (videoFragment != null) {
            videoFragment.updateSize(Measurement.getCellWidth(), Measurement.getCellHeight());
        }

        // The loader supplies the stored pages, and the tabs change only when it delivers a cursor
        // to onLoadFinished; Utils.fetchPages runs after it is set up.
        getSupportLoaderManager().initLoader(PAGES_LOADER_ID, null, this);
        Utils.fetchPages(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_search) {
            startActivity(new Intent(this, SearchActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /*
     * Pages
     */

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Returns every column of every page, ordered by page_order so the tab positions follow
        // the stored order.
        return new CursorLoader(this, AolOnContract.Page.CONTENT_URI, null, null, null, "page_order");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The loader owns the cursor and closes the one it replaces, so none is closed here.
        mPagerAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Null drops the adapter's reference once the loader's cursor is no longer valid.
        mPagerAdapter.swapCursor(null);
    }

    /*
     * GenericTabFragment.TabFragmentHostListener
     */

    @Override
    public void onMovieCellClicked(AolOnVideo video) {
        // A movie plays alone.
        openVideoScreen(video, null);
    }

    @Override
    public void onShowCellClicked(AolOnShow show) {
        // The overlay is paused and hidden first so it does not play behind the panel. The panel
        // goes on the back stack, so Back removes it.
        pauseCenterVideo();
        InfoFragment infoFragment = new InfoFragment();
        Bundle args = new Bundle();
        args.putString("show_id", show.id);
        args.putString("page_id", getCurrentPageId());
        infoFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.info_fragment_container, infoFragment, "info_fragment_tag")
                .addToBackStack(InfoFragment.INFO_FRAGMENT_BACK_STACK_NAME)
                .commit();
    }

    @Override
    public void onVideoCellClicked(AolOnVideo video) {
        // The row is rebuilt from the provider by the page and playlist ids the video carries, so
        // the video screen gets the same row as its playlist.
        openVideoScreen(video, getRowPlaylist(video.pageId, video.playlistId));
    }

    @Override
    public void playCenterVideo(AolOnVideo video, boolean isUserClick) {
        // Without autoplay only a click starts a video. The video already playing is not
        // restarted, since a row and its page both report the same settle.
        if (video == null || (!sAutoPlay && !isUserClick)) {
            return;
        }
        // An equal id with a hidden container, as after hideCenterVideo, fails this check, so the
        // same video plays again.
        if (mCenterVideo != null && TextUtils.equals(mCenterVideo.id, video.id)
                && mCenterVideoContainer.getVisibility() == View.VISIBLE) {
            return;
        }
        // With no video fragment nothing changes, mCenterVideo included, so a later request can
        // try again.
        AolOnVideoFragment videoFragment = getAolOnVideoFragment();
        if (videoFragment != null) {
            mCenterVideo = video;
            mCenterVideoContainer.setVisibility(View.VISIBLE);
            initStreamingTag();
            // In the middle of an endless row: both next and previous are offered.
            videoFragment.playVideo(video, true, 0);
        }
    }

    @Override
    public void pauseCenterVideo() {
        // mCenterVideo is not cleared, so it keeps the last video shown; only the hidden container
        // marks that nothing plays.
        hideCenterVideo();
    }

    @Override
    public void onCenterCellScrollSettled(boolean playCenterVideo) {
        // A scroll made by the player's next or previous plays the new centre cell as a click
        // would; with autoplay the row has already started it.
        GenericTabFragment tab = getCurrentGenericTab();
        if (playCenterVideo && !sAutoPlay && tab != null) {
            tab.playVideoAtCenter(true);
        }
    }

    @Override
    public void collapsedCenterVideo() {
        hideCenterVideo();
    }

    @Override
    public void onCenterRowSnapped(String centerRowPlaylistTitle, boolean isPageVisibleToUser, String pageId) {
        // The centre video follows once the centre row's cells are in place (onCenterCellSnapped).
    }

    @Override
    public void onCenterRowScrollSettled() {
        // The tab has already asked for its new centre video.
    }

    @Override
    public void onCenterCellSnapped() {
        // This is where the centre video starts after a row snap. false marks it as no click, so
        // it plays only with autoplay.
        GenericTabFragment tab = getCurrentGenericTab();
        if (tab != null) {
            tab.playVideoAtCenter(false);
        }
    }

    /*
     * PlayerListener
     */

    @Override
    public void onPlayerFragmentReady() {
        // The player can become ready after the tab has settled, so the centre video is asked for
        // again; a repeat is ignored in playCenterVideo.
        GenericTabFragment tab = getCurrentGenericTab();
        if (tab != null) {
            tab.playVideoAtCenter(false);
        }
    }

    @Override
    public void onVideoStarted(String videoId, int currentPosition) {
        // History gets the position on start and on pause with finished false; on finish it gets
        // the duration with true.
        Utils.postHistory(getApplicationContext(), videoId, currentPosition, false);
        // Reporting uses the activity's own record, which carries the page and playlist ids that
        // the player's video id lacks.
        if (mCenterVideo != null) {
            reportVideoStart(mCenterVideo.id, mCenterVideo.playlistId, mCenterVideo.pageId);
        }
    }

    @Override
    public void onVideoPaused(String videoId, int currentPosition) {
        Utils.postHistory(getApplicationContext(), videoId, currentPosition, false);
        reportVideoStop();
    }

    @Override
    public void onVideoFinished(String videoId, int duration) {
        Utils.postHistory(getApplicationContext(), videoId, duration, true);
        reportVideoStop();
        GenericTabFragment tab = getCurrentGenericTab();
        // With autoplay the centre row moves on by one cell; without it the row stays on the
        // finished video.
        if (sAutoPlay && tab != null) {
            tab.centerRowScrollToNextItem();
        }
    }

    @Override
    public void onAdPaused() {
        reportAdStop();
    }

    @Override
    public void onAdFinished() {
        reportAdStop();
    }

    @Override
    public void onAdStarted() {
        reportAdStart();
    }

    @Override
    public void onExpandScreen() {
    }

    @Override
    public void onCollapseScreen() {
    }

    @Override
    public void onSkipToNext(String videoId, PlayerFragment player, boolean autoFinished) {
        // The player has no playlist here (autoFinished is false): the centre row moves instead.
        GenericTabFragment tab = getCurrentGenericTab();
        if (!autoFinished && tab != null) {
            tab.centerRowScrollToNextItem();
        }
    }

    @Override
    public void onSkipToPrevious(String videoId, PlayerFragment player, boolean autoFinished) {
        GenericTabFragment tab = getCurrentGenericTab();
        // Follows the same rule as onSkipToNext, moving the row backwards.
        if (!autoFinished && tab != null) {
            tab.centerRowScrollToPreviousItem();
        }
    }

    @Override
    public void onShowMediaController() {
        AolOnVideoFragment videoFragment = getAolOnVideoFragment();
        if (videoFragment != null) {
            // The top bar follows the media controller, so the two show and hide together.
            videoFragment.showTopBar();
        }
    }

    @Override
    public void onHideMediaController() {
        AolOnVideoFragment videoFragment = getAolOnVideoFragment();
        if (videoFragment != null) {
            videoFragment.hideTopBar();
        }
    }

    @Override
    public int getPlayerWidth() {
        // The player is sized like the cell, matching the overlay laid out in onCreate.
        return Measurement.getCellWidth();
    }

    @Override
    public int getPlayerHeight() {
        return Measurement.getCellHeight();
    }

    @Override
    public boolean isAdDisabled() {
        return false;
    }

    /*
     * InfoFragment.InfoFragmentHostListener
     */

    @Override
    public void onLaunchVideoActivityFromInfoView(AolOnVideo video, AolOnPlaylist selectedSeason) {
        // The season chosen in the panel becomes the video screen's playlist.
        openVideoScreen(video, selectedSeason);
    }

    @Override
    public void onInfoFragmentBackPressed() {
    }

    private void openVideoScreen(AolOnVideo video, AolOnPlaylist playlist) {
        // The overlay is hidden first so it does not keep playing behind the new screen. A null
        // playlist, as for movies, is sent as a null extra.
        hideCenterVideo();
        Intent intent = new Intent(this, VideoActivity.class);
        intent.putExtra("video_abridge", video);
        intent.putExtra("page_id", getCurrentPageId());
        intent.putExtra("page_name", mPagerAdapter.getPageTitle(mViewPager.getCurrentItem()));
        intent.putExtra("playlist", playlist);
        startActivity(intent);
    }

    /**
     * The stored row as a playlist of its videos and shows, in their order.
     */
    private AolOnPlaylist getRowPlaylist(String pageId, String playlistId) {
        // Only the id is set; name, type and seasonNumber stay unset.
        AolOnPlaylist playlist = new AolOnPlaylist();
        playlist.id = playlistId;
        Cursor c = getContentResolver().query(AolOnContract.PlayListItem.CONTENT_URI, null,
                "playlist_item_page_id=? AND playlist_item_playlist_id=?", new String[]{pageId, playlistId}, null);
        // A null cursor gives a null playlist, not an empty one.
        if (c == null) {
            return null;
        }
        // The array is sized from the row count, so with no rows it is empty rather than null.
        playlist.items = new AolOnPlaylistItem[c.getCount()];
        while (c.moveToNext()) {
            AolOnPlaylistItem item;
            // Any type other than "SHOW", null included, builds a video, and only videos get the
            // abridged fields and the page and playlist ids.
            if (TextUtils.equals(c.getString(c.getColumnIndexOrThrow("playlist_item_type")), "SHOW")) {
                item = new AolOnShow();
            } else {
                AolOnVideo video = new AolOnVideo();
                video.videoType = c.getString(c.getColumnIndexOrThrow("playlist_item_video_type"));
                video.duration = c.getInt(c.getColumnIndexOrThrow("playlist_item_duration"));
                video.favorited = c.getInt(c.getColumnIndexOrThrow("playlist_item_favorited")) > 0;
                video.pageId = pageId;
                video.playlistId = playlistId;
                item = video;
            }
            item.id = c.getString(c.getColumnIndexOrThrow("playlist_item_id"));
            item.itemType = c.getString(c.getColumnIndexOrThrow("playlist_item_type"));
            item.title = c.getString(c.getColumnIndexOrThrow("playlist_item_title"));
            item.context = c.getString(c.getColumnIndexOrThrow("playlist_item_context"));
            item.shareUrl = c.getString(c.getColumnIndexOrThrow("playlist_item_share_url"));
            // Indexing by cursor position keeps each item at its row: row 3 fills items[3], in the
            // cursor's order.
            playlist.items[c.getPosition()] = item;
        }
        // Closed here because this cursor comes from a direct query, not from a loader.
        c.close();
        return playlist;
    }

    private void hideCenterVideo() {
        AolOnVideoFragment videoFragment = getAolOnVideoFragment();
        // If the player fragment does not exist yet, only the container is hidden.
        if (videoFragment != null && videoFragment.getPlayerFragment() != null) {
            videoFragment.getPlayerFragment().pauseVideo();
        }
        mCenterVideoContainer.setVisibility(View.GONE);
    }

    private String getCurrentPageId() {
        Fragment f = mPagerAdapter.getFragment(mViewPager.getCurrentItem());
        // Every tab fragment must carry arguments, since they are read without a check; the result
        // is null while the adapter has no fragment at the position.
        return f != null ? f.getArguments().getString("page_id") : null;
    }

    /**
     * Null while the current page is not a generic one (the movies grid has no centre video).
     */
    private GenericTabFragment getCurrentGenericTab() {
        Fragment f = mPagerAdapter.getFragment(mViewPager.getCurrentItem());
        // isAdded rules out a fragment that exists but is not attached, so callers never drive a
        // detached tab.
        return f instanceof GenericTabFragment && f.isAdded() ? (GenericTabFragment) f : null;
    }

    private AolOnVideoFragment getAolOnVideoFragment() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.video_layers_fragment);
        // Null when no fragment with that id exists or it is of another type; every caller checks
        // for this.
        return f instanceof AolOnVideoFragment ? (AolOnVideoFragment) f : null;
    }
}
