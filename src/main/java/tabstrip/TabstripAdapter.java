/*
 * Binds a list of titled tabs into a RecyclerView and highlights the one at selectedPosition
 * through the view's selected state and a color list chosen by the theme flag. Setters that change
 * what is drawn call notifyDataSetChanged; setSelectedPosition does not. Taps reach the listener
 * with the holder's current adapter position.
 */
package tabstrip;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.seldarel.dazzcam.R;

import java.util.ArrayList;

import app.model.TitledValue;

/**
 * The picker's album tabs in a horizontal strip; the selected tab is highlighted and a tap reports
 * its position.
 */
public class TabstripAdapter extends RecyclerView.Adapter<TabstripAdapter.TabHolder> {

    public interface ItemClickListener {
        void onItemClick(int tabPos);
    }

    private ArrayList<TitledValue> tabItems;
    /**
     * Starts at 0, so the first tab is highlighted until told otherwise; it is not checked against
     * the list size when set.
     */
    private int selectedPosition;
    private ItemClickListener itemClickListener;
    private boolean lightTheme;

    public TabstripAdapter(ArrayList<TitledValue> tabItems) {
        this.tabItems = tabItems;
    }

    public void setTabItems(ArrayList<TitledValue> tabItems) {
        this.tabItems = tabItems;
        // The caller's list is kept by reference, so later changes the caller makes to it show
        // only after the next refresh.
        notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /** Light tab texts, for a dark picker. */
    public void setLightTheme(boolean lightTheme) {
        this.lightTheme = lightTheme;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        // Only stores the index. Rows already on screen keep their old highlight until they are
        // bound again, so callers that need an immediate redraw use the refreshing variant below.
        selectedPosition = position;
    }

    public void setSelectedPositionAndRefreshAll(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /** The tab at the selected position, or null while there are no tabs. */
    public TitledValue getSelectedItem() {
        // The bounds check also covers a negative index such as -1 and returns null instead of
        // throwing.
        return selectedPosition >= 0 && selectedPosition < tabItems.size() ? tabItems.get(selectedPosition) : null;
    }

    @NonNull
    @Override
    public TabHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TabHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tab, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TabHolder holder, int position) {
        holder.title.setText(tabItems.get(position).getTitle());
        // The selected state lets the color state list below pick its selected color for this row
        // alone.
        holder.title.setSelected(position == selectedPosition);
        holder.title.setTextColor(ContextCompat.getColorStateList(holder.itemView.getContext(),
                lightTheme ? R.color.tab_text_light : R.color.tab_text));
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                // The position is read at tap time rather than captured at bind, so it stays
                // correct after rows move. It can be RecyclerView.NO_POSITION (-1) if the row has
                // been removed.
                itemClickListener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return tabItems.size();
    }

    static class TabHolder extends RecyclerView.ViewHolder {
        final TextView title;

        TabHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tab_title);
        }
    }
}
