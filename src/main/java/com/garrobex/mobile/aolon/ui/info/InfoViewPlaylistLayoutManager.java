/*
 * Adds no behaviour to LinearLayoutManager: its one constructor hands the context, orientation and
 * reverse-layout flag straight to the base class.
 */
package com.garrobex.mobile.aolon.ui.info;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Lays out an info panel playlist (Next Up, Episodes, Bonus) as one scrolling line of cells.
 */
public class InfoViewPlaylistLayoutManager extends LinearLayoutManager {

    public InfoViewPlaylistLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
