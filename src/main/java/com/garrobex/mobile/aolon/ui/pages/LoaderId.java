/*
 * Hands out integer loader ids keyed by a descriptor string built from a page id, or from a page
 * id and a playlist id. The same arguments always get the same id back.
 */
package com.garrobex.mobile.aolon.ui.pages;

import java.util.HashMap;

public final class LoaderId {

    private static final int LOADER_ID_OFFSET = 100;
    /**
     * Each new descriptor gets LOADER_ID_OFFSET plus the map size, so the first gets 100 and the
     * next 101; entries are static and never removed.
     */
    private static HashMap<String, Integer> sLoaderIdMap = new HashMap<>();

    private static int getIdHelper(String descriptor) {
        int id;
        if(sLoaderIdMap.containsKey(descriptor))
            id = sLoaderIdMap.get(descriptor);
        else {
            id = LOADER_ID_OFFSET + sLoaderIdMap.size();
            sLoaderIdMap.put(descriptor, id);
        }
        return id;
    }

    public static int getIdForLoadPlaylistsInfoOfPage(String pageId) {
        return getIdHelper(String.format("load playlists for page:%s", pageId));
    }

    public static int getIdForLoadItemsInfoOfPlaylist(String pageId, String playlistId) {
        return getIdHelper(String.format("load videos for page:%s;playlist:%s", pageId, playlistId));
    }

}
