package com.garrobex.metrics.http;

import com.garrobex.metrics.MetricsUtil;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.Header;

/**
 * Class for storing and accessing HTTP headers and cookies
 */
public final class HttpHeaders {
    private ArrayList<HttpHeader> mHeadersList; // List of HTTP headers.
    private ArrayList<HttpCookie> mCookiesList; // List of cookies.

    public HttpHeaders() {
        mHeadersList = new ArrayList<>();
        mCookiesList = new ArrayList<>();
    }

    /**
     * Expects a name already lower-cased, so "Set-Cookie" returns false. A null name returns
     * false.
     */
    private static boolean isCookie(String name) {
        return (name != null && (name.equals("cookie") ||
                name.equals("set-cookie")));
    }

    /**
     * Returns null when the array is null, and an empty container when no entry is usable. Null
     * entries and entries with an empty name or value are skipped. Names are lower-cased with a
     * fixed locale, so lookups need lower-case names whatever the device locale is.
     */
    static HttpHeaders parseHeaders(String requestUrl, Header[] headers) {
        HttpHeaders parsedHeaders = null;

        if (headers != null) {
            parsedHeaders = new HttpHeaders();
            for (int i = 0; i < headers.length; ++i) {
                Header header = headers[i];
                if (header != null) {
                    String headerName = header.getName();
                    String headerValue = header.getValue();
                    if (!MetricsUtil.isNullOrEmpty(headerName) && !MetricsUtil.isNullOrEmpty(headerValue)) {
                        headerName = headerName.toLowerCase(Locale.US);
                        // Only the name is lower-cased: values such as a Location or an ETag keep their case.
                        parsedHeaders.addHeader(headerName, headerValue);
                        // This must follow the lower-casing of the name, because isCookie only
                        // matches lower-case names exactly.
                        if (isCookie(headerName)) {
                            parsedHeaders.addCookies(HttpCookie.parseCookie(requestUrl, headerValue));
                        }
                    }
                }
            }
        }

        return parsedHeaders;
    }

    /**
     * Adds a cookie
     *
     * @param cookie Cookie.
     */
    public void addCookie(HttpCookie cookie) {
        mCookiesList.add(cookie);
    }

    /**
     * Adds a cookie
     *
     * @param name  Cookie name.
     * @param value Cookie value.
     */
    public void addCookie(String name, String value) {
        HttpCookie cookie = new HttpCookie();
        cookie.name = name;
        cookie.value = value;
        mCookiesList.add(cookie);
    }

    /**
     * Adds cookies
     *
     * @param cookies HttpCookie list.
     */
    public void addCookies(ArrayList<HttpCookie> cookies) {
        // ArrayList.addAll throws NullPointerException for a null list.
        mCookiesList.addAll(cookies);
    }

    /**
     * Adds a header.
     *
     * @param httpHeader HTTP header.
     */
    public void addHeader(HttpHeader httpHeader) {
        // Unlike the name/value overload, this drops a null header and any header with a null or
        // empty name.
        if (httpHeader != null && !MetricsUtil.isNullOrEmpty(httpHeader.name)) {
            mHeadersList.add(httpHeader);
        }
    }

    /**
     * Adds a header.
     *
     * @param name  Header name.
     * @param value Header value.
     */
    public void addHeader(String name, String value) {
        // Nothing is checked here, so a null or empty name is stored as given.
        HttpHeader httpHeader = new HttpHeader(name, value);
        mHeadersList.add(httpHeader);
    }

    public void clear() {
        mHeadersList.clear();
        mCookiesList.clear();
    }

    /**
     * Checks for existence of cookie
     *
     * @param name Cookie name.
     * @return true if the cookie exists, false otherwise.
     */
    public boolean containsCookie(String name) {
        return (getCookie(name) != null);
    }

    /**
     * Checks for existence of a header
     *
     * @param name Header name.
     * @return true if the header exists, false otherwise.
     */
    public boolean containsHeader(String name) {
        return (getHeader(name) != null);
    }

    /**
     * Gets the first match of cookie corresponding to the specified cookie name.
     *
     * @param cookieName Cookie name.
     * @return cookie
     */
    public HttpCookie getCookie(String cookieName) {
        for (HttpCookie cookie : mCookiesList) {
            // Matching is exact and case-sensitive. The first cookie in insertion order wins.
            if (cookie.name != null && cookie.name.equals(cookieName)) {
                return cookie;
            }
        }
        return null;
    }

    /**
     * Gets all cookies.
     *
     * @return HttpCookie array
     */
    public HttpCookie[] getCookies() {
        // Returns a new array, so changing it leaves the stored list as it was. The cookie objects
        // are shared.
        HttpCookie[] cookies = new HttpCookie[mCookiesList.size()];
        return mCookiesList.toArray(cookies);
    }

    /**
     * Gets the first match of cookie value corresponding to the specified cookie name.
     *
     * @param name Cookie name.
     * @return Cookie value.
     */
    public String getCookieValue(String name) {
        HttpCookie cookie = getCookie(name);
        return (cookie != null) ? cookie.value : null;
    }

    /**
     * Gets the first match of header corresponding to the specified header name.
     *
     * @param headerName Header name.
     * @return HTTP header.
     */
    public HttpHeader getHeader(String headerName) {
        for (HttpHeader httpHeader : mHeadersList) {
            // The match is exact and case-sensitive. Names stored by parseHeaders are lower-case,
            // so callers must look them up in lower case.
            if (httpHeader.name != null && httpHeader.name.equals(headerName)) {
                return httpHeader;
            }
        }
        return null;
    }

    /**
     * Gets all headers
     *
     * @return HttpHeader array
     */
    public HttpHeader[] getHeaders() {
        // Returns a new array in insertion order, and the header objects are shared.
        HttpHeader[] headers = new HttpHeader[mHeadersList.size()];
        return mHeadersList.toArray(headers);
    }

    /**
     * Gets all headers with matching name
     *
     * @return HttpHeader array
     */
    public HttpHeader[] getHeaders(String headerName) {
        ArrayList<HttpHeader> headersList = new ArrayList<>();
        for (HttpHeader httpHeader : mHeadersList) {
            if (httpHeader.name != null && httpHeader.name.equals(headerName)) {
                headersList.add(httpHeader);
            }
        }
        HttpHeader[] headers = new HttpHeader[headersList.size()];
        return headersList.toArray(headers);
    }

    /**
     * Gets the first match of header value corresponding to the specified header name.
     *
     * @param headerName Header name.
     * @return header value
     */
    public String getHeaderValue(String headerName) {
        HttpHeader httpHeader = getHeader(headerName);
        return (httpHeader != null) ? httpHeader.value : null;
    }

    /**
     * Gets all header values corresponding to the specified header name.
     *
     * @param headerName Header name.
     * @return header values
     */
    public String[] getHeaderValues(String headerName) {
        ArrayList<String> headerValues = new ArrayList<>();
        for (HttpHeader header : mHeadersList) {
            if (header.name.equals(headerName)) {
                headerValues.add(header.value);
            }
        }

        String[] retValues = new String[headerValues.size()];
        return headerValues.toArray(retValues);
    }

    /**
     * Removes the header
     *
     * @param httpHeader HTTP header.
     */
    public void removeHeader(HttpHeader httpHeader) {
        mHeadersList.remove(httpHeader);
    }

    /**
     * Removes headers with a matching name.
     *
     * @param headerName Header name
     */
    public void removeHeaders(String headerName) {
        // After a removal the index steps back, because remove shifts later entries left. Without
        // this, the second of two adjacent matches would be skipped. For example, removing "a"
        // from [a, a, b] at index 0 leaves [a, b], and i returns to 0 to check the new first
        // entry.
        for (int i = 0; i < mHeadersList.size(); ++i) {
            HttpHeader httpHeader = mHeadersList.get(i);
            if (httpHeader != null && httpHeader.name.equals(headerName)) {
                mHeadersList.remove(i);
                --i;
            }
        }
    }

    /**
     * Sets a header, replacing any headers with the same name.
     *
     * @param headerName  Header name.
     * @param headerValue Header value.
     */
    public void setHeader(String headerName, String headerValue) {
        // Check to see if the headers contain the header with the specified name.
        // If so, remove the headers with the same name.
        removeHeaders(headerName);

        // Add the header to the list.
        addHeader(headerName, headerValue);
    }
}
