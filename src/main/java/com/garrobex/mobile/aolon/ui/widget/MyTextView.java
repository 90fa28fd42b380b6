/*
 * A TextView whose setMaxLinesAfterMeasure arms a line limit. onLayout applies that limit only
 * once layout shows the text needs more lines, and then tells the listener.
 */
package com.garrobex.mobile.aolon.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that, once its text is laid out, cuts itself to a maximum number of lines and tells
 * its listener when the text needed more.
 */
public class MyTextView extends TextView {

    public interface LayoutedTextViewListener {
        void onOverMaxLine();
    }

    private int mMaxLinesAfterMeasure = Integer.MAX_VALUE;
    private LayoutedTextViewListener mListener;

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxLinesAfterMeasure(int maxLines) {
        mMaxLinesAfterMeasure = maxLines;
        requestLayout();
    }

    public void setListener(LayoutedTextViewListener listener) {
        mListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The line count is known only after layout. The listener may remove itself, so it is
        // read before the call.
        if (getLineCount() > mMaxLinesAfterMeasure) {
            setMaxLines(mMaxLinesAfterMeasure);
            // Resetting the limit disarms it, so the cut and the callback happen once per
            // setMaxLinesAfterMeasure call. With a limit of 3 and 5 laid-out lines, maxLines
            // becomes 3, and the next layout compares 3 with Integer.MAX_VALUE and does nothing.
            // Text that fits leaves the limit armed for a later, longer text.
            mMaxLinesAfterMeasure = Integer.MAX_VALUE;
            LayoutedTextViewListener listener = mListener;
            if (listener != null) {
                listener.onOverMaxLine();
            }
        }
    }
}
