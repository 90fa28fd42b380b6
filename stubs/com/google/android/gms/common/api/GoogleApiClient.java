// Stand-in for Google Play services, written for this project's build; not the real library.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

/**
 * The connection to Play services that sign-in goes through. The stand-in needs no connection:
 * sign-in is an Activity result, so the client never fails and its listener is never called.
 */
public final class GoogleApiClient {

    private GoogleApiClient() {
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        /**
         * Builds even when no API was added, where the Play services builder throws unless addApi
         * was called.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
