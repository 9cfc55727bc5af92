/*
 * Lets a fragment pass a back press up to the activity that hosts it.
 */
package app.callback;

/**
 * What a fragment's host activity offers it: the back press.
 */
public interface ActivityCallback {
    void onBackPressed();
}
