/*
 * Fetches one video's info from the 5min per-video endpoint off the main thread and builds a Video
 * from the first element of the response's "items" array. Parsing keeps the same rules as the
 * group task: abr.hls is preferred over videoMasterPlaylist, renditions are copied by index, and
 * only en-us subtitles are kept. onPostExecute passes the Video, or null after an empty id, a
 * failed request or unparsable JSON, to the callback along with the isNewPlayer flag given at
 * construction.
 */
package com.garrobex.aolon.sdk.player;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.garrobex.aolon.sdk.Utils;
import com.garrobex.aolon.sdk.metrics.Metrics;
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

public final class GetFiveMinVideoInfoTask extends AsyncTask<Void, Void, Video> {

	private GetFiveMinVideoInfoCallback mCallback;
	private String mVideoId;
	/**
	 * Not used while fetching; it is only handed back to the callback unchanged.
	 */
	private boolean mIsNewPlayer;
	
	GetFiveMinVideoInfoTask(GetFiveMinVideoInfoCallback callback, String videoId, boolean isNewPlayer) {
		mCallback = callback;
		mVideoId = videoId;
		mIsNewPlayer = isNewPlayer;
	}
	
	@Override
	protected Video doInBackground(Void... params) {
		Video video = null;
		if (!TextUtils.isEmpty(mVideoId)) {
			// Formatted with Locale.US so the request string does not depend on the device locale.
			String getVideoInfoUrl = String.format(Locale.US, "https://api.5min.com/video/%s/info.json?show_renditions=true&sid=%s&sKey=%s&show_master_playlist=true", mVideoId, Metrics.getSid(), Metrics.getDomainSettingKey());
			HttpURLConnection httpUrlConnection = null;
			try {
				URL url = new URL(Utils.serverUrl(getVideoInfoUrl));
				httpUrlConnection = (HttpURLConnection) url.openConnection();
				httpUrlConnection.setRequestMethod("GET");
				httpUrlConnection.connect();
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpUrlConnection.getInputStream()));
				StringBuilder inputBufferBuilder = new StringBuilder();
				String inputLine = "";
				// Lines are concatenated with no separator because readLine removes the
				// terminators.
				while ((inputLine = bufferedReader.readLine()) != null) {
					inputBufferBuilder.append(inputLine);
				}
				bufferedReader.close();
				// parsing here
				JSONObject resultJson;
				try {
					// Non-object JSON throws here and leaves video null.
					resultJson = new JSONObject(inputBufferBuilder.toString());
					if (resultJson != null) {
						JSONArray videoArray = resultJson.optJSONArray("items");
						if (videoArray != null && videoArray.length() > 0) {
							// Only the first item is read; any further items in the array are
							// ignored.
							JSONObject videoJSON = videoArray.getJSONObject(0);
							if (videoJSON != null) {
								video = new Video();
								video.id = videoJSON.optString("id");
								video.o2Id = videoJSON.optString("o2Id");
								video.title = videoJSON.optString("title");
								video.description = videoJSON.optString("description");
								// optInt yields 0 when duration is missing or cannot be read as a
								// number.
								video.duration = videoJSON.optInt("duration");
								
								JSONObject abr = videoJSON.optJSONObject("abr");
								String hls = null;
								if (abr != null) {
									hls = abr.optString("hls");
								}
								// abr.hls is taken when present and non-empty; otherwise
								// videoMasterPlaylist is used, which may itself be "".
								if (TextUtils.isEmpty(hls)) {
									video.hls = videoJSON.optString("videoMasterPlaylist");
								} else {
									video.hls = hls;
								}
								video.videoOwnerId = videoJSON.optInt("videoOwnerId");
								
								JSONArray renditionDetails = videoJSON.optJSONArray("renditionDetails");
								if (renditionDetails != null && renditionDetails.length() > 0) {
									int renditionDetailsLen = renditionDetails.length();
									video.renditions = new Rendition[renditionDetailsLen];
									for (int i = 0; i < renditionDetailsLen; i++) {
										Rendition rendition = new Rendition();
										try {
											JSONObject renditionJSON = renditionDetails.getJSONObject(i);
											// Skipping with continue leaves a null entry at index
											// i, so renditions can hold nulls.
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
								
								JSONArray subtitle = videoJSON.optJSONArray("subTitle");
								if (subtitle != null && subtitle.length() > 0) {
									int subtitleLen = subtitle.length();
									ArrayList<SubtitleType> types = new ArrayList<SubtitleType>();
									for (int i = 0; i < subtitleLen; i++) {
										try {
											JSONObject subtitleJSON = subtitle.getJSONObject(i);
											if (subtitleJSON != null) {
												String locale = subtitleJSON.optString("lang");
												// Exact match only: "en-US" or any other locale is
												// not collected.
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
									// Matching types are grouped under a single en-us Subtitle.
									// Finding none sets subtitles to null, while a missing
									// subTitle array leaves the field as it was.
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
						}
					}
				} catch (JSONException e) {
				}
			} catch (IOException ex) {
			} finally {
				// Runs on success and on IOException, so the connection is always released once
				// opened.
				if (httpUrlConnection != null) {
					httpUrlConnection.disconnect();
				}
			}
		}
		return video;
	}

	@Override
	protected void onPostExecute(Video result) {
		// The result can be null; with no callback it is simply discarded.
		if (mCallback != null) {
			mCallback.onFiveMinVideoInfoReady(result, mIsNewPlayer);
		}
	}
}
