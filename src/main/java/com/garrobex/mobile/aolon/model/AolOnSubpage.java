/*
 * Plain record of a subpage's id and display name, with no behaviour.
 */
package com.garrobex.mobile.aolon.model;

/**
 * A subpage of a page; its playlists are fetched under its own id.
 */
public class AolOnSubpage {
    public String id;
    public String name;
}
