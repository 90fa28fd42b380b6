/*
 * Drives ad playback for a player fragment through the FreeWheel ad SDK. The constructor starts an
 * async lookup of the Google advertising ID. submitAdRequest then builds a fresh ad context with
 * profile, site section, video asset and device key-values, and submits it. When the
 * request-complete listener reports success, slots are split into pre-, mid- and post-roll lists
 * and slot and ad listeners are added; pre-rolls then play one after another as each ends, and
 * mid-rolls play once playNextMidrollIfNeed sees the position reach them. Lifecycle and
 * video-state calls are forwarded to the context, and releaseAdContext removes listeners, stops
 * any playing slot and disposes the context.
 */
package com.garrobex.aolon.sdk.player;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.garrobex.aolon.sdk.R;
import com.garrobex.aolon.sdk.Utils;
import com.garrobex.aolon.sdk.metrics.Metrics;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Random;

import tv.freewheel.ad.AdManager;
import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;

public class FreeWheel {
    
    /**
     * Default ID value, kept when no advertising ID is obtained or tracking is limited;
     * submitAdRequest compares mAdvertisingId with it to choose the ID-type key-values.
     */
    private static final String DEFAULT_ADVERTISING_ID = "android";

    /**
     * Shared by every instance and created on the first getAdManager call that finds an attached
     * activity; its server and network are set only at that moment.
     */
    static private IAdManager sAdManager;
    
    /**
     * Replaced on each submitAdRequest and set to null by releaseAdContext; most methods check it
     * for null first.
     */
    private IAdContext mFreewheelAdContext;
    /**
     * Filled when a request completes; the pre-roll and mid-roll lists are consumed from the front
     * as their slots play.
     */
    private List<ISlot> mFreewheelPrerollSlots;
    private List<ISlot> mFreewheelMidrollSlots;
    private List<ISlot> mFreewheelPostrollSlots;
    private IConstants mFreewheelConstants;
    private PlayerFragment mFragment;
    private FWCountdownView mFreeWheelCountdownView;
    private FrameLayout mVideoContainer;
    /**
     * Set when any slot starts and cleared when a slot ends or the context is released;
     * isPlayingAd reads it.
     */
    private ISlot mCurrentPlayingSlot;
    private String mVideoId;
    private int mVideoDuration;
    /**
     * These two start as the default ID with tracking on and change only when the async lookup in
     * updateAdId finishes, so a request made before then sends these starting values.
     */
    private String mAdvertisingId = DEFAULT_ADVERTISING_ID;
    private boolean mIsAdTrackingEnabled = true;
    private String mPackageName;
    
    interface FreeWheelListener{
        void onAllFreeWheelPreRollFinished();
        void onBeforePlayingFreeWheelPreRoll();
        
        void onFreeWheelAdRequestFailed();
        void onBeforePlayingFreeWheelMidRoll();
        void onFreeWheelMidRollFinished();
        /**
         * Receives the ad and creative IDs from the impression event, or 0 for both when either is
         * not an Integer.
         */
        void onFreeWheelAdStarted(int adUnitId, int creativeId);
        void onFreeWheelAdFinished();
        void onFreeWheelAdStop();
    }
    
    /**
     * The ad ID lookup and the package name both need the fragment attached to an activity;
     * otherwise they keep their defaults, and a null package name makes the request send
     * nomarketurl.
     */
    FreeWheel(PlayerFragment fragment, FrameLayout videoContainer){
        mFragment = fragment;
        mVideoContainer = videoContainer;
        // Get Advertising Id
        updateAdId();
        Context context = null != fragment && null != fragment.getActivity() ?
                fragment.getActivity().getApplicationContext() : null;
        if (null != context) {
            mPackageName = context.getPackageName();
        }

    }

    /**
     * Each video-state method does nothing until a context with constants exists.
     */
    void onVideoPlaying() {
        if (mFreewheelAdContext != null && mFreewheelAdContext.getConstants() != null) {
            mFreewheelAdContext.setVideoState(mFreewheelAdContext.getConstants().VIDEO_STATE_PLAYING());
        }
    }
    
    void onVideoPaused() {
        if (mFreewheelAdContext != null && mFreewheelAdContext.getConstants() != null) {
            mFreewheelAdContext.setVideoState(mFreewheelAdContext.getConstants().VIDEO_STATE_PAUSED());
        }
    }
    
    void onVideoCompleted() {
        if (mFreewheelAdContext != null && mFreewheelAdContext.getConstants() != null) {
            mFreewheelAdContext.setVideoState(mFreewheelAdContext.getConstants().VIDEO_STATE_COMPLETED());
        }
    }
    /**
     * Returns true once a request is submitted, not when ads arrive; the outcome comes later
     * through mEventRequestComplete. Returns false when the fragment has no activity, the ad
     * manager cannot be created or the new context is null.
     */
    boolean submitAdRequest(){
        boolean succeed = false;
        Activity activity = mFragment.getActivity();
        if (activity != null) {
            // FreeWheel related setup
            IAdManager adManager = getAdManager();
            if (adManager != null) {
                if (mFreewheelAdContext != null) {
                    // The previous context is disposed before the field is overwritten by the new
                    // one.
                    mFreewheelAdContext.dispose();
                }
                mFreewheelAdContext = adManager.newContext();
                if (mFreewheelAdContext != null) {
                    
                    mFreewheelConstants = mFreewheelAdContext.getConstants();
                    
                    String profile = mFragment.getString(R.string.freewheel_profile);
                    String siteSection = Metrics.getSiteSection();
                    int siteSectionNetworkId = mFragment.getResources().getInteger( R.integer.freewheel_site_section_network_id);
                    int videoAssetNetworkId = mFragment.getResources().getInteger( R.integer.freewheel_video_asset_network_id);
                    
                    mFreewheelAdContext.setProfile(profile, null, null, null);
                    // nextInt(Integer.MAX_VALUE) gives a value from 0 to Integer.MAX_VALUE - 1,
                    // drawn anew on each request.
                    mFreewheelAdContext.setSiteSection(siteSection,
                                                       new Random().nextInt(Integer.MAX_VALUE),
                                                       siteSectionNetworkId,
                                                       mFreewheelConstants.ID_TYPE_CUSTOM(),
                                                       0);

                    
                    // The content URL is passed as null
                    mFreewheelAdContext.setVideoAsset(mVideoId,
                                                      mVideoDuration,
                                                      null,
                                                      mFreewheelConstants.VIDEO_ASSET_AUTO_PLAY_TYPE_ATTENDED(),
                                                      new Random().nextInt(Integer.MAX_VALUE),
                                                      videoAssetNetworkId,
                                                      mFreewheelConstants.ID_TYPE_CUSTOM(),
                                                      0,
                                                      mFreewheelConstants.VIDEO_ASSET_DURATION_TYPE_EXACT());
                    
                    mFreewheelAdContext.setActivity(activity);
                    // Ads render into the same container that later holds the countdown view.
                    mFreewheelAdContext.registerVideoDisplayBase(mVideoContainer);
                    
                    // Add freewheel event listener
                    mFreewheelAdContext.addEventListener(mFreewheelConstants.EVENT_REQUEST_COMPLETE(),
                                                         mEventRequestComplete);
                    // Only the request-complete and ad-pause listeners are added here; slot and
                    // impression listeners are added after a successful request.
                    mFreewheelAdContext.addEventListener(mFreewheelConstants.EVENT_AD_PAUSE(), mEventAdPause);
                    mFreewheelAdContext.addKeyValue("DV_TYPE", Build.BRAND + " " + Build.MODEL);
                    mFreewheelAdContext.addKeyValue("DV_SDK", "aolon_android_v1.0.9");
                    // IDFA and br_dpidu both carry the current advertising ID or the default
                    // value.
                    mFreewheelAdContext.addKeyValue("IDFA", mAdvertisingId);

                    mFreewheelAdContext.addKeyValue("br_dpidu", mAdvertisingId);

                    // SHA1-hashed Android ID, or 'android' if the device has none or the hash is unavailable
                    String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
                    // A null hash leads to the default value in br_dpids, as a missing Android ID
                    // does.
                    String sha1AndroidId = null != androidId ? Utils.SHA1(androidId) : null;
                    mFreewheelAdContext.addKeyValue("br_dpids", null != sha1AndroidId ?
                            sha1AndroidId : DEFAULT_ADVERTISING_ID);
                    
                    // Three cases: a real advertising ID gives gaid; the default ID with a hashed
                    // Android ID gives a; the default ID with no hash gives NO_GAID_OR_ANDROID_ID.
                    String dpidstype =
                            mAdvertisingId.equals(DEFAULT_ADVERTISING_ID)? (sha1AndroidId == null? "NO_GAID_OR_ANDROID_ID" : "a") : "gaid";
                    mFreewheelAdContext.addKeyValue("br_dpidstype", dpidstype);
                    // "n" = cachebuster
                    mFreewheelAdContext.addKeyValue("n", Utils.getFreewheelCachebuster());

                    // The store URL is URL-encoded, e.g. package com.example.app becomes
                    // market%3A%2F%2Fdetails%3Fid%3Dcom.example.app; nomarketurl is sent when no
                    // package name is known or UTF-8 encoding throws.
                    if (!TextUtils.isEmpty(mPackageName)) {
                        try {
                            mFreewheelAdContext.addKeyValue("br_appurl",
                                    URLEncoder.encode("market://details?id=" + mPackageName, "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            mFreewheelAdContext.addKeyValue("br_appurl", "nomarketurl");
                        }
                    } else {
                        mFreewheelAdContext.addKeyValue("br_appurl", "nomarketurl"); }

                    mFreewheelAdContext.addKeyValue("br_osvers", Build.VERSION.RELEASE);
                    mFreewheelAdContext.addKeyValue("br_carrier",
                            Utils.getMobileCarrierName(mFragment.getActivity()));
                    mFreewheelAdContext.addKeyValue("br_network",
                            Utils.getTypeOfDataNetwork(mFragment.getActivity()));
                    // "br_dnt" is true when limit ad tracking is enabled
                    String dnt = mIsAdTrackingEnabled ? "false" : "true";
                    mFreewheelAdContext.addKeyValue("br_dnt", dnt);
                    // FreeWheel SDK version
                    int fwSdkVers = AdManager.getInstance(activity).getVersion();
                    // The version is read from AdManager.getInstance with the activity, not from
                    // sAdManager.
                    mFreewheelAdContext.addKeyValue("br_sdkvers", Integer.toString(fwSdkVers));
                    mFreewheelAdContext.addKeyValue("useragent", Metrics.sUserAgentString);

                    // Type of the raw ID sent
                    String dpidutype = mAdvertisingId.equals(DEFAULT_ADVERTISING_ID)? (null == sha1AndroidId ? "i" : "a") : "gaid";
                    // Raw ID type: gaid for a real advertising ID; with the default ID, a when a
                    // hashed Android ID exists and i otherwise.
                    mFreewheelAdContext.addKeyValue("br_dpidutype", dpidutype);
                    // The request result is delivered later to the listeners registered above.
                    mFreewheelAdContext.submitRequest(3.0);
                    succeed = true;
                }
            }
        }
        return succeed;
    }


    /**
     * Stops the timer and detaches the countdown view from its ViewGroup parent; does nothing when
     * no countdown is shown.
     */
    void dismissAdCountDown() {
        if (mFreeWheelCountdownView != null) {
            mFreeWheelCountdownView.stopCountdown();
            ViewParent countDownParent = mFreeWheelCountdownView.getParent();
            if (countDownParent != null && countDownParent instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup)countDownParent;
                parent.removeView(mFreeWheelCountdownView);
            }
            mFreeWheelCountdownView = null;
        }
    }

    /**
     * Each lifecycle method passes the matching activity state to the current context and does
     * nothing when there is none.
     */
    void onActivityCreated() {
        if (mFreewheelAdContext != null) {
            mFreewheelAdContext.setActivityState(mFreewheelConstants.ACTIVITY_STATE_CREATE());
        }
    }

    void onStart() {
        if (mFreewheelAdContext != null) {
            mFreewheelAdContext.setActivityState(mFreewheelConstants.ACTIVITY_STATE_START());
        }
    }

    void onResume() {
        if (mFreewheelAdContext != null) {
            mFreewheelAdContext.setActivityState(mFreewheelConstants.ACTIVITY_STATE_RESUME());
        }
    }

    void onPause() {
        if (mFreewheelAdContext != null) {
            mFreewheelAdContext.setActivityState(mFreewheelConstants.ACTIVITY_STATE_PAUSE());
        }
    }

    void onStop() {
        if (mFreewheelAdContext != null) {
            mFreewheelAdContext.setActivityState(mFreewheelConstants.ACTIVITY_STATE_STOP());
        }
    }

    void onDestroy() {
        if (mFreewheelAdContext != null) {
            mFreewheelAdContext.setActivityState(mFreewheelConstants.ACTIVITY_STATE_DESTROY());
        }
        // Destroy is reported first, because releaseAdContext sets the context to null.
        releaseAdContext();
    }

    /**
     * Listeners are removed and any playing slot is stopped while the context still exists; only
     * then is the context disposed and cleared. The fragment hears onFreeWheelAdStop only when a
     * slot was playing.
     */
    void releaseAdContext() {
        if (mFreewheelAdContext != null) {
            mFreewheelAdContext.removeEventListener(mFreewheelConstants.EVENT_REQUEST_COMPLETE(), mEventRequestComplete);
            mFreewheelAdContext.removeEventListener(mFreewheelConstants.EVENT_SLOT_STARTED(), mEventSlotStarted);
            mFreewheelAdContext.removeEventListener(mFreewheelConstants.EVENT_SLOT_ENDED(), mEventSlotEnded);
            mFreewheelAdContext.removeEventListener(mFreewheelConstants.EVENT_AD_IMPRESSION(), mEventAdImpression);
            mFreewheelAdContext.removeEventListener(mFreewheelConstants.EVENT_AD_COMPLETE(), mEventAdComplete);
            mFreewheelAdContext.removeEventListener(mFreewheelConstants.EVENT_AD_PAUSE(), mEventAdPause);
        }

        if (mCurrentPlayingSlot != null) {
            mCurrentPlayingSlot.stop();
            if (mFragment != null) {
                mFragment.onFreeWheelAdStop();
            }
            mCurrentPlayingSlot = null;
        }

        if (mFreewheelAdContext != null) {
            mFreewheelAdContext.dispose();
            mFreewheelAdContext = null;
        }
    }

    void setVideoId(String videoId){
        // Read by the next submitAdRequest.
        mVideoId = videoId;
    }

    void setVideoDuration(int duration){
        mVideoDuration = duration;
    }
    
    //Freewheel network and server URL
    private IAdManager getAdManager() {
        // The network ID comes from Metrics and the server URL from a string resource; with no
        // activity, null is returned and a later call tries again.
        if (sAdManager == null) {
            if (mFragment.getActivity() != null) {
                sAdManager = AdManager.getInstance(mFragment.getActivity().getApplicationContext());
                int network = Metrics.getFreeWheelNetworkId();
                String serverURL = mFragment.getString(R.string.freewheel_ad_server_url);
                sAdManager.setServer(serverURL);
                sAdManager.setNetwork(network);
            }
        }
        return sAdManager;
    }
    
    private IEventListener mEventRequestComplete = new IEventListener() {
        @Override
        public void run(IEvent e) {
            // Reports a failed request when the event is null, has no data, is not
            // request-complete, or its success value is not the text true (Boolean.valueOf ignores
            // case), and also when the context was cleared before the event arrived.
            String eventType = null;
            String success = null;
            if(e != null){
                eventType = e.getType();
            }
            if(e != null && e.getData() != null){
                success = e.getData().get(mFreewheelConstants.INFO_KEY_SUCCESS()).toString();
            }
            if(mFreewheelConstants != null && mFreewheelConstants.EVENT_REQUEST_COMPLETE().equals(eventType)
                && Boolean.valueOf(success) && mFreewheelAdContext != null){
                handleAdManagerRequestComplete();
            }else{
                mFragment.onFreeWheelAdRequestFailed();
            }
        }
    };
    
    /**
     * Does nothing when the fragment has lost its activity, so neither pre-rolls nor the
     * all-finished callback run then. Mid-roll slots go to the fragment before any play, and slot
     * listeners are added before the first pre-roll so its start and end events are caught.
     */
    private void handleAdManagerRequestComplete() {
        if (mFragment.getActivity() != null) {
            mFreewheelPrerollSlots = mFreewheelAdContext.getSlotsByTimePositionClass(mFreewheelConstants.TIME_POSITION_CLASS_PREROLL());
            mFreewheelMidrollSlots = mFreewheelAdContext.getSlotsByTimePositionClass(mFreewheelConstants.TIME_POSITION_CLASS_MIDROLL());
            mFreewheelPostrollSlots = mFreewheelAdContext.getSlotsByTimePositionClass(mFreewheelConstants.TIME_POSITION_CLASS_POSTROLL());
            
            mFragment.setMidRollThumbs(mFreewheelMidrollSlots);

            mFreewheelAdContext.addEventListener(mFreewheelConstants.EVENT_SLOT_STARTED(), mEventSlotStarted);
            mFreewheelAdContext.addEventListener(mFreewheelConstants.EVENT_SLOT_ENDED(), mEventSlotEnded);
            mFreewheelAdContext.addEventListener(mFreewheelConstants.EVENT_AD_IMPRESSION(), mEventAdImpression);
            mFreewheelAdContext.addEventListener(mFreewheelConstants.EVENT_AD_COMPLETE(), mEventAdComplete);

            playNextPreroll();
        }
    }
    
    /**
     * For slots other than display and overlay, any view tagged countDownView in the container is
     * replaced by a new countdown at the bottom edge, with the dimension margin on its left and
     * bottom.
     */
    private IEventListener mEventSlotStarted = new IEventListener() {
        @Override
        public void run(IEvent e) {
            //Show ad count down UI
            String slotCustomId = (String)e.getData().get(mFreewheelConstants.INFO_KEY_CUSTOM_ID());
            ISlot slot = mFreewheelAdContext.getSlotByCustomId(slotCustomId);
            // Set for every slot class, display and overlay included, so isPlayingAd is true for
            // those too.
            mCurrentPlayingSlot = slot;
            int timePositionClass = slot.getTimePositionClass();
            if (timePositionClass != mFreewheelConstants.TIME_POSITION_CLASS_DISPLAY() && 
                timePositionClass != mFreewheelConstants.TIME_POSITION_CLASS_OVERLAY()) {
                // Remove existing count down view
                View oldCDView = mVideoContainer.findViewWithTag("countDownView");
                if (oldCDView != null) {
                    mVideoContainer.removeView(oldCDView);
                }
                mFreeWheelCountdownView = new FWCountdownView(mFragment.getActivity(), slot);
                mFreeWheelCountdownView.setTag("countDownView");
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM);
                int margin = mFragment.getResources().getDimensionPixelSize(
                        R.dimen.ad_count_down_text_margin);
                params.setMargins(margin, 0, 0, margin);
                mVideoContainer.addView(mFreeWheelCountdownView, params);
                mFreeWheelCountdownView.startCountdown();
            }
        }
    };
    
    private IEventListener mEventSlotEnded = new IEventListener() {
        @Override
        public void run(IEvent e) {
            // The countdown and current slot are cleared before the next pre-roll starts, so the
            // new slot's start event finds no old state.
            dismissAdCountDown();
            mCurrentPlayingSlot = null;
            
            String slotCustomId = (String)e.getData().get(mFreewheelConstants.INFO_KEY_CUSTOM_ID());
            ISlot slot = mFreewheelAdContext.getSlotByCustomId(slotCustomId);
            
            if (slot != null) {
                if (slot.getTimePositionClass() == mFreewheelConstants.TIME_POSITION_CLASS_PREROLL()) {
                    playNextPreroll();
                }
                
                if (slot.getTimePositionClass() == mFreewheelConstants.TIME_POSITION_CLASS_POSTROLL()) {
                    
                }
                
                // A finished mid-roll lets the fragment resume; the next mid-roll waits for a
                // later playNextMidrollIfNeed call.
                if (slot.getTimePositionClass() == mFreewheelConstants.TIME_POSITION_CLASS_MIDROLL()) {
                    mFragment.onFreeWheelMidRollFinished();
                }
            }
        }
    };

    /**
     * Passes the IDs only when both are Integers; otherwise both are reported as 0, e.g. an
     * Integer ad ID with no creative ID gives (0, 0).
     */
    private IEventListener mEventAdImpression = new IEventListener() {
        @Override
        public void run(IEvent e) {
            if (e != null && e.getData() != null) {
                Object adIdObj = e.getData().get(mFreewheelConstants.INFO_KEY_AD_ID());
                Object creativeIdObj = e.getData().get(mFreewheelConstants.INFO_KEY_CREATIVE_ID());
                int adId = 0, creativeId = 0;

                if (adIdObj != null && adIdObj instanceof Integer &&
                    creativeIdObj != null && creativeIdObj instanceof Integer) {
                    adId = (int) adIdObj;
                    creativeId = (int) creativeIdObj;
                }
                mFragment.onFreeWheelAdStarted(adId, creativeId);
            }
        }
    };
    
    private IEventListener mEventAdComplete = new IEventListener() {
        @Override
        public void run(IEvent e) {
            // Called for every ad-complete event without inspecting the event.
            mFragment.onFreeWheelAdFinished();
        }
    };
    
    private IEventListener mEventAdPause = new IEventListener() {
        @Override
        public void run(IEvent e) {
            // An ad pause is reported to the fragment as a stop.
            if (mFragment != null) {
                mFragment.onFreeWheelAdStop();
            }
        }
    };

    /**
     * Removes and plays the head of the list, so each call uses up one slot; when the list is null
     * or empty, e.g. after the last of three pre-rolls ends, it reports that all pre-rolls are
     * finished. Later calls come from mEventSlotEnded.
     */
    private void playNextPreroll(){
        if (mFreewheelPrerollSlots != null && mFreewheelPrerollSlots.size() > 0) {
            mFragment.onBeforePlayingFreeWheelPreRoll();
            ISlot slot = mFreewheelPrerollSlots.remove(0);
            slot.play();
        } else {
            mFragment.onAllFreeWheelPreRollFinished();
        }
    }
    
    /**
     * Plays at most one mid-roll per call, and checks only the head of the list against the given
     * position. With slots at 30 and 60 and position 65, the slot at 30 plays now and the one at
     * 60 on a later call.
     */
    public void playNextMidrollIfNeed(long position) {
        if (mFreewheelMidrollSlots != null && mFreewheelMidrollSlots.size() > 0) {
            if (mFreewheelMidrollSlots.get(0).getTimePosition() <= position) {
                mFragment.onBeforePlayingFreeWheelMidRoll();
                ISlot slot = mFreewheelMidrollSlots.remove(0);
                slot.play();
            }
        }
    }

    /**
     * Runs the Play Services lookup off the main thread, then applies the result in onPostExecute
     * on the main thread. Any failed lookup leaves the default ID and the tracking flag unchanged.
     */
    private void updateAdId() {
        final Activity activity = mFragment.getActivity();
        if (null != activity) {
            AsyncTask<Void, Void, AdvertisingIdClient.Info> task = new AsyncTask<Void, Void, AdvertisingIdClient.Info>() {
                @Override
                protected AdvertisingIdClient.Info doInBackground(Void... params) {
                    AdvertisingIdClient.Info adInfo = null;
                    try {
                        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(
                                activity.getApplicationContext());
                    } catch (GooglePlayServicesNotAvailableException |
                            GooglePlayServicesRepairableException | IOException e) {
                        // Do nothing
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    return adInfo;
                }

                @Override
                protected void onPostExecute(AdvertisingIdClient.Info adInfo) {
                    if (null != adInfo) {
                        mIsAdTrackingEnabled = !adInfo.isLimitAdTrackingEnabled();
                        // Note: do not send gaid if DNT==true
                        if (mIsAdTrackingEnabled) {
                            mAdvertisingId = adInfo.getId();
                        } else {
                            mAdvertisingId = DEFAULT_ADVERTISING_ID;
                        }
                    }
                }
            };

            // On Honeycomb and later the task runs on the shared thread pool instead of the serial
            // executor, so other queued AsyncTasks do not hold it back.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                task.execute();
            }
        }
    }

    public boolean isPlayingAd() {
        // True from a slot's start until it ends or the context is released.
        return mCurrentPlayingSlot != null;
    }
}
