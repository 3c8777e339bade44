/*
 * RecyclerView that imitates an endless list: its adapter reports Integer.MAX_VALUE items, and
 * setItemFactory starts at the middle position so items can be paged in both directions. Each view
 * holder gets its own ItemViewFactory from the provider. That factory creates the view and later
 * binds it with both the adapter position and a signed offset from the middle. Positioning and
 * page listeners go through a ViewPagerLayoutManager created in setItemFactory. Before that call,
 * scrollToPosition and setOnViewPagerListener do nothing.
 */
package simple.babytracker.newbornfeeding.babycare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

//无限循环
public class UnlimitedRecyclerView extends RecyclerView {

    public UnlimitedRecyclerView(Context context) {
        super(context);
    }

    public UnlimitedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnlimitedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static abstract class ItemViewFactory {
        public abstract View createView(ViewGroup parent, int viewType);

        /**
         * poz is the adapter position, and rawPoz is that position minus Integer.MAX_VALUE / 2, so
         * the start item is 0 and earlier items are negative.
         */
        public abstract void bindView(int poz, int rawPoz);
    }

    public interface ItemFactoryProvider {
        ItemViewFactory createItemFactory();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        ItemViewFactory factory;

        public ItemViewHolder(ItemViewFactory factory, View itemView) {
            super(itemView);
            this.factory = factory;
        }
    }

    public static class InfiniteAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        /**
         * Integer.MAX_VALUE / 2 is 1073741823, the same position setItemFactory scrolls to, so
         * binding starts at rawPoz 0; for example, position 1073741820 binds rawPoz -3.
         */
        private int BASE_ITEM_COUNT = (Integer.MAX_VALUE / 2);
        private ItemFactoryProvider factory;

        public InfiniteAdapter(ItemFactoryProvider factory) {
            this.factory = factory;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int realPosition) {
            holder.factory.bindView(realPosition , realPosition - BASE_ITEM_COUNT);
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each holder gets a new factory. bindView receives no view, so each factory works on
            // the view it created.
            ItemViewFactory itemFactory = factory.createItemFactory();
            return new ItemViewHolder(itemFactory, itemFactory.createView(parent, viewType));
        }

        @Override
        public int getItemCount() {
            return Integer.MAX_VALUE;
        }
    }

    private ViewPagerLayoutManager layoutManager;
    private InfiniteAdapter adapter;
    private int Orientation;

    public void setItemFactory(ItemFactoryProvider factory, int orientation) {
        // A null provider leaves the layout manager, adapter and position unchanged.
        if (factory == null) return;
        Orientation = orientation;
        layoutManager = new ViewPagerLayoutManager(getContext() , LinearLayoutManager.HORIZONTAL , orientation);
        layoutManager.setInitialPrefetchItemCount(3);
        setLayoutManager(layoutManager);
        adapter = new InfiniteAdapter(factory);
        setAdapter(adapter);
        // Starts at the middle position, so rawPoz is 0 with room to scroll either way.
        scrollToPosition(1073741823);
    }


    public void scrollTo(int position, boolean animation) {
        if (animation) {
            smoothScrollToPosition(position);
        } else {
            scrollToPosition(position);
        }
    }

    @Override
    public void scrollToPosition(int position) {
        if (layoutManager != null) {
            // Passes the stored orientation value as the offset argument.
            layoutManager.scrollToPositionWithOffset(position , Orientation);
        }
    }

    public void setOnViewPagerListener(ViewPagerLayoutManager.OnPageChangeListener listener) {
        if (layoutManager != null) {
            layoutManager.setPageListener(listener);
        }
    }

    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
