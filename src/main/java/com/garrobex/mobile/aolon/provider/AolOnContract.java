/*
 * Constants that tie the provider, its callers and the schema together: the authority, one path
 * per table, the column names, the MIME types and builders for per-row URIs. Each table class
 * combines its column interface with BaseColumns, so it also carries _ID and _COUNT. AolOnDatabase
 * builds its tables from these column names, and AolOnContentProvider registers its URI patterns
 * from these paths.
 */
package com.garrobex.mobile.aolon.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class AolOnContract
{
    /**
     * Must equal the authority the provider is registered under, since the matcher and every URI
     * below are built from it.
     */
    public static final String CONTENT_AUTHORITY = "com.garrobex.mobile.aolon";
    
    /** Path for the pages table */
    public static final String PATH_PAGES = "pages";
    
    /** Path for the subpages table */
    public static final String PATH_SUBPAGES = "subpages";
    
    /** Path for the playlists table */
    public static final String PATH_PLAYLISTS = "playlists";
    
    /** Path for the playlist items table */
    public static final String PATH_PLAYLIST_ITEMS = "playlist_items";
    
    /** The base path for all categories */
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
    
    /**
     * Package-private, so code outside the provider package reaches these names through Page and
     * the other public table classes.
     */
    interface PageColumns
    {
        String PAGE_ID = "page_id";
        String PAGE_NAME = "page_name";
        String HAS_SUBPAGES = "has_subpages";
        String PAGE_ORDER = "page_order";
    }
    
    interface SubPageColumns
    {
        String SUBPAGE_ID = "subpage_id";
        String SUBPAGE_NAME = "subpage_name";
        String PARENT_PAGE_ID = "parent_page_id";
    }
    
    interface PlayListColumns
    {
        String PLAYLIST_ID = "playlist_id";
        String PLAYLIST_PAGE_ID = "playlist_page_id";
        String PLAYLIST_SUBPAGE_ID = "playlist_subpage_id";
        String PLAYLIST_NAME = "playlist_name";
        String PLAYLIST_TYPE = "playlist_type";
    }
    
    /**
     * In the schema, PLAYLIST_ITEM_DURATION and PLAYLIST_ITEM_FAVORITED are INTEGER columns; the
     * rest are TEXT.
     */
    interface PlayListItemColumns
    {
        String PLAYLIST_ITEM_ID = "playlist_item_id";
        String PLAYLIST_ITEM_PLAYLIST_ID = "playlist_item_playlist_id";
        String PLAYLIST_ITEM_PAGE_ID = "playlist_item_page_id";
        String PLAYLIST_ITEM_SUBPAGE_ID = "playlist_item_subpage_id";
        String PLAYLIST_ITEM_TYPE = "playlist_item_type";
        String PLAYLIST_ITEM_VIDEO_TYPE = "playlist_item_video_type";
        String PLAYLIST_ITEM_TITLE = "playlist_item_title";
        String PLAYLIST_ITEM_CONTEXT = "playlist_item_context";
        String PLAYLIST_ITEM_SHARE_URL = "playlist_item_share_url";
        String PLAYLIST_ITEM_DURATION = "playlist_item_duration";
        String PLAYLIST_ITEM_FAVORITED = "playlist_item_favorited";
    }
    
    
    /**
     * Besides its columns, Page supplies the URI constant and the MIME type that getType returns
     * for the pages match codes.
     */
    public static class Page implements PageColumns,
            BaseColumns
    {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_PAGES).build();
        
        /** MIME type for lists of pages */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.aolon.pages";
        
        /** MIME type for an individual page */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.aolon.page";
        
        public static final Uri getUriFromId(Long pageId)
        {
            return CONTENT_URI.buildUpon().appendPath(Long.toString(pageId)).build();
        }
    }
    
    public static class SubPage implements SubPageColumns,
            BaseColumns
    {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SUBPAGES).build();
        
        /** MIME type for lists of subpages */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.aolon.subpages";
        
        /** MIME type for an individual subpage */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.aolon.subpage";
        
        public static final Uri getUriFromId(Long subPageId)
        {
            return CONTENT_URI.buildUpon().appendPath(Long.toString(subPageId)).build();
        }
    }
    
    public static class Playlist implements PlayListColumns,
            BaseColumns
    {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_PLAYLISTS).build();
        
        /** MIME type for lists of playlists */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.aolon.playlists";
        
        /** MIME type for an individual playlist */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.aolon.playlist";
        
        public static final Uri getUriFromId(Long playlistId)
        {
            return CONTENT_URI.buildUpon().appendPath(Long.toString(playlistId)).build();
        }
    }
    
    public static class PlayListItem implements PlayListItemColumns,
            BaseColumns
    {
        /**
         * Its path segment is playlist_items, while the table it maps to is named playlistitems in
         * AolOnDatabase.
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_PLAYLIST_ITEMS).build();
        
        /** MIME type for lists of playlistitems */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.aolon.playlistitems";
        
        /** MIME type for an individual playlist item */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.aolon.playlistitem";
        
        /**
         * Unlike the other builders, this one takes a primitive long, so it cannot be passed null.
         */
        public static final Uri getUriFromId(long playlistItemId)
        {
            return CONTENT_URI.buildUpon().appendPath(Long.toString(playlistItemId)).build();
        }
    }
}
