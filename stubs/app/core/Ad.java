/*
 * Stand-in for the Facebook ad type (an ad service, not rebuilt).
 */
package app.core;

public interface Ad {
}
