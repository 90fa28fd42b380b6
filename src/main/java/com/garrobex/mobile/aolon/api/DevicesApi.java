/*
 * Posts the device's ANDROID_ID to the device login path and stores the returned token through
 * AolOnApi, so requests carry a bearer token even before an account login.
 */
package com.garrobex.mobile.aolon.api;

import android.content.Context;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device login: the device gets an access token of its own, used until an account login.
 */
public final class DevicesApi {

    private DevicesApi() {
    }

    /** Blocking; on success the issued token is stored (AolOnApi.getAccessToken) and true returned. */
    public static boolean login(Context context) {
        JSONObject body = new JSONObject();
        try {
            // If the id is null, JSONObject.put removes the key and the body goes out empty.
            body.put("device_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (JSONException e) {
            return false;
        }
        return AolOnApi.storeAccessToken(context, AolOnApi.request(context, "POST", "/devices/login", body));
    }
}
