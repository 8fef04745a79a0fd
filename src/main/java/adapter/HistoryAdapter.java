/*
 * Binds a list of DesignHistory entries into RecyclerView rows that show a name and a
 * last-modified time. Taps on a row and on its two buttons all go to one OnItemActionListener. The
 * adapter keeps the caller's list reference rather than a copy of its own. setData swaps that
 * reference and redraws every row, and getItemCount treats a null list as empty.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvefen.zxzs.R;

import java.util.ArrayList;

import history.DesignHistory;

/** Rows of the designer history: tap selects, the two buttons rename and delete. */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {

    /**
     * Implemented by the screen that owns the list; the position passed to onRename and onDelete
     * is read when the click happens.
     */
    public interface OnItemActionListener {
        void onSelect(DesignHistory item);

        void onRename(DesignHistory item, int position);

        void onDelete(DesignHistory item, int position);
    }

    private ArrayList<DesignHistory> data;
    private final OnItemActionListener listener;

    public HistoryAdapter(ArrayList<DesignHistory> data, OnItemActionListener listener) {
        this.data = data;
        this.listener = listener;
    }

    /**
     * Swaps the reference and redraws every row without diffing, so later changes to the list also
     * need a notify call.
     */
    public void setData(ArrayList<DesignHistory> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_design_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DesignHistory item = data.get(position);
        holder.name.setText(item.name);
        holder.time.setText(item.lastModifiedTime);
        holder.itemView.setOnClickListener(v -> listener.onSelect(item));
        // The position is read at click time, not captured at bind time, because rows above can be
        // removed without this row being rebound; getBindingAdapterPosition returns NO_POSITION
        // (-1) while the row is being removed.
        holder.rename.setOnClickListener(v -> listener.onRename(item, holder.getBindingAdapterPosition()));
        holder.delete.setOnClickListener(v -> listener.onDelete(item, holder.getBindingAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be built before data arrives.
        return data == null ? 0 : data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView time;
        final View rename;
        final View delete;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.item_design_history_name);
            time = itemView.findViewById(R.id.item_design_history_time);
            rename = itemView.findViewById(R.id.item_design_history_rename);
            delete = itemView.findViewById(R.id.item_design_history_delete);
        }
    }
}
