/*
 * A plain data holder with public fields and no checks; readers must skip null items.
 */
package com.garrobex.aolon.sdk.model;

/**
 * A 5min video group: its id and its videos in play order; slots the parser could not read stay
 * null.
 */
public final class Playlist {
    public String id;
    public Video[] items;
}
