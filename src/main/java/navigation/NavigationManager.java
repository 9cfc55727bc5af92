/*
 * Holds one process-wide navigator that adds fragments to a host FragmentManager's container and
 * pushes each one onto the back stack. The inner Router reads and pops that same stack. setHost
 * and setContainerId must be called before addFragment or any Router call, because all of them use
 * the stored host.
 */
package navigation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Adds screens to the host activity's fragment container and keeps them on its back stack.
 */
public final class NavigationManager {

    private static final NavigationManager instance = new NavigationManager();

    private FragmentManager host;
    private int containerId;
    private final Router router = new Router();

    private NavigationManager() {
    }

    public static NavigationManager getInstance() {
        return instance;
    }

    public void setHost(FragmentManager host) {
        this.host = host;
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    public void addFragment(Fragment fragment) {
        // The class name serves as both the fragment tag and the back-stack entry name, so two
        // screens of one class share a tag.
        String tag = fragment.getClass().getName();
        host.beginTransaction().add(containerId, fragment, tag).addToBackStack(tag).commit();
    }

    public Router getRouter() {
        return router;
    }

    /**
     * An inner, non-static class, so it always reads whatever host was set last on the single
     * instance.
     */
    public final class Router {
        public int getBackStackCount() {
            return host.getBackStackEntryCount();
        }

        public void popBackStack() {
            host.popBackStack();
        }
    }
}
