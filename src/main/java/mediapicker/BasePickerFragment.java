/*
 * Base fragment that keeps a map of views by id and empties it whenever the fragment's view is
 * destroyed, so cached views go with their layout.
 */
package mediapicker;

import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BasePickerFragment extends Fragment {
    public Map<Integer, View> viewCache = new LinkedHashMap();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    public void clearViewCache() {
        this.viewCache.clear();
    }
}
