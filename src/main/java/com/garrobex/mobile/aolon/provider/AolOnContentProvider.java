/*
 * Content provider over the local SQLite cache that maps content URIs to the pages, subpages,
 * playlists and playlist items tables. A static UriMatcher turns each URI into a match code.
 * getType and insert switch on that code directly, while query, update and delete pass through
 * buildSimpleSelection, which turns it into a SelectionBuilder naming the table. Insert, update
 * and delete notify observers of the URI they were given, and query registers that same URI on its
 * cursor. All calls share mOpenHelper, and applyBatch runs its operations in one transaction.
 */
package com.garrobex.mobile.aolon.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;

public class AolOnContentProvider extends ContentProvider
{
    /**
     * Opened in onCreate and swapped for a fresh instance by deleteDatabase, so code must read the
     * field at each call rather than keep its own reference to the helper.
     */
    private AolOnDatabase mOpenHelper;
    
    // URI matcher constants
    private static final int MATCH_CODE_PAGES = 104;
    private static final int MATCH_CODE_PAGE = 105;
    private static final int MATCH_CODE_SUBPAGES = 106;
    private static final int MATCH_CODE_PLAYLISTS = 107;
    private static final int MATCH_CODE_PLAYLIST_ITEMS = 102;
    private static final int MATCH_CODE_PLAYLIST_ITEM = 103;
    
    /**
     * Built once when the class loads. A URI under the authority with no registered pattern
     * matches NO_MATCH and falls to the default branches, which throw.
     */
    private static final UriMatcher sUriMatcher = buildUriMatcher();
    
    private static UriMatcher buildUriMatcher()
    {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(AolOnContract.CONTENT_AUTHORITY, AolOnContract.PATH_PAGES, MATCH_CODE_PAGES);
        // A single segment under pages, such as pages/12, is the page row with that _id.
        matcher.addURI(AolOnContract.CONTENT_AUTHORITY, AolOnContract.PATH_PAGES + "/*", MATCH_CODE_PAGE);
        matcher.addURI(AolOnContract.CONTENT_AUTHORITY, AolOnContract.PATH_SUBPAGES, MATCH_CODE_SUBPAGES);
        matcher.addURI(AolOnContract.CONTENT_AUTHORITY, AolOnContract.PATH_PLAYLISTS, MATCH_CODE_PLAYLISTS);
        matcher.addURI(AolOnContract.CONTENT_AUTHORITY, AolOnContract.PATH_PLAYLIST_ITEMS, MATCH_CODE_PLAYLIST_ITEMS);
        // The star accepts any single segment, not only digits, so playlist_items/abc also matches
        // this code.
        matcher.addURI(AolOnContract.CONTENT_AUTHORITY, AolOnContract.PATH_PLAYLIST_ITEMS + "/*", MATCH_CODE_PLAYLIST_ITEM);
        
        return matcher;
    }
    
    @Override
    public boolean onCreate()
    {
        
        // Only the helper is created here; SQLiteOpenHelper opens or creates the file on the first
        // getReadableDatabase or getWritableDatabase call.
        mOpenHelper = new AolOnDatabase(getContext());
        return true;
    }
    
    private void deleteDatabase()
    {
        // The helper is closed before the file is deleted so no open connection keeps using it;
        // the new helper recreates the tables through AolOnDatabase.onCreate on next use.
        mOpenHelper.close();
        AolOnDatabase.deleteDatabase(getContext());
        mOpenHelper = new AolOnDatabase(getContext());
    }

    @Override
    public String getType(Uri uri)
    {
        final int match = sUriMatcher.match(uri);
        
        switch (match)
        {
            case MATCH_CODE_PAGES:
            case MATCH_CODE_PAGE:
            {
                return AolOnContract.Page.CONTENT_TYPE;
            }
            case MATCH_CODE_SUBPAGES:
            {
                return AolOnContract.SubPage.CONTENT_TYPE;
            }
            case MATCH_CODE_PLAYLISTS:
            {
                return AolOnContract.Playlist.CONTENT_TYPE;
            }
            case MATCH_CODE_PLAYLIST_ITEM:
            {
                return AolOnContract.PlayListItem.CONTENT_ITEM_TYPE;
            }
            case MATCH_CODE_PLAYLIST_ITEMS:
            {
                return AolOnContract.PlayListItem.CONTENT_TYPE;
            }
            default:
            {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        Uri result;
        
        switch (match)
        {
            case MATCH_CODE_PAGE:
            case MATCH_CODE_PAGES:
            {
                // insertOrThrow raises an SQLException instead of returning -1 on failure. Each
                // table's unique key uses ON CONFLICT REPLACE, so inserting a page whose page_id
                // already exists removes the old row and adds a new one, and the returned _id is
                // not the old row's _id.
                long id = db.insertOrThrow(AolOnDatabase.Tables.PAGES, null, values);
                getContext().getContentResolver().notifyChange(uri, null, false);
                result  = AolOnContract.Page.getUriFromId(id);
                break;
            }
            case MATCH_CODE_SUBPAGES:
            {
                long id = db.insertOrThrow(AolOnDatabase.Tables.SUBPAGES, null, values);
                getContext().getContentResolver().notifyChange(uri, null, false);
                result = AolOnContract.SubPage.getUriFromId(id);
                break;
            }
            case MATCH_CODE_PLAYLISTS:
            {
                long id = db.insertOrThrow(AolOnDatabase.Tables.PLAYLISTS, null, values);
                getContext().getContentResolver().notifyChange(uri, null, false);
                result = AolOnContract.Playlist.getUriFromId(id);
                break;
            }
            case MATCH_CODE_PLAYLIST_ITEMS:
            {
                long id = db.insertOrThrow(AolOnDatabase.Tables.PLAYLISTITEMS, null, values);
                getContext().getContentResolver().notifyChange(uri, null, false);
                result = AolOnContract.PlayListItem.getUriFromId(id);
                break;
            }
            
            // A single playlist item URI also lands here, since no case handles
            // MATCH_CODE_PLAYLIST_ITEM.
            default:
            {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
        
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        int result = 0;
        if (AolOnContract.BASE_CONTENT_URI.equals(uri))
        {
            // delete the database
            deleteDatabase();
            getContext().getContentResolver().notifyChange(uri, null, false);
            // The wholesale deletion reports one, whatever number of rows the tables held.
            result = 1;
        }
        else
        {
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            // buildSimpleSelection throws for a playlist item URI or an unknown URI, so in that
            // case nothing is deleted and no change is notified.
            SelectionBuilder builder = buildSimpleSelection(uri);
            result = builder.where(selection, selectionArgs).delete(db);
            getContext().getContentResolver().notifyChange(uri, null, false);
        }
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor result = null;
        SelectionBuilder builder;
        
        final int match = sUriMatcher.match(uri);
        
        switch (match)
        {
            default:
            {
                builder = buildSimpleSelection(uri);
                if (builder == null)
                    result = null;
                else
                {
                    // The caller's selection and arguments are the only row filter, besides the
                    // _id of a single page URI.
                    result = builder.where(selection, selectionArgs).query(db, projection, sortOrder);
                    // Registering the request URI lets the cursor hear the notifyChange calls that
                    // insert, update and delete make on that same URI.
                    result.setNotificationUri(getContext().getContentResolver(), uri);
                }
            }
        }
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // As in query, the row filter comes from the URI and the caller's selection; a playlist
        // item URI throws here before anything is written.
        SelectionBuilder builder = buildSimpleSelection(uri);
        int retVal = builder.where(selection, selectionArgs).update(db, values);
        getContext().getContentResolver().notifyChange(uri, null, false);
        return retVal;
    }
    
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException
    {
        // run all operations inside a single transaction
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Operations call back into insert, update and delete, which fetch the writable database
        // from the same helper, so their work joins this transaction.
        db.beginTransaction();
        ContentProviderResult[] results;
        try
        {
            final int numOperations = operations.size();
            results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++)
            {
                // Passing results and i lets an operation use back-references to the results of
                // earlier operations in the same batch.
                results[i] = operations.get(i).apply(this, results, i);
            }
            // If any operation throws, this line is skipped and endTransaction rolls back every
            // earlier operation in the batch.
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
        return results;
    }
    
    /**
     * Build a simple {@link SelectionBuilder} to match the requested {@link Uri}.
     */
    private SelectionBuilder buildSimpleSelection(Uri uri)
    {
        // Only the table is set here, and for a single page its _id; callers add their own where
        // clause. Playlist item URIs and unknown URIs throw.
        final SelectionBuilder builder = new SelectionBuilder();
        final int match = sUriMatcher.match(uri);
        switch (match)
        {
            case MATCH_CODE_PAGES:
            {
                return builder.table(AolOnDatabase.Tables.PAGES);
            }
            case MATCH_CODE_PAGE:
            {
                // For pages/12 this adds _id=? with the argument 12; the segment is bound as an
                // argument, not spliced into the SQL text.
                return builder.table(AolOnDatabase.Tables.PAGES).where("_id=?", new String[]{uri.getLastPathSegment()});
            }
            case MATCH_CODE_SUBPAGES:
            {
                return builder.table(AolOnDatabase.Tables.SUBPAGES);
            }
            case MATCH_CODE_PLAYLISTS:
            {
                return builder.table(AolOnDatabase.Tables.PLAYLISTS);
            }
            case MATCH_CODE_PLAYLIST_ITEMS:
            {
                return builder.table(AolOnDatabase.Tables.PLAYLISTITEMS);
            }
            default:
            {
                throw new UnsupportedOperationException("Unknown uri for " + match + ": " + uri);
            }
        }
    }
}
