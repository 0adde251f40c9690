/*
 * Robolectric tests for DefaultVideoPlayerActivity. open() registers the source with Host, starts
 * the activity on an ACTION_VIEW intent and drains the main looper. The tests then read its
 * private mediaPlayer field through reflection, press menu items, and check the share intent
 * through shared(). They cover start, aspect-ratio steps, control timing, resume position,
 * rotation lock and a zero-height ratio.
 */
package com.calvetix.player.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;

import com.calvetix.player.Host;
import com.calvetix.player.R;
import com.google.android.exoplayer.AspectRatioFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private static final String VIDEO = "/sdcard/Movies/clip.mp4";

    private DefaultVideoPlayerActivity open() {
        return open(VIDEO).get();
    }

    private static ActivityController<DefaultVideoPlayerActivity> open(String video) {
        // Registration comes before the build, so the shadow player knows the source when the
        // activity prepares it.
        Host.registerVideo(video);
        ActivityController<DefaultVideoPlayerActivity> controller = Robolectric.buildActivity(
                DefaultVideoPlayerActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(video))).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static Uri shared() {
        // getNextStartedActivity takes the started intent off the queue, so each call sees the
        // next one. The SEND intent is the one wrapped in the chooser.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void playsStepsTheRatioAndSharesTheFile() {
        DefaultVideoPlayerActivity activity = open();
        MediaPlayer player = ReflectionHelpers.getField(activity, "mediaPlayer");
        // STARTED right after setup and one idle means playback began with no further input.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());

        TextView hint = (TextView) activity.findViewById(R.id.aspect_ratio_hint);
        // Each press moves to the next ratio: the first shows "1:1", the second "5:4", and the
        // hint becomes visible.
        shadowOf(activity).clickMenuItem(R.id.action_aspect_ratio);
        assertEquals("1:1", hint.getText().toString());
        assertEquals(View.VISIBLE, hint.getVisibility());
        shadowOf(activity).clickMenuItem(R.id.action_aspect_ratio);
        assertEquals("5:4", hint.getText().toString());

        shadowOf(activity).clickMenuItem(R.id.action_share);
        assertEquals(Uri.fromFile(new File(VIDEO)), shared());
    }

    @Test
    public void theControlsShowOnATapHideOnTheNextAndAfterAWhileAndPause() {
        DefaultVideoPlayerActivity activity = open();
        MediaController controls = activity.mediaController;
        // The controls show at start and are gone once five seconds of looper time have passed.
        assertTrue(controls.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(controls.isShowing());

        View surface = activity.findViewById(R.id.surface_view);
        // A tap shows the controls. After the idle, a second tap is followed by two seconds, and
        // the controls are hidden.
        surface.performClick();
        assertTrue(controls.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        surface.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(controls.isShowing());

        surface.performClick();
        // Finds the controller's pause button by the platform's "pause" id, and pressing it leaves
        // the player PAUSED.
        controls.findViewById(Resources.getSystem().getIdentifier("pause", "id", "android")).performClick();
        MediaPlayer player = ReflectionHelpers.getField(activity, "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
    }

    @Test
    public void aFileUriGoesOnWhereItPausedAndIsSharedAsItCame() {
        String video = "file:///sdcard/Movies/Trips/beach.mp4";
        ActivityController<DefaultVideoPlayerActivity> controller = open(video);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After three seconds of playback, a pause and resume leave the player STARTED again at
        // position 3000 or later, so playback goes on from where it was rather than restarting.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer player = ReflectionHelpers.getField(controller.get(), "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertTrue(player.getCurrentPosition() >= 3000);

        shadowOf(controller.get()).clickMenuItem(R.id.action_share);
        assertEquals(Uri.parse(video), shared());
    }

    @Test
    @Config(qualifiers = "land")
    public void rotationLockFollowsTheDisplayRotation() {
        // Landscape qualifiers with the display turned to ROTATION_270 make the first lock press
        // request REVERSE_LANDSCAPE. The second press gives back SENSOR.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        DefaultVideoPlayerActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.action_rotation_lock);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.getRequestedOrientation());
        shadowOf(activity).clickMenuItem(R.id.action_rotation_lock);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
    }

    @Test
    public void aZeroHeightAppliesASquareRatio() {
        DefaultVideoPlayerActivity activity = open();
        // A height of 0 gives a 1:1 ratio. Measured in an exact 1000x500 space, the frame is
        // therefore 500 wide, and the shutter is hidden.
        activity.applyAspectRatio(1280, 0, false);
        AspectRatioFrameLayout frame = (AspectRatioFrameLayout) activity.findViewById(R.id.video_frame);
        frame.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        assertEquals(500, frame.getMeasuredWidth());
        assertTrue(activity.findViewById(R.id.shutter).getVisibility() == View.GONE);
    }
}
