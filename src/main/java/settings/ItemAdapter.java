package settings;

import androidx.recyclerview.widget.RecyclerView;

/** A list adapter whose rows report taps to one listener, with the row's position and view. */
public abstract class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ItemActionListener {
        void onItemAction(ItemAdapter adapter, int position, Object payload);
    }

    private ItemActionListener listener;

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    protected void dispatchAction(int position, Object payload) {
        if (listener != null) {
            listener.onItemAction(this, position, payload);
        }
    }
}
