/*
 * Stand-in for the FreeWheel ad SDK (an ad service that is not rebuilt here). This is not the
 * real library: it holds only what this app's code calls.
 */
package tv.freewheel.ad;

import android.os.SystemClock;

import java.util.HashMap;

import tv.freewheel.ad.interfaces.ISlot;

/**
 * A slot holding one ad. Tests build these and pass them to AdManager.setSlotsForTest; each
 * request then gets its own copies, which play on the main looper of their context.
 */
public class Slot implements ISlot {
    private final String mCustomId;
    private final int mTimePositionClass;
    private final double mTimePosition;
    private final double mTotalDuration;
    private final int mAdId;
    private final int mCreativeId;
    private final AdContext mContext;
    private boolean mPlaying;
    private long mStartedAtMs = -1;

    private final Runnable mStart = new Runnable() {
        @Override
        public void run() {
            mStartedAtMs = SystemClock.uptimeMillis();
            mContext.dispatch(AdContext.CONSTANTS.EVENT_SLOT_STARTED(), data(false));
            mContext.dispatch(AdContext.CONSTANTS.EVENT_AD_IMPRESSION(), data(true));
            mContext.mHandler.postDelayed(mEnd, (long) (mTotalDuration * 1000));
        }
    };

    private final Runnable mEnd = new Runnable() {
        @Override
        public void run() {
            mPlaying = false;
            mStartedAtMs = -1;
            mContext.dispatch(AdContext.CONSTANTS.EVENT_AD_COMPLETE(), data(true));
            mContext.dispatch(AdContext.CONSTANTS.EVENT_SLOT_ENDED(), data(false));
        }
    };

    /**
     * @param timePositionClass one of the TIME_POSITION_CLASS_* values of Constants
     * @param timePosition seconds from the start of the content
     * @param totalDuration seconds
     */
    public Slot(String customId, int timePositionClass, double timePosition, double totalDuration,
                int adId, int creativeId) {
        this(customId, timePositionClass, timePosition, totalDuration, adId, creativeId, null);
    }

    Slot(Slot template, AdContext context) {
        this(template.mCustomId, template.mTimePositionClass, template.mTimePosition,
             template.mTotalDuration, template.mAdId, template.mCreativeId, context);
    }

    private Slot(String customId, int timePositionClass, double timePosition, double totalDuration,
                 int adId, int creativeId, AdContext context) {
        mCustomId = customId;
        mTimePositionClass = timePositionClass;
        mTimePosition = timePosition;
        mTotalDuration = totalDuration;
        mAdId = adId;
        mCreativeId = creativeId;
        mContext = context;
    }

    String getCustomId() {
        return mCustomId;
    }

    @Override
    public int getTimePositionClass() {
        return mTimePositionClass;
    }

    @Override
    public double getTimePosition() {
        return mTimePosition;
    }

    @Override
    public double getTotalDuration() {
        return mTotalDuration;
    }

    @Override
    public double getPlayheadTime() {
        if (mStartedAtMs < 0) {
            return 0;
        }
        return Math.min(mTotalDuration, (SystemClock.uptimeMillis() - mStartedAtMs) / 1000.0);
    }

    /**
     * Posts slot-started and ad-impression, then ad-complete and slot-ended once the slot's
     * duration has passed on the main looper clock. Does nothing on a slot that was never
     * handed out by a request.
     */
    @Override
    public void play() {
        if (mContext == null) {
            return;
        }
        mContext.mHandler.removeCallbacks(mStart);
        mContext.mHandler.removeCallbacks(mEnd);
        mPlaying = true;
        mStartedAtMs = -1;
        mContext.mHandler.post(mStart);
    }

    /** Ends a playing slot at once: slot-ended is delivered before this returns, ad-complete is not. */
    @Override
    public void stop() {
        if (mContext == null || !mPlaying) {
            return;
        }
        mContext.mHandler.removeCallbacks(mStart);
        mContext.mHandler.removeCallbacks(mEnd);
        mPlaying = false;
        mStartedAtMs = -1;
        mContext.dispatch(AdContext.CONSTANTS.EVENT_SLOT_ENDED(), data(false));
    }

    private HashMap<String, Object> data(boolean withAd) {
        HashMap<String, Object> data = new HashMap<>();
        data.put(AdContext.CONSTANTS.INFO_KEY_CUSTOM_ID(), mCustomId);
        if (withAd) {
            data.put(AdContext.CONSTANTS.INFO_KEY_AD_ID(), mAdId);
            data.put(AdContext.CONSTANTS.INFO_KEY_CREATIVE_ID(), mCreativeId);
        }
        return data;
    }
}
