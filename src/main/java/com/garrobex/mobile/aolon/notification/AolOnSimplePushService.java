/*
 * Push service that hands each incoming message intent to SimplePushService first and then reads
 * its title and msg string extras; Extra names those two keys, and Receiver inherits the base
 * receiver unchanged.
 */
package com.garrobex.mobile.aolon.notification;

import android.content.Intent;

import com.garrobex.push.sdk.SimplePushService;

public class AolOnSimplePushService extends SimplePushService 
{
    private static final int NOTIFICATION_ID = 1;

    public AolOnSimplePushService()
    {
        super();
    }

    @Override
    protected void onMessage(Intent intent)
    {
        super.onMessage(intent);
         
        String title = intent.getStringExtra("title");
        String msg = intent.getStringExtra("msg");
    }
    
    public static final class Extra
    {
        public static final String TITLE = "title";
        public static final String MESSAGE = "msg";
    }
    
    public static class Receiver extends SimplePushService.Receiver {}
}
