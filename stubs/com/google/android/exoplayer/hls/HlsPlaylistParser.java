// Stand-in for ExoPlayer r1, written for this project's build; not the real library.
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.util.ManifestFetcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an m3u8 playlist. One with #EXT-X-STREAM-INF lines is a master playlist (each such line
 * is followed by a variant URI); otherwise it is a media playlist whose duration is the sum of its
 * "#EXTINF:seconds," lines.
 */
public final class HlsPlaylistParser implements ManifestFetcher.Parser<HlsPlaylist> {

    private static final String STREAM_INF = "#EXT-X-STREAM-INF";
    private static final String EXTINF = "#EXTINF:";

    @Override
    public HlsPlaylist parse(String connectionUrl, InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        List<String> variants = new ArrayList<String>();
        boolean master = false;
        boolean expectVariantUri = false;
        long durationUs = 0;
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.startsWith(STREAM_INF)) {
                master = true;
                expectVariantUri = true;
            } else if (line.startsWith(EXTINF)) {
                durationUs += parseSegmentDurationUs(line.substring(EXTINF.length()));
            } else if (!line.startsWith("#") && expectVariantUri) {
                variants.add(line);
                expectVariantUri = false;
            }
        }
        return master ? new HlsMasterPlaylist(variants) : new HlsMediaPlaylist(durationUs);
    }

    private static long parseSegmentDurationUs(String value) throws IOException {
        int comma = value.indexOf(',');
        String seconds = (comma >= 0 ? value.substring(0, comma) : value).trim();
        try {
            return Math.round(Double.parseDouble(seconds) * 1000000);
        } catch (NumberFormatException e) {
            throw new IOException("Bad #EXTINF duration: " + value, e);
        }
    }
}
