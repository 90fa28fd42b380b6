/*
 * A plain data holder; the API parser leaves a field null when the answer omits it.
 */
package com.garrobex.aolon.sdk.model;

/**
 * One subtitle file: its MIME type (for example "text/dfxp") and where to fetch it.
 */
public final class SubtitleType {
    public String type;
    public String url;
}
