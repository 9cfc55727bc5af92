/*
 * Item callbacks tagged with the page they came from; PickerPageFragment passes -1 when it has no
 * position.
 */
package mediapicker;

public interface PickerListener {
    void onItemClick(int pagePosition, int itemPosition);

    boolean onItemLongClick(int pagePosition, int itemPosition);
}
