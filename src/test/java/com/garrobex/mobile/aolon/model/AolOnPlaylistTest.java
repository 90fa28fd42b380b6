/*
 * Writes an AolOnVideo detail into a Parcel and reads it back, the way it crosses to another
 * screen as an intent extra. The detail holds a playlist whose items are declared as
 * AolOnPlaylistItem but are a video and a show, so the round trip must bring back each item's
 * concrete class; the casts on the copy would fail otherwise. The checks cover history,
 * renditions, subtitle types and a show's own playlists at each level of nesting.
 */
package com.garrobex.mobile.aolon.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.garrobex.aolon.sdk.model.Rendition;
import com.garrobex.aolon.sdk.model.Subtitle;
import com.garrobex.aolon.sdk.model.SubtitleType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AolOnPlaylistTest {

    @Test
    public void aParcelledPlaylistKeepsItsVideosAndShows() {
        AolOnVideo video = new AolOnVideo();
        video.id = "518000006";
        video.history = new AolOnVideo.History();
        video.history.offset = 75;
        video.renditions = new Rendition[]{new Rendition()};
        video.renditions[0].url = "http://x/518000006_sd.mp4";
        video.subtitles = new Subtitle[]{new Subtitle()};
        video.subtitles[0].types = new SubtitleType[]{new SubtitleType()};
        video.subtitles[0].types[0].url = "http://x/518000006.ttml";
        AolOnShow show = new AolOnShow();
        show.id = "show-2001";
        show.playlists = new AolOnPlaylist[]{new AolOnPlaylist()};
        AolOnPlaylist playlist = new AolOnPlaylist();
        playlist.type = "EPISODES";
        // The items array mixes both subclasses under their common item type.
        playlist.items = new AolOnPlaylistItem[]{video, show};
        AolOnVideo detail = new AolOnVideo();
        // The detail shares its rendition array with the nested video, so the same renditions are
        // written along both paths.
        detail.renditions = video.renditions;
        detail.playlists = new AolOnPlaylist[]{playlist};

        // as an intent extra crosses to another screen
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(detail, 0);
        // The write left the position at the end; reading has to start again from 0.
        parcel.setDataPosition(0);
        // The class loader lets readParcelable find the classes named in the parcel.
        AolOnVideo copy = parcel.readParcelable(AolOnVideo.class.getClassLoader());
        parcel.recycle();

        AolOnPlaylist copied = copy.playlists[0];
        assertTrue(copied.isEpisodes());
        assertEquals(75, ((AolOnVideo) copied.items[0]).history.offset);
        assertEquals("http://x/518000006.ttml", ((AolOnVideo) copied.items[0]).subtitles[0].types[0].url);
        assertEquals("http://x/518000006_sd.mp4", copy.renditions[0].url);
        assertEquals("show-2001", ((AolOnShow) copied.items[1]).id);
        // The show's single empty playlist is still there after the copy.
        assertEquals(1, ((AolOnShow) copied.items[1]).playlists.length);
    }
}
