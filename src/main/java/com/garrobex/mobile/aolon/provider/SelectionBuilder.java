/*
 * Builds one SQLite selection step by step and then runs it. table names the target, and each
 * where call appends a parenthesised clause together with its arguments. query, update and delete
 * then pass the joined text and the arguments to SQLiteDatabase. State only accumulates and is
 * never cleared, so one builder serves one operation, and table must be set before running it.
 */
package com.garrobex.mobile.aolon.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Collects the table and the where clauses of one provider call, then runs the query, update or
 * delete on it. Clauses keep their "?" placeholders and the arguments travel beside them, so
 * values never become part of the SQL text.
 */
public class SelectionBuilder
{
    private String mTable;
    private final StringBuilder mSelection = new StringBuilder();
    /**
     * Arguments are kept in the order their clauses were added, which is the order the "?" marks
     * appear in the joined text.
     */
    private final ArrayList<String> mSelectionArgs = new ArrayList<String>();
    
    public SelectionBuilder table(String table)
    {
        mTable = table;
        return this;
    }
    
    /**
     * Adds a clause, joined to earlier ones with AND. A null or empty clause adds nothing, so the
     * call then covers every row of the table.
     */
    public SelectionBuilder where(String selection, String[] selectionArgs)
    {
        // Arguments passed with an empty clause are dropped as well.
        if (TextUtils.isEmpty(selection))
        {
            return this;
        }
        if (mSelection.length() > 0)
        {
            mSelection.append(" AND ");
        }
        // The parentheses keep an OR inside one clause from binding across the AND. where("a=? OR
        // b=?") followed by where("c=?") gives "(a=? OR b=?) AND (c=?)".
        mSelection.append('(').append(selection).append(')');
        if (selectionArgs != null)
        {
            Collections.addAll(mSelectionArgs, selectionArgs);
        }
        return this;
    }
    
    public Cursor query(SQLiteDatabase db, String[] columns, String orderBy)
    {
        // There is no grouping or having; null columns select every column.
        return db.query(mTable, columns, getSelection(), getSelectionArgs(), null, null, orderBy);
    }
    
    public int update(SQLiteDatabase db, ContentValues values)
    {
        // Returns the number of rows changed; with no clauses every row of the table is updated.
        return db.update(mTable, values, getSelection(), getSelectionArgs());
    }
    
    public int delete(SQLiteDatabase db)
    {
        // With no clauses this deletes every row, and the return value is the count removed.
        return db.delete(mTable, getSelection(), getSelectionArgs());
    }
    
    private String getSelection()
    {
        // Returns null rather than an empty string, which SQLiteDatabase takes as no filter, so
        // every row matches.
        return mSelection.length() > 0 ? mSelection.toString() : null;
    }
    
    private String[] getSelectionArgs()
    {
        // Gives an empty array when no arguments were added; the array is sized from the list, so
        // toArray fills it directly.
        return mSelectionArgs.toArray(new String[mSelectionArgs.size()]);
    }
}
