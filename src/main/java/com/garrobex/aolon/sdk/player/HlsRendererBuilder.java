/*
 * Builds the ExoPlayer renderers for an HLS stream, with an optional TTML caption track.
 * buildRenderers starts an AsyncRendererBuilder that loads the playlist once on the player's main
 * looper. When the playlist arrives, onSingleManifest picks video variants for a master playlist
 * and wires one shared HlsSampleSource into a video renderer and an audio renderer. It adds a text
 * renderer when a caption URL is set and hands the renderers to PlayerFragment.onRenderers;
 * failures go to onRenderersError instead. cancel flags the current builder so that late callbacks
 * do nothing.
 */
package com.garrobex.aolon.sdk.player;

import android.content.Context;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.google.android.exoplayer.DefaultLoadControl;
import com.google.android.exoplayer.LoadControl;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecUtil;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.SingleSampleSource;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.chunk.VideoFormatSelectorUtil;
import com.google.android.exoplayer.hls.HlsChunkSource;
import com.google.android.exoplayer.hls.HlsMasterPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylistParser;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.text.TextTrackRenderer;
import com.google.android.exoplayer.text.ttml.TtmlParser;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.ManifestFetcher;

import java.io.IOException;

public class HlsRendererBuilder implements PlayerFragment.RendererBuilder {
 private final Context context;
 private final String userAgent;
 private final String url;
 /**
  * Replaced on each buildRenderers call and cleared by cancel.
  */
 private AsyncRendererBuilder currentAsyncBuilder;
 private String closedCaptionUrl;
 private int videoDuration;
 
 /**
  * Allocation unit for DefaultAllocator; BUFFER_SIZE starts as 64 of these units.
  */
 private static final int BUFFER_SEGMENT_SIZE = 256 * 1024;
 private static final int BUFFER_SEGMENTS = 64;
 
 /**
  * Static and not final: the constructor can lower it, and since nothing raises it again, the
  * lowered value stays for every later builder in the process.
  */
 private static int BUFFER_SIZE = BUFFER_SEGMENTS * BUFFER_SEGMENT_SIZE; // 16 MB

 public HlsRendererBuilder(Context context, String userAgent, String url, String closedCaptionUrl, int videoDuration) {
     this.context = context;
     this.userAgent = userAgent;
     this.url = url;
     this.closedCaptionUrl = closedCaptionUrl;
     this.videoDuration = videoDuration;
     
     // Cap the HLS buffer at a seventh of the available heap
     long maxMemory = Runtime.getRuntime().maxMemory();
     // With a 64 MB heap limit (67,108,864 bytes), a seventh is 9,586,980, below 16,777,216, so
     // BUFFER_SIZE drops to that value; with a 256 MB limit, a seventh is about 38 MB and the 16
     // MB value stays.
     long desiredMemory = maxMemory / 7;
     if (BUFFER_SIZE > desiredMemory) {
    	 BUFFER_SIZE = (int) desiredMemory;
     }
 }

 @Override
 public void buildRenderers(PlayerFragment playerFragment) {
     // A new builder per call, so nothing from an earlier load is reused.
     currentAsyncBuilder = new AsyncRendererBuilder(context, userAgent, url, playerFragment, closedCaptionUrl, videoDuration);
     currentAsyncBuilder.init();
 }

 @Override
 public void cancel() {
     if (currentAsyncBuilder != null) {
         currentAsyncBuilder.cancel();
         currentAsyncBuilder = null;
     }
 }

 /**
  * Loads the playlist and builds renderers for one buildRenderers call; cancel only sets a flag
  * that is checked when a callback arrives, so the load itself keeps running.
  */
 private static final class AsyncRendererBuilder
         implements ManifestFetcher.ManifestCallback<HlsPlaylist> {

     private final Context context;
     private final String userAgent;
     private final String url;
     private final PlayerFragment playerFragment;
     private final ManifestFetcher<HlsPlaylist> playlistFetcher;
     private String closedCaptionUrl;
     private int videoDuration;

     private boolean canceled;

     public AsyncRendererBuilder(Context context, String userAgent, String url,PlayerFragment playerFragment, String closedCaptionUrl, int videoDuration) {
         this.context = context;
         this.userAgent = userAgent;
         this.url = url;
         this.playerFragment = playerFragment;
         this.closedCaptionUrl = closedCaptionUrl;
         this.videoDuration = videoDuration;
         HlsPlaylistParser parser = new HlsPlaylistParser();
         // The playlist fetch uses a data source without the bandwidth meter, which is created
         // later for the media and caption loads only.
         playlistFetcher = new ManifestFetcher<HlsPlaylist>(url, new DefaultUriDataSource(context,userAgent), parser);
     }

     public void init() {
         // Callbacks are delivered on the looper behind the fragment's main handler, so
         // onSingleManifest and onSingleManifestError run on that thread.
         playlistFetcher.singleLoad(playerFragment.getMainHandler().getLooper(), this);
     }

     public void cancel() {
         canceled = true;
     }

     @Override
     public void onSingleManifestError(IOException e) {
         // Once canceled, load errors are not reported to the fragment.
         if (canceled) {
             return;
         }
         playerFragment.onRenderersError(e);
     }

     @Override
     public void onSingleManifest(HlsPlaylist manifest) {
         if (canceled) {
             return;
         }

         Handler mainHandler = playerFragment.getMainHandler();
         LoadControl loadControl = new DefaultLoadControl(new DefaultAllocator(BUFFER_SEGMENT_SIZE));
         DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

         int[] variantIndices = null;
         // Only a master playlist has variants to choose from; for a media playlist,
         // variantIndices stays null and goes to HlsChunkSource as null.
         if (manifest instanceof HlsMasterPlaylist) {
             HlsMasterPlaylist masterPlaylist = (HlsMasterPlaylist) manifest;
             try {
				 // Filters the master playlist's variants for the default display; a failure to
				 // query the decoders ends the build with an error.
				 variantIndices = VideoFormatSelectorUtil.selectVideoFormatsForDefaultDisplay(
				         context, masterPlaylist.variants, null, false);
			 } catch (MediaCodecUtil.DecoderQueryException e) {
				 playerFragment.onRenderersError(e);
				 return;
			 }
	         // If no variant passes the filter, the build stops with an error rather than creating
	         // renderers.
	         if (variantIndices.length == 0) {
	             playerFragment.onRenderersError(
	                 new IllegalStateException("No variants selected."));
	             return;
	         }                        
	     }     

         DataSource dataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent);
         HlsChunkSource chunkSource = new HlsChunkSource(dataSource, url, manifest,bandwidthMeter, variantIndices, 1);
         // A single sample source feeds both the video renderer and the audio renderer, with its
         // buffer limit taken from BUFFER_SIZE as it may have been capped.
         HlsSampleSource sampleSource = new HlsSampleSource(chunkSource, loadControl,BUFFER_SIZE, mainHandler, playerFragment, 0);
         // Scaling mode 2: scale to fit with cropping; report after 50 dropped frames
         MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(context, sampleSource, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING,
                 /* joiningDeadlineMs= */5000, mainHandler, playerFragment, 50);

         MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource, null, true,playerFragment.getMainHandler(), playerFragment,AudioCapabilities.getCapabilities(context));
         
        // Two slots for video and audio, plus one when a caption URL is present, so the text slot
        // exists only under the same check used below.
        int rendererSize = 2;
        if (!TextUtils.isEmpty(closedCaptionUrl)) {
        	++rendererSize;
        }

         // Renderer slots: 0 video, 1 audio, 2 closed captions
         TrackRenderer[] renderers;
         renderers = new TrackRenderer[rendererSize];
         renderers[PlayerFragment.TYPE_VIDEO] = videoRenderer;
         renderers[PlayerFragment.TYPE_AUDIO] = audioRenderer;
         
         if (!TextUtils.isEmpty(closedCaptionUrl)) {
	         DataSource textDataSource = new DefaultUriDataSource(context,
	                 bandwidthMeter, userAgent);
	         // Treats videoDuration as seconds: 120 becomes 120,000,000 microseconds. The long
	         // literal keeps, for example, 3,000 seconds (3,000,000,000) from overflowing int.
	         long durationInUs = videoDuration * 1000000L;
	         
	         SingleSampleSource textSampleSource = new SingleSampleSource(Uri.parse(closedCaptionUrl), textDataSource,
	                 MediaFormat.createTextFormat(MediaFormat.NO_VALUE, "application/ttml+xml",
	                         MediaFormat.NO_VALUE, durationInUs, null));
	         // Captions are parsed as TTML and delivered on the main handler's looper.
	         TrackRenderer textRenderer = new TextTrackRenderer(textSampleSource,
	                 playerFragment, mainHandler.getLooper(), new TtmlParser());
	         renderers[PlayerFragment.TYPE_TEXT] = textRenderer;
         }
         // The only success exit, handing over the renderers and the shared bandwidth meter.
         playerFragment.onRenderers(renderers, bandwidthMeter);
     }

 }

}
