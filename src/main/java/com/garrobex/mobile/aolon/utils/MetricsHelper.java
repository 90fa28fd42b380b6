package com.garrobex.mobile.aolon.utils;

import com.garrobex.metrics.MetricsApplication;
import com.garrobex.mobile.aolon.model.AolOnPage;
import com.garrobex.mobile.aolon.model.AolOnPlaylist;
import com.garrobex.mobile.aolon.model.AolOnPlaylistItem;
import com.garrobex.mobile.aolon.model.AolOnShow;
import com.garrobex.mobile.aolon.model.AolOnVideo;

import java.util.HashMap;
import java.util.Set;

import static com.garrobex.mobile.aolon.utils.MetricsConstants.*;

/**
 * Helper class for reporting page view and video event to Main Metrics
 */
public class MetricsHelper {
    private static final String TAG = "Main Metrics Singleton";
    private static final boolean DEBUG = false;

    /**
     * One map accumulates page, playlist, item and show values across calls, and each report sends
     * whatever is present at that moment. HashMap is not synchronized, so use an instance from a
     * single thread.
     */
    private HashMap<String, String> params;

    /**
     * Constructor of helper class
     */
    public MetricsHelper() {
        this.params = new HashMap<>();
    }

    /**
     * Set page parameters for reporting
     */
    public void setParamsForPage(AolOnPage page) {
        params.put(AMC_PAGE_NAME, page.name);
        params.put(AMC_PAGE_ID, page.id);
    }

    /**
     * Set playlist parameters for reporting
     */
    public void setParamsForPlaylist(AolOnPlaylist playlist) {
        params.put(AMC_PLAYLIST_NAME, playlist.name);
        params.put(AMC_PLAYLIST_ID, playlist.id);
        params.put(AMC_PLAYLIST_TYPE, playlist.type);
    }

    /**
     * Set playlist item parameters for reporting
     */
    public void setParamsForPlaylistItem(AolOnPlaylistItem item) {
        // Cleared first so that episode, season or show keys from a previous item cannot stay
        // attached when the new item lacks them.
        cleanPlaylistItemParams();
        cleanShowParams();
        params.put(AMC_TITLE, item.title);
        params.put(AMC_ITEM_ID, item.id);
        params.put(AMC_ITEM_TYPE, item.itemType);

        if(item instanceof AolOnVideo) {
            // String concatenation turns the field into text before it goes into the map.
            params.put(AMC_DURATION, ((AolOnVideo)item).duration + "");

            if(((AolOnVideo)item).isEpisode()) {
                params.put(AMC_EPISODE, ((AolOnVideo)item).episode + "");
                params.put(AMC_SEASON, ((AolOnVideo)item).season + "");
            }
        }

        if(item instanceof AolOnShow) {
            // A show reports its id and title under both the item keys and the show keys.
            params.put(AMC_SHOW_ID, item.id);
            params.put(AMC_SHOW_NAME, item.title);
        }
    }

    /**
     * Set param pair for reporting
     * @param key   param name
     * @param val   param value
     */
    public void setParamsPair(@ParamKeys String key, String val) {
        params.put(key, val);
    }

    /**
     * Remove the parameter from the map
     */
    public void removeParam(@ParamKeys String key) {
        params.remove(key);
    }

    /**
     * Report page view event with specified parameters in helper class.
     * @param cleanParams   If cleanParams is true, the playlist, playlist item and show parameters are removed
     *                      before the page view is reported.
     */
    public void reportPageView(@PageView String pageViewName, boolean cleanParams) {
        // Page keys survive even when this is true; only cleanAllParams removes them. With false,
        // earlier playlist and item values go out with this page view.
        if(cleanParams) {
            cleanPlaylistParams();
            cleanPlaylistItemParams();
            cleanShowParams();
        }

        MetricsApplication.pageview(pageViewName, params);
    }

    /**
     * Report event with specified parameters in helper class. "useExistingParams" indicates whether report the event with
     * parameters in helper class.
     * @param useExistingParams  If useExistingParams is true, report the event with parameters, otherwise report the
     *                           event without parameters.
     */
    public void reportEvent(@EventName String eventName, boolean useExistingParams) {
        if(useExistingParams) {
            MetricsApplication.event(eventName, params);
        } else {
            // In this case no parameters at all are sent, not even page keys.
            MetricsApplication.event(eventName);
        }
    }

    /**
     * Clean all page, playlist item and show parameters
     */
    public void cleanAllParams() {
        // Playlist keys stay in the map, as does anything set through setParamsPair, such as
        // AMC_CC or AMC_SEARCH_TERM. Those leave only through removeParam.
        cleanPageParams();
        cleanItemAndShowParams();
    }

    /**
     * Clean all parameters related with playlist item and show with specified names
     */
    public void cleanItemAndShowParams() {

        cleanPlaylistItemParams();
        cleanShowParams();
    }

    /**
     * Whether the parameter map is empty
     */
    public boolean isEmpty() {

        // A key stored with a null value still counts, so this returns false after such a put.
        return params.size() == 0;
    }

    /**
     * Clean all parameters related with page
     */
    private void cleanPageParams() {

        params.remove(AMC_PAGE_NAME);
        params.remove(AMC_PAGE_ID);
    }

    /**
     * Clean all parameters related with playlist
     */
    private void cleanPlaylistParams() {

        params.remove(AMC_PLAYLIST_ID);
        params.remove(AMC_PLAYLIST_NAME);
        params.remove(AMC_PLAYLIST_TYPE);
    }

    /**
     * Clean all parameters related with playlist item
     */
    private void cleanPlaylistItemParams() {

        params.remove(AMC_TITLE);
        params.remove(AMC_ITEM_ID);
        params.remove(AMC_ITEM_TYPE);
        params.remove(AMC_DURATION);
        params.remove(AMC_EPISODE);
        params.remove(AMC_SEASON);
    }

    /**
     * Clean all parameters related with show
     */
    private void cleanShowParams() {
        params.remove(AMC_SHOW_ID);
        params.remove(AMC_SHOW_NAME);
    }

    /**
     * Generate string with input parameters and their values.
     */
    private String paramToString(HashMap<String, String> params) {

        Set<String> keys = params.keySet();
        StringBuilder sb = new StringBuilder();

        // Order follows HashMap iteration and is unspecified. Each entry reads like "Parameter
        // amc.pageType with value X; ".
        for(String keyStr : keys) {
            sb.append("Parameter ");
            sb.append(keyStr);
            sb.append(" with value ");
            sb.append(params.get(keyStr));
            sb.append("; ");
        }

        return sb.toString();
    }
}
