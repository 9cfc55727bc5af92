package app.picker;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import app.res.ResIds;

/**
 * Builds directions with no arguments for the action ResIds.action_open_picker.
 */
public final class NavigationProvider {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public final NavDirections createNavGraph() {
            return new ActionOnlyNavDirections(ResIds.action_open_picker);
        }
    }
}
