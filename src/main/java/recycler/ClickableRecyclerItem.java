package recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list row that reports a tap to its adapter's listener, with its position and data.
 */
public class ClickableRecyclerItem extends RecyclerView.ViewHolder {

    public ClickableRecyclerItem(View itemView) {
        super(itemView);
    }

    public interface OnItemClickListener {
        void onItemClick(ClickableRecyclerItem item, int position, Object data);
    }
}
