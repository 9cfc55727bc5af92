/*
 * Supplies one PickerPageFragment per tab to a view pager, using each tab title as the key to its
 * item list in pageMap. Each page is built fresh with the stored display flags, its position and
 * the shared PickerListener. Because of POSITION_NONE, a new item id on every call and removal on
 * destroy, a data change rebuilds pages instead of reusing them. updateData swaps in new tabs and
 * lists, then pushes the selected tab's list into the PickerFragment instances held by the
 * manager.
 */
package mediapicker;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.log.Logger;
import app.model.TitledValue;
import app.picker.PickerFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class TabPagerAdapter extends FragmentPagerAdapter {
    private FragmentManager fragmentManager;
    private Map<String, ? extends List<MediaItem>> pageMap;
    private PickerListener listener;
    private ArrayList<TitledValue> tabItems;
    private final boolean showCameraItemFlag;
    private final boolean useColoredBackground;
    private final float cornerRadius;
    private boolean showCameraItem;
    private final int spanCount;

    public TabPagerAdapter(ArrayList<TitledValue> tabItems, FragmentManager fragmentManager, Map<String, ? extends List<MediaItem>> pageMap, boolean showCameraItem, int spanCount, boolean showCameraItemFlag, float cornerRadius, boolean useColoredBackground) {
        super(fragmentManager);
        this.tabItems = tabItems;
        this.fragmentManager = fragmentManager;
        this.pageMap = pageMap;
        this.showCameraItem = showCameraItem;
        this.spanCount = spanCount;
        this.showCameraItemFlag = showCameraItemFlag;
        this.cornerRadius = cornerRadius;
        this.useColoredBackground = useColoredBackground;
        Logger.debug("size of map: " + pageMap.size());
    }

    private final PickerPageFragment createPage(int position, List<MediaItem> items) {
        // The flags cross over on the way in: this adapter's showCameraItem becomes the page's
        // selectable flag, and showCameraItemFlag decides whether the page shows the camera tile.
        PickerPageFragment page = PickerPageFragment.Factory.newInstance(items, this.showCameraItem, this.spanCount, this.showCameraItemFlag, this.cornerRadius, this.useColoredBackground);
        page.setPosition(Integer.valueOf(position));
        page.setListener(this.listener);
        return page;
    }

    @Override
    public int getCount() {
        Logger.debug("getCount called " + this.pageMap.size());
        return this.pageMap.size();
    }

    // POSITION_NONE: every page is recreated when the data set changes.
    @Override
    public int getItemPosition(Object obj) {
        return -2;
    }

    @Override
    public Fragment getItem(int position) {
        // tabItems must cover every index below pageMap.size(), and each title must key a list;
        // otherwise this throws IndexOutOfBoundsException or NullPointerException.
        String title = this.tabItems.get(position).getTitle();
        List<MediaItem> list = this.pageMap.get(title);
        Objects.requireNonNull(list);
        Logger.debug("number of images for " + title + "  in " + list.size());
        return createPage(position, list);
    }

    // A new id each time, so the pager does not reuse a cached fragment. Counted, not read from the
    // clock, so pages made in the same millisecond do not share a tag.
    private static long nextItemId;

    @Override
    public long getItemId(int position) {
        return nextItemId++;
    }

    // A destroyed page is never reused, so it is removed from the manager, not left detached.
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        fragmentManager.beginTransaction().remove((Fragment) object).commitAllowingStateLoss();
    }

    public final void refreshVisiblePages() {
        List<Fragment> fragments = this.fragmentManager.getFragments();
        for (Fragment next : fragments) {
            if (next instanceof PickerFragment) {
                PickerFragment pickerFragment = (PickerFragment) next;
                pickerFragment.refreshAdapter();
                Integer selectedPosition = pickerFragment.getSelectedPosition();
                // A PickerFragment with no selected position ends the whole scan with return, so
                // fragments after it are not refreshed.
                if (selectedPosition == null) {
                    return;
                }
                String title = this.tabItems.get(selectedPosition.intValue()).getTitle();
                Logger.debug("force item refresh for " + title);
                List<MediaItem> list = this.pageMap.get(title);
                Objects.requireNonNull(list);
                // A raw cast to ArrayList, so a list of another class throws ClassCastException.
                pickerFragment.updateItems((ArrayList) list);
            }
        }
    }

    /**
     * Read when each page is built, so a listener set later reaches only pages built after that.
     */
    public final void setListener(PickerListener itemListener) {
        this.listener = itemListener;
    }

    public final void updateData(ArrayList<TitledValue> tabItems, Map<String, ? extends List<MediaItem>> pageMap) {
        this.pageMap = pageMap;
        this.tabItems = tabItems;
        // The pager is told about the change first, and then each PickerFragment gets the selected
        // tab's new list.
        notifyDataSetChanged();
        refreshVisiblePages();
    }
}
