package app.picker;

/**
 * SelectionListener is notified at every click with the position of the
 * picker and the position of the item that is clicked.
 */
public interface SelectionListener {

    /**
     * called on a click on an item
     */
    void onItemClick(int pickerPosition, int itemPosition);

    /**
     * return if item is selected for the tab, used by
     * {@link ItemClickListener#isSelectable(int)}
     */
    boolean isItemSelected(int pickerPosition, int itemPosition);
}
