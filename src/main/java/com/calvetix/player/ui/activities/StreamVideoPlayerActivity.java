/*
 * Plays a network video stream by wrapping a source in a StreamPlayer, picking the source from an
 * integer content type: 0 smooth streaming, 1 progressive, 2 HLS and 3 DASH. The type comes from
 * the intent extra, and paths ending in .mov or .mkv force it to 3. Lifecycle hooks from the base
 * activity call initPlayer and releasePlayer, and releasePlayer saves the position that the next
 * initPlayer seeks to. Surface callbacks attach and detach the drawing surface, and playback
 * starts once a player and a valid surface both exist. A stream error rebuilds the player with the
 * next type in the order 0, 1, 3, 2.
 */
package com.calvetix.player.ui.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.CaptioningManager;
import android.widget.Toast;

import com.calvetix.player.App;
import com.calvetix.player.R;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Map;

import app.core.ReflectionLoader;
import o.CaptionStyle;
import o.ConnectionMonitor;
import o.DashSource;
import o.ExtractorFactory;
import o.HlsSource;
import o.KeyProvider;
import o.ProgressiveSource;
import o.SmoothStreamSource;
import o.StreamPlayer;
import o.Track;
import o.UserAgents;
import o.Util;
import o.kz;

public class StreamVideoPlayerActivity extends DefaultVideoPlayerActivity implements StreamPlayer.StateListener,
        ConnectionMonitor.Listener, StreamPlayer.VideoListener {

    private static final String TAG = App.getLogTag(StreamVideoPlayerActivity.class);
    /**
     * One manager for every instance; the static block makes it accept only cookies from the
     * server that sent them, and onCreate installs it as the process-wide default.
     */
    private static final CookieManager COOKIE_MANAGER = new CookieManager();
    private StreamPlayer mPlayer;
    private String mKey;
    private int mContentType;
    private ConnectionMonitor mConnectionMonitor;
    /**
     * Written by releasePlayer and passed to seekTo when the next player is built, so a rebuild
     * after an error or track change resumes at the same point.
     */
    private long mResumePosition;
    /**
     * Means the next valid surface should start playback; cleared once playback is requested, and
     * set again by pausePlayback and onError.
     */
    private boolean mAutoStart = true;
    /**
     * Set for a new player or after an error, cleared after prepare so a repeated initPlayer on
     * the same player doesn't prepare it again.
     */
    private boolean mNeedsPrepare;
    private int mVideoWidth;
    private int mVideoHeight;
    private Track mCurrentTrack;

    static {
        COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Toast.makeText(this, R.string.video_streaming_not_supported, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        mContentType = getIntent().getIntExtra("content_type", 0);
        // For example, a last path segment of "clip.MKV" lowercases to "clip.mkv" and yields 3
        // whatever the extra said; an empty segment keeps the extra, which defaults to 0.
        mContentType = detectContentType(videoUri, mContentType);
        mKey="YOUR_KEY_HERE";
        mConnectionMonitor = new ConnectionMonitor(getApplicationContext(), this);

        // Comparing identity means a second onCreate leaves the shared manager in place instead of
        // setting it again.
        if (CookieHandler.getDefault() != COOKIE_MANAGER)  {
            CookieHandler.setDefault(COOKIE_MANAGER);
        }
    }

    @Override
    protected String getEventName() {
        return "video_stream";
    }

    @Override
    public void onBackPressed() {
        if (showExitPrompt() == false) {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The monitor runs only while the activity is resumed; onPause stops it.
        mConnectionMonitor.start();
        applyCaptionSettings();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mConnectionMonitor.stop();
    }

    /**
     * Every source gets the same user agent; only smooth streaming gets the key provider and only
     * progressive gets an extractor factory. Any other type throws IllegalStateException, which
     * initPlayer catches.
     */
    private StreamPlayer.Source createSource() {
        String userAgent = UserAgents.getUserAgent(this);
        switch (mContentType) {
            case 1:
                return new ProgressiveSource(this, userAgent, videoUri.toString(), new
                        ExtractorFactory());
            case 0:
                return new SmoothStreamSource(this, userAgent, videoUri.toString(), new
                        KeyProvider(mKey));
            case 2:
                return new HlsSource(this, userAgent, videoUri.toString());
            case 3:
                return new DashSource(this, userAgent, videoUri);
        }
        throw new IllegalStateException("Unsupported type: " + mContentType);
    }

    @Override
    protected void initPlayer() {
        try {
            // The seek is issued before prepare, so a new player begins at mResumePosition, which
            // is 0 on first launch.
            if (mPlayer == null) {
                mPlayer = new StreamPlayer(createSource());
                mPlayer.addListener(this);
                mPlayer.seekTo(mResumePosition);
                mNeedsPrepare = true;

                mediaController.setMediaPlayer(mPlayer.getPlayer());
                mediaController.setEnabled(true);
            }

            if (mNeedsPrepare) {
                mPlayer.prepare();
                mNeedsPrepare = false;
            }

            // Attaching here covers a surface that was created before the player existed, since
            // surfaceCreated skips that case.
            mPlayer.setSurface(surfaceView.getHolder().getSurface());
            startPlaybackIfReady();
        } catch (final Throwable e) {
            try { Toast.makeText(this, R.string.unexpected_error_try_again, Toast.LENGTH_SHORT).show(); } catch (Throwable ignored) {}
            finish();
        }
    }

    private void startPlaybackIfReady() {
        // Without a valid surface nothing starts here; surfaceCreated calls this again once the
        // surface exists.
        if (mAutoStart && mPlayer.getSurface().isValid()) {
            mPlayer.setPlayWhenReady(true);
            mAutoStart = false;
        }
    }

    @Override
    protected void releasePlayer() {
        if (mPlayer != null) {
            // The position is read before release, while the player can still report it.
            mResumePosition = mPlayer.getPosition();
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            // The ended state ends the activity unless the exit prompt takes over.
            case StreamPlayer.STATE_ENDED:
                if (showExitPrompt() == false) {
                    finish();
                }
                break;

            // Preparing disables the controls and ready enables them; other states leave them as
            // they are.
            case StreamPlayer.STATE_PREPARING:
            case StreamPlayer.STATE_READY:
                setPlaybackEnabled(playbackState == StreamPlayer.STATE_READY);
                break;
        }
    }

    @Override
    public void onError(Exception e) {
        Log.e(TAG, "Stream error!", e);
        // Both flags are reset so the rebuilt player is prepared and starts on its own.
        mNeedsPrepare = true;
        mAutoStart = true;
        // Fall back to the next source type.
        switch (mContentType) {
            case 0:
                mContentType = 1;
                releasePlayer();
                initPlayer();
                break;
            case 1:
                mContentType = 3;
                releasePlayer();
                initPlayer();
                break;
            case 3:
                mContentType = 2;
                releasePlayer();
                initPlayer();
                break;
            // Type 2 ends the chain: it goes back to 0 and releases the player without building a
            // new one, enabling the controls instead. Values outside 0 to 3 match no case and
            // change nothing.
            case 2:
                mContentType = 0;
                releasePlayer();
                setPlaybackEnabled(true);
                break;
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthAspectRatio) {
        mVideoWidth = width;
        mVideoHeight = height;
        // The first reported size hides the poster. The stored size is reused when
        // updateAspectRatio is called again for a new aspect ratio mode.
        shutterView.setVisibility(View.GONE);
        updateAspectRatio(false);
    }

    @Override
    protected void updateAspectRatio(boolean showHint) {
        // Uses the size stored by onVideoSizeChanged, which is 0 by 0 until the first report.
        applyAspectRatio(mVideoWidth, mVideoHeight, showHint);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mPlayer != null) {
            mPlayer.setSurface(holder.getSurface());
            startPlaybackIfReady();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // empty
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the surface is detached; surfaceCreated attaches the new one when it appears.
        if (mPlayer != null) {
            mPlayer.clearSurface();
        }
    }

    @Override
    public void onMetadata(Map<String, Object> metadata) {
        // ignore
    }

    private void applyCaptionSettings() {
        // From Kitkat on, the size is scaled by the user's caption font scale and the style comes
        // from CaptioningManager; older versions use CaptionStyle.DEFAULT.
        float captionTextSize = computeCaptionTextSize();
        if (Util.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            CaptionStyle captionStyle = getCaptionStyle();
            captionTextSize *= getCaptionFontScale();
        } else {
            CaptionStyle captionStyle = CaptionStyle.DEFAULT;
        }
    }

    private float computeCaptionTextSize() {
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int displayWidth = display.getWidth();
        int displayHeight = display.getHeight();
        // On a 1080 by 1920 display, 0.0533 times 1080 gives about 57.6 pixels, used unless the
        // subtitle_minimum_font_size dimension is larger.
        return Math.max(getResources().getDimension(R.dimen.subtitle_minimum_font_size),
                0.0533f * Math.min(displayWidth, displayHeight));
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private float getCaptionFontScale() {
        // Called only behind the SDK check in applyCaptionSettings, as is getCaptionStyle.
        CaptioningManager captioningManager =
                (CaptioningManager) getSystemService(Context.CAPTIONING_SERVICE);
        return captioningManager.getFontScale();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private CaptionStyle getCaptionStyle() {
        CaptioningManager captioningManager =
                (CaptioningManager) getSystemService(Context.CAPTIONING_SERVICE);
        return CaptionStyle.fromPlatform(captioningManager.getUserStyle());
    }

    @Override
    public void onTrackChanged(Track track) {
        // While mCurrentTrack is null, a non-null track counts as changed; a new track, or no
        // player, stores the track and rebuilds the player from the saved position.
        boolean changed = !track.equals(mCurrentTrack);
        if (mPlayer == null || changed) {
            mCurrentTrack = track;
            releasePlayer();
            initPlayer();
        } else {
            if (mPlayer != null) {
                mPlayer.setSubtitlesEnabled(false);
            }
        }
    }

    @Override
    protected boolean showExitPrompt() {
        try {
            // The prompt is tried only after playback has moved past position 0; otherwise false
            // lets onBackPressed or onStateChanged close the activity as usual.
            if (mPlayer != null && mPlayer.getPosition() > 0) {

                Object prompt;
                try {
                    // Reflection wraps failures from the invoked code, so the cause is rethrown
                    // and reaches the outer catch as the original exception.
                    prompt = ReflectionLoader.loadClass("o.kz").getDeclaredConstructor().newInstance();
                } catch (Throwable e) {
                    throw e.getCause();
                }
                // The callback closes the activity when onDone runs, ignoring any error from
                // finish.
                kz.Callback callback = new kz.Callback() {
                    @Override
                    public void onDone() {
                        try {
                            finish();
                        } catch (Throwable ignored) {}
                    }
                };

                boolean prompted;
                try {
                    prompted = (Boolean) ReflectionLoader.loadClass("o.kz")
                            .getMethod("\u02ca", Context.class, kz.Callback.class)
                            .invoke(prompt, this, callback);
                } catch (Throwable e) {
                    throw e.getCause();
                }
                // When the prompt is shown, the player is released and its position saved, and
                // true tells the caller not to finish or go back itself.
                if (prompted) {
                    if (mPlayer != null) {
                        releasePlayer();
                    }
                    return true;
                } else {
                    return false;
                }
            }

            return false;
        } catch (Throwable t) {
            // Passes any throwable from the prompt path to the caller unchecked.
            throw rethrow(t);
        }
    }

    @Override
    protected void pausePlayback() {
        if (mPlayer != null) {
            // Pausing re-arms auto-start, so the next initPlayer or new surface resumes playback.
            mPlayer.pause();
            mAutoStart = true;
        }
    }

    private static int detectContentType(Uri uri, int contentType) {
        String lastPathSegment = uri.getLastPathSegment();
        if (TextUtils.isEmpty(lastPathSegment) == false) {
            lastPathSegment = lastPathSegment.toLowerCase();
            if (lastPathSegment.endsWith(".mov") || lastPathSegment.endsWith(".mkv")) {
                return 3;
            }
        }
        return contentType;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable is thrown as it is; the
        // RuntimeException return type lets callers write throw rethrow(t).
        throw (T) thrown;
    }
}
