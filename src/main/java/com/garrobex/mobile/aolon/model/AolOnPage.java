/*
 * Plain mutable record of one page, holding fields only; the pages data supplies it and screens
 * read it.
 */
package com.garrobex.mobile.aolon.model;

/**
 * A page of the app (one tab of the main screen). Subpages are only read when hasSubpages is set.
 */
public class AolOnPage {
    public String id;
    public String name;
    public int order;
    public boolean hasSubpages;
    public AolOnSubpage[] subpages;
}
