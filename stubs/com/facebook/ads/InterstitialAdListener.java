/*
 * Stand-in for the Facebook interstitial ad's listener (an ad service, not rebuilt).
 */
package com.facebook.ads;

public interface InterstitialAdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);
}
