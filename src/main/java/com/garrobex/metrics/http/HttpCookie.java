/*
 * A name/value cookie holder plus a parser that splits a Cookie or Set-Cookie header value into
 * cookies. Pairs whose names appear in a fixed list of attribute names are dropped, compared
 * without case.
 */
package com.garrobex.metrics.http;

import com.garrobex.metrics.MetricsUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * One cookie: a name and its value.
 */
public final class HttpCookie {
    public String name;
    public String value;

    /**
     * Set-Cookie attributes: they describe the cookie before them and are not cookies themselves.
     */
    private static final List<String> ATTRIBUTES = Arrays.asList("path", "domain", "expires",
            "max-age", "secure", "httponly", "samesite", "version", "comment");

    /**
     * Reads the cookies of a Cookie value ("a=1; b=2") or a Set-Cookie value ("a=1; Path=/"). Pairs
     * are split at ';', names and values are trimmed, and pairs without a name or '=' are skipped,
     * as are Set-Cookie attributes. The request URL is not needed to read the value.
     *
     * @return the cookies in their order; empty, never null
     */
    public static ArrayList<HttpCookie> parseCookie(String requestUrl, String headerValue) {
        ArrayList<HttpCookie> cookies = new ArrayList<>();
        if (MetricsUtil.isNullOrEmpty(headerValue)) {
            return cookies;
        }
        for (String pair : headerValue.split(";")) {
            int equals = pair.indexOf('=');
            // An index of -1 means there is no '=' (a flag such as Secure), and 0 means an empty
            // name, so "=x" is skipped as well.
            if (equals <= 0) {
                continue;
            }
            String cookieName = pair.substring(0, equals).trim();
            // Names are lowercased with Locale.US before the lookup, so Max-Age or PATH is caught
            // whatever the device's locale.
            if (cookieName.length() == 0 || ATTRIBUTES.contains(cookieName.toLowerCase(Locale.US))) {
                continue;
            }
            HttpCookie cookie = new HttpCookie();
            cookie.name = cookieName;
            // Example: "a=1; Path=/; b= x=y " gives a=1 and b="x=y". Only the first '=' splits a
            // pair, so a value may itself hold '='.
            cookie.value = pair.substring(equals + 1).trim();
            cookies.add(cookie);
        }
        return cookies;
    }
}
