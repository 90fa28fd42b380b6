// Stand-in for ExoPlayer r1, written for this project's build; not the real library.
package com.google.android.exoplayer.text.ttml;

import android.util.Xml;

import com.google.android.exoplayer.util.ManifestFetcher;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the timed paragraphs of a TTML file: each {@code <p begin=".." end="..">} with its text
 * ({@code <br/>} becomes a line break). Times are clock times such as {@code 00:00:01.000} or
 * offsets such as {@code 1.5s}; a paragraph without a readable begin and end is skipped.
 */
public final class TtmlParser implements ManifestFetcher.Parser<List<TtmlParser.Paragraph>> {

    /** One timed paragraph. */
    public static final class Paragraph {
        public final long beginMs;
        public final long endMs;
        public final String text;

        Paragraph(long beginMs, long endMs, String text) {
            this.beginMs = beginMs;
            this.endMs = endMs;
            this.text = text;
        }
    }

    /**
     * A fourth field, frames, is matched but dropped; ExoPlayer adds it using the document's frame
     * rate.
     */
    private static final Pattern CLOCK_TIME =
            Pattern.compile("(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)(?::\\d+(?:\\.\\d+)?)?");
    /**
     * Frame (f) and tick (t) offsets don't match, so their paragraphs are skipped; ExoPlayer
     * accepts both.
     */
    private static final Pattern OFFSET_TIME = Pattern.compile("(\\d+(?:\\.\\d+)?)(h|m|s|ms)");

    @Override
    public List<Paragraph> parse(String connectionUrl, InputStream inputStream)
            throws IOException {
        List<Paragraph> paragraphs = new ArrayList<Paragraph>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(inputStream, null);
            StringBuilder text = null;
            long beginMs = 0;
            long endMs = 0;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
                    event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    if (text == null && "p".equals(parser.getName())) {
                        beginMs = parseTimeMs(parser.getAttributeValue(null, "begin"));
                        // Times come only from the p's own begin and end; ExoPlayer also reads dur
                        // and offsets times by those of enclosing elements.
                        endMs = parseTimeMs(parser.getAttributeValue(null, "end"));
                        if (beginMs >= 0 && endMs >= 0) {
                            text = new StringBuilder();
                        }
                    } else if (text != null && "br".equals(parser.getName())) {
                        text.append('\n');
                    }
                } else if (event == XmlPullParser.TEXT && text != null) {
                    text.append(parser.getText().replaceAll("\\s+", " "));
                } else if (event == XmlPullParser.END_TAG && text != null
                        && "p".equals(parser.getName())) {
                    String cleaned = text.toString().replaceAll(" *\n *", "\n").trim();
                    paragraphs.add(new Paragraph(beginMs, endMs, cleaned));
                    text = null;
                }
            }
        } catch (XmlPullParserException e) {
            throw new IOException("Bad TTML: " + connectionUrl, e);
        }
        return paragraphs;
    }

    /** Returns the time in ms, or -1 if it cannot be read. */
    private static long parseTimeMs(String time) {
        if (time == null) {
            return -1;
        }
        time = time.trim();
        Matcher clock = CLOCK_TIME.matcher(time);
        if (clock.matches()) {
            return Long.parseLong(clock.group(1)) * 3600000
                    + Long.parseLong(clock.group(2)) * 60000
                    + Math.round(Double.parseDouble(clock.group(3)) * 1000);
        }
        Matcher offset = OFFSET_TIME.matcher(time);
        if (offset.matches()) {
            double value = Double.parseDouble(offset.group(1));
            String unit = offset.group(2);
            double unitMs = "h".equals(unit) ? 3600000 : "m".equals(unit) ? 60000
                    : "s".equals(unit) ? 1000 : 1;
            return Math.round(value * unitMs);
        }
        return -1;
    }
}
