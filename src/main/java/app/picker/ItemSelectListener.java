/*
 * Callback that receives the picked item when a list entry is tapped.
 */
package app.picker;

public interface ItemSelectListener {

    void onItemSelected(PickerItem selectedItem);
}
