/*
 * Builds the ExoPlayer renderers for a single media URI and hands them to the player. One
 * extractor sample source, read through a URI data source that reports to a bandwidth meter, feeds
 * both the video and audio renderers. A TTML caption renderer is added only when a caption URL is
 * given. Everything is built synchronously in buildRenderers and delivered to the player with the
 * bandwidth meter.
 */
package com.garrobex.aolon.sdk.player;

import android.content.Context;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.SingleSampleSource;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.text.TextTrackRenderer;
import com.google.android.exoplayer.text.ttml.TtmlParser;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

public class ExtractorRendererBuilder implements PlayerFragment.RendererBuilder
{
	private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;

	/**
	 * Together with the segment size this sets the requested buffer: 160 × 64 KiB = 10,485,760
	 * bytes.
	 */
	private static final int BUFFER_SEGMENT_COUNT = 160;

	private final Context context;

	private final String userAgent;

	private final Uri uri;

	private final String closedCaptionUrl;

	private final int videoDuration;

	public ExtractorRendererBuilder(Context context, String userAgent, Uri uri, String closedCaptionUrl, int videoDuration)
	{
		this.context = context;
		this.userAgent = userAgent;
		this.uri = uri;
		this.closedCaptionUrl = closedCaptionUrl;
		this.videoDuration = videoDuration;
	}

	@Override
	public void buildRenderers(PlayerFragment player)
	{
		Handler mainHandler = player.getMainHandler();
		DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter(player.getMainHandler(), null);
		Allocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);
		DataSource dataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent);
		// Video and audio renderers share this one source, and each takes its own track from the
		// extracted stream.
		ExtractorSampleSource sampleSource = new ExtractorSampleSource(uri, dataSource, allocator, BUFFER_SEGMENT_COUNT
				* BUFFER_SEGMENT_SIZE);
		// Allows 5000 ms of joining time and notifies the player once 50 frames have been dropped.
		MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(context, sampleSource,
				MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING, 5000, mainHandler, player, 50);
        // Passes no DRM session manager, and true so that clear samples play without keys.
        MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource, null, true,
                mainHandler, player, AudioCapabilities.getCapabilities(context));
        // Holds two slots without captions and three with them, indexed by PlayerFragment's TYPE
        // constants.
        TrackRenderer[] renderers = new TrackRenderer[(TextUtils.isEmpty(closedCaptionUrl)) ? 2 : 3];
        renderers[PlayerFragment.TYPE_VIDEO] = videoRenderer;
        renderers[PlayerFragment.TYPE_AUDIO] = audioRenderer;
		if (!TextUtils.isEmpty(closedCaptionUrl))
		{
			final String MIME_TYPES = "application/ttml+xml";
			DefaultUriDataSource textdataSource = new DefaultUriDataSource(context, userAgent);
			// Treats videoDuration as seconds: 90 becomes 90,000,000 µs, and the long literal
			// keeps the product from overflowing int.
			long videoDurationUs = videoDuration * 1000L * 1000L;
			SingleSampleSource textSampleSource = new SingleSampleSource(Uri.parse(closedCaptionUrl), textdataSource,
					MediaFormat.createTextFormat(MediaFormat.NO_VALUE, MIME_TYPES, MediaFormat.NO_VALUE, videoDurationUs, null));
			TrackRenderer closedCaptionRenderer = new TextTrackRenderer(textSampleSource, player, mainHandler.getLooper(), new TtmlParser());
			renderers[PlayerFragment.TYPE_TEXT] = closedCaptionRenderer;
		}
		player.onRenderers(renderers, bandwidthMeter);
	}

	/**
	 * Building finishes inside buildRenderers, so there is no pending work to cancel.
	 */
	@Override
	public void cancel()
	{
		// Do nothing.
	}

}
