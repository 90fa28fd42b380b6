// Stand-in for ExoPlayer r1, written for this project's build; not the real library.
package com.google.android.exoplayer.chunk;

import android.content.Context;

import com.google.android.exoplayer.MediaCodecUtil;

import java.util.List;

/** Picks which video formats to play. */
public final class VideoFormatSelectorUtil {

    private VideoFormatSelectorUtil() {
    }

    /** Selects every format: returns the indices 0 to size - 1. */
    public static int[] selectVideoFormatsForDefaultDisplay(Context context, List<?> formats,
            String[] allowedContainerMimeTypes, boolean filterHdFormats)
            throws MediaCodecUtil.DecoderQueryException {
        // ExoPlayer drops formats the decoder or display can't take; here none are.
        int[] indices = new int[formats.size()];
        for (int i = 0; i < indices.length; i++) {
            indices[i] = i;
        }
        return indices;
    }
}
