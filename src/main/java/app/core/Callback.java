/*
 * Callback with no arguments and no result, used to signal an event.
 */
package app.core;

public interface Callback {
    public void invoke();
}
