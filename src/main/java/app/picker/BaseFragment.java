/*
 * Base fragment with a per-instance cache from view id to view. The cache is emptied when the
 * fragment's view is destroyed, so it holds no stale views.
 */
package app.picker;

import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseFragment extends Fragment {

    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViews();
    }

    public void clearViews() {
        viewCache.clear();
    }
}
