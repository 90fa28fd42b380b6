/*
 * Stand-in for the FreeWheel ad SDK (an ad service that is not rebuilt here). This is not the
 * real library: it holds only what this app's code calls.
 */
package tv.freewheel.ad.interfaces;

public interface IConstants {
    // Event names
    String EVENT_REQUEST_COMPLETE();

    String EVENT_SLOT_STARTED();

    String EVENT_SLOT_ENDED();

    String EVENT_AD_IMPRESSION();

    String EVENT_AD_COMPLETE();

    String EVENT_AD_PAUSE();

    // Keys of IEvent.getData()
    String INFO_KEY_SUCCESS();

    String INFO_KEY_CUSTOM_ID();

    String INFO_KEY_AD_ID();

    String INFO_KEY_CREATIVE_ID();

    // Slot time position classes
    int TIME_POSITION_CLASS_PREROLL();

    int TIME_POSITION_CLASS_MIDROLL();

    int TIME_POSITION_CLASS_POSTROLL();

    int TIME_POSITION_CLASS_DISPLAY();

    int TIME_POSITION_CLASS_OVERLAY();

    // Video states
    int VIDEO_STATE_PLAYING();

    int VIDEO_STATE_PAUSED();

    int VIDEO_STATE_COMPLETED();

    // Activity states
    int ACTIVITY_STATE_CREATE();

    int ACTIVITY_STATE_START();

    int ACTIVITY_STATE_RESUME();

    int ACTIVITY_STATE_PAUSE();

    int ACTIVITY_STATE_STOP();

    int ACTIVITY_STATE_DESTROY();

    // Request parameters
    int ID_TYPE_CUSTOM();

    int VIDEO_ASSET_AUTO_PLAY_TYPE_ATTENDED();

    int VIDEO_ASSET_DURATION_TYPE_EXACT();
}
