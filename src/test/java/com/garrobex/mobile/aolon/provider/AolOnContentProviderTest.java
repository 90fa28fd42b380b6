/*
 * Exercises AolOnContentProvider only through a ContentResolver. Inserts return row URIs, a
 * single-row URI narrows queries, updates and deletes to that row, a repeated page_id replaces the
 * earlier row, a batch is undone as a whole when one operation fails, and deleting the base URI
 * empties every table. Each test starts from an empty database because Robolectric gives each test
 * a fresh application.
 */
package com.garrobex.mobile.aolon.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AolOnContentProviderTest {

    /**
     * Taken from the running test's application, which Robolectric creates anew for each test.
     */
    private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();

    private static ContentValues page(String id, String name) {
        ContentValues values = new ContentValues();
        values.put("page_id", id);
        values.put("page_name", name);
        return values;
    }

    private String names(Uri uri) {
        StringBuilder names = new StringBuilder();
        // Names are joined by spaces in page_order and trimmed, so an empty table gives the empty
        // string.
        try (Cursor c = mResolver.query(uri, new String[]{"page_name"}, null, null, "page_order")) {
            while (c.moveToNext()) {
                names.append(c.getString(0)).append(' ');
            }
        }
        return names.toString().trim();
    }

    @Test
    public void urisPickTheirTableAndUnknownOnesAreRefused() {
        Uri inserted = mResolver.insert(AolOnContract.Page.CONTENT_URI, page("featured", "Featured"));
        // The first row of a fresh table gets _id 1, and the insert returns that page's item URI.
        assertEquals(AolOnContract.Page.getUriFromId(1L), inserted);
        // a single segment under pages is that page's row
        assertEquals("Featured", names(inserted));
        // getType answers for a playlist item URI even though the provider refuses to query it, as
        // the next assertion shows.
        assertEquals(AolOnContract.PlayListItem.CONTENT_ITEM_TYPE, mResolver.getType(AolOnContract.PlayListItem.getUriFromId(3)));
        assertThrows(UnsupportedOperationException.class,
                () -> mResolver.query(AolOnContract.PlayListItem.getUriFromId(3), null, null, null, null));
        // A path the provider does not know is refused with UnsupportedOperationException rather
        // than deleting nothing and returning 0.
        assertThrows(UnsupportedOperationException.class,
                () -> mResolver.delete(AolOnContract.BASE_CONTENT_URI.buildUpon().appendPath("videos").build(), null, null));
    }

    @Test
    public void aDuplicateKeyReplacesTheRowAndSelectionsTakeArguments() {
        mResolver.insert(AolOnContract.Page.CONTENT_URI, page("featured", "Featured"));
        mResolver.insert(AolOnContract.Page.CONTENT_URI, page("movies", "Movies"));
        // The second featured insert replaces the first row, so two pages remain and featured is
        // now named Top.
        mResolver.insert(AolOnContract.Page.CONTENT_URI, page("featured", "Top"));
        assertEquals("Movies Top", names(AolOnContract.Page.CONTENT_URI));

        ContentValues order = new ContentValues();
        order.put("page_order", 1);
        // The ? argument selects one row each time, so update and delete both return 1.
        assertEquals(1, mResolver.update(AolOnContract.Page.CONTENT_URI, order, "page_id=?", new String[]{"movies"}));
        assertEquals(1, mResolver.delete(AolOnContract.Page.CONTENT_URI, "page_id=?", new String[]{"featured"}));
        assertEquals("Movies", names(AolOnContract.Page.CONTENT_URI));
    }

    @Test
    public void aSinglePageUriUpdatesAndDeletesOnlyItsRow() {
        Uri featured = mResolver.insert(AolOnContract.Page.CONTENT_URI, page("featured", "Featured"));
        Uri movies = mResolver.insert(AolOnContract.Page.CONTENT_URI, page("movies", "Movies"));
        ContentValues name = new ContentValues();
        name.put("page_name", "Top");
        // A single-row URI with no selection renames only featured; movies keeps its name.
        assertEquals(1, mResolver.update(featured, name, null, null));
        assertEquals("Movies", names(movies));
        assertEquals(1, mResolver.delete(movies, null, null));
        assertEquals("Top", names(AolOnContract.Page.CONTENT_URI));
    }

    @Test
    public void aFailingBatchRollsBackEveryOperation() throws Exception {
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        batch.add(ContentProviderOperation.newInsert(AolOnContract.Page.CONTENT_URI).withValues(page("featured", "Featured")).build());
        // no parent_page_id: the NOT NULL column fails this insert
        batch.add(ContentProviderOperation.newInsert(AolOnContract.SubPage.CONTENT_URI).withValue("subpage_id", "news").build());
        // The second insert throws, and the first insert is undone with it, so the pages table
        // stays empty.
        assertThrows(SQLException.class, () -> mResolver.applyBatch(AolOnContract.CONTENT_AUTHORITY, batch));
        assertEquals("", names(AolOnContract.Page.CONTENT_URI));
    }

    @Test
    public void deletingTheBaseUriWipesTheDatabase() {
        mResolver.insert(AolOnContract.Page.CONTENT_URI, page("featured", "Featured"));
        // The call returns 1 here, with one page row in the database.
        assertEquals(1, mResolver.delete(AolOnContract.BASE_CONTENT_URI, null, null));
        assertEquals("", names(AolOnContract.Page.CONTENT_URI));
        // the tables come back empty for the next write
        mResolver.insert(AolOnContract.Page.CONTENT_URI, page("movies", "Movies"));
        assertEquals("Movies", names(AolOnContract.Page.CONTENT_URI));
    }
}
