/*
 * Binds a list of key and value rows into the platform's two-line list layout and forwards row
 * taps to an optional listener. The adapter keeps the list it is given rather than a copy, so the
 * caller's later changes show once the adapter is notified. Each row's view type is its item's
 * type, but every type inflates the same layout.
 */
package recycler;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The ad debug page's list: each row shows a setting's key and value; a tap goes to the listener.
 */
public class DebugAdAdapter extends RecyclerView.Adapter<ClickableRecyclerItem> {
    private final Activity activity;
    private final ArrayList<DebugAdItem> items;
    private ClickableRecyclerItem.OnItemClickListener listener;

    public DebugAdAdapter(Activity activity, ArrayList<DebugAdItem> items) {
        this.activity = activity;
        this.items = items;
    }

    public void setOnItemClickListener(ClickableRecyclerItem.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @NonNull
    @Override
    public ClickableRecyclerItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, parent, false);
        return new ClickableRecyclerItem(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ClickableRecyclerItem holder, int position) {
        DebugAdItem item = items.get(position);
        ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(item.getKey());
        ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(item.getValue());
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the tap happens, not captured at bind time, so a row that
            // has moved since binding reports its current index; NO_POSITION, as for a row being
            // removed, is ignored.
            int index = holder.getBindingAdapterPosition();
            if (listener != null && index != RecyclerView.NO_POSITION) {
                listener.onItemClick(holder, index, items.get(index));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
