package com.garrobex.mobile.aolon.ui.pages;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;

import com.garrobex.mobile.aolon.utils.Utils;

import java.util.Date;
import java.util.HashMap;

/**
 * Base for page tabs. Restores the page id and name, and starts a page fetch at most once per ten
 * minutes for each page id.
 */
public abstract class BaseTabFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String STATE_POSITION = "position";
    public static final String STATE_PLAYLIST_ID = "playlist_id";
    public static final String STATE_PAGE_ID             = "page_id";
    public static final String STATE_PAGE_NAME           = "page_name";

    /**
     * Static, so the fetch times are shared by all tab instances and kept until the process ends.
     */
    private static HashMap<String, Date> sPageUpdateTimeMap = new HashMap<>();

    protected String mPageId;
    protected String mPageName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments name the page this fragment was made for, and they are kept when it is
        // made again. The pager hands a new fragment the state saved by the one that held its
        // position before, which may be another page's, so that state is read only without them.
        if (savedInstanceState != null && getArguments() == null) {
            mPageId = savedInstanceState.getString(STATE_PAGE_ID);
            mPageName = savedInstanceState.getString(STATE_PAGE_NAME);
        } else {
            // Without saved state the arguments must be set. Otherwise getArguments() returns null
            // and this line throws.
            mPageId = getArguments().getString(STATE_PAGE_ID);
            mPageName = getArguments().getString(STATE_PAGE_NAME);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Make an API call to fetch all the videos on this page. We'll do this only if we haven't
        // already fetched videos from this page or the values are beyond 10 minutes.

        boolean needUpdate = true;
        // A null page id is also a valid key here, so tabs without an id share one timer.
        if (sPageUpdateTimeMap.containsKey(mPageId)) {
            Date currentTime = new Date();
            Date previousUpdateTime = sPageUpdateTimeMap.get(mPageId);
            // 600000 ms is 10 minutes. A fetch at 12:00 suppresses new fetches for that page until
            // 12:10.
            if (previousUpdateTime != null && currentTime.getTime() - previousUpdateTime.getTime() < 600000L) {
                needUpdate = false;
            }
        }

        if (needUpdate) {
            Utils.fetchVideosOnPage(getActivity(), mPageId);
            // The time is recorded when the fetch is started, not when it finishes.
            sPageUpdateTimeMap.put(mPageId, new Date());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // These keys must match the ones read back in onCreate.
        savedInstanceState.putString(STATE_PAGE_ID, mPageId);
        savedInstanceState.putString(STATE_PAGE_NAME, mPageName);
        super.onSaveInstanceState(savedInstanceState);
    }

    public String getPageId() { return mPageId; }
    public String getPageName() { return mPageName; }
}
