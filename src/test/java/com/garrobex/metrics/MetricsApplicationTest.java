package com.garrobex.metrics;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.comscore.analytics.comScore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.server.StandInServer;
import testsupport.Device;

@RunWith(RobolectricTestRunner.class)
public class MetricsApplicationTest {

    @Test
    public void pageViewsAndEventsReachEveryAgentAndItsService() throws Exception {
        StandInServer server = StandInServer.start(0);
        try {
            Application app = RuntimeEnvironment.getApplication();
            MetricsApplication.setAgents(Arrays.asList(new DataLayerMetricsAgent(app),
                    new ComscoreMetricsAgent(app), new AdobeMetricsAgent(app, "us.aolon_app")));
            MetricsApplication.init();
            comScore.calls().clear();

            HashMap<String, String> params = new HashMap<>();
            params.put("amc.pageType", "Featured");
            MetricsApplication.pageview("SCREEN:Featured", params);
            MetricsApplication.event("EVENT:CC:On");
            Device.until(() -> server.beacons("/").size() == 4);

            List<Map<String, String>> dataLayer = server.beacons("/datalayer.garrobex.com/collect");
            assertEquals("SCREEN:Featured", dataLayer.get(0).get("pageview"));
            assertEquals("Featured", dataLayer.get(0).get("amc.pageType"));
            assertEquals("{event=EVENT:CC:On}", dataLayer.get(1).toString());
            List<Map<String, String>> adobe = server.beacons("/garrobex.sc.omtrdc.net/b/ss/us.aolon_app/0");
            assertEquals("SCREEN:Featured", adobe.get(0).get("pageName"));
            assertEquals("Featured", adobe.get(0).get("amc.pageType"));
            assertEquals("{linkName=EVENT:CC:On}", adobe.get(1).toString());
            assertEquals(Arrays.asList("view {amc.pageType=Featured, name=SCREEN:Featured}",
                    "hidden {name=EVENT:CC:On}"), comScore.calls());
        } finally {
            server.stop();
        }
    }
}
