/*
 * The static createNavGraph forwards to the single Companion instance. Each call returns a new
 * ActionOnlyNavDirections, ready to pass to a NavController's navigate.
 */
package app.picker;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.seldarel.dazzcam.R;

/**
 * Builds directions with no arguments for the action R.id.action_open_picker.
 */
public final class NavigationProvider {
    public static final Companion Companion = new Companion();

    public static NavDirections createNavGraph() {
        return Companion.createNavGraph();
    }

    public static final class Companion {
        /**
         * The constructor is private, so the Companion field holds the only instance.
         */
        private Companion() {
        }

        public final NavDirections createNavGraph() {
            return new ActionOnlyNavDirections(R.id.action_open_picker);
        }
    }
}
