package com.garrobex.mobile.aolon.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.garrobex.mobile.aolon.api.AolOnApiService;

import java.util.HashMap;

/**
 * Miscellaneous utility methods.
 */
public final class Utils {
    /**
     * Asks the API service to fetch the pages.
     */
    public static void fetchPages(Context context) {
        // Every request goes to AolOnApiService as an action string plus extras. startService
        // returns at once and the work happens in the service, so none of these methods report a
        // result.
        Intent intent = new Intent(context, AolOnApiService.class);
        intent.setAction("action_get_pages");
        context.startService(intent);
    }

    /**
     * @param pageId  the page_id to reveal videos in this page.
     */
    public static void fetchVideosOnPage(Context context, String pageId) {
        Intent intent = new Intent(context, AolOnApiService.class);
        intent.setAction("action_get_videos_on_page");
        intent.putExtra("page_id", pageId);
        context.startService(intent);
    }

    /**
     * @param videoId  the video_id to reveal detail of this video.
     * @param videoContext the context of this video.
     */
    public static void fetchVideoDetail(Context context, String videoId, String videoContext) {
        Intent intent = new Intent(context, AolOnApiService.class);
        intent.setAction("action_get_video_detail");
        intent.putExtra("video_id", videoId);
        intent.putExtra("video_context", videoContext);
        context.startService(intent);
    }

    /**
     * @param videoId  the video_id to reveal detail of this video.
     * @param videoContext the context of this video.
     */
    public static void fetchDeepLinkVideoDetail(Context context, String videoId, String videoContext) {
        Intent intent = new Intent(context, AolOnApiService.class);
        intent.setAction("action_get_deep_link_video_detail");
        intent.putExtra("video_id", videoId);
        intent.putExtra("video_context", videoContext);
        context.startService(intent);
    }

    /**
     * @param videoId  the video_id to reveal detail of this video.
     * @param videoContext the context of this video.
     */
    public static void fetchVideoDetailFullPlaylists(Context context, String videoId, String videoContext) {
        Intent intent = new Intent(context, AolOnApiService.class);
        intent.setAction("action_get_video_detail_full_playlists");
        intent.putExtra("video_id", videoId);
        intent.putExtra("video_context", videoContext);
        context.startService(intent);
    }

    /**
     * Asks the API service to perform the device login.
     */
    public static void doDeviceLogin(Context context) {
        Intent intent = new Intent(context, AolOnApiService.class);
        intent.setAction("action_device_login");
        context.startService(intent);
    }

    /**
     * Asks the API service to perform the account login.
     *
     * @param provider                     the login provider
     * @param providerAccessToken          the provider access token
     * @param providerAccessTokenSecret    the provider access token secret
     * @param deviceAccessToken            the device access token
     */
    public static void doAccountLogin(Context context, String provider, String providerAccessToken,
                                      String providerAccessTokenSecret, String deviceAccessToken) {
        Intent intent = new Intent(context, AolOnApiService.class);
        intent.setAction("action_account_login");
        intent.putExtra("provider", provider);
        // Intent extras are looked up by exact string, so the three-c spelling in these two keys
        // is part of the key and must be kept as is.
        intent.putExtra("provider_acccess_token", providerAccessToken);
        intent.putExtra("provider_acccess_token_secret", providerAccessTokenSecret);
        intent.putExtra("device_access_token", deviceAccessToken);
        context.startService(intent);
    }

    /**
     * @param code    the code to be exchanged for an access token.
     */
    public static void getAolOAuth2AccessToken(Context context, String code) {
        Intent intent = new Intent(context, AolOnApiService.class);
        intent.setAction("action_get_aol_oauth2_access_token");
        intent.putExtra("aol_oauth2_code", code);
        context.startService(intent);
    }

    /**
     * @param showId  the show_id to reveal detail of this show.
     */
    public static void fetchShowDetail(Context context, String showId) {
        Intent intent = new Intent(context, AolOnApiService.class);
        intent.setAction("action_get_show_detail");
        intent.putExtra("show_id", showId);
        context.startService(intent);
    }

    /**
     * @param term the search term of this search.
     */
    public static void searchVideos(Context context, String term, int offset, int limit) {
        Intent intent = new Intent(context, AolOnApiService.class);
        intent.setAction("action_search_videos");
        intent.putExtra("search_term", term);
        // Offset and limit are passed unchecked, so zero or negative values reach the service as
        // given.
        intent.putExtra("search_offset", offset);
        intent.putExtra("search_limit", limit);
        context.startService(intent);
    }

    //Map to cache the video and its offset
    private static HashMap<String, Integer> mHistoryMap = new HashMap<String, Integer>();

    /**
     * @param videoId the id of video in history
     * @param videoOffsetInSecond the offset of video in history
     * @param videoFinished whether the video finished playing
     */
    public static void postHistory(Context context, String videoId, int videoOffsetInSecond, boolean videoFinished) {
        Intent intent = new Intent(context, AolOnApiService.class);
        intent.setAction("action_post_history");
        intent.putExtra("video_id", videoId);
        intent.putExtra("video_offset_seconds", videoOffsetInSecond);
        intent.putExtra("video_finished", videoFinished);
        context.startService(intent);
        // The offset is cached once the request is queued, not once the service finishes; a
        // finished video's is 0, as the server keeps it. Unlike cacheVideoOffset there is no null
        // check here: a null videoId lands under the HashMap null key, which getCacheVideoOffset
        // never returns.
        mHistoryMap.put(videoId, new Integer(videoFinished ? 0 : videoOffsetInSecond));
    }

    public static void cacheVideoOffset(String videoId, int videoOffsetInSecond) {
        if (videoId != null) {
            mHistoryMap.put(videoId, new Integer(videoOffsetInSecond));
        }
    }

    public static int getCacheVideoOffset(String videoId) {
        // Returns 0 both for an unknown video and for a null id, so callers cannot tell "not
        // cached" from a stored offset of 0.
        if (videoId != null && mHistoryMap.get(videoId) != null) {
            return mHistoryMap.get(videoId).intValue();
        }
        return 0;
    }
    /**
     * Asks the API service to fetch the account info.
     */
    public static void fetchAccountTags(Context context) {
        Intent intent = new Intent(context, AolOnApiService.class);
        intent.setAction("action_get_account_info");
        context.startService(intent);
    }

    /**
     * @param videoId the id of video
     */
    public static void addFavoriteVideo(Context context, String videoId) {
        Intent intent = new Intent(context, AolOnApiService.class);
        intent.setAction("action_add_favorite_video");
        intent.putExtra("video_id", videoId);
        context.startService(intent);
    }

    /**
     * @param videoId the id of video
     */
    public static void deleteFavoriteVideo(Context context, String videoId) {
        Intent intent = new Intent(context, AolOnApiService.class);
        intent.setAction("action_delete_favorite_video");
        intent.putExtra("video_id", videoId);
        context.startService(intent);
    }

    /**
     * Asks the API service to delete the whole watch history.
     */
    public static void deleteAllHistory(Context context) {
        Intent intent = new Intent(context, AolOnApiService.class);
        intent.setAction("action_delete_all_history");
        context.startService(intent);
    }

    /**
     * @return an array of screen width and screen height, in pixels.
     */
    @SuppressLint("NewApi")
    public static int[] getScreenWidthHeight(Context context) {
        int[] result = new int[2];
        int width;
        int height;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Display.getSize exists from API 13 (HONEYCOMB_MR2), and older devices use the deprecated
        // getWidth/getHeight. This SDK check is why NewApi lint is suppressed. The size follows
        // the current rotation, so width and height swap when the device turns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            width = size.x;
            height = size.y;
        }
        else {
            Display d = wm.getDefaultDisplay();
            width = d.getWidth();
            height = d.getHeight();
        }
        // Index 0 is width and index 1 is height.
        result[0] = width;
        result[1] = height;
        return result;
    }

    /**
     * @param duration of video/episode, in seconds.
     * @return mm:ss with leading 0s if < 1hr, otherwise HH:mm:ss
     */
    public static String formatDuration(int duration) {
        String string;
        // Worked numbers: 45 gives "00:45". 125 gives min 2 and second 5, so "02:05". 3725 gives
        // hour 1 and remain 125, so "01:02:05". Negative input also takes this branch, and -5
        // gives "00:-5".
        if (duration < 60) { //00:SS
            string = String.format("00:%02d", duration);
        }
        else if (duration < 60 * 60) { //MM:SS
            int min = duration / 60;
            int second = duration - min * 60;
            string = String.format("%02d:%02d", min, second);
        }
        else {
            int hour = duration / 3600;
            int remain = duration - hour * 3600;

            int min = remain / 60;
            int second = remain - min * 60;
            // %02d sets only a minimum width, so 100 hours or more prints three hour digits:
            // 360000 gives "100:00:00". String.format uses the default locale for the digits.
            string = String.format("%02d:%02d:%02d", hour, min, second);
        }
        return string;
    }
}
