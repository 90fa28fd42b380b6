/*
 * A single-method callback that hands back the video together with an isNewPlayer flag; callers
 * must handle a null video.
 */
package com.garrobex.aolon.sdk.player;

import com.garrobex.aolon.sdk.model.Video;

/**
 * Receives the result of a GetFiveMinVideoInfoTask on the main thread; video is null when the
 * lookup failed or found nothing.
 */
public interface GetFiveMinVideoInfoCallback {
	void onFiveMinVideoInfoReady(Video video, boolean isNewPlayer);
}
