/*
 * Stand-in for the FreeWheel ad SDK (an ad service that is not rebuilt here). This is not the
 * real library: it holds only what this app's code calls.
 */
package tv.freewheel.ad.interfaces;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.List;

public interface IAdContext {
    IConstants getConstants();

    void setProfile(String profile, String globalProfile, String fallbackProfile, String fallbackGlobalProfile);

    void setSiteSection(String id, int randomNumber, int networkId, int idType, int fallbackId);

    void setVideoAsset(String id, double duration, String location, int autoPlayType, int randomNumber,
                       int networkId, int idType, int fallbackId, int durationType);

    void setActivity(Activity activity);

    void registerVideoDisplayBase(ViewGroup videoDisplayBase);

    void addKeyValue(String key, String value);

    void addEventListener(String eventType, IEventListener listener);

    void removeEventListener(String eventType, IEventListener listener);

    void submitRequest(double timeoutSeconds);

    List<ISlot> getSlotsByTimePositionClass(int timePositionClass);

    ISlot getSlotByCustomId(String customId);

    void setVideoState(int videoState);

    void setActivityState(int activityState);

    void dispose();
}
