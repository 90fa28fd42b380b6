/*
 * Lets tests drive a PlayerFragment as a host app would. onCreate adds the fragment at once into a
 * frame, and each PlayerListener method appends one string to events in call order. showSurface
 * hands the fragment's TextureView a surface by hand. adsOff and the fixed 640 by 360 size are
 * what the player reads back through isAdDisabled, getPlayerWidth and getPlayerHeight.
 */
package com.garrobex.aolon.sdk.player;

import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.garrobex.aolon.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A host app's screen for the player: it holds a PlayerFragment, with its intent's extras as the
 * player's arguments, and writes down every listener call, as "event:videoId".
 */
public class PlayerHostActivity extends FragmentActivity implements PlayerListener {

    public final List<String> events = new ArrayList<>();
    public PlayerFragment player;
    /** A host may turn ads off; each video then plays at once. */
    public boolean adsOff;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        // The frame needs an id of its own because the fragment transaction finds its container by
        // id.
        frame.setId(android.R.id.content + 1);
        setContentView(frame);
        player = new PlayerFragment();
        // With no extras, getExtras returns null and the player gets no arguments; tests pass
        // flags such as DISABLE_SHUTTER as extras.
        player.setArguments(getIntent().getExtras());
        // commitNow makes the fragment's view exist when onCreate returns, which showSurface and
        // the tests' findViewById calls straight after setup rely on.
        getSupportFragmentManager().beginTransaction().add(frame.getId(), player).commitNow();
    }

    /** What the display does once the video view is on screen: it hands it a surface. */
    public void showSurface() {
        TextureView view = (TextureView) player.getView().findViewById(R.id.video_texture_view);
        SurfaceTexture texture = new SurfaceTexture(0);
        view.setSurfaceTexture(texture);
        // setSurfaceTexture alone does not fire onSurfaceTextureAvailable, so the player's
        // listener is called directly, with the same 640 by 360 size the host reports.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 640, 360);
    }

    @Override public void onPlayerFragmentReady() { events.add("ready"); }
    @Override public void onVideoStarted(String videoId, int currentPosition) { events.add("started:" + videoId); }
    @Override public void onVideoPaused(String videoId, int currentPosition) { events.add("paused:" + videoId); }
    @Override public void onVideoFinished(String videoId, int duration) { events.add("finished:" + videoId); }
    @Override public void onAdPaused() { events.add("adPaused"); }
    @Override public void onAdFinished() { events.add("adFinished"); }
    @Override public void onAdStarted() { events.add("adStarted"); }
    @Override public void onExpandScreen() { events.add("expand"); }
    @Override public void onCollapseScreen() { events.add("collapse"); }
    @Override public void onSkipToNext(String videoId, PlayerFragment p, boolean autoFinished) { events.add("next:" + videoId); }
    @Override public void onSkipToPrevious(String videoId, PlayerFragment p, boolean autoFinished) { events.add("previous:" + videoId); }
    @Override public void onShowMediaController() { events.add("show"); }
    @Override public void onHideMediaController() { events.add("hide"); }
    @Override public int getPlayerWidth() { return 640; }
    @Override public int getPlayerHeight() { return 360; }
    @Override public boolean isAdDisabled() { return adsOff; }
}
