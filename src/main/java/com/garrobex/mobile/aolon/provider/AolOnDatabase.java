/*
 * SQLiteOpenHelper that owns the aolon.db file and its four cache tables. onCreate builds the
 * tables from the AolOnContract column names, and onUpgrade throws away all data and rebuilds.
 * deleteDatabase removes the whole file for the provider's full reset, which the provider calls
 * after closing its helper.
 */
package com.garrobex.mobile.aolon.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class AolOnDatabase extends SQLiteOpenHelper
{
    private static final String DATABASE_NAME = "aolon.db";
    
    /**
     * Raising this number makes every existing install run onUpgrade on next open, which drops all
     * four tables and the cached rows in them.
     */
    private static final int DATABASE_VERSION = 3;
    
    interface Tables
    {
        String PAGES = "pages";
        String SUBPAGES = "subpages";
        String PLAYLISTS = "playlists";
        String PLAYLISTITEMS = "playlistitems";
    }
    
    /**
     * Each construction also tries to delete the file under the old name, including the new helper
     * built after a reset; Context.deleteDatabase returns false when there is no such file.
     */
    public AolOnDatabase(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // remove the database stored under the old name
        context.deleteDatabase("aolon");
    }
    
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // ON CONFLICT REPLACE on page_id means a second insert with an existing page_id deletes
        // the old row and adds the new one, so a row with _id 3 is replaced by one with a higher
        // _id.
        db.execSQL("CREATE TABLE " + Tables.PAGES + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY "+  "AUTOINCREMENT,"
                + AolOnContract.PageColumns.PAGE_ID + " TEXT NOT NULL,"
                + AolOnContract.PageColumns.PAGE_NAME + " TEXT,"
                + AolOnContract.PageColumns.HAS_SUBPAGES + " INTEGER,"
                + AolOnContract.PageColumns.PAGE_ORDER + " INTEGER,"
                + "UNIQUE (" + AolOnContract.PageColumns.PAGE_ID + ") ON CONFLICT REPLACE)");
        
        db.execSQL("CREATE TABLE " + Tables.SUBPAGES + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY "+  "AUTOINCREMENT,"
                + AolOnContract.SubPageColumns.SUBPAGE_ID + " TEXT NOT NULL,"
                + AolOnContract.SubPageColumns.PARENT_PAGE_ID + " TEXT NOT NULL,"
                + AolOnContract.SubPageColumns.SUBPAGE_NAME + " TEXT,"
                + "UNIQUE (" + AolOnContract.SubPageColumns.SUBPAGE_ID + ") ON CONFLICT REPLACE)");
        
        // The unique key spans three columns, and playlist_subpage_id may be NULL. SQLite treats
        // NULLs as distinct in UNIQUE, so rows with the same playlist and page ids but no subpage
        // do not replace each other.
        db.execSQL("CREATE TABLE " + Tables.PLAYLISTS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY "+  "AUTOINCREMENT,"
                + AolOnContract.PlayListColumns.PLAYLIST_ID + " TEXT NOT NULL,"
                + AolOnContract.PlayListColumns.PLAYLIST_PAGE_ID + " TEXT NOT NULL,"
                + AolOnContract.PlayListColumns.PLAYLIST_SUBPAGE_ID + " TEXT,"
                + AolOnContract.PlayListColumns.PLAYLIST_NAME + " TEXT,"
                + AolOnContract.PlayListColumns.PLAYLIST_TYPE + " TEXT,"
                + "UNIQUE (" + AolOnContract.PlayListColumns.PLAYLIST_ID + ","
                + AolOnContract.PlayListColumns.PLAYLIST_PAGE_ID + ","
                + AolOnContract.PlayListColumns.PLAYLIST_SUBPAGE_ID + ") ON CONFLICT REPLACE)");
        
        // A row is replaced only when type, item id, playlist id, page id and subpage id all
        // match, so the same item id can be stored once for each playlist and page; the NULL rule
        // for subpage id applies here too.
        db.execSQL("CREATE TABLE " + Tables.PLAYLISTITEMS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY "+  "AUTOINCREMENT,"
                + AolOnContract.PlayListItemColumns.PLAYLIST_ITEM_TYPE + " TEXT NOT NULL,"
                + AolOnContract.PlayListItemColumns.PLAYLIST_ITEM_VIDEO_TYPE + " TEXT,"
                + AolOnContract.PlayListItemColumns.PLAYLIST_ITEM_ID + " TEXT NOT NULL,"
                + AolOnContract.PlayListItemColumns.PLAYLIST_ITEM_PLAYLIST_ID + " TEXT NOT NULL,"
                + AolOnContract.PlayListItemColumns.PLAYLIST_ITEM_PAGE_ID + " TEXT NOT NULL,"
                + AolOnContract.PlayListItemColumns.PLAYLIST_ITEM_SUBPAGE_ID + " TEXT,"
                + AolOnContract.PlayListItemColumns.PLAYLIST_ITEM_TITLE + " TEXT,"
                + AolOnContract.PlayListItemColumns.PLAYLIST_ITEM_CONTEXT + " TEXT,"
                + AolOnContract.PlayListItemColumns.PLAYLIST_ITEM_SHARE_URL + " TEXT,"
                + AolOnContract.PlayListItemColumns.PLAYLIST_ITEM_DURATION + " INTEGER,"
                + AolOnContract.PlayListItemColumns.PLAYLIST_ITEM_FAVORITED + " INTEGER,"
                + "UNIQUE (" + AolOnContract.PlayListItemColumns.PLAYLIST_ITEM_TYPE + ","
                + AolOnContract.PlayListItemColumns.PLAYLIST_ITEM_ID + ","
                + AolOnContract.PlayListItemColumns.PLAYLIST_ITEM_PLAYLIST_ID + ","
                + AolOnContract.PlayListItemColumns.PLAYLIST_ITEM_PAGE_ID + ","
                + AolOnContract.PlayListItemColumns.PLAYLIST_ITEM_SUBPAGE_ID + ") ON CONFLICT REPLACE)");
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // drop and recreate all tables on any version change
        if (oldVersion != DATABASE_VERSION)
        {
            // The tables are dropped before onCreate runs because its CREATE TABLE statements have
            // no IF NOT EXISTS and would fail on tables that already exist.
            db.execSQL("DROP TABLE IF EXISTS " + Tables.PAGES);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.SUBPAGES);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.PLAYLISTS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.PLAYLISTITEMS);
            onCreate(db);
        }
    }
    
    public static void deleteDatabase(Context context)
    {
        // Removes aolon.db together with its journal files; the provider closes its helper before
        // calling this and builds a new one after.
        context.deleteDatabase(DATABASE_NAME);
    }
}
