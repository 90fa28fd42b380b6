/*
 * Checks HttpHeaders, which holds headers and cookies built from an array of Apache HttpClient
 * Header objects by parseHeaders, then read, replaced, removed and cleared through its own
 * methods. Header names are matched in lower case, while cookie names keep their case, so one
 * object answers the two kinds of lookup by different rules.
 */
package com.garrobex.metrics.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.junit.Test;

public class HttpHeadersTest {

    @Test
    public void parsedHeadersAndCookiesAreReadSetAndRemoved() {
        HttpHeaders headers = HttpHeaders.parseHeaders("http://example.com/", new Header[]{
                new BasicHeader("Content-Type", "Text/HTML"),
                null,
                new BasicHeader("X-Empty", ""),
                new BasicHeader("Set-Cookie", "Session=AbC; Path=/; Domain=example.com; HttpOnly"),
                new BasicHeader("Cookie", "a=1; b = 2 ;flag"),
                new BasicHeader("Via", "one"),
                new BasicHeader("Via", "two")});

        // names are lower-cased, values keep their case; the empty header is dropped
        assertEquals("Text/HTML", headers.getHeaderValue("content-type"));
        // Asking with the mixed-case name finds nothing, so lookups do not fold case themselves
        // and callers must pass the name in lower case.
        assertNull(headers.getHeader("Content-Type"));
        assertFalse(headers.containsHeader("x-empty"));
        // Repeated headers stay separate values in arrival order and are not merged into one
        // string.
        assertArrayEquals(new String[]{"one", "two"}, headers.getHeaderValues("via"));
        assertEquals(2, headers.getHeaders("via").length);

        // cookies keep their case; attributes and pairs without '=' are not cookies
        assertEquals("AbC", headers.getCookieValue("Session"));
        assertEquals("1", headers.getCookieValue("a"));
        assertEquals("2", headers.getCookieValue("b"));
        // Path follows the first pair of the Set-Cookie value, so only that leading name=value
        // counts as a cookie.
        assertFalse(headers.containsCookie("Path"));
        assertFalse(headers.containsCookie("flag"));
        // Three cookies: Session from Set-Cookie, plus a and b from Cookie, where the spaces
        // around b's '=' were trimmed to give "2".
        assertEquals(3, headers.getCookies().length);

        // setHeader replaces every earlier value of the name, not just the first one.
        headers.setHeader("via", "three");
        assertArrayEquals(new String[]{"three"}, headers.getHeaderValues("via"));
        headers.removeHeaders("via");
        assertFalse(headers.containsHeader("via"));

        headers.clear();
        assertEquals(0, headers.getHeaders().length);
        assertEquals(0, headers.getCookies().length);
    }

    @Test
    public void nullArrayGivesNoHeadersAndAddHeaderDropsNamelessOnes() {
        // A null array gives null rather than an empty HttpHeaders, so callers of parseHeaders
        // must check the result.
        assertNull(HttpHeaders.parseHeaders("http://example.com/", null));

        HttpHeaders headers = new HttpHeaders();
        // A header with an empty name and a null header are both ignored without an exception.
        headers.addHeader(new HttpHeader("", "x"));
        headers.addHeader((HttpHeader) null);
        assertEquals(0, headers.getHeaders().length);
        // addCookie works on an object that never parsed any headers.
        headers.addCookie("k", "v");
        assertTrue(headers.containsCookie("k"));
    }
}
