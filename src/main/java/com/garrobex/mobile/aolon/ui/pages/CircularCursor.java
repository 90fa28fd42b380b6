/*
 * Wraps another cursor so that a list reading it sees an endless run of rows. getCount reports
 * Integer.MAX_VALUE whenever the wrapped cursor has any row, and moveToPosition folds the
 * requested position back into the real rows with a modulo, so position n reads row n mod count.
 * moveToNext and moveToPrevious wrap from the last row to the first and back, and the four edge
 * queries always answer false, so a caller walking forward or back never reaches an end. Column
 * reads, lifecycle and observer calls go straight to the wrapped cursor.
 */
package com.garrobex.mobile.aolon.ui.pages;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;

import java.lang.reflect.Method;

/**
 * Loops an underlying cursor to return {@link Integer#MAX_VALUE} elements.
 */
public class CircularCursor implements android.database.Cursor {

    /**
     * The wrapped cursor; its real row count and position are only available through it.
     */
    private android.database.Cursor mCursor;

    public CircularCursor(android.database.Cursor pCursor) {
        mCursor = pCursor;
    }

    /**
     * Returns every value until {@link Integer#MAX_VALUE}
     * <p/>
     * If you need to access the true count use mCursor.getCount()
     */
    @Override
    public int getCount() {
        // With 3 real rows this reports Integer.MAX_VALUE; with none it reports 0, so an empty
        // source stays empty.
        return mCursor.getCount() == 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public int getPosition() {
        // Returns the wrapped cursor's real row index, not the large position a caller asked for:
        // after moveToPosition(7) on 3 rows it returns 1.
        return mCursor.getPosition();
    }

    @Override
    public boolean move(int pOffset) {
        // The offset is not folded; the result is whatever the wrapped cursor returns for it.
        return mCursor.move(pOffset);
    }

    /**
     * Modulo the supplied position so we can keep the cursor circular
     */
    @Override
    public boolean moveToPosition(int pPosition) {
        // With 3 rows, position 7 becomes 7 % 3 = 1 and reads the second row; with no rows the
        // position is passed on unchanged.
        pPosition = mCursor != null && mCursor.getCount() > 0 ? pPosition % mCursor.getCount() : pPosition;
        return mCursor.moveToPosition(pPosition);
    }

    @Override
    public boolean moveToFirst() {
        return mCursor.moveToFirst();
    }

    @Override
    public boolean moveToLast() {
        return mCursor.moveToLast();
    }

    @Override
    public boolean moveToNext() {
        boolean moved;

        // On the last real row this jumps to the first and reports success, so with 3 rows moving
        // on from row 2 lands on row 0.
        if (mCursor.isLast()) {
            mCursor.moveToFirst();
            moved = true;
        } else {
            moved = mCursor.moveToNext();
        }
        return moved;
    }

    @Override
    public boolean moveToPrevious() {
        boolean moved;

        // On the first real row this jumps to the last, so with 3 rows moving back from row 0
        // lands on row 2.
        if (mCursor.isFirst()) {
            mCursor.moveToLast();
            moved = true;
        } else {
            moved = mCursor.moveToPrevious();
        }
        return moved;
    }

    @Override
    public boolean isFirst() {
        // This and the next three answer false whatever the wrapped position, since the sequence
        // has no edges.
        return false;
    }

    @Override
    public boolean isLast() {
        return false;
    }

    @Override
    public boolean isBeforeFirst() {
        return false;
    }

    @Override
    public boolean isAfterLast() {
        return false;
    }

    @Override
    public int getColumnIndex(String pColumnName) {
        return mCursor.getColumnIndex(pColumnName);
    }

    @Override
    public int getColumnIndexOrThrow(String pColumnName) throws IllegalArgumentException {
        return mCursor.getColumnIndexOrThrow(pColumnName);
    }

    @Override
    public String getColumnName(int pColumnIndex) {
        return mCursor.getColumnName(pColumnIndex);
    }

    @Override
    public String[] getColumnNames() {
        return mCursor.getColumnNames();
    }

    @Override
    public int getColumnCount() {
        return mCursor.getColumnCount();
    }

    @Override
    public byte[] getBlob(int pColumnIndex) {
        return mCursor.getBlob(pColumnIndex);
    }

    @Override
    public String getString(int pColumnIndex) {
        return mCursor.getString(pColumnIndex);
    }

    @Override
    public short getShort(int pColumnIndex) {
        return mCursor.getShort(pColumnIndex);
    }

    @Override
    public int getInt(int pColumnIndex) {
        return mCursor.getInt(pColumnIndex);
    }

    @Override
    public long getLong(int pColumnIndex) {
        return mCursor.getLong(pColumnIndex);
    }

    @Override
    public float getFloat(int pColumnIndex) {
        return mCursor.getFloat(pColumnIndex);
    }

    @Override
    public double getDouble(int pColumnIndex) {
        return mCursor.getDouble(pColumnIndex);
    }

    @Override
    public int getType(int pColumnIndex) {
        return Cursor.FIELD_TYPE_NULL;
    }

    @Override
    public boolean isNull(int pColumnIndex) {
        return mCursor.isNull(pColumnIndex);
    }

    @Override
    public void deactivate() {
        mCursor.deactivate();
    }

    @Override
    @Deprecated
    public boolean requery() {
        return mCursor.requery();
    }

    @Override
    public void close() {
        // Closing this wrapper closes the wrapped cursor as well.
        mCursor.close();
    }

    @Override
    public boolean isClosed() {
        return mCursor.isClosed();
    }

    @Override
    public void registerContentObserver(ContentObserver pObserver) {
        // Observers are registered on the wrapped cursor, so change notifications come from its
        // data.
        mCursor.registerContentObserver(pObserver);
    }

    @Override
    public void unregisterContentObserver(ContentObserver pObserver) {
        mCursor.unregisterContentObserver(pObserver);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver pObserver) {
        // Data set observers likewise attach to the wrapped cursor and see its changes directly.
        mCursor.registerDataSetObserver(pObserver);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver pObserver) {
        mCursor.unregisterDataSetObserver(pObserver);
    }

    @Override
    public void setNotificationUri(ContentResolver pCr, Uri pUri) {
        mCursor.setNotificationUri(pCr, pUri);
    }

    @Override
    public Uri getNotificationUri() {
        Uri uri = null;
        try {
            // Looked up by reflection; any failure leaves the result null.
            Method m = Cursor.class.getMethod("getNotificationUri");
            // Invokes the wrapped cursor's own method, so the result is its notification URI.
            uri = (Uri) m.invoke(mCursor);
        } catch (Exception e) {
        }
        return uri;
    }

    @Override
    public boolean getWantsAllOnMoveCalls() {
        return mCursor.getWantsAllOnMoveCalls();
    }

    @Override
    public Bundle getExtras() {
        // Extras are read from and written to the wrapped cursor, so both wrapper and source see
        // the same bundle.
        return mCursor.getExtras();
    }

    @Override
    public void setExtras(Bundle bundle) {
        mCursor.setExtras(bundle);
    }

    @Override
    public Bundle respond(Bundle pExtras) {
        return mCursor.respond(pExtras);
    }

    @Override
    public void copyStringToBuffer(int pColumnIndex, CharArrayBuffer pBuffer) {
        // Copies from the wrapped cursor's current real row.
        mCursor.copyStringToBuffer(pColumnIndex, pBuffer);
    }
}
