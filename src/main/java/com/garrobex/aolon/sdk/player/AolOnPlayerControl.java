/*
 * Adapts an ExoPlayer to the media controller's MediaPlayerControl. Start and pause only toggle
 * play-when-ready, and times come back as int milliseconds with an unknown time mapped to 0.
 * Pausing and seeking in both directions are always allowed.
 */
package com.garrobex.aolon.sdk.player;

import com.google.android.exoplayer.ExoPlayer;

/**
 * Lets the media controller drive the ExoPlayer: playing means the player was asked to play and
 * has not ended. Times are in ms.
 */
public class AolOnPlayerControl implements DefaultMediaController.MediaPlayerControl {

	private final ExoPlayer mExoPlayer;

	public AolOnPlayerControl(ExoPlayer exoPlayer) {
		mExoPlayer = exoPlayer;
	}

	@Override
	public void start() {
		mExoPlayer.setPlayWhenReady(true);
	}

	@Override
	public void pause() {
		mExoPlayer.setPlayWhenReady(false);
	}

	@Override
	public int getDuration() {
		long duration = mExoPlayer.getDuration();
		// An unknown duration reads as 0, which the controller and the progress ticks treat as
		// unknown.
		return duration == ExoPlayer.UNKNOWN_TIME ? 0 : (int) duration;
	}

	@Override
	public int getCurrentPosition() {
		long position = mExoPlayer.getCurrentPosition();
		return position == ExoPlayer.UNKNOWN_TIME ? 0 : (int) position;
	}

	@Override
	public void seekTo(int pos) {
		mExoPlayer.seekTo(pos);
	}

	@Override
	public boolean isPlaying() {
		// A player still set to play-when-ready after reaching the end reports not playing, so the
		// controller sees a finished video as stopped.
		return mExoPlayer.getPlayWhenReady() && mExoPlayer.getPlaybackState() != ExoPlayer.STATE_ENDED;
	}

	@Override
	public int getBufferPercentage() {
		return mExoPlayer.getBufferedPercentage();
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getAudioSessionId() {
		// Always 0; no session id is taken from the player.
		return 0;
	}
}
