/*
 * Callback that reports a tap by position and asks whether a position is selectable.
 */
package app.picker;

public interface ItemClickListener {
    void onClick(int itemPosition);

    boolean isSelectable(int textPosition);
}
