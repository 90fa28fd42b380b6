// Stand-in for ExoPlayer r1, written for this project's build; not the real library.
package com.google.android.exoplayer.text;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.SingleSampleSource;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.text.ttml.TtmlParser;
import com.google.android.exoplayer.util.ManifestFetcher;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

/**
 * When playback first starts, loads the caption file of its {@link SingleSampleSource} and parses
 * it with the TTML parser. While playing, at each paragraph's begin it hands that paragraph as a
 * single {@link Cue} to the output, and an empty list at its end; calls arrive on the given looper
 * and follow the player's position.
 */
public final class TextTrackRenderer extends TrackRenderer {

    private static final String TAG = "TextTrackRenderer";

    private final SampleSource source;
    private final TextRenderer output;
    private final Handler handler;
    private final TtmlParser parser;

    /** Null until loaded; empty if loading failed. */
    private List<TtmlParser.Paragraph> paragraphs;
    private boolean loading;
    private boolean started;
    private long startPositionMs;
    private long startUptimeMs;
    private String shownText;

    public TextTrackRenderer(SampleSource source, TextRenderer output, Looper looper,
            TtmlParser parser) {
        this.source = source;
        this.output = output;
        this.handler = new Handler(looper);
        this.parser = parser;
    }

    @Override
    protected void onStarted(long positionMs) {
        started = true;
        startPositionMs = positionMs;
        startUptimeMs = SystemClock.uptimeMillis();
        if (paragraphs != null) {
            schedule();
        } else if (!loading) {
            // Captions load at the first start, not at prepare as in ExoPlayer, so no cue shows
            // until the file has loaded.
            load();
        }
    }

    @Override
    protected void onStopped() {
        started = false;
        handler.removeCallbacksAndMessages(null);
    }

    private void load() {
        if (!(source instanceof SingleSampleSource)
                || ((SingleSampleSource) source).getUri() == null) {
            paragraphs = Collections.emptyList();
            return;
        }
        loading = true;
        String url = ((SingleSampleSource) source).getUri().toString();
        new ManifestFetcher<List<TtmlParser.Paragraph>>(url, null, parser).singleLoad(
                handler.getLooper(),
                new ManifestFetcher.ManifestCallback<List<TtmlParser.Paragraph>>() {
                    @Override
                    public void onSingleManifest(List<TtmlParser.Paragraph> manifest) {
                        onLoaded(manifest);
                    }

                    @Override
                    public void onSingleManifestError(IOException e) {
                        // A failed load only leaves playback without captions; in ExoPlayer a
                        // failing source ends in a player error.
                        Log.w(TAG, "Could not load captions", e);
                        onLoaded(Collections.<TtmlParser.Paragraph>emptyList());
                    }
                });
    }

    private void onLoaded(List<TtmlParser.Paragraph> loaded) {
        loading = false;
        paragraphs = loaded;
        if (started) {
            schedule();
        }
    }

    /** Posts an update now and at every later paragraph begin and end. */
    private void schedule() {
        handler.removeCallbacksAndMessages(null);
        long nowMs = SystemClock.uptimeMillis();
        // The position is run forward on the uptime clock from onStarted, whereas ExoPlayer hands
        // its renderers the player's position on each work cycle; pauses and seeks reach this stub
        // only through onStopped and onStarted.
        final long positionMs = startPositionMs + (nowMs - startUptimeMs);
        TreeSet<Long> times = new TreeSet<Long>();
        for (TtmlParser.Paragraph paragraph : paragraphs) {
            if (paragraph.beginMs > positionMs) {
                times.add(paragraph.beginMs);
            }
            if (paragraph.endMs > positionMs) {
                times.add(paragraph.endMs);
            }
        }
        handler.postAtTime(updateAt(positionMs), nowMs);
        for (long timeMs : times) {
            handler.postAtTime(updateAt(timeMs), startUptimeMs + (timeMs - startPositionMs));
        }
    }

    private Runnable updateAt(final long positionMs) {
        return new Runnable() {
            @Override
            public void run() {
                update(positionMs);
            }
        };
    }

    /** Shows the paragraph active at the position (the last begun wins), if it changed. */
    private void update(long positionMs) {
        String text = null;
        for (TtmlParser.Paragraph paragraph : paragraphs) {
            if (paragraph.beginMs <= positionMs && positionMs < paragraph.endMs) {
                text = paragraph.text;
            }
        }
        if (text == null ? shownText == null : text.equals(shownText)) {
            return;
        }
        shownText = text;
        if (text == null) {
            output.onCues(Collections.<Cue>emptyList());
        } else {
            output.onCues(Collections.singletonList(new Cue(text)));
        }
    }
}
