/*
 * Callback for a past search query picked from the suggestion list.
 */
package app.core;

public interface SearchListener {
    void onQuerySelected(String query);
}
