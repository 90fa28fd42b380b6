/*
 * Stand-in for the FreeWheel ad SDK (an ad service that is not rebuilt here). This is not the
 * real library: it holds only what this app's code calls.
 */
package tv.freewheel.ad;

import java.util.HashMap;

import tv.freewheel.ad.interfaces.IEvent;

class Event implements IEvent {
    private final String mType;
    private final HashMap<String, Object> mData;

    Event(String type, HashMap<String, Object> data) {
        mType = type;
        mData = data;
    }

    @Override
    public String getType() {
        return mType;
    }

    @Override
    public HashMap<String, Object> getData() {
        return mData;
    }
}
