/*
 * Decides when to ask the user for a store rating and shows that prompt. Its state lives in
 * default shared preferences as a launch counter, a rated flag and a file-saved flag. The static
 * helpers read and write these values, and showRatingDialogIfNeeded combines them and, on a
 * rating, opens the app's market page. setContext must come first, because the instance context
 * drives the inflater, the dialog and the activity launch.
 */
package app.rating;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.seldarel.dazzcam.DazzCamApplication;
import com.seldarel.dazzcam.R;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class RatingDialog {

    /**
     * Set through setContext and must be non-null by the time showRatingDialogIfNeeded passes its
     * checks.
     */
    Context context;

    public static int getLaunchCount() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(DazzCamApplication.getContext());
        int launch_count;
        launch_count = prefs.getInt("APP_LAUNCH_COUNTER", 0);
        return launch_count;
    }


    public static boolean isRated() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(DazzCamApplication.getContext());
        boolean rated = prefs.getBoolean("appRated", false);
        return rated;
    }

    public static boolean isFileSaved() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(DazzCamApplication.Companion.getAppContext());
        boolean rated = prefs.getBoolean("fileSaved", false);
        return rated;
    }

    /**
     * A missing key reads as 0, so the first call stores 1 and each later call adds one.
     */
    public static void incrementLaunchCount() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(DazzCamApplication.getContext());
        int launch_count;
        launch_count = prefs.getInt("APP_LAUNCH_COUNTER", 0);
        SharedPreferences.Editor editor = prefs.edit();
        launch_count++;
        editor.putInt("APP_LAUNCH_COUNTER", launch_count);
        editor.apply();
    }

    public static void markRated() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(DazzCamApplication.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("appRated", true);
        editor.apply();
    }

    public static void clearFileSaved() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(DazzCamApplication.Companion.getAppContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("fileSaved", false);
        editor.apply();
    }

    public static void markFileSaved() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(DazzCamApplication.Companion.getAppContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("fileSaved", true);
        editor.apply();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void showRatingDialogIfNeeded() {
        // The prompt appears only when the app has launched at least once, the file-saved flag is
        // false and the user has not rated. For example, a count of 0 or a true file-saved flag
        // goes straight to the log line.
        if (getLaunchCount()>=1 && !isFileSaved() && !isRated()) {

            Log.d("Ratingbar","showCustomRatingDialog--");
            // The flag is set before the dialog opens, so later calls skip the prompt even if the
            // user ignores it. Only clearFileSaved makes it eligible again.
            markFileSaved();
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            final View dialogRatingView = layoutInflater.inflate(R.layout.rating_dialog, null);
            final AlertDialog dialog = new AlertDialog.Builder(context).create();
            dialog.setView(dialogRatingView);

            MaterialRatingBar ratingBar = (MaterialRatingBar) dialogRatingView.findViewById(R.id.rating_bar);
            // Any rating value closes the dialog, records the app as rated and opens the market
            // listing for this package name.
            ratingBar.setOnRatingChangeListener(new MaterialRatingBar.OnRatingChangeListener() {
                @Override
                public void onRatingChanged(MaterialRatingBar ratingBar, float rating) {
                    Log.d("rating: ","rating "+rating);
                    dialog.dismiss();
                    markRated();
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                }
            });

            // Maybe later only closes the dialog; because file-saved is already true, the prompt
            // stays hidden until clearFileSaved runs.
            dialogRatingView.findViewById(R.id.maybe_later).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
        else {
            Log.d("Ratingbar", "getFileSavedStatus--");
        }
    }
}
