/*
 * Receives the item whose remove button was tapped in the selected-items list.
 */
package mediapicker;

public interface MediaSelectionListener {
    public void onMediaSelected(MediaItem item);
}
