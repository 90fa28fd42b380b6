/*
 * A plain mutable pair; the constructor stores both values as given, null included.
 */
package com.garrobex.metrics.http;

/**
 * One HTTP header: a name and its value.
 */
public final class HttpHeader {
    public String name;
    public String value;

    public HttpHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
