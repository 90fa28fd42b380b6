/*
 * Checks how MetricsHelper gathers parameters and delivers page views and events. The first test
 * uses the agents the app's start set up and follows one page view and one event to both beacon
 * collectors on the StandInServer and to comScore. The second test keeps a single Comscore agent.
 * Through a run of set, clean and report calls, it compares the whole key map each comScore call
 * carries, showing what each kind of clean keeps or drops.
 */
package com.garrobex.mobile.aolon.utils;

import static com.garrobex.mobile.aolon.utils.MetricsConstants.*;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.comscore.analytics.comScore;
import com.garrobex.metrics.ComscoreMetricsAgent;
import com.garrobex.metrics.MetricsApplication;
import com.garrobex.mobile.aolon.model.AolOnPage;
import com.garrobex.mobile.aolon.model.AolOnPlaylist;
import com.garrobex.mobile.aolon.model.AolOnShow;
import com.garrobex.mobile.aolon.model.AolOnVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.server.StandInServer;
import testsupport.Device;

@RunWith(RobolectricTestRunner.class)
public class MetricsHelperTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    private static AolOnPage featuredPage() {
        AolOnPage page = new AolOnPage();
        page.id = "featured";
        page.name = "Featured";
        return page;
    }

    /**
     * Throws IndexOutOfBoundsException when nothing has been recorded, since the index would be
     * -1.
     */
    private static String lastComScoreCall() {
        List<String> calls = comScore.calls();
        return calls.get(calls.size() - 1);
    }

    @Test
    public void pageViewsAndEventsReachEveryAgentAndItsService() throws Exception {
        StandInServer server = StandInServer.start(0);
        try {
            // the agents are the ones the app's start set up
            comScore.calls().clear();

            MetricsHelper metrics = new MetricsHelper();
            metrics.setParamsForPage(featuredPage());
            metrics.reportPageView(PAGE_VIEW_FEATURED, true);
            metrics.reportEvent(EVENT_CC_ON, false);
            // Four beacons: each of the two collectors gets one for the view and one for the
            // event.
            Device.until(() -> server.beacons("/").size() == 4);

            List<Map<String, String>> dataLayer = server.beacons("/datalayer.garrobex.com/collect");
            assertEquals("SCREEN:Featured", dataLayer.get(0).get("pageview"));
            assertEquals("Featured", dataLayer.get(0).get(AMC_PAGE_NAME));
            // The whole map is compared, so the event beacon must carry no key besides the event
            // name.
            assertEquals("{event=EVENT:CC:On}", dataLayer.get(1).toString());
            List<Map<String, String>> adobe = server.beacons("/garrobex.sc.omtrdc.net/b/ss/us.aolon_app/0");
            assertEquals("SCREEN:Featured", adobe.get(0).get("pageName"));
            assertEquals("featured", adobe.get(0).get(AMC_PAGE_ID));
            assertEquals("{linkName=EVENT:CC:On}", adobe.get(1).toString());
            // Comparing the full list also checks the order: the view is recorded before the
            // hidden event.
            assertEquals(Arrays.asList("view {amc.pageSubType=featured, amc.pageType=Featured, name=SCREEN:Featured}",
                    "hidden {name=EVENT:CC:On}"), comScore.calls());
        } finally {
            server.stop();
        }
    }

    @Test
    public void eachCleanKeepsAndRemovesItsOwnKeys() {
        // Only a Comscore agent is installed, so every report lands in comScore's recorded calls,
        // read back through lastComScoreCall.
        MetricsApplication.setAgents(Collections.singletonList(new ComscoreMetricsAgent(mApp)));
        MetricsApplication.init();
        MetricsHelper metrics = new MetricsHelper();
        AolOnPlaylist playlist = new AolOnPlaylist();
        playlist.id = "p1";
        playlist.name = "Top";
        playlist.type = "CURATED";
        AolOnVideo episode = new AolOnVideo();
        episode.id = "v1";
        episode.title = "Pilot";
        episode.itemType = "VIDEO";
        episode.videoType = "EPISODE";
        episode.duration = 1200;
        episode.season = 2;
        episode.episode = "3";
        AolOnShow show = new AolOnShow();
        show.id = "s1";
        show.title = "Gardens";
        show.itemType = "SHOW";
        AolOnVideo clip = new AolOnVideo();
        clip.id = "v2";
        clip.title = "Clip";
        clip.itemType = "VIDEO";
        clip.duration = 60;

        // an episode brings its season and episode
        metrics.setParamsForPage(featuredPage());
        metrics.setParamsForPlaylist(playlist);
        metrics.setParamsForPlaylistItem(episode);
        metrics.reportEvent(EVENT_VIDEO_START, true);
        // The expected keys are listed in alphabetical order. traffic1 is the duration 1200,
        // traffic7 the season 2 and traffic8 the episode "3".
        assertEquals("hidden {amc.articleTitle=Pilot, amc.contentId=v1, amc.pageSubType=featured, amc.pageType=Featured,"
                + " amc.traffic1=1200, amc.traffic10=CURATED, amc.traffic2=VIDEO, amc.traffic4=p1, amc.traffic7=2,"
                + " amc.traffic8=3, amc.verticalMap=Top, name=EVENT:VideoStarted}", lastComScoreCall());

        // a show replaces the item keys and adds its own; a page view without clean sends all
        metrics.setParamsForPlaylistItem(show);
        metrics.setParamsPair(AMC_SEARCH_TERM, "cats");
        metrics.reportPageView(PAGE_VIEW_DETAIL_SHOW, false);
        // The episode's traffic1, traffic7 and traffic8 are gone. The show adds traffic5 and
        // traffic6 with its title and id, and the search-term pair now rides along.
        assertEquals("view {amc.articleTitle=Gardens, amc.contentId=s1, amc.pageSubType=featured, amc.pageType=Featured,"
                + " amc.searchTerm=cats, amc.traffic10=CURATED, amc.traffic2=SHOW, amc.traffic4=p1, amc.traffic5=Gardens,"
                + " amc.traffic6=s1, amc.verticalMap=Top, name=SCREEN:ShowDetail}", lastComScoreCall());

        // a clean page view keeps the page keys and pairs only
        metrics.reportPageView(PAGE_VIEW_FEATURED, true);
        // This clean drops the item and playlist keys but keeps the page keys and the pair.
        assertEquals("view {amc.pageSubType=featured, amc.pageType=Featured, amc.searchTerm=cats, name=SCREEN:Featured}",
                lastComScoreCall());

        // a video that is no episode: duration, no season or episode
        metrics.setParamsForPlaylistItem(clip);
        metrics.reportEvent(EVENT_VIDEO_COMPLETED, true);
        // No traffic7 or traffic8 here. The playlist keys are also absent because the clean above
        // removed them.
        assertEquals("hidden {amc.articleTitle=Clip, amc.contentId=v2, amc.pageSubType=featured, amc.pageType=Featured,"
                + " amc.searchTerm=cats, amc.traffic1=60, amc.traffic2=VIDEO, name=EVENT:VideoCompleted}", lastComScoreCall());

        // cleanAllParams keeps the playlist keys and pairs
        metrics.setParamsForPlaylist(playlist);
        // The playlist is set again first, so the result shows cleanAllParams dropping the page
        // and item keys while the playlist keys and the pair survive.
        metrics.cleanAllParams();
        metrics.reportEvent(EVENT_SHARE_VIDEO, true);
        assertEquals("hidden {amc.searchTerm=cats, amc.traffic10=CURATED, amc.traffic4=p1, amc.verticalMap=Top,"
                + " name=EVENT:ShareVideo}", lastComScoreCall());
    }
}
