/*
 * Wraps one MediaPlayer created with the object and drives it through prepare, setSurface,
 * setPlayWhenReady, seekTo, pause and release. prepare opens the Source and prepares
 * asynchronously; until onPrepared sets prepared, a seek position and the wish to play are only
 * stored, and onPrepared then applies both. State listeners get each state change together with
 * the current play flag, plus errors from the MediaPlayer or from opening the source; video
 * listeners get size changes and timed text. After release the MediaPlayer cannot be used again,
 * so the instance is not meant to be prepared twice.
 */
package o;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.widget.MediaController;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays a stream Source through the platform's MediaPlayer and reports its states: 1 idle, 2
 * preparing, 4 ready, 5 ended.
 */
public class StreamPlayer {

    /**
     * The values skip 3: prepare moves 2 to 4, completion reports 5, and release reports 1.
     */
    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;

    /**
     * Gives the player its stream.
     */
    public interface Source {
        void open(MediaPlayer player) throws IOException;
    }

    public interface StateListener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);
    }

    public interface VideoListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthAspectRatio);

        void onMetadata(Map<String, Object> metadata);
    }

    private final Source source;
    private final MediaPlayer player = new MediaPlayer();
    /**
     * Used only to post open failures; release removes whatever is still pending.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write lists let a listener be added while a callback loop is running.
     */
    private final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private final List<VideoListener> videoListeners = new CopyOnWriteArrayList<>();
    private Surface surface;
    private boolean playWhenReady;
    /**
     * Set by onPrepared and cleared by release; it guards each MediaPlayer call that is only valid
     * after preparation.
     */
    private boolean prepared;
    /**
     * The last requested position in milliseconds; after release it holds the last known playback
     * position.
     */
    private long position;

    public StreamPlayer(Source source) {
        this.source = source;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // Applies a seek requested before preparation; for example, seekTo(30000) before
                // prepare makes playback begin at 30 seconds.
                player.seekTo((int) position);
                // READY is reported before start, with playWhenReady as it stands at that moment.
                setState(STATE_READY);
                if (playWhenReady) {
                    player.start();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setState(STATE_ENDED);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                fail(new IOException("Playback error " + what + ", " + extra));
                // Returning true marks the error as handled, so the MediaPlayer does not also call
                // the completion listener.
                return true;
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                for (VideoListener listener : videoListeners) {
                    // The platform callback gives no rotation or pixel ratio, so 0 and 1f are
                    // passed.
                    listener.onVideoSizeChanged(width, height, 0, 1f);
                }
            }
        });
        player.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
            @Override
            public void onTimedText(MediaPlayer mp, android.media.TimedText text) {
                for (VideoListener listener : videoListeners) {
                    // Each cue arrives as a one-entry map under "text"; a null TimedText gives a
                    // null value.
                    listener.onMetadata(Collections.<String, Object>singletonMap("text", text == null ? null : text.getText()));
                }
            }
        });
    }

    /**
     * The listener gets the state calls, and the video calls too when it is a VideoListener.
     */
    public void addListener(StateListener listener) {
        // A listener that is also a VideoListener goes into both lists; adding one twice delivers
        // each call twice.
        stateListeners.add(listener);
        if (listener instanceof VideoListener) {
            videoListeners.add((VideoListener) listener);
        }
    }

    public void prepare() {
        // PREPARING is reported first, so a failure while opening still follows it.
        setState(STATE_PREPARING);
        try {
            source.open(player);
            // prepareAsync returns at once; onPrepared or onError follows on the player's
            // callbacks.
            player.prepareAsync();
        } catch (final Exception e) {
            // Reported after prepare returns, on the main looper, as the media player's own errors.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    fail(e);
                }
            });
        }
    }

    public void setSurface(Surface surface) {
        // Kept so getSurface can return it; null detaches video output.
        this.surface = surface;
        player.setSurface(surface);
    }

    public Surface getSurface() {
        return surface;
    }

    public void clearSurface() {
        setSurface(null);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        // Before preparation the flag is only stored, and onPrepared starts playback.
        if (prepared && playWhenReady) {
            player.start();
        }
    }

    public void seekTo(long position) {
        this.position = position;
        if (prepared) {
            player.seekTo((int) position);
        }
    }

    public long getPosition() {
        // Before preparation, or after release, the stored position is returned.
        return prepared ? player.getCurrentPosition() : position;
    }

    public void pause() {
        // Cleared even before preparation, so onPrepared will not start playback.
        playWhenReady = false;
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public void setSubtitlesEnabled(boolean enabled) {
        // Before preparation there are no tracks, so the call does nothing and the choice is not
        // remembered for later.
        MediaPlayer.TrackInfo[] tracks = prepared ? player.getTrackInfo() : new MediaPlayer.TrackInfo[0];
        for (int i = 0; i < tracks.length; i++) {
            if (tracks[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                if (enabled) {
                    player.selectTrack(i);
                } else {
                    player.deselectTrack(i);
                }
            }
        }
    }

    public void release() {
        // The position is captured while prepared is still true, so it comes from the MediaPlayer.
        position = getPosition();
        prepared = false;
        // Drops posted failures, so no error reaches listeners after IDLE.
        handler.removeCallbacksAndMessages(null);
        player.release();
        setState(STATE_IDLE);
    }

    /**
     * The controls that the activity's MediaController drives.
     */
    public MediaController.MediaPlayerControl getPlayer() {
        // A new adapter on each call; every method forwards to this player.
        return new MediaController.MediaPlayerControl() {
            public void start() {
                setPlayWhenReady(true);
            }

            public void pause() {
                StreamPlayer.this.pause();
            }

            public int getDuration() {
                // 0 until the stream is prepared.
                return prepared ? player.getDuration() : 0;
            }

            public int getCurrentPosition() {
                return (int) getPosition();
            }

            public void seekTo(int pos) {
                StreamPlayer.this.seekTo(pos);
            }

            public boolean isPlaying() {
                return prepared && player.isPlaying();
            }

            public int getBufferPercentage() {
                // No buffering progress is tracked, so 0 is always reported.
                return 0;
            }

            public boolean canPause() {
                return true;
            }

            public boolean canSeekBackward() {
                return true;
            }

            public boolean canSeekForward() {
                return true;
            }

            public int getAudioSessionId() {
                return player.getAudioSessionId();
            }
        };
    }

    /**
     * Each call carries the play flag as it is at that moment.
     */
    private void setState(int state) {
        for (StateListener listener : stateListeners) {
            listener.onStateChanged(playWhenReady, state);
        }
    }

    private void fail(Exception e) {
        for (StateListener listener : stateListeners) {
            listener.onError(e);
        }
    }
}
