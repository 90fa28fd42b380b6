/*
 * Builds metrics request URLs for player events (URL identification, app impression, context
 * start, ad impression, video view, user interaction) and hands each one to MetricsService to
 * send. Each URL is a fixed base path plus a query string built from this instance's fields and
 * from static values read from Metrics. The constructor loads or creates a persisted user id and
 * keeps it in a static field that all instances share. Order matters: urlIdentification sets the
 * urlId, appImpression sets the impression id, setVideoId sets the vid and vvuid, and contextStart
 * resets the view position that videoView then increments.
 */
package com.garrobex.aolon.sdk.metrics;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garrobex.aolon.sdk.Constants;
import com.garrobex.aolon.sdk.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class EventLoggers {

    /*
     * members
     */

    private final static String EVENT_LOGGER_API_BASE_URL = "http://l.5min.com";
    private final static String AOL_MOBILE_APP_PLAYER_URL_IDENTIFICATION_BASE_URL = EVENT_LOGGER_API_BASE_URL + "/url";
    private final static String AOL_MOBILE_APP_PLAYER_IMPRESSION_BASE_URL = EVENT_LOGGER_API_BASE_URL + "/aolappi";
    private final static String AOL_MOBILE_APP_PLAYER_VIDEO_VIEW_BASE_URL = EVENT_LOGGER_API_BASE_URL + "/aolappvv";
    private final static String AOL_MOBILE_APP_PLAYER_AD_IMPRESSION_BASE_URL = EVENT_LOGGER_API_BASE_URL + "/aolappadi";
    private final static String AOL_MOBILE_APP_PLAYER_USER_INTERACTION_BASE_URL = EVENT_LOGGER_API_BASE_URL + "/pui";
    private final static String AOL_MOBILE_APP_PLAYER_CONTEXT_START_BASE_URL = EVENT_LOGGER_API_BASE_URL + "/aolappcs";

    private final static boolean USE_SSL = false;
    /**
     * PROTOCOL_VERSION, PROTOCOL and OPERATING_SYSTEM are sent in getCoreDimensions as v, prot and
     * osVer.
     */
    private final static int PROTOCOL_VERSION = Constants.EVENT_LOGGERS_PROTOCOL_VERSION;
    private final static int PROTOCOL = 0;
    private final static int OPERATING_SYSTEM = 5;
    /**
     * Local time offset expressed in seconds
     */
    private final static int TIME_ZONE_OFFSET = TimeZone.getDefault().getOffset((new Date()).getTime()) / 1000;

    private String mUrlId;
    private String mVideoId;
    private String mUniqueImpressionId;
    /**
     * Static, so the value loaded by the most recently built instance is used by every instance;
     * it stays empty if no instance was ever built with a non-null context.
     */
    private static String sUniqueUserId = "";
    private int mAutoStart;
    /**
     * Number of times log file has been resent to endpoint
     */
    private int mLogResentNumber;
    private String mLogResentReason;
    private int mStudioId;
    private int mVideoViewOrderInSession;
    private String mVideoCategory;
    private String mVideoContentQuality;
    private int mVideoIsFeatured;
    private int mVideoFlagged;
    private int mVideoGroup;
    private String mVideoViewUniqueId;
    private int mViewSource;
    private int mViewSourceEntry;
    /**
     * Video View Position Occurrence (VVOCC): Position of this video view
     * within a particular viewing session
     */
    private int mVVPR;
    private int mTSR;
    private int mTSS;
    private Context mAppContext;

    /*
     * C'tor
     */

    public EventLoggers(Context context) {
        // mVideoId and mVideoViewUniqueId are not set here; they stay null until setVideoId is
        // called.
        this.mUrlId = "";
        this.mUniqueImpressionId = "";
        this.mAutoStart = 1;
        this.mLogResentNumber = 0;
        this.mLogResentReason = "";
        this.mStudioId = 0;
        this.mVideoViewOrderInSession = 0;
        this.mVideoCategory = "";
        this.mVideoContentQuality = "";
        this.mVideoIsFeatured = 0;
        this.mVideoFlagged = 0;
        this.mVideoGroup = 0;
        this.mViewSource = 0;
        this.mViewSourceEntry = 0;
        this.mVVPR = 0;
        this.mTSR = 0;
        this.mTSS = 0;

        // With a null context no user id is loaded, and sendHelper drops every event, because it
        // needs the context to start the service.
        mAppContext = context;
        if (null != mAppContext) {
            // a random id is generated once and persisted
            SharedPreferences prefs = mAppContext.getSharedPreferences("com.garrobex.aolon.sdk.Prefs",
                    Context.MODE_PRIVATE);
            sUniqueUserId = prefs.getString("event_loggers_uid", null);
            // isEmpty covers both a missing key (null) and a stored empty string; in either case a
            // new id is generated and saved.
            if (TextUtils.isEmpty(sUniqueUserId)) {
                sUniqueUserId = Utils.generateRandom15DigitString();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("event_loggers_uid", sUniqueUserId);
                // commit writes synchronously, so the id is on disk before the constructor
                // returns.
                editor.commit();
            }
        }
    }

    /*
     * private non-static
     */

    private void sendHelper(String url) {
        // Null or empty URLs are dropped silently, as are all URLs when there is no context.
        if (null != mAppContext && null != url && 0 < url.length()) {
            // The request itself runs in MetricsService on its worker thread, so this call returns
            // without waiting for the network.
            Intent intent = new Intent(mAppContext, MetricsService.class);
            intent.putExtra(MetricsService.ACTION, MetricsService.ACTION_SEND_EVENT_LOGGER_METRICS);
            intent.putExtra(MetricsService.METRICS_URL, url);
            mAppContext.startService(intent);
        }
    }

    private String getCoreDimensionsForUrlIdentification() {
        // A reduced query with only urlId, sid, sKey, uid and ua; mUrlId must already hold the
        // hash from urlIdentification.
        return String.format(Locale.US, "?urlId=%s&sid=%d&sKey=%d&uid=%s&ua=%s", mUrlId, Metrics.getSid(),
                Metrics.getDomainSettingKey(), sUniqueUserId, Metrics.sUserAgentString);
    }

    private String getCoreDimensions() {
        // The format has 24 placeholders filled by position from the 24 arguments, so a new
        // parameter must be added at the same position in both lists; a %d given a non-integer
        // throws IllegalFormatConversionException.
        return String.format(Locale.US, "?auStart=%d&imid=%s&Lrn=%d&LrnR=%s&prot=%d&mId=%d&osVer=%d"
                + "&sessView=%d&sid=%d&sKey=%d&ss=%s&tz=%d&uid=%s&urlId=%s&ua=%s&v=%d&vCat=%s&vCQ=%s&vf=%d&vFlg=%d"
                + "&vg=%d&vid=%s&viewSrc=%d&viewSrcE=%d", mAutoStart, mUniqueImpressionId, mLogResentNumber,
                mLogResentReason, PROTOCOL, mStudioId, OPERATING_SYSTEM, mVideoViewOrderInSession, Metrics.getSid(),
                Metrics.getDomainSettingKey(), Metrics.getSiteSection(), TIME_ZONE_OFFSET, sUniqueUserId, mUrlId,
                Metrics.sUserAgentString, PROTOCOL_VERSION, mVideoCategory, mVideoContentQuality, mVideoIsFeatured,
                mVideoFlagged, mVideoGroup, mVideoId, mViewSource, mViewSourceEntry);
    }

    /*
     * public non-static
     */

    public void urlIdentification(String videoId) {
        StringBuilder builder = new StringBuilder();
        builder.append(AOL_MOBILE_APP_PLAYER_URL_IDENTIFICATION_BASE_URL);
        // The page URL is derived from the video id, and its MD5 hash becomes mUrlId for this
        // request and for every later event.
        String url = String.format(Locale.US, "http://android.aolon.app/video/%s", videoId);
        String mdFiveHash = Utils.md5(url);
        // mUrlId is assigned before getCoreDimensionsForUrlIdentification runs, so the query
        // carries the new hash rather than the previous one.
        mUrlId = mdFiveHash;
        builder.append(getCoreDimensionsForUrlIdentification());
        String encodedUrl = null;
        try {
            // Only the f parameter is URL-encoded.
            encodedUrl = URLEncoder.encode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        builder.append("&f=").append(encodedUrl);
        builder.append("&hl=").append(mdFiveHash);
        sendHelper(builder.toString());
    }

    public void appImpression() {
        // A fresh impression id is generated before the dimensions are built, so imid in this
        // request and in later events carries the new value.
        mUniqueImpressionId = Utils.generateRandom15DigitString();
        sendHelper(AOL_MOBILE_APP_PLAYER_IMPRESSION_BASE_URL + getCoreDimensions());
    }

    public void contextStart() {
        // The dimensions are captured first, then the view position is reset, so the next
        // videoView reports vvpr=0.
        String coreDimensions = getCoreDimensions();
        mVVPR = 0;
        sendHelper(AOL_MOBILE_APP_PLAYER_CONTEXT_START_BASE_URL + coreDimensions + "&vvpr=0&vvuid=" + mVideoViewUniqueId);
    }

    public void adImpression(int adUnitId, int creativeId) {
        sendHelper(AOL_MOBILE_APP_PLAYER_AD_IMPRESSION_BASE_URL + getCoreDimensions() + "&auId=" + adUnitId
                + "&creId=" + creativeId);
    }

    public void videoView(int tsp) {
        // The position is read before it is incremented: after contextStart the first videoView
        // sends vvpr=0 and the second sends vvpr=1; tsr and tss send whatever the setters last
        // stored.
        String coreDimensions = getCoreDimensions();
        // the view position is reported before it is incremented
        int tmpTSR = mTSR;
        int tmpTSS = mTSS;
        int tmpVVPR = mVVPR;
        mVVPR++;
        sendHelper(AOL_MOBILE_APP_PLAYER_VIDEO_VIEW_BASE_URL + coreDimensions + "&tsp=" + tsp + "&tsr=" + tmpTSR
                + "&tss=" + tmpTSS + "&vvpr=" + tmpVVPR + "&vvuid=" + mVideoViewUniqueId);
    }

    public void userInteraction() {
        // The tss and uit parameters are sent with empty values.
        sendHelper(AOL_MOBILE_APP_PLAYER_USER_INTERACTION_BASE_URL + getCoreDimensions() + "&tss=&uit=&vvuid=" + mVideoViewUniqueId);
    }

    /*
     * setters
     */

    public void setVideoId(String videoid) {
        // Each new video id gets a new random view id, so vvuid differs per video while all events
        // for the same video share it.
        mVideoId = videoid;
        mVideoViewUniqueId = Utils.generateRandom15DigitString();
    }

    public void setTSS(int tss) {
        mTSS = tss;
    }

    public void setTSR(int tsr) {
        mTSR = tsr;
    }

    public void setVideoOwnerId(int videoOwnerId) {
        // Reported as the mId parameter in getCoreDimensions.
        mStudioId = videoOwnerId;
    }
}
