/*
 * A single-method callback; a null playlist must be handled, and a non-null one may still hold
 * null items.
 */
package com.garrobex.aolon.sdk.player;

import com.garrobex.aolon.sdk.model.Playlist;

/**
 * Receives the result of a GetFiveMinVideoGroupInfoTask on the main thread; playlist is null when
 * the lookup failed or the group has no videos.
 */
public interface GetFiveMinVideoGroupInfoCallback {
	void onFiveMinVideoGroupInfoReady(Playlist playlist);
}
