/*
 * Plays a local video from the launching intent in a full-window MediaPlayer, with an overlay
 * MediaController, action bar menu actions and a hide-on-timeout control overlay. onResume creates
 * the player and starts async preparation, and onPause releases it, so each visible period gets a
 * fresh player. Playback starts from startPlaybackIfReady, which is reached from three callbacks
 * (prepared, surface created, video size changed) and only proceeds once all of its conditions
 * hold. Control visibility, fullscreen flags and a delayed handler message work together to show
 * the controls on a tap and hide them again after a pause.
 */
package com.calvetix.player.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.calvetix.player.App;
import com.calvetix.player.R;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import app.core.ReflectionLoader;

@SuppressWarnings("deprecation")
public class DefaultVideoPlayerActivity extends ActionBarActivity implements SurfaceHolder.Callback, View.OnClickListener {
	/**
	 * Declared but only read through the quality field, which nothing in this class changes from
	 * AUTO.
	 */
	public static enum QualityLevel {
		AUTO, HIGH, MEDIUM, LOW
	}

	/**
	 * Each entry pairs a display label for the hint with a width/height ratio; R_AUTO's 0 ratio is
	 * never applied, because applyAspectRatio uses the video's own ratio in that mode.
	 */
	public static enum AspectRatio {
		R_21x9("21:9", 21f / 9f),
		R_16x9("16:9", 16f / 9f),
		R_16x10("16:10", 16f / 10f),
		R_4x3("4:3", 4f / 3f),
		R_5x4("5:4", 5f / 4f),
		R_1x1("1:1", 1f / 1f),
		R_AUTO("Auto", 0f);
		public final String label;
		public final float ratio;
		private AspectRatio(String label, float ratio) {
			this.label = label;
			this.ratio = ratio;
		}
	}
	private static final String LOG_TAG = App.getLogTag(DefaultVideoPlayerActivity.class);
	/**
	 * Set when a new player is built and cleared when prepareAsync is issued, so each player is
	 * prepared once even though initPlayer runs on every resume.
	 */
	private AtomicBoolean preparePending = new AtomicBoolean(false);
	private boolean rotationLocked;
	private QualityLevel quality = QualityLevel.AUTO;
	private AspectRatio aspectRatioMode = AspectRatio.R_AUTO;
	/**
	 * Last ratio computed from the video size, kept even when a fixed mode overrides it.
	 */
	private float videoAspectRatio;
	/**
	 * Time of the most recent hint display; delayed hide tasks compare against it so an earlier
	 * task cannot hide a newer hint.
	 */
	private long hintShownTime;
	private MenuItem rotationLockItem;
	/**
	 * Message 14 is the only one posted, by scheduleHideControls, and hides the controls; other
	 * codes are consumed with no action.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 14:
				setControlsVisible(false);
				return true;
			default:
				return true;
			}
		}
	});

	protected void close() {
		try {
			if (!showExitPrompt())
				this.finish();
		} catch (Throwable localThrowable) {}
	}
	protected Uri videoUri;
	protected SurfaceView surfaceView;
	protected MediaController mediaController;
	protected View shutterView;
	private AspectRatioFrameLayout aspectRatioLayout;
	private TextView aspectRatioHint;
	private MediaPlayer mediaPlayer;
	private boolean prepared;

	/**
	 * Hides the controls 2.5 seconds from now; called each time the window leaves fullscreen.
	 */
	private void scheduleHideControls() {
		postDelayedMessage(14, 2500L);
	}
	protected SurfaceHolder surfaceHolder;
	protected int savedPosition;
	/**
	 * Clears any pending message of the same code first, so repeated calls restart the delay
	 * instead of stacking several hides.
	 */
	private void postDelayedMessage(int paramInt, long paramLong)
	{
		removeMessage(paramInt);
		this.handler.sendEmptyMessageDelayed(paramInt, paramLong);
	}

	private void removeMessage(int paramInt)
	{
		this.handler.removeMessages(paramInt);
	}

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		Intent localIntent = getIntent();
		this.videoUri = localIntent.getData();
		// With no data URI, SEND and VIEW intents are checked for a stream extra; any other action
		// leaves videoUri null.
		if (this.videoUri == null) {
			String str = localIntent.getAction();
			if (("android.intent.action.SEND".equals(str)) || ("android.intent.action.VIEW".equals(str)))
				this.videoUri = ((Uri)localIntent.getParcelableExtra("android.intent.extra.STREAM"));
		}
		setContentView(R.layout.activity_exo_player);
		getWindow().setFormat(0);
		this.aspectRatioHint = ((TextView)findViewById(R.id.aspect_ratio_hint));
		this.shutterView = findViewById(R.id.shutter);
		this.aspectRatioLayout = ((AspectRatioFrameLayout)findViewById(R.id.video_frame));
		this.surfaceView = ((SurfaceView)findViewById(R.id.surface_view));
		this.surfaceHolder = this.surfaceView.getHolder();
		this.surfaceHolder.addCallback(this);
		// Type 3 is the push-buffer surface type, which older platform versions need for
		// MediaPlayer video output.
		this.surfaceHolder.setType(3);

		this.mediaController = new MediaController(this) {
			@Override
			public boolean dispatchKeyEvent(KeyEvent paramAnonymousKeyEvent) {
				// Key code 4 is Back; the controller takes key events while shown, so the activity
				// closes on key down here and the event is still passed on.
				if ((paramAnonymousKeyEvent.getKeyCode() == 4) && (paramAnonymousKeyEvent.getAction() == KeyEvent.ACTION_DOWN))
					close();
				return super.dispatchKeyEvent(paramAnonymousKeyEvent);
			}
		};
		this.mediaController.setAnchorView(findViewById(R.id.root));
		this.surfaceView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramAnonymousView) {
				toggleControls();
			}
		});
		
		
		ActionBar localActionBar = this.getSupportActionBar();

		// A failure while setting up the action bar is logged and creation continues.
		try {
			localActionBar.setBackgroundDrawable((Drawable) null);
			localActionBar.setDisplayHomeAsUpEnabled(true);
			localActionBar.setHomeButtonEnabled(true);
			localActionBar.setTitle("");
		} catch (Throwable localThrowable3) {
			Log.e(LOG_TAG, "Failed to display file name!", localThrowable3);
		}

		// Reflective call into a helper class with this activity; failures are ignored
		try {
			Object[] args = {this};
			ReflectionLoader.loadClass("o.kc").getMethod("\u1d62", Context.class).invoke(null, args);
		} catch (Throwable localThrowable1) {}

		
	}

	/**
	 * Used as the analytics event name in onStart and onStop, so a subclass that overrides it
	 * reports under its own name.
	 */
	protected String getEventName()
	{
		return "video_local";
	}
	public void onDestroy()
	{
		super.onDestroy();
		releasePlayer();
	}

	protected void onStart()
	{
		super.onStart();
		Context localContext;
		String str = "";
		try {
			localContext = getApplicationContext();
		} catch (Throwable localThrowable1) {
			return;
		}
		// The analytics key is obtained reflectively from a helper class
		try {
			str = (String) ReflectionLoader.loadClass("o.kc").getMethod("\u02ce").invoke(null);
		} catch (Throwable localThrowable2) {
			return;
		}
		// The session and event are logged only if the context and key were both obtained; any
		// earlier failure returns without starting analytics.
		try {
			FlurryAgent.init(localContext, str);
			FlurryAgent.onStartSession(this);
			FlurryAgent.logEvent(getEventName(), true);
		} catch (Throwable localThrowable3) {
			return;
		}
	}

	protected void onStop()
	{
		try
		{
			FlurryAgent.endTimedEvent(getEventName());
			FlurryAgent.onEndSession(this);
		}
		catch (Throwable localThrowable) {
		}
		super.onStop();
	}

	public boolean onCreateOptionsMenu(Menu paramMenu)
	{
		getMenuInflater().inflate(R.menu.menu_video_player, paramMenu);
		this.rotationLockItem = paramMenu.findItem(R.id.action_rotation_lock);
		return true;
	}

	/**
	 * Each action falls through to the superclass call, so the result is whatever the superclass
	 * returns.
	 */
	public boolean onOptionsItemSelected(MenuItem paramMenuItem)
	{
		switch (paramMenuItem.getItemId())
		{
		case android.R.id.home:
			finish();
			break;
		case R.id.action_share:
			shareVideo();
			break;
		case R.id.action_rotation_lock:
			toggleRotationLock();
			break;
		case R.id.action_aspect_ratio:
			cycleAspectRatio();
		}
		return super.onOptionsItemSelected(paramMenuItem);
	}

	private void toggleRotationLock()
	{
		if (rotationLocked)
		{
			unlockRotation();
		}
		else
		{
			lockRotation();
		}
	}

	// Locks to the current orientation, taking the display rotation into account
	private void lockRotation()
	{
		// Repeated calls do not change the requested orientation but still refresh the icon.
		if (!rotationLocked)
		{
			int i = getResources().getConfiguration().orientation;
			int j = getWindowManager().getDefaultDisplay().getOrientation();
			// Display rotations 0 and 1 map to the normal portrait (1) or landscape (0) request,
			// rotations 2 and 3 to reverse portrait (9) or reverse landscape (8); for example,
			// rotation 3 with configuration orientation 2 requests 8.
			if ((j == 0) || (j == 1))
			{
				if (i == 1)
				{
					setRequestedOrientation(1);
				}
				else if (i == 2)
				{
					setRequestedOrientation(0);
				}
			}
			else if ((j == 2) || (j == 3))
			{
				if (i == 1)
				{
					setRequestedOrientation(9);
				}
				else if (i == 2)
				{
					setRequestedOrientation(8);
				}
			}
			rotationLocked = true;
		}
		// Requires onCreateOptionsMenu to have run, since rotationLockItem is assigned there.
		rotationLockItem.setIcon(R.drawable.ic_screen_lock_rotation_white_24dp);
	}

	private void unlockRotation()
	{
		// Orientation 4 hands orientation back to the sensor.
		setRequestedOrientation(4);
		rotationLocked = false;
		rotationLockItem.setIcon(R.drawable.ic_screen_rotation_white_24dp);
	}

	protected void shareVideo()
	{
		App.getInstance().shareVideoFile(videoUri.getScheme() == null ? Uri.fromFile(new File(videoUri.toString())) : videoUri);
	}

	/**
	 * Steps Auto, 1:1, 5:4, 4:3, 16:10, 16:9, 21:9 and back to Auto, then reapplies the ratio and
	 * shows the new label.
	 */
	private void cycleAspectRatio()
	{
		switch (aspectRatioMode)
		{
		case R_AUTO:
			aspectRatioMode = AspectRatio.R_1x1;
			break;
		case R_1x1:
			aspectRatioMode = AspectRatio.R_5x4;
			break;
		case R_5x4:
			aspectRatioMode = AspectRatio.R_4x3;
			break;
		case R_4x3:
			aspectRatioMode = AspectRatio.R_16x10;
			break;
		case R_16x10:
			aspectRatioMode = AspectRatio.R_16x9;
			break;
		case R_16x9:
			aspectRatioMode = AspectRatio.R_21x9;
			break;
		case R_21x9:
			aspectRatioMode = AspectRatio.R_AUTO;
			break;
		}
		updateAspectRatio(true);
	}

	/**
	 * Based on the controller's own showing state, so a tap on the surface inverts whatever is
	 * currently visible.
	 */
	private void toggleControls()
	{
		setControlsVisible(!mediaController.isShowing());
	}

	/**
	 * Showing reveals the action bar and fades the controller in, then leaves fullscreen, which
	 * schedules the automatic hide; hiding enters fullscreen. Any exception is logged rather than
	 * thrown.
	 */
	protected void setControlsVisible(boolean paramBoolean)
	{
		try
		{
			ActionBar localActionBar = getSupportActionBar();
			if (paramBoolean)
			{
				if (!localActionBar.isShowing())
					localActionBar.show();
				mediaController.show(0);
				mediaController.setVisibility(View.VISIBLE);
				// Drops a fade-out's listener first, so that it can't hide the controller shown here.
				ViewCompat.animate(mediaController).setListener(null).alpha(1).setDuration(1500L).start();
			}
			else
			{
				if (localActionBar.isShowing())
					localActionBar.hide();
				final ViewPropertyAnimatorCompat localViewPropertyAnimatorCompat = ViewCompat.animate(mediaController);
				localViewPropertyAnimatorCompat.alpha(0).setListener(new ViewPropertyAnimatorListener() {

					public void onAnimationStart(View paramAnonymousView)
					{
					}

					// The controller becomes invisible only once the 1.5-second fade ends, and the
					// listener is removed so a later fade-in on the same animator does not hide it
					// again.
					public void onAnimationEnd(View paramAnonymousView)
					{
						mediaController.setVisibility(View.INVISIBLE);
						mediaController.hide();
						localViewPropertyAnimatorCompat.setListener(null);
					}

					public void onAnimationCancel(View paramAnonymousView)
					{
					}
				}).setDuration(1500L).start();
			}
			setFullscreen(!paramBoolean);
		}
		catch (Throwable localThrowable)
		{
			Log.e(LOG_TAG, "Failed to adjust UI visibility!", localThrowable);
		}
	}

	/**
	 * Flag 1024 is the fullscreen window flag; on API levels above 10, entering fullscreen also
	 * sets system UI flag 2 to hide the navigation bar.
	 */
	private void setFullscreen(boolean paramBoolean)
	{
		WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
		if (paramBoolean)
		{
			localLayoutParams.flags |= 1024;
			if (Build.VERSION.SDK_INT > 10)
				getWindow().getDecorView().setSystemUiVisibility(2);
		}
		else
		{
			// Clearing the flag means the controls are showing, so the timed hide is queued here.
			localLayoutParams.flags &= -1025;
			scheduleHideControls();
		}
		getWindow().setAttributes(localLayoutParams);
	}

	public void onResume()
	{
		super.onResume();
		initPlayer();
		// A visibility value of 0 means the system bars have returned, typically after a touch in
		// fullscreen, so the controls are shown with them.
		if (Build.VERSION.SDK_INT > 10)
			getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				public void onSystemUiVisibilityChange(int paramAnonymousInt)
				{
					if (paramAnonymousInt == 0)
						setControlsVisible(true);
				}
			});
	}

	/**
	 * Hiding the controller before release prevents it from polling a player that is about to
	 * become null.
	 */
	protected void onPause()
	{
		super.onPause();
		try
		{
			if (mediaController != null)
				mediaController.hide();
		}
		catch (Throwable localThrowable1)
		{
		}
		pausePlayback();
		releasePlayer();
		if (Build.VERSION.SDK_INT > 10)
			getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
	}

	/**
	 * Asks before leaving; a local file leaves without a prompt.
	 */
	protected boolean showExitPrompt()
	{
		return false;
	}

	protected void pausePlayback()
	{
		if (mediaPlayer != null && mediaPlayer.isPlaying())
			mediaPlayer.pause();
	}

	protected void setPlaybackEnabled(boolean enabled)
	{
		mediaController.setEnabled(enabled);
	}

	public void onClick(View paramView)
	{
	}

	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3)
	{
	}

	/**
	 * Attaches output to whichever player exists; when there is none, nothing happens and
	 * initPlayer calls this again after creating one.
	 */
	public void surfaceCreated(SurfaceHolder paramSurfaceHolder)
	{
		if (mediaPlayer != null)
		{
			// setSurface is used above API 13; older levels use setDisplay with the holder.
			if (Build.VERSION.SDK_INT > 13)
				mediaPlayer.setSurface(surfaceHolder.getSurface());
			else
				mediaPlayer.setDisplay(paramSurfaceHolder);
			startPlaybackIfReady();
		}
	}

	public void surfaceDestroyed(SurfaceHolder paramSurfaceHolder)
	{
	}

	/**
	 * Without a player the layout is left unchanged and no hint is shown.
	 */
	protected void updateAspectRatio(boolean showHint)
	{
		if (mediaPlayer != null)
			applyAspectRatio(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight(), showHint);
	}
	protected void applyAspectRatio(int paramInt1, int paramInt2, boolean paramBoolean)
	{
		// A zero height yields 1.0 instead of dividing by zero; for example 1280 by 720 gives
		// about 1.78.
		videoAspectRatio = (paramInt2 == 0 ? 1.0F : (float) paramInt1 / paramInt2);
		if (aspectRatioMode  == AspectRatio.R_AUTO)
			aspectRatioLayout.setAspectRatio(videoAspectRatio);
		else {
			aspectRatioLayout.setAspectRatio(aspectRatioMode.ratio);
		}
		if (paramBoolean) {
			showAspectRatioHint();
		}
	}

	/**
	 * The hint is hidden by a task run 1.5 seconds later only if it was last shown more than 1
	 * second earlier.
	 */
	protected void showAspectRatioHint()
	{
		aspectRatioHint.setText(aspectRatioMode.label);
		aspectRatioHint.setVisibility(View.VISIBLE);
		hintShownTime = System.currentTimeMillis();
		aspectRatioHint.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Example: shown at 0 and again at 800 ms; the first task at 1500 sees 1800 and
				// leaves it, the second at 2300 hides it.
				if (DefaultVideoPlayerActivity.this.hintShownTime + 1000L < System.currentTimeMillis())
					DefaultVideoPlayerActivity.this.aspectRatioHint.setVisibility(View.GONE);
			}
		}
				, 1500L);
	}

	/**
	 * Starts only once, when the player is prepared, reports a positive size and is not already
	 * playing; each trigger may arrive first, so all three call here.
	 */
	private void startPlaybackIfReady()
	{
		if ((mediaPlayer.getVideoHeight() <= 0) || (mediaPlayer.getVideoWidth() <= 0) || (mediaPlayer.isPlaying()) || (!prepared))
			return;
		// The shutter is hidden and the surface shown only once a frame size is known, keeping the
		// cover in place until then.
		updateAspectRatio(false);
		shutterView.setVisibility(View.GONE);
		surfaceView.setVisibility(View.VISIBLE);
		mediaPlayer.start();
		setControlsVisible(true);
	}

	/**
	 * Builds and wires a new player when none exists, issues at most one prepareAsync per player,
	 * then attaches the surface if it already exists.
	 */
	void initPlayer()
	{
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			try {
				mediaPlayer.setDataSource(this, videoUri);
			} catch (Throwable e) {
				Log.e(LOG_TAG, "Failed to set datasource", e);
				finish();
			}
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					return false;
				}
			});
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					prepared = true;
					mp.seekTo(savedPosition);
					startPlaybackIfReady();
				}
			});
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					finish();
				}
			});
			mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

				@Override
				public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
					updateAspectRatio(false);
					startPlaybackIfReady();
				}
			});
			// Controller commands go through the adapter, which tolerates the player being
			// released.
			mediaController.setMediaPlayer(new PlayerControlAdapter());
			mediaController.setEnabled(true);
			preparePending.set(true);
		}
		if (preparePending.get()) {
			prepared = false;
			preparePending.set(false);
			try {
				mediaPlayer.prepareAsync();
			} catch (Throwable localThrowable) {
				finish();
			}
		}
		// If the surface survived a pause its callback will not fire again, so attachment is done
		// directly.
		if (surfaceHolder.getSurface().isValid())
			surfaceCreated(surfaceHolder);
	}

	/**
	 * The position is saved before release; the field is then nulled so the next resume builds a
	 * new player.
	 */
	protected void releasePlayer()
	{
		if (mediaPlayer != null) {
			savedPosition = mediaPlayer.getCurrentPosition();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Forwards every controller call to the current player and returns 0 or false once it has been
	 * released.
	 */
	class PlayerControlAdapter implements MediaController.MediaPlayerControl {
		private PlayerControlAdapter() {
		}

		@Override
		public boolean canPause() {
			return true;
		}

		@Override
		public boolean canSeekBackward() {
			return true;
		}

		@Override
		public boolean canSeekForward() {
			return true;
		}

		/**
		 * Returns the URI's hash value in place of a session id from the player.
		 */
		@Override
		public int getAudioSessionId() {
			return videoUri.hashCode();
		}

		@Override
		public int getBufferPercentage() {
			// Always 0, so the controller shows no buffered range.
			return 0;
		}

		@Override
		public int getCurrentPosition() {
			if (mediaPlayer != null)
				return mediaPlayer.getCurrentPosition();
			return 0;
		}

		@Override
		public int getDuration() {
			if (mediaPlayer != null)
				return mediaPlayer.getDuration();
			return 0;
		}

		@Override
		public boolean isPlaying() {
			if (mediaPlayer != null)
				return mediaPlayer.isPlaying();
			return false;
		}

		@Override
		public void pause() {
			if (mediaPlayer != null)
				mediaPlayer.pause();
		}

		@Override
		public void seekTo(int pos) {
			if (mediaPlayer != null)
				mediaPlayer.seekTo(pos);
		}

		@Override
		public void start() {
			if (mediaPlayer != null)
				mediaPlayer.start();
		}
	}
}
