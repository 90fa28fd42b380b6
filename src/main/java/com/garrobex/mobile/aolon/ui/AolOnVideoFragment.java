/*
 * Hosts the video player with a top bar of actions (info, favorite, share, cast route, back) and a
 * fading bottom title, and sends playback either to the embedded PlayerFragment or to a connected
 * Cast receiver. Callers pass a video to playSingleVideo or playVideo. Without a Cast session it
 * goes straight to the player. During a session a detail fetch is started instead, and the
 * full-playlist broadcast receiver builds a Cast queue and opens the cast controller activity. The
 * current video is kept in one field that the button handlers, receivers and cast code all share,
 * and its favorited flag is kept in step with clicks and broadcasts. The receivers listen only
 * between onResume and onPause.
 */
package com.garrobex.mobile.aolon.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.MediaRouteButton;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garrobex.aolon.sdk.player.PlayerFragment;
import com.garrobex.mobile.aolon.R;
import com.garrobex.mobile.aolon.api.AolOnApiService;
import com.garrobex.mobile.aolon.api.VideosApi;
import com.garrobex.mobile.aolon.model.AolOnPlaylistItem;
import com.garrobex.mobile.aolon.model.AolOnVideo;
import com.garrobex.mobile.aolon.ui.chromecast.CustomVideoCastControllerActivity;
import com.garrobex.mobile.aolon.ui.info.InfoFragment;
import com.garrobex.mobile.aolon.utils.MetricsHelper;
import com.garrobex.mobile.aolon.utils.Utils;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.common.images.WebImage;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AolOnVideoFragment extends Fragment {

    /**
     * Request code for the cast controller activity. The activity is started through the hosting
     * activity, so that activity's onActivityResult receives the result under this code.
     */
    static final int PLAY_CHROME_CAST_REQUEST = 101;

    private ViewGroup mBottomVideoTitleContainerView;
    private TextView mBottomVideoTitleView;
    private TextView mTopBarVideoTitleView;
    private View mVideoTopBar;
    private ImageButton mInfoButton;
    private ImageButton mFavoriteButton;
    private ImageButton mShareButton;
    private MediaRouteButton mMediaRouteButton;
    private ImageButton mBackButton;

    private PlayerFragment mPlayerFragment;
    /**
     * Bound to the thread that constructs the fragment; it only schedules and cancels the delayed
     * dismissal of the bottom title.
     */
    private Handler mHandler = new Handler();

    private boolean mIsExpanded;
    /**
     * When true, the next remote play starts at the local player's current position.
     * playVideoRemotely clears it after each use, so it must be set again before every hand-off
     * that should resume.
     */
    private boolean mIsResume;
    /**
     * Latest fade-out animator, kept so that showBottomVideoTitle can cancel a fade that is still
     * running.
     */
    private ValueAnimator mHideBottomVideoTitleAnimator;

    /**
     * Posted 10000 ms after the title finishes fading in, and removed when the title is shown
     * again or finishes hiding, so only one dismissal is pending at a time.
     */
    private Runnable mDismissBottomVideoTitleRunnable = new Runnable() {
        @Override
        public void run() {
            hideBottomVideoTitle();
        }
    };

    private View mSnackbarHolder;
    /**
     * Video currently on screen, replaced by each playVideo call with a non-null video. Its
     * favorited flag is changed in place by the favorite button and by both favorite-related
     * receivers.
     */
    private AolOnVideo mVideoAbridge;

    private MetricsHelper metrics;
    /**
     * Size from the last updateSize call, used to request a Cast thumbnail of matching dimensions;
     * both stay zero until updateSize runs.
     */
    private int mWidth;
    private int mHeight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is passed only for layout parameters; the fragment framework attaches the
        // view itself, hence false.
        final View rootView = inflater.inflate(R.layout.fragment_aol_on_video, container, false);
        mSnackbarHolder = rootView.findViewById(R.id.snackbar_holder);
        mVideoTopBar = rootView.findViewById(R.id.video_top_bar);
        mTopBarVideoTitleView = (TextView) rootView.findViewById(R.id.top_bar_video_title);

        mInfoButton = (ImageButton) rootView.findViewById(R.id.info_button);
        mInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens only when a video with a non-empty id is set. InfoFragment is added over
                // the activity's info container and placed on the back stack, so Back pops it
                // instead of leaving the screen.
                if (getActivity() != null && mVideoAbridge != null && !TextUtils.isEmpty(mVideoAbridge.id)) {
                    metrics.reportEvent("EVENT:InfoButtonTapped", true);
                    InfoFragment infoFragment = new InfoFragment();
                    Bundle args = new Bundle();
                    args.putString("video_id", mVideoAbridge.id);
                    args.putString("video_context", mVideoAbridge.context);
                    args.putString("page_id", mVideoAbridge.pageId);
                    infoFragment.setArguments(args);
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                            .beginTransaction();
                    transaction.add(R.id.info_fragment_container, infoFragment, "info_fragment_tag");
                    transaction.addToBackStack("info_fragment");
                    transaction.commit();
                }
            }
        });

        mShareButton = (ImageButton) rootView.findViewById(R.id.share_button);
        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share intent carries only the link and a subject built from the title; the
                // system picks the target app.
                if (getActivity() == null || mVideoAbridge == null || TextUtils.isEmpty(mVideoAbridge.shareUrl)) {
                    return;
                }
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, mVideoAbridge.shareUrl);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "From AOL On - " + mVideoAbridge.title);
                sendIntent.setType("text/plain");
                getActivity().startActivityForResult(sendIntent, 4);
                metrics.reportEvent("EVENT:ShareVideo", true);
            }
        });

        mFavoriteButton = (ImageButton) rootView.findViewById(R.id.favorite_button);
        mFavoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null && mVideoAbridge != null && !TextUtils.isEmpty(mVideoAbridge.id)) {
                    // The stored favorite is updated first, then the in-memory flag is flipped,
                    // then the icon is redrawn from that flag, so the icon follows the new state.
                    if (mVideoAbridge.favorited) {
                        Utils.deleteFavoriteVideo(getActivity(), mVideoAbridge.id);
                        mVideoAbridge.favorited = false;
                        metrics.reportEvent("EVENT:RemoveFromMyWatchList", true);
                    } else {
                        Utils.addFavoriteVideo(getActivity(), mVideoAbridge.id);
                        mVideoAbridge.favorited = true;
                        metrics.reportEvent("EVENT:AddToMyWatchList", true);
                    }
                    updateFavoriteButton();
                }
            }
        });

        mBottomVideoTitleContainerView = (ViewGroup) rootView.findViewById(R.id.bottom_video_title_container);
        mBottomVideoTitleView = (TextView) rootView.findViewById(R.id.bottom_video_title);

        mMediaRouteButton = (MediaRouteButton)rootView.findViewById(R.id.media_route_button2);

        mBackButton = (ImageButton) rootView.findViewById(R.id.back_button);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the whole hosting activity, not only this fragment.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        // The route button is handed to the Cast manager, which manages the device selection shown
        // through it.
        VideoCastManager castManager = VideoCastManager.getInstance();
        castManager.addMediaRouterButton(mMediaRouteButton);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The hosting activity must be a BaseActivity or this cast throws. Until this runs,
        // metrics is null, so the click handlers depend on it having happened.
        metrics = ((BaseActivity) getActivity()).getMetricsHelper();

        // After recreation the child fragment manager already holds the player under this tag.
        // Reusing it avoids stacking a second player in the same container.
        Fragment centerVideoPlayerFragment = getChildFragmentManager().findFragmentByTag("center_video_player_fragment");
        if (centerVideoPlayerFragment == null) {
            mPlayerFragment = new PlayerFragment();
            getChildFragmentManager().beginTransaction()
                    .add(R.id.player_fragment_container, mPlayerFragment, "center_video_player_fragment")
                    .commit();
        } else {
            mPlayerFragment = (PlayerFragment) centerVideoPlayerFragment;
        }
    }

    @Override
    public void onResume() {
        // Registered before super.onResume and removed in onPause, so detail and favorite results
        // are handled only while the fragment is resumed.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
        lbm.registerReceiver(mFetchVideoDetailReceiver, new IntentFilter("get_video_detail_done"));
        lbm.registerReceiver(mFetchVideoDetailFullPlaylistReceiver,
                new IntentFilter("get_video_detail_full_playlist_done"));
        lbm.registerReceiver(mFavoriteChangeReceiver, new IntentFilter("video_favorited_updated"));
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
        lbm.unregisterReceiver(mFetchVideoDetailReceiver);
        lbm.unregisterReceiver(mFetchVideoDetailFullPlaylistReceiver);
        lbm.unregisterReceiver(mFavoriteChangeReceiver);
    }

    public PlayerFragment getPlayerFragment() {
        return mPlayerFragment;
    }

    public void showTopBar() {
        if (mVideoTopBar != null) {
            mVideoTopBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideTopBar() {
        if (mVideoTopBar != null) {
            mVideoTopBar.setVisibility(View.GONE);
        }
    }

    public void showBottomVideoTitle() {
        // A fade-out still running is cancelled first, so its end cannot hide this title again.
        if (mHideBottomVideoTitleAnimator != null) {
            mHideBottomVideoTitleAnimator.cancel();
        }
        // The fade-in starts fully transparent. Any pending dismissal is removed so that the
        // 10-second countdown restarts after this fade.
        mBottomVideoTitleContainerView.setAlpha(0);
        mBottomVideoTitleContainerView.setVisibility(View.VISIBLE);
        mHandler.removeCallbacks(mDismissBottomVideoTitleRunnable);
        // The 0–100 integers only drive the clock. Alpha comes from the animated fraction and runs
        // from 0 to 1 over 500 ms.
        ValueAnimator anim = ValueAnimator.ofInt(0, 100);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float fraction = animator.getAnimatedFraction();
                mBottomVideoTitleContainerView.setAlpha(fraction);
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                onAnimationDone();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                onAnimationDone();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {}

            // Both ending and cancelling land here, so the title is forced to full opacity and the
            // dismissal is scheduled 10000 ms later either way.
            private void onAnimationDone() {
                mBottomVideoTitleContainerView.setAlpha(1);
                mHandler.postDelayed(mDismissBottomVideoTitleRunnable, 10000);
            }
        });
        anim.setDuration(500);
        anim.start();
    }

    public void hideBottomVideoTitle() {
        // The fade always starts from full opacity, whatever alpha a fade-in in progress had
        // reached.
        mBottomVideoTitleContainerView.setAlpha(1);
        ValueAnimator anim = ValueAnimator.ofInt(0, 100);
        // Stored before start so that a show call during the fade can cancel it. Cancelling runs
        // onAnimationDone synchronously, which is why the show method cancels before it sets the
        // view visible.
        mHideBottomVideoTitleAnimator = anim;
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float fraction = animator.getAnimatedFraction();
                mBottomVideoTitleContainerView.setAlpha(1 - fraction);
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                onAnimationDone();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                onAnimationDone();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {}

            // Finished or cancelled, the container ends GONE with no dismissal left pending.
            private void onAnimationDone() {
                mBottomVideoTitleContainerView.setVisibility(View.GONE);
                mHandler.removeCallbacks(mDismissBottomVideoTitleRunnable);
            }
        });
        anim.setDuration(500);
        anim.start();
    }

    public void showCastButton() {
        if (mMediaRouteButton != null) {
            mMediaRouteButton.setVisibility(View.VISIBLE);
        }
    }

    public void hideCastButton() {
        if (mMediaRouteButton != null) {
            mMediaRouteButton.setVisibility(View.GONE);
        }
    }

    public void showBackButton() {
        if (mBackButton != null) {
            mBackButton.setVisibility(View.VISIBLE);
        }
    }

    public void showSnackBarMessage(int strResId) {
        // The snackbar anchors on the holder view. Its text is centred by looking up the support
        // library's snackbar text view after show.
        Snackbar snackbar = Snackbar.make(mSnackbarHolder, strResId, Snackbar.LENGTH_SHORT);
        snackbar.show();
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Local controls are hidden while the video plays on the receiver; the top bar is set GONE
     * just as hideTopBar does.
     */
    public void stopPlayVideoRemotely() {
        if (mVideoTopBar != null) {
            mVideoTopBar.setVisibility(View.GONE);
        }
        if (mPlayerFragment != null) {
            mPlayerFragment.hideMediaController();
        }
    }

    /**
     * This and the public playVideo differ only in the group position passed to the player: single
     * here, middle there.
     */
    public void playSingleVideo(AolOnVideo videoAbridge, boolean isNewPlayer, int position) {
        playVideo(videoAbridge, isNewPlayer, position, PlayerFragment.VideoPositionInVideoGroup.VIDEO_POSITION_SINGLE);
    }

    public void playVideo(AolOnVideo videoAbridge, boolean isNewPlayer, int position) {
        playVideo(videoAbridge, isNewPlayer, position, PlayerFragment.VideoPositionInVideoGroup.VIDEO_POSITION_MIDDLE);
    }

    /**
     * The video and both titles are updated before the branch, so the UI shows the new video
     * whether it plays locally or remotely. When casting, nothing plays here: a full-playlist
     * detail fetch is started, and remote play begins in mFetchVideoDetailFullPlaylistReceiver. A
     * null video leaves everything unchanged.
     */
    private void playVideo(AolOnVideo videoAbridge, boolean isNewPlayer, int position,
                           PlayerFragment.VideoPositionInVideoGroup vPositionInGroup) {
        if (videoAbridge != null) {
            mVideoAbridge = videoAbridge;
            if (mFavoriteButton != null) {
                if (mVideoAbridge.favorited) {
                    mFavoriteButton.setImageResource(R.drawable.minus_button);
                } else {
                    mFavoriteButton.setImageResource(R.drawable.plus_button);
                }
            }

            // Top bar text is the title followed by the formatted duration in parentheses; the
            // bottom title shows the title alone.
            mTopBarVideoTitleView.setText(String.format("%s (%s)", mVideoAbridge.title,
                    Utils.formatDuration(mVideoAbridge.duration)));
            mBottomVideoTitleView.setText(mVideoAbridge.title);

            if (isCasting()) {
                if (!TextUtils.isEmpty(mVideoAbridge.id)) {
                    if (getActivity() != null) {
                        Utils.fetchVideoDetailFullPlaylists(getActivity().getApplicationContext(),
                                mVideoAbridge.id, mVideoAbridge.context);
                    }
                }
            } else {
                if (mPlayerFragment != null && !TextUtils.isEmpty(mVideoAbridge.id)) {
                    // Movies and episodes start from their cached offset instead of the given position
                    if (mVideoAbridge.isMovie() || mVideoAbridge.isEpisode()) {
                        // The cached offset is multiplied by 1000 to match the millisecond
                        // position, so an offset of 42 becomes 42000. The caller's position is
                        // discarded for these types.
                        position = Utils.getCacheVideoOffset(mVideoAbridge.id) * 1000;
                    }
                    mPlayerFragment.playVideoWithId(mVideoAbridge.id, isNewPlayer, position, vPositionInGroup);
                }
            }
        }
    }

    public void setIsExpanded(boolean isExpanded) {
        mIsExpanded = isExpanded;
    }

    public void setIsResume(boolean isResume) {
        mIsResume = isResume;
    }

    private BroadcastReceiver mFetchVideoDetailFullPlaylistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Remote play happens only if a session is still connected when the result arrives. A
            // result with no video, or one that comes after the session has ended, is ignored.
            AolOnVideo videoDetail = intent.getParcelableExtra("video");
            if (videoDetail != null) {
                if (isCasting()) {
                    playVideoRemotely(videoDetail);
                }
            }
        }
    };

    private BroadcastReceiver mFetchVideoDetailReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The favorited flag and icon change only when the fetched value differs. The share
            // button's visibility follows whether the current video has a share URL.
            AolOnVideo videoDetail = intent.getParcelableExtra("video");
            if (videoDetail != null) {
                if (mVideoAbridge != null && videoDetail.favorited != mVideoAbridge.favorited) {
                    mVideoAbridge.favorited = videoDetail.favorited;
                    updateFavoriteButton();
                }
                if (mVideoAbridge != null && mShareButton != null) {
                    mShareButton.setVisibility(TextUtils.isEmpty(mVideoAbridge.shareUrl)
                            ? View.GONE : View.VISIBLE);
                }
            }
        }
    };

    private BroadcastReceiver mFavoriteChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras default to false. Only a broadcast whose id equals the current
            // video's id, compared null-safely, changes anything.
            String videoId = intent.getStringExtra("video_id");
            boolean isFavorited = intent.getBooleanExtra("favorited", false);
            boolean isSucceeded = intent.getBooleanExtra("succeeded", false);
            if (mVideoAbridge != null && TextUtils.equals(videoId, mVideoAbridge.id)) {
                // The flag and icon follow the broadcast even on failure. The confirmation message
                // and the service update run only when it reports success.
                mVideoAbridge.favorited = isFavorited;
                updateFavoriteButton();
                if (isSucceeded) {
                    showSnackBarMessage(isFavorited ? R.string.add_favorite_video_message :
                            R.string.delete_favorite_video_message);
                    // The stored playlist rows of this video follow the change.
                    context.startService(new Intent(context, AolOnApiService.class)
                            .setAction(AolOnApiService.ACTION_UPDATE_VIDEO_DETAIL).putExtra("video", mVideoAbridge));
                }
            }
        }
    };

    /**
     * Minus icon when favorited, plus icon otherwise; with no video or before the view exists,
     * nothing happens.
     */
    private void updateFavoriteButton() {
        if (mVideoAbridge != null && mFavoriteButton != null) {
            if (mVideoAbridge.favorited) {
                mFavoriteButton.setImageResource(R.drawable.minus_button);
            } else {
                mFavoriteButton.setImageResource(R.drawable.plus_button);
            }
        }
    }

    /**
     * The stored size is used later for Cast thumbnails, and the player is asked to re-lay itself
     * out.
     */
    public void updateSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        if (mPlayerFragment != null) {
            mPlayerFragment.updateSize();
        }
    }

    /**
     * Casting means a Cast manager instance exists and reports a connected session; if there is no
     * instance, this counts as not casting.
     */
    private boolean isCasting(){
        VideoCastManager castManager = VideoCastManager.getInstance();
        if (castManager != null && castManager.isConnected()) {
            return true;
        }
        return false;
    }

    private void playVideoRemotely(AolOnVideo video) {
        VideoCastManager castManager = VideoCastManager.getInstance();
        if (getActivity() == null || mPlayerFragment == null || video == null || castManager == null) {
            return;
        }

        // Local playback is paused before the hand-off and stays paused even if building the
        // remote media fails below.
        mPlayerFragment.pauseVideo();
        try {
            int remoteStartPosition;
            // Milliseconds. With the resume flag set, the receiver continues where the local
            // player is; otherwise it starts at 0.
            if (mIsResume) {
                remoteStartPosition = mPlayerFragment.getCurrentPosition();
            } else {
                remoteStartPosition = 0;
            }
            setIsResume(false);

            MediaInfo videoMediaInfo = getMediaInfo(video);

            // A queue is built only when the first playlist has items. Otherwise just this video
            // is loaded, with no queue.
            if ((video.playlists != null) &&
                    (video.playlists.length > 0) &&
                    (video.playlists[0] != null) &&
                    (video.playlists[0].items != null) &&
                    (video.playlists[0].items.length > 0)) {

                List <MediaQueueItem> queueList = new ArrayList<>();
                // The requested video is queued first only when it has media; else the queue
                // starts with the next playable item.
                if (videoMediaInfo != null) {
                    MediaQueueItem firstItem = new MediaQueueItem.Builder(videoMediaInfo)
                            .setAutoplay(true)
                            .setPreloadTime(20.0)
                            .setStartTime(remoteStartPosition/1000).build();
                    queueList.add(firstItem);
                }

                for (int i=0; i < video.playlists[0].items.length; i++) {
                    AolOnPlaylistItem item = video.playlists[0].items[i];
                    // Non-video items are skipped, and so is the requested video itself, so it
                    // appears once at the head of the queue.
                    if ((item instanceof AolOnVideo) && !TextUtils.equals(item.id, video.id)) {
                        MediaInfo mediaInfo = getMediaInfo((AolOnVideo)item);
                        if(mediaInfo != null) {
                            MediaQueueItem queueItem = new MediaQueueItem.Builder(mediaInfo)
                                    .setAutoplay(true)
                                    .setPreloadTime(20.0).build();
                            queueList.add(queueItem);
                            // The cap counts the requested video too, when queued, so at most
                            // nine other playlist items follow it.
                            if (queueList.size() >= 10) break;
                        }
                    }
                }

                MediaQueueItem[] newItemArray =
                        com.google.android.libraries.cast.companionlibrary.utils.Utils.rebuildQueue(queueList);
                // Start index 0 plays the queue from its first item, the requested video when it
                // is queued. The queue stops after the last item instead of repeating.
                castManager.queueLoad(newItemArray, 0, MediaStatus.REPEAT_MODE_REPEAT_OFF, null);
            } else {
                // With no usable playlist, the single media autoplays from the millisecond start
                // position. A video without a playable URL loads nothing.
                if (videoMediaInfo != null) castManager.loadMedia(videoMediaInfo, true, remoteStartPosition);
            }

            // The controller activity gets the media as a bundle plus the start point, and the
            // favorite state and id of the current video. Its result returns to the hosting
            // activity under PLAY_CHROME_CAST_REQUEST.
            Intent intent = new Intent(getContext(), CustomVideoCastControllerActivity.class);
            intent.putExtra("media",
                    com.google.android.libraries.cast.companionlibrary.utils.Utils.mediaInfoToBundle(videoMediaInfo));
            intent.putExtra("startPoint", remoteStartPosition);
            intent.putExtra("shouldStart", true);
            intent.putExtra("favorited", mVideoAbridge.favorited);
            intent.putExtra("video_id", mVideoAbridge.id);
            getActivity().startActivityForResult(intent, PLAY_CHROME_CAST_REQUEST);

        } catch (IllegalArgumentException ex) {
            // Failures, including a JSONException from getMediaInfo, are logged and end the
            // hand-off without starting the controller.
            Log.e("AolOnVideoFragment", "IllegalArgumentException: " + ex.getMessage());
        } catch (Exception ex) {
            Log.e("AolOnVideoFragment", "Exception: " + ex.getMessage());
        }
    }

    /**
     * Builds a Cast media description: the title as metadata, custom JSON with the description, id
     * and favorite flag, a thumbnail sized from mWidth and mHeight, and an optional subtitle track
     * from the first subtitle entry's first type. The HLS master playlist is preferred; if it is
     * empty, the MP4 rendition URL is used. Returns null when neither URL is present, and callers
     * then skip the video.
     */
    private MediaInfo getMediaInfo(AolOnVideo video) throws JSONException {
        MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, video.title);
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("description", video.description);
        jsonObj.put("videoId", video.id);
        jsonObj.put("isFavorite", video.favorited);

        // Before updateSize runs, both dimensions are zero when the thumbnail URL is requested.
        String imageUrl = VideosApi.getImageUrl(video.id, mWidth, mHeight);
        if (!TextUtils.isEmpty(imageUrl)) {
            mediaMetadata.addImage(new WebImage(Uri.parse(imageUrl)));
            mediaMetadata.addImage(new WebImage(Uri.parse(imageUrl)));
        }

        MediaInfo mediaInfo = null;
        ArrayList<MediaTrack> tracks = new ArrayList<>();
        if (video.subtitles != null
                && video.subtitles.length > 0
                && video.subtitles[0].types != null
                && video.subtitles[0].types.length > 0) {
            // Track id 2 is the id this text track has on the receiver. Only the first subtitle
            // entry and its first type are used.
            MediaTrack subtitleTrack =
                    new MediaTrack.Builder(2, MediaTrack.TYPE_TEXT)
                            .setName("English Subtitle")
                            .setSubtype(MediaTrack.SUBTYPE_SUBTITLES)
                            .setContentId(video.subtitles[0].types[0].url)
                            .setLanguage(video.subtitles[0].locale)
                            .build();
            tracks.add(subtitleTrack);
        }
        // A non-empty master playlist wins, with the HLS content type; the MP4 path is tried only
        // otherwise.
        if (!TextUtils.isEmpty(video.videoMasterPlaylist)) {
            mediaInfo = new MediaInfo.Builder(video.videoMasterPlaylist)
                    .setContentType("application/x-mpegURL")
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setMetadata(mediaMetadata)
                    .setMediaTracks(tracks)
                    .setCustomData(jsonObj).build();

        } else {
            // Needs an attached activity. playVideoRemotely checks getActivity before calling
            // this, including for each playlist item.
            String mp4renditionUrl = video.getRenditionUrl(getActivity().getApplicationContext());
            if (!TextUtils.isEmpty(mp4renditionUrl)) {
                mediaInfo = new MediaInfo.Builder(mp4renditionUrl)
                        .setContentType("video/mp4")
                        .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                        .setMetadata(mediaMetadata)
                        .setMediaTracks(tracks)
                        .setCustomData(jsonObj).build();
            }
        }

        return mediaInfo;
    }
}
