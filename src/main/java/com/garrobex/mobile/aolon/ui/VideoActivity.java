/*
 * Runs full-screen playback of one video, taken from the launching intent, through the
 * AolOnVideoFragment held in the video_layers_fragment container. It moves through an optional
 * playlist on skip, previous and finish, and hands playback to a Cast receiver when a Cast session
 * connects. It also reports ad and video events to metrics and posts watch history. onCreate only
 * reads the intent, and playback starts later in onPlayerFragmentReady; onNewIntent starts the new
 * video at once. mVideoAbridge, mPlaylist and mCurrentIndex are shared by all of these paths.
 * Video details are fetched asynchronously and arrive as a local "get_video_detail_done"
 * broadcast, which is only listened for between onResume and onPause.
 */
package com.garrobex.mobile.aolon.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.MediaRouteControllerDialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.garrobex.aolon.sdk.player.PlayerFragment;
import com.garrobex.aolon.sdk.player.PlayerListener;
import com.garrobex.mobile.aolon.R;
import com.garrobex.mobile.aolon.model.AolOnPlaylist;
import com.garrobex.mobile.aolon.model.AolOnPlaylistItem;
import com.garrobex.mobile.aolon.model.AolOnVideo;
import com.garrobex.mobile.aolon.ui.info.InfoFragment;
import com.garrobex.mobile.aolon.utils.Measurement;
import com.garrobex.mobile.aolon.utils.Utils;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;

import java.util.List;

/**
 * Serves both as the player's listener, for ads, playback, skips and controller visibility, and as
 * the host of the info panel, which can launch another video.
 */
public class VideoActivity extends BaseActivity implements PlayerListener, InfoFragment.InfoFragmentHostListener {
    private static final String TAG = "VideoActivity";

    private View mActivityRootView;
    private VideoCastManager mCastManager;

    private VideoCastConsumerImpl mCastConsumer;
    private View mTopBar;
    private int mVideoViewWidth;
    private int mVideoViewHeight;

    /**
     * Index of mVideoAbridge in mPlaylist.items, or -1 when it is not there. playNextItem moves it
     * past the array ends and wraps it with a modulo only when reading an item.
     */
    private int mCurrentIndex;

    private String mPageId;
    private String mPageName;
    /**
     * The video now playing, replaced by playNextItem and by new intents. mVideoDetail is reset to
     * null whenever a new video is chosen and is filled by mFetchVideoDetailReceiver.
     */
    private AolOnVideo mVideoAbridge;
    private AolOnVideo mVideoDetail;
    /**
     * When true, playback uses playSingleVideo instead of playVideo.
     */
    private boolean mDisableNextPrev;
    private AolOnPlaylist mPlaylist;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        mTopBar = findViewById(R.id.video_top_bar);

        // Starting size is the page area. onSystemUiVisibilityChanged switches to the real screen
        // size while system UI is hidden.
        mVideoViewWidth = Measurement.getPageWidth();
        mVideoViewHeight = Measurement.getPageHeight();

        mCastManager = VideoCastManager.getInstance();
        // These callbacks are delivered only while the consumer is registered, which happens in
        // onResume and is undone in onPause.
        mCastConsumer = new VideoCastConsumerImpl() {
            @Override
            public void onCastAvailabilityChanged(boolean castPresent) {
                AolOnVideoFragment aolOnVideoFragment = getAolOnVideoFragment();
                if (aolOnVideoFragment != null) {
                    if (castPresent) {
                        aolOnVideoFragment.showCastButton();
                    } else {
                        aolOnVideoFragment.hideCastButton();
                    }
                }
            }

            @Override
            public void onApplicationConnected(ApplicationMetadata appMetadata,
                                               String sessionId, boolean wasLaunched) {
                super.onConnected();
                // Position stays 0 unless the local player is playing. If it was at 42000, local
                // playback pauses and the remote starts at 42000 with setIsResume(true); otherwise
                // it starts at 0 with setIsResume(false).
                int position = 0;
                PlayerFragment playerFragment = getPlayerFragment();
                if (playerFragment != null && playerFragment.isPlaying()) {
                    playerFragment.pauseVideo();
                    position = playerFragment.getCurrentPosition();
                }
                AolOnVideoFragment aolOnVideoFragment = getAolOnVideoFragment();
                if (aolOnVideoFragment != null && mVideoAbridge != null) {
                    aolOnVideoFragment.setIsResume(position > 0);
                    aolOnVideoFragment.playVideo(mVideoAbridge, true, position);
                }
            }

            @Override
            public void onDisconnected() {
                super.onDisconnected();
                Log.d(TAG, "Disconnect");
                // Ending the Cast session stops remote playback and closes this screen.
                AolOnVideoFragment aolOnVideoFragment = getAolOnVideoFragment();
                if (aolOnVideoFragment != null) {
                    aolOnVideoFragment.stopPlayVideoRemotely();
                }
                finish();
            }

            @Override
            public void onConnectionSuspended(int cause) {
                Log.d(TAG, "onConnectionSuspended() was called with cause: " + cause);
                Toast.makeText(VideoActivity.this, "Connection Suspended", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onConnectivityRecovered() {
                Log.d(TAG, "onConnectivityRecovered() was called");
                Toast.makeText(VideoActivity.this, "Connection Recoverred", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRemoteMediaPlayerStatusUpdated() {
                try {
                    // Advances to the next item when the remote player goes idle because the media
                    // finished, with the same autoplay rule as local playback. Any exception
                    // thrown during this check is ignored, so that status update then does
                    // nothing.
                    if (mCastManager != null && mCastManager.getMediaStatus() != null &&
                            mCastManager.getMediaStatus().getPlayerState() == MediaStatus.PLAYER_STATE_IDLE &&
                            mCastManager.getIdleReason() == MediaStatus.IDLE_REASON_FINISHED) {
                        onFinishedHelper();
                    }
                }
                catch (Exception e) {}
            }
        };

        // Sets up the hosted fragment for the expanded full-screen layout with a back button,
        // sized to the page.
        AolOnVideoFragment aolOnVideoFragment = getAolOnVideoFragment();
        if (aolOnVideoFragment != null) {
            aolOnVideoFragment.showBackButton();
            aolOnVideoFragment.setIsExpanded(true);
            aolOnVideoFragment.updateSize(mVideoViewWidth, mVideoViewHeight);
        }
        View videoLayerView = findViewById(R.id.video_layers_fragment);
        videoLayerView.setVisibility(View.VISIBLE);
        mActivityRootView = findViewById(R.id.activity_root);

        Intent intent = getIntent();
        mVideoAbridge = intent.getParcelableExtra("video_abridge");
        String fromScreen = intent.getStringExtra("screen_id");
        // Next/previous is turned off for videos opened from the search screen and for movies.
        mDisableNextPrev = (fromScreen != null && fromScreen.equals("SCREEN:Search"))
            || (mVideoAbridge != null && mVideoAbridge.isMovie());

        mVideoDetail = null;
        if (mVideoAbridge != null) {
            // The result comes back as a local broadcast, handled by mFetchVideoDetailReceiver.
            Utils.fetchVideoDetail(this, mVideoAbridge.id, mVideoAbridge.context);
            mPageId = intent.getStringExtra("page_id");
            mPageName = intent.getStringExtra("page_name");
            mPlaylist = intent.getParcelableExtra("playlist");
            // The loop does not stop at the first match, so a video id listed twice gives the
            // later index. With a match at 1 and at 3, mCurrentIndex becomes 3.
            mCurrentIndex = -1;
            if (mPlaylist != null && mPlaylist.items != null) {
                for (int i = 0; i < mPlaylist.items.length; ++i) {
                    if (TextUtils.equals(mPlaylist.items[i].id, mVideoAbridge.id)) {
                        mCurrentIndex = i;
                    }
                }

                // When the current video is not in the playlist, it replaces the last item and
                // mCurrentIndex stays -1. Next then starts at item 0. An empty playlist has no
                // last item to replace.
                if (mCurrentIndex == -1 && mPlaylist.items.length > 0) {
                    mPlaylist.items[mPlaylist.items.length - 1] = mVideoAbridge;
                }
            }

            // Page and playlist parameters are set before playback so the start events carry them.
            metrics.setParamsPair("amc.pageSubType", mPageId);
            metrics.setParamsPair("amc.pageType", mPageName);
            if (mPlaylist != null) {
                metrics.setParamsForPlaylist(mPlaylist);
            }
            metrics.setParamsForPlaylistItem(mVideoAbridge);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this one.
        setIntent(intent);

        mVideoAbridge = intent.getParcelableExtra("video_abridge");
        String fromScreen = intent.getStringExtra("screen_id");
        mDisableNextPrev = fromScreen != null && fromScreen.equals("SCREEN:Search");
        mVideoDetail = null;
        if (mVideoAbridge != null) {
            // Starts the detail fetch for the new video. mVideoDetail was reset to null just above
            // and stays null until the reply broadcast is received.
            Utils.fetchVideoDetail(this, mVideoAbridge.id, mVideoAbridge.context);
            // The new intent's playlist decides, before mPlaylist is replaced further down. When a
            // video is present, this result overrides the search check above.
            mDisableNextPrev = intent.getParcelableExtra("playlist") == null;
            // Here playback starts right away and uses the new intent's setting, whereas onCreate
            // leaves the start to onPlayerFragmentReady.
            if (!TextUtils.isEmpty(mVideoAbridge.id)) {
                AolOnVideoFragment aolOnVideoFragment = getAolOnVideoFragment();
                if (aolOnVideoFragment != null) {
                    metrics.setParamsPair("amc.interactionDetail", "User play");
                    if (mDisableNextPrev) {
                        aolOnVideoFragment.playSingleVideo(mVideoAbridge, true, 0);
                    } else {
                        aolOnVideoFragment.playVideo(mVideoAbridge, true, 0);
                    }
                    initStreamingTag();
                }
            }

            // These fields are replaced only after playback started, so playVideo above ran while
            // mPlaylist still held the earlier playlist.
            mPageId = intent.getStringExtra("page_id");
            mPageName = intent.getStringExtra("page_name");
            mPlaylist = intent.getParcelableExtra("playlist");
            metrics.setParamsPair("amc.pageSubType", mPageId);
            metrics.setParamsPair("amc.pageType", mPageName);
            if (mPlaylist != null) {
                metrics.setParamsForPlaylist(mPlaylist);
            }
            // Unlike onCreate, a video that is not in the playlist is not put into it.
            // mCurrentIndex stays -1, so the next step plays item 0.
            mCurrentIndex = -1;
            if (mPlaylist != null && mPlaylist.items != null) {
                for (int i = 0; i < mPlaylist.items.length; ++i) {
                    if (TextUtils.equals(mPlaylist.items[i].id, mVideoAbridge.id)) {
                        mCurrentIndex = i;
                    }
                }
            }
            metrics.setParamsForPlaylistItem(mVideoAbridge);
        }

        // Closes the info panel, if it is showing, so the new video is not hidden behind it.
        Fragment f = getSupportFragmentManager().findFragmentByTag("info_fragment_tag");
        if (f != null && f.isVisible()) {
            getSupportFragmentManager().popBackStack("info_fragment",
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    protected void onResume() {
        AolOnVideoFragment aolOnVideoFragment = getAolOnVideoFragment();
        PlayerFragment playerFragment = getPlayerFragment();

        // Registration and incrementUiCounter here are paired with decrementUiCounter and removal
        // in onPause.
        mCastManager = VideoCastManager.getInstance();
        if (null != mCastManager) {
            if (aolOnVideoFragment != null) {
                if (isCastAvailable()) {
                    aolOnVideoFragment.showCastButton();
                } else {
                    aolOnVideoFragment.hideCastButton();
                }
            }
            mCastManager.addVideoCastConsumer(mCastConsumer);
            mCastManager.incrementUiCounter();
        }

        // Dismisses any route controller dialog left in the fragment manager.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof MediaRouteControllerDialogFragment) {
                    ((MediaRouteControllerDialogFragment) fragment).dismiss();
                }
            }
        }
        super.onResume();

        if (playerFragment != null) {
            // Sets the media controller timeout to 5000.
            playerFragment.setMediaControllerTimeout(5000);
        }

        // The detail receiver is registered only while resumed, so replies sent while paused do
        // not reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mFetchVideoDetailReceiver,
                new IntentFilter("get_video_detail_done"));
    }


    @Override
    protected void onPause() {
        if (null != mCastManager) {
            mCastManager.decrementUiCounter();
            mCastManager.removeVideoCastConsumer(mCastConsumer);
        }
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFetchVideoDetailReceiver);
    }

    /**
     * Keeps the screen on while an ad runs. Video start sets it on again, and video pause or
     * finish clears it.
     */
    @Override
    public void onAdStarted() {
        reportAdStart();
        mActivityRootView.setKeepScreenOn(true);
    }

    @Override
    public void onAdFinished() {
        reportAdStop();
        mActivityRootView.setKeepScreenOn(false);
    }

    /**
     * A paused ad reports a stop but leaves the keep-screen-on flag as it is.
     */
    @Override
    public void onAdPaused() {
        reportAdStop();
    }

    @Override
    public void onVideoFinished(String finishedVideoId, int position) {
        // History for a finished video is posted with the completed flag true; pause and start
        // post false.
        Utils.postHistory(getApplicationContext(), finishedVideoId, position, true);
        reportVideoStop();
        metrics.reportEvent("EVENT:VideoCompleted", true);
        onFinishedHelper();
        mActivityRootView.setKeepScreenOn(false);
    }

    @Override
    public void onVideoPaused(String videoId, int position) {
        Utils.postHistory(getApplicationContext(), videoId, position, false);
        reportVideoStop();
        metrics.reportEvent("EVENT:VideoPaused", true);
        mActivityRootView.setKeepScreenOn(false);
    }

    @Override
    public void onVideoStarted(String videoId, int position) {
        Utils.postHistory(getApplicationContext(), videoId, position, false);
        // Start metrics are sent only when the started id matches the current video, and the "User
        // play"/"Auto play" detail is cleared after that one report.
        if (mVideoAbridge != null && TextUtils.equals(mVideoAbridge.id, videoId)) {
            reportVideoStart(mVideoAbridge.id, mVideoAbridge.playlistId, mVideoAbridge.pageId);
            metrics.reportEvent("EVENT:VideoStarted", true);
            metrics.removeParam("amc.interactionDetail");
        }

        PlayerFragment playerFragment = getPlayerFragment();
        if (playerFragment != null) {
            playerFragment.showMediaController();
        }
        mActivityRootView.setKeepScreenOn(true);
    }

    /**
     * Ads are turned off while a Cast session is connected.
     */
    @Override
    public boolean isAdDisabled() {
        return isCasting();
    }

    @Override
    public int getPlayerHeight() {
        return mVideoViewHeight;
    }

    @Override
    public int getPlayerWidth() {
        return mVideoViewWidth;
    }

    @Override
    public void onShowMediaController() {
        if (mTopBar != null) {
            mTopBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHideMediaController() {
        // The top bar stays visible while casting, even when the controller hides.
        if (!isCasting() && mTopBar != null) {
            mTopBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onExpandScreen() {

    }

    @Override
    public void onCollapseScreen() {

    }

    @Override
    public void onSkipToNext(String videoId, PlayerFragment fragment, boolean isSkipped) {
        // Moves to the next item only when isSkipped is false; previous below follows the same
        // rule.
        if (!isSkipped) {
            playNextItem(false);
        }
    }

    @Override
    public void onSkipToPrevious(String videoId, PlayerFragment currentFragment, boolean isSkipped) {
        if (!isSkipped) {
            playNextItem(true);
        }
    }

    @Override
    public void onPlayerFragmentReady() {
        AolOnVideoFragment aolOnVideoFragment = getAolOnVideoFragment();
        // Needs a video with a non-empty id and the hosted fragment; if either is missing, nothing
        // plays and system UI stays visible.
        if (mVideoAbridge !=null && !TextUtils.isEmpty(mVideoAbridge.id) &&
                aolOnVideoFragment != null ) {
            metrics.setParamsPair("amc.interactionDetail", "User play");
            if (mDisableNextPrev) {
                aolOnVideoFragment.playSingleVideo(mVideoAbridge, true, 0);
            } else {
                aolOnVideoFragment.playVideo(mVideoAbridge, true, 0);
            }
            initStreamingTag();
            hideSystemUI();
        }
    }

    @Override
    public void onLaunchVideoActivityFromInfoView(AolOnVideo video, AolOnPlaylist playlist) {
        // Opens the chosen video with this screen's page id and name and the playlist given by the
        // info panel.
        Intent i = new Intent(this, VideoActivity.class);
        i.putExtra("video_abridge", video);
        i.putExtra("page_id", mPageId);
        i.putExtra("page_name", mPageName);
        i.putExtra("playlist", playlist);
        startActivity(i);
    }

    @Override
    public void onInfoFragmentBackPressed() {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for the Cast request code closes this screen, whatever the result code is.
        if (requestCode == AolOnVideoFragment.PLAY_CHROME_CAST_REQUEST) {
            finish();
        }
    }

    private boolean isCasting() {
        // Reads the singleton afresh instead of using mCastManager.
        VideoCastManager castManager = VideoCastManager.getInstance();
        return castManager != null && castManager.isConnected();
    }

    private boolean isCastAvailable() {
        return mCastManager!= null && mCastManager.isAnyRouteAvailable();
    }

    /**
     * Reached from local and remote finish events. It advances only when MainActivity.sAutoPlay is
     * set.
     */
    private void onFinishedHelper() {
        if (MainActivity.sAutoPlay) {
            playNextItem(false);
        }
    }

    private void playNextItem(boolean playPrevious) {
        // Index 0 is first set to the length so that previous lands on the last item. With 3 items
        // at index 0, previous gives 2, giving item 2; next gives 4, and (4+3)%3 = 1. From -1,
        // next gives 0, giving item 0. From 2, next gives 3, giving item 0, and mCurrentIndex
        // stays 3.
        if (mPlaylist != null && mPlaylist.items != null && mPlaylist.items.length > 0) {
            if (mCurrentIndex == 0) {
                mCurrentIndex = mPlaylist.items.length;
            }
            AolOnPlaylistItem nextItem;
            if (playPrevious) {
                --mCurrentIndex;
                nextItem = mPlaylist.items[(mCurrentIndex + mPlaylist.items.length) % mPlaylist.items.length];
            }
            else {
                ++mCurrentIndex;
                nextItem = mPlaylist.items[(mCurrentIndex + mPlaylist.items.length) % mPlaylist.items.length];
            }

            AolOnVideoFragment aolOnVideoFragment = getAolOnVideoFragment();
            // Only AolOnVideo items are played. For other items the index has still moved, but
            // playback and mVideoAbridge stay unchanged.
            if (aolOnVideoFragment != null && nextItem != null && nextItem instanceof AolOnVideo) {
                AolOnVideo nextVideo = (AolOnVideo)nextItem;
                // The next video takes the playlist id and the page id of the video it replaces,
                // so its start report carries the same context.
                nextVideo.playlistId = mPlaylist.id;
                nextVideo.pageId = mVideoAbridge != null ? mVideoAbridge.pageId : null;
                mVideoAbridge = (AolOnVideo)nextItem;
                mVideoDetail = null;
                if (mVideoAbridge != null) {
                    Utils.fetchVideoDetail(this, mVideoAbridge.id, mVideoAbridge.context);
                }
                metrics.setParamsPair("amc.interactionDetail", "Auto play");
                // Passes false where user-started playback passes true.
                aolOnVideoFragment.playVideo(mVideoAbridge, false, 0);
                initStreamingTag();
            }
        }
    }

    /**
     * Returns null when the container is empty or holds another fragment type.
     */
    private AolOnVideoFragment getAolOnVideoFragment() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.video_layers_fragment);
        if (f != null && f instanceof AolOnVideoFragment) {
            f = (AolOnVideoFragment) f;
        } else {
            f = null;
        }
        return (AolOnVideoFragment) f;
    }

    /**
     * Gets the player through the video fragment, so it is null whenever getAolOnVideoFragment
     * would be.
     */
    private PlayerFragment getPlayerFragment() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.video_layers_fragment);
        PlayerFragment playerFragment = null;

        if (f != null && f instanceof AolOnVideoFragment) {
            AolOnVideoFragment videoFragment = (AolOnVideoFragment) f;
            playerFragment = videoFragment.getPlayerFragment();
        }
        return playerFragment;
    }

    @Override
    protected void onSystemUiVisibilityChanged(boolean visible) {
        // Visible system UI gives the page size. When it is hidden, getRealMetrics gives [0] as
        // width and [1] as height for the whole screen. Either way the hosted fragment is resized.
        if (visible) {
            mVideoViewWidth = Measurement.getPageWidth();
            mVideoViewHeight = Measurement.getPageHeight();
        } else {
            int[] fullScreenDimension = getRealMetrics();
            mVideoViewWidth = fullScreenDimension[0];
            mVideoViewHeight = fullScreenDimension[1];
        }
        AolOnVideoFragment aolOnVideoFragment = getAolOnVideoFragment();
        if (aolOnVideoFragment != null) {
            aolOnVideoFragment.updateSize(mVideoViewWidth, mVideoViewHeight);
        }
    }


    /**
     * Stores the fetched detail, giving it the page id and playlist id of the current video, since
     * these are set on the video inside this screen.
     */
    private BroadcastReceiver mFetchVideoDetailReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mVideoDetail = intent.getParcelableExtra("video");
            if (mVideoDetail != null && mVideoAbridge != null) {
                mVideoDetail.pageId = mVideoAbridge.pageId;
                mVideoDetail.playlistId = mVideoAbridge.playlistId;
            }
        }
    };
}
