/*
 * Boots the app under Robolectric against a local server and follows its start. The launcher
 * intent must resolve to WelcomeActivity, and building that activity starts the SDK, which queues
 * services. Device.withoutPlayServices runs before the activity is built. The network-id request
 * is counted only after Device.runStartedServices has run those services, and the beacon checks
 * wait until each collector has seen the welcome page view.
 */
package com.garrobex.mobile.aolon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.garrobex.aolon.sdk.Sdk;
import com.garrobex.aolon.sdk.metrics.Metrics;
import com.garrobex.mobile.aolon.ui.welcome.WelcomeActivity;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;
import testsupport.Device;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void theAppStartsItsPartsOnceAndOpensTheLauncherScreen() throws Exception {
        StandInServer server = StandInServer.start(0);
        // The finally block stops the server even when an assertion fails, so later tests can
        // start their own.
        try {
            Device.withoutPlayServices();
            Application app = RuntimeEnvironment.getApplication();
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            // Taking the first match relies on a single launcher activity; the next line checks
            // that it is WelcomeActivity.
            ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
            assertEquals(WelcomeActivity.class.getName(), info.activityInfo.name);
            // setup() takes the activity through create, start and resume, so the layout is
            // inflated and the skip button can be found.
            Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
            assertEquals(View.VISIBLE, welcome.findViewById(R.id.skip_login_button).getVisibility());

            // the SDK's start asked the 5min API for the FreeWheel network id of the app's sid and skey
            Device.runStartedServices();
            // A count of exactly one shows the start made this request once and did not repeat it.
            assertEquals(1, server.requests("/api.5min.com/FWNetworkID/info.json?sid=577&sKey=363").size());
            assertEquals(171213, Metrics.getFreeWheelNetworkId());
            // only the first init counts
            Sdk.init(app, 1, 2);
            // No new service is queued and the sid stays 577 rather than the 1 passed here, so the
            // second init changed nothing.
            assertNull(shadowOf(app).getNextStartedService());
            assertEquals(577, Metrics.getSid());

            // the metrics agents are set up: the welcome page view reached the collectors
            Device.until(() -> server.beacons("/datalayer.garrobex.com/").size() == 1
                    && server.beacons("/garrobex.sc.omtrdc.net/").size() == 1);
            // Each collector holds exactly one beacon after the wait, so index 0 is the welcome
            // screen's page view.
            assertEquals("SCREEN:Welcome", server.beacons("/datalayer.garrobex.com/").get(0).get("pageview"));
            // The cast manager instance exists, so it was set up during the app's start.
            assertNotNull(VideoCastManager.getInstance());
        } finally {
            server.stop();
        }
    }
}
