/*
 * Shows one page of media items as a grid and restores its scroll offset when the view is rebuilt.
 * The factory builds the page with its item list and display flags. onViewCreated then may put a
 * camera item first, builds a PickerItemAdapter on the list and sets a grid layout. Grid callbacks
 * are forwarded to a PickerListener along with the page position. onPause saves the vertical
 * offset into a static map keyed by that position, and the first layout after the view is built
 * scrolls back by the saved amount.
 */
package mediapicker;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.log.Logger;
import app.picker2.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.seldarel.dazzcam.R;

import viewmodel.PickerViewModel;

public final class PickerPageFragment extends BasePickerFragment {
    private PickerListener listener;

    private PickerItemAdapter adapter;

    /**
     * Page index set by the pager; if it stays null, listeners get -1 and the scroll offset is
     * stored under a null key.
     */
    private Integer position;
    private PickerViewModel viewModel;
    private boolean selectable;
    private boolean useColoredBackground;
    private float cornerRadius;
    /**
     * setItems replaces this with the caller's list itself, so the camera item inserted in
     * onViewCreated also lands in that list.
     */
    private ArrayList<MediaItem> items = new ArrayList<>();

    public static final Companion Factory = new Companion();

    public final static class Companion {
        private Companion() {
        }

        /**
         * The two camera flags cross over: showCameraItemFlag goes to setSelectable, while
         * showCameraItem decides whether the camera tile is shown.
         */
        public final PickerPageFragment newInstance(List<MediaItem> list, boolean showCameraItemFlag, int spanCount, boolean showCameraItem, float cornerRadius, boolean useColoredBackground) {
            PickerPageFragment pickerPageFragment = new PickerPageFragment();
            // Casts to ArrayList, so any other List implementation throws ClassCastException here.
            PickerPageFragment.setItems(pickerPageFragment, (ArrayList<MediaItem>) list);
            PickerPageFragment.setSpanCount(pickerPageFragment, spanCount);
            PickerPageFragment.setCornerRadius(pickerPageFragment, cornerRadius);
            PickerPageFragment.setShowCameraItem(pickerPageFragment, showCameraItem);

            pickerPageFragment.setSelectable(showCameraItemFlag);
            PickerPageFragment.setUseColoredBackground(pickerPageFragment, useColoredBackground);
            return pickerPageFragment;
        }

        public final HashMap<Integer, Integer> getScrollPositions() {
            return PickerPageFragment.getScrollPositions();
        }

        public final void setScrollPositions(HashMap<Integer, Integer> hashMap) {
            PickerPageFragment.setScrollPositions(hashMap);
        }
    }

    private boolean showCameraItem = true;
    private int spanCount = 3;
    /**
     * Bridges the adapter's position-only callbacks to the page-aware PickerListener, which is
     * read at call time so a listener set later still receives them.
     */
    private final ItemListener adapterListener = new ItemListener() {
        @Override
        public boolean onItemLongClick(int position) {
            PickerListener listener = PickerPageFragment.this.getListener();
            if (listener == null) {
                return false;
            }
            Integer pagePosition = PickerPageFragment.this.getPosition();
            // With no listener, the item counts as not selected.
            return listener.onItemLongClick(pagePosition == null ? -1 : pagePosition.intValue(), position);
        }

        @Override
        public void onItemClick(int position) {
            Logger.debug("clicked on " + position);
            PickerListener listener = PickerPageFragment.this.getListener();
            if (listener != null) {
                Integer pagePosition = PickerPageFragment.this.getPosition();
                listener.onItemClick(pagePosition == null ? -1 : pagePosition.intValue(), position);
            }
        }
    };

    /**
     * Static, so offsets survive fragment recreation and are shared by all pages, keyed by page
     * position.
     */
    private static HashMap<Integer, Integer> scrollPositions = new HashMap<>();
    /**
     * This class's own cache, read by findCachedView and emptied by the clearViewCache override;
     * it is separate from the base class map of the same name.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap();

    public static final HashMap getScrollPositions() {
        return scrollPositions;
    }

    public static final void setShowCameraItem(PickerPageFragment fragment, boolean showCameraItem) {
        fragment.showCameraItem = showCameraItem;
    }

    public static final void setCornerRadius(PickerPageFragment fragment, float cornerRadius) {
        fragment.cornerRadius = cornerRadius;
    }

    public static final void setUseColoredBackground(PickerPageFragment fragment, boolean useColoredBackground) {
        fragment.useColoredBackground = useColoredBackground;
    }

    public static final void setItems(PickerPageFragment fragment, ArrayList items) {
        fragment.items = items;
    }

    public static final void setSpanCount(PickerPageFragment fragment, int spanCount) {
        fragment.spanCount = spanCount;
    }

    public static final void setScrollPositions(HashMap map) {
        scrollPositions = map;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.d("fragment_lifecycle", "onCreate: ");
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_picker_page, viewGroup, false);
        Log.d("fragment_lifecycle", "onCreateView: ");
        return inflate;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        clearViewCache();
    }

    @Override
    public void onPause() {
        super.onPause();
        // computeVerticalScrollOffset is a pixel offset from the top, so a saved 600 is replayed
        // later as scrollBy(0, 600).
        scrollPositions.put(getPosition(), Integer.valueOf(((RecyclerView) findCachedView(R.id.pickerItemsRecyclerView)).computeVerticalScrollOffset()));
        Log.d("fragment_lifecycle", "onPause: " + getPosition() + " " + scrollPositions.get(getPosition()));
    }

    @Override
    public void clearViewCache() {
        this.viewCache.clear();
    }

    /**
     * Looks in the cache first and then in the current root view, caching only hits; with no root
     * view or no match it returns null and caches nothing.
     */
    public View findCachedView(int viewId) {
        Map<Integer, View> map = this.viewCache;
        View view = map.get(Integer.valueOf(viewId));
        if (view == null) {
            View rootView = getView();
            if (rootView != null) {
                view = rootView.findViewById(viewId);
                if (view != null) {
                    map.put(Integer.valueOf(viewId), view);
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
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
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

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        FragmentActivity activity = requireActivity();
        // Scoped to the activity, so every page in that activity gets the same PickerViewModel.
        ViewModel model = new ViewModelProvider(activity).get(PickerViewModel.class);
        this.viewModel = (PickerViewModel) model;


        /*
         If the camera item is shown, add it at the top.
         */

        Uri parse = Uri.parse("android.resource://mediapicker.example/" + R.drawable.camera_icon);
        // The camera item's path is a resource URI built from the drawable id, and an existing
        // camera item is recognized by matching this string.
        String uri = parse.toString();
        MediaItem mediaItem = new MediaItem(uri, "");
        Log.d("picker", parse.toString());
        if (this.showCameraItem) {
            // Inserts only if slot 0 does not already hold this path, so rebuilding the view keeps
            // a single camera item; an empty list simply gets it as its only item.
            if (this.items.size() > 0) {
                if (!this.items.get(0).getPath().equals(parse.toString())){
                    this.items.add(0, mediaItem);
                }
            }
            else if(this.items.size() == 0){
                this.items.add(0, mediaItem);
            }

        }

        if (this.useColoredBackground) {
            // getContext can be null when the fragment is detached, and the background then stays
            // as laid out.
            Context backgroundContext = getContext();
            if (backgroundContext != null) {
                int color = ContextCompat.getColor(backgroundContext, R.color.pickerBackground);
                ((LinearLayout) findCachedView(R.id.pickerRootLayout)).setBackgroundColor(color);
            }
        }
        int recyclerViewId = R.id.pickerItemsRecyclerView;
        RecyclerView recyclerView = (RecyclerView) findCachedView(recyclerViewId);
        FragmentActivity hostActivity = requireActivity();
        ArrayList<MediaItem> pageItems = this.items;
        int columns = this.spanCount;
        boolean withCameraItem = this.showCameraItem;
        // The adapter gets this page's list itself, so it shows the camera item added above.
        this.adapter = new PickerItemAdapter(recyclerView, hostActivity, pageItems, 20, columns, withCameraItem, this.cornerRadius);

        PickerItemAdapter pickerItemAdapter = this.adapter;
        pickerItemAdapter.setListener(this.adapterListener);

        // Same extra-large rule as PickerItemAdapter.computeSpanCount; the two must agree, or
        // cells sized for one column count fill a grid with another.
        int columnCount = ScreenUtils.isXLargeScreen() ? this.spanCount + 1 : this.spanCount;
        Context context = getContext();
        // false means the layout is not reversed.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, columnCount, RecyclerView.VERTICAL, false);
        ((RecyclerView) findCachedView(recyclerViewId)).setAdapter(this.adapter);
        ((RecyclerView) findCachedView(recyclerViewId)).setLayoutManager(gridLayoutManager);
        ((RecyclerView) findCachedView(recyclerViewId)).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // The offset is replayed with scrollBy from the freshly laid-out top, so the saved
            // pixel amount lands back in the same place if item sizes are unchanged.
            private void scrollToSavedPosition(PickerPageFragment pickerPageFragment, Integer num) {
                Log.d("fragment_lifecycle", "onViewCreated: " + pickerPageFragment.getPosition() + " " + PickerPageFragment.Factory.getScrollPositions().get(pickerPageFragment.getPosition()));
                RecyclerView recyclerView = (RecyclerView) pickerPageFragment.findCachedView(R.id.pickerItemsRecyclerView);
                if (recyclerView != null) {
                    recyclerView.scrollBy(0, num.intValue());
                }
            }

            @Override
            public void onGlobalLayout() {
                // Runs on the first layout after onViewCreated, when the RecyclerView has items
                // laid out to scroll through.
                Integer num = PickerPageFragment.Factory.getScrollPositions().get(PickerPageFragment.this.getPosition());

                if (num != null) {
                    PickerPageFragment pickerPageFragment = PickerPageFragment.this;
                    RecyclerView recyclerView = (RecyclerView) pickerPageFragment.findCachedView(R.id.pickerItemsRecyclerView);
                    if (recyclerView != null) {
                        // Posted so the scroll runs after this layout pass rather than during it.
                        recyclerView.post(() -> scrollToSavedPosition(pickerPageFragment, num));
                    }
                }

                // Removed after its first call, so later layouts do not scroll the grid back
                // again.
                RecyclerView recyclerView = (RecyclerView) PickerPageFragment.this.findCachedView(R.id.pickerItemsRecyclerView);
                if (recyclerView != null) {
                    ViewTreeObserver viewTreeObserver = recyclerView.getViewTreeObserver();
                    if (viewTreeObserver != null) {
                        viewTreeObserver.removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });
    }


    public final PickerListener getListener() {
        return this.listener;
    }

    public Integer getPosition() {
        return this.position;
    }

    public final void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public final void setListener(PickerListener itemListener) {
        this.listener = itemListener;
    }

    /**
     * TabPagerAdapter sets this right after building the page.
     */
    public void setPosition(Integer num) {
        this.position = num;
    }
}
