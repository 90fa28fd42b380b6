/*
 * Stand-in for the comScore streaming tag (not the real library): it holds only what this app's
 * code calls and records what it is given, in order, for a run to read back.
 */
package com.comscore.streaming;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class StreamingTag {

    private static final List<String> sCalls = Collections.synchronizedList(new ArrayList<String>());

    /**
     * What every tag was given, e.g. "playAdvertisement", "playContentPart {c3=*null, ...}"
     * (metadata sorted by key) or "stop". A run may clear it.
     */
    public static List<String> calls() {
        return sCalls;
    }

    public void playAdvertisement() {
        sCalls.add("playAdvertisement");
    }

    public void playContentPart(HashMap<String, String> metadata) {
        // No measurement is sent, unlike the real tag, which reports the playback to comScore.
        sCalls.add("playContentPart " + new TreeMap<>(metadata));
    }

    public void stop() {
        sCalls.add("stop");
    }
}
