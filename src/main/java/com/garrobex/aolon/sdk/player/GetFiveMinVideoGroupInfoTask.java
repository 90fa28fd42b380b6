/*
 * Fetches the info for one video group from the 5min list endpoint off the main thread and turns
 * the response's "items" array into a Playlist whose id is the requested group id. doInBackground
 * builds the request, reads the whole body and passes each item to parseVideoHelper. onPostExecute
 * then hands the result to the callback on the main thread. The result is null for an empty group
 * id, a network failure, a body that is not a JSON object, or a response without items.
 */
package com.garrobex.aolon.sdk.player;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.garrobex.aolon.sdk.Utils;
import com.garrobex.aolon.sdk.metrics.Metrics;
import com.garrobex.aolon.sdk.model.Playlist;
import com.garrobex.aolon.sdk.model.Rendition;
import com.garrobex.aolon.sdk.model.Subtitle;
import com.garrobex.aolon.sdk.model.SubtitleType;
import com.garrobex.aolon.sdk.model.Video;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GetFiveMinVideoGroupInfoTask extends AsyncTask<Void, Void, Playlist> {

	private GetFiveMinVideoGroupInfoCallback mCallback;
	private String mVideoGroupId;
	
	GetFiveMinVideoGroupInfoTask(GetFiveMinVideoGroupInfoCallback callback, String videoGroupId) {
		mCallback = callback;
		mVideoGroupId = videoGroupId;
	}
	
	@Override
	protected Playlist doInBackground(Void... params) {
		Playlist playlist = null;
		if (!TextUtils.isEmpty(mVideoGroupId)) {
			// Locale.US keeps the formatted request the same whatever the device locale is.
			String getVideoGroupInfoUrl = String.format(Locale.US, "https://api.5min.com/video/list/info.json?Video_Group_Id=%s&show_renditions=true&sid=%s&sKey=%s&show_master_playlist=true", mVideoGroupId, Metrics.getSid(), Metrics.getDomainSettingKey());
			HttpURLConnection httpUrlConnection = null;
			try {
				URL url = new URL(Utils.serverUrl(getVideoGroupInfoUrl));
				httpUrlConnection = (HttpURLConnection) url.openConnection();
				httpUrlConnection.setRequestMethod("GET");
				httpUrlConnection.connect();
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpUrlConnection.getInputStream()));
				StringBuilder inputBufferBuilder = new StringBuilder();
				String inputLine = "";
				// readLine strips line terminators, so the lines are joined without newlines,
				// which JSON parsing does not need.
				while ((inputLine = bufferedReader.readLine()) != null) {
					inputBufferBuilder.append(inputLine);
				}
				bufferedReader.close();
				// parsing here
				JSONObject resultJson;
				try {
					// A body that is not a JSON object throws here, and the task returns null.
					resultJson = new JSONObject(inputBufferBuilder.toString());
					if (resultJson != null) {
						JSONArray videoArray = resultJson.optJSONArray("items");
						// A missing or empty items array also leaves playlist null, so the
						// callback sees the same null as for a failed request.
						if (videoArray != null && videoArray.length() > 0) {
							int videoArrayLen = videoArray.length();
							playlist = new Playlist();
							playlist.id = mVideoGroupId;
							playlist.items = new Video[videoArrayLen];
							for (int i = 0; i < videoArrayLen; i++) {
								playlist.items[i] = parseVideoHelper(videoArray.getJSONObject(i));
							}
						}
					}
				} catch (JSONException e) {
				}
			} catch (IOException ex) {
			} finally {
				// Runs after success and after an IOException alike, so the connection is released
				// either way.
				if (httpUrlConnection != null) {
					httpUrlConnection.disconnect();
				}
			}
		}
		return playlist;
	}

	@Override
	protected void onPostExecute(Playlist result) {
		if (mCallback != null) {
			mCallback.onFiveMinVideoGroupInfoReady(result);
		}
	}
	
	/**
	 * Maps one item to a Video; through optString and optInt, a missing string key becomes "" and
	 * a missing number becomes 0.
	 */
	private Video parseVideoHelper(JSONObject item) {
		Video video = null;
		if (item != null) {
			video = new Video();
			video.id = item.optString("id");
			video.o2Id = item.optString("o2Id");
			video.title = item.optString("title");
			video.description = item.optString("description");
			video.duration = item.optInt("duration");
			JSONObject abr = item.optJSONObject("abr");
			String hls = null;
			if (abr != null) {
				hls = abr.optString("hls");
			}
			// The adaptive abr.hls URL wins; when abr is absent or its hls is empty, the item's
			// videoMasterPlaylist is used instead.
			if (TextUtils.isEmpty(hls)) {
				video.hls = item.optString("videoMasterPlaylist");
			} else {
				video.hls = hls;
			}
			video.videoOwnerId = item.optInt("videoOwnerId");
			
			JSONArray renditionDetails = item.optJSONArray("renditionDetails");
			if (renditionDetails != null && renditionDetails.length() > 0) {
				int renditionDetailsLen = renditionDetails.length();
				video.renditions = new Rendition[renditionDetailsLen];
				for (int i = 0; i < renditionDetailsLen; i++) {
					Rendition rendition = new Rendition();
					try {
						JSONObject renditionJSON = renditionDetails.getJSONObject(i);
						// An entry that is null or not an object is skipped by continue, which
						// leaves a null at that index of renditions.
						if (renditionJSON == null) {
							continue;
						}
						rendition.format = renditionJSON.optString("format");
						rendition.quality = renditionJSON.optString("typeName");
						rendition.url = renditionJSON.optString("url");
					} catch (JSONException e) {
						continue;
					}
					video.renditions[i] = rendition;
				}
			}
			
			JSONArray subtitle = item.optJSONArray("subTitle");
			if (subtitle != null && subtitle.length() > 0) {
				int subtitleLen = subtitle.length();
				ArrayList<SubtitleType> types = new ArrayList<SubtitleType>();
				for (int i = 0; i < subtitleLen; i++) {
					try {
						JSONObject subtitleJSON = subtitle.getJSONObject(i);
						if (subtitleJSON != null) {
							String locale = subtitleJSON.optString("lang");
							// Only entries whose lang is exactly "en-us" are kept; a differently
							// cased or other locale is dropped.
							if (TextUtils.equals(locale, "en-us")) {
								SubtitleType type = new SubtitleType();
								type.type = subtitleJSON.optString("type");
								type.url = subtitleJSON.optString("href");
								types.add(type);
							}
						}
					} catch (JSONException e) {
					}
				}
				// All kept entries go under one en-us Subtitle, so lang values en-us, fr-fr, en-us
				// give one Subtitle with two types. If subTitle exists but has no en-us entry,
				// subtitles is set to null; if subTitle is missing, the field is left untouched.
				if (types.size() > 0) {
					int enUsTypesLen = types.size();
					video.subtitles = new Subtitle[1];
					Subtitle sub = new Subtitle();
					sub.locale = "en-us";
					sub.types = types.toArray(new SubtitleType[enUsTypesLen]);
					video.subtitles[0] = sub;
				} else {
					video.subtitles = null;
				}
			}
		}
		return video;
	}
}
