/*
 * Stand-in for the FreeWheel ad SDK (an ad service that is not rebuilt here). This is not the
 * real library: it holds only what this app's code calls.
 */
package tv.freewheel.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;

/**
 * Request parameters other than key values, the activity and the video display base are accepted
 * and ignored: ads draw nothing. Every event is delivered on the main looper.
 */
class AdContext implements IAdContext {
    static final IConstants CONSTANTS = new Constants();

    final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, List<IEventListener>> mListeners = new HashMap<>();
    private final List<Slot> mSlots = new ArrayList<>();
    final Map<String, String> mKeyValues = new HashMap<>();

    @Override
    public IConstants getConstants() {
        return CONSTANTS;
    }

    @Override
    public void setProfile(String profile, String globalProfile, String fallbackProfile,
                           String fallbackGlobalProfile) {
    }

    @Override
    public void setSiteSection(String id, int randomNumber, int networkId, int idType, int fallbackId) {
    }

    @Override
    public void setVideoAsset(String id, double duration, String location, int autoPlayType,
                              int randomNumber, int networkId, int idType, int fallbackId,
                              int durationType) {
    }

    @Override
    public void setActivity(Activity activity) {
    }

    @Override
    public void registerVideoDisplayBase(ViewGroup videoDisplayBase) {
    }

    @Override
    public void addKeyValue(String key, String value) {
        mKeyValues.put(key, value);
    }

    @Override
    public void addEventListener(String eventType, IEventListener listener) {
        List<IEventListener> listeners = mListeners.get(eventType);
        if (listeners == null) {
            listeners = new ArrayList<>();
            mListeners.put(eventType, listeners);
        }
        listeners.add(listener);
    }

    @Override
    public void removeEventListener(String eventType, IEventListener listener) {
        List<IEventListener> listeners = mListeners.get(eventType);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Always succeeds. The slots handed by AdManager.setSlotsForTest at this moment (none by
     * default) become this context's slots when the request-complete event is delivered, after
     * this call has returned.
     */
    @Override
    public void submitRequest(double timeoutSeconds) {
        final List<Slot> templates = AdManager.slotsForTest();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mSlots.clear();
                for (Slot template : templates) {
                    mSlots.add(new Slot(template, AdContext.this));
                }
                HashMap<String, Object> data = new HashMap<>();
                data.put(CONSTANTS.INFO_KEY_SUCCESS(), "true");
                dispatch(CONSTANTS.EVENT_REQUEST_COMPLETE(), data);
            }
        });
    }

    /** A new list on each call, in the order the slots were handed. */
    @Override
    public List<ISlot> getSlotsByTimePositionClass(int timePositionClass) {
        List<ISlot> result = new ArrayList<>();
        for (Slot slot : mSlots) {
            if (slot.getTimePositionClass() == timePositionClass) {
                result.add(slot);
            }
        }
        return result;
    }

    @Override
    public ISlot getSlotByCustomId(String customId) {
        for (Slot slot : mSlots) {
            if (slot.getCustomId().equals(customId)) {
                return slot;
            }
        }
        return null;
    }

    /**
     * Ignored in this stub, while the FreeWheel SDK follows the content video state reported
     * through this call.
     */
    @Override
    public void setVideoState(int videoState) {
    }

    /**
     * Ignored in this stub, while the FreeWheel SDK follows the host activity's lifecycle through
     * the states reported here.
     */
    @Override
    public void setActivityState(int activityState) {
    }

    /** Drops all listeners and cancels every event still waiting to be delivered. */
    @Override
    public void dispose() {
        mHandler.removeCallbacksAndMessages(null);
        mListeners.clear();
    }

    void dispatch(String eventType, HashMap<String, Object> data) {
        List<IEventListener> listeners = mListeners.get(eventType);
        if (listeners == null) {
            return;
        }
        for (IEventListener listener : new ArrayList<>(listeners)) {
            listener.run(new Event(eventType, data));
        }
    }
}
