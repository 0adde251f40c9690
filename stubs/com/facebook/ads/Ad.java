/*
 * Stand-in for the Facebook ad type (an ad service, not rebuilt).
 */
package com.facebook.ads;

public interface Ad {
}
