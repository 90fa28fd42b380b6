/*
 * Wraps three account calls around AolOnApi.request. login posts the provider's token and, on
 * success, stores the answer's access token for every later request; the tag calls send and read a
 * single "tags" string.
 */
package com.garrobex.mobile.aolon.api;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account login with a sign-in provider's token, and the account's tags. Blocking calls.
 */
public final class AccountsApi {

    private AccountsApi() {
    }

    /**
     * Exchanges the provider's token ("FACEBOOK", "TWITTER" with its secret, "GOOGLE",
     * "AOLOAUTH2") for an account token, sent with the device's current token. On success the
     * account token replaces the stored one and true is returned.
     */
    public static boolean login(Context context, String provider, String providerAccessToken,
                                String providerAccessTokenSecret, String deviceAccessToken) {
        JSONObject body = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a provider without a secret
            // sends no secret field at all.
            body.put("provider", provider)
                    .put("provider_access_token", providerAccessToken)
                    .put("provider_access_token_secret", providerAccessTokenSecret)
                    .put("device_access_token", deviceAccessToken);
        } catch (JSONException e) {
            return false;
        }
        // A failed request gives a null response, which storeAccessToken turns into false without
        // touching the stored token.
        return AolOnApi.storeAccessToken(context, AolOnApi.request(context, "POST", "/accounts/login", body));
    }

    /** Replaces the account's tags. */
    public static boolean postAccountTags(Context context, String tags) {
        JSONObject body = new JSONObject();
        try {
            body.put("tags", tags);
        } catch (JSONException e) {
            return false;
        }
        // Any 2xx answer counts as success, even one with an empty body, because request then
        // returns {}.
        return AolOnApi.request(context, "POST", "/accounts/tags", body) != null;
    }

    /** The account's tags; null when the request fails. */
    public static String getTags(Context context) {
        JSONObject response = AolOnApi.request(context, "GET", "/accounts/tags", null);
        // A missing "tags" key also gives null, so null does not tell a failed request apart from
        // an account without tags.
        return response != null ? AolOnApi.optString(response, "tags") : null;
    }
}
