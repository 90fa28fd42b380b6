/*
 * Shows a grid of videos found by a text search. A query submitted in the toolbar SearchView shows
 * the progress view, reports a metrics event and starts Utils.searchVideos. Results arrive as a
 * local broadcast carrying a "search_result" parcelable array. They are stored in mVideos and
 * pushed into SearchResultAdapter, then the progress view is hidden. mVideos is saved in instance
 * state and restored in onCreate, so a recreated screen keeps its results without a new search.
 * Tapping a cell opens VideoActivity with that cell's video.
 */
package com.garrobex.mobile.aolon.ui.search;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.IntentCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.garrobex.mobile.aolon.R;
import com.garrobex.mobile.aolon.model.AolOnVideo;
import com.garrobex.mobile.aolon.ui.BaseActivity;
import com.garrobex.mobile.aolon.ui.MainActivity;
import com.garrobex.mobile.aolon.ui.VideoActivity;
import com.garrobex.mobile.aolon.utils.MetricsHelper;
import com.garrobex.mobile.aolon.utils.Utils;

/**
 * Displays the videos returned from a search query
 */
public final class SearchActivity extends BaseActivity {

    private static final String SAVED_INSTANCE_KEY_FOR_SEARCH_RESULT_DATA = "search_result_data";

    private SearchView mSearchView;
    private SearchResultAdapter mGridAdapter;
    private GridView mGridView;
    private View mProgressContainer;
    private AolOnVideo[] mVideos;
    private MetricsHelper metrics;

    /**
     * Registered only between onResume and onPause, so metrics has always been assigned by
     * onCreate before this runs. Results broadcast while the screen is paused are not received.
     */
    private BroadcastReceiver mSearchResultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            mVideos = convertResultHelper(intent.getParcelableArrayExtra("search_result"));
            metrics.reportPageView("SCREEN:SearchResults", true);  
            reloadResultData();
            mProgressContainer.setVisibility(View.GONE);
        }
    };

    /**
     * The query from the launching intent, applied to the SearchView once the menu exists.
     */
    private String mQuery = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        Toolbar toolbar = getActionBarToolbar();
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.arrow_back_button);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Returns to MainActivity rather than simply finishing.
                navigateUpToFromChild(SearchActivity.this, IntentCompat.makeMainActivity(new ComponentName(SearchActivity.this, MainActivity.class)));
            }
        });

        mGridView = (GridView) findViewById(R.id.gridview);
        mGridView.setEmptyView(findViewById(R.id.empty_view));
        mGridAdapter = new SearchResultAdapter(getApplicationContext());
        mGridView.setAdapter(mGridAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag is the holder set by SearchResultAdapter.getView. Its video field is the
                // row's video object, whose pageId is set before it is passed on.
                Object tag = view.getTag();
                if (tag != null && tag instanceof SearchResultItemHolder) {
                    SearchResultItemHolder holder = (SearchResultItemHolder) tag;
                    Intent i = new Intent(SearchActivity.this, VideoActivity.class);
                    holder.video.pageId = "SearchResults";
                    i.putExtra("video_abridge", holder.video);
                    i.putExtra("screen_id", "SCREEN:Search");
                    startActivity(i);
                }
            }
        });
        
        mProgressContainer = findViewById(R.id.progress_container);
     
        String query = getIntent().getStringExtra("query");
        // A missing extra becomes "", so later TextUtils.isEmpty checks skip it.
        if (query == null) {
            query = "";
        }
        mQuery = query;

        // mSearchView is assigned only in onCreateOptionsMenu. When the menu does not exist yet,
        // onCreateOptionsMenu applies mQuery instead.
        if (mSearchView != null) {
            mSearchView.setQuery(query, false);
        }

        if (savedInstanceState != null && savedInstanceState.containsKey(SAVED_INSTANCE_KEY_FOR_SEARCH_RESULT_DATA)) {
            // A saved null array has no elements, so convertResultHelper returns null and the grid
            // shows its empty view.
            mVideos = convertResultHelper(savedInstanceState.getParcelableArray(SAVED_INSTANCE_KEY_FOR_SEARCH_RESULT_DATA));
            reloadResultData();
        }

        // Suppresses the window transition animation when this screen opens.
        overridePendingTransition(0, 0);
        
        // Assigned last in onCreate. It is read by the broadcast receiver and the submit listener,
        // which both run later.
        metrics = this.getMetricsHelper();
    }
 
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.search, menu);
        final MenuItem searchItem = menu.findItem(R.id.menu_search);
        if (searchItem != null) {
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            mSearchView = (SearchView) searchItem.getActionView();
            if (mSearchView != null) {
                mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
                // Shows the search field expanded rather than as an icon.
                mSearchView.setIconified(false);
                mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        mProgressContainer.setVisibility(View.VISIBLE); 
                        
                        // The search-term parameter is set only for this one event and removed
                        // right after, so later reports don't carry it.
                        metrics.setParamsPair("amc.searchTerm", query);
                        metrics.reportEvent("EVENT:SearchQuery", true);
                        metrics.removeParam("amc.searchTerm");
                        
                        Utils.searchVideos(SearchActivity.this, query, 0, 0);
                        // Clears and collapses the field after submitting. The progress view stays
                        // visible until the result broadcast arrives.
                        mSearchView.setQuery("", false);
                        mSearchView.setIconified(true);
                        mSearchView.clearFocus();
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Returning false leaves text changes to the SearchView's default
                        // handling. The same holds for onClose below.
                        return false;
                    }
                });
                mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {

                    @Override
                    public boolean onClose() {
                        return false;
                    }
                });
            }
            if (!TextUtils.isEmpty(mQuery)) {
                mSearchView.setQuery(mQuery, false);
            }
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mSearchResultReceiver, new IntentFilter("search_videos_done"));

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops the transition animation only when the screen is actually closing, not on every
        // pause.
        if (isFinishing()) {
            overridePendingTransition(0, 0);
        }
        // Paired with the registration in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mSearchResultReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back by onCreate, so a recreated screen shows the same results.
        outState.putParcelableArray(SAVED_INSTANCE_KEY_FOR_SEARCH_RESULT_DATA, mVideos);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search item's action view handles input, so selecting the item is consumed with no
        // further action.
        if (item.getItemId() == R.id.menu_search) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Casts each element to AolOnVideo, so any other parcelable type throws ClassCastException. A
     * null or empty input yields null, not an empty array.
     */
    private AolOnVideo[] convertResultHelper(Parcelable[] parcelableArray) {
        AolOnVideo[] videos = null;
        if (parcelableArray != null && parcelableArray.length > 0) {
            int len = parcelableArray.length;
            videos = new AolOnVideo[len];
            for (int i = 0; i < len; i++) {
                videos[i] = (AolOnVideo) parcelableArray[i];
            }
        }
        return videos;
    }

    private void reloadResultData() {
        // The adapter only stores the array, so notifyDataSetChanged is what makes the grid
        // redraw.
        mGridAdapter.updateSearchResult(mVideos);
        mGridAdapter.notifyDataSetChanged();
    }
}
