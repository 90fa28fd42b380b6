/*
 * Holds the fixed strings used to report analytics: screen names, event names, parameter keys and
 * the values some parameters take. MetricsHelper passes the screen names to
 * MetricsApplication.pageview and the event names to MetricsApplication.event, and it uses the
 * AMC_ keys in its parameter map. Each group of constants is paired with a @StringDef annotation,
 * so Android lint checks any method parameter carrying that annotation against the listed
 * constants. The checks happen only at lint time, and any String still compiles and runs.
 */
package com.garrobex.mobile.aolon.utils;

import android.support.annotation.StringDef;

/**
 * Only static final fields and nested annotation types are declared here, so nothing in the class
 * holds state.
 */
public class MetricsConstants {
    /**
     * Lists all twelve screen constants below, and reportPageView's name parameter carries this
     * annotation. A new screen must be added both as a field and to this list, or lint will flag
     * calls that pass it.
     */
    @StringDef({PAGE_VIEW_WELCOME, PAGE_VIEW_FEATURED, PAGE_VIEW_MOVIES, PAGE_VIEW_SHOWS, PAGE_VIEW_CHANNELS,
            PAGE_VIEW_SEARCH, PAGE_VIEW_SEARCH_RESULTS, PAGE_VIEW_DETAIL_VIDEO, PAGE_VIEW_DETAIL_EPISODE,
            PAGE_VIEW_DETAIL_MOVIE, PAGE_VIEW_DETAIL_SHOW, PAGE_VIEW_SETTING})
    public @interface PageView{}
    public static final String PAGE_VIEW_WELCOME = "SCREEN:Welcome";
    public static final String PAGE_VIEW_FEATURED = "SCREEN:Featured";
    public static final String PAGE_VIEW_MOVIES = "SCREEN:Movies";
    public static final String PAGE_VIEW_SHOWS = "SCREEN:Shows";
    public static final String PAGE_VIEW_CHANNELS = "SCREEN:Channels";
    public static final String PAGE_VIEW_SEARCH = "SCREEN:Search";
    public static final String PAGE_VIEW_SEARCH_RESULTS = "SCREEN:SearchResults";
    public static final String PAGE_VIEW_DETAIL_VIDEO = "SCREEN:VideoDetail";
    public static final String PAGE_VIEW_DETAIL_EPISODE = "SCREEN:EpisodeDetail";
    public static final String PAGE_VIEW_DETAIL_MOVIE = "SCREEN:MovieDetail";
    public static final String PAGE_VIEW_DETAIL_SHOW = "SCREEN:ShowDetail";
    public static final String PAGE_VIEW_SETTING = "SCREEN:Settings";

    /**
     * Covers all thirty event constants, including the settings events after the blank line.
     * reportEvent's name parameter carries this annotation.
     */
    @StringDef({EVENT_VIDEO_START, EVENT_VIDEO_PAUSED, EVENT_VIDEO_COMPLETED, EVENT_FULLSCREEN_ENTER,
            EVENT_FULLSCREEN_EXIT, EVENT_SIGNIN_VIA, EVENT_CC_ON, EVENT_CC_OFF, EVENT_AIRPLAY_START, EVENT_AIRPLAY_STOP,
            EVENT_SETTING_AUTOPLAY_ON, EVENT_SETTING_AUTOPLAY_OFF, EVENT_SWITCH_CHANNEL, EVENT_SWITCH_SEASON,
            EVENT_SEARCH_QUERY, EVENT_ADD_TO_WATCHLIST, EVENT_REMOVE_FROM_WATCHLIST, EVENT_SHARE_VIDEO,
            EVENT_INFOBUTTON_TAPPED, EVENT_SHAREBUTTON_TAPPED, EVENT_CHANNEL_SWIPE_LEFT, EVENT_CHANNEL_SWIPE_RIGHT,
            EVENT_SETTING_CLEAR_HISTORY, EVENT_SETTING_TERM_OF_SERVICE, EVENT_SETTING_PRIVACY_POLICY,
            EVENT_SETTING_RATE_REVIEW, EVENT_SETTING_SHARE_APP, EVENT_SETTING_FEEDBACK, EVENT_SETTING_SIGN_IN,
            EVENT_SETTING_SIGN_OUT})
    public @interface EventName{}
    public static final String EVENT_VIDEO_START = "EVENT:VideoStarted";
    public static final String EVENT_VIDEO_PAUSED = "EVENT:VideoPaused";
    public static final String EVENT_VIDEO_COMPLETED = "EVENT:VideoCompleted";
    public static final String EVENT_FULLSCREEN_ENTER = "EVENT:FullScreen:Enter";
    public static final String EVENT_FULLSCREEN_EXIT = "EVENT:FullScreen:Exit";
    public static final String EVENT_SIGNIN_VIA = "EVENT:SignInVia";
    public static final String EVENT_CC_ON = "EVENT:CC:On";
    public static final String EVENT_CC_OFF = "EVENT:CC:Off";
    public static final String EVENT_AIRPLAY_START = "EVENT:AirPlay:Start";
    public static final String EVENT_AIRPLAY_STOP = "EVENT:AirPlay:Stop";
    public static final String EVENT_SETTING_AUTOPLAY_ON = "EVENT:Settings:AutoPlay:On";
    public static final String EVENT_SETTING_AUTOPLAY_OFF = "EVENT:Settings:AutoPlay:Off";
    public static final String EVENT_SWITCH_CHANNEL = "EVENT:SwitchChannel";
    public static final String EVENT_SWITCH_SEASON = "EVENT:SwitchSeason";
    public static final String EVENT_SEARCH_QUERY = "EVENT:SearchQuery";
    public static final String EVENT_ADD_TO_WATCHLIST = "EVENT:AddToMyWatchList";
    public static final String EVENT_REMOVE_FROM_WATCHLIST = "EVENT:RemoveFromMyWatchList";
    public static final String EVENT_SHARE_VIDEO = "EVENT:ShareVideo";
    public static final String EVENT_INFOBUTTON_TAPPED = "EVENT:InfoButtonTapped";
    public static final String EVENT_SHAREBUTTON_TAPPED = "EVENT:ShareButtonTapped";
    public static final String EVENT_CHANNEL_SWIPE_LEFT = "EVENT:ChannelSwipeLeft";
    public static final String EVENT_CHANNEL_SWIPE_RIGHT = "EVENT:ChannelSwipeRight";

    public static final String EVENT_SETTING_CLEAR_HISTORY = "EVENT:Settings:ClearWatchHistory";
    public static final String EVENT_SETTING_TERM_OF_SERVICE = "EVENT:Settings:TermsOfService";
    public static final String EVENT_SETTING_PRIVACY_POLICY = "EVENT:Settings:PrivacyPolicy";
    public static final String EVENT_SETTING_RATE_REVIEW = "EVENT:Settings:RateAndReview";
    public static final String EVENT_SETTING_SHARE_APP = "EVENT:Settings:ShareApp";
    public static final String EVENT_SETTING_FEEDBACK = "EVENT:Settings:Feedback";
    public static final String EVENT_SETTING_SIGN_IN = "EVENT:Settings:SignIn";
    public static final String EVENT_SETTING_SIGN_OUT = "EVENT:Settings:SignOut";

    /**
     * Lists all twenty keys, and setParamsPair and removeParam accept only these under lint. The
     * string value, not the field name, is the key placed in the map, so renaming a field leaves
     * reports unchanged while editing a string changes what is reported.
     */
    @StringDef({AMC_PAGE_NAME, AMC_PAGE_ID, AMC_PLAYLIST_ID, AMC_PLAYLIST_TYPE, AMC_PLAYLIST_NAME, AMC_TITLE,
            AMC_ITEM_ID, AMC_ITEM_TYPE, AMC_DURATION, AMC_SIGNIN_VIA, AMC_EPISODE, AMC_SEASON, AMC_SHOW_ID,
            AMC_SHOW_NAME, AMC_VIEW, AMC_CC, AMC_AIRPLAY, AMC_PLAY_TYPE, AMC_SEARCH_TERM, AMC_SHARE_VIA
    })
    public @interface ParamKeys{}
    /**
     * MetricsHelper removes keys in groups: page (these two), playlist (id, name, type), item
     * (title, id, type, duration, episode, season) and show (id, name). The playlist keys are
     * removed only by reportPageView with cleanParams true or by removeParam. The sign-in, view,
     * CC, AirPlay, play type, search term and share keys are removed by no clean method, so they
     * stay in the map across reports until removeParam is called.
     */
    public static final String AMC_PAGE_NAME = "amc.pageType";
    public static final String AMC_PAGE_ID = "amc.pageSubType";
    public static final String AMC_PLAYLIST_ID = "amc.traffic4";
    public static final String AMC_PLAYLIST_TYPE = "amc.traffic10";
    public static final String AMC_PLAYLIST_NAME = "amc.verticalMap";
    public static final String AMC_TITLE = "amc.articleTitle";
    public static final String AMC_ITEM_ID = "amc.contentId";
    public static final String AMC_ITEM_TYPE = "amc.traffic2";
    public static final String AMC_DURATION = "amc.traffic1";
    public static final String AMC_SIGNIN_VIA = "amc.traffic3";
    public static final String AMC_EPISODE = "amc.traffic8";
    public static final String AMC_SEASON = "amc.traffic7";
    public static final String AMC_SHOW_ID = "amc.traffic6";
    public static final String AMC_SHOW_NAME = "amc.traffic5";
    public static final String AMC_VIEW = "amc.traffic9";
    public static final String AMC_CC = "com.conversion2";
    public static final String AMC_AIRPLAY = "com.conversion1";
    public static final String AMC_PLAY_TYPE = "amc.interactionDetail";
    public static final String AMC_SEARCH_TERM = "amc.searchTerm";
    public static final String AMC_SHARE_VIA = "amc.shareVia";

    /**
     * setParamsPair takes its value as a plain String, so this value set and the ones below are
     * checked only where a parameter is annotated with them.
     */
    @StringDef({AMC_VIEW_FULL_SCREEN, AMC_VIEW_GRID})
    public @interface ViewTypeVal{}
    public static final String AMC_VIEW_FULL_SCREEN = "Full screen";
    public static final String AMC_VIEW_GRID = "Grid view";

    @StringDef({AMC_SIGNIN_VIA_AOL, AMC_SIGNIN_VIA_GUEST, AMC_SIGNIN_VIA_TWITTER,
            AMC_SIGNIN_VIA_FB})
    public @interface SigninVal{}
    public static final String AMC_SIGNIN_VIA_AOL = "Aol";
    public static final String AMC_SIGNIN_VIA_GUEST = "Guest";
    public static final String AMC_SIGNIN_VIA_TWITTER = "Twitter";
    public static final String AMC_SIGNIN_VIA_FB = "Facebook";

    /**
     * The Facebook and Twitter values here are the same strings as the sign-in values above. A
     * reported value alone therefore doesn't show which set it came from; only the key it sits
     * under does.
     */
    @StringDef({AMC_SHARE_VIA_FB, AMC_SHARE_VIA_SMS, AMC_SHARE_VIA_TWITTER,
        AMC_SHARE_VIA_MAIL})
    public @interface ShareVal{}
    public static final String AMC_SHARE_VIA_FB = "Facebook";
    public static final String AMC_SHARE_VIA_SMS = "SMS";
    public static final String AMC_SHARE_VIA_TWITTER = "Twitter";
    public static final String AMC_SHARE_VIA_MAIL = "Mail";

    @StringDef({AMC_CC_OFF, AMC_CC_ON})
    public @interface CCVal{}
    /**
     * These values differ from the CC event names, such as "EVENT:CC:On", so a parameter value
     * can't stand in for an event name or the reverse.
     */
    public static final String AMC_CC_ON = "CC:On";
    public static final String AMC_CC_OFF = "CC:Off";

    @StringDef({AMC_AIRPLAY_ON, AMC_AIRPLAY_OFF})
    public @interface AirPlayVal{}
    public static final String AMC_AIRPLAY_ON = "AirPlay:On";
    public static final String AMC_AIRPLAY_OFF = "AirPlay:Off";

    /**
     * Holds only two values, so a third play type needs both a new field and an entry in this
     * list.
     */
    @StringDef({AMC_PLAY_TYPE_USREPLAY, AMC_PLAY_TYPE_AUTOPLAY})
    public @interface PlayTypeVal{}
    public static final String AMC_PLAY_TYPE_USREPLAY = "User play";
    public static final String AMC_PLAY_TYPE_AUTOPLAY = "Auto play";
}
