/*
 * Position callbacks from the grid; the long-click result marks an item as selected.
 */
package mediapicker;

public interface ItemListener {
   public boolean onItemLongClick(int itemPosition);
    public void onItemClick(int itemPosition);

}
