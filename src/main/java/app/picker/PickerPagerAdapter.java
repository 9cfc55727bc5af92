/*
 * Builds one PickerFragment per tab. Its items are looked up in pageMap by the title found at the
 * same index in tabItems. Each page gets a new item id, and getItemPosition returns POSITION_NONE,
 * so every notifyDataSetChanged drops all pages and builds fresh ones. Destroyed pages are also
 * removed from the fragment manager. updateData swaps the tab list and the map, then refreshPages
 * pushes the new items into the PickerFragments the manager still holds.
 */
package app.picker;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import app.log.Logger;
import app.model.TitledValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class PickerPagerAdapter extends FragmentPagerAdapter {
    private SelectionListener listener;
    private ArrayList<TitledValue> tabItems;
    private FragmentManager fragmentManager;
    /**
     * The page count comes from this map's size, not from tabItems, so each index below it needs a
     * tab whose title is a key here.
     */
    private Map<String, ? extends List<PickerItem>> pageMap;
    private boolean multiSelect;
    private final int columnCount;
    private final boolean addDefault;
    private final float itemRatio;

    public PickerPagerAdapter(ArrayList<TitledValue> tabItems, FragmentManager fragmentManager,
            Map<String, ? extends List<PickerItem>> pageMap, boolean multiSelect, int columnCount,
            boolean addDefault, float itemRatio) {
        super(fragmentManager);
        this.tabItems = tabItems;
        this.fragmentManager = fragmentManager;
        this.pageMap = pageMap;
        this.multiSelect = multiSelect;
        this.columnCount = columnCount;
        this.addDefault = addDefault;
        this.itemRatio = itemRatio;
        Logger.debug("size of map: " + pageMap.size());
    }

    private PickerFragment createPage(int position, List<PickerItem> items) {
        PickerFragment fragment = PickerFragment.Companion.create(items, multiSelect, columnCount, addDefault, itemRatio);
        fragment.setSelectedPosition(position);
        // The listener is copied into a page when it is built; a later setListener only reaches
        // pages built after that.
        fragment.setListener(listener);
        return fragment;
    }

    @Override
    public int getCount() {
        Logger.debug("getCount called " + pageMap.size());
        return pageMap.size();
    }

    @Override
    public Fragment getItem(int position) {
        String tabName = tabItems.get(position).getTitle();
        // The tab title must be a key of pageMap; the list found is handed to the page as is.
        List<PickerItem> images = pageMap.get(tabName);
        Logger.debug("number of images for " + tabName + "  in " + images.size());
        return createPage(position, images);
    }

    @Override
    public int getItemPosition(Object obj) {
        // Makes the ViewPager remove every current page on notifyDataSetChanged and call getItem
        // again.
        return PagerAdapter.POSITION_NONE;
    }

    /**
     * FragmentPagerAdapter tags its fragments by this id. A new id matches no cached tag, so
     * getItem builds a fresh fragment. It is counted, so two pages never share a tag.
     */
    private static long nextItemId;

    @Override
    public long getItemId(int position) {
        // Post-increment on a static counter: the first call returns 0, then 1, 2 and so on,
        // shared by every adapter instance.
        return nextItemId++;
    }

    /**
     * A destroyed page is never reused, so it is removed from the manager, not left detached.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        fragmentManager.beginTransaction().remove((Fragment) object).commitAllowingStateLoss();
    }

    public final void refreshPages() {
        // Walks every fragment the manager holds and skips other types. The loop stops at the
        // first page with no position, so pages after it are not updated.
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (!(fragment instanceof PickerFragment)) {
                continue;
            }
            PickerFragment page = (PickerFragment) fragment;
            page.refreshAdapter();
            Integer position = page.getSelectedPosition();
            if (position == null) {
                break;
            }
            // The page's stored position indexes the new tabItems, so it must be below that list's
            // size.
            String tabName = tabItems.get(position).getTitle();
            Logger.debug("force item refresh for " + tabName);
            // get updated items for the section name
            List<PickerItem> images = pageMap.get(tabName);
            // refresh the data of the fragment showing this section
            page.updateItems((ArrayList<PickerItem>) images);
        }
    }

    public final void updateData(ArrayList<TitledValue> tabItems, Map<String, ? extends List<PickerItem>> pageMap) {
        this.pageMap = pageMap;
        this.tabItems = tabItems;
        // Notifies first, so the pager rebuilds its pages against the new data; refreshPages then
        // updates the fragments still held.
        notifyDataSetChanged();
        refreshPages();
    }

    public final void setListener(SelectionListener listener) {
        this.listener = listener;
    }
}
