/*
 * A plain data holder; when the API parser finds no types it leaves an empty array here, not null.
 */
package com.garrobex.aolon.sdk.model;

/**
 * The subtitle files of one locale (for example "en-us"), one entry per file type.
 */
public final class Subtitle {
    public String locale;
    public SubtitleType[] types;
}
