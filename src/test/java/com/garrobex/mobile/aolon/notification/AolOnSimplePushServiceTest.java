/*
 * Sends the broadcast a push message arrives on, with the title and message extras named by
 * AolOnSimplePushService.Extra. The test waits until the shadow notification manager holds one
 * notification and then reads the title and text it shows. Nothing between the broadcast and the
 * notification is called directly.
 */
package com.garrobex.mobile.aolon.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Device;

@RunWith(RobolectricTestRunner.class)
public class AolOnSimplePushServiceTest {

    @Test
    public void aPushMessageIsShownAsANotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // as the system delivers a push message to the app's receiver
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra(AolOnSimplePushService.Extra.TITLE, "New episodes")
                .putExtra(AolOnSimplePushService.Extra.MESSAGE, "Season 2 is out"));
        Device.until(() -> shadowOf(manager).size() == 1);

        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // Title and text are read from the notification's extras, where the builder stores them.
        assertEquals("New episodes", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Season 2 is out", notification.extras.getString(Notification.EXTRA_TEXT));
    }
}
