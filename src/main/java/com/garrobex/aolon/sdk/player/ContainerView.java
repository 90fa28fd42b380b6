/*
 * Wraps FrameLayout so that touch handling can be switched off: while the flag is set,
 * dispatchTouchEvent returns false without passing the event on.
 */
package com.garrobex.aolon.sdk.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The frame that holds the video surface and anchors the media controller. While touches are
 * ignored, neither it nor its children react to them (no controller toggle on tap).
 */
public class ContainerView extends FrameLayout {

	private boolean mIgnoreTouchEvent;

	public ContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIgnoreTouchEvent(boolean ignore) {
		mIgnoreTouchEvent = ignore;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Short-circuit: while ignoring, the event is reported as unhandled and never reaches this
		// view's listeners or its children.
		return !mIgnoreTouchEvent && super.dispatchTouchEvent(ev);
	}
}
