package com.garrobex.aolon.sdk.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garrobex.aolon.sdk.R;

import java.util.Formatter;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import tv.freewheel.ad.interfaces.ISlot;

/**
 * The Default Media Controller
 * 
 */
public final class DefaultMediaController extends FrameLayout
{
	/**
	 * The Controller Listener Interface
	 * <p>
	 * This interface is used by components to deliver
	 * notifications to and from the MediaPlayer
	 * </p>
	 * 
	 */
	public interface MediaControllerListener
	{
		/**
		 * Called when the Controller is shown.
		 */
		void onShow();

		/**
		 * Called when the Controller is hidden.
		 */
		void onHide();

		/**
		 * Called when user clicks the Skip Previous Button.
		 */
		void onSkipToPrev();

		/**
		 * Called when user clicks the Skip Next Button.
		 */
		void onSkipToNext();

		/**
		 * Called when user clicks the Expand Button.
		 */
		void onExpandScreen();

		/**
		 * Called when user clicks the Collapse Button.
		 */
		void onCollapseScreen();
	}

	/**
	 * The Controller Pre-Next Listener Interface
	 * <p>
	 * This interface is used by components to deliver
	 * notifications to and from the MediaPlayer
	 * </p>
	 * 
	 */
	public interface MediaControllerPreNextListener
	{
		/**
		 * Called when user clicks the Skip Previous Button.
		 */
		void onSkipToPrev();

		/**
		 * Called when user clicks the Skip Next Button.
		 */
		void onSkipToNext();
	}

	/**
	 * The Controller Visibility Listener Interface
	 * <p>
	 * This interface is used by components to deliver
	 * notifications to and from the MediaPlayer
	 * </p>
	 * 
	 */
	public interface MediaControllerVisibilityListener
	{
		/**
		 * Called when the Controller is shown.
		 */
		void onShow();

		/**
		 * Called when the Controller is hidden.
		 */
		void onHide();
	}

	/**
	 * The Seek-Bar Change Delegate Interface
	 * <p>
	 * This interface is used by components to deliver
	 * notifications to and from the MediaPlayer about
	 * the seek bar change.
	 * </p>
	 */
	public interface SeekBarChangeDelegate
	{
		/**
		 * Called when user starts manipulating the seek bar.
		 */
		void onStartTrackingTouch();

		/**
		 * Called when user stops manipulating the seek bar.
		 */
		void onStopTrackingTouch();
	}

	/**
	 * The Media Player interface
	 * <p>
	 * This interface is used by components to deliver
	 * notifications to and from the MediaPlayer about
	 * the video playback.
	 * </p>
	 */
	public interface MediaPlayerControl
	{
		/**
		 * Starts the media playback
		 */
		void start();

		/**
		 * Pauses the media playback
		 */
		void pause();

		/**
		 * Returns total time duration for the media playback
		 */
		int getDuration();

		/**
		 * Returns current time to be displayed by the progress bar
		 */
		int getCurrentPosition();

		/**
		 * Seek to given position
		 * 
		 * @param pos
		 *            Position to seek to
		 */
		void seekTo(int pos);

		/**
		 * Returns true if media is playing, false otherwise
		 */
		boolean isPlaying();

		/**
		 * Returns the media playback percentage of buffered video played
		 */
		int getBufferPercentage();

		/**
		 * Returns true if pause is enabled
		 */
		boolean canPause();

		/**
		 * Returns true if seeking back in video is enabled
		 */
		boolean canSeekBackward();

		/**
		 * Returns true if seeking forward in video is enabled
		 */
		boolean canSeekForward();

		/**
		 * Returns the audio session identifier
		 */
		int getAudioSessionId();
	}

	/** Message that hides the controller */
	private static final int FADE_OUT = 1;

	/** Message that refreshes the progress and time display */
	private static final int SHOW_PROGRESS = 2;

	/** Default time out delay in ms */
	private static int sDefaultTimeout = 3000;

	private MediaPlayerControl mPlayer;

	private StringBuilder mFormatBuilder;

	private Formatter mFormatter;

	private ImageButton mPrevButton;

	private ImageButton mNextButton;

	private ImageButton mFullScreenButton;

	private ImageButton mBack10Button;

	private ImageButton mForward10Button;

	private ImageButton mPlayPauseButton;

	private ImageButton mClosedCaptionsButton;

	private FrameLayout mAnchor;

	private View mRoot;

	private SeekBar mSeekBar;

	private TextView mEndTime;

	private TextView mCurrentTime;

	private boolean mShowing;

	private boolean mDragging;

	private boolean mControllerViewInitialized;

	private SeekBarChangeDelegate mSeekBarChangeDelegate;

	private int mMediaControllerHeight;

	private int mMediaControllerWidth;

	private MediaControllerListener mListener;

	private List<ISlot> mFreewheelMidrollSlots;

	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case FADE_OUT:
					hide();
					break;
				case SHOW_PROGRESS:
					int pos = setProgress();
					// The tick continues only while playing, visible and not being dragged, so
					// pausing, hiding or a drag stops the loop until something posts SHOW_PROGRESS
					// again.
					if (!mDragging && mShowing && mPlayer.isPlaying())
					{
						msg = obtainMessage(SHOW_PROGRESS);
						// Aims the next tick at the next whole second of playback, so the clock
						// changes on the boundary. For example, pos 12345 gives a delay of 655 ms.
						sendMessageDelayed(msg, 1000 - (pos % 1000));
					}
					break;
			}
		}
	};

	/**
	 * The Seek Bar Change listener to show the time for change. 
	 */
	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onStartTrackingTouch(SeekBar bar)
		{
			// A one-hour timeout keeps the controller up while the thumb is held. Releasing it
			// restores the normal timeout.
			show(3600000);
			mDragging = true;
			// Must follow show(), which has just posted a SHOW_PROGRESS. Leaving that message
			// queued would let the progress refresh move the thumb under the finger.
			mHandler.removeMessages(SHOW_PROGRESS);
			if (mSeekBarChangeDelegate != null)
			{
				mSeekBarChangeDelegate.onStartTrackingTouch();
			}
		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser)
		{
			// Only user moves seek. Programmatic setProgress calls from the refresh loop would
			// otherwise seek the player to where it already is.
			if (!fromuser)
			{
				return;
			}
			long duration = mPlayer.getDuration();
			// The bar runs 0..1000 (setMax in initControllerView). For example, duration 90000
			// with progress 250 seeks to 22500 ms. The long math keeps duration * progress from
			// overflowing int.
			long newposition = (duration * progress) / 1000L;
			mPlayer.seekTo((int) newposition);
			if (mCurrentTime != null)
				mCurrentTime.setText(stringForTime((int) newposition));
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar)
		{
			// Cleared before setProgress, which returns early while dragging.
			mDragging = false;
			setProgress();
			updatePausePlay();
			updateFullscreen();
			show(sDefaultTimeout);

			// Restarts the refresh loop that onStartTrackingTouch stopped.
			mHandler.sendEmptyMessage(SHOW_PROGRESS);
			if (mSeekBarChangeDelegate != null)
			{
				mSeekBarChangeDelegate.onStopTrackingTouch();
			}
		}
	};

	private OnClickListener mBack10ClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Same hold-then-restore timeout pattern as a seek-bar drag. SHOW_PROGRESS is removed
			// after show() so the tick it posted cannot run mid-seek.
			show(3600000);
			mHandler.removeMessages(SHOW_PROGRESS);
			int newPosition;
			// Clamps at the start. Position 7000 seeks to 0 and 25000 seeks to 15000.
			if (mPlayer.getCurrentPosition() < 10000)
			{
				newPosition = 0;
				mPlayer.seekTo(newPosition);
			}
			else
			{
				newPosition = mPlayer.getCurrentPosition() - 10000;
				mPlayer.seekTo(newPosition);
			}
			if (mCurrentTime != null)
				mCurrentTime.setText(stringForTime(newPosition));
			setProgress();
			updatePausePlay();
			updateFullscreen();
			show(sDefaultTimeout);

			mHandler.sendEmptyMessage(SHOW_PROGRESS);
		}
	};

	private OnClickListener mForward10ClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			show(3600000);
			mHandler.removeMessages(SHOW_PROGRESS);
			int newPosition;
			int duration = mPlayer.getDuration();
			// Clamps at the end. With duration 60000, position 55000 seeks to 60000.
			if ((mPlayer.getCurrentPosition() + 10000) > duration)
			{
				newPosition = duration;
				mPlayer.seekTo(newPosition);
			}
			else
			{
				newPosition = mPlayer.getCurrentPosition() + 10000;
				mPlayer.seekTo(newPosition);
			}
			if (mCurrentTime != null)
				mCurrentTime.setText(stringForTime(newPosition));
			setProgress();
			updatePausePlay();
			updateFullscreen();
			show(sDefaultTimeout);

			mHandler.sendEmptyMessage(SHOW_PROGRESS);
		}
	};

	private View.OnClickListener mPauseListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			doPauseResume();
			show(sDefaultTimeout);
		}
	};

	private View.OnClickListener mNextListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (mListener != null)
			{
				mListener.onSkipToNext();
			}
		}
	};

	private View.OnClickListener mPrevListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (mListener != null)
			{
				mListener.onSkipToPrev();
			}
		}
	};

	/**
	 * The Media Controller Constructor 
	 * @param appContext The context
	 */
	public DefaultMediaController(Context appContext)
	{
		super(appContext);
	}

	/**
	 * The Media Controller Constructor 
	 * @param appContext The context
	 * @param attrs The set of attributes
	 */
	public DefaultMediaController(Context appContext, AttributeSet attrs)
	{
		super(appContext, attrs);
	}

	/**
	 * Set the Freewheel mid roll slots
	 * @param freewheelMidrollSlots The list of Freewheel mid roll slots
	 */
	public void setMidRollThumbs(List<ISlot> freewheelMidrollSlots)
	{
		mFreewheelMidrollSlots = freewheelMidrollSlots;
	}

	@Override
	public void onFinishInflate()
	{
		if (mRoot != null)
			initControllerView(mRoot);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Touches are never consumed here, so they fall through to views beneath the controller.
		return false;
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		disableUnsupportedButtons();
		super.setEnabled(enabled);
	}

	/**
	 * Shows the Media Controller
	 */
	public void show()
	{
		show(sDefaultTimeout);
	}

	/**
	 * Shows the Media Controller with given timeout
	 */
	public void show(int timeout)
	{
		// Does nothing until setAnchorView has built the controls and a player is set.
		if (!mControllerViewInitialized || mPlayer == null)
			return;

		if (!mShowing && mAnchor != null)
		{
			setProgress();
			if (mPlayPauseButton != null)
			{
				mPlayPauseButton.requestFocus();
			}
			disableUnsupportedButtons();

			// A view can have only one parent, so it is detached before being added to the anchor.
			ViewParent viewParent = getParent();
			if (viewParent != null && viewParent instanceof ViewGroup)
			{
				ViewGroup group = (ViewGroup) viewParent;
				group.removeView(this);
			}

			// Size comes from setMediaControllerWidth/Height. Both stay 0 until those setters are
			// called.
			LayoutParams params = new LayoutParams(mMediaControllerWidth, mMediaControllerHeight, Gravity.BOTTOM);

			mAnchor.addView(this, params);
			mShowing = true;
		}
		updatePausePlay();
		updateFullscreen();

		// cause the progress bar to be updated even if mShowing
		// was already true.  This happens, for example, if we're
		// paused with the progress bar showing the user hits play.
		mHandler.sendEmptyMessage(SHOW_PROGRESS);

		Message msg = mHandler.obtainMessage(FADE_OUT);
		// A timeout of 0 schedules no fade-out, but a fade already pending from an earlier call
		// still fires.
		if (timeout != 0)
		{
			mHandler.removeMessages(FADE_OUT);
			mHandler.sendMessageDelayed(msg, timeout);
		}
		if (mListener != null)
		{
			mListener.onShow();
		}
	}

	/**
	 * Check if the Media Controller is showing
	 */
	public boolean isShowing()
	{
		return mShowing;
	}

	/**
	 * Hides the Media Controller 
	 */
	public void hide()
	{
		if (mAnchor == null)
			return;

		// mShowing is cleared even if the view was already detached. onHide is reported even when
		// the controller was not showing.
		if (mShowing)
		{
			try
			{
				mHandler.removeMessages(SHOW_PROGRESS);
				mAnchor.removeView(this);
			}
			catch (IllegalArgumentException ex)
			{
				Log.w("MediaController", "already removed");
			}
			mShowing = false;
		}
		if (mListener != null)
		{
			mListener.onHide();
		}
	}

	/**
	 * Sets the Media Player
	 * @param player The Media Player Controller
	 */
	public void setMediaPlayer(MediaPlayerControl player)
	{
		mPlayer = player;
		updatePausePlay();
		updateFullscreen();
	}

	/**
	 * Set the view that acts as the anchor for the control view.
	 * Only a FrameLayout is accepted; any other view leaves the anchor unchanged.
	 * @param anchorView The view to which to anchor the controller when it is visible.
	 * @param layoutId The controller layout, or 0 for the default layout
	 * @return The inflated controller view, or null if the anchor is not a FrameLayout
	 */
	public final View setAnchorView(View anchorView, int layoutId)
	{
		View controllerView = null;

		if (!(anchorView instanceof FrameLayout))
		{
		}
		else
		{
			mAnchor = (FrameLayout) anchorView;
			FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

			controllerView = makeControllerView(layoutId);
			removeAllViews();
			addView(controllerView, frameParams);
		}

		return controllerView;
	}

	public void hideClosedCaptionsButton()
	{
		mClosedCaptionsButton.setVisibility(View.GONE);
	}

	public void showClosedCaptionsButton()
	{
		mClosedCaptionsButton.setVisibility(View.VISIBLE);
	}

	public boolean isClosedCaptionsEnabled()
	{
		// Captions count as on only when the button is both visible and selected.
		return (mClosedCaptionsButton != null && mClosedCaptionsButton.getVisibility() == View.VISIBLE && mClosedCaptionsButton
				.isSelected());
	}

	private void doPauseResume()
	{
		if (mPlayer.isPlaying())
		{
			mPlayer.pause();
		}
		else
		{
			mPlayer.start();
		}
		updatePausePlay();
		updateFullscreen();
	}

	/**
	 * Updates the Play/Pause button of Media Controller
	 */
	private void updatePausePlay()
	{
		// The controls exist only once setAnchorView has built them.
		if (mPlayPauseButton == null)
		{
			return;
		}
		if (mPlayer.isPlaying())
		{
			mPlayPauseButton.setImageResource(R.drawable.pause_button);
		}
		else
		{
			mPlayPauseButton.setImageResource(R.drawable.play_button);
		}
	}

	private void updateFullscreen()
	{

	}

	/**
	 * Updates the mid roll progress based on the snapshot time.
	 * Called to Update the play time as well
	 * @return The Time position
	 */
	private int setProgress()
	{
		// Returns 0 while dragging so the refresh loop never overwrites the user's thumb position.
		if (mPlayer == null || mDragging)
			return 0;

		int duration = mPlayer.getDuration();
		// Caps the position at the duration so the current time never reads past the end.
		int pos = Math.min(mPlayer.getCurrentPosition(), duration);
		if (mSeekBar != null)
		{
			// A zero or unknown duration leaves the primary progress untouched rather than
			// dividing by zero.
			if (duration > 0)
			{
				// Maps milliseconds onto 0..1000. For example, pos 45000 of 90000 gives 500. The
				// long cast is needed because pos * 1000 overflows int past about 35.8 minutes.
				long progressPosition = ((long) pos) * 1000 / duration;
				mSeekBar.setProgress((int) progressPosition);
			}
			int percent = mPlayer.getBufferPercentage();
			// Buffer percent 0..100 is scaled to the bar's 0..1000, so 40% becomes 400.
			mSeekBar.setSecondaryProgress(percent * 10);
		}

		if (mEndTime != null)
			mEndTime.setText(stringForTime(duration));
		if (mCurrentTime != null)
			mCurrentTime.setText(stringForTime(pos));

		// Needs a laid-out seek bar, because bitmap sizes come from its drawable bounds. This
		// block rebuilds three bitmaps on every refresh, about once a second while playing.
		if (mFreewheelMidrollSlots != null && (mFreewheelMidrollSlots.size() > 0 & mSeekBar.getWidth() != 0))
		{
			LayerDrawable layerDrawable = (LayerDrawable) mSeekBar.getProgressDrawable();
			// only get background
			Drawable backgroundDrawable = ((LayerDrawable) new SeekBar(getContext()).getProgressDrawable())
					.findDrawableByLayerId(android.R.id.background).mutate();
			Rect bounds = layerDrawable.findDrawableByLayerId(android.R.id.background).getBounds();
			backgroundDrawable.setBounds(0, 0, bounds.width(), bounds.height());

			Bitmap bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.YELLOW);

			Iterator<ISlot> iterator = mFreewheelMidrollSlots.iterator();
			while (iterator.hasNext())
			{
				ISlot slot = iterator.next();
				// Treats the slot position as seconds against a millisecond duration. For example,
				// slot 30 in a 120000 ms video on a 400 px track gives x = 100. Each marker is 10
				// px wide, centred on x.
				int value = (int) Math.round(slot.getTimePosition() / (duration / 1000.0) * canvas.getWidth());
				Rect rect = new Rect(value - 5, 0, value + 5, canvas.getHeight());
				canvas.drawRect(rect, paint);
			}

			Paint scalePaint = new Paint();
			// DST_IN keeps the background only where the marker bitmap is opaque, cutting the
			// track shape down to the marker strips.
			scalePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			Bitmap scale = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
			Canvas scaleCanvas = new Canvas(scale);
			// Mask the background with the mid roll markers
			backgroundDrawable.draw(scaleCanvas);
			scaleCanvas.drawBitmap(bitmap, 0, 0, scalePaint);

			// Colour
			Bitmap resultBitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
			Canvas resultCanvas = new Canvas(resultBitmap);
			backgroundDrawable.draw(resultCanvas);
			Paint resultPaint = new Paint();
			// Multiply 0 and add yellow replace every RGB value with yellow. Alpha is kept, so the
			// strips become solid yellow in the track's shape.
			LightingColorFilter filter = new LightingColorFilter(0, Color.YELLOW);
			resultPaint.setColorFilter(filter);
			resultCanvas.drawBitmap(scale, 0, 0, resultPaint);

			// The tinted strips are drawn over the plain background, so the rest of the track
			// keeps its normal look.
			layerDrawable.setDrawableByLayerId(android.R.id.background, new BitmapDrawable(getResources(), resultBitmap));
			mSeekBar.setProgressDrawable(layerDrawable);
		}

		return pos;
	}

	/**
	 * Inflates the controller layout and initializes its elements
	 * 
	 * @param layoutId The layout to inflate, or 0 for the default layout
	 * @return The inflated root view
	 */
	protected View makeControllerView(int layoutId)
	{
		LayoutInflater inflate = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A layoutId of 0 selects the bundled layout. Custom layouts must provide every id looked
		// up in initControllerView.
		mRoot = inflate.inflate((layoutId == 0) ? R.layout.default_media_controller : layoutId, null);

		initControllerView(mRoot);

		return mRoot;
	}

	/**
	 * Show the Back 10 seconds Button.
	 */
	public void showBack10ButtonVisibility()
	{
		if (mBack10Button != null)
		{
			mBack10Button.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hide the Back 10 seconds Button.
	 */
	public void hideBack10ButtonVisibility()
	{
		if (mBack10Button != null)
		{
			mBack10Button.setVisibility(View.GONE);
		}
	}

	/**
	 * Show the Forward 10 seconds Button.
	 */
	public void showForward10ButtonVisibility()
	{
		if (mBack10Button != null)
		{
			mForward10Button.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hide the Forward 10 seconds Button.
	 */
	public void hideForward10ButtonVisibility()
	{
		if (mBack10Button != null)
		{
			mForward10Button.setVisibility(View.GONE);
		}
	}

	/**
	 * Show Expanded Screen Button.
	 */
	public void showFullScreenButtonVisibility()
	{
		if (mBack10Button != null)
		{
			mFullScreenButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hide Expanded Screen Button.
	 */
	public void hideFullScreenButtonVisibility()
	{
		if (mBack10Button != null)
		{
			mFullScreenButton.setVisibility(View.GONE);
		}
	}
	/**
	 * Initializes the Controller View and its elements
	 * @param v The root view
	 */
	private void initControllerView(View v)
	{
		// Only the seek bar lookup is null-checked. The play/pause, back, forward, expand, prev,
		// next and cc ids are used directly.
		mPlayPauseButton = (ImageButton) v.findViewById(R.id.play_pause_button);
		mPlayPauseButton.setOnClickListener(mPauseListener);

		mBack10Button = (ImageButton) v.findViewById(R.id.back_10_button);
		mBack10Button.setOnClickListener(mBack10ClickListener);
		mForward10Button = (ImageButton) v.findViewById(R.id.forward_10_button);
		mForward10Button.setOnClickListener(mForward10ClickListener);

		mFullScreenButton = (ImageButton) v.findViewById(R.id.expand_button);
		mFullScreenButton.setOnClickListener(new OnClickListener()
		{
			// The expand state lives in this listener, starts collapsed, and resets whenever the
			// layout is re-inflated.
			boolean expand = false;

			@Override
			public void onClick(View v)
			{
				// The state flips even with no listener set. The icon changes only when a listener
				// receives the callback.
				expand = !expand;
				if (mListener != null)
				{
					if (expand == true)
					{
						mListener.onExpandScreen();
						mFullScreenButton.setImageResource(R.drawable.collapse_button);
					}
					else
					{
						mListener.onCollapseScreen();
						mFullScreenButton.setImageResource(R.drawable.expand_button);
					}
				}
			}
		});
		mPrevButton = (ImageButton) v.findViewById(R.id.prev_button);
		mPrevButton.setOnClickListener(mPrevListener);
		mNextButton = (ImageButton) v.findViewById(R.id.next_button);
		mNextButton.setOnClickListener(mNextListener);
		mSeekBar = (SeekBar) v.findViewById(R.id.seekbar);
		if (mSeekBar != null)
		{
			mSeekBar.setOnSeekBarChangeListener(mSeekListener);
			mSeekBar.setMax(1000);
		}

		mClosedCaptionsButton = (ImageButton) v.findViewById(R.id.cc_button);
		mClosedCaptionsButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if (mClosedCaptionsButton.isSelected())
				{
					mClosedCaptionsButton.setSelected(false);
				}
				else
				{
					mClosedCaptionsButton.setSelected(true);
				}
				// A caption toggle restarts the hide timeout.
				show(sDefaultTimeout);
			}
		});
		mClosedCaptionsButton.setSelected(false);

		mEndTime = (TextView) v.findViewById(R.id.time);
		mCurrentTime = (TextView) v.findViewById(R.id.time_current);
		mFormatBuilder = new StringBuilder();
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

		// show() checks this flag, so nothing is shown before this point.
		mControllerViewInitialized = true;

	}

	/**
	 * Gets the time position in string format
	 * @param timeMs The millisecond time
	 * @return The state of the time position in string format
	 */
	private String stringForTime(int timeMs)
	{
		// For example, 3725000 ms formats as "1:02:05" and 65000 ms as "01:05". Hours get no
		// padding and appear only when non-zero.
		int totalSeconds = timeMs / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		// The Formatter appends to this shared builder, so it is cleared on every call to drop the
		// previous result.
		mFormatBuilder.setLength(0);
		if (hours > 0)
		{
			return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
		}
		else
		{
			return mFormatter.format("%02d:%02d", minutes, seconds).toString();
		}
	}

	private void disableUnsupportedButtons()
	{
		try
		{
			// This only ever disables the button. Nothing here re-enables it once canPause() turns
			// true.
			if (mPlayPauseButton != null && mPlayer != null && !mPlayer.canPause())
			{
				mPlayPauseButton.setEnabled(false);
			}
		}
		catch (IncompatibleClassChangeError ex)
		{
			// We were given an old version of the interface, that doesn't have
			// the canPause/canSeekXYZ methods. This is OK, it just means we
			// assume the media can be paused and seeked, and so we don't disable
			// the buttons.
		}
	}

	/**
	 * Set the SeekBar Change delegate
	 * @param seekBarChangeDelegate The delegate notified about seek bar tracking.
	 */
	public void setSeekBarChangeDelegate(SeekBarChangeDelegate seekBarChangeDelegate)
	{
		this.mSeekBarChangeDelegate = seekBarChangeDelegate;
	}

	/**
	 * Whether the user is currently manipulating the seek bar
	 * @return True is user is dragging the seekbar.
	 */
	public boolean isDragging()
	{
		return mDragging;
	}

	/**
	 * Set the width of the Media Controller 
	 * @param width in pixels.
	 */
	public void setMediaControllerWidth(int width)
	{
		this.mMediaControllerWidth = width;
	}

	/**
	 * Set the height of the Media Controller 
	 * @param height in pixels.
	 */
	public void setMediaControllerHeight(int height)
	{
		this.mMediaControllerHeight = height;
	}

	/**
	 * Set the Listener of the Controller 
	 * @param listener The listener which contains callback methods.
	 */
	public void setListener(MediaControllerListener listener)
	{
		this.mListener = listener;
	}

	/**
	 * Sets the visibility of the Previous and Next Buttons
	 * @param isPreButtonVisible True if the Previous button is visible
	 * @param isNextButtonVisible True if the Next button is visible
	 */
	public void setPreNextButtonVisibility(boolean isPreButtonVisible, boolean isNextButtonVisible)
	{
		if (!isPreButtonVisible)
		{
			// INVISIBLE rather than GONE keeps the button's space, so the layout does not shift.
			mPrevButton.setVisibility(View.INVISIBLE);
		}
		else
		{
			mPrevButton.setVisibility(View.VISIBLE);
		}
		if (!isNextButtonVisible)
		{
			mNextButton.setVisibility(View.INVISIBLE);
		}
		else
		{
			mNextButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Set the Timeout of the Controller
	 * @param timeoutMs The timeout of the Controller in ms
	 */
	public void setTimeout(int timeoutMs)
	{
		// The field is static, so this changes the timeout for every controller instance.
		sDefaultTimeout = timeoutMs;
	}
}
