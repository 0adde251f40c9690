/*
 * Robolectric tests of the ad waterfall that starts when the video player opens. Each test opens
 * DefaultVideoPlayerActivity on a registered file and then runs the main looper until an alert
 * dialog appears, reading its title as the ad network that showed. Static noFill and silent flags
 * on the ad SDK classes make a step fail or never answer, and the "kc" preferences set the steps,
 * the timeout and the last run time. After each test the flags and AdProvider's instance are
 * cleared, so no test's setup carries into the next.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.calvetix.player.FlurryPopActivity;
import com.calvetix.player.Host;
import com.calvetix.player.MainActivity;
import com.calvetix.player.R;
import com.calvetix.player.ui.activities.DefaultVideoPlayerActivity;
import com.facebook.ads.InterstitialAd;
import com.flurry.android.ads.FlurryAdNative;
import com.inneractive.api.ads.sdk.InneractiveInterstitialView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AdWaterfallTest {

    private static final String VIDEO = "/sdcard/Movies/clip.mp4";

    @After
    public void resetStandIns() {
        // The flags are static and outlive a test, so each is set back to false.
        InterstitialAd.noFill = InterstitialAd.silent = false;
        FlurryAdNative.noFill = FlurryAdNative.silent = false;
        InneractiveInterstitialView.noFill = InneractiveInterstitialView.silent = false;
        // Clears any loader parked by a test.
        AdProvider.setInstance(null);
    }

    /**
     * The same preferences file that the waterfall reads, so tests can set its values directly.
     */
    private static SharedPreferences kc() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("kc", Context.MODE_PRIVATE);
    }

    private static DefaultVideoPlayerActivity openVideo() {
        Host.registerVideo(VIDEO);
        DefaultVideoPlayerActivity activity = Robolectric.buildActivity(DefaultVideoPlayerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(VIDEO))).setup().get();
        // Running the queued main-looper work lets the waterfall's first step run before the
        // method returns.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Runs the main looper until an ad dialog shows, or for the given time, for the steps' timers.
     */
    private static String awaitAd(long millis) throws InterruptedException {
        // Sleeping 20 ms before each idle lets real time pass for delayed step timers; with 0 ms
        // the loop never runs and only an already shown dialog is found, and 2000 ms allows up to
        // 100 rounds.
        for (long waited = 0; waited < millis && ShadowAlertDialog.getLatestAlertDialog() == null; waited += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // null when no dialog has appeared.
        return dialog == null ? null : shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void theFirstStepThatFillsShows() throws Exception {
        openVideo();
        // With the default order fb,fl,ia the first step fills at once.
        assertEquals("Facebook", awaitAd(0));
    }

    @Test
    public void aFailingOrSilentStepHandsOnUntilTheLast() throws Exception {
        // A 200 ms timeout lets the silent Flurry step give way well within the 2000 ms wait.
        kc().edit().putLong("timeout", 200).commit();
        InterstitialAd.noFill = true;
        FlurryAdNative.silent = true;
        openVideo();
        assertEquals("Inneractive", awaitAd(2000));

        ShadowAlertDialog.reset();
        // A last run time of 0 puts the interval long past, so the next open runs the waterfall
        // again.
        kc().edit().putLong("time", 0).commit();
        InneractiveInterstitialView.noFill = true;
        openVideo();
        assertNull(awaitAd(1000));
        // All three steps were tried, and the run's end time was stored.
        assertEquals(3, kc().getInt("attempts", 0));
        assertTrue(kc().getLong("time", 0) > 0);
    }

    @Test
    public void tooEarlyParksTheAdForALaterStart() throws Exception {
        openVideo();
        assertEquals("Facebook", awaitAd(0));
        ShadowAlertDialog.reset();

        openVideo();
        // Opening again right away shows nothing because the interval since the last run has not
        // passed; the loaded Facebook ad stays parked in AdProvider.
        assertNull(awaitAd(0));
        assertTrue(AdProvider.getInstance() instanceof FacebookAdLoader);

        // Moving the last run an hour back passes the interval, at most five minutes, so the
        // parked ad shows and AdProvider is cleared.
        kc().edit().putLong("time", System.currentTimeMillis() - 3600000).commit();
        openVideo();
        assertEquals("Facebook", awaitAd(0));
        assertNull(AdProvider.getInstance());
    }

    @Test
    public void flurryShowsInlineOnTheMainScreenAndPopsOverThePlayer() throws Exception {
        // Only the Flurry step runs.
        kc().edit().putString("handlers", "fl").commit();
        MainActivity main = LocalVideosTest.openMain();
        // On the main screen the Flurry ad shows inline as a NativeAdFragment in root, and its
        // close button hides root.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.root) instanceof NativeAdFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.root).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ad_close).getVisibility());
        main.findViewById(R.id.ad_close).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.root).getVisibility());

        kc().edit().putLong("time", 0).commit();
        DefaultVideoPlayerActivity player = openVideo();
        // In the player the Flurry step starts FlurryPopActivity with the IMAGE pop type instead.
        Intent pop = shadowOf(player).getNextStartedActivity();
        assertEquals(FlurryPopActivity.class.getName(), pop.getComponent().getClassName());
        assertEquals(FlurryPopActivity.PopType.IMAGE.ordinal(), pop.getIntExtra("pop_type", -1));
        // The started intent is enough to build and set up that activity.
        assertSame(FlurryPopActivity.class, Robolectric.buildActivity(FlurryPopActivity.class, pop).setup().get().getClass());
    }
}
