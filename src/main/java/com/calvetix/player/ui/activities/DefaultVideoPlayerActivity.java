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
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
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
import android.view.Surface;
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
		} catch (Throwable ignored) {}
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
	private void postDelayedMessage(int what, long delayMillis)
	{
		removeMessage(what);
		this.handler.sendEmptyMessageDelayed(what, delayMillis);
	}

	private void removeMessage(int what)
	{
		this.handler.removeMessages(what);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		this.videoUri = intent.getData();
		// With no data URI, SEND and VIEW intents are checked for a stream extra; any other action
		// leaves videoUri null.
		if (this.videoUri == null) {
			String action = intent.getAction();
			if ((Intent.ACTION_SEND.equals(action)) || (Intent.ACTION_VIEW.equals(action)))
				this.videoUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		}
		setContentView(R.layout.activity_exo_player);
		getWindow().setFormat(PixelFormat.UNKNOWN);
		this.aspectRatioHint = ((TextView)findViewById(R.id.aspect_ratio_hint));
		this.shutterView = findViewById(R.id.shutter);
		this.aspectRatioLayout = ((AspectRatioFrameLayout)findViewById(R.id.video_frame));
		this.surfaceView = ((SurfaceView)findViewById(R.id.surface_view));
		this.surfaceHolder = this.surfaceView.getHolder();
		this.surfaceHolder.addCallback(this);
		// The push-buffer surface type is what older platform versions need for MediaPlayer video
		// output.
		this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		this.mediaController = new MediaController(this) {
			@Override
			public boolean dispatchKeyEvent(KeyEvent event) {
				// The controller takes key events while shown, so the activity
				// closes on key down here and the event is still passed on.
				if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN))
					close();
				return super.dispatchKeyEvent(event);
			}
		};
		this.mediaController.setAnchorView(findViewById(R.id.root));
		this.surfaceView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				toggleControls();
			}
		});
		
		
		ActionBar actionBar = this.getSupportActionBar();

		// A failure while setting up the action bar is logged and creation continues.
		try {
			actionBar.setBackgroundDrawable(null);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setTitle("");
		} catch (Throwable e) {
			Log.e(LOG_TAG, "Failed to display file name!", e);
		}

		// Reflective call into a helper class with this activity; failures are ignored
		try {
			ReflectionLoader.loadClass("o.kc").getMethod("\u1d62", Context.class).invoke(null, this);
		} catch (Throwable ignored) {}

		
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
		Context context;
		String key = "";
		try {
			context = getApplicationContext();
		} catch (Throwable e) {
			return;
		}
		// The analytics key is obtained reflectively from a helper class
		try {
			key = (String) ReflectionLoader.loadClass("o.kc").getMethod("\u02ce").invoke(null);
		} catch (Throwable e) {
			return;
		}
		// The session and event are logged only if the context and key were both obtained; any
		// earlier failure returns without starting analytics.
		try {
			FlurryAgent.init(context, key);
			FlurryAgent.onStartSession(this);
			FlurryAgent.logEvent(getEventName(), true);
		} catch (Throwable e) {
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
		catch (Throwable ignored) {
		}
		super.onStop();
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_video_player, menu);
		this.rotationLockItem = menu.findItem(R.id.action_rotation_lock);
		return true;
	}

	/**
	 * Each action falls through to the superclass call, so the result is whatever the superclass
	 * returns.
	 */
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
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
		return super.onOptionsItemSelected(item);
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
			int orientation = getResources().getConfiguration().orientation;
			int rotation = getWindowManager().getDefaultDisplay().getOrientation();
			// Display rotations 0 and 90 map to the normal portrait or landscape request, rotations
			// 180 and 270 to reverse portrait or reverse landscape; for example, rotation 270 in
			// landscape requests reverse landscape.
			if ((rotation == Surface.ROTATION_0) || (rotation == Surface.ROTATION_90))
			{
				if (orientation == Configuration.ORIENTATION_PORTRAIT)
				{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
				{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			}
			else if ((rotation == Surface.ROTATION_180) || (rotation == Surface.ROTATION_270))
			{
				if (orientation == Configuration.ORIENTATION_PORTRAIT)
				{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				}
				else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
				{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				}
			}
			rotationLocked = true;
		}
		// Requires onCreateOptionsMenu to have run, since rotationLockItem is assigned there.
		rotationLockItem.setIcon(R.drawable.ic_screen_lock_rotation_white_24dp);
	}

	private void unlockRotation()
	{
		// The sensor takes the orientation back.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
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
	protected void setControlsVisible(boolean visible)
	{
		try
		{
			ActionBar actionBar = getSupportActionBar();
			if (visible)
			{
				if (!actionBar.isShowing())
					actionBar.show();
				mediaController.show(0);
				mediaController.setVisibility(View.VISIBLE);
				// Drops a fade-out's listener first, so that it can't hide the controller shown here.
				ViewCompat.animate(mediaController).setListener(null).alpha(1).setDuration(1500L).start();
			}
			else
			{
				if (actionBar.isShowing())
					actionBar.hide();
				final ViewPropertyAnimatorCompat animator = ViewCompat.animate(mediaController);
				animator.alpha(0).setListener(new ViewPropertyAnimatorListener() {

					public void onAnimationStart(View view)
					{
					}

					// The controller becomes invisible only once the 1.5-second fade ends, and the
					// listener is removed so a later fade-in on the same animator does not hide it
					// again.
					public void onAnimationEnd(View view)
					{
						mediaController.setVisibility(View.INVISIBLE);
						mediaController.hide();
						animator.setListener(null);
					}

					public void onAnimationCancel(View view)
					{
					}
				}).setDuration(1500L).start();
			}
			setFullscreen(!visible);
		}
		catch (Throwable e)
		{
			Log.e(LOG_TAG, "Failed to adjust UI visibility!", e);
		}
	}

	/**
	 * Entering fullscreen sets the fullscreen window flag and, on API levels above 10, also hides
	 * the navigation bar.
	 */
	private void setFullscreen(boolean fullscreen)
	{
		WindowManager.LayoutParams params = getWindow().getAttributes();
		if (fullscreen)
		{
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
		else
		{
			// Clearing the flag means the controls are showing, so the timed hide is queued here.
			params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			scheduleHideControls();
		}
		getWindow().setAttributes(params);
	}

	public void onResume()
	{
		super.onResume();
		initPlayer();
		// A visible system UI means the system bars have returned, typically after a touch in
		// fullscreen, so the controls are shown with them.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
			getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				public void onSystemUiVisibilityChange(int visibility)
				{
					if (visibility == View.SYSTEM_UI_FLAG_VISIBLE)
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
		catch (Throwable ignored)
		{
		}
		pausePlayback();
		releasePlayer();
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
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

	public void onClick(View view)
	{
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	/**
	 * Attaches output to whichever player exists; when there is none, nothing happens and
	 * initPlayer calls this again after creating one.
	 */
	public void surfaceCreated(SurfaceHolder holder)
	{
		if (mediaPlayer != null)
		{
			// setSurface is used above API 13; older levels use setDisplay with the holder.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2)
				mediaPlayer.setSurface(surfaceHolder.getSurface());
			else
				mediaPlayer.setDisplay(holder);
			startPlaybackIfReady();
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder)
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
	protected void applyAspectRatio(int width, int height, boolean showHint)
	{
		// A zero height yields 1.0 instead of dividing by zero; for example 1280 by 720 gives
		// about 1.78.
		videoAspectRatio = (height == 0 ? 1.0F : (float) width / height);
		if (aspectRatioMode  == AspectRatio.R_AUTO)
			aspectRatioLayout.setAspectRatio(videoAspectRatio);
		else {
			aspectRatioLayout.setAspectRatio(aspectRatioMode.ratio);
		}
		if (showHint) {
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
			} catch (Throwable e) {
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
