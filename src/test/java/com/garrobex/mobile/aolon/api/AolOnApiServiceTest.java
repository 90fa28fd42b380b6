/*
 * Drives AolOnApiService, an IntentService, the way the screens do. A Utils call starts an action,
 * the helper answer runs the started services until the matching local broadcast arrives, and that
 * broadcast's succeeded extra gives the outcome. Each test begins with a device login, whose
 * stored access token the first test reads back, and then checks both the broadcast and the rows
 * the service wrote through the AolOnContract provider. setUp starts a fresh local server for each
 * test and tearDown stops it.
 */
package com.garrobex.mobile.aolon.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.NetworkDispatcher;
import com.garrobex.mobile.aolon.model.AolOnShow;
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

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;
import testsupport.Device;

@RunWith(RobolectricTestRunner.class)
public class AolOnApiServiceTest {

    /**
     * One server per test; the offline test stops it early, and tearDown stops it again at the
     * end.
     */
    private StandInServer mServer;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mServer = StandInServer.start(0);
        mApp = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Runs the started services as the phone does until the service answers with this broadcast. */
    private Intent answer(String action) throws Exception {
        // A one-slot array, because the anonymous receiver can only write into an effectively
        // final local.
        final Intent[] received = new Intent[1];
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0] = intent;
            }
        };
        // The action was already started by the caller, so this relies on the answer arriving only
        // once Device.until runs the services; a broadcast delivered before registration would be
        // missed.
        LocalBroadcastManager.getInstance(mApp).registerReceiver(receiver, new IntentFilter(action));
        Device.until(() -> received[0] != null);
        // Unregistering keeps this receiver from catching later broadcasts of the same action,
        // which each later call waits for with a receiver of its own.
        LocalBroadcastManager.getInstance(mApp).unregisterReceiver(receiver);
        return received[0];
    }

    private void deviceLogin() throws Exception {
        Utils.doDeviceLogin(mApp);
        // The default false makes a missing extra count as a failed login.
        assertTrue(answer("device_login_done").getBooleanExtra("succeeded", false));
    }

    private List<String> column(android.net.Uri uri, String column, String selection, String... args) {
        List<String> values = new ArrayList<>();
        // Rows are ordered by _id, that is, in the order the service inserted them; the try block
        // closes the cursor.
        try (Cursor c = mApp.getContentResolver().query(uri, new String[]{column}, selection, args, "_id")) {
            while (c.moveToNext()) {
                values.add(c.getString(0));
            }
        }
        return values;
    }

    @Test
    public void aRefusedAccountLoginKeepsTheStoredToken() throws Exception {
        deviceLogin();
        // Kept so the token can be compared after the refused login.
        String deviceToken = AolOnApi.getAccessToken(mApp);

        // no provider token: refused, the stored token stays
        Utils.doAccountLogin(mApp, "GOOGLE", null, null, deviceToken);
        // The default true makes a missing extra fail assertFalse, so only an explicit false
        // passes; the later failure checks use the same pattern.
        assertFalse(answer("account_login_done").getBooleanExtra("succeeded", true));
        assertEquals(deviceToken, AolOnApi.getAccessToken(mApp));
    }

    @Test
    public void pagesAndPlaylistsLandInTheProvider() throws Exception {
        deviceLogin();
        Utils.fetchPages(mApp);
        assertTrue(answer("get_pages_done").getBooleanExtra("succeeded", false));
        // Pages come back in insertion order, which is the order the service received them in.
        assertEquals(List.of("featured", "movies", "shows", "channels"), column(AolOnContract.Page.CONTENT_URI, "page_id", null));
        // One SubPage row, and its parent is the channels page.
        assertEquals(List.of("channels"), column(AolOnContract.SubPage.CONTENT_URI, "parent_page_id", null));

        Utils.fetchVideosOnPage(mApp, "featured");
        assertTrue(answer("get_videos_on_page_done").getBooleanExtra("succeeded", false));
        // nothing watched or listed yet: the empty RECENT and WATCHLIST playlists are not stored
        assertEquals(List.of("top-picks", "city-life", "kitchen", "movie-night", "quick-clips"),
                column(AolOnContract.Playlist.CONTENT_URI, "playlist_id", "playlist_page_id=?", "featured"));
        // Items keep their position on the page, and the type column tells the videos from the
        // show in fourth place.
        assertEquals(List.of("VIDEO", "VIDEO", "VIDEO", "SHOW", "VIDEO"),
                column(AolOnContract.PlayListItem.CONTENT_URI, "playlist_item_type", "playlist_item_playlist_id=?", "top-picks"));
        // a video listed twice on the page is stored in each of its rows
        assertEquals(List.of("EPISODE", "EPISODE"),
                column(AolOnContract.PlayListItem.CONTENT_URI, "playlist_item_video_type", "playlist_item_id=?", "518000006"));
    }

    @Test
    public void anOfflineFetchKeepsTheStoredPagesAndPlaylists() throws Exception {
        deviceLogin();
        Utils.fetchPages(mApp);
        answer("get_pages_done");
        Utils.fetchVideosOnPage(mApp, "featured");
        answer("get_videos_on_page_done");

        // the device goes offline: both fetches fail and the stored rows stay for the screens
        mServer.stop();
        // The property is set to the stopped server's base URL, so the service's requests go to an
        // address nothing answers on.
        System.setProperty(StandInServer.SERVER_PROPERTY, mServer.getBaseUrl());
        Utils.fetchPages(mApp);
        assertFalse(answer("get_pages_done").getBooleanExtra("succeeded", true));
        Utils.fetchVideosOnPage(mApp, "featured");
        assertFalse(answer("get_videos_on_page_done").getBooleanExtra("succeeded", true));
        assertEquals(List.of("featured", "movies", "shows", "channels"), column(AolOnContract.Page.CONTENT_URI, "page_id", null));
        assertEquals(List.of("channels"), column(AolOnContract.SubPage.CONTENT_URI, "parent_page_id", null));
        // Only counts are checked: the five featured playlists and the five top-picks items from
        // the online fetch survive both failed fetches.
        assertEquals(5, column(AolOnContract.Playlist.CONTENT_URI, "playlist_id", "playlist_page_id=?", "featured").size());
        assertEquals(5, column(AolOnContract.PlayListItem.CONTENT_URI, "playlist_item_id", "playlist_item_playlist_id=?", "top-picks").size());
    }

    private static long volleyThreads() {
        // Counts every live Volley NetworkDispatcher thread in the JVM, which is why the test
        // compares against the count taken before it and not against zero.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void aDestroyedServiceStopsItsRequestQueue() throws Exception {
        long before = volleyThreads();
        // Two rounds show that each create gets a queue and each destroy stops its own.
        for (int i = 0; i < 2; i++) {
            // create, handleIntent and destroy run the service's whole lifecycle directly, without
            // Device running it.
            Robolectric.buildIntentService(AolOnApiService.class, new Intent(mApp, AolOnApiService.class)
                    .setAction(AolOnApiService.ACTION_DEVICE_LOGIN)).create().handleIntent().destroy();
        }
        // Dispatcher threads can still be ending right after destroy, so the count is polled until
        // it drops back to the starting value.
        Device.until(() -> volleyThreads() <= before);
    }

    @Test
    public void clearingWatchHistoryDropsAndRefetchesTheRecentRows() throws Exception {
        deviceLogin();
        // Posting a watch position of 12 for 518000002 puts that video into the recent list that
        // comes back with the page.
        Utils.postHistory(mApp, "518000002", 12, false);
        assertTrue(answer("post_history_done").getBooleanExtra("succeeded", false));
        Utils.fetchVideosOnPage(mApp, "featured");
        answer("get_videos_on_page_done");
        // The recent playlist now holds that one video and is stored, unlike the empty one in the
        // earlier test.
        assertEquals(List.of("518000002"), column(AolOnContract.PlayListItem.CONTENT_URI, "playlist_item_id", "playlist_item_playlist_id=?", "recent"));

        Utils.deleteAllHistory(mApp);
        assertTrue(answer("delete_all_history_done").getBooleanExtra("succeeded", false));
        // With no selection this lists the playlists of every page; recent is gone, and the five
        // featured playlists remain.
        assertEquals(List.of("top-picks", "city-life", "kitchen", "movie-night", "quick-clips"),
                column(AolOnContract.Playlist.CONTENT_URI, "playlist_id", null));
        assertEquals(List.of(), column(AolOnContract.PlayListItem.CONTENT_URI, "playlist_item_id", "playlist_item_playlist_id=?", "recent"));
        // Two fetches of the featured playlists: the one above and the refetch after the history
        // was cleared.
        assertEquals(2, mServer.requests("/api.aolon.garrobex.com/v1/pages/featured/playlists").size());
    }

    @Test
    public void detailsCarryTheirMediaAndHistory() throws Exception {
        deviceLogin();
        Utils.fetchVideoDetail(mApp, "518000001", "top-picks");
        AolOnVideo video = answer("get_video_detail_done").getParcelableExtra("video");
        // Only the end of the path is compared, so the check does not depend on the server's host
        // and port.
        assertTrue(video.videoMasterPlaylist.endsWith("/media/518000001.m3u8"));
        // Index 1: the video's second subtitle carries the en-us locale.
        assertEquals("en-us", video.subtitles[1].locale);

        Utils.fetchVideoDetail(mApp, "518000008", "show-2001-s2");
        video = answer("get_video_detail_done").getParcelableExtra("video");
        // The detail of a video fetched with a season playlist reports itself as an episode.
        assertTrue(video.isEpisode());

        Utils.fetchShowDetail(mApp, "show-2001");
        AolOnShow show = answer("get_show_detail_done").getParcelableExtra("show");
        assertEquals(2014, show.year);

        // the position posted while watching comes back with the page and is cached for resuming
        Utils.postHistory(mApp, "518000004", 600, false);
        answer("post_history_done");
        // Resetting the cached offset to 0 shows that the 600 read below came from the page fetch,
        // not from the post.
        Utils.cacheVideoOffset("518000004", 0);
        Utils.fetchVideosOnPage(mApp, "featured");
        answer("get_videos_on_page_done");
        assertEquals(600, Utils.getCacheVideoOffset("518000004"));
    }

    @Test
    public void anUnknownVideoFailsToJoinTheWatchList() throws Exception {
        deviceLogin();
        // an unknown video fails: the add reports it as not in the list
        Utils.addFavoriteVideo(mApp, "999");
        // The add answers on video_favorited_updated, whose favorited extra gives the resulting
        // list state.
        Intent failed = answer("video_favorited_updated");
        assertFalse(failed.getBooleanExtra("succeeded", true));
        assertFalse(failed.getBooleanExtra("favorited", true));
    }

    @Test
    public void accountTagsAndDeepLinkDetailAnswerWithTheirBroadcasts() throws Exception {
        deviceLogin();
        // Tags are posted by building the intent directly, with the action and a comma-separated
        // tags extra.
        mApp.startService(new Intent(mApp, AolOnApiService.class)
                .setAction(AolOnApiService.ACTION_POST_ACCOUNT_TAGS).putExtra("tags", "news,cooking"));
        assertTrue(answer("post_account_tags_done").getBooleanExtra("succeeded", false));
        // The tags come back through get_account_info_done as the same comma-separated string.
        Utils.fetchAccountTags(mApp);
        assertEquals("news,cooking", answer("get_account_info_done").getStringExtra("tags"));

        Utils.fetchDeepLinkVideoDetail(mApp, "518000003", null);
        Intent found = answer("get_video_deep_link_detail_done");
        assertTrue(found.getBooleanExtra("succeeded", false));
        assertEquals("Harbour Days", ((AolOnVideo) found.getParcelableExtra("video")).title);
        // An unknown id still answers, with succeeded false and no video extra, so a screen
        // waiting on the broadcast gets a reply.
        Utils.fetchDeepLinkVideoDetail(mApp, "999", null);
        Intent unknown = answer("get_video_deep_link_detail_done");
        assertFalse(unknown.getBooleanExtra("succeeded", true));
        assertNull(unknown.getParcelableExtra("video"));
    }
}
