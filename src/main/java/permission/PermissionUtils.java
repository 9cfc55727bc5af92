/*
 * Checks one runtime permission through ContextCompat and returns false for a null context without
 * calling the check.
 */
package permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Whether the app holds a runtime permission; without a context it does not.
 */
public final class PermissionUtils {

    private PermissionUtils() {
    }

    public static boolean hasPermission(Context context, String permission) {
        // The short-circuit keeps a null context from reaching checkSelfPermission; any result
        // other than PERMISSION_GRANTED gives false.
        return context != null
                && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
