/*
 * Drives the main screen under Robolectric against a StandInServer, checking the tabs, row and
 * cell snapping, centre-video playback, what a tapped cell opens, the movies grid and the
 * no-connection screen. Each test gets a fresh server in setUp and must call openMainScreen before
 * any helper, because the helpers read mMain and mPager. The helpers find the centre row and
 * centre cell by exact position: one vertical spacing from the page top, and one horizontal
 * spacing from the row's left. A row or cell that is still scrolling therefore matches nothing,
 * and most checks wait on these helpers through until and pass.
 */
package com.garrobex.mobile.aolon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Device.pass;
import static testsupport.Device.until;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.garrobex.aolon.sdk.player.PlayerFragment;
import com.garrobex.mobile.aolon.R;
import com.garrobex.mobile.aolon.model.AolOnPlaylist;
import com.garrobex.mobile.aolon.model.AolOnVideo;
import com.garrobex.mobile.aolon.provider.AolOnContract;
import com.garrobex.mobile.aolon.ui.info.InfoFragment;
import com.garrobex.mobile.aolon.ui.search.SearchActivity;
import com.garrobex.mobile.aolon.utils.Measurement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;

import standin.server.StandInServer;
import testsupport.Device;

/** The main screen as the start command shows it: native graphics, in touch mode. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * Created for each test and stopped in tearDown; infoRequests reads the requests it has
     * logged.
     */
    private StandInServer mServer;
    /**
     * Set only by openMainScreen, so it stays null in a test until that has run.
     */
    private MainActivity mMain;
    private ViewPager mPager;

    @Before
    public void setUp() throws Exception {
        mServer = StandInServer.start(0);
        // Gives the device no Play services, as the start command's device has.
        Device.withoutPlayServices();
    }

    @After
    public void tearDown() {
        // sAutoPlay is static, so it outlives the activity; without this reset, a test that turns
        // autoplay off would leave it off for the tests after it.
        MainActivity.sAutoPlay = true;
        mServer.stop();
    }

    /** Opens the main screen and waits until the first page's rows and the centre row's cells show. */
    private void openMainScreen() throws Exception {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // on return.
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.showSurfaces(mMain.getWindow().getDecorView());
        mPager = (ViewPager) mMain.findViewById(R.id.view_pager);
        // The conditions are ordered so that page() is known to be non-null before centreRow()
        // runs, and centreRow() before centreCells(); each later helper dereferences the earlier
        // one's result without checking it.
        until(() -> page() != null && page().getChildCount() > 0 && centreRow() != null && centreCells().getChildCount() > 0);
    }

    /** The rows of the page that the pager shows. */
    private RecyclerView page() {
        // The list can hold null entries, hence the null check. The user-visible hint separates
        // the page the pager shows from other tab fragments that also have a rows view.
        for (Fragment tab : mMain.getSupportFragmentManager().getFragments()) {
            if (tab != null && tab.getUserVisibleHint() && tab.getView() != null && tab.getView().findViewById(R.id.page_recycler_view) != null) {
                return (RecyclerView) tab.getView().findViewById(R.id.page_recycler_view);
            }
        }
        // Null until a shown tab has laid out its rows view, for example just after setup or a
        // page switch; callers wait on it.
        return null;
    }

    /** The row that sits one vertical spacing below the page top. */
    private View centreRow() {
        // page() must be non-null here. y is truncated to int and compared for equality: with a
        // spacing of 100, a row at 100.4 matches and one at 99.9 does not. A row part way through
        // a snap therefore returns null.
        for (int i = 0; i < page().getChildCount(); i++) {
            if ((int) page().getChildAt(i).getY() == Measurement.getVerticalSpacing()) {
                return page().getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Throws when no row is centred, so callers check centreRow() first.
     */
    private RecyclerView centreCells() {
        return (RecyclerView) centreRow().findViewById(R.id.playlist_recycler_view);
    }

    /** The centre row's cell that sits one horizontal spacing from the left. */
    private View centreCell() {
        RecyclerView cells = centreCells();
        // Uses the same exact-position rule as centreRow, on x, so it returns null while the row
        // is still scrolling sideways.
        for (int i = 0; i < cells.getChildCount(); i++) {
            if ((int) cells.getChildAt(i).getX() == Measurement.getHorizontalSpacing()) {
                return cells.getChildAt(i);
            }
        }
        return null;
    }

    private String rowName(View row) {
        return ((TextView) row.findViewById(R.id.playlist_name_view)).getText().toString();
    }

    private int sideBarColour(View row) {
        // Assumes the thumb's background is a plain colour drawable; any other drawable type
        // throws ClassCastException.
        return ((android.graphics.drawable.ColorDrawable) row.findViewById(R.id.playlist_side_bar_thumb).getBackground()).getColor();
    }

    private boolean centreVideoShows() {
        // Reports only whether the container is visible, not whether the player is playing; tests
        // pair it with player().isPlaying().
        return mMain.findViewById(R.id.center_video_container).getVisibility() == View.VISIBLE;
    }

    private PlayerFragment player() {
        // The player sits inside the fragment in video_layers_fragment, not directly in the
        // activity.
        return ((AolOnVideoFragment) mMain.getSupportFragmentManager().findFragmentById(R.id.video_layers_fragment)).getPlayerFragment();
    }

    private int infoRequests(String videoId) {
        // Counts the info requests the server logged for one video; tests expect exactly 1, so an
        // info request sent twice fails them.
        return mServer.requests("/api.5min.com/video/" + videoId + "/info.json").size();
    }

    private void drag(View view, int dy) {
        // The gesture uses one down time t and event times t, t+10, ..., t+50 ms.
        long t = SystemClock.uptimeMillis();
        int x = view.getWidth() / 2;
        int y = view.getHeight() / 2;
        // Pressed at the view's centre.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves, each a fifth of dy further: with dy 200, y goes centre+40, +80, ... +200. No
        // ACTION_UP is sent, so the gesture stays open until the caller ends it.
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 5, 0));
        }
    }

    @Test
    public void pagesBecomeTabsAndPlaylistsEndlessSnappedRows() throws Exception {
        openMainScreen();
        TabLayout tabs = (TabLayout) mMain.findViewById(R.id.tabs);
        // Four tabs, with Featured at index 0 and Channels at index 3.
        assertEquals(4, tabs.getTabCount());
        assertEquals("Featured", tabs.getTabAt(0).getText());
        assertEquals("Channels", tabs.getTabAt(3).getText());

        // the first playlist is the centre row and its first item the centre cell; the titles of
        // the other rows are dimmed
        assertEquals("TOP PICKS", rowName(centreRow()));
        // Cell titles can be bound after the rows appear, so this waits instead of asserting
        // straight away.
        until(() -> centreCell() != null && ((TextView) centreCell().findViewById(R.id.title_view)).getText().equals("City Lights"));
        assertEquals(View.VISIBLE, centreCell().findViewById(R.id.title_view).getVisibility());
        // The row below is the next child in the page's layout order.
        View rowBelow = page().getChildAt(page().indexOfChild(centreRow()) + 1);
        RecyclerView cellsBelow = (RecyclerView) rowBelow.findViewById(R.id.playlist_recycler_view);
        assertEquals(View.GONE, cellsBelow.getChildAt(1).findViewById(R.id.title_view).getVisibility());
        // the page lies below the status bar with the bars over its top: the centre row is in the
        // middle of the screen
        int[] row = new int[2];
        int[] content = new int[2];
        centreRow().getLocationInWindow(row);
        mMain.findViewById(android.R.id.content).getLocationInWindow(content);
        // The row's top relative to the content view, plus half a cell height, gives the row's
        // middle, which must match the page centre within 1 pixel. With a cell height of 201, for
        // example, the integer half is 100.
        assertEquals(Measurement.getVerticalPageCenter(), row[1] - content[1] + Measurement.getCellHeight() / 2, 1);

        // a row dragged to the left (beside the centre video) snaps the next cell to the centre
        Device.swipe(centreRow().findViewById(R.id.playlist_side_bar), -Measurement.getCellWidth() * 2 / 3, 0);
        pass(Duration.ofSeconds(2));
        // The pager stays on page 0, so the sideways gesture went to the row and not to the
        // ViewPager.
        assertEquals(0, mPager.getCurrentItem());
        until(() -> centreCell() != null && ((TextView) centreCell().findViewById(R.id.title_view)).getText().equals("Mountain Air"));

        // a scroll that stops between rows snaps the nearest row to the centre
        page().smoothScrollBy(0, Measurement.getCellHeight() - 20);
        pass(Duration.ofSeconds(2));
        // Waits for the name to change before asserting the exact name, because the snap takes a
        // variable time.
        until(() -> centreRow() != null && !rowName(centreRow()).equals("TOP PICKS"));
        assertEquals("CITY LIFE", rowName(centreRow()));
        // a side bar in full view has the first colour; one cut by the screen's edge the second
        int full = mMain.getResources().getColor(R.color.side_bar_color1);
        int cut = mMain.getResources().getColor(R.color.side_bar_color2);
        assertEquals(full, sideBarColour(centreRow()));
        // Child 0 is the topmost attached row, which the screen's top edge cuts after the scroll.
        assertEquals(cut, sideBarColour(page().getChildAt(0)));

        // thumbnails load through the app's Picasso over OkHttp, with its disk cache
        until(() -> new File(RuntimeEnvironment.getApplication().getCacheDir(), "AolOnAppOkHttpCache/journal").exists());

        // the search action opens the search screen
        mMain.onOptionsItemSelected(new RoboMenuItem(R.id.menu_search));
        // Robolectric records started activities instead of running them; getNextStartedActivity
        // takes the oldest recorded one.
        assertEquals(SearchActivity.class.getName(), shadowOf(mMain).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reorderedPagesShowTheirOwnPlaylistsUnderTheirTabs() throws Exception {
        openMainScreen();
        assertEquals("TOP PICKS", rowName(centreRow()));
        // the pages are stored again, the channels page now first
        ContentValues first = new ContentValues();
        // Only the channels page's page_order changes, and it changes through the content
        // provider. The open screen has to pick this up without being reopened.
        first.put("page_order", 0);
        mMain.getContentResolver().update(AolOnContract.Page.CONTENT_URI, first, "page_id=?", new String[]{"channels"});
        TabLayout tabs = (TabLayout) mMain.findViewById(R.id.tabs);
        until(() -> tabs.getTabAt(0).getText().equals("Channels"));
        until(() -> page() != null && centreRow() != null && rowName(centreRow()).equals("CITY LIFE"));
        // The pager keeps index 0, which now holds the channels page, so its centre row is CITY
        // LIFE.
        assertEquals(0, mPager.getCurrentItem());
    }

    @Test
    public void theCentreVideoPlaysWhenScrollingSettlesAndPausesOnDrag() throws Exception {
        openMainScreen();
        until(() -> centreVideoShows() && player().isPlaying());
        // Exactly one info request for the first cell's video: autoplay must not fetch it twice.
        assertEquals(1, infoRequests("518000001"));

        // The drag is left open, with no up event. While it lasts, the centre video must be hidden
        // and paused.
        drag(page(), 200);
        assertFalse(centreVideoShows());
        assertFalse(player().isPlaying());

        // the player's next moves the centre row by one cell, whose video plays next
        page().dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
        pass(Duration.ofSeconds(2));
        until(() -> centreVideoShows() && player().isPlaying());
        String before = ((TextView) centreCell().findViewById(R.id.title_view)).getText().toString();
        // The controller is shown, and given 100 ms to lay out, so that Device.tap hits
        // next_button where it is drawn.
        player().showMediaController();
        pass(Duration.ofMillis(100));
        Device.tap(mMain.findViewById(R.id.next_button));
        pass(Duration.ofSeconds(2));
        // Success means playback resumed on a centre cell whose title differs from the one
        // recorded before.
        until(() -> player().isPlaying() && !((TextView) centreCell().findViewById(R.id.title_view)).getText().equals(before));
    }

    @Test
    public void aPageOfOnePlaylistShowsItInEveryRowAndPlaysTheCentreCell() throws Exception {
        openMainScreen();
        // Index 3 is the Channels tab, whose page holds the single playlist CITY LIFE.
        mPager.setCurrentItem(3);
        until(() -> page() != null && centreRow() != null && rowName(centreRow()).equals("CITY LIFE") && centreVideoShows() && player().isPlaying());
        // Every attached row has cells, because the one playlist is repeated in every row.
        for (int i = 0; i < page().getChildCount(); i++) {
            RecyclerView cells = (RecyclerView) page().getChildAt(i).findViewById(R.id.playlist_recycler_view);
            assertTrue(cells.getChildCount() > 0);
        }
        assertEquals("City Lights", ((TextView) centreCell().findViewById(R.id.title_view)).getText());
    }

    @Test
    public void withoutAutoplayTheCellsPlayButtonPlaysIt() throws Exception {
        // Set before the activity is created. tearDown sets it back to true.
        MainActivity.sAutoPlay = false;
        openMainScreen();
        until(() -> centreCell() != null);
        // One second passes so that a late autoplay, if any, would have shown by the next assert.
        pass(Duration.ofSeconds(1));
        assertFalse(centreVideoShows());
        View play = centreCell().findViewById(R.id.playlist_item_play_button);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        until(() -> centreVideoShows() && player().isPlaying());
        // The click alone causes exactly one info request.
        assertEquals(1, infoRequests("518000001"));
    }

    @Test
    public void cellsOpenTheVideoScreenOrTheInfoPanel() throws Exception {
        openMainScreen();
        // a video opens with its row's playlist
        centreCell().performClick();
        Intent video = shadowOf(mMain).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        // video_abridge carries the clicked cell's item, the first in TOP PICKS.
        assertEquals("518000001", ((AolOnVideo) video.getParcelableExtra("video_abridge")).id);
        AolOnPlaylist playlist = video.getParcelableExtra("playlist");
        assertEquals("top-picks", playlist.id);
        // The whole row playlist goes along: TOP PICKS has the 5 items listed below.
        assertEquals(5, playlist.items.length);

        // a movie opens alone
        page().smoothScrollBy(0, -2 * Measurement.getCellHeight());
        pass(Duration.ofSeconds(2));
        until(() -> centreRow() != null && rowName(centreRow()).equals("MOVIE NIGHT") && centreCell() != null);
        centreCell().performClick();
        Intent movie = shadowOf(mMain).getNextStartedActivity();
        assertEquals("518000004", ((AolOnVideo) movie.getParcelableExtra("video_abridge")).id);
        // A movie opens with no playlist extra, so the video screen has no next or previous.
        assertNull(movie.getParcelableExtra("playlist"));

        // a show opens the info panel with the show
        page().smoothScrollBy(0, 2 * Measurement.getCellHeight());
        pass(Duration.ofSeconds(2));
        until(() -> centreRow() != null && rowName(centreRow()).equals("TOP PICKS"));
        // top picks: City Lights, Mountain Air, Kitchen Table: Bread, the show Kitchen Table, Harbour Days
        centreCells().smoothScrollBy(-2 * Measurement.getCellWidth(), 0);
        pass(Duration.ofSeconds(2));
        // Only the show's cell hides its play button, so a GONE button marks that the row has
        // settled on it.
        until(() -> centreCell() != null && centreCell().findViewById(R.id.playlist_item_play_button).getVisibility() == View.GONE);
        centreCell().performClick();
        // The info panel is added by a fragment transaction, and findFragmentByTag sees it only
        // after pending transactions have run.
        mMain.getSupportFragmentManager().executePendingTransactions();
        InfoFragment info = (InfoFragment) mMain.getSupportFragmentManager().findFragmentByTag("info_fragment_tag");
        assertEquals("show-2001", info.getArguments().getString("show_id"));
    }

    @Test
    public void theMoviesTabIsAGridOfTheFirstPlaylistsPosters() throws Exception {
        openMainScreen();
        // false turns off the page animation, so the grid is laid out without waiting for a
        // scroll.
        mPager.setCurrentItem(1, false);
        until(() -> mPager.findViewById(R.id.movies_grid_view) != null
                && ((GridView) mPager.findViewById(R.id.movies_grid_view)).getChildCount() == 2);
        GridView grid = (GridView) mPager.findViewById(R.id.movies_grid_view);
        // the grid starts below the bars that lie over the pages' top
        Device.tap(grid.getChildAt(1));
        pass(Duration.ofSeconds(1));
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        AolOnVideo movie = intent.getParcelableExtra("video_abridge");
        // The second poster opens the video the test expects for it.
        assertEquals("518000005", movie.id);
        // its share URL goes along, so the video screen keeps Share
        assertEquals("https://aolon.garrobex.com/video/518000005", movie.shareUrl);
    }

    @Test
    public void aLostConnectionOpensTheNoConnectionScreenUntilItReturns() throws Exception {
        openMainScreen();
        ConnectivityManager connectivity = (ConnectivityManager) mMain.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network means no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The broadcast reaches the activity's connectivity receiver; pass(Duration.ZERO) then
        // runs the work it has queued.
        mMain.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        pass(Duration.ZERO);
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        assertEquals(NoConnectionActivity.class.getName(), intent.getComponent().getClassName());

        // Built from the recorded intent, as the system would start it; it must stay open while
        // offline.
        ActivityController<NoConnectionActivity> noConnection = Robolectric.buildActivity(NoConnectionActivity.class, intent).setup();
        assertFalse(noConnection.get().isFinishing());
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        noConnection.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        pass(Duration.ZERO);
        // Once a connected Wi-Fi network is reported, the no-connection screen finishes itself.
        assertTrue(noConnection.get().isFinishing());
    }
}
