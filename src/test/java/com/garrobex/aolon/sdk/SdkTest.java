package com.garrobex.aolon.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.garrobex.aolon.sdk.metrics.Metrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;
import testsupport.Device;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {

    @Test
    public void onlyTheFirstInitCountsAndItFetchesTheNetworkId() throws Exception {
        StandInServer server = StandInServer.start(0);
        try {
            // a new process: nothing initialised yet, and nothing the app's start asked for
            java.lang.reflect.Field initialized = Sdk.class.getDeclaredField("mIsInitialized");
            initialized.setAccessible(true);
            initialized.setBoolean(null, false);
            Application app = RuntimeEnvironment.getApplication();
            while (shadowOf(app).getNextStartedService() != null) {
                // dropped
            }

            Sdk.init(app, 577, 363);
            Device.runStartedServices();
            assertEquals(171213, Metrics.getFreeWheelNetworkId());
            assertEquals(1, server.requests("/api.5min.com/FWNetworkID/info.json?sid=577&sKey=363").size());

            Sdk.init(app, 1, 2);
            assertNull(shadowOf(app).getNextStartedService());
            assertEquals(577, Metrics.getSid());
            assertEquals(363, Metrics.getsDomainSettingKey());
        } finally {
            server.stop();
        }
    }
}
