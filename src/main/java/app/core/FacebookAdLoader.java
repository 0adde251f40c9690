/*
 * Loads one Facebook Audience Network interstitial as one step of an ad waterfall, and hands off
 * to the next step (index + 1) through WaterfallListener.advance when this step fails or times
 * out. loadAd starts the request and then a one-shot Timer. The SDK callbacks and the timer race
 * each other. The completed and timedOut flags are checked and set under the instance lock, so
 * only the first of them to arrive acts. A loaded ad is either kept for a later showAd call
 * through setInstance, or shown at once.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.Timer;
import java.util.TimerTask;

public class FacebookAdLoader extends AdProvider {

	/**
	 * Set by whichever SDK callback wins the race; once it or timedOut is set, later callbacks and
	 * the timer return early.
	 */
	private boolean				completed		= false;
	private boolean				timedOut		= false;
	/**
	 * Created only after interstitial.loadAd(), so a callback that arrives before then sees null
	 * and skips the cancel; the flags still stop a second advance.
	 */
	private Timer				timeoutTimer;
	private InterstitialAd		interstitial;

	/**
	 * Returns false on every path; the outcome reaches the waterfall only through the listener.
	 */
	@Override
	protected boolean loadAd(final Activity activity, final Bundle bundle, final int index, final WaterfallListener listener) throws Throwable {
		try {
			try {
				// Method.invoke wraps an exception thrown by the target in
				// InvocationTargetException, so getCause rethrows the target's own exception.
				ReflectionLoader.loadClass("o.kn").getMethod("\u02ca", Context.class, String.class, boolean.class).invoke(
						null, activity, "Facebook: loading ad...", false);
			} catch (Throwable t) {
				throw t.getCause();
			}

			interstitial = new InterstitialAd(activity, "YOUR_FACEBOOK_PLACEMENT_ID");
			interstitial.setAdListener(new InterstitialAdListener() {
				@Override
				public void onError(Ad ad, AdError adError) {
					try {
						try {
							if(timeoutTimer != null) {
								try {
									timeoutTimer.cancel();
								} catch (Throwable t) {
									// Do nothing
								}
							}

							// This check comes after the timer cancel, so a timer that has not
							// fired never advances the waterfall a second time. The timer thread
							// checks and sets under the same lock.
							synchronized (FacebookAdLoader.this) {
								if (timedOut || completed) {
									return;
								}

								completed = true;
							}
							// Detaches this listener so the SDK delivers no further callbacks to
							// it.
							if (interstitial != null) {
								interstitial.setAdListener(null);
							}

							try {
								ReflectionLoader.loadClass("o.kn").getMethod("\u02ca", Context.class, String.class, boolean.class).invoke(
										null, activity, "Facebook: no ad", false);
							} catch (Throwable t) {
								throw t.getCause();
							}

							// Called outside the lock, after completed is set, so the timer can no
							// longer advance the same step.
							listener.advance(activity, bundle, index + 1);
						} catch (Throwable t) {
							try {
								ReflectionLoader.loadClass("o.kn").getMethod("\u02ca", Context.class, String.class, boolean.class).invoke(
										null, activity, "Failed to forward ad request down by the waterfall!", false);
							} catch (Throwable t2) {
								throw t2.getCause();
							}
						}
					} catch (Throwable undeclared) {
						// Lets a checked throwable leave a listener method whose signature
						// declares none.
						throw sneakyThrow(undeclared);
					}
				}

				@Override
				public void onAdLoaded(Ad ad) {
					try {
						try {
							if(timeoutTimer != null) {
								try {
									timeoutTimer.cancel();
								} catch (Throwable t) {
									// Do nothing
								}
							}

							synchronized (FacebookAdLoader.this) {
								if (timedOut || completed) {
									return;
								}

								completed = true;
							}
							if (interstitial != null) {
								interstitial.setAdListener(null);
							}

							// With a cached-ad bundle the ad is kept for showAd; otherwise it is
							// shown now only if listener.isEnabled allows "fb". When neither
							// holds, nothing more happens.
							if (hasCachedAd(bundle)) {
								try {
									ReflectionLoader.loadClass("o.kn").getMethod("\u02ca", Context.class, String.class, boolean.class).invoke(
											null, activity, "facebook: precached!", false);
								} catch (Throwable t) {
									throw t.getCause();
								}

								setInstance(FacebookAdLoader.this);
							} else if (listener.isEnabled(activity, bundle, "fb")) {
								try {
									ReflectionLoader.loadClass("o.kc").getMethod("\u1423", Context.class).invoke(
											null, activity);
								} catch (Throwable t) {
									throw t.getCause();
								}

								interstitial.show();
							}
						} catch (final Throwable t) {
							if (interstitial != null) {
								interstitial.setAdListener(null);
							}

							try {
								ReflectionLoader.loadClass("o.kn").getMethod("\u02ca", Context.class, String.class, boolean.class).invoke(
										null, activity, "Facebook: unexpected error!", false);
							} catch (Throwable t2) {
								throw t2.getCause();
							}

							listener.advance(activity, bundle, index + 1);
						}
					} catch (Throwable undeclared) {
						throw sneakyThrow(undeclared);
					}
				}

				// Rethrows a checked throwable from a method that does not declare it.
				@SuppressWarnings("unchecked")
				private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
					// The cast to T is unchecked and erased, so the throwable is thrown unchanged;
					// the return type lets callers write throw.
					throw (T) thrown;
				}
			});
			interstitial.loadAd();

			timeoutTimer = new Timer();
			// The delay in milliseconds is the long returned by a reflective call on o.kc with the
			// activity.
			timeoutTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						// The one run of this timer also ends its thread.
						timeoutTimer.cancel();
						synchronized (FacebookAdLoader.this) {
							if (completed) {
								return;
							}

							timedOut = true;
						}
						if(interstitial != null) {
							interstitial.setAdListener(null);
						}

						// The timer runs on its own thread, so advance is posted to the activity's
						// UI thread.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									listener.advance(activity, bundle, index + 1);
								} catch (Throwable t) {
									// Ignored
								}

							}
						});
					} catch (Throwable t) {
						// Ignored
					}

				}
			}, (long)ReflectionLoader.loadClass("o.kc")
					.getMethod("\u02be", Context.class).invoke(
						null, activity));
			return false;
		} catch (Throwable t) {
			try {
				listener.advance(activity, bundle, index + 1);
			} catch (Throwable t2) {
				try {
					ReflectionLoader.loadClass("o.kn").getMethod("\u02ca", Context.class, String.class, boolean.class).invoke(
							null, activity, "Failed to forward ad request down by the waterfall!", false);
				} catch (Throwable t3) {
					throw t3.getCause();
				}
			}

			return false;
		}
	}

	@Override
	public boolean showAd(Context context) throws Throwable {
		// Returns true only when a loaded ad was shown, so the caller can tell whether anything
		// was displayed.
		if (interstitial != null && interstitial.isAdLoaded()) {
			try {
				ReflectionLoader.loadClass("o.kc").getMethod("\u1423", Context.class).invoke(
						null, context);
			} catch (Throwable t) {
				throw t.getCause();
			}

			interstitial.show();
			return true;
		}

		return false;
	}

}
