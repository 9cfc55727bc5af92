/*
 * Base for fragments whose host is an AppCompatActivity that also implements ActivityCallback.
 * onAttach keeps the host under both types, onResume hides its action bar, and a flag records
 * whether the fragment has stopped since it last started. Log lines use the fragment tag, or the
 * class name when the tag is missing.
 */
package ui;

import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.callback.ActivityCallback;

public abstract class BaseFragment extends Fragment {

    protected AppCompatActivity activity;


    protected ActivityCallback callback;
    /**
     * False from each onStart and true after each onStop, so it reads true only while the fragment
     * is stopped.
     */
    protected boolean resumed = false;




    /**
     * Falls back to the class name when getTag() returns null, an empty string or the text "null".
     */
    private String getLogTag() {
        if (isNullOrBlankString(getTag()))
            return getClass().getName();
        else
            return getTag();
    }

    /**
     * Whitespace-only text, such as a single space, is not treated as blank here.
     */
    boolean isNullOrBlankString(String string) {
        if (string == null)
            return true;
        else if (string.isEmpty())
            return true;
        else if (string.equals("null"))
            return true;
        else
            return false;
    }


    @Override
    public void onResume() {
        super.onResume();
        // activity is assigned only in onAttach, so this depends on onAttach having run first.
        androidx.appcompat.app.ActionBar supportActionBar = activity.getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        resumed = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        resumed = true;
    }

    /**
     * The two casts throw ClassCastException unless the host both extends AppCompatActivity and
     * implements ActivityCallback.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (AppCompatActivity) context;
        callback = (ActivityCallback) context;
        Log.d(getLogTag(), "onAttach to: " + activity.toString());
    }

}
