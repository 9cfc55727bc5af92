/*
 * Keeps one ViewModelStore per back stack entry id inside a single ViewModel, so those stores last
 * as long as the ViewModelStore holding this model. getInstance looks the model up in a given
 * store and creates it through FACTORY on first use. getViewModelStore hands out a store per id,
 * creating it lazily. removeViewModelStore clears and drops one store, and onCleared clears every
 * remaining store when the host clears this model.
 */
package androidx.navigation;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

/**
 * The ViewModel which keeps a {@link ViewModelStore} for each back stack entry id.
 */
class NavControllerViewModel extends ViewModel {
    /**
     * Builds the model with its no-argument constructor; the unchecked cast holds because
     * getInstance only ever requests NavControllerViewModel.class.
     */
    private static final ViewModelProvider.Factory FACTORY = new ViewModelProvider.Factory() {
        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new NavControllerViewModel();
        }
    };

    static NavControllerViewModel getInstance(ViewModelStore viewModelStore) {
        ViewModelProvider viewModelProvider =
                new ViewModelProvider(viewModelStore, FACTORY);
        return viewModelProvider.get(NavControllerViewModel.class);
    }

    /**
     * An entry stays here until removeViewModelStore or onCleared takes it out.
     */
    private final HashMap<UUID, ViewModelStore> viewModelStores = new HashMap<>();

    @Override
    protected void onCleared() {
        for (ViewModelStore store : viewModelStores.values()) {
            store.clear();
        }
        viewModelStores.clear();
    }

    void removeViewModelStore(UUID backStackEntryId) {
        ViewModelStore viewModelStore = viewModelStores.remove(backStackEntryId);
        if (viewModelStore != null) {
            viewModelStore.clear();
        }
    }

    /**
     * Repeated calls with one id return the same store until it is removed; after that, a fresh
     * empty store is created.
     */
    ViewModelStore getViewModelStore(UUID backStackEntryId) {
        ViewModelStore viewModelStore = viewModelStores.get(backStackEntryId);
        if (viewModelStore == null) {
            viewModelStore = new ViewModelStore();
            viewModelStores.put(backStackEntryId, viewModelStore);
        }
        return viewModelStore;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("NavControllerViewModel{");
        sb.append(Integer.toHexString(System.identityHashCode(this)));
        sb.append("} ViewModelStores (");
        Iterator<UUID> viewModelStoreIt = viewModelStores.keySet().iterator();
        while (viewModelStoreIt.hasNext()) {
            sb.append(viewModelStoreIt.next());
            if (viewModelStoreIt.hasNext()) {
                sb.append(", ");
            }
        }
        sb.append(')');
        return sb.toString();
    }
}
