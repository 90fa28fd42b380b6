// Stand-in for the Cast Companion Library, written for this project's build; not the real library.
package com.google.android.libraries.cast.companionlibrary.cast.callbacks;

import com.google.android.gms.cast.ApplicationMetadata;

/**
 * What {@link com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager} tells its
 * consumers, on the main looper. Every callback does nothing until overridden.
 */
public class VideoCastConsumerImpl {

    /** A cast route appeared ({@code true}) or the last one went away. */
    public void onCastAvailabilityChanged(boolean castPresent) {
    }

    /** The device is connected; {@link #onApplicationConnected} follows. */
    public void onConnected() {
    }

    /** The receiver application runs on the device and takes media. */
    public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId,
                                       boolean wasLaunched) {
    }

    public void onDisconnected() {
    }

    /** Never sent by the stand-in device: its connection does not drop by itself. */
    public void onConnectionSuspended(int cause) {
    }

    /** Never sent by the stand-in device, for the same reason. */
    public void onConnectivityRecovered() {
    }

    /** Something was loaded, or the device's player state changed. */
    public void onRemoteMediaPlayerStatusUpdated() {
    }
}
