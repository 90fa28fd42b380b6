/*
 * Builds ViewPager tab fragments from a cursor whose rows carry page_id and page_name. swapCursor
 * sets the cursor and calls notifyDataSetChanged. The pager then asks getItemPosition about each
 * live fragment and calls getItem for each page it must rebuild. Rows whose page id is "movies"
 * get a MoviesTabFragment and all others get a GenericTabFragment. A weak map lets callers reach
 * the live fragment at a position without keeping it alive.
 */
package com.garrobex.mobile.aolon.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;

import com.garrobex.mobile.aolon.ui.pages.GenericTabFragment;
import com.garrobex.mobile.aolon.ui.pages.movies.MoviesTabFragment;

import java.lang.ref.WeakReference;

public class MainActivityTabsPagerAdapter extends FragmentStatePagerAdapter {
    private static final String MOVIES_PAGE_ID = "movies";

    private Cursor mCursor;
    /**
     * Weak references let fragments that the state adapter has destroyed be collected; building a
     * page again overwrites its entry.
     */
    private SparseArray<WeakReference<Fragment>> mFragmentsMap = new SparseArray<>();

    public MainActivityTabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // With no cursor getCount is 0, so this path returns null instead of a page.
        if (mCursor == null) {
            return null;
        }

        // This moves the shared cursor, as getPageTitle and getItemPosition also do. Other code
        // must not rely on the cursor's position.
        mCursor.moveToPosition(position);
        final String pageId = mCursor.getString(mCursor.getColumnIndexOrThrow("page_id"));
        final String pageName = mCursor.getString(mCursor.getColumnIndexOrThrow("page_name"));

        // Position and both page fields are stored so getItemPosition can later compare the
        // fragment against the cursor row.
        Bundle args = new Bundle();
        args.putString("page_id", pageId);
        args.putInt("position", position);
        args.putString("page_name", pageName);

        Fragment retFragment;
        if (TextUtils.equals(pageId, MOVIES_PAGE_ID)) {
            retFragment = new MoviesTabFragment();
        } else {
            retFragment = new GenericTabFragment();
        }

        retFragment.setArguments(args);
        mFragmentsMap.put(position, new WeakReference<>(retFragment));

        return retFragment;
    }

    @Override
    public int getCount() {
        return mCursor != null ? mCursor.getCount() : 0;
    }

    /**
     * A page keeps its fragment only while the cursor has the same page at its position. Any other
     * is made again from the cursor, so a swapped cursor never leaves a tab showing another page.
     */
    @Override
    public int getItemPosition(Object object) {
        final Bundle args = ((Fragment) object).getArguments();
        // Example: a fragment built for position 2 as page "news" returns POSITION_NONE after a
        // swap if row 2 is now "sports", or if the new cursor has only two rows and moveToPosition
        // fails.
        if (mCursor != null && mCursor.moveToPosition(args.getInt("position"))
                && TextUtils.equals(args.getString("page_id"),
                        mCursor.getString(mCursor.getColumnIndexOrThrow("page_id")))
                && TextUtils.equals(args.getString("page_name"),
                        mCursor.getString(mCursor.getColumnIndexOrThrow("page_name")))) {
            return POSITION_UNCHANGED;
        }
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (mCursor == null) {
            return null;
        }
        mCursor.moveToPosition(position);
        return mCursor.getString(mCursor.getColumnIndexOrThrow("page_name"));
    }

    public void swapCursor(Cursor cursor) {
        // Passing the same instance again does not refresh; the old cursor is not closed here.
        if (mCursor != cursor) {
            mCursor = cursor;
            notifyDataSetChanged();
        }
    }

    /**
     * Returns null if the page was never built or its fragment has been garbage-collected.
     */
    public Fragment getFragment(int position) {
        if (mFragmentsMap != null) {
            WeakReference<Fragment> fragmentWeakReference = mFragmentsMap.get(position);
            Fragment fragment = (fragmentWeakReference == null) ? null : fragmentWeakReference.get();
            if (fragment != null) {
                return fragment;
            }
        }
        return null;
    }
}
