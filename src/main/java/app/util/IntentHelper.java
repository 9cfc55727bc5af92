/*
 * Launches outgoing intents. The feedback email attaches a file through a FileProvider URI when
 * permission is granted, otherwise it sends a short text. It targets the Gmail activity when one
 * is found, otherwise it shows a chooser. Also builds a non-cancelable progress dialog, and opens
 * the app's store page before marking the app as rated.
 */
package app.util;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import app.rating.RatingDialog;

import java.io.File;
import java.util.List;

public class IntentHelper {

    public static void sendFeedbackEmail(FragmentActivity activity, String tempVideoFilePath, boolean permissionGranted) {

        Intent email = new Intent(Intent.ACTION_SEND);
        email.setData(Uri.parse("mailto:"));
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@studio.example"});
        email.putExtra(Intent.EXTRA_SUBJECT, "Feedback for Dazz Cam");


        if (permissionGranted) {
            email.setType("message/rfc822");

            // The authority must match a FileProvider declared for the app. getUriForFile throws
            // IllegalArgumentException for a file outside that provider's configured paths.
            String authority = activity.getApplicationContext().getPackageName() + ".com.seldarel.dazzcam.provider";
            Uri attachmentUri = FileProvider.getUriForFile(activity.getApplicationContext(), authority, new File(tempVideoFilePath));
            email.putExtra(Intent.EXTRA_STREAM, attachmentUri);

        } else {
            email.setType("message/rfc822");
            email.putExtra(Intent.EXTRA_TEXT, "Permission Denied");
        }

        PackageManager pm = activity.getPackageManager();
        // Lists every activity that can handle the email intent as configured so far.
        List<ResolveInfo> appList = pm.queryIntentActivities(email, 0);

        // Prefer the Gmail app when it is installed
        String setClassName = null;
        // Stops at the first Gmail activity with a non-empty class name. If none is found,
        // setClassName stays null and the chooser is used.
        for (ResolveInfo info: appList) {
            if (info.activityInfo.packageName.equals("com.google.android.gm")) {
                setClassName = info.activityInfo.name;

                if(setClassName != null && !setClassName.isEmpty())
                    break;
            }
        }

        if (setClassName != null) {

            // Sends the intent straight to that Gmail activity and skips the chooser.
            email.setClassName("com.google.android.gm", setClassName);
            activity.startActivity(email);

        } else {
            activity.startActivity(Intent.createChooser(email, "Send email..."));
        }
    }

    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(null);
        // Back and outside taps cannot close it, so the caller must dismiss it.
        dialog.setCancelable(false);
        return dialog;
    }

    public static void openStoreListing(FragmentActivity activity) {

        String appPackageName = activity.getPackageName();

        try {
            // The market: scheme opens the store app. If no activity handles it, the catch opens
            // the same listing in a browser.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPackageName)));

        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }

        // Reached after either launch succeeds. It is skipped if the browser fallback also throws.
        RatingDialog.markRated();
    }
}
