/*
 * Shows picker items as square cells, each loading its image from the item's path. A tap on a
 * cell's delete button reports that cell's item to an ItemSelectListener. Each holder keeps a weak
 * reference to the adapter and reads the item list and listener from it at click time, so list
 * changes made through addItem, removeItem or setItems are seen by later taps. Each of those
 * changes redraws the whole list.
 */
package app.picker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.log.Logger;
import app.picker2.ImageLoader;
import com.seldarel.dazzcam.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class PickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = ImageListAdapter.class.getName();
    private ItemSelectListener listener;
    /**
     * Held by reference, not copied: changes the caller makes to the same list show after the next
     * notify.
     */
    private ArrayList<PickerItem> items;

    public PickerAdapter(ArrayList<PickerItem> items) {
        this.items = items;
    }

    public final void setListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    public static final class PickerViewHolder extends RecyclerView.ViewHolder {
        /**
         * A weak reference does not keep the adapter reachable; once it is collected, taps on this
         * holder do nothing.
         */
        private WeakReference<PickerAdapter> adapterRef;

        public PickerViewHolder(PickerAdapter recyclerViewAdapter, View itemView) {
            super(itemView);
            adapterRef = new WeakReference<>(recyclerViewAdapter);
        }

        /**
         * Reads the adapter twice; if it is collected between the reads, the tap is dropped.
         */
        private void handleClick() {
            PickerAdapter adapter = adapterRef.get();
            ArrayList<PickerItem> list;
            PickerItem item;
            if (adapter != null && (list = adapter.getItems()) != null
                    && getAdapterPosition() != RecyclerView.NO_POSITION) {
                // The item is read at the holder's adapter position at click time, not at the
                // position it was bound with. A holder whose item was just removed has none until
                // the list is laid out again, and its tap is dropped.
                item = list.get(getAdapterPosition());
            } else {
                item = null;
            }
            if (item != null) {
                PickerAdapter current = adapterRef.get();
                if (current != null) {
                    ItemSelectListener listener = current.getListener();
                    if (listener != null) {
                        listener.onItemSelected(item);
                    }
                }
            }
        }

        /**
         * Sets a new click listener on every bind, replacing the one left from the item this
         * holder showed before. The listener does not capture the item; handleClick looks it up by
         * position.
         */
        public final void bind(PickerItem item) {
            View view = itemView;
            Logger.debug("image to load: " + item.getPath());
            ImageLoader.Companion.load(item.getPath(), (ImageView) view.findViewById(R.id.iconIV), null);
            ((ImageButton) view.findViewById(R.id.pickerDeleteBtn)).setOnClickListener(clicked -> handleClick());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, so the RecyclerView attaches the view itself, and
        // getLayoutParams is already set from the parent.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.picker_item_layout, parent, false);
        // make the item square, as tall as the parent
        view.getLayoutParams().width = parent.getHeight();
        view.getLayoutParams().height = parent.getHeight();
        return new PickerViewHolder(this, view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only makes PickerViewHolder, so this check always passes for holders
        // from this adapter.
        if (holder instanceof PickerViewHolder) {
            ((PickerViewHolder) holder).bind(items.get(position));
        }
    }

    public final void addItem(PickerItem selectedItem) {
        items.add(selectedItem);
        // notifyDataSetChanged rebinds every visible cell, not only the inserted one.
        notifyDataSetChanged();
    }

    public final ArrayList<PickerItem> getItems() {
        return items;
    }

    public final ItemSelectListener getListener() {
        return listener;
    }

    /**
     * Replaces the list reference; later taps read from the new list, since holders ask the
     * adapter each time.
     */
    public final void setItems(ArrayList<PickerItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * ArrayList.remove uses PickerItem.equals, so the first item whose path matches ignoring case
     * is removed. Nothing changes if none matches.
     */
    public final void removeItem(PickerItem selectedItem) {
        items.remove(selectedItem);
        notifyDataSetChanged();
    }
}
