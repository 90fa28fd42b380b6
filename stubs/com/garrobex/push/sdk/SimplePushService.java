/*
 * Stand-in for the maker's push SDK (not the real library): it holds only what this app's code
 * calls. A message arrives as a broadcast at the app's Receiver, which hands it to the push
 * service it belongs to; the service shows it as a notification.
 */
package com.garrobex.push.sdk;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public abstract class SimplePushService extends IntentService {

    private static final int NOTIFICATION_ID = 1;

    public SimplePushService() {
        super("SimplePushService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The intent can be null when the system restarts the service.
        if (intent != null) {
            onMessage(intent);
        }
    }

    /**
     * Shows the message's "title" and "msg" extras as a notification; a newer message replaces
     * the one before.
     */
    protected void onMessage(Intent intent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("msg"))
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * The app's receiver is nested in its push service (a subclass of this class), so the
     * message goes to the class that encloses the receiver.
     */
    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent message = new Intent(intent);
            message.setClass(context, getClass().getEnclosingClass());
            context.startService(message);
        }
    }
}
