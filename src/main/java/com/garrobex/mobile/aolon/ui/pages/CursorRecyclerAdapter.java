/*
 * Keeps a RecyclerView in step with a cursor. swapCursor installs a cursor and moves the data-set
 * observer onto it. The observer sets mDataValid and refreshes the list whenever the cursor
 * reports a change. Counting and binding read mCursor only while mDataValid holds. changeCursor
 * closes the cursor it replaces, while swapCursor hands that cursor back to the caller.
 */
package com.garrobex.mobile.aolon.ui.pages;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;

/**
 * A RecyclerView adapter over a cursor: one item per row. Subclasses bind a row in
 * onBindViewHolderCursor, with the cursor already moved to it.
 */
public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected Cursor mCursor;
    /** False while there is no cursor or its data has been invalidated. */
    protected boolean mDataValid;

    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            mDataValid = false;
            notifyDataSetChanged();
        }
    };

    public CursorRecyclerAdapter(Cursor cursor) {
        // With a null cursor this returns at once, because mCursor is still null, so mDataValid
        // stays false and the item count is 0.
        swapCursor(cursor);
    }

    public abstract void onBindViewHolderCursor(VH holder, Cursor cursor);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Both checks are needed. mCursor can be non-null yet invalidated, and moveToPosition
        // returns false for any position outside 0 to count minus 1, for example 5 on a 5-row
        // cursor.
        if (!mDataValid || !mCursor.moveToPosition(position)) {
            throw new IllegalStateException("cannot bind position " + position);
        }
        onBindViewHolderCursor(holder, mCursor);
    }

    @Override
    public int getItemCount() {
        return mDataValid ? mCursor.getCount() : 0;
    }

    public Cursor getCursor() {
        return mCursor;
    }

    /** Replaces the cursor and closes the old one. */
    public void changeCursor(Cursor cursor) {
        Cursor old = swapCursor(cursor);
        if (old != null) {
            old.close();
        }
    }

    /** Replaces the cursor and returns the old one, which is not closed. */
    public Cursor swapCursor(Cursor newCursor) {
        // Returning null here keeps changeCursor from closing the cursor that is still installed.
        if (newCursor == mCursor) {
            return null;
        }
        Cursor oldCursor = mCursor;
        if (oldCursor != null) {
            oldCursor.unregisterDataSetObserver(mDataSetObserver);
        }
        mCursor = newCursor;
        mDataValid = newCursor != null;
        if (newCursor != null) {
            newCursor.registerDataSetObserver(mDataSetObserver);
        }
        notifyDataSetChanged();
        return oldCursor;
    }
}
