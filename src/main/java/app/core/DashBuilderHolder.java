/*
 * Builds video, audio and text renderers for a DASH stream without blocking the caller. startBuild
 * creates a fresh inner builder that fetches the manifest once. When the manifest is dynamic and
 * carries a UTC timing element, the timing is resolved before building; otherwise the renderers
 * are built straight away. Errors and the finished renderer array go to the BuildCallback. cancel
 * sets a flag that the builder checks at the start of each manifest and timing callback, so later
 * results are dropped rather than delivered.
 */
package app.core;

import android.content.Context;
import android.media.MediaCodec;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;

public class DashBuilderHolder implements BuildCallback.Listener
{
  private final Context context;
  private final String userAgent;
  private final String manifestUrl;
  private final MediaDrmCallback drmCallback;
  /**
   * Null before startBuild and after cancel; cancel uses it to reach the pending builder.
   */
  private DashRendererBuilder builder;

  public DashBuilderHolder(Context context, String userAgent, String manifestUrl, MediaDrmCallback drmCallback) {
    this.context = context;
    this.userAgent = userAgent;
    this.manifestUrl = manifestUrl;
    this.drmCallback = drmCallback;
  }

  @Override
  public void startBuild(final BuildCallback callback) {
    builder = new DashRendererBuilder(context, userAgent, manifestUrl, drmCallback, callback);
    builder.startLoading();
  }

  @Override
  public void cancel() {
    // The null check makes cancel a no-op before startBuild or when it is called twice.
    if (builder != null) {
      builder.cancel();
      builder = null;
    }
  }

  static final class DashRendererBuilder implements ManifestFetcher.ManifestCallback<DashManifest>, UtcTimingResolver.UtcTimingCallback
  {
    private final Context context;
    private final String userAgent;
    private final MediaDrmCallback drmCallback;
    private final DataSource dataSource;
    private final BuildCallback callback;
    private final ManifestFetcher<DashManifest> manifestFetcher;

    /**
     * Set by cancel and read at the top of each manifest and timing callback; once true, none of
     * those results leads to onError or onRenderers.
     */
    private boolean canceled;
    private DashManifest manifest;
    /**
     * Stays 0 unless timing resolves, and is passed to each of the three chunk sources.
     */
    private long utcTimingOffset;
    
    public DashRendererBuilder(Context context, String userAgent, String url, MediaDrmCallback drmCallback, BuildCallback callback) {
      this.context = context;
      this.userAgent = userAgent;
      this.drmCallback = drmCallback;
      this.callback = callback;
      ManifestParser parser = new ManifestParser();
      dataSource = new DefaultDataSource(context, userAgent);
      manifestFetcher = new ManifestFetcher<>(url, dataSource, parser);
    }

    public void startLoading() {
      // Hands the fetcher the looper of the callback's handler and this builder as the receiver of
      // onManifestLoaded or onManifestError.
      manifestFetcher.singleLoad(callback.getHandler().getLooper(), this);
    }

    public void cancel() {
      canceled = true;
    }

    @Override
    public void onManifestLoaded(DashManifest manifest) {
      if (canceled) {
        return;
      }
      
      this.manifest = manifest;
      // Only a dynamic manifest that has a timing element waits for resolution; any other manifest
      // builds at once, with the timing offset still 0.
      if (manifest.dynamic && manifest.utcTiming != null) {
        UtcTimingResolver.resolve(dataSource, manifest.utcTiming, manifestFetcher.getManifestUri(), this);
      } else {
        buildRenderers();
      }
    }

    @Override
    public void onManifestError(IOException e) {
      if (canceled) {
        return;
      }
      
      callback.onError(e);
    }
    
    @Override
    public void onUtcTimingResolved(UtcTimingElement timing, long elapsedSinceBootMillis) {
      if (canceled) {
        return;
      }
      
      this.utcTimingOffset = elapsedSinceBootMillis;
      buildRenderers();
    }
    
    @Override
    public void onUtcTimingError(UtcTimingElement timing, IOException e) {
      if (canceled) {
        return;
      }
      
      Log.e("DashRendererBuilder", "Failed to resolve UtcTiming element [" + timing + "]", e);
      // Continue without the resolved timing.
      buildRenderers();
    }
    
    private void buildRenderers() {
      // Only the first period of the manifest is used.
      DashPeriod period = manifest.getPeriod(0);
      Handler mainHandler = callback.getHandler();
      // The same load control is shared by all three sample sources built below.
      DefaultLoadControl loadControl = new DefaultLoadControl(new DefaultAllocator(65536));
      DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter(mainHandler, callback);

      // determine if we have protected content
      boolean hasContentProtection = false;
      for (int i = 0; i < period.adaptationSets.size(); i++) {
        AdaptationSet adaptationSet = period.adaptationSets.get(i);
        // Adaptation sets whose type is -1 are skipped when checking for content protection.
        if (adaptationSet.type != -1) {
          hasContentProtection |= adaptationSet.hasContentProtection();
        }
      }

      // special handling for protected content
      boolean filterHdContent = false;
      DrmSession drmSession = null;
      if (hasContentProtection) {
        // On SDK levels below 18, protected content reports UnsupportedDrmException(1) and no
        // renderers are built.
        if (Util.SDK_INT < 18) {
          callback.onError(new UnsupportedDrmException(1));
          return;
        }
        
        try {
          drmSession = DrmSession.create(callback.getContext(), drmCallback, null, callback.getHandler(), callback);
          // Any level other than L1, including L3 or an unrecognized value that maps to -1, sets
          // filterHdContent, which is passed to the video codec selector.
          filterHdContent = parseSecurityLevel(drmSession) != 1;
        } catch (UnsupportedDrmException e) {
          callback.onError(e);
          return;
        }
      }

      // video renderer
      DefaultDataSource videoDataSource = new DefaultDataSource(context, bandwidthMeter, userAgent);
      // Each track type gets its own data source that shares the bandwidth meter; only video gets
      // an adaptive track selection factory, while audio and text pass null.
      DashChunkSource videoChunkSource = new DashChunkSource(
          manifestFetcher, 
          CodecSelector.secureDecoderSelector(context, true, filterHdContent),
          videoDataSource, new AdaptiveTrackSelection.Factory(bandwidthMeter),
          30000L, utcTimingOffset, mainHandler, callback);
      // The trailing 0, 1 and 2 of the three sample sources line up with the renderer slots each
      // one fills.
      ChunkSampleSource videoSampleSource = new ChunkSampleSource(videoChunkSource, loadControl, 13107200, mainHandler, callback, 0);
      MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(context, videoSampleSource, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 5000L, drmSession, true, mainHandler, callback, 50);
      
      // audio renderer
      DefaultDataSource audioDataSource = new DefaultDataSource(context, bandwidthMeter, userAgent);
      DashChunkSource audioChunkSource = new DashChunkSource(manifestFetcher, CodecSelector.defaultSelector(), audioDataSource, null, 30000L, utcTimingOffset, mainHandler, callback);
      ChunkSampleSource audioSampleSource = new ChunkSampleSource(audioChunkSource, loadControl, 3538944, mainHandler, callback, 1);
      MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(audioSampleSource, drmSession, true, mainHandler, callback, AudioCapabilities.getCapabilities(context));
      
      // text renderer
      DefaultDataSource textDataSource = new DefaultDataSource(context, bandwidthMeter, userAgent);
      DashChunkSource textChunkSource = new DashChunkSource(manifestFetcher, CodecSelector.audioSelector(), textDataSource, null, 30000L, utcTimingOffset, mainHandler, callback);
      ChunkSampleSource textSampleSource = new ChunkSampleSource(textChunkSource, loadControl, 131072, mainHandler, callback, 2);
      TextRenderer textRenderer = new TextRenderer(textSampleSource, callback, mainHandler.getLooper());
      
      // Invoke the callback.
      TrackRenderer[] renderers = new TrackRenderer[4];
      renderers[0] = videoRenderer;
      renderers[1] = audioRenderer;
      renderers[2] = textRenderer;
      
      callback.onRenderers(renderers, bandwidthMeter);
    }
    
    private static int parseSecurityLevel(DrmSession drmSession) {
      String securityLevelProperty = drmSession.getPropertyString("securityLevel");
      // Maps "L1" to 1, "L3" to 3 and any other string to -1.
      return securityLevelProperty.equals("L1") ? 1 : securityLevelProperty.equals("L3") ? 3 : -1;
    }
  }
}
