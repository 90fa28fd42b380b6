/*
 * Callbacks through which the player reports playback, ad, screen and navigation events to its
 * host, plus queries the host answers about player size and whether ads are disabled.
 */
package com.garrobex.aolon.sdk.player;

public interface PlayerListener {

	void onPlayerFragmentReady();
	void onVideoStarted(String videoId, int currentPosition);
	void onVideoPaused(String videoId, int currentPosition);
	void onVideoFinished(String videoId, int duration);
	void onAdPaused();
	void onAdFinished();
	void onAdStarted();
	void onExpandScreen();
	void onCollapseScreen();
	void onSkipToNext(String videoId, PlayerFragment player, boolean autoFinished);
	void onSkipToPrevious(String videoId, PlayerFragment player, boolean autoFinished);
	void onShowMediaController();
	void onHideMediaController();
	int getPlayerWidth();
	int getPlayerHeight();
	boolean isAdDisabled();
}
