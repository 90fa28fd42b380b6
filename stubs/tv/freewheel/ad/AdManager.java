/*
 * Stand-in for the FreeWheel ad SDK (an ad service that is not rebuilt here). This is not the
 * real library: it holds only what this app's code calls.
 */
package tv.freewheel.ad;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;

/**
 * One manager for the process. Its contexts answer every request as successful, with no slots
 * unless a test has handed some through setSlotsForTest.
 */
public class AdManager implements IAdManager {
    private static AdManager sInstance;
    private static List<Slot> sSlotsForTest = new ArrayList<>();
    private static AdContext sLastContext;

    public static synchronized AdManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AdManager();
        }
        return sInstance;
    }

    /**
     * Test-only. Every request submitted after this call answers with these slots (in this order)
     * until the next call; null or an empty list goes back to answering with no slots.
     */
    public static synchronized void setSlotsForTest(List<Slot> slots) {
        sSlotsForTest = slots == null ? new ArrayList<Slot>() : new ArrayList<>(slots);
    }

    static synchronized List<Slot> slotsForTest() {
        return new ArrayList<>(sSlotsForTest);
    }

    /** Test-only: the key values of the newest context, as its request would send them. */
    public static Map<String, String> keyValuesForTest() {
        return sLastContext == null ? new HashMap<String, String>() : new HashMap<>(sLastContext.mKeyValues);
    }

    /**
     * Always 1 in this stub, while the FreeWheel SDK reports its own version number here.
     */
    public int getVersion() {
        return 1;
    }

    @Override
    public void setServer(String serverUrl) {
        // No server is contacted.
    }

    @Override
    public void setNetwork(int networkId) {
        // No server is contacted.
    }

    @Override
    public IAdContext newContext() {
        sLastContext = new AdContext();
        return sLastContext;
    }
}
