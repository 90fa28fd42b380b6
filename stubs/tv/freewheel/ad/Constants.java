/*
 * Stand-in for the FreeWheel ad SDK (an ad service that is not rebuilt here). This is not the
 * real library: it holds only what this app's code calls.
 */
package tv.freewheel.ad;

import tv.freewheel.ad.interfaces.IConstants;

/**
 * Plain distinct values. Public so a test can build a Slot with, for example,
 * new Constants().TIME_POSITION_CLASS_PREROLL().
 */
public class Constants implements IConstants {
    public String EVENT_REQUEST_COMPLETE() { return "requestComplete"; }
    public String EVENT_SLOT_STARTED() { return "slotStarted"; }
    public String EVENT_SLOT_ENDED() { return "slotEnded"; }
    public String EVENT_AD_IMPRESSION() { return "adImpression"; }
    public String EVENT_AD_COMPLETE() { return "adComplete"; }
    public String EVENT_AD_PAUSE() { return "adPause"; }

    public String INFO_KEY_SUCCESS() { return "success"; }
    public String INFO_KEY_CUSTOM_ID() { return "customId"; }
    public String INFO_KEY_AD_ID() { return "adId"; }
    public String INFO_KEY_CREATIVE_ID() { return "creativeId"; }

    public int TIME_POSITION_CLASS_PREROLL() { return 1; }
    public int TIME_POSITION_CLASS_MIDROLL() { return 2; }
    public int TIME_POSITION_CLASS_POSTROLL() { return 3; }
    public int TIME_POSITION_CLASS_DISPLAY() { return 4; }
    public int TIME_POSITION_CLASS_OVERLAY() { return 5; }

    public int VIDEO_STATE_PLAYING() { return 11; }
    public int VIDEO_STATE_PAUSED() { return 12; }
    public int VIDEO_STATE_COMPLETED() { return 13; }

    public int ACTIVITY_STATE_CREATE() { return 21; }
    public int ACTIVITY_STATE_START() { return 22; }
    public int ACTIVITY_STATE_RESUME() { return 23; }
    public int ACTIVITY_STATE_PAUSE() { return 24; }
    public int ACTIVITY_STATE_STOP() { return 25; }
    public int ACTIVITY_STATE_DESTROY() { return 26; }

    public int ID_TYPE_CUSTOM() { return 31; }
    public int VIDEO_ASSET_AUTO_PLAY_TYPE_ATTENDED() { return 41; }
    public int VIDEO_ASSET_DURATION_TYPE_EXACT() { return 51; }
}
