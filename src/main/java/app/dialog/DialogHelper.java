/*
 * Builds and shows the dialog in one call; the OK button gets no listener, so tapping it only
 * dismisses the dialog.
 */
package app.dialog;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

/**
 * Shows a titled message with an OK button in the given dialog theme.
 */
public final class DialogHelper {

    private DialogHelper() {
    }

    public static void showMessage(FragmentActivity activity, String message, String title, int themeRes) {
        new AlertDialog.Builder(activity, themeRes)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
