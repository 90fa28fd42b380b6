/*
 * Holds one rendition's fields and answers the format and quality tests with case-insensitive
 * compares against literals, so a null format or quality makes every test false instead of
 * throwing.
 */
package com.garrobex.aolon.sdk.model;

/**
 * One encoding of a video: its container format ("mp4", ...), its quality name (the API's
 * typeName: "FHD", "HD", "SD" or "LD") and its URL. Both names are compared without case.
 */
public final class Rendition {
    public String format;
    public String quality;
    public String url;

    public boolean isMp4() {
        return "mp4".equalsIgnoreCase(format);
    }

    public boolean isFHD() {
        return "FHD".equalsIgnoreCase(quality);
    }

    public boolean isHD() {
        return "HD".equalsIgnoreCase(quality);
    }

    public boolean isSD() {
        return "SD".equalsIgnoreCase(quality);
    }

    public boolean isLD() {
        return "LD".equalsIgnoreCase(quality);
    }
}
