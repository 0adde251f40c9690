/*
 * Stand-in for the Inneractive banner view (an ad service, not rebuilt): only named by the
 * interstitial listener.
 */
package com.inneractive.api.ads.sdk;

public class InneractiveAdView {
}
