/*
 * Runs network work off the main thread for one intent action at a time and reports each outcome
 * as a local broadcast carrying a "succeeded" flag. Each action reads its inputs from intent
 * extras and calls a static API helper. Page and playlist fetches write their results into the
 * app's content provider, replacing old rows only when the fetch returned data. The OAuth2 action
 * posts its own request through a Volley queue and blocks on the response before logging in.
 * Clearing history also removes the cached recent playlists and asks for each affected page to be
 * fetched again.
 */
package com.garrobex.mobile.aolon.api;

import android.app.IntentService;
import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.garrobex.mobile.aolon.model.AolOnPage;
import com.garrobex.mobile.aolon.model.AolOnPlaylist;
import com.garrobex.mobile.aolon.model.AolOnPlaylistItem;
import com.garrobex.mobile.aolon.model.AolOnShow;
import com.garrobex.mobile.aolon.model.AolOnSubpage;
import com.garrobex.mobile.aolon.model.AolOnVideo;
import com.garrobex.mobile.aolon.provider.AolOnContract;
import com.garrobex.mobile.aolon.provider.AolOnContract.Page;
import com.garrobex.mobile.aolon.provider.AolOnContract.PlayListItem;
import com.garrobex.mobile.aolon.provider.AolOnContract.Playlist;
import com.garrobex.mobile.aolon.provider.AolOnContract.SubPage;
import com.garrobex.mobile.aolon.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Action strings are the intent actions this service accepts; a caller starts it with one of them
 * and listens for the matching "_done" or "updated" local broadcast.
 */
public final class AolOnApiService extends IntentService {
	
	public static final String ACTION_DEVICE_LOGIN = "action_device_login";
	public static final String ACTION_ACCOUNT_LOGIN = "action_account_login"; 
	public static final String ACTION_GET_AOL_OAUTH2_ACCESS_TOKEN = "action_get_aol_oauth2_access_token";
	
	public static final String ACTION_GET_PAGES = "action_get_pages";
	public static final String ACTION_GET_VIDEOS_ON_PAGE = "action_get_videos_on_page";
	public static final String ACTION_GET_VIDEO_DETAIL = "action_get_video_detail";
	public static final String ACTION_GET_VIDEO_DETAIL_FULL_PLAYLISTS = "action_get_video_detail_full_playlists";
	public static final String ACTION_GET_DEEP_LINK_VIDEO_DETAIL = "action_get_deep_link_video_detail";
	public static final String ACTION_GET_SHOW_DETAIL = "action_get_show_detail";
	
	public static final String ACTION_SEARCH_VIDEOS = "action_search_videos";
	
	public static final String ACTION_POST_HISTORY = "action_post_history";
	
	public static final String ACTION_POST_ACCOUNT_TAGS = "action_post_account_tags";
	public static final String ACTION_GET_ACCOUNT_TAGS = "action_get_account_info";
	
	public static final String ACTION_ADD_FAVORITE_VIDEO = "action_add_favorite_video";
	public static final String ACTION_DELETE_FAVORITE_VIDEO = "action_delete_favorite_video";
	
	public static final String ACTION_DELETE_ALL_HISTORY = "action_delete_all_history";
	
	public static final String ACTION_UPDATE_MY_WATCHLIST = "action_update_my_watchlist";
	
	public static final String ACTION_UPDATE_VIDEO_DETAIL = "action_update_video_detail";
	
	/**
	 * Used only by the OAuth2 token action; the other actions go through the static API helpers.
	 */
	private RequestQueue mRequestQueue;

	public AolOnApiService() {
		// The name is given to the IntentService worker thread.
		super("AolOnApiService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null)
			return;
		
		String action = intent.getAction();
		if (action == null)
			return;
		
		// Created on the first intent and kept for later intents while this service instance
		// lives; onDestroy stops it.
		if (mRequestQueue == null)
			mRequestQueue = Volley.newRequestQueue(this);
		
		if (action.equals(ACTION_GET_PAGES)) {
			AolOnPage[] pages = PagesApi.getPages(this);
			
			ContentResolver resolver = getContentResolver();
			ArrayList<ContentProviderOperation> list = new ArrayList<ContentProviderOperation>();
			
			if (pages != null && pages.length > 0) {
				// These deletes run before and outside the batch, and only when the fetch brought
				// pages, so a failed or empty fetch keeps the stored pages and subpages.
				resolver.delete(Page.CONTENT_URI, null, null);
				resolver.delete(SubPage.CONTENT_URI, null, null);
				
				for (int i = 0; i < pages.length; i++) {
					AolOnPage page = pages[i];
					Builder pageInsertBuilder = ContentProviderOperation.newInsert(Page.CONTENT_URI);
					pageInsertBuilder.withValue("page_id", page.id)
						.withValue("page_name", page.name)
						.withValue("page_order", page.order)
						.withValue("has_subpages", page.hasSubpages);
					list.add(pageInsertBuilder.build());
					
					if (page.hasSubpages) {
						for (AolOnSubpage subpage : page.subpages) {
							Builder subpageInsertBuilder = ContentProviderOperation.newInsert(SubPage.CONTENT_URI);
							subpageInsertBuilder.withValue("subpage_id", subpage.id)
								.withValue("parent_page_id", page.id)
								.withValue("subpage_name", subpage.name);
							list.add(subpageInsertBuilder.build());
						}
					}
				}
			}
			
			try {
				resolver.applyBatch("com.garrobex.mobile.aolon", list);
			} catch (OperationApplicationException ignore) {
			} catch (RemoteException ignore) {
			}
			
			sendBroadcastHelper("get_pages_done", pages != null && pages.length > 0);
		} else if (action.equals(ACTION_GET_VIDEOS_ON_PAGE)) {
			String pageId = intent.getStringExtra("page_id");
			String subpageId = intent.getStringExtra("subpage_id");
			
			// A subpage id takes precedence: with page "p1" and subpage "s2" the playlists of "s2"
			// are fetched, while rows are still tagged with page "p1".
			String pageIdToGetPlaylistsFor = subpageId != null ? subpageId : pageId;
			
			AolOnPlaylist[] playlists = PagesApi.getPlaylists(this, pageIdToGetPlaylistsFor);
			
			ContentResolver resolver = getContentResolver();
			ArrayList<ContentProviderOperation> list = new ArrayList<ContentProviderOperation>();
			
			if (playlists != null && playlists.length > 0) {
				// Only a fetch that brought playlists replaces the stored rows; a failed or empty
				// one keeps them. Without a subpage, every playlist and item row for the page is
				// removed, including rows stored under its subpages.
				if (subpageId == null) {
				
					resolver.delete(Playlist.CONTENT_URI, "playlist_page_id=?", new String[]{pageId});
					resolver.delete(PlayListItem.CONTENT_URI, "playlist_item_page_id=?", new String[]{pageId});
				} else {
					resolver.delete(Playlist.CONTENT_URI, 
							String.format("%s=? AND %s=?", "playlist_page_id", "playlist_subpage_id"),
							new String[]{pageId, subpageId});
					resolver.delete(PlayListItem.CONTENT_URI, 
							String.format("%s=? AND %s=?", "playlist_item_page_id", "playlist_item_subpage_id"),
							new String[]{pageId, subpageId});
				}
				
				for (AolOnPlaylist pl : playlists) {
					// A playlist with no items gets no row at all, so empty playlists never reach
					// the table.
					if (pl == null || pl.items == null || pl.items.length == 0)
						continue;
					
					Builder plInsertBuilder = ContentProviderOperation.newInsert(Playlist.CONTENT_URI);
					plInsertBuilder.withValue("playlist_page_id", pageId)
						.withValue("playlist_id", pl.id)
						.withValue("playlist_name", pl.name)
						.withValue("playlist_type", pl.type);
					if (subpageId != null)
						plInsertBuilder.withValue("playlist_subpage_id", subpageId);
					list.add(plInsertBuilder.build());
					
					AolOnPlaylistItem[] items = pl.items;
					int playlistItemsArrayLen = items != null ? items.length : 0;
					for (int j = 0; j < playlistItemsArrayLen; j++) {
						AolOnPlaylistItem item = items[j];
						if (item == null)
							continue;

						Builder videoInsertBuilder = ContentProviderOperation.newInsert(PlayListItem.CONTENT_URI);
						videoInsertBuilder.withValue("playlist_item_page_id", pageId)
							.withValue("playlist_item_subpage_id", subpageId)
							.withValue("playlist_item_playlist_id", pl.id)
							.withValue("playlist_item_id", item.id)
							.withValue("playlist_item_title", item.title)
							.withValue("playlist_item_type", item.itemType)
							.withValue("playlist_item_context", item.context)
							.withValue("playlist_item_share_url", item.shareUrl);
						
						if (item instanceof AolOnVideo) {
							AolOnVideo v = (AolOnVideo)item;
							videoInsertBuilder.withValue("playlist_item_video_type", v.videoType);
							videoInsertBuilder.withValue("playlist_item_duration", v.duration);
							// Stored as 1 or 0 rather than as a boolean.
							videoInsertBuilder.withValue("playlist_item_favorited", v.favorited ? 1 : 0);
							
							if (v.history != null) {
								// Keeps the server's playback position per video id so playback
								// can resume from the cached offset.
								Utils.cacheVideoOffset(v.id, v.history.offset);
							}
						}
							
						list.add(videoInsertBuilder.build());
					}
				}
			}
			
			try {
				// The batch carries only inserts; if it throws, the exception is swallowed and the
				// broadcast below still reports success from the fetch result alone.
				resolver.applyBatch("com.garrobex.mobile.aolon", list);
			} catch (OperationApplicationException ignore) {
			} catch (RemoteException ignore) {
			}
			
			Intent localBroadcast = new Intent("get_videos_on_page_done");
			// Built inline with the same shape that sendBroadcastHelper produces.
			boolean succeeded = playlists != null && playlists.length > 0;
			localBroadcast.putExtra("succeeded", succeeded);
			LocalBroadcastManager.getInstance(this).sendBroadcast(localBroadcast);
		} else if (action.equals(ACTION_GET_VIDEO_DETAIL)) {
			String videoId = intent.getStringExtra("video_id");
			String videoContext = intent.getStringExtra("video_context");
			
			AolOnVideo video = VideosApi.getVideoDetail(this, videoId, videoContext);
			
			Intent localBroadcast = new Intent("get_video_detail_done");
			localBroadcast.putExtra("succeeded", video != null);
			// A null video is still attached on failure, so receivers should check "succeeded"
			// first.
			localBroadcast.putExtra("video", video);
			LocalBroadcastManager.getInstance(this).sendBroadcast(localBroadcast);
		} else if (action.equals(ACTION_GET_VIDEO_DETAIL_FULL_PLAYLISTS)) {
			String videoId = intent.getStringExtra("video_id");
			String videoContext = intent.getStringExtra("video_context");
			
			AolOnVideo video = VideosApi.getVideoDetailFullPlaylists(this, videoId, videoContext);
			
			Intent localBroadcast = new Intent("get_video_detail_full_playlist_done");
			localBroadcast.putExtra("succeeded", video != null);
			localBroadcast.putExtra("video", video);
			LocalBroadcastManager.getInstance(this).sendBroadcast(localBroadcast);
		} else if (action.equals(ACTION_GET_DEEP_LINK_VIDEO_DETAIL)) {
			String videoId = intent.getStringExtra("video_id");
			String videoContext = intent.getStringExtra("video_context");
			
			// Uses the same detail call as the plain detail action; only the broadcast name
			// differs, so receivers can tell a deep-link request apart.
			AolOnVideo video = VideosApi.getVideoDetail(this, videoId, videoContext);
			
			Intent localBroadcast = new Intent("get_video_deep_link_detail_done");
			localBroadcast.putExtra("succeeded", video != null);
			localBroadcast.putExtra("video", video);
			LocalBroadcastManager.getInstance(this).sendBroadcast(localBroadcast);
		} else if (action.equals(ACTION_ACCOUNT_LOGIN)) {
			String provider = intent.getStringExtra("provider");
			// These extra keys are matched exactly as spelled here, so the sender must use the
			// same spelling.
			String providerAccessToken = intent.getStringExtra("provider_acccess_token");
			String providerAccessTokenSecret = intent.getStringExtra("provider_acccess_token_secret");
			String deviceAccessToken = intent.getStringExtra("device_access_token");
			sendBroadcastHelper("account_login_done", 
					AccountsApi.login(this, provider, providerAccessToken, providerAccessTokenSecret, deviceAccessToken));
		} else if (action.equals(ACTION_DEVICE_LOGIN)) {
			sendBroadcastHelper("device_login_done", DevicesApi.login(this));
		} else if (action.equals(ACTION_GET_AOL_OAUTH2_ACCESS_TOKEN)) {
			String code = intent.getStringExtra("aol_oauth2_code");
			
			// Builds a form-encoded authorization_code grant; Locale.US keeps the formatting
			// independent of the device locale.
			final String bodyStr = String.format(Locale.US, "client_id=%s&client_secret=%s&grant_type=authorization_code&code=%s&redirect_uri=%s&oauth_version=2.0", 
					"YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", code, "aolid://aol.auth");

			String url = com.garrobex.aolon.sdk.Utils.serverUrl("https://api.screenname.garrobex.com/auth/access_token");

			RequestFuture<String> future = RequestFuture.newFuture();
			// The future serves as both success and error listener, so future.get() below yields
			// either the response body or an exception.
			StringRequest stringRequest = new StringRequest(Method.POST, url, future, future) {
				@Override
				public byte[] getBody() {
					byte[] body = null;
					try {
						body = bodyStr.getBytes("utf-8");
					} catch (UnsupportedEncodingException uee) {
					}
					return body;
				}
			};
			
			mRequestQueue.add(stringRequest);
			
			String responseStr = null;
			try {
				// Blocks the worker thread until Volley delivers; any failure, including an HTTP
				// error wrapped in an exception, leaves responseStr null.
				responseStr = future.get();
			} catch (Exception e) {
			}
			
			String aolOAuth2AccessToken = null;
			
			if (responseStr != null) {
				try {
					JSONObject responseObj = new JSONObject(responseStr);
					// optString returns an empty string rather than null when the key is absent,
					// so the token may be null or empty here.
					aolOAuth2AccessToken = responseObj.optString("access_token");
				} catch (JSONException ignore) {
				}
			}
			
			String deviceAccessToken = AolOnApi.getAccessToken(this);
			
			// Login is attempted even when no OAuth2 token was obtained, and its result alone sets
			// the broadcast's success flag.
			sendBroadcastHelper("get_aol_oauth2_access_token_done", 
					AccountsApi.login(this, "AOLOAUTH2", aolOAuth2AccessToken, null, deviceAccessToken));

		} else if (action.equals(ACTION_GET_SHOW_DETAIL)) {
			String showId = intent.getStringExtra("show_id");
			AolOnShow show = ShowsApi.getShowDetail(this, showId);
			
			Intent localBroadcast = new Intent("get_show_detail_done");
			localBroadcast.putExtra("succeeded", show != null);
			localBroadcast.putExtra("show", show);
			LocalBroadcastManager.getInstance(this).sendBroadcast(localBroadcast);
		} else if (action.equals(ACTION_SEARCH_VIDEOS)) {
			String term = intent.getStringExtra("search_term");
			// Missing extras default to 0 for both offset and limit.
			int offset = intent.getIntExtra("search_offset", 0);
			int limit = intent.getIntExtra("search_limit", 0);
			AolOnVideo[] videos = VideosApi.search(this, term, offset, limit);
			
			Intent localBroadcast = new Intent("search_videos_done");
			localBroadcast.putExtra("succeeded", videos != null);
			// On failure this attaches a null array alongside succeeded=false.
			localBroadcast.putExtra("search_result", videos);
			LocalBroadcastManager.getInstance(this).sendBroadcast(localBroadcast);
		} else if (action.equals(ACTION_POST_HISTORY)) {
			String videoId = intent.getStringExtra("video_id");
			// Defaults to 0 seconds and not finished when the extras are absent.
			int videoOffsetInSecond = intent.getIntExtra("video_offset_seconds", 0);
			boolean videoFinished = intent.getBooleanExtra("video_finished", false);
			boolean succeeded = HistoryApi.postHistory(this, videoId, videoOffsetInSecond, videoFinished);
			
			sendBroadcastHelper("post_history_done", succeeded);
		} else if (action.equals(ACTION_POST_ACCOUNT_TAGS)) {
			String tags = intent.getStringExtra("tags");
			boolean succeeded = AccountsApi.postAccountTags(this, tags);
			sendBroadcastHelper("post_account_tags_done", succeeded);
		} else if (action.equals(ACTION_GET_ACCOUNT_TAGS)) {
			String tags = AccountsApi.getTags(this);
			Intent localBroadcast = new Intent("get_account_info_done");
			// getTags returns null when the request fails.
			localBroadcast.putExtra("succeeded", tags != null);
			localBroadcast.putExtra("tags", tags);
			LocalBroadcastManager.getInstance(this).sendBroadcast(localBroadcast);
		} else if (action.equals(ACTION_ADD_FAVORITE_VIDEO)) {
			String videoId = intent.getStringExtra("video_id");
			boolean succeeded = FavoriteApi.addFavoriteVideo(this, videoId);
			
			Intent localBroadcast = new Intent("video_favorited_updated");
			localBroadcast.putExtra("succeeded", succeeded);
			localBroadcast.putExtra("video_id", videoId);
			// After an add, favorited mirrors success: a failed add reports favorited=false.
			localBroadcast.putExtra("favorited", succeeded);
			LocalBroadcastManager.getInstance(this).sendBroadcast(localBroadcast);
		} else if (action.equals(ACTION_DELETE_FAVORITE_VIDEO)) {
			String videoId = intent.getStringExtra("video_id");
			boolean succeeded = FavoriteApi.deleteFavoriteVideo(this, videoId);
			
			Intent localBroadcast = new Intent("video_favorited_updated");
			localBroadcast.putExtra("succeeded", succeeded);
			localBroadcast.putExtra("video_id", videoId);
			// After a delete, favorited is the inverse of success: a successful delete reports
			// false, while a failed one reports true, which assumes the video was favorited
			// before.
			localBroadcast.putExtra("favorited", !succeeded);
			LocalBroadcastManager.getInstance(this).sendBroadcast(localBroadcast);
		} else if (action.equals(ACTION_DELETE_ALL_HISTORY)) {
			boolean succeeded = HistoryApi.deleteAll(this);
			
			// Local rows are touched only after the server confirmed the history was cleared.
			if (succeeded) {
				ContentResolver resolver = getContentResolver();
				
				// Selects every stored playlist of type "RECENT", one row per page that holds such
				// a list.
				Cursor c = getContentResolver().query(AolOnContract.Playlist.CONTENT_URI, 
						new String[]{"playlist_page_id", "playlist_id"}, 
						"playlist_type=?", 
						new String[]{"RECENT"}, null);
				// An empty cursor makes moveToFirst return false, so nothing is deleted or fetched
				// again.
				if (c != null && c.moveToFirst()) {
					while (!c.isAfterLast()) {
						String pageId = c.getString(c.getColumnIndexOrThrow("playlist_page_id"));
						String playlistId = c.getString(c.getColumnIndexOrThrow("playlist_id"));
						
						// Removes just this page's RECENT playlist and its items; the other
						// playlists on the page are kept.
						resolver.delete(Playlist.CONTENT_URI, 
								String.format("%s=? AND %s=?", "playlist_page_id", "playlist_id"),
								new String[]{pageId, playlistId});
						resolver.delete(PlayListItem.CONTENT_URI, 
								String.format("%s=? AND %s=?", "playlist_item_playlist_id", "playlist_item_page_id"),
								new String[]{playlistId, pageId});
						
						// repull data to db
						Utils.fetchVideosOnPage(this, pageId);
						
						// The loop walks the cursor's already-loaded rows, so deleting from the
						// same table inside the loop does not change which rows it visits.
						c.moveToNext();
					}
				}
				if (c != null)
					c.close();
			}
			 
			// Sent whether or not the server call succeeded; the local rows are cleared only on
			// success.
			sendBroadcastHelper("delete_all_history_done", succeeded);
		} else if (action.equals(ACTION_UPDATE_MY_WATCHLIST)) {
		} else if (action.equals(ACTION_UPDATE_VIDEO_DETAIL)) {
			// The video arrives as a parcelable extra under "video".
			AolOnVideo video = intent.getParcelableExtra("video");
			
			ContentResolver resolver = getContentResolver();
			
			ContentValues cv = new ContentValues();
			// Only the favorited flag is updated; here it is put as a boolean, while the fetch
			// path stores 1 or 0.
			cv.put("playlist_item_favorited", video.favorited);
			
			// Matches on item id alone, so every stored copy of the video across pages and
			// playlists gets the new flag.
			resolver.update(PlayListItem.CONTENT_URI, cv, String.format("%s=?", "playlist_item_id"), new String[]{video.id});
		}
	}
	
	@Override
	public void onDestroy() {
		// Stops the queue's dispatcher threads; the next instance starts its own queue.
		if (mRequestQueue != null)
			mRequestQueue.stop();
		super.onDestroy();
	}
	
	/**
	 * Sends a local broadcast that carries only the success flag, for actions whose receivers need
	 * no payload.
	 */
	private void sendBroadcastHelper(String broadcastType, boolean succeeded) {
		Intent localBroadcast = new Intent(broadcastType);
		localBroadcast.putExtra("succeeded", succeeded);
		LocalBroadcastManager.getInstance(this).sendBroadcast(localBroadcast);
	}

}
