/*
 * Opens VideoActivity against the signed-in server and checks its info panel, the fragment that
 * fills info_content_container when the info button is pressed. The panel shows movie facts, a
 * clip's description and Next Up, or an episode's seasons and bonus clips, each list in a
 * RecyclerView whose cells open the video screen again with the picked video and its playlist.
 * Several tests post their own get_video_detail_done broadcast with a hand-built AolOnVideo, so
 * the panel redraws from it; openInfo runs first, so the panel exists when the broadcast is sent.
 */
package com.garrobex.mobile.aolon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Device.until;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrobex.mobile.aolon.R;
import com.garrobex.mobile.aolon.api.PagesApi;
import com.garrobex.mobile.aolon.model.AolOnPlaylist;
import com.garrobex.mobile.aolon.model.AolOnPlaylistItem;
import com.garrobex.mobile.aolon.model.AolOnShow;
import com.garrobex.mobile.aolon.model.AolOnVideo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.StandInServer;
import testsupport.Device;

@RunWith(RobolectricTestRunner.class)
public class InfoFragmentTest {

    private StandInServer mServer;
    private Application mApp;
    /**
     * Kept so tests can pause, resume or hand a new intent to the same activity.
     */
    private ActivityController<VideoActivity> mController;
    private VideoActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mServer = VideoActivityTest.signedIn();
        mApp = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Opens the video screen and its info panel, and waits for the panel to fill. */
    private void openInfo(Intent intent) throws Exception {
        mController = VideoActivityTest.open(intent);
        mActivity = mController.get();
        showInfo();
    }

    private void showInfo() throws Exception {
        // The panel is only added after the click, so the wait checks both that the container
        // exists and that it has children.
        mActivity.findViewById(R.id.info_button).performClick();
        until(() -> mActivity.findViewById(R.id.info_content_container) != null
                && ((ViewGroup) mActivity.findViewById(R.id.info_content_container)).getChildCount() > 0);
    }

    private String text(int id) {
        // Looks only inside the panel's container, so a view with the same id elsewhere on the
        // screen is not picked up.
        return ((TextView) mActivity.findViewById(R.id.info_content_container).findViewById(id)).getText().toString();
    }

    private View view(int id) {
        return mActivity.findViewById(R.id.info_content_container).findViewById(id);
    }

    private static int icon(View image) {
        // Compares the resource the drawable was created from, read through its Robolectric
        // shadow, since drawables cannot be compared directly.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    private List<String> titles(int recyclerViewId) throws Exception {
        RecyclerView list = (RecyclerView) view(recyclerViewId);
        // Waits until every adapter item has a child view, so reading by child index covers the
        // whole list.
        until(() -> list.getChildCount() == list.getAdapter().getItemCount());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each cell's big_title text, in on-screen order.
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.big_title)).getText().toString());
        }
        return titles;
    }

    /** Picks a cell; the video screen it opens is returned as its intent. */
    private Intent pick(int recyclerViewId, int index) {
        ((RecyclerView) view(recyclerViewId)).getChildAt(index).performClick();
        // Robolectric records the started activity instead of launching it, so the pick's intent
        // can be read back.
        return shadowOf(mActivity).getNextStartedActivity();
    }

    @Test
    public void movieInfoShowsItsRatingDurationLanguageAndCredits() throws Exception {
        // The first row of the movies page, read through PagesApi; its first item is The Long
        // Road.
        AolOnPlaylist row = PagesApi.getPlaylists(mApp, "movies")[0];
        openInfo(new Intent(mApp, VideoActivity.class).putExtra("video_abridge", row.items[0]));
        assertEquals("The Long Road", text(R.id.movie_title));
        assertEquals(R.drawable.rating_pg13, icon(view(R.id.movie_rating)));
        // The duration is shown as a number of minutes followed by min.
        assertEquals("90 min", text(R.id.movie_duration));
        assertEquals("English", text(R.id.movie_language));
        assertEquals("Drama", text(R.id.movie_genres));
        // Several actors are joined with a comma and a space.
        assertEquals("Ana Ruiz, Tom Hale", text(R.id.movie_actors));
        assertEquals("Lee Park", text(R.id.movie_directors));
    }

    @Test
    public void ratingIconIsChosenByPrefix() throws Exception {
        AolOnPlaylist row = PagesApi.getPlaylists(mApp, "movies")[0];
        // Item 1 is a movie rated G, which is the icon before the loop below changes it.
        openInfo(new Intent(mApp, VideoActivity.class).putExtra("video_abridge", row.items[1]));
        assertEquals(R.drawable.rating_g, icon(view(R.id.movie_rating)));
        // PG-13 (violence) must get the PG-13 icon, so matching by prefix has to try PG-13 before
        // PG, since PG-13 also starts with PG.
        String[] ratings = {"PG-13 (violence)", "PG", "G", "R", "NC-17"};
        int[] icons = {R.drawable.rating_pg13, R.drawable.rating_pg, R.drawable.rating_g, R.drawable.rating_r, R.drawable.rating_nc17};
        for (int i = 0; i < ratings.length; i++) {
            answer(ratings[i]);
            // The rating is the failure message, so a wrong icon names the rating that produced
            // it.
            assertEquals(ratings[i], icons[i], icon(view(R.id.movie_rating)));
            assertEquals(View.VISIBLE, view(R.id.movie_rating).getVisibility());
        }
        answer("NR");
        assertEquals(View.GONE, view(R.id.movie_rating).getVisibility());
        // The cast picks the String overload, since a bare null would fit both answer methods.
        answer((String) null);
        assertEquals(View.GONE, view(R.id.movie_rating).getVisibility());
    }

    /** The API service's answer for a movie of this rating. */
    private void answer(String rating) throws Exception {
        AolOnVideo movie = new AolOnVideo();
        movie.videoType = "MOVIE";
        movie.movieRating = rating;
        answer(movie);
    }

    private void answer(AolOnVideo video) throws Exception {
        // Sent directly, in the shape AolOnApiService answers with: succeeded true and the video
        // as an extra.
        LocalBroadcastManager.getInstance(mApp).sendBroadcast(new Intent("get_video_detail_done")
                .putExtra("succeeded", true).putExtra("video", video));
        // The condition is already true; the call is there so the device runs the pending work
        // that delivers the broadcast, which the assertions after it depend on.
        until(() -> true);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLongDescriptionShowsTwoLinesAndExpands() throws Exception {
        openInfo(VideoActivityTest.fromRow("channels", 0));
        assertEquals(View.GONE, view(R.id.expand_description_button).getVisibility());
        // the service's answer for a clip whose description needs more than two lines
        AolOnVideo clip = new AolOnVideo();
        // Thirty copies of the 12-character "a long walk " make 360 characters, more than two
        // lines on the panel.
        clip.description = new String(new char[30]).replace("\0", "a long walk ");
        answer(clip);
        TextView description = (TextView) view(R.id.description);
        View button = view(R.id.expand_description_button);
        until(() -> button.getVisibility() == View.VISIBLE);
        assertEquals(2, description.getMaxLines());
        button.performClick();
        // Expanded means no line limit, Integer.MAX_VALUE, and the button switches to the collapse
        // icon.
        assertEquals(Integer.MAX_VALUE, description.getMaxLines());
        assertEquals(R.drawable.info_collapse, icon(button));
        button.performClick();
        assertEquals(2, description.getMaxLines());
        assertEquals(R.drawable.info_expand, icon(button));
    }

    @Test
    public void clipInfoShowsItsDescriptionAndNextUp() throws Exception {
        openInfo(VideoActivityTest.fromRow("channels", 0));
        assertEquals("City Lights", text(R.id.title));
        assertEquals("A night walk through the city.", text(R.id.description));
        // A clip gets a Next Up list, and the second list is hidden.
        assertEquals("Next Up", text(R.id.recycler_view_title_1));
        assertEquals(Arrays.asList("Harbour Days"), titles(R.id.recycler_view_1));
        assertEquals(View.GONE, view(R.id.recycler_view_2).getVisibility());

        Intent next = pick(R.id.recycler_view_1, 0);
        assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("518000003", ((AolOnVideo) next.getParcelableExtra("video_abridge")).id);
        // The picked video travels with the Next Up playlist it came from, city-life-next.
        assertEquals("city-life-next", ((AolOnPlaylist) next.getParcelableExtra("playlist")).id);
    }

    @Test
    public void aDetailFetchedWhileTheScreenIsPausedShowsWhenItResumes() throws Exception {
        mController = VideoActivityTest.open(VideoActivityTest.fromRow("channels", 0));
        mActivity = mController.get();
        mActivity.findViewById(R.id.info_button).performClick();
        // Idling the main looper lets the click add the panel and start the detail fetch before
        // the pause.
        shadowOf(Looper.getMainLooper()).idle();
        // the user leaves the screen briefly while the detail is fetched
        mController.pause();
        // The fetch runs and answers while the activity is paused.
        Device.runStartedServices();
        shadowOf(Looper.getMainLooper()).idle();
        mController.resume();
        // The panel fills after resume, so the result that arrived while paused was not lost.
        until(() -> ((ViewGroup) mActivity.findViewById(R.id.info_content_container)).getChildCount() > 0);
        assertEquals("City Lights", text(R.id.title));
        // The loading indicator is hidden once the late result is shown.
        assertEquals(View.GONE, mActivity.findViewById(R.id.info_fragment_loading_indicator).getVisibility());
    }

    @Test
    public void aCellThatShowsAShowAfterAVideoKeepsNothingOfTheVideo() throws Exception {
        openInfo(VideoActivityTest.fromRow("channels", 0));
        // the service's answer for an episode whose first season lists a video, its second a show
        AolOnVideo episode = new AolOnVideo();
        episode.videoType = "EPISODE";
        AolOnVideo video = new AolOnVideo();
        video.id = "518000001";
        video.itemType = "VIDEO";
        // 125 seconds, which the cell shows as 02:05.
        video.duration = 125;
        AolOnShow show = new AolOnShow();
        show.itemType = "SHOW";
        episode.playlists = new AolOnPlaylist[]{new AolOnPlaylist(), new AolOnPlaylist()};
        for (int i = 0; i < 2; i++) {
            episode.playlists[i].type = "EPISODES";
            episode.playlists[i].items = new AolOnPlaylistItem[]{i == 0 ? video : show};
        }
        answer(episode);
        // Called only to wait until the first season's cells are laid out; the titles are not
        // checked.
        titles(R.id.recycler_view_1);
        assertEquals("02:05", text(R.id.video_duration_text));

        ((ViewGroup) view(R.id.recycler_view_season_title_container_1)).getChildAt(1).performClick();
        // Idling lets the season switch rebind the same cell from the video to the show.
        shadowOf(Looper.getMainLooper()).idle();
        // The show cell clears the duration to the empty string instead of keeping 02:05 from the
        // video it replaced.
        assertEquals("", text(R.id.video_duration_text));
        // Picking the show cell starts an intent that carries no video_abridge.
        assertNull(pick(R.id.recycler_view_1, 0).getParcelableExtra("video_abridge"));
    }

    @Test
    public void episodeInfoShowsEpisodesBySeasonAndBonusClips() throws Exception {
        // the episode opened from search, alone
        openInfo(new Intent(mApp, VideoActivity.class).putExtra("screen_id", "SCREEN:Search")
                .putExtra("video_abridge", PagesApi.getPlaylists(mApp, "featured")[0].items[2]));
        assertEquals("Kitchen Table: Bread", text(R.id.title));
        assertEquals("Episodes", text(R.id.recycler_view_title_1));
        ViewGroup seasons = (ViewGroup) view(R.id.recycler_view_season_title_container_1);
        // Two seasons give two title views, and the first is selected at the start.
        assertEquals(2, seasons.getChildCount());
        assertEquals("Season1", ((TextView) seasons.getChildAt(0)).getText().toString());
        assertTrue(seasons.getChildAt(0).isSelected());
        assertEquals(Arrays.asList("Kitchen Table: Bread", "Kitchen Table: Soup"), titles(R.id.recycler_view_1));

        // Picking season two moves the selection and swaps the list to that season's episodes.
        seasons.getChildAt(1).performClick();
        assertTrue(seasons.getChildAt(1).isSelected());
        assertFalse(seasons.getChildAt(0).isSelected());
        assertEquals(Arrays.asList("Kitchen Table: Pie"), titles(R.id.recycler_view_1));

        assertEquals("Bonus Videos", text(R.id.recycler_view_title_2));
        ViewGroup bonusSets = (ViewGroup) view(R.id.recycler_view_season_title_container_2);
        assertEquals("Bonus Clips", ((TextView) bonusSets.getChildAt(0)).getText().toString());
        assertEquals(Arrays.asList("Kitchen Table: Behind the Scenes"), titles(R.id.recycler_view_2));

        // Season two is showing, so the pick is its episode 518000008, sent with the season
        // playlist show-2001-s2.
        Intent episode = pick(R.id.recycler_view_1, 0);
        assertEquals("518000008", ((AolOnVideo) episode.getParcelableExtra("video_abridge")).id);
        assertEquals("show-2001-s2", ((AolOnPlaylist) episode.getParcelableExtra("playlist")).id);

        // the screen is on top and opens single-top: a pick plays on it, with the pick's list as
        // its playlist, and the panel closes
        Intent bonus = pick(R.id.recycler_view_2, 0);
        // In single-top mode the intent goes to the activity already on top, which the test
        // reproduces with newIntent instead of starting a new screen.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, mApp.getPackageManager().getActivityInfo(bonus.getComponent(), 0).launchMode);
        mController.newIntent(bonus);
        VideoActivityTest.plays(mActivity, "Kitchen Table: Behind the Scenes");
        // The player's Next button shows, because the bonus clip now plays with a list to move
        // through.
        until(() -> VideoActivityTest.controller(mActivity, com.garrobex.aolon.sdk.R.id.next_button).getVisibility() == View.VISIBLE);
        assertNull(mActivity.getSupportFragmentManager().findFragmentByTag("info_fragment_tag"));

        // a bonus clip has the episodes and bonus lists of its show too, not Next Up
        showInfo();
        assertEquals("Kitchen Table: Behind the Scenes", text(R.id.title));
        assertEquals("Episodes", text(R.id.recycler_view_title_1));
        // The bonus list still holds the clip that is now playing.
        assertEquals(Arrays.asList("Kitchen Table: Behind the Scenes"), titles(R.id.recycler_view_2));
    }
}
