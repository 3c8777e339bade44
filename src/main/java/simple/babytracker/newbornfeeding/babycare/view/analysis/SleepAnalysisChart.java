/*
 * Shows a week of sleep data as a horizontal row of columns: one leading "total" column followed
 * by one column per SleepDay. Each day column is one seventh of the view width left after the
 * fixed edge column, and it is recomputed whenever the view size changes. New days are not applied
 * at once; setDays hands the copy-and-refresh step to the ChartItemAnimation queue as a pending
 * action. Every created view holder posts its point view to the ChartDecorator, which the chart
 * draws over its children after they are drawn.
 */
package simple.babytracker.newbornfeeding.babycare.view.analysis;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.text.StringDecoder;
import app.util.ChartDecorator;
import app.util.ChartItemAnimation;
import app.util.DateTimeUtils;
import app.util.SleepIntervalCalculator;
import app.util.WeekDays;
import simple.babytracker.newbornfeeding.babycare.R;

public class SleepAnalysisChart extends RecyclerView {

    /**
     * Adapter column widths and the displayed list are only updated through refreshAdapter, which
     * pushes the current dayWidth, edgeWidth and days together.
     */
    private SleepAnalysisAdapter adapter;
    private float dayWidth, edgeWidth;
    private ChartDecorator decorator;
    /**
     * Holds the days last applied by the pending action from setDays; the adapter receives a copy
     * of it on each refresh.
     */
    private List<SleepDay> days = new ArrayList<>();
    private ChartItemAnimation updateQueue = new ChartItemAnimation();

    public SleepAnalysisChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        edgeWidth = getResources().getDimension(R.dimen.date_edge_width);
        decorator = new ChartDecorator(edgeWidth, this);
        setLayoutManager(new LinearLayoutManager(getContext(), HORIZONTAL, false));
        // The click listener is the adapter's only link to the decorator: each view holder calls
        // it with its point view once that view runs its posted task.
        setAdapter(adapter = new SleepAnalysisAdapter(updateQueue, new OnDayClickListener() {
            @Override
            public void onClick(View view) {
                if (decorator != null) decorator.attachView(view);
            }
        }));
    }

    private void updateDayWidth() {
        // Example: a 1080 px wide view with an 80 px edge column gives (1080 - 80) / 7 ≈ 142.86,
        // and onBindViewHolder truncates that to 142 px per day. Until the first size change,
        // dayWidth stays 0.
        dayWidth = (getWidth() - edgeWidth) / 7f;
        refreshAdapter();
    }

    public void cancelPending() {
        updateQueue.startAnimation();
    }

    /**
     * The list argument is read only when the queued runnable runs, so changes the caller makes to
     * it before then are picked up; once copied, later changes are not.
     */
    public void setDays(final List<SleepDay> days) {
        updateQueue.setPendingAction(new Runnable() {
            @Override
            public void run() {
                SleepAnalysisChart.this.days.clear();
                SleepAnalysisChart.this.days.addAll(days);
                refreshAdapter();
            }
        });
    }

    public void refreshAdapter() {
        if (adapter != null) adapter.setData(dayWidth, edgeWidth, days);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after super.dispatchDraw so the decorator appears on top of every column.
        if (decorator != null) decorator.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateDayWidth();
    }

    interface OnDayClickListener {
        void onClick(View view);
    }

    /**
     * totalMinutes fills the column's total text, segments go to the column's
     * SleepTimeAnalysisView, and date fills the date text; label, isToday and isFuture are
     * inherited from DayItem.
     */
    public static class SleepDay extends WeekDays.DayItem {
        public int totalMinutes;
        public List<SleepIntervalCalculator.SleepInterval> segments = new ArrayList<>();
        public String date;
    }

    private static class SleepAnalysisAdapter
            extends RecyclerView.Adapter<SleepAnalysisAdapter.SleepDayViewHolder> {

        private List<SleepDay> items = new ArrayList<>();
        private float dayWidth, edgeWidth;
        private OnDayClickListener listener;
        private ChartItemAnimation queue;

        public SleepAnalysisAdapter(ChartItemAnimation queue, OnDayClickListener listener) {
            super();
            this.listener = listener;
            this.queue = queue;
        }

        public void setData(float dayWidth, float edgeWidth, List<SleepDay> days) {
            items.clear();
            items.addAll(days);
            this.dayWidth = dayWidth;
            this.edgeWidth = edgeWidth;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // The extra item is the leading total column at position 0, so an empty day list still
            // shows one column and day i is bound at position i + 1.
            return items.size() + 1;
        }

        @Override
        public SleepDayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SleepDayViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_sleep_analysis, parent, false));
        }

        @Override
        public void onBindViewHolder(SleepDayViewHolder holder, int position) {
            // Position 0 takes the edge width and shows the empty group with the total string;
            // every other position takes the day width and shows that day's data.
            if (position == 0) {
                holder.container.getLayoutParams().width = (int) edgeWidth;
                holder.dataGroup.setVisibility(View.INVISIBLE);
                holder.emptyGroup.setVisibility(View.VISIBLE);
                holder.dateText.setText(holder.dateText.getContext().getString(R.string.total));
            } else {
                holder.container.getLayoutParams().width = (int) dayWidth;
                holder.dataGroup.setVisibility(View.VISIBLE);
                holder.emptyGroup.setVisibility(View.GONE);

                SleepDay day = items.get(position - 1);
                holder.totalText.setText(day.totalMinutes + StringDecoder.decode("", ""));
                holder.dateText.setText(day.date);
                holder.titleText.setText(day.label);
                holder.timeView.setSegments(day.segments);

                // Only today's day title is fully opaque; every other day's title is dimmed to
                // 0.6.
                if (day.isToday) {
                    holder.titleText.setAlpha(1);
                } else {
                    holder.titleText.setAlpha(0.6f);
                }

                // A future day with no segments has its date and total dimmed; a future day that
                // already has segments stays fully opaque.
                if (day.isFuture && day.segments.size() <= 0) {
                    holder.dateText.setAlpha(0.6f);
                    holder.totalText.setAlpha(0.6f);
                } else {
                    holder.dateText.setAlpha(1);
                    holder.totalText.setAlpha(1);
                }
            }
        }

        class SleepDayViewHolder extends RecyclerView.ViewHolder {

            ConstraintLayout container;

            TextView totalText;

            TextView dateText;

            TextView titleText;
            TextView hintStart;
            TextView hintEnd;
            Group emptyGroup;
            Group dataGroup;

            SleepTimeAnalysisView timeView;

            View pointView;

            public SleepDayViewHolder(View view) {
                super(view);
                container = view.findViewById(R.id.container);
                totalText = view.findViewById(R.id.total_time_text);
                dateText = view.findViewById(R.id.date_text);
                titleText = view.findViewById(R.id.day_text);

                emptyGroup = view.findViewById(R.id.rest_group);
                dataGroup = view.findViewById(R.id.time_group);

                timeView = view.findViewById(R.id.time_view);

                pointView = view.findViewById(R.id.point_view);

                // Posting defers the callback until the holder's view is handled by its message
                // queue, so the decorator receives the point view of each newly created holder
                // rather than of each bind.
                pointView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onClick(pointView);
                    }
                });

                hintStart = view.findViewById(R.id.start_hint);
                hintEnd = view.findViewById(R.id.end_hint);

                // The start and end hint labels are chosen once per holder from the device's
                // 24-hour clock setting.
                boolean is24 = DateTimeUtils.is24HourFormat(view.getContext());
                if (is24) {
                    hintStart.setText(StringDecoder.decode("", ""));
                    hintEnd.setText(StringDecoder.decode("", ""));
                } else {
                    hintStart.setText(StringDecoder.decode("", ""));
                    hintEnd.setText(StringDecoder.decode("", ""));
                }

            }
        }
    }
}
