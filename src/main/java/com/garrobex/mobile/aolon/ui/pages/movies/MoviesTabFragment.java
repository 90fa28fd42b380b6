/*
 * Shows a page's first playlist as a grid of movie posters, loading in two steps: first the page's
 * playlists by page id, then the items of the first playlist found. Clicking a cell builds an
 * AolOnVideo from the cell's view holder plus the current page and playlist ids, and opens
 * VideoActivity with it. The item loader's id and query both depend on mPlaylistId, which only the
 * first load sets, so the item loader can start only after the playlist load finishes.
 */
package com.garrobex.mobile.aolon.ui.pages.movies;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.garrobex.mobile.aolon.R;
import com.garrobex.mobile.aolon.model.AolOnVideo;
import com.garrobex.mobile.aolon.provider.AolOnContract;
import com.garrobex.mobile.aolon.ui.VideoActivity;
import com.garrobex.mobile.aolon.ui.pages.BaseTabFragment;
import com.garrobex.mobile.aolon.ui.pages.LoaderId;

public final class MoviesTabFragment extends BaseTabFragment {

    private GridView mMoviesGridView;

    private MoviesPageAdapter mMoviesAdapter;

    /**
     * Null until the playlist load returns a row; cleared when that loader resets.
     */
    private String mPlaylistId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tab_movies, container, false);

        mMoviesGridView = (GridView) rootView.findViewById(R.id.movies_grid_view);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mMoviesAdapter = new MoviesPageAdapter(getActivity().getApplicationContext(), null);
        // The adapter starts with no cursor; the item loader fills it.
        mMoviesGridView.setAdapter(mMoviesAdapter);

        mMoviesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // newView sets this tag, so cells built by MoviesPageAdapter carry their item
                // fields here.
                Object tag = view.getTag();
                if(tag != null && tag instanceof MoviesPageAdapter.MoviesGridViewHolder) {
                    MoviesPageAdapter.MoviesGridViewHolder holder = (MoviesPageAdapter.MoviesGridViewHolder) tag;
                    // fire intent to launch VideoActivity
                    Intent i = new Intent(getActivity(), VideoActivity.class);
                    AolOnVideo videoAbridge = new AolOnVideo();
                    videoAbridge.id = holder.itemId;
                    videoAbridge.videoType = holder.videoType;
                    videoAbridge.itemType = holder.itemType;
                    videoAbridge.context = holder.itemContext;
                    videoAbridge.shareUrl = holder.shareUrl;
                    videoAbridge.title = holder.itemTitle;
                    videoAbridge.favorited = holder.favorited;
                    videoAbridge.duration = holder.duration;
                    videoAbridge.playlistId = mPlaylistId;
                    videoAbridge.pageId = mPageId;
                    i.putExtra("page_id", getPageId());
                    i.putExtra("page_name", getPageName());
                    i.putExtra("video_abridge", videoAbridge);
                    getActivity().startActivity(i);
                }
            }
        });

        // Only the playlist loader starts here; the item loader waits for its result.
        if(getLoaderManager() != null)
            getLoaderManager().initLoader(LoaderId.getIdForLoadPlaylistsInfoOfPage(mPageId), null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        // Each branch recomputes its id from LoaderId. The item id depends on mPlaylistId, so it
        // matches only while that field holds the value used when the loader started.
        if(id == LoaderId.getIdForLoadPlaylistsInfoOfPage(mPageId)) {
            String select = "playlist_page_id=?";
            String[] selectionArgs = new String[1];
            selectionArgs[0] = mPageId;
            loader = new CursorLoader(getActivity(),
                    AolOnContract.Playlist.CONTENT_URI,
                    null,
                    select,
                    selectionArgs,
                    null
            );
        } else if(id == LoaderId.getIdForLoadItemsInfoOfPlaylist(mPageId, mPlaylistId)) {
            // Both values go in as selection arguments bound to the two placeholders.
            String select = String.format("%s=? AND %s=?", "playlist_item_page_id", "playlist_item_playlist_id");
            String[] selectionArgs = new String[2];
            selectionArgs[0] = mPageId;
            selectionArgs[1] = mPlaylistId;
            loader = new CursorLoader(getActivity(),
                    AolOnContract.PlayListItem.CONTENT_URI,
                    null,
                    select,
                    selectionArgs,
                    null
            );
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if(loader != null) {
            if(loader.getId() == LoaderId.getIdForLoadPlaylistsInfoOfPage(mPageId)) {
                // moveToFirst positions the cursor so the first playlist's id is read; an empty
                // result starts no item loader and leaves mPlaylistId as it was.
                if (data != null && data.getCount() != 0 && data.moveToFirst()) {
                    mPlaylistId = data.getString(data.getColumnIndexOrThrow("playlist_id"));
                    if(getLoaderManager() != null)
                        getLoaderManager().initLoader(LoaderId.getIdForLoadItemsInfoOfPlaylist(mPageId, mPlaylistId), null, this);
                }
            } else if(loader.getId() == LoaderId.getIdForLoadItemsInfoOfPlaylist(mPageId, mPlaylistId)) {
                if (mMoviesAdapter != null)
                    mMoviesAdapter.swapCursor(data);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if(loader != null) {
            if(loader.getId() == LoaderId.getIdForLoadPlaylistsInfoOfPage(mPageId)) {
                // The playlist id is cleared and the grid emptied, because the item data belonged
                // to that playlist.
                mPlaylistId = null;
                if(mMoviesAdapter != null)
                    mMoviesAdapter.swapCursor(null);
            } else if(loader.getId() == LoaderId.getIdForLoadItemsInfoOfPlaylist(mPageId, mPlaylistId)) {
                // This branch matches only if mPlaylistId has not changed since the item loader
                // started.
                if (mMoviesAdapter != null)
                    mMoviesAdapter.swapCursor(null);
            }
        }
    }
}
