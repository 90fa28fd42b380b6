/*
 * Exercises the video screen against a StandInServer after a device sign-in. It covers playback
 * with the controller, captions and watch history, resuming from an offset, next, previous and
 * autoplay round a playlist, and ad and content events reaching the StreamingTag call log. It also
 * covers the watch-list button and sharing. Its static helpers signedIn, fromRow, open, player,
 * controller and plays are shared with SearchActivityTest. Screens must be opened through open,
 * which registers a fragment callback that gives the player's TextureView a surface as soon as
 * that view is created.
 */
package com.garrobex.mobile.aolon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Device.pass;
import static testsupport.Device.until;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.comscore.streaming.StreamingTag;
import com.garrobex.aolon.sdk.player.PlayerFragment;
import com.garrobex.mobile.aolon.R;
import com.garrobex.mobile.aolon.api.AolOnApi;
import com.garrobex.mobile.aolon.api.PagesApi;
import com.garrobex.mobile.aolon.model.AolOnPlaylist;
import com.garrobex.mobile.aolon.model.AolOnPlaylistItem;
import com.garrobex.mobile.aolon.model.AolOnVideo;
import com.garrobex.mobile.aolon.provider.AolOnContract;
import com.garrobex.mobile.aolon.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

import standin.server.StandInServer;
import testsupport.Device;
import tv.freewheel.ad.AdManager;
import tv.freewheel.ad.Constants;
import tv.freewheel.ad.Slot;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    /**
     * The API path prefix used when counting the server's logged requests.
     */
    static final String API = "/api.aolon.garrobex.com/v1/";

    private StandInServer mServer;
    private Application mApp;
    private VideoActivity mActivity;

    /** The phone as the main screen leaves it: signed in on a device that has no Play services. */
    static StandInServer signedIn() throws Exception {
        // Play services are turned off before the server starts and the login runs.
        Device.withoutPlayServices();
        StandInServer server = StandInServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        Utils.doDeviceLogin(app);
        // Waits for the login to store an access token, so every screen opened afterwards is
        // signed in.
        until(() -> AolOnApi.getAccessToken(app) != null);
        return server;
    }

    @Before
    public void setUp() throws Exception {
        mServer = signedIn();
        mApp = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // AdManager slots and the StreamingTag log are static. Clearing them stops one test's ads
        // and calls from reaching the next test.
        AdManager.setSlotsForTest(null);
        StreamingTag.calls().clear();
        mServer.stop();
    }

    /** What the main screen sends for a video cell of a row: the row's playlist goes along. */
    static Intent fromRow(String pageId, int index) {
        // The page's first playlist. page_name is given the page id as well.
        AolOnPlaylist row = PagesApi.getPlaylists(RuntimeEnvironment.getApplication(), pageId)[0];
        return new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("video_abridge", row.items[index]).putExtra("page_id", pageId)
                .putExtra("page_name", pageId).putExtra("playlist", row);
    }

    /** Opens the screen; the display hands the player's video view a surface as soon as it exists. */
    static ActivityController<VideoActivity> open(Intent intent) {
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, intent);
        // Registered before setup, so it sees the views created during create. true makes it
        // recursive, which reaches the player fragment nested inside AolOnVideoFragment.
        controller.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                TextureView view = (TextureView) v.findViewById(com.garrobex.aolon.sdk.R.id.video_texture_view);
                if (view != null) {
                    SurfaceTexture texture = new SurfaceTexture(0);
                    view.setSurfaceTexture(texture);
                    // The view's own listener is told the surface is available, at 640 by 360, as
                    // the display would tell it.
                    view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 640, 360);
                }
            }
        }, true);
        return controller.setup();
    }

    static PlayerFragment player(VideoActivity activity) {
        return ((AolOnVideoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.video_layers_fragment)).getPlayerFragment();
    }

    /** A view of the media controller, shown first if it is not. */
    static View controller(VideoActivity activity, int id) {
        // Shows the controller first so the returned view is laid out in it.
        player(activity).showMediaController();
        return player(activity).getView().findViewById(id);
    }

    /** Waits until the video of this title plays. */
    static void plays(VideoActivity activity, String title) throws Exception {
        TextView titleView = (TextView) activity.findViewById(R.id.top_bar_video_title);
        // The title must start with the name followed by " (", so that waiting for "Kitchen Table"
        // does not match "Kitchen Table: Bread".
        until(() -> player(activity).isPlaying() && titleView.getText().toString().startsWith(title + " ("));
    }

    @Test
    public void playsTheVideoWithItsDetailControllerCaptionsAndHistory() throws Exception {
        mActivity = open(fromRow("channels", 0)).get();
        plays(mActivity, "City Lights");
        // One detail request, with the row's playlist as its context, and one stream request.
        assertEquals(1, mServer.requests(API + "videos/518000001?context=city-life").size());
        assertEquals(1, mServer.requests("/media/518000001.m3u8").size());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.video_top_bar).getVisibility());
        // en-us captions exist
        assertEquals(View.VISIBLE, controller(mActivity, com.garrobex.aolon.sdk.R.id.cc_button).getVisibility());
        // The history starts at offset 0 for this video.
        until(() -> watched("518000001") == 0);

        pass(Duration.ofSeconds(12));
        // Pausing after 12 seconds stores an offset of 12; the second click resumes playback.
        controller(mActivity, com.garrobex.aolon.sdk.R.id.play_pause_button).performClick();
        until(() -> watched("518000001") == 12);
        controller(mActivity, com.garrobex.aolon.sdk.R.id.play_pause_button).performClick();
        pass(Duration.ofSeconds(19));
        // watched to the end: the server starts it from the beginning next time
        until(() -> watched("518000001") == 0);
    }

    /** Where the server's watch history has the video, in seconds; -1 when it is not there. */
    private int watched(String videoId) {
        // Reads the history from the featured page's second playlist; returns -1 when the video is
        // not in it.
        for (AolOnPlaylistItem item : PagesApi.getPlaylists(mApp, "featured")[1].items) {
            if (item.id.equals(videoId)) {
                return ((AolOnVideo) item).history.offset;
            }
        }
        return -1;
    }

    @Test
    public void moviesResumeFromTheOffsetLeftOffAndStartAgainOnceFinished() throws Exception {
        AolOnPlaylistItem movie = PagesApi.getPlaylists(mApp, "movies")[0].items[0];
        // A movie is opened without a playlist extra, as the main screen opens it.
        Intent intent = new Intent(mApp, VideoActivity.class).putExtra("video_abridge", movie)
                .putExtra("page_id", "movies").putExtra("page_name", "Movies");
        ActivityController<VideoActivity> first = open(intent);
        plays(first.get(), "The Long Road");
        pass(Duration.ofSeconds(60));
        first.get().findViewById(R.id.back_button).performClick();
        first.pause();
        // Leaving and pausing has to send the history; the test waits for two history requests
        // before destroying the screen.
        until(() -> mServer.requests(API + "history").size() == 2);
        first.stop().destroy();

        mActivity = open(intent).get();
        plays(mActivity, "The Long Road");
        // The reopened screen resumes from at least the 60 s that were watched.
        assertTrue(player(mActivity).getCurrentPosition() >= 60000);

        // watched to its end, it starts again from the beginning
        SeekBar seekBar = (SeekBar) controller(mActivity, com.garrobex.aolon.sdk.R.id.seekbar);
        // Calls the seek bar's listener as a user drag would, without touching the view.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 999, true);
        pass(Duration.ofSeconds(10));
        mActivity = open(intent).get();
        plays(mActivity, "The Long Road");
        // Once the movie has been watched to its end, it starts again below the earlier offset.
        assertTrue(player(mActivity).getCurrentPosition() < 60000);
    }

    @Test
    public void nextPreviousAndAutoplayGoRoundThePlaylist() throws Exception {
        mActivity = open(fromRow("channels", 0)).get();
        plays(mActivity, "City Lights");
        // tapped where they show on the screen, below the top bar
        View previous = controller(mActivity, com.garrobex.aolon.sdk.R.id.prev_button);
        pass(Duration.ofMillis(100));
        // Previous from the first video wraps round to the last one, Harbour Days, and next then
        // wraps back to City Lights.
        Device.tap(previous);
        plays(mActivity, "Harbour Days");
        View next = controller(mActivity, com.garrobex.aolon.sdk.R.id.next_button);
        pass(Duration.ofMillis(100));
        Device.tap(next);
        plays(mActivity, "City Lights");
        // it ends and the next one follows by itself
        pass(Duration.ofSeconds(31));
        plays(mActivity, "Harbour Days");
    }

    @Test
    public void aVideoNotInThePlaylistTakesTheLastPlaceAndNextStartsAtTheFirst() throws Exception {
        Intent intent = fromRow("channels", 0);
        // Swaps in a video from the featured page, which is not in the channels row.
        intent.putExtra("video_abridge", PagesApi.getPlaylists(mApp, "featured")[0].items[1]);
        mActivity = open(intent).get();
        plays(mActivity, "Mountain Air");
        // Mountain Air has replaced the row's last video, so next wraps from it to the first, and
        // previous from the first returns to it.
        controller(mActivity, com.garrobex.aolon.sdk.R.id.next_button).performClick();
        plays(mActivity, "City Lights");
        // Harbour Days, the last one, was replaced
        controller(mActivity, com.garrobex.aolon.sdk.R.id.next_button).performClick();
        plays(mActivity, "Mountain Air");
        controller(mActivity, com.garrobex.aolon.sdk.R.id.next_button).performClick();
        plays(mActivity, "City Lights");
        controller(mActivity, com.garrobex.aolon.sdk.R.id.prev_button).performClick();
        plays(mActivity, "Mountain Air");

        // a playlist with no items has no last place: the video still plays
        AolOnPlaylist empty = intent.getParcelableExtra("playlist");
        // With no items in the playlist there is no last place to put the video in, but it must
        // still play.
        empty.items = new AolOnPlaylistItem[0];
        mActivity = open(intent.putExtra("playlist", empty)).get();
        plays(mActivity, "Mountain Air");
    }

    @Test
    public void adsAndContentReachComScore() throws Exception {
        // One preroll slot is used instead of the ad server's answer.
        AdManager.setSlotsForTest(Arrays.asList(new Slot("pre-1",
                new Constants().TIME_POSITION_CLASS_PREROLL(), 0, 5, 11, 22)));
        mActivity = open(fromRow("channels", 0)).get();
        // The ad starts first. Time then passes until it gives way to the content.
        until(() -> StreamingTag.calls().contains("playAdvertisement"));
        pass(Duration.ofSeconds(6));
        plays(mActivity, "City Lights");
        controller(mActivity, com.garrobex.aolon.sdk.R.id.play_pause_button).performClick();
        until(() -> StreamingTag.calls().size() >= 4);
        // The exact order is: ad play, ad stop, the content part with its labels, and the stop
        // caused by the pause.
        assertEquals(Arrays.asList("playAdvertisement", "stop",
                "playContentPart {c3=*null, c4=US.AOLON_APP, c6=*null, ns_st_ci=518000001}", "stop"), StreamingTag.calls());
    }

    private int storedFavorited(String videoId) {
        // Reads the stored favorited flag from the provider. The cursor is closed by
        // try-with-resources, and a missing row makes getInt fail.
        try (Cursor c = mApp.getContentResolver().query(AolOnContract.PlayListItem.CONTENT_URI,
                new String[]{"playlist_item_favorited"}, "playlist_item_id=?", new String[]{videoId}, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /**
     * Checks four things: the stored flag, the button's icon resource, the snackbar message, and
     * whether the featured page's third playlist holds the video.
     */
    private void assertWatchList(ImageButton button, boolean listed, int icon, int message) throws Exception {
        until(() -> storedFavorited("518000001") == (listed ? 1 : 0));
        assertEquals(icon, shadowOf(button.getDrawable()).getCreatedFromResId());
        TextView snackbar = (TextView) mActivity.findViewById(R.id.snackbar_holder).findViewById(R.id.snackbar_text);
        assertEquals(mApp.getString(message), snackbar.getText().toString());
        assertEquals(listed ? 1 : 0, PagesApi.getPlaylists(mApp, "featured")[2].items.length);
    }

    @Test
    public void theWatchListButtonAddsAndRemovesTheVideo() throws Exception {
        // Stores the channels page's videos first, so that the row the button updates exists
        // before it is clicked.
        Utils.fetchVideosOnPage(mApp, "channels");
        until(() -> storedFavorited("518000001") == 0);
        mActivity = open(fromRow("channels", 0)).get();
        plays(mActivity, "City Lights");
        ImageButton button = (ImageButton) mActivity.findViewById(R.id.favorite_button);

        button.performClick();
        assertWatchList(button, true, R.drawable.minus_button, R.string.add_favorite_video_message);
        button.performClick();
        assertWatchList(button, false, R.drawable.plus_button, R.string.delete_favorite_video_message);
    }

    @Test
    public void shareSendsTheShareUrl() throws Exception {
        mActivity = open(fromRow("channels", 0)).get();
        mActivity.findViewById(R.id.share_button).performClick();
        // Share is started for a result, so it is found among the intents started for a result.
        ShadowActivity.IntentForResult sent = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEND, sent.intent.getAction());
        assertEquals("https://aolon.garrobex.com/video/518000001", sent.intent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("From AOL On - City Lights", sent.intent.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
