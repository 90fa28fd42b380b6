/*
 * Plays a video on a cast device through the test hooks of VideoCastManager. The route hooks show
 * and hide the cast button, connecting queues the video and its Next Up list and starts
 * CustomVideoCastControllerActivity, finishing playback moves the queue on, and disconnecting
 * finishes the video screen. setUp signs in through VideoActivityTest.signedIn, which returns the
 * server that tearDown stops.
 */
package com.garrobex.mobile.aolon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Device.pass;
import static testsupport.Device.until;

import android.view.View;

import com.garrobex.mobile.aolon.R;
import com.garrobex.mobile.aolon.ui.chromecast.CustomVideoCastControllerActivity;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CastTest {

    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = VideoActivityTest.signedIn();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Reads each queue item's videoId from its custom data in queue order, so the result compares
     * directly with the expected ids.
     */
    private static List<String> queued(VideoCastManager cast) throws Exception {
        List<String> queued = new ArrayList<>();
        for (MediaQueueItem item : cast.getQueueForTest()) {
            queued.add(item.getMedia().getCustomData().getString("videoId"));
        }
        return queued;
    }

    @Test
    public void theVideoPlaysOnTheCastDeviceUntilItDisconnects() throws Exception {
        // Opens the first video of the featured page's first row on the video screen.
        VideoActivity activity = VideoActivityTest.open(VideoActivityTest.fromRow("featured", 0)).get();
        VideoActivityTest.plays(activity, "City Lights");
        View castButton = activity.findViewById(R.id.media_route_button2);
        // With no route yet, the cast button stays hidden.
        assertEquals(View.GONE, castButton.getVisibility());
        VideoCastManager cast = VideoCastManager.getInstance();
        // The button shows only while a cast route is reported and hides again when it goes.
        cast.setRouteAvailableForTest(true);
        until(() -> castButton.getVisibility() == View.VISIBLE);
        cast.setRouteAvailableForTest(false);
        until(() -> castButton.getVisibility() == View.GONE);

        // Eight seconds of local play set the start point checked below.
        pass(Duration.ofSeconds(8));
        cast.connectForTest();
        until(() -> !cast.getQueueForTest().isEmpty());
        // Local playback stops once the video is handed to the cast device.
        assertFalse(VideoActivityTest.player(activity).isPlaying());
        // the video first, then the videos of its Next Up list
        assertEquals(Arrays.asList("518000001", "518000002", "518000006", "518000003"), queued(cast));
        ShadowActivity.IntentForResult controller = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CustomVideoCastControllerActivity.class.getName(), controller.intent.getComponent().getClassName());
        assertEquals(101, controller.requestCode);
        // the remote play starts where local play was
        assertEquals(8, controller.intent.getIntExtra("startPoint", 0) / 1000);

        // the device finishes the video: the next one of the row is cast
        cast.finishPlaybackForTest();
        // The head of the queue moves to 518000002, the second id queued above.
        until(() -> queued(cast).get(0).equals("518000002"));

        cast.disconnectForTest();
        // Disconnecting finishes the video screen.
        until(() -> activity.isFinishing());
    }
}
