/*
 * Binds a list of media items into a grid of square cells, with an optional camera tile at
 * position 0. PickerPageFragment builds the adapter with its own item list and sets an
 * ItemListener. Each view holder looks that listener up through a weak reference to the adapter at
 * bind time. During bind, the listener's long-click method is asked whether the item is selected,
 * which shows or hides the selection overlay. A click goes to onItemClick, and the adapter then
 * re-binds that position so the overlay follows the new state.
 */
package mediapicker;

import android.app.Activity;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;

import app.picker2.ScreenUtils;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

import app.picker2.ImageLoader;

import com.seldarel.dazzcam.R;

import androidx.appcompat.content.res.AppCompatResources;

public final class PickerItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * When true, position 0 is drawn as the camera icon instead of loading its path.
     */
    private final boolean hasCameraItem;
    public static final Companion Companion = new Companion();
    private ItemListener itemListener;
    private FragmentActivity activity;
    private final int spacing;
    private final int columnCount;
    private final float cornerRadius;
    private RecyclerView recyclerView;
    /**
     * Held by reference, not copied; getItemCount and onBindViewHolder read it live, so changes
     * made elsewhere show after a notify call.
     */
    private ArrayList<MediaItem> items;
    private static final String className;

    public static final class Companion {
        private Companion() {
        }
    }

    public static final class PickerItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * Weak, so a holder kept in the RecyclerView pool does not by itself keep the adapter
         * alive; a cleared reference means no listener and no re-bind.
         */
        private WeakReference<PickerItemAdapter> adapterRef;
        private boolean clickLocked;
        private long lastClickTime;
        private CoroutineScope mainScope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getDefault()));
        private CoroutineScope ioScope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getIO()));

        public PickerItemViewHolder(PickerItemAdapter pickerItemAdapter, View view) {
            super(view);
            this.adapterRef = new WeakReference<>(pickerItemAdapter);
        }

        // Ignores clicks that come less than a second after the last handled one.
        private static final void onItemClick(PickerItemViewHolder pickerItemViewHolder, ItemListener itemListener, View view) {

            PickerItemAdapter adapter;
            if (!pickerItemViewHolder.clickLocked) {
                boolean tooSoon = false;
                // elapsedRealtime does not jump when the wall clock changes. With a last click at
                // 5000 ms, a click at 5600 gives 600, which is under 1000, so it is dropped; a
                // click at 6100 is handled.
                if (SystemClock.elapsedRealtime() - pickerItemViewHolder.lastClickTime < 1000) {
                    tooSoon = true;
                }
                if (!tooSoon) {
                    // Stamped only for handled clicks, so a burst of rapid taps cannot keep
                    // pushing the window forward.
                    pickerItemViewHolder.lastClickTime = SystemClock.elapsedRealtime();
                    if (itemListener != null) {
                        itemListener.onItemClick(pickerItemViewHolder.getAdapterPosition());
                    }

                    // Re-binding this position makes bind ask the listener again, so the selection
                    // overlay reflects the click.
                    WeakReference<PickerItemAdapter> weakReference = pickerItemViewHolder.adapterRef;
                    if (weakReference != null && (adapter = weakReference.get()) != null) {
                        adapter.notifyItemChanged(pickerItemViewHolder.getAdapterPosition());
                    }
                }
            }
        }

        /**
         * Runs on every bind, whether the holder is fresh or recycled; cornerRadius is applied to
         * both the image and the selection overlay.
         */
        public final void bind(MediaItem mediaItem, int position, boolean hasCameraItem, float cornerRadius) {
            View view = this.itemView;
            Reference<PickerItemAdapter> reference = this.adapterRef;
            PickerItemAdapter pickerItemAdapter;
            ItemListener itemListener;
            if (reference != null && (pickerItemAdapter = reference.get()) != null) {
                itemListener = pickerItemAdapter.getListener();
            } else {
                itemListener = null;
            }
            // The long-click callback serves here as a query, and its result decides whether the
            // overlay shows; with no listener this stays null and the overlay is hidden.
            Boolean selected = itemListener != null ? Boolean.valueOf(itemListener.onItemLongClick(getAdapterPosition())) : null;


            ((RoundedImageView)view.findViewById(R.id.itemImageView)).setCornerRadius(cornerRadius);
            ((RoundedImageView)view.findViewById(R.id.selectionImageView)).setCornerRadius(cornerRadius);

            if(((RoundedImageView)view.findViewById(R.id.selectionImageView)).getCornerRadius() < cornerRadius) {
                ((RoundedImageView) view.findViewById(R.id.selectionImageView)).setCornerRadius(cornerRadius);
            }

            Log.d("selection_debug","bind: " + selected);
            if (Boolean.TRUE.equals(selected)) {
                ((RelativeLayout)view.findViewById(R.id.selectionLayout)).setVisibility(View.VISIBLE);
            } else {
                ((RelativeLayout)view.findViewById(R.id.selectionLayout)).setVisibility(View.INVISIBLE);
            }

            // Only position 0 with the camera flag shows the icon; with the flag set, position 2
            // loads its path, and with the flag clear, position 0 loads its path too.
            if (position != 0 || !hasCameraItem) {
                ImageLoader.Companion companion = ImageLoader.Companion;
                // Loads unless the loader's map holds TRUE for this path; a missing entry and
                // FALSE both lead to a load.
                if (companion.getLoadedUrls().get(mediaItem.getPath()) == null
                        || !Boolean.TRUE.equals(companion.getLoadedUrls().get(mediaItem.getPath()))) {
                    try {
                        // If load throws, the duration label is hidden with GONE and the stack
                        // trace printed.
                        companion.load(mediaItem.getPath(), (RoundedImageView) view.findViewById(R.id.itemImageView), null);
                        ((TextView) view.findViewById(R.id.durationTextView)).setVisibility(View.VISIBLE);
                        ((TextView) view.findViewById(R.id.durationTextView)).setText(mediaItem.getDuration());
                    } catch (Exception e) {
                        ((TextView) view.findViewById(R.id.durationTextView)).setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            } else {
                ((RoundedImageView) view.findViewById(R.id.itemImageView)).setImageDrawable(AppCompatResources.getDrawable(view.getContext(), R.drawable.camera_icon));

            }
            // A new click listener is set on each bind, so it carries the listener found at this
            // bind.
            PickerItemViewHolder holder = this;
            ItemListener listenerRef = itemListener;
            ((RoundedImageView) view.findViewById(R.id.itemImageView)).setOnClickListener(clickedView ->
                    onItemClick(holder, listenerRef, clickedView)
            );
        }
    }

    static {
        String name = PickerItemAdapter.class.getName();
        className = name;
    }

    public PickerItemAdapter(RecyclerView recyclerView2, FragmentActivity fragmentActivity, ArrayList<MediaItem> arrayList, int spacing, int columnCount, boolean hasCameraItem, float cornerRadius) {
        this.recyclerView = recyclerView2;
        this.activity = fragmentActivity;
        this.items = arrayList;
        this.spacing = spacing;
        this.columnCount = columnCount;
        this.hasCameraItem = hasCameraItem;
        this.cornerRadius = cornerRadius;

    }

    /**
     * Adds one column on extra-large screens, the same rule PickerPageFragment uses for its
     * GridLayoutManager, so 3 becomes 4 there.
     */
    private final int computeSpanCount() {
        int spanCount = this.columnCount;
        return ScreenUtils.isXLargeScreen() ? spanCount + 1 : spanCount;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PickerItemViewHolder) {
            PickerItemViewHolder pickerItemViewHolder = (PickerItemViewHolder) holder;
            ArrayList<MediaItem> arrayList = this.items;
            pickerItemViewHolder.bind((MediaItem) arrayList.get(position), position, this.hasCameraItem ,this.cornerRadius);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating against the parent with attachToRoot false gives the view layout params, which
        // the size lines below rely on.
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.picker_item, viewGroup, false);
        int computeSpanCount = computeSpanCount();
        // Integer division of the full screen width: 1080 px over 3 columns gives 360, and 1000
        // over 3 gives 333, leaving 1 px.
        int itemSize = getScreenWidth(this.activity) / computeSpanCount;

        Log.d("recycler_size : before", "item view" + inflate.getWidth() + "parent"  + viewGroup);
        // Width and height are set equal, so every cell is square.
        inflate.getLayoutParams().width = itemSize;
        inflate.getLayoutParams().height = itemSize;
        Log.d("recycler_size: ", "parent width: " + inflate.getWidth() + "interitem spacing" + this.spacing + "itemsize" + inflate.getLayoutParams().height);

        return new PickerItemViewHolder(this, inflate);
    }

    /**
     * Reads the whole display width in pixels from the activity's window, not the RecyclerView's
     * width.
     */
    public final int getScreenWidth(Activity activity2) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity2.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    public final ItemListener getListener() {
        return this.itemListener;
    }



    /**
     * Holders read the listener at bind time, so a new listener applies to each cell as it is next
     * bound.
     */
    public final void setListener(ItemListener itemListener2) {

        this.itemListener = itemListener2;
    }
}
