/*
 * Callbacks an activity exposes so ad controllers can add ad fragments and toggle loading UI.
 */
package app.core;

import android.support.v4.app.FragmentManager;

public interface AdHost {
    FragmentManager getSupportFragmentManager();

    void showAdControls();

    void hideAdControls();

    void setLoading(boolean loading);

    void notifyAdAdded();
}
