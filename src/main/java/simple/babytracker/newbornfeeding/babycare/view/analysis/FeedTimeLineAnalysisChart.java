/*
 * Shows a week of feeding entries as a horizontal list: a leading spacer cell, then one cell per
 * day, each drawing that day's entries through a FeedTimeLineItemAnalysisView. setData sorts
 * entries into day items built by WeekDays and hands them to the adapter. onSizeChanged recomputes
 * the day cell width and pushes the same list again. Each created cell reports its anchor view to
 * a ChartDecorator, which the chart paints over its children in dispatchDraw.
 */
package simple.babytracker.newbornfeeding.babycare.view.analysis;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.util.ChartDecorator;
import app.util.WeekDays;

import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.vo.FeedTimeLineItemVo;

public class FeedTimeLineAnalysisChart extends RecyclerView {
    private TimelineAdapter adapter;
    private List<TimelineItem> timelineItems = new ArrayList<>();
    private float dayHeight;
    private float itemWidth;
    private ChartDecorator decorator;

    public FeedTimeLineAnalysisChart(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void updateItemHeight() {
        // The spacer takes itemWidth and the seven day cells share the rest; for a 740 px wide
        // view with itemWidth 40, each day gets (740 - 40) / 7 = 100.
        dayHeight = (getWidth() - itemWidth) / 7f;
        refreshAdapter();
    }

    private void initView() {
        itemWidth = getResources().getDimension(R.dimen.statstics_timeline_bar_width);

        decorator = new ChartDecorator(itemWidth, this);

        setLayoutManager(new LinearLayoutManager(getContext(), HORIZONTAL, false));
        adapter = new TimelineAdapter(new ItemClickListener() {
            @Override
            public void onItemClick(View item) {
                if (decorator != null) {
                    decorator.attachView(item);
                }
            }
        });
        setAdapter(adapter);
    }

    /**
     * With a null list the call returns early and the days already shown stay. Each entry is
     * appended to whichever day item WeekDays returns for its startTime.
     */
    public void setData(long startMills, long endMills, List<FeedTimeLineItemVo> items) {
        if (items == null) {
            return;
        }
        WeekDays<TimelineItem> log = new WeekDays<>(getContext(), true, startMills, new WeekDays.ItemFactory<TimelineItem>() {
            @Override
            public TimelineItem create() {
                return new TimelineItem();
            }
        });
        for (FeedTimeLineItemVo item: items) {
            log.getItemAt(item.startTime).items.add(item);
        }

        timelineItems.clear();
        timelineItems.addAll(log.getItems());
        refreshAdapter();
    }

    public void refreshAdapter() {
        if (adapter!=null) {
            // Arguments bind by position, so the adapter's itemWidthDp receives dayHeight and its
            // dayHeight receives itemWidth. The spacer therefore ends up itemWidth wide and each
            // day cell dayHeight wide: 40 + 7 × 100 = 740 in the example above.
            adapter.setData(dayHeight, itemWidth, timelineItems);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The decorator is drawn after super.dispatchDraw so it paints over the day cells.
        super.dispatchDraw(canvas);
        if (decorator != null) {
            decorator.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateItemHeight();
    }

    /**
     * Position 0 is always the spacer and position p shows day p - 1, so the item count is one
     * more than the number of days.
     */
    private static class TimelineAdapter extends RecyclerView.Adapter<TimelineAdapter.ItemHolder> {
        private ItemClickListener listener;
        private List<TimelineItem> items = new ArrayList<>();
        private float itemWidthDp;
        private float dayHeight;

        public TimelineAdapter(ItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
            if (position==0) {
                holder.container.getLayoutParams().width = (int) dayHeight;
                holder.dataGroup.setVisibility(View.INVISIBLE);
                holder.emptyGroup.setVisibility(View.VISIBLE);
            } else {
                holder.container.getLayoutParams().width = (int) itemWidthDp;
                holder.dataGroup.setVisibility(View.VISIBLE);
                holder.emptyGroup.setVisibility(View.GONE);

                TimelineItem item = items.get(position - 1);
                holder.title.setText(item.label);
                holder.chart.setItems(item.items);

                // Today's label is fully opaque; every other day's label is drawn at 60 percent.
                if (item.isToday) {
                    holder.title.setAlpha(1f);
                } else {
                    holder.title.setAlpha(.6f);
                }
            }
        }

        @NonNull
        @Override
        public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_timeline_bar_chart, parent, false));
        }

        /**
         * Copies the given list into its own, so later changes to the chart's list appear only
         * after another setData; notifyDataSetChanged then rebinds every cell.
         */
        public void setData(float itemWidth, float dayHeight, List<TimelineItem> items) {
            this.items.clear();
            this.items.addAll(items);
            this.itemWidthDp = itemWidth;
            this.dayHeight = dayHeight;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size() + 1;
        }

        class ItemHolder extends RecyclerView.ViewHolder {
            ConstraintLayout container;
            TextView title;
            Group emptyGroup;
            Group dataGroup;
            FeedTimeLineItemAnalysisView chart;
            View anchor;

            public ItemHolder(View itemView) {
                super(itemView);

                container = itemView.findViewById(R.id.container);
                title = itemView.findViewById(R.id.lblTitle);
                emptyGroup = itemView.findViewById(R.id.emptyGroup);
                dataGroup = itemView.findViewById(R.id.dataGroup);
                chart = itemView.findViewById(R.id.timelineChart);
                anchor = itemView.findViewById(R.id.anchor);
                // Posting defers the callback to a later UI message, so the anchor is reported
                // once per created holder, not on each bind; the chart's listener passes it to
                // decorator.attachView.
                anchor.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onItemClick(anchor);
                        }
                    }
                });
            }
        }
    }

    interface ItemClickListener {
        public void onItemClick(View item);
    }

    /**
     * A day bucket that collects that day's feed entries; label and isToday come from
     * WeekDays.DayItem.
     */
    private static class TimelineItem extends WeekDays.DayItem {
        public List<FeedTimeLineItemVo> items = new ArrayList<>();
    }
}
