/*
 * Lists equalizer presets by name in a RecyclerView, optionally preceded by a green save entry at
 * row 0. Turning that entry on with showSave shifts every preset down one row. Positions reported
 * to the click and long-click listeners are therefore adapter positions, not indexes into eqs.
 * Both listeners are static and shared by every instance.
 */
package fenvaro.media.music.coomusicplayer.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fenvaro.media.music.coomusicplayer.entity.EqualizerEntity;
import fenvaro.music.player.vinyl.equalizer.bassbooster.R;

import java.util.List;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {

    private List<EqualizerEntity> eqs;
    private static OnItemClickListener onItemClickListener;
    private static OnItemLongClickListener onItemLongClickListener;
    /**
     * When true, row 0 is the save entry and getItemCount adds one.
     */
    private boolean isShowSave = false;

    public RecyclerAdapter(List<EqualizerEntity> data) {
        this.eqs = data;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        onItemClickListener = l;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener l) {
        onItemLongClickListener = l;
    }

    @Override
    public int getItemCount() {
        // With the save row on, 4 presets give 5 rows.
        return isShowSave ? eqs.size()+1 : eqs.size();
    }

    public void showSave(boolean show) {
        // Only stores the flag, so the caller must notify the adapter before the row count and
        // labels are redrawn.
        isShowSave = show;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.eqlist_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (isShowSave) {
            // Row 0 is the save entry, and each later row shows eqs.get(position - 1).
            if (position==0) {
                holder.getEqText().setText(R.string.eq_save);
                holder.getEqText().setTextColor(Color.parseColor("#00FF00"));
            } else {
                holder.getEqText().setText(eqs.get(position-1).getName());
                // Each branch sets the color, so a recycled holder does not keep the save entry's
                // green.
                holder.getEqText().setTextColor(Color.WHITE);
            }
        } else {
            holder.getEqText().setText(eqs.get(position).getName());
            holder.getEqText().setTextColor(Color.WHITE);
        }

    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView eqText;

        public ViewHolder(View itemView) {
            super(itemView);
            eqText = (TextView) itemView.findViewById(R.id.eqText);
            itemView.findViewById(R.id.itemLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        // Passes the adapter position. With the save row shown, position 1 is
                        // eqs.get(0), so a listener must subtract one to index eqs.
                        onItemClickListener.onItemClick(getPosition());
                    }
                }
            });

            itemView.findViewById(R.id.itemLayout).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (onItemLongClickListener != null) {
                        onItemLongClickListener.onItemLongClick(getPosition());
                    }
                    // Returns true even without a listener, so the long press is consumed and no
                    // click follows it.
                    return true;
                }
            });
        }

        public TextView getEqText() {
            return eqText;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }
}
