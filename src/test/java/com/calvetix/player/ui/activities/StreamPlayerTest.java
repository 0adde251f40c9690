/*
 * Robolectric tests for StreamVideoPlayerActivity. stream() builds an unstarted controller on an
 * ACTION_VIEW intent with a content_type extra, so each test chooses create() alone or a full
 * setup(). The private fields mContentType and mPlayer, and mPlayer's player, are read through
 * reflection. prompt() finds the exit dialog among all shown dialogs. Tests that want playback
 * register the URL with Host first, and without registration every type is refused.
 */
package com.calvetix.player.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.calvetix.player.Host;
import com.calvetix.player.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StreamPlayerTest {

    private static final String URL = "https://media.example/clip.mp4";

    /**
     * Lets the ad that each start asks for answer, so that no step's timer outlives the test.
     */
    @After
    public void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ActivityController<StreamVideoPlayerActivity> stream(String url, int contentType) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).putExtra("content_type", contentType);
        return Robolectric.buildActivity(StreamVideoPlayerActivity.class, intent);
    }

    private static MediaPlayer player(StreamVideoPlayerActivity activity) {
        // Reaches through mPlayer to its player field, so this fails when mPlayer is null.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mPlayer"), "player");
    }

    /**
     * The exit prompt among the dialogs shown (the player's start may show an ad too).
     */
    private static AlertDialog prompt() {
        // Returns only a showing AlertDialog whose message is the exit_prompt string, or null when
        // no such dialog is shown.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing() && RuntimeEnvironment.getApplication()
                    .getString(R.string.exit_prompt).equals(shadowOf((AlertDialog) dialog).getMessage().toString())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void fallsBackPlaysAndAsksBeforeLeaving() {
        Host.registerVideo(URL);
        // Type 0 is requested, and two seconds of looper time give the fallback time to run.
        StreamVideoPlayerActivity activity = stream(URL, 0).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The Smooth Streaming manifest is not there, so the progressive type plays.
        assertEquals(1, (int) ReflectionHelpers.getField(activity, "mContentType"));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player(activity)).getState());
        assertTrue(activity.mediaController.isEnabled());

        // Back only shows the prompt and leaves the activity running. The positive button, with an
        // idle after it, finishes the activity.
        activity.onBackPressed();
        AlertDialog prompt = prompt();
        assertFalse(activity.isFinishing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePromptClosedWithoutItsButtonLeavesToo() {
        Host.registerVideo(URL);
        StreamVideoPlayerActivity activity = stream(URL, 1).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.onBackPressed();
        AlertDialog prompt = prompt();
        // The prompt shows no negative button, and dismissing it with back also finishes the
        // activity.
        assertEquals(View.GONE, prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        prompt.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSourceRefusedForEveryTypeEndsTheChainWithTheScreenOpen() {
        // The URL is not registered here, so no type plays. mPlayer stays null and mContentType
        // keeps the requested 0. The controls stay enabled, no toast appears and the screen stays
        // open.
        StreamVideoPlayerActivity activity = stream(URL, 0).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(ReflectionHelpers.getField(activity, "mPlayer"));
        assertEquals(0, (int) ReflectionHelpers.getField(activity, "mContentType"));
        assertTrue(activity.mediaController.isEnabled());
        assertNull(ShadowToast.getLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theEndFinishesWithoutAPromptBeforePlaybackMoves() {
        Host.registerVideo(URL);
        StreamVideoPlayerActivity activity = stream(URL, 1).setup().get();
        // Reported right after setup, before the looper has run, this state finishes the activity
        // and shows no prompt.
        activity.onStateChanged(true, 5);
        assertNull(prompt());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void movAndMkvForceTypeThreeAndAnEmptySegmentKeepsTheType() {
        // Only create() is run, so only the type choice is checked. The .MKV ending (upper case)
        // and .mov (before a query) force 3. An empty last path segment keeps the requested 2, and
        // .mp4 keeps the requested 1.
        assertEquals(3, (int) ReflectionHelpers.getField(stream("https://h/a/Clip.MKV", 1).create().get(), "mContentType"));
        assertEquals(3, (int) ReflectionHelpers.getField(stream("https://h/a/clip.mov?x=1", 2).create().get(), "mContentType"));
        assertEquals(2, (int) ReflectionHelpers.getField(stream("https://h/", 2).create().get(), "mContentType"));
        assertEquals(1, (int) ReflectionHelpers.getField(stream("https://h/a/clip.mp4", 1).create().get(), "mContentType"));
    }
}
