/*
 * Derives every size from the system display metrics with integer arithmetic, one method building
 * on another: page size, then cell width from page width, cell height from cell width, and
 * spacings and centres from those. Nothing is cached, so each call reads the current metrics.
 */
package com.garrobex.mobile.aolon.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.garrobex.mobile.aolon.R;

/**
 * Sizes of the main screen in pixels, worked out from the screen. A page fills the screen below
 * the status bar; a cell is a 16:9 thumbnail three quarters of the page wide, so the centre cell
 * leaves a spacing on each side in which its neighbours show. The spacing is also where the centre
 * cell and the centre row start when snapped.
 */
public final class Measurement {

    private Measurement() {
    }

    private static DisplayMetrics getScreen() {
        // Resources.getSystem gives the whole display's metrics whatever context is current, which
        // is why the size methods need no Context.
        return Resources.getSystem().getDisplayMetrics();
    }

    private static int getStatusBarHeight(Resources resources) {
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimension, and the height is then
        // taken as 0.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static int getStatusBarHeight(Context context) {
        return getStatusBarHeight(context.getResources());
    }

    public static int getPageWidth() {
        return getScreen().widthPixels;
    }

    public static int getPageHeight() {
        return getScreen().heightPixels - getStatusBarHeight(Resources.getSystem());
    }

    public static int getCellWidth() {
        // Multiplying before dividing keeps precision. A 1080 px page gives 1080 * 3 / 4 = 810 px,
        // and the cell height is then 810 * 9 / 16 = 455 after truncation.
        return getPageWidth() * 3 / 4;
    }

    public static int getCellHeight() {
        return getCellWidth() * 9 / 16;
    }

    /** Where the centre cell starts, so that it sits in the middle of the page. */
    public static int getHorizontalSpacing() {
        return (getPageWidth() - getCellWidth()) / 2;
    }

    /** Where the centre row starts, so that it sits in the middle of the page. */
    public static int getVerticalSpacing() {
        // With a 1920 px display and a 75 px status bar the page is 1845 px high, so the row
        // starts at (1845 - 455) / 2 = 695 px; horizontally the start is (1080 - 810) / 2 = 135.
        return (getPageHeight() - getCellHeight()) / 2;
    }

    public static int getHorizontalPageCenter() {
        return getPageWidth() / 2;
    }

    public static int getVerticalPageCenter() {
        return getPageHeight() / 2;
    }

    /** The playlist name in a row's side bar fits in the spacing left of the centre cell. */
    public static int getSideBarTextViewWidth(Context context) {
        return getHorizontalSpacing() - 2 * context.getResources().getDimensionPixelSize(R.dimen.play_list_item_padding);
    }

    /** The info panel shows its playlists' cells at half the size of the main screen's. */
    public static int getInfoViewCellImageWidth() {
        return getCellWidth() / 2;
    }

    public static int getInfoViewCellImageHeight() {
        return getCellHeight() / 2;
    }
}
