/*
 * Shows baby event rows in a RecyclerView, choosing one of three row layouts from each item's
 * showType and opening the matching event dialog when a row is tapped. setEvents replaces the
 * whole backing list and redraws everything. getItemViewType hands showType to onCreateViewHolder,
 * which inflates the layout, and onBindViewHolder then fills the title and icon. Every layout must
 * contain the title, icon and container ids the holder looks up. The date supplier is called only
 * at click time, so the dialog gets the date current at the tap rather than at bind.
 */
package app.analysis;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.babycare.BabyEventUtils;
import app.base.SafeClickListener;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.vo.BabyEventListVo;

/**
 * 功能：宝宝事件列表适配器
 * 步骤：
 * 1. 绑定事件行基础信息
 * 2. 根据展示类型使用不同布局
 * 3. 处理点击打开对应事件
 */
public final class BabyEventListAdapter extends RecyclerView.Adapter<BabyEventListAdapter.BabyEventViewHolder> {
    private Activity activity;
    /**
     * Invoked on every row click to supply the date passed to the event dialog.
     */
    private Function0<? extends Date> dateSupplier;
    private androidx.constraintlayout.widget.ConstraintSet constraintSet;
    /**
     * Owned by the adapter; setEvents copies the caller's items into it instead of keeping the
     * caller's list.
     */
    private ArrayList<BabyEventListVo> events;

    public final Activity getActivity() {
        return this.activity;
    }

    public final Function0<Date> getDateSupplier() {
        // The cast only widens the declared return type, so invoke still yields a Date.
        return (Function0<Date>) this.dateSupplier;
    }

    public BabyEventListAdapter(Activity activity, Function0<? extends Date> dateSupplier) {
        super();
        this.activity = activity;
        this.dateSupplier = dateSupplier;
        this.events = new ArrayList<>();
        this.constraintSet = new androidx.constraintlayout.widget.ConstraintSet();
    }

    @Override
    public BabyEventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // showType 1 picks the type1 layout and 2 picks type2. Any other value, such as 0, falls
        // back to the default list item layout.
        if (viewType != 1) {
            if (viewType != 2) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.babyevent_list_adapter_item, parent, false);
                return new BabyEventViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_event_latest_type2, parent, false);
                return new BabyEventViewHolder(view);
            }
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_event_latest_type1, parent, false);
            return new BabyEventViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(BabyEventViewHolder holder, int position) {
        final BabyEventListVo eventVo = this.events.get(position);
        // TextUtils.isEmpty also covers a null name, so a missing name shows as blank text.
        holder.getTitleView().setText(TextUtils.isEmpty(eventVo.name) ? "" : eventVo.name);
        holder.getIconView().setImageResource(eventVo.iconId);
        // Holders are recycled, so each bind replaces the previous listener. The captured eventVo
        // is the item at this position when it was bound.
        holder.getContainer().setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                Activity activity = BabyEventListAdapter.this.getActivity();
                // The activity comes from the constructor and is not re-checked against the UI
                // state. A null activity makes the click do nothing.
                if (activity != null) {
                    BabyEventListVo eventListVo = eventVo;
                    BabyEventListAdapter adapter = BabyEventListAdapter.this;
                    // The event type comes from the row. The date is fetched from the supplier at
                    // this moment, and the remaining arguments are fixed as false and null.
                    BabyEventUtils.openEventDialog(activity, eventListVo.eventType, false, adapter.getDateSupplier().invoke(), null);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.events.size();
    }

    @Override
    public int getItemViewType(int position) {
        // This value selects the layout in onCreateViewHolder.
        return this.events.get(position).showType;
    }

    /**
     * The return value is true only when the list size changes. Going from 3 to 5 items returns
     * true, while 3 to 3 items with different contents returns false, although the list is still
     * replaced and redrawn. A null argument leaves the list untouched and returns false.
     */
    public final boolean setEvents(List<? extends BabyEventListVo> events) {
        boolean changed = false;
        if (events != null) {
            if (events.size() != this.events.size()) {
                changed = true;
            }
            this.events.clear();
            this.events.addAll(events);
            this.notifyDataSetChanged();
        }
        return changed;
    }

    public static final class BabyEventViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        /**
         * Each Lazy runs findViewById once, on the first getter call, and caches the view for the
         * holder's lifetime.
         */
        private final Lazy iconView;
        private final Lazy titleView;
        private final Lazy container;

        public final TextView getTitleView() {
            return (TextView) this.titleView.getValue();
        }

        public final ImageView getIconView() {
            return (ImageView) this.iconView.getValue();
        }

        public final ConstraintLayout getContainer() {
            return (ConstraintLayout) this.container.getValue();
        }

        public BabyEventViewHolder(View rootView) {
            super(rootView);

            this.rootView = rootView;
            final BabyEventViewHolder holder = this;
            // The lambdas capture the holder and read rootView only when first evaluated, so
            // rootView must already be set, as it is just above.
            this.iconView = LazyKt.lazy(() -> findIconView(holder));
            this.titleView = LazyKt.lazy(() -> findTitleView(holder));
            this.container = LazyKt.lazy(() -> findContainer(holder));
        }

        private static final TextView findTitleView(BabyEventViewHolder holder) {
            // findViewById returns null when the inflated layout lacks this id. The text set in
            // onBindViewHolder would then fail.
            View view = holder.rootView.findViewById(R.id.event_latest_title);
            return (TextView) view;
        }

        private static final ImageView findIconView(BabyEventViewHolder holder) {
            View view = holder.rootView.findViewById(R.id.event_latest_icon);
            return (ImageView) view;
        }

        private static final ConstraintLayout findContainer(BabyEventViewHolder holder) {
            View view = holder.rootView.findViewById(R.id.line_event_container);
            return (ConstraintLayout) view;
        }
    }
}
