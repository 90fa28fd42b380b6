/*
 * Keeps SDK-wide settings in static fields that every Metrics instance reads, and turns one
 * player's playback callbacks into calls on its own EventLoggers. A player calls playVideo for
 * each video, then reports starts, pauses, seeks, quartile marks and the finish. The first start
 * after each playVideo sends the 0% view along with the time since the request. Every later start,
 * and every pause or seek, becomes a user interaction. The quartile methods and onVideoFinished
 * send views at 25, 50, 75 and 100 percent with the position they were given.
 */
package com.garrobex.aolon.sdk.metrics;

import android.content.Context;
import android.os.SystemClock;

import com.garrobex.aolon.sdk.Constants;
import com.garrobex.aolon.sdk.R;

/**
 * The SDK's settings that every player shares (sid, domain setting key, FreeWheel network id, site
 * section, user agent), and one player's events, which it turns into event-logger calls.
 */
public final class Metrics {

    /**
     * These are static, so every player in the process sees the same values; the numbers stay 0
     * until the app calls their setters.
     */
    private static int sSid;
    private static int sDomainSettingKey;
    private static int sFreeWheelNetworkId;
    private static String sSiteSection = "";

    /**
     * Sent with every event and as the player's HTTP user agent; it has no characters that would
     * need escaping in a URL.
     */
    public static String sUserAgentString = Constants.SDK_VERSION_NAME;

    /**
     * Each Metrics has its own logger set, so the video id, owner and positions it holds belong to
     * this player alone.
     */
    private final EventLoggers mEventLoggers;
    /**
     * Time of the last playVideo call, so the first start can report how long it took.
     */
    private long mVideoRequestedAt;
    /**
     * Reset to false by each playVideo and set by the first start; it decides whether a start is
     * the 0% view or a user interaction.
     */
    private boolean mVideoViewSent;

    public Metrics(Context context) {
        // Every new Metrics rewrites the shared site section from resources, so getSiteSection
        // returns "" until the first player has been created.
        sSiteSection = context.getString(R.string.freewheel_site_section_id);
        mEventLoggers = new EventLoggers(context);
    }

    public static int getSid() {
        return sSid;
    }

    public static void setSid(int sid) {
        sSid = sid;
    }

    public static int getDomainSettingKey() {
        return sDomainSettingKey;
    }

    public static void setDomainSettingKey(int domainSettingKey) {
        sDomainSettingKey = domainSettingKey;
    }

    public static int getFreeWheelNetworkId() {
        return sFreeWheelNetworkId;
    }

    public static void setFreeWheelNetworkId(int networkId) {
        sFreeWheelNetworkId = networkId;
    }

    public static String getSiteSection() {
        return sSiteSection;
    }

    /**
     * A new video is about to play. A new player opens a new context (impression, then context
     * start), so view positions count from 0 again; a video that follows in the same player
     * keeps counting.
     */
    public void playVideo(String videoId, int videoOwnerId, boolean isNewPlayer) {
        mEventLoggers.setVideoId(videoId);
        mEventLoggers.setVideoOwnerId(videoOwnerId);
        mEventLoggers.urlIdentification(videoId);
        if (isNewPlayer) {
            mEventLoggers.appImpression();
            mEventLoggers.contextStart();
        }
        // Taken after the impression calls with the monotonic uptime clock, so tsr measures from
        // this request to the first onVideoStarted and is not moved by wall-clock changes.
        mVideoRequestedAt = SystemClock.elapsedRealtime();
        mVideoViewSent = false;
    }

    /**
     * Views are reported by time spent in percent (tsp): 0 at the first start of each video, then
     * at each quartile and at the end; tss is the position in seconds, tsr the seconds from the
     * request to the first start. Later starts (resume after pause) are user interactions.
     */
    public void onVideoStarted(int position) {
        if (!mVideoViewSent) {
            mVideoViewSent = true;
            // Whole seconds, truncated: a first start 2,700 ms after playVideo reports 2. It is
            // set before the 0% view is sent.
            mEventLoggers.setTSR((int) ((SystemClock.elapsedRealtime() - mVideoRequestedAt) / 1000));
            videoViewHelper(position, 0);
        } else {
            mEventLoggers.userInteraction();
        }
    }

    public void onVideoPaused(int position) {
        mEventLoggers.userInteraction();
    }

    public void onVideoFinished(int position) {
        videoViewHelper(position, 100);
    }

    public void onMediaControllerSeekBarChange(int position) {
        mEventLoggers.userInteraction();
    }

    public void onAdStarted(int adUnitId, int creativeId) {
        mEventLoggers.adImpression(adUnitId, creativeId);
    }

    public void onAdFinished() {
        // the ad's impression was already sent when it started
    }

    public void video25Percent(int position) {
        videoViewHelper(position, 25);
    }

    public void video50Percent(int position) {
        videoViewHelper(position, 50);
    }

    public void video75Percent(int position) {
        videoViewHelper(position, 75);
    }

    /**
     * Sets the position before sending the view, so each view goes out after its own position has
     * been set; the position is passed through as given.
     */
    private void videoViewHelper(int position, int percent) {
        mEventLoggers.setTSS(position);
        mEventLoggers.videoView(percent);
    }
}
