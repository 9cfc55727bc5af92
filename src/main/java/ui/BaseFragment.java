package ui;

import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.callback.ActivityCallback;

public abstract class BaseFragment extends Fragment {

    protected AppCompatActivity activity;


    protected ActivityCallback callback;
    protected boolean resumed = false;




    /**
     * Falls back to the class name when c0() returns null, an empty string or the text "null".
     */
    private String getLogTag() {
        if (isNullOrBlankString(c0()))
            return getClass().getName();
        else
            return c0();
    }

    /**
     * Whitespace-only strings are not treated as blank here.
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
    public void X0() {
        super.X0();
        // activity is assigned only in y0, so this depends on y0 having run first.
        androidx.appcompat.app.a_2 supportActionBar = activity.W();
        if (supportActionBar != null) {
            supportActionBar.t();
        }
    }

    @Override
    public void Z0() {
        super.Z0();
        resumed = false;
    }

    @Override
    public void a1() {
        super.a1();
        resumed = true;
    }

    @Override
    public void y0(Context context) {
        super.y0(context);
        // The context must be both an AppCompatActivity and an ActivityCallback, or these casts
        // throw ClassCastException.
        activity = (AppCompatActivity) context;
        callback = (ActivityCallback) context;
        Log.d(getLogTag(), "onAttach to: " + activity.toString());
    }

}
