/*
 * Lists the chosen media items, each with a thumbnail and a remove button. Tapping remove looks up
 * the holder's current item through a weak reference to the adapter and hands it to the
 * MediaSelectionListener. The tap itself does not change the list. addItem, removeItem and
 * setItems change the list and redraw every row.
 */
package mediapicker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.log.Logger;
import app.picker.ImageListAdapter;
import app.picker2.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import com.seldarel.dazzcam.R;

public final class SelectedItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final Companion Companion = new Companion();
    private ArrayList<MediaItem> items;
    private MediaSelectionListener selectionListener;
    private static final String className;

    public static final class Companion {
        private Companion() {
        }
    }

    public static final class SelectedItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * Weak, so a pooled holder does not keep the adapter alive by itself.
         */
        private WeakReference<SelectedItemsAdapter> adapterRef;
        public SelectedItemViewHolder(SelectedItemsAdapter selectedItemsAdapter, View view) {
            super(view);
            this.adapterRef = new WeakReference<>(selectedItemsAdapter);
        }

        private static final void onRemoveClick(SelectedItemViewHolder selectedItemViewHolder, View view) {
            MediaItem mediaItem;
            SelectedItemsAdapter selectedItemsAdapter = selectedItemViewHolder.adapterRef.get();
            ArrayList<MediaItem> adapterItems;
            // If the adapter reference is cleared, the list is null or the item has no position
            // (it was just removed and the list is not laid out again yet), the tap is dropped.
            if (selectedItemsAdapter == null || (adapterItems = selectedItemsAdapter.getItems()) == null
                    || selectedItemViewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                mediaItem = null;
            } else {
                // The position is read at tap time, not bind time, so earlier removals cannot
                // point it at the wrong item.
                mediaItem = (MediaItem) adapterItems.get(selectedItemViewHolder.getAdapterPosition());
            }
            if (mediaItem != null) {
                SelectedItemsAdapter adapter = selectedItemViewHolder.adapterRef.get();
                MediaSelectionListener selectionListener = adapter == null ? null : adapter.getSelectionListener();
                if (selectionListener != null) {
                    selectionListener.onMediaSelected(mediaItem);
                }
            }
        }

        /**
         * Sets a new remove listener on each bind; the item is not captured, because the tap looks
         * it up again by position.
         */
        public final void bind(MediaItem mediaItem) {
            View view = this.itemView;
            Logger.debug("image to load: " + mediaItem.getPath());
            ImageLoader.Companion.load(mediaItem.getPath(), (ImageView) view.findViewById(R.id.selectedImageView), null);
            SelectedItemViewHolder holder = this;
            ((ImageButton) view.findViewById(R.id.removeButton)).setOnClickListener(clickedView -> onRemoveClick(holder, clickedView));
        }
    }

    static {
        String name = ImageListAdapter.class.getName();
        className = name;
    }

    public SelectedItemsAdapter(ArrayList<MediaItem> arrayList) {
        this.items = arrayList;
    }

    public final void setSelectionListener(MediaSelectionListener mediaSelectionListener) {
        this.selectionListener = mediaSelectionListener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SelectedItemViewHolder) {
            SelectedItemViewHolder selectedItemViewHolder = (SelectedItemViewHolder) holder;
            ArrayList<MediaItem> arrayList = this.items;
            selectedItemViewHolder.bind((MediaItem) arrayList.get(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.selected_item, viewGroup, false);
        // Each row is a square whose side is the parent's current height; a parent not yet laid
        // out reports 0.
        inflate.getLayoutParams().width = viewGroup.getHeight();
        inflate.getLayoutParams().height = viewGroup.getHeight();
        return new SelectedItemViewHolder(this, inflate);
    }

    /**
     * Appends even if an equal item is already present; notifyDataSetChanged redraws every row.
     */
    public final void addItem(MediaItem mediaItem) {
        this.items.add(mediaItem);
        notifyDataSetChanged();
    }

    public final ArrayList<MediaItem> getItems() {
        return this.items;
    }

    public final MediaSelectionListener getSelectionListener() {
        return this.selectionListener;
    }

    /**
     * Swaps in a new list by reference and redraws.
     */
    public final void setItems(ArrayList<MediaItem> items2) {
        this.items = items2;
        notifyDataSetChanged();
    }

    /**
     * ArrayList.remove uses MediaItem.equals, so the first item whose path matches ignoring case
     * is removed; no match leaves the list unchanged but still redraws.
     */
    public final void removeItem(MediaItem mediaItem) {
        this.items.remove(mediaItem);
        notifyDataSetChanged();
    }
}
