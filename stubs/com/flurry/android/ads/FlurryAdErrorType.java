/*
 * Stand-in for the Flurry ad error kinds (an ad service, not rebuilt).
 */
package com.flurry.android.ads;

public enum FlurryAdErrorType {
    FETCH, RENDER, CLICK
}
