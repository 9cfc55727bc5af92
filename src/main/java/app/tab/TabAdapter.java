/*
 * The adapter keeps its own selected position, starting at 0, and only taps change it. It does not
 * read EffectAdapter, so the listener must keep the two lists in step. A tap moves the highlight
 * by rebinding every tab, then reports the position, which indexes EffectItem.EFFECTS.
 */
package app.tab;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seldarel.dazzcam.R;

import app.effect.EffectItem;

/**
 * The strip of effect names; a tab stands for the effect at the same position of the effect list,
 * and a tap on it reports that position.
 */
public class TabAdapter extends RecyclerView.Adapter<TabAdapter.TabHolder> {

    public interface TabSelectListener {
        void onEffectSelected(int position);
    }

    private final Context context;
    private TabSelectListener listener;
    private int selectedPosition;

    public TabAdapter(RecyclerView recyclerView, Context context) {
        this.context = context;
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(this);
    }

    public void setTabSelectListener(TabSelectListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public TabHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TabHolder(LayoutInflater.from(context).inflate(R.layout.item_tab, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TabHolder holder, int position) {
        holder.title.setText(EffectItem.EFFECTS.get(position).getNameResId());
        // Only one position equals selectedPosition, so exactly one tab is highlighted.
        holder.title.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(v -> {
            int clicked = holder.getAdapterPosition();
            // A tab caught between layout passes has no position, so the tap is ignored rather
            // than reported as -1.
            if (clicked == RecyclerView.NO_POSITION) {
                return;
            }
            // A tap on the tab that is already selected still reports, so the listener sees
            // repeats.
            selectedPosition = clicked;
            notifyDataSetChanged();
            if (listener != null) {
                listener.onEffectSelected(clicked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return EffectItem.EFFECTS.size();
    }

    static class TabHolder extends RecyclerView.ViewHolder {
        final TextView title;

        TabHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tab_title);
        }
    }
}
