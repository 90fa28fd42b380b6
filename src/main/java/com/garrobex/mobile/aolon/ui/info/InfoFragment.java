/*
 * Shows the details of a single video or show, using data fetched in the background and delivered
 * by local broadcast. The arguments supply either a video id or a show id, and onCreateView starts
 * the matching fetch and shows the spinner. Each receiver stores the result, reports a page view
 * through the host's metrics helper, and rebuilds the content with populateUi. Movies get a fixed
 * movie layout. Anything else gets a generic layout with a collapsible description and up to two
 * horizontal playlist rows, switched by season buttons. The host activity must implement
 * InfoFragmentHostListener and extend BaseActivity, and it is told when the back button pops this
 * screen.
 */
package com.garrobex.mobile.aolon.ui.info;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garrobex.mobile.aolon.R;
import com.garrobex.mobile.aolon.model.AolOnPlaylist;
import com.garrobex.mobile.aolon.model.AolOnPlaylistItem;
import com.garrobex.mobile.aolon.model.AolOnShow;
import com.garrobex.mobile.aolon.model.AolOnVideo;
import com.garrobex.mobile.aolon.ui.BaseActivity;
import com.garrobex.mobile.aolon.ui.widget.MyTextView;
import com.garrobex.mobile.aolon.utils.MetricsHelper;
import com.garrobex.mobile.aolon.utils.Utils;

import java.util.ArrayList;

/**
 * Lifecycle order matters here: onAttach binds the host callback, onCreateView registers the
 * receivers and starts the fetch, onActivityCreated binds metrics and redraws any detail already
 * held, and onDestroyView unregisters the receivers.
 */
public final class InfoFragment extends Fragment {
    /**
     * These view references are replaced each time onCreateView runs, so the receivers and
     * populateUi always work on the current view tree.
     */
    private ImageButton mBackButton;
    private ViewGroup mContainerView;
    private ScrollView mScrollView;
    private ProgressBar mProgressBar;

    /**
     * Set in onAttach to the host activity, and handed to every playlist adapter so that taps in a
     * row can reach the host.
     */
    private InfoFragmentHostListener mCallback;
    /**
     * Taken from the host BaseActivity in onActivityCreated; used for page views, and for
     * season-switch events in the button click handlers.
     */
    private MetricsHelper metrics;

    /**
     * The loaded details live in instance fields, not in the view, so they outlive onDestroyView.
     * When both are set, populateUi takes the title, description and playlists from the video.
     */
    private AolOnVideo mVideoDetail;
    private AolOnShow mShowDetail;
    /**
     * Read from the page_id argument and passed unchanged to each adapter's updateItems call.
     */
    private String mOriginalPageId;

    public static final String INFO_FRAGMENT_TAG = "info_fragment_tag";

    /**
     * Used by the back button, which pops the back stack down to and including the entry with this
     * name.
     */
    public static final String INFO_FRAGMENT_BACK_STACK_NAME = "info_fragment";

    /**
     * Handles the get_video_detail_done broadcast. A parcel with no video extra hides the spinner
     * and changes nothing else, so any previous content stays on screen.
     */
    private BroadcastReceiver mFetchVideoDetailReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The spinner is hidden even when the extra is missing, so a failed fetch does not
            // leave it spinning. The UI then stays empty. The receivers are registered from
            // onCreateView, before the fetch starts, until onDestroyView, so a result that comes
            // while the screen is paused is still shown.
            mProgressBar.setVisibility(View.GONE);
            AolOnVideo video = intent.getParcelableExtra("video");
            if (video != null) {
                mVideoDetail = video;
                // The metrics helper is assigned in onActivityCreated, which runs right after
                // onCreateView, before any result is delivered on the main thread. So metrics is
                // set whenever a result arrives. The page view is sent before the UI is built.
                sendMetricsPageView();
                populateUi();
            }
        }
    };

    /**
     * Works like the video receiver, but for get_show_detail_done and the show extra. A result
     * replaces mShowDetail, while any mVideoDetail already held still takes priority in
     * populateUi.
     */
    private BroadcastReceiver mFetchShowDetailReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            mProgressBar.setVisibility(View.GONE);
            AolOnShow show = intent.getParcelableExtra("show");
            if (show != null) {
                mShowDetail = show;
                sendMetricsPageView();
                populateUi();
            }
        }
    };

    /**
     * Contract the host activity must meet; onAttach rejects any host that does not implement it.
     */
    public interface InfoFragmentHostListener {
        void onLaunchVideoActivityFromInfoView(AolOnVideo video, AolOnPlaylist selectedSeason);

        void onInfoFragmentBackPressed();
    }

    /**
     * The cast fails at attach time, not at the first callback, so a wrong host is found at once;
     * the rethrown exception names the context in its message.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mCallback = (InfoFragmentHostListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement InfoFragmentHostListener");
        }
    }

    /**
     * Builds the fixed parts of the screen, registers both receivers, and starts at most one fetch
     * chosen from the arguments.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_info, container, false);
        mBackButton = (ImageButton) rootView.findViewById(R.id.info_back_button);
        mBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pops every back stack entry down to the one named INFO_FRAGMENT_BACK_STACK_NAME,
                // so this screen is removed even if other entries were pushed above it. The host
                // is notified only after the pop has been requested.
                getActivity().getSupportFragmentManager().popBackStack(
                        INFO_FRAGMENT_BACK_STACK_NAME, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                // mCallback is set in onAttach, so this check only matters if the click arrives
                // with no host bound.
                if (mCallback != null) {
                    mCallback.onInfoFragmentBackPressed();
                }
            }
        });
        mContainerView = (ViewGroup) rootView.findViewById(R.id.info_content_container);
        mScrollView = (ScrollView) rootView.findViewById(R.id.scroll_view);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.info_fragment_loading_indicator);

        // Registration here is paired with unregistration in onDestroyView. The two must stay in
        // step, or a receiver would be registered twice or left registered.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
        lbm.registerReceiver(mFetchVideoDetailReceiver, new IntentFilter(
                "get_video_detail_done"));
        lbm.registerReceiver(mFetchShowDetailReceiver, new IntentFilter(
                "get_show_detail_done"));

        // A video_id key wins over show_id when both are present. With a null or empty id no fetch
        // starts and the spinner stays in whatever state the layout gives it, so the content area
        // stays empty. video_context may be null and is passed on as is.
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("video_id")) {
                String id = args.getString("video_id");
                String context = args.getString("video_context");
                if (!TextUtils.isEmpty(id) && getActivity() != null) {
                    Utils.fetchVideoDetail(getActivity().getApplicationContext(), id, context);
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            } else if (args.containsKey("show_id")) {
                String id = args.getString("show_id");
                if (!TextUtils.isEmpty(id) && getActivity() != null) {
                    Utils.fetchShowDetail(getActivity().getApplicationContext(), id);
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }

            // Read whether or not a fetch started, so the adapters always get the page id that
            // came with the arguments.
            mOriginalPageId = args.getString("page_id");
        }

        return rootView;
    }

    /**
     * metrics must be bound before populateUi could trigger season-switch events, and before any
     * broadcast result is handled.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // The host must extend BaseActivity; any other activity throws ClassCastException here.
        metrics = ((BaseActivity) getActivity()).getMetricsHelper();

        // When the view is rebuilt, for example on returning from the back stack, the detail kept
        // from an earlier fetch is drawn at once. onCreateView has already started a fresh fetch
        // as well, whose result will redraw the screen again.
        if (mVideoDetail != null || mShowDetail != null) {
            populateUi();
        }

        if (mShowDetail == null && mVideoDetail != null && !mVideoDetail.isMovie()
                && !mVideoDetail.isEpisode()) {

        }
    }

    /**
     * Unregistering here pairs with the registration in onCreateView. Results that arrive after
     * this point are dropped, so the receivers never touch views that have been torn down.
     */
    @Override
    public void onDestroyView() {

        super.onDestroyView();
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
        lbm.unregisterReceiver(mFetchVideoDetailReceiver);
        lbm.unregisterReceiver(mFetchShowDetailReceiver);
    }

    /**
     * Picks one screen name, checked in this order: movie, then episode or bonus clip, then show,
     * then any other video. With nothing loaded no page view is sent.
     */
    private void sendMetricsPageView() {
        if (mVideoDetail != null && mVideoDetail.isMovie()) {
            metrics.reportPageView("SCREEN:MovieDetail", false);
        } else if (mVideoDetail != null && (mVideoDetail.isEpisode() || isBonusClip(mVideoDetail))) {
            metrics.reportPageView("SCREEN:EpisodeDetail", false);
        } else if (mShowDetail != null) {
            metrics.reportPageView("SCREEN:ShowDetail", false);
        } else if (mVideoDetail != null) {
            // not sure if this is good assumption
            metrics.reportPageView("SCREEN:VideoDetail", false);
        }
    }

    /**
     * Rebuilds the whole content area from mVideoDetail and mShowDetail. It is safe to call more
     * than once, since it clears the old content first. It must run on the main thread after the
     * view exists, which holds for both the receivers and onActivityCreated.
     */
    private void populateUi() {

        // Scrolls back to the top and drops the old content so a new result does not show mid-page
        // or stack a second layout under the first.
        mScrollView.scrollTo(0, 0);
        mContainerView.removeAllViews();

        final LayoutInflater inflater = LayoutInflater.from(getActivity());

        // Movie info
        if (mVideoDetail != null && mVideoDetail.isMovie()) {

            // With attachToRoot true, inflate returns the root, so movieInfoView is mContainerView
            // itself and the lookups below search the newly added content.
            final View movieInfoView = inflater.inflate(R.layout.movie_info, mContainerView, true);

            TextView tv = (TextView) movieInfoView.findViewById(R.id.movie_title);
            tv.setText(mVideoDetail.title);

            String displayStr;
            ImageView movieRatingImageView = (ImageView) movieInfoView
                    .findViewById(R.id.movie_rating);
            // Matching is by prefix (indexOf equal to 0), so suffixes after the rating code are
            // ignored. An empty or unrecognised rating hides the image, so the previous content's
            // badge never lingers.
            if (!TextUtils.isEmpty(mVideoDetail.movieRating)) {
                // PG-13 must be tested before PG, because a rating starting with PG-13 also starts
                // with PG and would otherwise get the PG badge.
                if (mVideoDetail.movieRating.indexOf("PG-13") == 0) {
                    movieRatingImageView.setImageResource(R.drawable.rating_pg13);
                    movieRatingImageView.setVisibility(View.VISIBLE);
                } else if (mVideoDetail.movieRating.indexOf("PG") == 0) {
                    movieRatingImageView.setImageResource(R.drawable.rating_pg);
                    movieRatingImageView.setVisibility(View.VISIBLE);
                } else if (mVideoDetail.movieRating.indexOf("G") == 0) {
                    movieRatingImageView.setImageResource(R.drawable.rating_g);
                    movieRatingImageView.setVisibility(View.VISIBLE);
                } else if (mVideoDetail.movieRating.indexOf("R") == 0) {
                    movieRatingImageView.setImageResource(R.drawable.rating_r);
                    movieRatingImageView.setVisibility(View.VISIBLE);
                } else if (mVideoDetail.movieRating.indexOf("NC-17") == 0) {
                    movieRatingImageView.setImageResource(R.drawable.rating_nc17);
                    movieRatingImageView.setVisibility(View.VISIBLE);
                } else {
                    movieRatingImageView.setVisibility(View.GONE);
                }
            } else {
                movieRatingImageView.setVisibility(View.GONE);
            }

            // Integer division truncates: a duration of 5430 gives "90 min", and anything under 60
            // gives "0 min".
            displayStr = String.format("%d min", mVideoDetail.duration / 60);
            tv = (TextView) movieInfoView.findViewById(R.id.movie_duration);
            tv.setText(displayStr);

            tv = (TextView) movieInfoView.findViewById(R.id.movie_description);
            tv.setText(mVideoDetail.description);

            // Only the code eng is turned into a display name. Any other value, including null, is
            // shown as is.
            displayStr = TextUtils.equals(mVideoDetail.language, "eng") ? "English"
                    : mVideoDetail.language;
            tv = (TextView) movieInfoView.findViewById(R.id.movie_language);
            tv.setText(displayStr);

            tv = (TextView) movieInfoView.findViewById(R.id.movie_genres);
            tv.setText(mVideoDetail.genres);

            tv = (TextView) movieInfoView.findViewById(R.id.movie_actors);
            tv.setText(mVideoDetail.actors);

            tv = (TextView) movieInfoView.findViewById(R.id.movie_directors);
            tv.setText(mVideoDetail.directors);
        } else {

            // inflate layout
            final View infoView = inflater.inflate(R.layout.generic_info, mContainerView, true);

            // Recycler Views:
            // 1st recycler view is either "Episodes" or "Next Up"
            // 2nd recycler view is "Bonus Videos"
            final RecyclerView recyclerView1 = (RecyclerView) infoView.findViewById(R.id.recycler_view_1);
            // Both rows scroll horizontally through InfoViewPlaylistLayoutManager. They start with
            // no adapter, and one is attached only when a row has items to show.
            recyclerView1.setLayoutManager(new InfoViewPlaylistLayoutManager(getActivity(),
                    LinearLayoutManager.HORIZONTAL, false));
            recyclerView1.setHasFixedSize(true);
            recyclerView1.setItemAnimator(new DefaultItemAnimator());

            final RecyclerView recyclerView2 = (RecyclerView) infoView.findViewById(R.id.recycler_view_2);
            recyclerView2.setLayoutManager(new InfoViewPlaylistLayoutManager(getActivity(),
                    LinearLayoutManager.HORIZONTAL, false));
            recyclerView2.setHasFixedSize(true);
            recyclerView2.setItemAnimator(new DefaultItemAnimator());

            // title, year, description
            TextView tv = (TextView) infoView.findViewById(R.id.title);

            // With neither detail set the title keeps its layout text; the same holds for the
            // description below.
            if (mVideoDetail != null) {
                tv.setText(mVideoDetail.title);
            } else if (mShowDetail != null) {
                tv.setText(mShowDetail.title);
            }

            final MyTextView descriptionView = (MyTextView) infoView.findViewById(R.id.description);
            if (mVideoDetail != null) {
                descriptionView.setText(mVideoDetail.description);
            } else if (mShowDetail != null) {
                // A positive year is put in front of the description in parentheses, so year N
                // gives "(N) " followed by the description. A year of zero or less leaves the
                // description unchanged.
                String desc = mShowDetail.year > 0 ? String.format("(%s) %s",
                        Integer.toString(mShowDetail.year), mShowDetail.description)
                        : mShowDetail.description;
                descriptionView.setText(desc);
            }

            // Collapse/Expand description
            // process collapse/expand after description text showed
            descriptionView.setMaxLinesAfterMeasure(2);
            descriptionView.setListener(new MyTextView.LayoutedTextViewListener() {

                @Override
                public void onOverMaxLine() {
                    // The selected state of the button stands for collapsed. It starts selected
                    // with the expand icon, matching the two-line limit already applied.
                    final ImageButton expandDescriptionButton = (ImageButton) infoView
                            .findViewById(R.id.expand_description_button);
                    expandDescriptionButton.setSelected(true);
                    expandDescriptionButton.setImageResource(R.drawable.info_expand);
                    expandDescriptionButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Each tap flips between all lines with the collapse icon and two
                            // lines with the expand icon; the selected flag records which state
                            // the description is in.
                            if (expandDescriptionButton.isSelected()) {
                                expandDescriptionButton.setSelected(false);
                                expandDescriptionButton.setImageResource(R.drawable.info_collapse);
                                descriptionView.setMaxLines(Integer.MAX_VALUE);
                            } else {
                                expandDescriptionButton.setSelected(true);
                                expandDescriptionButton.setImageResource(R.drawable.info_expand);
                                descriptionView.setMaxLines(2);
                            }
                        }
                    });
                    expandDescriptionButton.setVisibility(View.VISIBLE);

                    // The listener is cleared so the button is set up only once for this layout,
                    // even if the text is measured again after expanding.
                    descriptionView.setListener(null);
                }
            });

            // Recycler view1
            final TextView recyclerViewTitle1 = (TextView) infoView
                    .findViewById(R.id.recycler_view_title_1);
            // Recycler view2
            final TextView recyclerViewTitle2 = (TextView) infoView
                    .findViewById(R.id.recycler_view_title_2);

            // Episodes, shows and bonus clips get the two-row Episodes/Bonus layout; any other
            // video gets a single Next Up row.
            if ((mVideoDetail != null && mVideoDetail.isEpisode()) || mShowDetail != null
                    || (mVideoDetail != null && isBonusClip(mVideoDetail))) {
                final ArrayList<AolOnPlaylist> episodesList = new ArrayList<AolOnPlaylist>();
                final ArrayList<AolOnPlaylist> bonusClipsList = new ArrayList<AolOnPlaylist>();

                AolOnPlaylist[] playlists = null;
                if (mVideoDetail != null) {
                    playlists = mVideoDetail.playlists;
                } else if (mShowDetail != null) {
                    playlists = mShowDetail.playlists;
                }

                // Each playlist goes into at most one list. One that reports both episodes and
                // bonus goes to episodes only, and null entries are skipped, so neither list ever
                // holds null.
                if (playlists != null && playlists.length > 0) {
                    int size = playlists.length;
                    for (int i = 0; i < size; i++) {
                        AolOnPlaylist pl = playlists[i];
                        if (pl != null && pl.isEpisodes()) {
                            episodesList.add(pl);
                        } else if (pl != null && pl.isBonus()) {
                            bonusClipsList.add(pl);
                        }
                    }
                }
                // recycler view for Episodes
                if (episodesList.size() > 0) {
                    // The header, title, season buttons and list are all shown only when at least
                    // one episodes playlist exists.
                    infoView.findViewById(R.id.recycler_view_header_1).setVisibility(View.VISIBLE);

                    recyclerViewTitle1.setText(getActivity().getResources().getString(
                            R.string.info_view_recycler_view_title_episodes));
                    recyclerViewTitle1.setVisibility(View.VISIBLE);

                    ViewGroup seasonTitleContainer = (ViewGroup) infoView
                            .findViewById(R.id.recycler_view_season_title_container_1);
                    // One button per episodes playlist, in list order. The index tag matches the
                    // position in episodesList because that list holds no nulls.
                    int length = episodesList.size();
                    for (int i = 0; i < length; i++) {
                        AolOnPlaylist pl = episodesList.get(i);
                        if (pl != null) {
                            TextView epiSeasonTitleButton = (TextView) inflater.inflate(
                                    R.layout.info_view_season_button, seasonTitleContainer, false);
                            // The label is built from the season number alone, so season 3 reads
                            // "Season" followed by 3.
                            epiSeasonTitleButton.setText("Season"
                                    + Integer.toString(pl.seasonNumber));

                            // The index tag lets the shared click handler find the playlist, and
                            // the season number tag feeds the metrics parameter.
                            epiSeasonTitleButton.setTag(R.id.epi_season_button_tag_index, new Integer(i));
                            epiSeasonTitleButton.setTag(R.id.epi_season_button_tag_seasonNumber,
                                    Integer.toString(pl.seasonNumber));

                            // The first button starts selected, matching the adapter below, which
                            // is loaded with episodesList.get(0).
                            if (i == 0) {
                                epiSeasonTitleButton.setSelected(true);
                            } else {
                                epiSeasonTitleButton.setSelected(false);
                            }

                            epiSeasonTitleButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Clearing every sibling before selecting the tapped one keeps
                                    // exactly one season button selected in the container.
                                    ViewGroup parent = (ViewGroup) v.getParent();
                                    int length = parent.getChildCount();
                                    for (int i = 0; i < length; i++) {
                                        parent.getChildAt(i).setSelected(false);
                                    }
                                    v.setSelected(true);

                                    Object tagIndex = v.getTag(R.id.epi_season_button_tag_index);
                                    Object tagSeasonNumber = v
                                            .getTag(R.id.epi_season_button_tag_seasonNumber);

                                    // Swaps the row's items to the chosen playlist on the adapter
                                    // already attached, so no new adapter is built on a season
                                    // switch.
                                    if (tagIndex != null && tagIndex instanceof Integer) {
                                        InfoViewPlaylistAdapter adapter = (InfoViewPlaylistAdapter) recyclerView1
                                                .getAdapter();
                                        adapter.updateItems(
                                                episodesList.get(((Integer) tagIndex).intValue()),
                                                mOriginalPageId);
                                    }

                                    // The season number is stored as a parameter before the event
                                    // is reported, so it goes out with the event. For a season
                                    // number of 2 the value is the string 2.
                                    if (tagSeasonNumber != null) {
                                        metrics.setParamsPair(
                                                "amc.traffic7",
                                                tagSeasonNumber + "");
                                    }
                                    metrics.reportEvent("EVENT:SwitchSeason", true);
                                }
                            });
                            seasonTitleContainer.addView(epiSeasonTitleButton);
                        }
                    }
                    seasonTitleContainer.setVisibility(View.VISIBLE);

                    // The adapter is created empty (null items) and filled right away with the
                    // first playlist, the one whose button is preselected.
                    InfoViewPlaylistAdapter recyclerViewAdapter1 = new InfoViewPlaylistAdapter(
                            getActivity().getApplicationContext(), null, mCallback);
                    recyclerView1.setAdapter(recyclerViewAdapter1);
                    ((InfoViewPlaylistAdapter) recyclerView1.getAdapter()).updateItems(
                            episodesList.get(0), mOriginalPageId);
                    recyclerView1.setVisibility(View.VISIBLE);
                } else {
                    // hide episodes recycler view
                    recyclerViewTitle1.setVisibility(View.GONE);
                    recyclerView1.setVisibility(View.GONE);
                }

                // recycler view for Bonus Videos
                if (bonusClipsList.size() > 0) {
                    // Mirrors the episodes row for bonus playlists, with its own container, tags
                    // and adapter, so season switches in one row never affect the other.
                    infoView.findViewById(R.id.recycler_view_header_2).setVisibility(View.VISIBLE);

                    recyclerViewTitle2.setText(getActivity().getResources().getString(
                            R.string.info_view_recycler_view_title_bonus));
                    recyclerViewTitle2.setVisibility(View.VISIBLE);

                    ViewGroup bonusSeasonTitleContainer = (ViewGroup) infoView
                            .findViewById(R.id.recycler_view_season_title_container_2);
                    int length = bonusClipsList.size();
                    for (int i = 0; i < length; i++) {
                        AolOnPlaylist pl = bonusClipsList.get(i);
                        if (pl != null) {
                            TextView bonusSeasonTitleButton = (TextView) inflater.inflate(
                                    R.layout.info_view_season_button, bonusSeasonTitleContainer,
                                    false);
                            // A bonus playlist with season number 0 or less is labelled with its
                            // name instead of a season.
                            if (pl.seasonNumber > 0) {
                                bonusSeasonTitleButton.setText("Season"
                                        + Integer.toString(pl.seasonNumber));
                            } else {
                                bonusSeasonTitleButton.setText(pl.name);
                            }

                            bonusSeasonTitleButton.setTag(R.id.bonus_season_button_tag_index,
                                    new Integer(i));
                            bonusSeasonTitleButton.setTag(R.id.bonus_season_button_tag_seasonNumber,
                                    Integer.toString(pl.seasonNumber));
                            if (i == 0) {
                                bonusSeasonTitleButton.setSelected(true);
                            } else {
                                bonusSeasonTitleButton.setSelected(false);
                            }

                            bonusSeasonTitleButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    ViewGroup parent = (ViewGroup) v.getParent();
                                    int length = parent.getChildCount();
                                    for (int i = 0; i < length; i++) {
                                        parent.getChildAt(i).setSelected(false);
                                    }
                                    v.setSelected(true);

                                    Object tagIndex = v.getTag(R.id.bonus_season_button_tag_index);
                                    Object tagSeasonNumber = v
                                            .getTag(R.id.bonus_season_button_tag_seasonNumber);

                                    if (tagIndex != null && tagIndex instanceof Integer) {
                                        InfoViewPlaylistAdapter adapter = (InfoViewPlaylistAdapter) recyclerView2
                                                .getAdapter();
                                        adapter.updateItems(
                                                bonusClipsList.get(((Integer) tagIndex).intValue()),
                                                mOriginalPageId);
                                    }

                                    if (tagSeasonNumber != null) {
                                        metrics.setParamsPair(
                                                "amc.traffic7",
                                                tagSeasonNumber + "");
                                    }
                                    metrics.reportEvent("EVENT:SwitchSeason", true);
                                }
                            });
                            bonusSeasonTitleContainer.addView(bonusSeasonTitleButton);
                        }
                    }
                    bonusSeasonTitleContainer.setVisibility(View.VISIBLE);

                    InfoViewPlaylistAdapter recyclerViewAdapter2 = new InfoViewPlaylistAdapter(
                            getActivity(), null, mCallback);
                    recyclerView2.setAdapter(recyclerViewAdapter2);
                    ((InfoViewPlaylistAdapter) recyclerView2.getAdapter()).updateItems(
                            bonusClipsList.get(0), mOriginalPageId);
                    recyclerView2.setVisibility(View.VISIBLE);
                } else {
                    // hide bnous recycler view
                    recyclerViewTitle2.setVisibility(View.GONE);
                    recyclerView2.setVisibility(View.GONE);
                }
            } else {
                // The first header is made visible here before it is known whether any Next Up
                // items exist; only the title and list are hidden when none are found.
                infoView.findViewById(R.id.recycler_view_header_1).setVisibility(View.VISIBLE);
                // single recycler view
                AolOnPlaylist nextUpList = null;

                AolOnPlaylist[] playlists = null;
                if (mVideoDetail != null) {
                    playlists = mVideoDetail.playlists;
                } else if (mShowDetail != null) {
                    playlists = mShowDetail.playlists;
                }

                if (playlists != null && playlists.length > 0) {
                    int size = playlists.length;
                    for (int i = 0; i < size; i++) {
                        AolOnPlaylist pl = playlists[i];
                        // Only the first Next Up playlist is used; the loop stops at it.
                        if (pl != null && pl.isNextUp()) {
                            nextUpList = pl;
                            break;
                        }
                    }
                }

                // A Next Up playlist with null or zero items counts as absent, so an empty row is
                // never shown.
                if (nextUpList != null && nextUpList.items != null && nextUpList.items.length > 0) {
                    recyclerViewTitle1.setText(getActivity().getResources().getString(
                            R.string.info_view_recycler_view_title_nextup));
                    recyclerViewTitle1.setVisibility(View.VISIBLE);

                    InfoViewPlaylistAdapter recyclerViewAdapter1 = new InfoViewPlaylistAdapter(
                            getActivity(), null, mCallback);
                    recyclerView1.setAdapter(recyclerViewAdapter1);
                    ((InfoViewPlaylistAdapter) recyclerView1.getAdapter()).updateItems(nextUpList,
                            mOriginalPageId);
                    recyclerView1.setVisibility(View.VISIBLE);
                } else {
                    // hide the view
                    recyclerViewTitle1.setVisibility(View.GONE);
                    recyclerView1.setVisibility(View.GONE);
                }

                // hide bnous recycler view
                recyclerViewTitle2.setVisibility(View.GONE);
                recyclerView2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the video's own id matches the id of an item in one of its bonus playlists.
     * For a video whose id is v and whose bonus playlist holds items with ids a and v, the second
     * item matches and the result is true.
     */
    private boolean isBonusClip(AolOnVideo video) {
        if (video != null && video.playlists != null && video.playlists.length > 0) {
            for (AolOnPlaylist pl : video.playlists) {
                if (pl != null && pl.isBonus()) {

                    if (pl.items != null && pl.items.length > 0) {
                        for (AolOnPlaylistItem item : pl.items) {
                            // A video with an empty or null id never counts as a bonus clip, even
                            // against items with empty ids.
                            if (!TextUtils.isEmpty(video.id)
                                    && TextUtils.equals(video.id, item.id)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }
}
