/*
 * Keeps process-wide state: one VideoFeed per FeedType made on first request, a YouTube API client
 * built lazily on a Volley queue, the session's view mode, and a static slot for the Flurry native
 * ad that FlurryPopActivity reads. onCreate stores the instance and seeds the view mode from the
 * saved layout, so getInstance returns null until it has run.
 */
package com.calvetix.player;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.flurry.android.ads.FlurryAdNative;
import com.mopub.volley.toolbox.HurlStack;
import com.mopub.volley.toolbox.Volley;

import java.util.EnumMap;
import java.util.Map;

import app.core.AppPrefs;
import app.core.VideoFeed;
import app.core.YoutubeApi;

/**
 * The application: holds the session's view mode, one feed of each type and the YouTube API client
 * for the app's life, and the native ad that a pop is about to show.
 */
public class App extends Application {

    private static App instance;
    /**
     * Read by FlurryPopActivity.onCreate; if it is null there, the pop closes at once.
     */
    private static FlurryAdNative nativeAd;

    private final Map<VideoFeed.FeedType, VideoFeed> sections = new EnumMap<>(VideoFeed.FeedType.class);
    private SessionTracker sessionTracker;
    private YoutubeApi youtubeApi;

    public static String getLogTag(Class<?> cls) {
        return "Player." + cls.getSimpleName();
    }

    public static App getInstance() {
        return instance;
    }

    public static App from(Context context) {
        // Any context of the app's process leads to the same App through its application context.
        return (App) context.getApplicationContext();
    }

    public static FlurryAdNative getNativeAd() {
        return nativeAd;
    }

    public static void setNativeAd(FlurryAdNative ad) {
        nativeAd = ad;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        sessionTracker = new SessionTracker(new AppPrefs(this).getLayout());
    }

    public SessionTracker getSessionTracker() {
        return sessionTracker;
    }

    /**
     * Synchronized so two threads asking for one type get the same feed; feeds live for the whole
     * process.
     */
    public synchronized VideoFeed getSection(VideoFeed.FeedType type) {
        VideoFeed feed = sections.get(type);
        if (feed == null) {
            feed = new VideoFeed(type);
            sections.put(type, feed);
        }
        return feed;
    }

    public synchronized YoutubeApi getYoutubeApi() {
        if (youtubeApi == null) {
            // Made on first use, with an HttpURLConnection-based HurlStack for the request queue.
            youtubeApi = new YoutubeApi(Volley.newRequestQueue(this, new HurlStack()));
        }
        return youtubeApi;
    }

    public void shareVideoFile(Uri video) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("video/*");
        send.putExtra(Intent.EXTRA_STREAM, video);
        Intent chooser = Intent.createChooser(send, getString(R.string.share_video));
        // Needed because the chooser is started from the application context, not from an
        // activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(chooser);
    }

    /**
     * The view mode of this session, first read from the saved layout.
     */
    public static class SessionTracker {
        /**
         * Held in memory only; SettingsFragment saves the layout to AppPrefs and sets it here as
         * well.
         */
        private AppPrefs.LayoutMode viewMode;

        SessionTracker(AppPrefs.LayoutMode viewMode) {
            this.viewMode = viewMode;
        }

        public AppPrefs.LayoutMode getViewMode() {
            return viewMode;
        }

        public void setViewMode(AppPrefs.LayoutMode viewMode) {
            this.viewMode = viewMode;
        }
    }
}
