/*
 * Runs PlayerFragment end to end under Robolectric, with PlayerHostActivity as the host; its
 * events list records every listener call, and mServer keeps the requests the tests read back.
 * Each test starts playback by video or group id. It waits with until or lets playback time go by
 * with pass, then checks the events, the controller views' visibility and the requested paths.
 * Video 518000001 is a 30 s HLS video with en-us captions, and 518000002 is a 20 s HLS video.
 * 518000003 is an mp4 with no HLS stream, and group 1001 holds the three in that order.
 */
package com.garrobex.aolon.sdk.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Device.pass;
import static testsupport.Device.step;
import static testsupport.Device.until;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.CaptioningManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garrobex.aolon.sdk.R;
import com.garrobex.aolon.sdk.metrics.Metrics;
import com.garrobex.aolon.sdk.model.Video;
import com.google.android.exoplayer.ExoPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import standin.server.StandInServer;
import tv.freewheel.ad.AdManager;
import tv.freewheel.ad.Constants;
import tv.freewheel.ad.Slot;

@RunWith(RobolectricTestRunner.class)
public class PlayerFragmentTest {

    private StandInServer mServer;
    private PlayerHostActivity mHost;

    @Before
    public void setUp() throws Exception {
        mServer = StandInServer.start(0);
        // These values come back as sid=577 and sKey=363 in the URL-id request that the ad test
        // checks.
        Metrics.setSid(577);
        Metrics.setDomainSettingKey(363);
        // setup takes the activity through create, start and resume, so the fragment's views exist
        // at once. The surface is handed over right away, so later waits on isPlaying do not hinge
        // on it.
        mHost = Robolectric.buildActivity(PlayerHostActivity.class).setup().get();
        mHost.showSurface();
    }

    @After
    public void tearDown() {
        // The test slots are set through a static call, so clearing them keeps the ad test's
        // preroll out of the tests that follow.
        AdManager.setSlotsForTest(null);
        mServer.stop();
    }

    /** A view of the player; a view of the media controller is looked up while it shows. */
    private View controller(int id) {
        View view = mHost.player.getView().findViewById(id);
        if (view == null) {
            // Showing the controller also reports show to the host, which is why the controller
            // test clears events after hiding it, before it counts them.
            mHost.player.showMediaController();
            view = mHost.player.getView().findViewById(id);
        }
        return view;
    }

    private void startAndWait(String videoId) throws Exception {
        mHost.player.playVideoWithId(videoId);
        until(() -> mHost.player.isPlaying());
    }

    @Test
    public void playsAVideoByIdFromItsHlsStreamAndTellsTheHost() throws Exception {
        startAndWait("518000001");
        // A single request for the playlist path shows the fragment played the HLS stream that the
        // fetch returned for this id.
        assertEquals(1, mServer.requests("/media/518000001.m3u8").size());
        assertTrue(mHost.events.contains("started:518000001"));

        mHost.player.pauseVideo();
        until(() -> mHost.events.contains("paused:518000001"));
        mHost.player.resumeVideo();
        // 31 s is past the video's 30 s duration, so the finished event has fired and the player
        // has stopped.
        pass(Duration.ofSeconds(31));
        assertTrue(mHost.events.contains("finished:518000001"));
        assertFalse(mHost.player.isPlaying());
    }

    @Test
    public void overloadsStartFromThePositionAndShowTheButtonsOfTheGroupPosition() throws Exception {
        // 12000 is the start position in milliseconds, as getCurrentPosition confirms; with this
        // call neither prev nor next shows.
        mHost.player.playVideoWithId("518000001", true, 12000);
        until(() -> mHost.player.isPlaying());
        assertTrue(mHost.player.getCurrentPosition() >= 12000);
        assertEquals(View.INVISIBLE, controller(R.id.prev_button).getVisibility());
        assertEquals(View.INVISIBLE, controller(R.id.next_button).getVisibility());

        // VIDEO_POSITION_LAST shows prev but not next. The new video starts from its beginning
        // instead of keeping the previous one's 12000.
        mHost.player.playVideoWithId("518000002", PlayerFragment.VideoPositionInVideoGroup.VIDEO_POSITION_LAST);
        until(() -> mHost.events.contains("started:518000002"));
        assertTrue(mHost.player.getCurrentPosition() < 12000);
        assertEquals(View.VISIBLE, controller(R.id.prev_button).getVisibility());
        assertEquals(View.INVISIBLE, controller(R.id.next_button).getVisibility());
    }

    @Test
    public void playsAGroupFromItsFirstVideoAndMovesThroughIt() throws Exception {
        mHost.adsOff = true;
        mHost.player.playPlaylistWithId("1001");
        until(() -> mHost.player.isPlaying() && mServer.requests("/media/518000001.m3u8").size() == 1);
        assertTrue(mHost.events.contains("started:518000001"));
        // The group's first video has nothing before it, so prev stays hidden.
        assertEquals(View.INVISIBLE, controller(R.id.prev_button).getVisibility());

        controller(R.id.next_button).performClick();
        until(() -> mHost.player.isPlaying() && mServer.requests("/media/518000002.m3u8").size() == 1);
        // The next event names 518000001, the video being left, not the one starting.
        assertTrue(mHost.events.contains("next:518000001"));
        assertEquals(View.VISIBLE, controller(R.id.prev_button).getVisibility());

        // the second one ends after its 20 s and the third, the last, follows by itself
        pass(Duration.ofSeconds(21));
        // The third video has no HLS stream, so its start is recognised from the last view report
        // naming vid=518000003 rather than from a playlist request.
        until(() -> mHost.player.isPlaying() && !mServer.requests("/l.5min.com/aolappvv").isEmpty()
                && mServer.requests("/l.5min.com/aolappvv").get(mServer.requests("/l.5min.com/aolappvv").size() - 1).contains("vid=518000003"));
        assertEquals(View.INVISIBLE, controller(R.id.next_button).getVisibility());

        controller(R.id.prev_button).performClick();
        // A second request for the second video's playlist shows prev reloaded it, and the
        // previous event names 518000003, the video being left.
        until(() -> mServer.requests("/media/518000002.m3u8").size() == 2);
        assertTrue(mHost.events.contains("previous:518000003"));
    }

    @Test
    public void aVideoAskedForWhileAnotherLoadsPlaysOnlyWithItsOwnRenderers() throws Exception {
        mHost.adsOff = true;
        mHost.player.playPlaylistWithId("1001");
        until(() -> mHost.player.isPlaying());
        // two quick taps: the second video's playlist still loads when the third, an mp4 with no
        // known end, starts; it never takes the second one's 20 s
        controller(R.id.next_button).performClick();
        controller(R.id.next_button).performClick();
        until(() -> mHost.events.contains("started:518000003"));
        // 25 s exceeds the second video's 20 s, so a finished event for 518000003 here would mean
        // the second video's renderers had driven it.
        pass(Duration.ofSeconds(25));
        assertFalse(mHost.events.contains("finished:518000003"));

        // a new surface while the second one's playlist loads: the second one's renderer draws on it
        controller(R.id.prev_button).performClick();
        mHost.showSurface();
        until(() -> mHost.events.contains("started:518000002"));
        // The shutter going away is the sign that a frame reached the surface handed over just
        // before.
        until(() -> controller(R.id.shutter).getVisibility() == View.GONE);
    }

    @Test
    public void playsWhicheverComesLastTheRenderersOnResumeOrTheSurface() throws Exception {
        // an mp4's renderers are built at once; the surface comes once the player is ready
        PlayerHostActivity late = Robolectric.buildActivity(PlayerHostActivity.class).setup().get();
        // This host never got a surface, so the mp4 reaches the paused state and waits there until
        // showSurface.
        late.player.playVideoWithId("518000003");
        until(() -> late.events.contains("paused:518000003"));
        late.showSurface();
        until(() -> late.player.isPlaying());

        // the screen is left and comes back, then the surface comes, while the HLS playlist loads
        ActivityController<PlayerHostActivity> controller = Robolectric.buildActivity(PlayerHostActivity.class).setup();
        PlayerHostActivity loading = controller.get();
        loading.player.playVideoWithId("518000001");
        // one step at a time until the player is built (its controller can show)
        step(() -> {
            loading.player.showMediaController();
            return loading.player.getView().findViewById(R.id.play_pause_button) != null;
        });
        // The pause and resume go through the activity controller, so the fragment sees onPause
        // and onResume as it would on a real screen switch.
        controller.pause().resume();
        loading.showSurface();
        until(() -> loading.player.isPlaying());
    }

    @Test
    public void controllerPlaysPausesSeeksAndTogglesCaptions() throws Exception {
        startAndWait("518000001");
        View playPause = controller(R.id.play_pause_button);
        playPause.performClick();
        // A click toggles playback at once, with no wait in between.
        assertFalse(mHost.player.isPlaying());
        playPause.performClick();
        assertTrue(mHost.player.isPlaying());

        mHost.player.showMediaController();
        controller(R.id.forward_10_button).performClick();
        // From a position just past 0, forward 10 lands at 10000 ms or later, and back 10 brings
        // it under 10000 again.
        assertTrue(mHost.player.getCurrentPosition() >= 10000);
        controller(R.id.back_10_button).performClick();
        assertTrue(mHost.player.getCurrentPosition() < 10000);

        SeekBar seekBar = (SeekBar) controller(R.id.seekbar);
        // The listener is called directly, as if the user dragged to 500. On the 30000 ms video
        // that is 15000 ms, half way, so the bar spans 0 to 1000.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 500, true);
        assertEquals(15000, mHost.player.getCurrentPosition(), 100);

        // en-us captions exist, so the CC button shows; captions appear once it is on
        View cc = controller(R.id.cc_button);
        assertEquals(View.VISIBLE, cc.getVisibility());
        TextView subtitle = (TextView) controller(R.id.subtitle_text);
        // With captions off, 5 s of playback leave the subtitle view hidden.
        pass(Duration.ofSeconds(5));
        assertEquals(View.GONE, subtitle.getVisibility());
        cc.performClick();
        pass(Duration.ofSeconds(5));
        // the caption file loads on a thread of its own
        until(() -> subtitle.getVisibility() == View.VISIBLE);
        assertTrue(subtitle.getText().toString().startsWith("City Lights"));
    }

    @Test
    public void hostControlsTheControllerShutterTouchAndCaptions() throws Exception {
        // Set before playback, so the subtitle view follows the system caption switch at the end
        // of this test.
        mHost.player.setEnableClosedCaptionBasedOnSystemSettings(true);
        mHost.player.disableShutter();
        startAndWait("518000003");
        // an mp4 without captions: no CC button
        assertEquals(View.GONE, controller(R.id.cc_button).getVisibility());

        mHost.player.hideMediaController();
        mHost.events.clear();
        mHost.player.setMediaControllerTimeout(1000);
        mHost.player.showMediaController();
        // Events were cleared after hiding, so the list holds only what the timeout produces: show
        // at once, then hide once 1500 ms pass the 1000 ms timeout.
        assertEquals(Arrays.asList("show"), mHost.events);
        pass(Duration.ofMillis(1500));
        assertEquals(Arrays.asList("show", "hide"), mHost.events);
        mHost.player.setMediaControllerTimeout(3000);

        View.OnClickListener listener = v -> mHost.events.add("custom");
        // The listener passed here is what the custom button runs on click, as the custom event
        // proves.
        mHost.player.setMediaControllerCustomizdButton(R.drawable.play, listener);
        controller(R.id.customized_button).performClick();
        assertTrue(mHost.events.contains("custom"));
        mHost.player.hideMediaControllerCustomizedButton();
        assertEquals(View.GONE, controller(R.id.customized_button).getVisibility());

        // disabled before the first frame, by the call above or by the argument, the shutter
        // never covers the video
        assertEquals(View.GONE, controller(R.id.shutter).getVisibility());
        PlayerHostActivity disabled = Robolectric.buildActivity(PlayerHostActivity.class,
                new Intent().putExtra(PlayerFragment.DISABLE_SHUTTER, true)).setup().get();
        assertEquals(View.GONE, disabled.player.getView().findViewById(R.id.shutter).getVisibility());

        View container = controller(R.id.video_surface_view_container);
        mHost.player.setIgnoreTouchEvent(true);
        MotionEvent down = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0);
        // With touches ignored, the container does not consume the down event and
        // dispatchTouchEvent returns false. The same event is consumed once touches are allowed
        // again.
        assertFalse(container.dispatchTouchEvent(down));
        mHost.player.setIgnoreTouchEvent(false);
        assertTrue(container.dispatchTouchEvent(down));

        // a host may hand a controller its player before it anchors it
        DefaultMediaController own = new DefaultMediaController(mHost);
        own.setMediaPlayer(new AolOnPlayerControl(ExoPlayer.Factory.newInstance(PlayerFragment.RENDERER_COUNT, 1000, 5000)));
        own.setAnchorView(new FrameLayout(mHost), 0);
        own.show();
        assertTrue(own.isShowing());

        // captions follow the system's caption switch
        CaptioningManager captioning = (CaptioningManager) mHost.getSystemService(Context.CAPTIONING_SERVICE);
        TextView subtitle = (TextView) controller(R.id.subtitle_text);
        // Turning the shadow's caption switch on and off shows and hides the subtitle view without
        // any call on the player.
        shadowOf(captioning).setEnabled(true);
        until(() -> subtitle.getVisibility() == View.VISIBLE);
        shadowOf(captioning).setEnabled(false);
        until(() -> subtitle.getVisibility() == View.GONE);
    }

    @Test
    public void renditionIsTheBestOneTheNetworkAllows() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) mHost.getSystemService(Context.CONNECTIVITY_SERVICE);
        // doInBackground runs straight on the test thread, so the fetch is done before the next
        // line.
        Video video = new GetFiveMinVideoInfoTask(null, "518000001", true).doInBackground();

        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A connected Wi-Fi network gives the _hd rendition out of this video's four; the same
        // network disconnected falls back to _sd.
        assertTrue(PlayerFragment.getRenditionUrl(mHost, video.renditions).endsWith("518000001_hd.mp4"));

        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertTrue(PlayerFragment.getRenditionUrl(mHost, video.renditions).endsWith("518000001_sd.mp4"));
    }

    @Test
    public void fetchTasksReadTheApiAnswer() throws Exception {
        // abr.hls first, en-us subtitles only
        Video abr = new GetFiveMinVideoInfoTask(null, "518000001", true).doInBackground();
        assertTrue(abr.hls.endsWith("/media/518000001.m3u8"));
        assertEquals("518000001", abr.o2Id);
        // The duration is in seconds: 30 here, against the 31 s the playback tests let pass.
        assertEquals(30, abr.duration);
        assertEquals(4, abr.renditions.length);
        assertEquals(1, abr.subtitles.length);
        assertEquals("en-us", abr.subtitles[0].locale);
        assertEquals("text/dfxp", abr.subtitles[0].types[0].type);

        // videoMasterPlaylist when abr is missing; no en-us subtitles: none at all
        Video master = new GetFiveMinVideoInfoTask(null, "518000002", true).doInBackground();
        assertTrue(master.hls.endsWith("/media/518000002.m3u8"));
        assertNull(master.subtitles);
        Video plain = new GetFiveMinVideoInfoTask(null, "518000003", true).doInBackground();
        // The mp4 has no stream, and its hls is the empty string rather than null.
        assertEquals("", plain.hls);

        // an unknown id is an empty answer, a server that is gone a failed one
        assertNull(new GetFiveMinVideoInfoTask(null, "404", true).doInBackground());
        assertNull(new GetFiveMinVideoGroupInfoTask(null, "404").doInBackground());
        com.garrobex.aolon.sdk.model.Playlist group = new GetFiveMinVideoGroupInfoTask(null, "1001").doInBackground();
        assertEquals(Arrays.asList("518000001", "518000002", "518000003"),
                Arrays.asList(group.items[0].id, group.items[1].id, group.items[2].id));
        assertEquals("518000001", group.items[0].o2Id);
        mServer.stop();
        // With the server stopped, a known id also gives null, the same as an unknown id, so null
        // alone does not tell the two cases apart.
        assertNull(new GetFiveMinVideoInfoTask(null, "518000001", true).doInBackground());
    }

    @Test
    public void eventLoggersReportViewsQuartilesInteractionsAndAds() throws Exception {
        // A single preroll slot; its last two numbers come back as auId=11 and creId=22 in the
        // aolappadi request checked below.
        AdManager.setSlotsForTest(Arrays.asList(new Slot("pre-1",
                new Constants().TIME_POSITION_CLASS_PREROLL(), 0, 5, 11, 22)));
        // Set before playVideoWithId, so the ID is in place when the ad request's key values are
        // made.
        Settings.Secure.putString(mHost.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        mHost.player.playVideoWithId("518000001");
        until(() -> mHost.events.contains("adStarted"));
        // the ad request carries the SHA-1 of the device's Android ID
        assertEquals("2f4c5ce01f30865d02b2cc2b60d50b0bc5a1ee75", AdManager.keyValuesForTest().get("br_dpids"));
        // 6 s lets the preroll run out so the video itself can start.
        pass(Duration.ofSeconds(6));
        until(() -> mHost.player.isPlaying());
        assertTrue(mHost.events.indexOf("adFinished") < mHost.events.indexOf("started:518000001"));

        String md5 = com.garrobex.aolon.sdk.Utils.md5("http://android.aolon.app/video/518000001");
        // The URL-id request carries the value Utils.md5 gives for the video's page address,
        // together with the sid and key from setUp, and is sent exactly once.
        assertTrue(mServer.requests("/l.5min.com/url?urlId=" + md5 + "&sid=577&sKey=363").size() == 1);
        assertEquals(1, mServer.requests("/l.5min.com/aolappi").size());
        assertTrue(mServer.requests("/l.5min.com/aolappcs").get(0).contains("&vvpr=0&"));
        assertTrue(mServer.requests("/l.5min.com/aolappadi").get(0).endsWith("&auId=11&creId=22"));

        mHost.player.pauseVideo();
        mHost.player.resumeVideo();
        pass(Duration.ofSeconds(31));
        List<String> views = mServer.requests("/l.5min.com/aolappvv");
        // The 30 s video yields five view reports at its quartile points, the i-th with vvpr=i;
        // the third, for example, has tsp=50 and vvpr=2.
        assertEquals(5, views.size());
        String[] expected = {"&tsp=0&", "&tsp=25&", "&tsp=50&", "&tsp=75&", "&tsp=100&"};
        for (int i = 0; i < expected.length; i++) {
            assertTrue(views.get(i), views.get(i).contains(expected[i]) && views.get(i).contains("&vvpr=" + i + "&"));
            assertTrue(views.get(i).contains("vid=518000001"));
        }
        // At least two pui requests follow the pause and resume above.
        assertTrue(mServer.requests("/l.5min.com/pui").size() >= 2);
    }
}
