/*
 * Checks the search screen against a signed-in StandInServer that VideoActivityTest.signedIn
 * prepares. A submitted query fills the grid, a query with no results shows the empty view, and a
 * result opens the video screen with no playlist. Recreating the screen keeps the results without
 * a second request. The search view is reached through the toolbar menu's action view, and
 * setQuery with submit set to true is what starts each search.
 */
package com.garrobex.mobile.aolon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Device.pass;
import static testsupport.Device.until;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.garrobex.mobile.aolon.R;
import com.garrobex.mobile.aolon.ui.search.SearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Comes from signedIn, so the device is logged in before any screen opens; stopped after each
     * test.
     */
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = VideoActivityTest.signedIn();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void resultsFillTheGridNoneShowTheEmptyViewAndAResultPlaysAlone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, new Intent(app, SearchActivity.class)).setup().get();
        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar_actionbar)).getMenu()
                .findItem(R.id.menu_search).getActionView();
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        View empty = activity.findViewById(R.id.empty_view);

        // The second argument submits the query, just as pressing search on the keyboard does.
        search.setQuery("city", true);
        // "city" gives exactly two results, in the order asserted below.
        until(() -> grid.getChildCount() == 2);
        assertEquals("City Lights", ((TextView) grid.getChildAt(0).findViewById(R.id.title_view)).getText().toString());
        assertEquals("Kitchen Table: Pie", ((TextView) grid.getChildAt(1).findViewById(R.id.title_view)).getText().toString());
        assertEquals(View.GONE, empty.getVisibility());
        // With results shown, neither the empty view nor the progress view is left visible.
        assertEquals(View.GONE, activity.findViewById(R.id.progress_container).getVisibility());

        // Robolectric records the intent instead of opening the screen. It is kept here and
        // checked after the second search has replaced the grid.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent play = shadowOf(activity).getNextStartedActivity();

        search.setQuery("nothing like this", true);
        until(() -> empty.getVisibility() == View.VISIBLE);
        // The empty search leaves no grid children behind from the first one.
        assertEquals(0, grid.getChildCount());

        // the result plays alone: no previous or next, nothing follows it
        assertEquals("SCREEN:Search", play.getStringExtra("screen_id"));
        assertNull(play.getParcelableExtra("playlist"));
        // Opened through VideoActivityTest.open so the player's video view gets a surface.
        VideoActivity video = VideoActivityTest.open(play).get();
        VideoActivityTest.plays(video, "City Lights");
        assertEquals(View.INVISIBLE, VideoActivityTest.controller(video, com.garrobex.aolon.sdk.R.id.prev_button).getVisibility());
        assertEquals(View.INVISIBLE, VideoActivityTest.controller(video, com.garrobex.aolon.sdk.R.id.next_button).getVisibility());
        // After 31 seconds playback must have stopped by itself, and it must still be stopped one
        // second later, because no playlist gives it a next video.
        pass(Duration.ofSeconds(31));
        until(() -> !VideoActivityTest.player(video).isPlaying());
        pass(Duration.ofSeconds(1));
        assertFalse(VideoActivityTest.player(video).isPlaying());
        // Only one request was logged for this path, so nothing else was loaded after the result.
        assertEquals(1, mServer.requests("/api.5min.com/video/").size());
    }

    @Test
    public void resultsStayWhenTheScreenIsRecreated() throws Exception {
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup();
        ((SearchView) ((Toolbar) controller.get().findViewById(R.id.toolbar_actionbar)).getMenu()
                .findItem(R.id.menu_search).getActionView()).setQuery("city", true);
        until(() -> ((GridView) controller.get().findViewById(R.id.gridview)).getChildCount() == 2);

        // as on rotation: no new search, the same results
        controller.recreate();
        until(() -> ((GridView) controller.get().findViewById(R.id.gridview)).getChildCount() == 2);
        assertEquals("City Lights", ((TextView) ((GridView) controller.get().findViewById(R.id.gridview))
                .getChildAt(0).findViewById(R.id.title_view)).getText().toString());
        // The results must come back from the saved state: the server logs just the first search
        // request.
        assertEquals(1, mServer.requests(VideoActivityTest.API + "videos/search").size());
    }
}
