/*
 * Stand-in for the Inneractive error codes (an ad service, not rebuilt).
 */
package com.inneractive.api.ads.sdk;

public enum InneractiveErrorCode {
    NO_FILL
}
