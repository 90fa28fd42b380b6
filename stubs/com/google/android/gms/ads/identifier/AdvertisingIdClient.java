// Stand-in for Google Play services, written for this project's build; not the real library.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/** Reads the advertising id; this device has no Play services, so it never has one. */
public final class AdvertisingIdClient {

    private AdvertisingIdClient() {
    }

    /** The advertising id and the user's limit-ad-tracking choice. */
    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }

    /** Always throws {@link GooglePlayServicesNotAvailableException}. */
    public static Info getAdvertisingIdInfo(Context context) throws IOException,
            GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        // Thrown at once on any thread; Play services throws IllegalStateException when this is
        // called on the main thread.
        throw new GooglePlayServicesNotAvailableException();
    }
}
