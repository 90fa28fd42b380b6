/*
 * Plays video with ExoPlayer inside a support Fragment, drawing frames on a TextureView under a
 * media controller, a caption view, a shutter view and FreeWheel ads. A play request fetches video
 * or playlist info through an async task whose callback runs playAdAndVideo; that either submits
 * an ad request, whose FreeWheel callbacks later reach playVideo, or calls playVideo directly.
 * playVideo replaces the player and starts a renderer builder, and playback begins in
 * tryStartPlayback once renderers, a surface and the player exist, retried through the
 * mWaitingToPlay flag. Player state changes drive Metrics, the host listener, audio focus,
 * progress ticks and playlist auto-advance.
 */
package com.garrobex.aolon.sdk.player;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.CaptioningManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.aolon.sdk.R;
import com.garrobex.aolon.sdk.metrics.Metrics;
import com.garrobex.aolon.sdk.model.Playlist;
import com.garrobex.aolon.sdk.model.Rendition;
import com.garrobex.aolon.sdk.model.SubtitleType;
import com.garrobex.aolon.sdk.model.Video;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.chunk.ChunkSampleSource;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.TextRenderer;
import com.google.android.exoplayer.upstream.BandwidthMeter;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import tv.freewheel.ad.interfaces.ISlot;

public class PlayerFragment extends Fragment
        implements ExoPlayer.Listener, MediaCodecVideoTrackRenderer.EventListener, MediaCodecAudioTrackRenderer.EventListener,
        TextRenderer, GetFiveMinVideoInfoCallback, GetFiveMinVideoGroupInfoCallback, ChunkSampleSource.EventListener,
        HlsSampleSource.EventListener, AudioCapabilitiesReceiver.Listener, FreeWheel.FreeWheelListener {

    /**
     * Indexes into mRenderers; the renderer builder is expected to put the video renderer at 0 and
     * the audio renderer at 1, which getVideoRenderer and getAudioRenderer rely on.
     */
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_TEXT = 2;
    /**
     * Passed to ExoPlayer.Factory.newInstance as the number of renderer slots the player is
     * created with.
     */
    public static final int RENDERER_COUNT = 3;

    /**
     * Keys read from the fragment's arguments bundle in onCreate and onCreateView; all three are
     * booleans and default to false when absent.
     */
    public static final String DISABLE_SHUTTER = "disable_shutter";
    public static final String IGNORE_TOUCH_EVENT = "ignore_touch_event";
    public static final String RETAIN_INSTANCE = "retain_instance";

    /**
     * Created in onActivityCreated and set to null by release(); while null, playAdAndVideo skips
     * the ad request and goes straight to playVideo.
     */
    private FreeWheel mFreeWheel;
    private boolean mRetainInstance;
    private TrackRenderer[] mRenderers;
    private RendererBuilder mRendererBuilder;
    /**
     * Set by playVideo and cleared once tryStartPlayback succeeds; onRenderers, onResume and
     * onSurfaceTextureAvailable each retry playback while it is true, since any one of renderers,
     * surface or resumed state may arrive last.
     */
    private boolean mWaitingToPlay;

    private Handler mMainHandler;
    private Metrics mMetrics;
    private ContainerView mVideoContainer;
    private TextureView mVideoTextureView;
    /**
     * Last frame grabbed from the TextureView in onPause; onResume shows it in
     * mVideoTextureViewScreenshotView until the player reaches the ready-and-playing state, which
     * recycles it.
     */
    private Bitmap mVideoTextureViewScreenshotBitmap;
    private ImageView mVideoTextureViewScreenshotView;
    private View mShutterView;
    private boolean mDisableShutter;
    /**
     * Decoded video size reported by onVideoSizeChanged; zero until then, and updateSizeHelper
     * only fits the aspect ratio once both are positive.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private DefaultMediaController mMediaController;
    private TextView mClosedCaptionTextView;

    private Surface mSurface;
    /**
     * Set in onPause when content was playing and no ad was showing; consumed by onResume or by
     * onSurfaceTextureAvailable, whichever can start playback first.
     */
    private boolean mResumeVideoWhenFragmentResumed;

    private Handler mHandler;
    /**
     * Message code for the once-a-second progress tick posted to mHandler.
     */
    private static final int TRACK_PROGRESS = 1;
    private ProgressPercentile mCurrentProgressPercentile;

    private ExoPlayer mExoPlayer;
    /**
     * Playback position in milliseconds that tryStartPlayback seeks to; set from playVideoWithId,
     * saved on pause and end, and reset to 0 when moving to another playlist item.
     */
    private long mPlayerPosition;

    private Video mVideo; // set in playAdAndVideo()
    private Playlist mPlaylist;
    /**
     * Index of the current item in mPlaylist, or -1 before any playlist item has been chosen.
     */
    private int mPlaylistCurrentPosition;
    private PlayerListener mPlayerListener;
    private AudioCapabilitiesReceiver mAudioCapabilitiesReceiver;
    private AolOnPlayerControl mPlayerControl;
    private VideoPositionInVideoGroup mVideoPositionInVideoGroup;

    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener;

    // caption settings
    private int mCaptionTextColor;
    private int mCaptionBackgroundColor;
    /**
     * Holds a CaptioningManager.CaptioningChangeListener but is typed as Object and cast at each
     * use, so the field's declared type names no API 19 class.
     */
    private Object mCaptionChangeListener;
    private float mCaptionTextSize;
    private boolean mCaptionEnabled;
    private boolean mEnableClosedCaptionBasedOnSystemSettings;


    private static final int DEFAULT_CAPTION_TEXT_COLOR = Color.WHITE;
    private static final int DEFAULT_CAPTION_BACKGROUND_COLOR = Color.BLACK;
    /**
     * Not final: onActivityCreated overwrites it by screen size, and since it is static the new
     * value is seen by every instance of this fragment.
     */
    private static float DEFAULT_CAPTION_TEXT_SIZE = 16f;
    /**
     * Builds the track renderers used for playback.
     */
    public interface RendererBuilder {
        void buildRenderers(PlayerFragment player);
        /**
         * Cancels the current build operation, if there is one. Else does nothing.
         *
         */
        void cancel();
    }

    /**
     * Sets the progress ticker, the audio focus listener and caption defaults; the no-argument
     * Handler binds to the looper of the thread that constructs the fragment.
     */
    public PlayerFragment() {

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // While content plays and has not reached the end (or the duration is unknown,
                    // 0 or less), the tick reschedules itself to land on the next whole second: at
                    // 12345 ms the delay is 1000 - 345 = 655 ms. Each tick also lets FreeWheel
                    // start a due midroll, given in whole seconds, and updates the quartile
                    // metrics. Ticks are dropped while the user drags the seek bar;
                    // onStopTrackingTouch restarts them.
                    case TRACK_PROGRESS: {
                        if (mPlayerControl == null || mMediaController == null || mMediaController.isDragging()) {
                            return;
                        }
                        int currPos = mPlayerControl.getCurrentPosition();
                        int duration = mPlayerControl.getDuration();
                        if (mPlayerControl.isPlaying() && (duration <= 0 || currPos < duration)) {
                            msg = obtainMessage(TRACK_PROGRESS);

                            if (mFreeWheel != null) {
                                mFreeWheel.playNextMidrollIfNeed(currPos / 1000);
                            }

                            sendMessageDelayed(msg, 1000 - (currPos % 1000));
                        }
                        updateProgressHelper(currPos, mPlayerControl.getDuration());
                        break;
                    }
                }
            }
        };

        mCurrentProgressPercentile = ProgressPercentile.Null;
        mPlaylistCurrentPosition = -1;
        mVideoPositionInVideoGroup = VideoPositionInVideoGroup.VIDEO_POSITION_SINGLE;
        mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {

                // A transient loss only pauses; a permanent loss pauses and gives focus back.
                // Regaining focus does nothing, so playback is not resumed automatically.
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    //pause
                    pauseVideoHelper();
                } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {

                } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    // stop
                    pauseVideoHelper();
                    releaseAudioFocusHelper();
                }
            }
        };

        mCaptionTextColor  = DEFAULT_CAPTION_TEXT_COLOR;
        mCaptionBackgroundColor  = DEFAULT_CAPTION_BACKGROUND_COLOR;
        mCaptionTextSize  = DEFAULT_CAPTION_TEXT_SIZE;
        mCaptionEnabled = false;
        mEnableClosedCaptionBasedOnSystemSettings = false;
    }

    /**
     * Reads the retain_instance attribute when the fragment is declared in XML; onCreate may
     * overwrite the value from the arguments bundle.
     */
    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);

        // read the retain_instance attribute
        TypedArray a = activity.obtainStyledAttributes(attrs, R.styleable.PlayerFragment);
        mRetainInstance = a.getBoolean(R.styleable.PlayerFragment_retain_instance, false);
        a.recycle();
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // args read from xml can be overwritten by arguments being passsed from code
        if (args != null) {
            // When an arguments bundle exists it wins over the XML attribute, so a bundle without
            // RETAIN_INSTANCE sets retain-instance back to false.
            mRetainInstance = args.getBoolean(RETAIN_INSTANCE, false);
            mDisableShutter = args.getBoolean(DISABLE_SHUTTER, false);
        }
        else {
            mDisableShutter = false;
        }
        setRetainInstance(mRetainInstance);
    }

    /**
     * The host activity must implement PlayerListener; otherwise attaching fails with a
     * ClassCastException naming the activity. The listener receives controller, ad, playback and
     * skip events, and supplies the player size and whether ads are disabled.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mPlayerListener = (PlayerListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement PlayerListener interface.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The shutter starts visible so no stale or black frame shows; it is hidden from
        // onDrawnToSurface once a frame really reaches the TextureView.
        View v = inflater.inflate(R.layout.fragment_video, container, false);
        mShutterView = v.findViewById(R.id.shutter);

        // show shutter
        updateShutterViewVisibility(true);

        mVideoContainer = (ContainerView) v.findViewById(R.id.video_surface_view_container);

        if (getArguments() != null && getArguments().getBoolean(IGNORE_TOUCH_EVENT)) {
            mVideoContainer.setIgnoreTouchEvent(true);
        }

        mClosedCaptionTextView = (TextView) v.findViewById(R.id.subtitle_text);
        mVideoTextureViewScreenshotView = (ImageView) v.findViewById(R.id.video_screen_shot);

        // Must run after mVideoContainer is found, because the controller is anchored to it and
        // clicks on it toggle the controller.
        initMediaController(0);

        mVideoTextureView = (TextureView) v.findViewById(R.id.video_texture_view);

        mVideoTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                mSurface = new Surface(surfaceTexture);
                if (mResumeVideoWhenFragmentResumed) {
                    tryStartPlayback();
                    mResumeVideoWhenFragmentResumed = false;
                }
                else if (mWaitingToPlay) {
                    mWaitingToPlay = !tryStartPlayback();
                }
                else if (mPlayerControl != null) {
                    // show last frame
                    tryStartPlayback();

                    // but pause the video.
                    pauseVideoHelper();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                mSurface = null;

                TrackRenderer videoRenderer = getVideoRenderer();
                if (mExoPlayer != null && videoRenderer != null) {
                    mExoPlayer.blockingSendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, null);
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }
        });

        // it' possible we've detached mVideoTextureView from window while it's requested a new surface to SurfaceTexture, which creates a new SurfaceTexture
        // onSurfaceTextureDestroyed() is not guaranteed to be called. To release resource properly, call invalidate() here.
        mVideoTextureView.invalidate();

        return v;
    }

    /**
     * Needs onCreateView to have run, since it forwards the FreeWheel midroll slots to the
     * controller built there.
     */
    public void setMidRollThumbs(List<ISlot> freewheelMidrollSlots) {
        mMediaController.setMidRollThumbs(freewheelMidrollSlots);
    }

    /**
     * Builds a new controller on every call and anchors it to mVideoContainer with the given
     * layout (onCreateView passes 0); the view returned by setAnchorView is handed back to the
     * caller.
     */
    public View initMediaController(int customLayout) {
        mMediaController = new DefaultMediaController(getActivity());
        mMediaController.setListener(new DefaultMediaController.MediaControllerListener() {
            @Override
            public void onHide() {
                if (mPlayerListener != null) {
                    mPlayerListener.onHideMediaController();
                }
            }

            @Override
            public void onShow() {
                if (mPlayerListener != null) {
                    mPlayerListener.onShowMediaController();
                }
            }

            @Override
            public void onExpandScreen() {
                if (mPlayerListener != null) {
                    mPlayerListener.onExpandScreen();
                }
            }

            @Override
            public void onCollapseScreen() {
                if (mPlayerListener != null) {
                    mPlayerListener.onCollapseScreen();
                }
            }

            // Pauses first, then either lets the host decide (no playlist, reported with false) or
            // scans forward from the next index for the first non-null item, resets the start
            // position and plays it without an ad-player reset flag.
            @Override
            public void onSkipToNext() {
                if (isPlaying()) {
                    pauseVideoHelper();
                }
                if (mPlaylist == null || mPlaylist.items == null) {
                    if (mPlayerListener != null) {
                        mPlayerListener.onSkipToNext(mVideo.id, PlayerFragment.this, false);
                    }
                    return;
                }
                for (int i = Math.min(mPlaylistCurrentPosition + 1, mPlaylist.items.length - 1); i < mPlaylist.items.length; i++) {
                    Video v = mPlaylist.items[i];
                    if (v != null) {
                        mPlayerPosition = 0l;
                        mPlaylistCurrentPosition = i;
                        mPlayerListener.onSkipToNext(mVideo.id, PlayerFragment.this, true);
                        playAdAndVideo(v, false);
                        break;
                    }
                }
            }

            // Mirror of onSkipToNext: scans backward from the previous index, never below 0, for
            // the first non-null playlist item.
            @Override
            public void onSkipToPrev() {
                if (isPlaying()) {
                    pauseVideoHelper();
                }
                if (mPlaylist == null || mPlaylist.items == null) {
                    if (mPlayerListener != null) {
                        mPlayerListener.onSkipToPrevious(mVideo.id, PlayerFragment.this, false);
                    }
                    return;
                }

                for (int i = Math.max(mPlaylistCurrentPosition - 1, 0); i >= 0 && i < mPlaylist.items.length; i--) {
                    Video v = mPlaylist.items[i];
                    if (v != null) {
                        mPlayerPosition = 0l;
                        mPlaylistCurrentPosition = i;
                        mPlayerListener.onSkipToPrevious(mVideo.id, PlayerFragment.this, true);
                        playAdAndVideo(v, false);
                        break;
                    }
                }
            }
        });

        mMediaController.setEnabled(true);

        mMediaController.setSeekBarChangeDelegate(new DefaultMediaController.SeekBarChangeDelegate() {
            // Dragging stops the progress ticks so quartile metrics are not driven by a moving
            // thumb; the position at drag start is reported to Metrics in whole seconds, or -1
            // with no player.
            @Override
            public void onStartTrackingTouch() {
                int position = -1;
                if (mExoPlayer != null) {
                    position = (int)(mExoPlayer.getCurrentPosition() / 1000);
                }
                mMetrics.onMediaControllerSeekBarChange(position);
                if (mHandler != null) {
                    mHandler.removeMessages(TRACK_PROGRESS);
                }
            }

            @Override
            public void onStopTrackingTouch() {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(TRACK_PROGRESS);
                }
            }
        });

        View v = mMediaController.setAnchorView(mVideoContainer, customLayout);

        mVideoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMediaController != null) {
                    if (mMediaController.isShowing()) {
                        mMediaController.hide();
                    }
                    else {
                        mMediaController.show();
                    }
                }
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mMetrics is created here and playAdAndVideo uses it, so play calls must wait until the
        // host receives onPlayerFragmentReady at the end of this method.
        mMainHandler = new Handler(getActivity().getMainLooper());
        mMetrics = new Metrics(getActivity().getApplicationContext());

        mFreeWheel = new FreeWheel(this, mVideoContainer);
        mFreeWheel.onActivityCreated();

        mAudioCapabilitiesReceiver = new AudioCapabilitiesReceiver(getActivity().getApplicationContext(), this);

        // Picks the default caption size from the screen size class, for example 20sp on a large
        // screen; other size classes keep the previous value.
        int screenLayout = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
        if (screenLayout == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            // small: 14sp
            DEFAULT_CAPTION_TEXT_SIZE = 14.0f;
        }
        else if (screenLayout == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            // normal: 16sp
            DEFAULT_CAPTION_TEXT_SIZE = 16.0f;
        }
        else if (screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            // large: 20sp
            DEFAULT_CAPTION_TEXT_SIZE = 20.0f;
        }
        else if (screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            // xlarge: 24sp
            DEFAULT_CAPTION_TEXT_SIZE = 24.0f;
        }
        mCaptionTextSize = DEFAULT_CAPTION_TEXT_SIZE;

        if (mPlayerListener != null) {
            mPlayerListener.onPlayerFragmentReady();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        if (mFreeWheel != null) {
            mFreeWheel.onStart();
        }
    }

    /**
     * Restarts playback only if the TextureView already has its SurfaceTexture; otherwise
     * onSurfaceTextureAvailable does it. The saved screenshot then covers the view until playback
     * is ready again, and caption settings are re-read since they may have changed while paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mResumeVideoWhenFragmentResumed && mVideoTextureView != null && mVideoTextureView.isAvailable()) {
            tryStartPlayback();
            mResumeVideoWhenFragmentResumed = false;
        }
        else if (mWaitingToPlay) {
            mWaitingToPlay = !tryStartPlayback();
        }

        updateSizeHelper();
        if (mFreeWheel != null) {
            mFreeWheel.onResume();
        }
        mAudioCapabilitiesReceiver.register();
        if (mVideoTextureViewScreenshotBitmap != null) {
            mVideoTextureViewScreenshotView.setImageBitmap(mVideoTextureViewScreenshotBitmap);
            mVideoTextureViewScreenshotView.setVisibility(View.VISIBLE);
        }
        else {
            mVideoTextureViewScreenshotView.setImageBitmap(mVideoTextureViewScreenshotBitmap);  // clear screenshot, but remain invisible
        }

        checkCaptionSetting();
        registerCaptionChangeListener();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Playback is paused and flagged for resume only when no ad is showing; the frame is
        // grabbed whenever content was playing, recycling any older bitmap first.
        boolean resumeWhenFragmentResumed = mPlayerControl != null && mPlayerControl.isPlaying();
        boolean playingAd = (mFreeWheel != null && mFreeWheel.isPlayingAd());
        if (!playingAd) {
            pauseVideoHelper();
            if (resumeWhenFragmentResumed) {
                // resume playback when the fragment is resumed
                mResumeVideoWhenFragmentResumed = true;
            }
        }

        if (resumeWhenFragmentResumed && mVideoTextureView != null) {
            if (mVideoTextureViewScreenshotBitmap != null) {
                mVideoTextureViewScreenshotBitmap.recycle();
            }
            mVideoTextureViewScreenshotBitmap = mVideoTextureView.getBitmap();
        }
        if (mFreeWheel != null) {
            mFreeWheel.onPause();
        }
        // Receivers and caption listeners registered in onResume are removed here, keeping
        // registration paired with the resumed state.
        mAudioCapabilitiesReceiver.unregister();

        unregisterCaptionChangeListener();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mFreeWheel != null) {
            mFreeWheel.onStop();
        }
    }

    /**
     * Drops the TextureView reference and frees the screenshot bitmap; afterwards tryStartPlayback
     * works only from an already stored mSurface.
     */
    @Override
    public void onDestroyView() {
        mVideoTextureView = null;
        if (mVideoTextureViewScreenshotBitmap != null) {
            mVideoTextureViewScreenshotBitmap.recycle();
            mVideoTextureViewScreenshotBitmap = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Releases the player and clears pending playback before FreeWheel is torn down.
        cleanupHelper();
        if (mFreeWheel != null) {
            mFreeWheel.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Re-fits the video to the host's new size and hides the controller, which was laid out for
     * the old size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateSizeHelper();

        if (mMediaController != null && mMediaController.isShowing()) {
            mMediaController.hide();
        }

    }


    /**
     * ExoPlayer.Listener
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Positions go to Metrics and the host in whole seconds, -1 when there is no player, while
        // mPlayerPosition keeps milliseconds for the next seek.
        int position = -1;
        long currentPosition = 0;
        if (mExoPlayer != null) {
            currentPosition = mExoPlayer.getCurrentPosition();
            position = (int)(currentPosition / 1000);
        }

        if (ExoPlayer.STATE_READY == playbackState) {
            // Ready and playing counts as a start: take audio focus, report, start progress ticks
            // and drop the resume screenshot now that real frames are showing.
            if (playWhenReady) {
                // start
                getAudioFocusHelper();

                mMetrics.onVideoStarted(position);

                if (mPlayerListener != null && mVideo != null) {
                    mPlayerListener.onVideoStarted(mVideo.o2Id, position);
                }
                if (mFreeWheel != null) {
                    mFreeWheel.onVideoPlaying();
                }
                mHandler.sendEmptyMessage(TRACK_PROGRESS);

                // note: sometimes we seek to position corresponding to last screenshot before the video can be seen on screen.
                if (mVideoTextureViewScreenshotBitmap != null) {
                    mVideoTextureViewScreenshotBitmap.recycle();
                    mVideoTextureViewScreenshotBitmap = null;
                    mVideoTextureViewScreenshotView.setImageBitmap(null);
                    mVideoTextureViewScreenshotView.setVisibility(View.GONE);
                }
            }
            else {
                // pause
                mPlayerPosition = currentPosition;

                releaseAudioFocusHelper();

                mMetrics.onVideoPaused(position);
                mHandler.removeMessages(TRACK_PROGRESS);

                if (mPlayerListener != null && mVideo != null) {
                    mPlayerListener.onVideoPaused(mVideo.o2Id, position);
                }
                if (mFreeWheel != null) {
                    mFreeWheel.onVideoPaused();
                }
            }
        }
        else if (ExoPlayer.STATE_ENDED == playbackState) {
            // finished
            mPlayerPosition = currentPosition;

            releaseAudioFocusHelper();

            mMetrics.onVideoFinished(position);
            mHandler.removeMessages(TRACK_PROGRESS);

            if (mPlayerListener != null && mVideo != null) {
                mPlayerListener.onVideoFinished(mVideo.o2Id, position);
            }
            if (mFreeWheel != null) {
                mFreeWheel.onVideoCompleted();
            }

            // Auto-advance: after item 1 of [a, b, null, d] ends, index 2 is null and skipped, so
            // d at index 3 plays next from 0; after the last item nothing more plays.
            if (mPlaylist != null && mPlaylist.items != null && mPlaylist.items.length > 0) {
                if (mPlaylistCurrentPosition + 1 < mPlaylist.items.length) {
                    for (int i = mPlaylistCurrentPosition + 1; i < mPlaylist.items.length; i++) {
                        Video v = mPlaylist.items[i];
                        if (v != null) {
                            // reset the position set before.
                            mPlayerPosition = 0l;
                            mPlaylistCurrentPosition = i;
                            playAdAndVideo(v, false);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPlayWhenReadyCommitted() {
        // Not used
    }

    /**
     * Any playback error releases the player and clears the pending start; nothing is retried
     * here.
     */
    @Override
    public void onPlayerError(ExoPlaybackException e) {
        cleanupHelper();
    }


    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        mVideoWidth = width;
        mVideoHeight = height;
        updateSizeHelper();
    }

    @Override
    public void onDrawnToSurface(Surface surface) {
        // IMPORTANT: hide mShutterView only after video is drawn on mVideoTextureView.
        updateShutterViewVisibility(false);
    }

    @Override
    public void onDroppedFrames(int count, long elapsed) {
        // Not used
    }

    @Override
    public void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {
        // Not used
    }

    @Override
    public void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs) {
        // Not used
    }

    @Override
    public void onCryptoError(MediaCodec.CryptoException e) {
        // Not used
    }

    /*
     * ExoPlayer.TextRenderer
     */
    @Override
    public void onCues(List<Cue> cues) {
        // An empty or null cue list, sent when a cue ends, hides the caption view. Only the first
        // cue is shown.
        if (cues != null && cues.size() > 0 && getActivity() != null) {
            boolean display;
            // On API 19 and up with system-settings mode on, the system caption switch decides;
            // otherwise the controller's closed-caption toggle does.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && mEnableClosedCaptionBasedOnSystemSettings) {
                display = mCaptionEnabled;
            }
            else {
                display = mMediaController != null && mMediaController.isClosedCaptionsEnabled();
            }

            Cue cue = cues.get(0);
            String cueText = cue != null && cue.text != null ? cue.text.toString() : null;

            if (display && !TextUtils.isEmpty(cueText)) {
                mClosedCaptionTextView.setVisibility(View.VISIBLE);
                mClosedCaptionTextView.setText(cueText);
            }
            else {
                mClosedCaptionTextView.setVisibility(View.GONE);
            }
        }
        else if (mClosedCaptionTextView != null) {
            mClosedCaptionTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Async callback from GetFiveMinVideoInfoTask; isNewPlayer is passed on unchanged to the
     * metrics call.
     */
    @Override
    public void onFiveMinVideoInfoReady(Video video, boolean isNewPlayer) {
        playAdAndVideo(video, isNewPlayer);
    }

    /**
     * Async callback from GetFiveMinVideoGroupInfoTask with the fetched playlist.
     */
    @Override
    public void onFiveMinVideoGroupInfoReady(Playlist playlist) {
        playPlayList(playlist);
    }

    /*
		 * ChunkSampleSource.EventListener
		 */
    @Override
    public void onDownstreamFormatChanged(int sourceId, Format format, int trigger, long mediaTimeMs) {
        // Not used
    }

    @Override
    public void onLoadCanceled(int sourceId, long bytesLoaded) {
        // Not used
    }

    @Override
    public void onUpstreamDiscarded(int sourceId, long mediaStartTimeMs, long mediaEndTimeMs) {
        // Not used
    }

    @Override
    public void onLoadStarted(int sourceId, long length, int type, int trigger, Format format, long mediaStartTimeMs, long mediaEndTimeMs) {
        // Not used
    }

    @Override
    public void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs) {
        // Not used
    }

    @Override
    public void onLoadError(int sourceId, IOException e) {
        // Not used
    }

    @Override
    public void onAudioTrackInitializationError(AudioTrack.InitializationException e) {
        // Not used
    }

    @Override
    public void onAudioTrackWriteError(AudioTrack.WriteException e) {
        // Not used
    }

    /*
         * AudioCapabilitiesReceiver.Listener
         */
    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        if (mExoPlayer == null) {
            return;
        }
    }

    /*
     * FreeWheel.FreeWheelListener
     */
    @Override
    public void onBeforePlayingFreeWheelPreRoll() {
        // Not used
    }

    /**
     * Content is paused, which saves its position through onPlayerStateChanged, and the shutter is
     * hidden so the midroll ad can be seen.
     */
    @Override
    public void onBeforePlayingFreeWheelMidRoll() {
        pauseVideo();
        if (mShutterView != null) {
            // hide shutter
            updateShutterViewVisibility(false);
        }
    }

    @Override
    public void onFreeWheelMidRollFinished() {
        playVideoAfterFreeWheelFinishedOrFailed();
    }

    /**
     * Shared end of every ad path, whether preroll or midroll finished or the request failed: show
     * the shutter unless disabled, then rebuild the player and play from mPlayerPosition.
     */
    private void playVideoAfterFreeWheelFinishedOrFailed() {
        // show shutter
        if (!mDisableShutter && mShutterView != null) {
            updateShutterViewVisibility(true);
        }

        playVideo();
    }

    @Override
    public void onAllFreeWheelPreRollFinished() {
        // pre-roll ad finished.
        playVideoAfterFreeWheelFinishedOrFailed();
    }

    @Override
    public void onFreeWheelAdRequestFailed() {
        playVideoAfterFreeWheelFinishedOrFailed();
    }

    /**
     * The shutter is hidden so the ad is visible; ad unit and creative ids are only passed on to
     * Metrics.
     */
    @Override
    public void onFreeWheelAdStarted(int adUnitId, int creativeId) {
        if (mShutterView != null) {
            // hide shutter
            updateShutterViewVisibility(false);
        }
        if (mMetrics != null) {
            mMetrics.onAdStarted(adUnitId, creativeId);
        }
        if (mPlayerListener != null) {
            mPlayerListener.onAdStarted();
        }
    }

    @Override
    public void onFreeWheelAdFinished() {
        if (mMetrics != null) {
            mMetrics.onAdFinished();
        }
        if (mPlayerListener != null) {
            mPlayerListener.onAdFinished();
        }
    }

    @Override
    public void onFreeWheelAdStop() {
        if (mPlayerListener != null) {
            mPlayerListener.onAdPaused();
        }
    }

    /**
     * Returns without effect, after a toast, when there is no connection, and also for an empty id
     * or a detached fragment. Any ad context from the previous video is released before the async
     * fetch, which ends in onFiveMinVideoGroupInfoReady.
     */
    public void playPlaylistWithId(String id) {
        if (!checkNetwork()) {
            return;
        }
        if (TextUtils.isEmpty(id) || getActivity() == null) {
            return;
        }

        mPlayerPosition = 0l;

        if (mFreeWheel != null) {
            mFreeWheel.releaseAdContext();
        }

        GetFiveMinVideoGroupInfoTask videoGroupInfoTask = new GetFiveMinVideoGroupInfoTask(this, id);
        videoGroupInfoTask.execute();
    }

    /**
     * Plays the first non-null item and only then stores the playlist; a playlist with no id, no
     * items or only null items leaves the current state untouched.
     */
    private void playPlayList(Playlist playlist) {
        if (getActivity() == null || playlist == null || TextUtils.isEmpty(playlist.id) || playlist.items == null
                || playlist.items.length <= 0) {
            return;
        }
        int len = playlist.items.length;
        for (int i = 0; i < len; i++) {
            Video v = playlist.items[i];
            if (v != null) {
                mPlaylist = playlist;
                mPlaylistCurrentPosition = i;
                playAdAndVideo(v, true);
                break;
            }
        }
    }

    /**
     * Play a video with the specified id and from the very beginning of the video.
     * @param id
     */
    public void playVideoWithId(String id) {
        playVideoWithId(id, true, 0, VideoPositionInVideoGroup.VIDEO_POSITION_SINGLE);
    }

    /**
     * Play a video with the specified id and from the specified postion (in milli seconds) of the video.
     * @param id
     */
    public void playVideoWithId(String id, int position) {
        playVideoWithId(id, true, position, VideoPositionInVideoGroup.VIDEO_POSITION_SINGLE);
    }

    /**
     * isNewPlayer is passed through to Metrics.playVideo once the video info arrives.
     */
    public void playVideoWithId(String id, boolean isNewPlayer) {
        playVideoWithId(id, isNewPlayer, 0, VideoPositionInVideoGroup.VIDEO_POSITION_SINGLE);
    }

    public void playVideoWithId(String id, VideoPositionInVideoGroup position) {
        playVideoWithId(id, true, 0, position);
    }

    public void playVideoWithId(String id, boolean isNewPlayer, int position) {
        playVideoWithId(id, isNewPlayer, position, VideoPositionInVideoGroup.VIDEO_POSITION_SINGLE);
    }

    /**
     * Play a video with the specified id and from the specified postion (in milli seconds) of the video and
     * inform the Metrics whether the same player is used or not.
     * @param id The id of the video
     * @param position The beginning time of the Video
     * @param videoPosition the position of this video in a video group
     */
    public void playVideoWithId(String id, boolean isNewPlayer, int position, VideoPositionInVideoGroup videoPosition) {
        if (!checkNetwork()) {
            return;
        }

        mPlaylist = null;
        mPlayerPosition = position;

        mVideoPositionInVideoGroup = videoPosition;

        if (getActivity() == null) {
            return;
        }

        if (mFreeWheel != null) {
            mFreeWheel.releaseAdContext();
        }

        GetFiveMinVideoInfoTask videoInfoTask = new GetFiveMinVideoInfoTask(this, id, isNewPlayer);

        videoInfoTask.execute();

    }

    /**
     * Public teardown: after this no ads are requested, since mFreeWheel is null, and onRenderers
     * ignores late builder results because the player is null.
     */
    public void release() {
        if (mExoPlayer != null) {
            mExoPlayer.release();
            mExoPlayer = null;
        }

        if (mFreeWheel != null) {
            mFreeWheel.releaseAdContext();
            mFreeWheel = null;
        }

        mRenderers = null;

        mWaitingToPlay = false;
    }


    public void pauseVideo() {
        pauseVideoHelper();
    }

    /**
     * Starts the current player if one exists; it does not rebuild a released player.
     */
    public void resumeVideo() {
        if (mPlayerControl != null) {
            mPlayerControl.start();
        }
    }

    public void updateSize() {
        updateSizeHelper();
    }

    public void hideMediaController() {
        if (mMediaController != null && mMediaController.isShowing()) {
            mMediaController.hide();
        }
    }

    public void showMediaController() {
        if (mMediaController != null && !mMediaController.isShowing()) {
            mMediaController.show();
        }
    }

    /**
     * Hides the shutter at once and keeps it hidden for later calls, since
     * updateShutterViewVisibility checks mDisableShutter.
     */
    public void disableShutter() {
        if (mShutterView != null) {
            updateShutterViewVisibility(false);
        }
        mDisableShutter = true;
    }

    public void setIgnoreTouchEvent(boolean value) {
        if (mVideoContainer != null) {
            mVideoContainer.setIgnoreTouchEvent(value);
        }
    }

    /**
     * Only has an effect once the controller exists and its layout contains a view with the
     * customized_button id.
     */
    public void setMediaControllerCustomizdButton(int imageId, View.OnClickListener l) {

        if (mMediaController != null) {
            View v = mMediaController.findViewById(R.id.customized_button);
            if (v != null) {
                ImageButton bt = (ImageButton) v;
                bt.setImageResource(imageId);
                bt.setOnClickListener(l);
                bt.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hideMediaControllerCustomizedButton() {

        if (mMediaController != null) {
            View v = mMediaController.findViewById(R.id.customized_button);
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        }
    }


    public void setMediaControllerTimeout(int timeout) {
        if (mMediaController != null) {
            mMediaController.setTimeout(timeout);
        }
    }
    /**
     *
     * API 19 allows system settings to enable/disable closed captions.
     * When enabled, closed captions are displayed automatically.
     * Only work on API 19 and above.
     * @param enabled
     */

    public void setEnableClosedCaptionBasedOnSystemSettings(boolean enabled) {
        mEnableClosedCaptionBasedOnSystemSettings = enabled;
    }

    public Handler getMainHandler() {
        return mMainHandler;
    }

    public Surface getSurface() {
        return mSurface;
    }

    /**
     * Sends volume 0 or 1 to the audio renderer asynchronously; it has no effect before renderers
     * exist or after the player is released.
     */
    public void setMute(boolean mute) {
        TrackRenderer audioRenderer = getAudioRenderer();
        if (mExoPlayer != null && audioRenderer != null) {
            if (mute) {
                mExoPlayer.sendMessage(audioRenderer, MediaCodecAudioTrackRenderer
                        .MSG_SET_VOLUME, 0f);
            }
            else {
                mExoPlayer.sendMessage(audioRenderer, MediaCodecAudioTrackRenderer
                        .MSG_SET_VOLUME, 1f);
            }
        }
    }

    public boolean isPlaying() {
        return mPlayerControl != null && mPlayerControl.isPlaying();
    }

    public int getCurrentPosition() {
        return mPlayerControl != null ? mPlayerControl.getCurrentPosition() : 0;
    }

    /*
     * This is a callback method for RendererBuilder
     */
    void onRenderers(TrackRenderer[] renderers, BandwidthMeter bandwidthMeter) {
        if (mExoPlayer == null || renderers == null) {
            // the player has already been released
            return;
        }

        mRenderers = renderers;
        mExoPlayer.prepare(mRenderers);
        if (mWaitingToPlay) {
            mWaitingToPlay = !tryStartPlayback();
        }
    }

    /*
     * This is a callback method for RendererBuilder
     */
    void onRenderersError(Exception e) {
        cleanupHelper();
    }

    /**
     * Sets mVideo before any ad request, because both playVideo and the FreeWheel setup read it. A
     * FreeWheel ad request that is not granted plays content at once; a granted one defers
     * playVideo to the FreeWheel callbacks.
     */
    private void playAdAndVideo(Video video, boolean isNewPlayer) {
        if (getActivity() == null) {
            return;
        }
        if (video == null || TextUtils.isEmpty(video.id)) {
            return;
        }

        mMetrics.playVideo(video.id, video.videoOwnerId, isNewPlayer);

        updateShutterViewVisibility(true);
        mVideo = video;
        boolean disableAds = false;
        if (mPlayerListener != null) {
            disableAds = mPlayerListener.isAdDisabled();
        }

        if (!disableAds && mFreeWheel != null) {
            mFreeWheel.setVideoId(mVideo != null ? mVideo.id : null);
            mFreeWheel.setVideoDuration((mVideo != null) ? mVideo.duration : 0);
            boolean granted = mFreeWheel.submitAdRequest();
            if (!granted) {
                playVideo();
            }
        } else {
            playVideo();
        }
    }

    /**
     * Hiding the controller on pause keeps it from showing over a frozen frame.
     */
    private void pauseVideoHelper() {
        if (mPlayerControl != null && mPlayerControl.isPlaying()) {
            mPlayerControl.pause();
        }
        if (mMediaController != null && mMediaController.isShowing()) {
            mMediaController.hide();
        }
    }

    /**
     * Needs an HLS URL or an mp4 rendition URL; with neither it returns before anything changes.
     * HLS is preferred when both exist.
     */
    private void playVideo() {
        if (getActivity() == null || mVideo == null) {
            return;
        }
        String renditionUrl = getRenditionUrl();

        if (TextUtils.isEmpty(mVideo.hls) && TextUtils.isEmpty(renditionUrl)) {
            return;
        }

        if (mFreeWheel != null) {
            mFreeWheel.dismissAdCountDown();
        }

        String subtitleUrl = getSubtitleUrl();

        if (mClosedCaptionTextView != null) {
            mClosedCaptionTextView.setVisibility(View.GONE);
        }

        mWaitingToPlay = true;

        updateShutterViewVisibility(true);

        // Each playVideo call replaces the player. The previous instance is released before the
        // new one is created below, and its renderers, built or still building, are dropped.
        if (mExoPlayer != null) {
            mExoPlayer.release();
        }
        if (mRendererBuilder != null) {
            mRendererBuilder.cancel();
        }
        mRenderers = null;

        if (mVideoTextureView != null) {
            mVideoTextureView.invalidate();
        }

        // In this ExoPlayer version the second and third arguments are the minimum buffer and
        // rebuffer durations in milliseconds before playback starts or resumes.
        mExoPlayer = ExoPlayer.Factory.newInstance(RENDERER_COUNT, 1000, 5000);

        mExoPlayer.addListener(this);

        // The controller is pointed at the new player every time, since the previous player was
        // released above.
        mPlayerControl = new AolOnPlayerControl(mExoPlayer);
        mMediaController.setMediaPlayer(mPlayerControl);

        if (mPlaylist != null && mPlaylist.items != null) {
            // Inside a playlist the prev/next buttons depend on the index: at index 0 Prev is
            // hidden, at the last index Next is hidden, otherwise both show.
            if (mPlaylistCurrentPosition == 0) {
                mMediaController.setPreNextButtonVisibility(false, true);
            }
            else if (mPlaylistCurrentPosition == mPlaylist.items.length - 1) {
                mMediaController.setPreNextButtonVisibility(true, false);
            }
            else {
                // default buttons settings
                mMediaController.setPreNextButtonVisibility(true, true);
            }
        }
        else {
            // not part of a playlist: buttons depend on the position in the video group
            switch (mVideoPositionInVideoGroup) {
                case VIDEO_POSITION_SINGLE:
                    mMediaController.setPreNextButtonVisibility(false, false);
                    break;
                case VIDEO_POSITION_MIDDLE:
                    // default ui settings
                    mMediaController.setPreNextButtonVisibility(true, true);
                    break;
                case VIDEO_POSITION_FIRST:
                    // hide Prev button
                    mMediaController.setPreNextButtonVisibility(false, true);
                    break;
                case VIDEO_POSITION_LAST:
                    // hide Next button
                    mMediaController.setPreNextButtonVisibility(true, false);
                    break;
                default:
                    Log.e("PlayerFragment", "Unknown videoPosition. Treated as single video and hide pre/next button");
                    // videoPosition not set, default up ui settings for single video
                    mMediaController.setPreNextButtonVisibility(false, false);
                    break;
            }
        }

        if (!TextUtils.isEmpty(mVideo.hls)) {
            HlsRendererBuilder rendererBuilder = new HlsRendererBuilder(getActivity().getApplicationContext(), Metrics.sUserAgentString,
                    mVideo.hls, subtitleUrl, (mVideo != null) ? mVideo.duration : 0);
            mRendererBuilder = rendererBuilder;
            rendererBuilder.buildRenderers(this);
        }
        else {
            ExtractorRendererBuilder rendererBuilder = new ExtractorRendererBuilder(getActivity().getApplicationContext(), Metrics.sUserAgentString,
                    Uri.parse(renditionUrl), subtitleUrl, (mVideo != null) ? mVideo.duration : 0);

            mRendererBuilder = rendererBuilder;
            rendererBuilder.buildRenderers(this);
        }
        // The caption button is hidden in system-settings mode or when no en-us DFXP subtitle
        // exists, and shown otherwise.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && mEnableClosedCaptionBasedOnSystemSettings) {
            mMediaController.hideClosedCaptionsButton();
        }
        else if (TextUtils.isEmpty(subtitleUrl)) {
            mMediaController.hideClosedCaptionsButton();
        }
        else {
            mMediaController.showClosedCaptionsButton();
        }
    }

    private boolean tryStartPlayback() {
        TrackRenderer videoRenderer = getVideoRenderer();
        // A fresh Surface is wrapped around the TextureView's current SurfaceTexture on every
        // call; with no SurfaceTexture yet it fails and the caller keeps waiting.
        if (mVideoTextureView != null) {
            SurfaceTexture st = mVideoTextureView.getSurfaceTexture();
            if (st == null) {
                return false;
            }
            mSurface = new Surface(st);
        }

        if (videoRenderer == null || mSurface == null || mExoPlayer == null) {
            return false;
        }

        // The order matters: attach the surface, seek to the saved position, then request
        // playback. The call returns early, doing nothing, until the renderers, a surface and the
        // player all exist; it tells whether playback was started.
        mExoPlayer.sendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, mSurface);
        mExoPlayer.seekTo(mPlayerPosition);
        mExoPlayer.setPlayWhenReady(true);
        return true;
    }

    /**
     * Maps position to a quarter of the duration by integer cross-multiplication: with duration
     * 60000 and position 20000, 80000 < 60000 fails but 40000 < 60000 holds, giving TwentyFive.
     * Metrics are sent only when the quarter changes and only for 25, 50 and 75 percent; Zero and
     * OneHundred just update the stored state.
     */
    private void updateProgressHelper(int currentPosition, int duration) {
        ProgressPercentile percentile = ProgressPercentile.Null;
        if (currentPosition * 4 < duration) {
            percentile = ProgressPercentile.Zero;
        }
        else if (currentPosition * 2 < duration) {
            percentile = ProgressPercentile.TwentyFive;
        }
        else if (currentPosition * 4 < duration * 3) {
            percentile = ProgressPercentile.Fifty;
        }
        else if (currentPosition < duration) {
            percentile = ProgressPercentile.SeventyFive;
        }
        else {
            percentile = ProgressPercentile.OneHundred;
        }
        if (mCurrentProgressPercentile != percentile) {
            int position = currentPosition / 1000;
            switch (percentile) {
                case TwentyFive:
                    mMetrics.video25Percent(position);
                    break;
                case Fifty:
                    mMetrics.video50Percent(position);
                    break;
                case SeventyFive:
                    mMetrics.video75Percent(position);
                    break;
            }
            mCurrentProgressPercentile = percentile;
        }
    }

    private String getRenditionUrl() {
        return getRenditionUrl(getActivity(), mVideo != null ? mVideo.renditions : null);
    }

    /**
     * The URL of the best mp4 rendition for the network the context sees; the app's cast code
     * picks renditions by the same rule.
     */
    public static String getRenditionUrl(Context context, Rendition[] renditions) {
        String renditionUrl = null;
        if (renditions == null || renditions.length <= 0) {
            return renditionUrl;
        }
        boolean isConnectedToWifi = false;
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            isConnectedToWifi = ni.isConnected();
        }

        VideoQuality upperLimit = isConnectedToWifi ? VideoQuality.HD : VideoQuality.SD;

        VideoQuality bestQuality = VideoQuality.Null;
        for (Rendition rendition : renditions) {
            if (rendition == null || !rendition.isMp4()) {
                continue;
            }
            VideoQuality renditionQuality = VideoQuality.Null;
            if (rendition.isFHD()) {
                renditionQuality = VideoQuality.FHD;
            }
            else if (rendition.isHD()) {
                renditionQuality = VideoQuality.HD;
            }
            else if (rendition.isSD()) {
                renditionQuality = VideoQuality.SD;
            }
            else if (rendition.isLD()) {
                renditionQuality = VideoQuality.LD;
            }
            // pick the best quality not above the limit; later renditions win ties
            if (renditionQuality.ordinal() <= upperLimit.ordinal() && renditionQuality.ordinal() >= bestQuality.ordinal()) {
                bestQuality = renditionQuality;
                renditionUrl = rendition.url;
            }
        }
        return renditionUrl;
    }

    /**
     * Only the first en-us subtitle entry is searched; its first text/dfxp type wins, and if it
     * has none the result is null even when later entries exist.
     */
    private String getSubtitleUrl() {
        String subtitleUrl = null;
        if (mVideo == null || mVideo.subtitles == null || mVideo.subtitles.length <= 0) {
            return subtitleUrl;
        }
        for (int s = 0; s < mVideo.subtitles.length; s++) {
            if (mVideo.subtitles[s] != null && TextUtils.equals("en-us", mVideo.subtitles[s].locale)) {
                SubtitleType[] subtitleTypes = mVideo.subtitles[s].types;
                int length = (subtitleTypes != null) ? subtitleTypes.length : 0;
                for (int i = 0; i < length; i++) {
                    SubtitleType subtitleType = subtitleTypes[i];
                    if (subtitleType != null && TextUtils.equals("text/dfxp", subtitleType.type)) {
                        subtitleUrl = subtitleType.url;
                        break;
                    }
                }
                break;
            }
        }
        return subtitleUrl;
    }

    /**
     * Shared teardown for errors and onDestroy: clearing mWaitingToPlay keeps later surface or
     * resume events from starting a released player.
     */
    private void cleanupHelper() {
        if (mExoPlayer != null) {
            mExoPlayer.release();
            mExoPlayer = null;
        }
        mSurface = null;
        mRenderers = null;
        mWaitingToPlay = false;
    }

    /**
     * The container takes the size the host reports, 0 by 0 without a listener, and the video is
     * fitted inside it: container 1280x720 with video 640x480 gives height 1280*480/640 = 960, too
     * tall, so height 720 and width 720*640/480 = 960, centered.
     */
    private void updateSizeHelper() {
        Activity activity = getActivity();
        if (activity != null && mVideoTextureView != null) {
            int width = mPlayerListener != null ? mPlayerListener.getPlayerWidth() : 0;
            int height = mPlayerListener != null ? mPlayerListener.getPlayerHeight() : 0;

            ViewGroup.LayoutParams lparams = mVideoContainer.getLayoutParams();
            lparams.width = width;
            lparams.height = height;

            mMediaController.setMediaControllerWidth(width);
            mMediaController.setMediaControllerHeight(height);

            if (mVideoWidth > 0 && mVideoHeight > 0) {
                int fitWidth = width;
                int fitHeight = fitWidth * mVideoHeight / mVideoWidth;
                if (fitHeight > height) {
                    fitHeight = height;
                    fitWidth = fitHeight * mVideoWidth / mVideoHeight;
                }
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(fitWidth, fitHeight);
                params.gravity = Gravity.CENTER;
                mVideoTextureView.setLayoutParams(params);
                mVideoTextureViewScreenshotView.setLayoutParams(params);
            }
        }
    }

    /**
     * Requested when playback starts and abandoned on pause, end or permanent loss, always with
     * the same listener object so the pair matches.
     */
    private void getAudioFocusHelper() {
        Activity activity = getActivity();
        if (activity != null) {
            AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            am.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    private void releaseAudioFocusHelper() {
        Activity activity = getActivity();
        if (activity != null) {
            AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(mAudioFocusListener);
        }
    }

    /**
     * A detached fragment counts as offline; with no active connected network a toast is shown and
     * false is returned.
     */
    private boolean checkNetwork() {
        boolean result = true;
        Activity activity = getActivity();
        if (activity != null) {
            ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

            if (networkInfo == null || !networkInfo.isConnected()) {
                Toast.makeText(activity, getResources().getString(R.string.no_connection), Toast.LENGTH_LONG).show();
                result = false;
            }
        }
        else {
            result = false;
        }
        return result;
    }

    /**
     * Does nothing once the shutter is disabled or before the view exists.
     */
    private void updateShutterViewVisibility(boolean visible) {
        if (!mDisableShutter && mShutterView != null) {
            if (visible) {
                mShutterView.setVisibility(View.VISIBLE);
            }
            else {
                mShutterView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads the system caption state on API 19 and up. Size is the default times the system font
     * scale, for example 16sp * 1.5 = 24sp; when captions are off the current style is left as is.
     * Below API 19 only the stored style is applied.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void checkCaptionSetting() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && getActivity() != null) {
            CaptioningManager captionManager = (CaptioningManager) getActivity().getSystemService(Context.CAPTIONING_SERVICE);
            mCaptionEnabled = captionManager.isEnabled();
            if (captionManager.isEnabled()) {
                mCaptionTextSize = DEFAULT_CAPTION_TEXT_SIZE * captionManager.getFontScale();
                CaptioningManager.CaptionStyle captionStyle = captionManager.getUserStyle();
                if (captionStyle != null) {
                    mCaptionTextColor = captionStyle.foregroundColor;
                    mCaptionBackgroundColor = captionStyle.backgroundColor;
                }
                else {
                    mCaptionTextColor  = DEFAULT_CAPTION_TEXT_COLOR;
                    mCaptionBackgroundColor  = DEFAULT_CAPTION_BACKGROUND_COLOR;
                }
            }
        }
        updateCaptionStyle();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void registerCaptionChangeListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && getActivity() != null) {
            mCaptionChangeListener = new CaptioningManager.CaptioningChangeListener() {
                @Override
                public void onEnabledChanged(boolean enabled) {
                    if (getActivity() != null) {
                        mCaptionEnabled = enabled;
                        if (enabled) {
                            CaptioningManager captionManager = (CaptioningManager) getActivity().getSystemService(Context.CAPTIONING_SERVICE);
                            mCaptionTextSize = DEFAULT_CAPTION_TEXT_SIZE * captionManager.getFontScale();
                            CaptioningManager.CaptionStyle captionStyle = captionManager.getUserStyle();
                            if (captionStyle != null) {
                                mCaptionTextColor = captionStyle.foregroundColor;
                                mCaptionBackgroundColor = captionStyle.backgroundColor;
                            }
                            else {
                                mCaptionTextColor  = DEFAULT_CAPTION_TEXT_COLOR;
                                mCaptionBackgroundColor  = DEFAULT_CAPTION_BACKGROUND_COLOR;
                            }
                        }
                        else {
                            mCaptionTextSize = DEFAULT_CAPTION_TEXT_SIZE;
                            mCaptionTextColor  = DEFAULT_CAPTION_TEXT_COLOR;
                            mCaptionBackgroundColor  = DEFAULT_CAPTION_BACKGROUND_COLOR;
                        }
                        updateCaptionStyle();
                    }
                }

                @Override
                public void onUserStyleChanged(CaptioningManager.CaptionStyle userStyle) {
                    if (userStyle != null) {
                        mCaptionTextColor = userStyle.foregroundColor;
                        mCaptionBackgroundColor = userStyle.backgroundColor;
                    }
                    updateCaptionStyle();
                }

                @Override
                public void onLocaleChanged(Locale locale) {
                    // Not used
                }

                @Override
                public void onFontScaleChanged(float fontScale) {
                    mCaptionTextSize = DEFAULT_CAPTION_TEXT_SIZE * fontScale;
                    updateCaptionStyle();
                }
            };
            CaptioningManager captionManager = (CaptioningManager) getActivity().getSystemService(Context.CAPTIONING_SERVICE);
            captionManager.addCaptioningChangeListener((CaptioningManager.CaptioningChangeListener) mCaptionChangeListener);
        }
    }

    /**
     * Only removes a listener that was registered, then clears it so a second pause does nothing.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void unregisterCaptionChangeListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && mCaptionChangeListener != null && getActivity() != null) {
            CaptioningManager captionManager = (CaptioningManager) getActivity().getSystemService(Context.CAPTIONING_SERVICE);
            captionManager.removeCaptioningChangeListener((CaptioningManager.CaptioningChangeListener) mCaptionChangeListener);
            mCaptionChangeListener = null;
        }
    }

    /**
     * Applies the stored color, background and sp size; visibility is forced only in
     * system-settings mode, otherwise onCues controls it.
     */
    private void updateCaptionStyle() {
        if (mClosedCaptionTextView != null) {
            mClosedCaptionTextView.setTextColor(mCaptionTextColor);
            mClosedCaptionTextView.setBackgroundColor(mCaptionBackgroundColor);
            mClosedCaptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mCaptionTextSize);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && mEnableClosedCaptionBasedOnSystemSettings) {
                if (mCaptionEnabled) {
                    mClosedCaptionTextView.setVisibility(View.VISIBLE);
                }
                else {
                    mClosedCaptionTextView.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * Returns null until onRenderers has stored the renderers, which makes tryStartPlayback and
     * setMute no-ops before then.
     */
    private TrackRenderer getVideoRenderer() {
        return (mRenderers != null && mRenderers.length > 0) ? mRenderers[TYPE_VIDEO] : null;
    }

    private TrackRenderer getAudioRenderer() {
        return (mRenderers != null && mRenderers.length > 1) ? mRenderers[TYPE_AUDIO] : null;
    }

    /**
     * Declaration order is the quality ranking getRenditionUrl compares by ordinal, so reordering
     * changes which rendition is chosen.
     */
    enum VideoQuality {
        Null,
        LD,
        SD,
        HD,
        FHD
    }

    /**
     * Quarters of playback used by updateProgressHelper; Null is the state before the first tick.
     */
    enum ProgressPercentile {
        Null,
        Zero,
        TwentyFive,
        Fifty,
        SeventyFive,
        OneHundred
    }
    /**
     * Where a single video sits in a host-managed group; playVideo uses it to show or hide
     * prev/next when no playlist is set.
     */
    public enum VideoPositionInVideoGroup {
        VIDEO_POSITION_FIRST,
        VIDEO_POSITION_MIDDLE,
        VIDEO_POSITION_LAST,
        VIDEO_POSITION_SINGLE
    }

}
