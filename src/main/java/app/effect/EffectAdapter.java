/*
 * The whole selection state is the active index and its level. getSelectedItem derives the applied
 * effect from these two values. setSelectedIndex changes them and notifies the listener, and
 * onItemClick wraps it for taps and adds a view refresh. Callers outside may also set the level
 * and the toggle switch directly.
 */
package app.effect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seldarel.dazzcam.R;

/**
 * The effect list. The active effect is applied at level 0; a tap on it while toggling is allowed
 * turns it off (level -1), so the "none" effect applies, and a second tap turns it on again. Every
 * selection reports the effect that now applies.
 */
public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.EffectHolder> {

    public interface EffectSelectListener {
        void onEffectChanged(EffectItem effectItem);
    }

    private final Context context;
    private EffectSelectListener listener;
    /**
     * Starts at 0, the none effect, with level 0.
     */
    private int activeIndex;
    private int selectedLevel;
    private boolean allowToggle = true;

    public EffectAdapter(RecyclerView recyclerView, Context context) {
        this.context = context;
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(this);
    }

    public void setEffectSelectListener(EffectSelectListener listener) {
        this.listener = listener;
    }

    /** The effect that applies now: the active one, or "none" while it is turned off. */
    public EffectItem getSelectedItem() {
        // Any negative level falls back to index 0: with index 2 active, level -1 returns the none
        // effect and level 0 returns index 2.
        return EffectItem.EFFECTS.get(selectedLevel < 0 ? 0 : activeIndex);
    }

    public int getActiveIndex() {
        return activeIndex;
    }

    public int getSelectedLevel() {
        return selectedLevel;
    }

    public void setSelectedLevel(int selectedLevel) {
        this.selectedLevel = selectedLevel;
    }

    public void setAllowToggle(boolean allowToggle) {
        this.allowToggle = allowToggle;
    }

    /**
     * Choosing the active index again flips the level: a negative level becomes 0 and any other
     * becomes -1. The listener hears every call, even when nothing changed, and no rows are
     * rebound here, so outside callers must refresh the view themselves.
     */
    public void setSelectedIndex(int index) {
        if (index == activeIndex && allowToggle) {
            selectedLevel = selectedLevel < 0 ? 0 : -1;
        }
        activeIndex = index;
        if (listener != null) {
            listener.onEffectChanged(getSelectedItem());
        }
    }

    private void onItemClick(int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // A different effect always starts switched on, so an off state does not carry over: with
        // index 1 active at -1, a tap on 2 gives index 2 at level 0.
        if (position != activeIndex) {
            selectedLevel = 0;
        }
        // Taps turn toggling back on and leave it on, which undoes any earlier
        // setAllowToggle(false).
        allowToggle = true;
        setSelectedIndex(position);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public EffectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EffectHolder(LayoutInflater.from(context).inflate(R.layout.item_effect, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull EffectHolder holder, int position) {
        holder.name.setText(EffectItem.EFFECTS.get(position).getNameResId());
        // While the effect is off, no row is highlighted, even though the none effect applies
        // then.
        holder.name.setSelected(position == activeIndex && selectedLevel >= 0);
        holder.itemView.setOnClickListener(v -> onItemClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return EffectItem.EFFECTS.size();
    }

    static class EffectHolder extends RecyclerView.ViewHolder {
        final TextView name;

        EffectHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.effect_name);
        }
    }
}
