/*
 * Stand-in for the comScore analytics library (not the real library): it holds only what this
 * app's code calls and records what it is given, in order, for a run to read back.
 */
package com.comscore.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public final class comScore {

    private static final List<String> sCalls = Collections.synchronizedList(new ArrayList<String>());

    private comScore() {
    }

    /**
     * What this stand-in was given, e.g. "setAppName AOL On", "onEnterForeground" or
     * "view {name=SCREEN:Welcome}" (labels sorted by key). A run may clear it.
     */
    public static List<String> calls() {
        return sCalls;
    }

    public static void setAppContext(Context context) {
        sCalls.add("setAppContext " + context.getPackageName());
    }

    public static void setCustomerC2(String customerC2) {
        sCalls.add("setCustomerC2 " + customerC2);
    }

    public static void setPublisherSecret(String publisherSecret) {
        sCalls.add("setPublisherSecret " + publisherSecret);
    }

    public static void setAppName(String appName) {
        sCalls.add("setAppName " + appName);
    }

    public static void onEnterForeground() {
        sCalls.add("onEnterForeground");
    }

    public static void onExitForeground() {
        sCalls.add("onExitForeground");
    }

    /** A page view with its labels. */
    public static void view(HashMap<String, String> labels) {
        // Nothing is sent, unlike the real comScore library, which reports the page view to its
        // servers.
        sCalls.add("view " + new TreeMap<>(labels));
    }

    /** An event that is not a page view, with its labels. */
    public static void hidden(HashMap<String, String> labels) {
        sCalls.add("hidden " + new TreeMap<>(labels));
    }
}
