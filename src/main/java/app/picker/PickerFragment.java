/*
 * Shows one page of a picker as a grid of images. It can put a default item from a drawable
 * resource first. Pages are made by Companion.create, which sets items, column count, item ratio,
 * default flag and multi-select before any view exists. The pager then sets the page position and
 * selection listener. Grid taps go through clickListener to the SelectionListener, together with
 * the page position. Each page's vertical scroll offset is kept in a static map keyed by that
 * position; it is saved in onPause and restored after the first layout of a new view.
 */
package app.picker;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.log.Logger;
import app.picker2.ScreenUtils;
import com.seldarel.dazzcam.R;

import viewmodel.PickerViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PickerFragment extends BaseFragment {
    public static final Companion Companion = new Companion();
    /**
     * Static, so it outlives each fragment instance, and keyed by page position, so a page rebuilt
     * at the same position gets its offset back. A null position is also a valid HashMap key.
     */
    private static HashMap<Integer, Integer> scrollPositions = new HashMap<>();

    public static void setScrollPositions(HashMap<Integer, Integer> map) {
        Companion.setScrollPositions(map);
    }

    private Integer selectedPosition; // position in page
    private PickerViewModel viewModel;
    private SelectionListener listener; // notified of clicks on the items
    /**
     * Separate from the inherited viewCache; clearViews is overridden to empty this map instead.
     */
    public Map<Integer, View> cachedViews = new LinkedHashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("fragment_lifecycle", "onCreate: ");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View binding = inflater.inflate(R.layout.fragment_picker_page, container, false);
        Log.d("fragment_lifecycle", "onCreateView: ");
        return binding;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        // save the scroll offset of this page
        scrollPositions.put(getSelectedPosition(),
                ((RecyclerView) findCachedViewById(R.id.pickerItemsRecyclerView)).computeVerticalScrollOffset());
        Log.d("fragment_lifecycle",
                "onPause: " + getSelectedPosition() + " " + scrollPositions.get(getSelectedPosition()));
    }

    @Override
    public void clearViews() {
        cachedViews.clear();
    }

    // looks a view up in the layout of this fragment and caches it
    public View findCachedViewById(int id) {
        Map<Integer, View> cachedViews = this.cachedViews;
        View view = cachedViews.get(id);
        // Returns null if the fragment has no view or the id is not in it. Misses are not cached,
        // so a later call looks again.
        if (view == null) {
            View root = getView();
            if (root != null) {
                view = root.findViewById(id);
                if (view != null) {
                    cachedViews.put(id, view);
                    return view;
                }
            }
            view = null;
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("fragment_lifecycle", "onResume: ");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.debug("onSaveInstanceState");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("fragment_lifecycle", "onStart: ");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("fragment_lifecycle", "onStop: ");
    }

    private ImageListAdapter adapter;

    private boolean addDefault = true; // to add default Image

    private int columnCount = 3; // number of column

    private float itemRatio;

    private boolean multiSelect;

    private ArrayList<PickerItem> pickerItems = new ArrayList<>();

    /**
     * Passes the page position along with the item position; a page without a position sends -1.
     * With no SelectionListener set, taps are dropped and isSelectable answers false.
     */
    private final ItemClickListener clickListener = new ItemClickListener() {
        @Override
        public void onClick(int itemPosition) {
            Logger.debug("clicked on " + itemPosition);
            SelectionListener selectionListener = getListener();
            if (selectionListener != null) {
                Integer position = getSelectedPosition();
                selectionListener.onItemClick(position != null ? position : -1, itemPosition);
            }
        }

        @Override
        public boolean isSelectable(int itemPosition) {
            SelectionListener selectionListener = getListener();
            if (selectionListener != null) {
                Integer position = getSelectedPosition();
                return selectionListener.isItemSelected(position != null ? position : -1, itemPosition);
            }
            return false;
        }
    };

    public static final class Companion {
        private Companion() {
        }

        public PickerFragment create(List<PickerItem> items, boolean multiSelect, int columnCount,
                boolean addDefault, float itemRatio) {
            PickerFragment fragment = new PickerFragment();
            // The list is kept as given and cast, so the caller must pass an ArrayList.
            // onViewCreated may insert the default item into this same list.
            fragment.pickerItems = (ArrayList<PickerItem>) items;
            fragment.columnCount = columnCount;
            fragment.itemRatio = itemRatio;
            fragment.addDefault = addDefault;
            fragment.setMultiSelect(multiSelect);
            return fragment;
        }

        public HashMap<Integer, Integer> getScrollPositions() {
            return scrollPositions;
        }

        public void setScrollPositions(HashMap<Integer, Integer> map) {
            scrollPositions = map;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to the activity, so every page and the activity share one PickerViewModel
        // instance.
        viewModel = new ViewModelProvider(requireActivity()).get(PickerViewModel.class);

        // An android.resource URI naming the drawable by its numeric id. Its string form is the
        // default item's path and the value compared against the first item.
        Uri path = Uri.parse(
                ContentResolver.SCHEME_ANDROID_RESOURCE + "://com.example.sampleapp/" + R.drawable.default_picker_item);
        String imageStringPath = path.toString();
        PickerItem pickerItem = new PickerItem(imageStringPath);
        Log.d("picker", path.toString());

        // Adds the default item at index 0 only when the list is empty or its first path differs
        // (exact, case-sensitive string compare), so a rebuilt view over the same list does not
        // add it twice. Example: [a, b] becomes [default, a, b]; on recreation the first path
        // matches and nothing is added.
        if (this.addDefault) {
            if (pickerItems.size() > 0 && !pickerItems.get(0).getPath().equals(path.toString())) {
                pickerItems.add(0, pickerItem);
            } else if (pickerItems.size() == 0) {
                pickerItems.add(0, pickerItem);
            }
        }

        RecyclerView pickerItemsRecyclerView = (RecyclerView) findCachedViewById(R.id.pickerItemsRecyclerView);
        // Built over the same list object that pickerItems refers to, so changes to it show after
        // a notify.
        adapter = new ImageListAdapter(pickerItemsRecyclerView, requireActivity(), pickerItems, 20, columnCount,
                this.addDefault, itemRatio);
        adapter.setListener(clickListener);

        int columns = this.columnCount;
        // One more column on extra-large screens: for example, 3 becomes 4.
        if (ScreenUtils.isXLargeScreen()) {
            columns = columns + 1;
        }

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), columns, RecyclerView.VERTICAL, false);

        ((RecyclerView) findCachedViewById(R.id.pickerItemsRecyclerView)).setAdapter(adapter);
        ((RecyclerView) findCachedViewById(R.id.pickerItemsRecyclerView)).setLayoutManager(layoutManager);
        ((RecyclerView) findCachedViewById(R.id.pickerItemsRecyclerView)).getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // restore the saved scroll offset once the list is laid out
                        Integer savedOffset = scrollPositions.get(getSelectedPosition());
                        // No saved offset for this position means the page was not paused before,
                        // so the list stays at the top.
                        if (savedOffset != null) {
                            RecyclerView recyclerView =
                                    (RecyclerView) findCachedViewById(R.id.pickerItemsRecyclerView);
                            if (recyclerView != null) {
                                // Posted to the list's message queue, so the scroll runs after
                                // this layout callback has returned.
                                recyclerView.post(() -> {
                                    Log.d("fragment_lifecycle", "onViewCreated: " + getSelectedPosition() + " "
                                            + scrollPositions.get(getSelectedPosition()));
                                    RecyclerView list =
                                            (RecyclerView) findCachedViewById(R.id.pickerItemsRecyclerView);
                                    if (list != null) {
                                        list.scrollBy(0, savedOffset);
                                    }
                                });
                            }
                        }
                        // The listener removes itself after its first run. The offset is restored
                        // once per view, and later layouts from scrolling or data changes do not
                        // scroll again.
                        RecyclerView recyclerView = (RecyclerView) findCachedViewById(R.id.pickerItemsRecyclerView);
                        if (recyclerView != null) {
                            ViewTreeObserver viewTreeObserver = recyclerView.getViewTreeObserver();
                            if (viewTreeObserver != null) {
                                viewTreeObserver.removeOnGlobalLayoutListener(this);
                            }
                        }
                    }
                });
    }

    public final SelectionListener getListener() {
        return listener;
    }

    public Integer getSelectedPosition() {
        return selectedPosition;
    }

    // notifies the adapter of data set change
    public final void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Points both the fragment and the adapter at the new list. Unlike onViewCreated, this does
     * not add the default item.
     */
    public final void updateItems(ArrayList<PickerItem> items) {
        pickerItems = items;
        if (adapter != null) {
            adapter.setItems(items);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public final void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public final void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * The page position is the key into scrollPositions and the first argument sent to the
     * SelectionListener; it must be set before onPause and before the first layout.
     */
    public void setSelectedPosition(Integer position) {
        selectedPosition = position;
    }
}
