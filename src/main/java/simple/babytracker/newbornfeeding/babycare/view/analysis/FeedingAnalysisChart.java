/*
 * Shows a week as a horizontal list of day columns, each a bottom-up stack of segment bars inside
 * its own vertical RecyclerView. New days are not applied at once: setDays queues the swap with
 * the ChartItemAnimation. When that action runs, recalculate sizes the columns and one shared
 * vertical unit and pushes everything to DayAdapter. Each DayHolder's BarAdapter copies the day's
 * segments, shrinks them to fit the column height and binds one bar per segment, coloured by type.
 */
package simple.babytracker.newbornfeeding.babycare.view.analysis;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.text.StringDecoder;
import app.util.ChartItemAnimation;
import app.util.WeekDays;

import simple.babytracker.newbornfeeding.babycare.R;

public class FeedingAnalysisChart extends RecyclerView {
    private DayAdapter adapter;
    private List<DayData> days = new ArrayList<>();
    private ChartItemAnimation loader;
    private float columnWidth = 0f;
    private float barUnit = 0f;
    private float maxHeight;

    public FeedingAnalysisChart(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        loader = new ChartItemAnimation();
        initView();
    }

    private void initView() {
        setLayoutManager(new LinearLayoutManager(getContext(), HORIZONTAL, false));
        adapter = new DayAdapter(loader);
        setAdapter(adapter);
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Only the first column gets a left offset of one margin, one of the two margins
                // subtracted in recalculate.
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = (int) getResources().getDimension(R.dimen.statstics_margin);
                }
            }
        });
    }

    private void recalculate() {
        float gap = getResources().getDimension(R.dimen.statstics_graph_gap);
        float margin = getResources().getDimension(R.dimen.statstics_margin);
        // Seven columns, six gaps between them and a margin on both sides fill the width; for 1080
        // px, margin 40 and gap 20, each column is (1080 - 80 - 120) / 7 ≈ 125.7 px.
        columnWidth = ((float)getWidth() - margin * 2 - gap * 6f) / 7f;

        maxHeight = getHeight() - getResources().getDimension(R.dimen.statstics_graph_label_height);

        float maxTotal = 0;
        for (DayData day: days) {
            float total = 0;
            for (Segment segment: day.segments) {
                total += segment.value;
            }
            if (total > maxTotal) {
                maxTotal = total;
            }
        }
        // The day with the largest summed value fills exactly maxHeight, and every other day uses
        // the same unit so columns compare directly; with maxHeight 500 and a top total of 250,
        // one unit is 2 px.
        barUnit = maxHeight / maxTotal;

        refreshAdapter();
    }

    /**
     * Only hands control to the loader; the chart's own data and sizes are not touched here.
     */
    public void reset() {
        loader.startAnimation();
    }

    public void setDays(List<DayData> days) {
        // Only the list reference is captured and its contents are copied when the loader runs the
        // action, so until then the previous days stay on screen.
        loader.setPendingAction(new Runnable() {
            @Override
            public void run() {
                FeedingAnalysisChart.this.days.clear();
                FeedingAnalysisChart.this.days.addAll(days);

                recalculate();
            }
        });
    }

    public void refreshAdapter() {
        if (adapter!=null) {
            adapter.update(maxHeight, columnWidth, barUnit, days);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A resize reuses the current days, so a size change alone rescales columns and bars.
        recalculate();
    }

    private static class DayAdapter extends Adapter<DayAdapter.DayHolder> {
        private List<DayData> days = new ArrayList<>();
        private ChartItemAnimation loader;
        private float barUnit = 0f;
        private float columnWidth = 0f;
        private float maxHeight;

        public DayAdapter(ChartItemAnimation loader) {
            this.loader = loader;
        }

        @NonNull
        @Override
        public DayHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DayHolder(LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.cell_statistics_days_bar, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull DayHolder holder, int position) {
            // The last column hides its divider, so dividers only separate neighbours.
            if (position >= days.size() - 1) {
                holder.divider.setVisibility(GONE);
            } else {
                holder.divider.setVisibility(VISIBLE);
            }

            DayData day = days.get(position);
            // A future day with no segments is dimmed to 60 percent; a future day that already has
            // segments stays fully opaque.
            if (day.isFuture && day.segments.size() <= 0) {
                holder.total.setAlpha(.6f);
                holder.label.setAlpha(.6f);
            } else {
                holder.total.setAlpha(1f);
                holder.label.setAlpha(1f);
            }
            holder.label.setText(day.label);
            // The total shows how many segments the day has, not the sum of their values.
            holder.total.setText(String.valueOf(day.segments.size()) + StringDecoder.decode("", ""));

            // The width goes onto the nested bar list, which each holder builds with its own
            // BarAdapter in the constructor.
            holder.barList.getLayoutParams().width = (int) columnWidth;
            if (holder.barAdapter!=null) {
                holder.barAdapter.setData(maxHeight, barUnit, day.segments);
            }
        }

        @Override
        public int getItemCount() {
            return days.size();
        }

        public void update(float maxHeight, float columnWidth, float barUnit, List<DayData> days) {
            this.days.clear();
            this.days.addAll(days);

            this.barUnit = barUnit;
            this.columnWidth = columnWidth;
            this.maxHeight = maxHeight;

            notifyDataSetChanged();
        }

        private class DayHolder extends ViewHolder {
            TextView label;
            View divider;
            TextView total;
            RecyclerView barList;
            BarAdapter barAdapter;

            public DayHolder(@NonNull View itemView) {
                super(itemView);

                label = itemView.findViewById(R.id.lblTitle);
                divider = itemView.findViewById(R.id.divider);
                total = itemView.findViewById(R.id.lblTotal);

                barList = itemView.findViewById(R.id.barList);
                // reverseLayout puts the first segment at the bottom, so segments stack upward.
                barList.setLayoutManager(new LinearLayoutManager(barList.getContext(), VERTICAL, true));
                barList.setAdapter(barAdapter = new BarAdapter(barList.getContext()));
            }
        }
    }

    private static class BarAdapter extends RecyclerView.Adapter<BarAdapter.SegmentHolder> {
        private List<Segment> segments = new ArrayList<>();
        private float scale = 0f;
        private float minHeight;
        private int color1;
        private int color2;
        private int color3;

        public BarAdapter(Context context) {
            color1 = context.getResources().getColor(R.color.mainColor);
            color2 = context.getResources().getColor(R.color.statistics_bar2);
            color3 = context.getResources().getColor(R.color.statistics_bar1);
            minHeight = context.getResources().getDimension(R.dimen.statstics_bar_size_min_height);
        }

        @NonNull
        @Override
        public SegmentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SegmentHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_statistics_segment_bar, parent, false));
        }

        // shrinks the segments above the minimum height so the stacked bar fits maxHeight, at most 3 rounds
        private void distribute(List<Segment> segments, float scale, float maxHeight, int round) {
            if (round >= 3) {
                return;
            }
            float total = 0;
            int zeroCount = 0;
            float span = 0;
            List<Segment> flexible = new ArrayList<>();
            for (Segment segment: segments) {
                // Near-zero segments add no height here and are not counted, though
                // onBindViewHolder still draws them at minHeight.
                if (segment.value <= 0.0001) {
                    continue;
                }
                float height = segment.value * scale;
                // Segments clamped up to minHeight are treated as fixed; only segments at or above
                // it are shrunk.
                if (height < minHeight) {
                    height = minHeight;
                    zeroCount += 1;
                } else {
                    span += segment.value;
                    flexible.add(segment);
                }
                total += height;
            }
            if (total <= maxHeight) {
                return;
            }
            // When every segment was clamped there is nothing left to shrink.
            if (zeroCount >= segments.size()) {
                return;
            }
            float extra = total - maxHeight;
            // The factor removes exactly the overflow from the flexible part. Take scale 2,
            // maxHeight 100, minHeight 10 and values 40, 20, 3: heights are 80, 40 and 10, total
            // 130, so scaling = 1 - 30 / 120 = 0.75. Values become 30 and 15, and the heights then
            // sum to 100.
            float scaling = 1 - extra / (span * scale);
            for (Segment segment: flexible) {
                segment.value = segment.value * scaling;
            }
            // Another round is needed because shrinking can push a flexible segment below
            // minHeight, where it is clamped back up and the total overflows again.
            distribute(segments, scale, maxHeight, round + 1);
        }

        @Override
        public void onBindViewHolder(@NonNull SegmentHolder holder, int position) {
            Segment segment = segments.get(position);
            holder.label.setText(segment.label);
            float height = segment.value * scale;
            // The same minHeight floor as in distribute, so no bar collapses, even for a zero
            // value.
            if (height < minHeight) {
                height = minHeight;
            }
            holder.bar.getLayoutParams().height = (int) height;

            // Types other than 2, 3 and 6 leave the label's background as it was.
            switch (segment.type) {
                case 2:
                    holder.label.setBackgroundColor(color3);
                    break;
                case 3:
                    holder.label.setBackgroundColor(color1);
                    break;
                case 6:
                    holder.label.setBackgroundColor(color2);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return segments.size();
        }

        public void setData(float maxHeight, float scale, List<Segment> segments) {
            // Works on copies because distribute rewrites value; the caller's DayData segments
            // keep their original values for later rebinds and resizes.
            List<Segment> copies = new ArrayList<>();
            for (Segment segment: segments) {
                copies.add(segment.copy());
            }
            distribute(copies, scale, maxHeight, 0);
            this.segments.clear();
            this.segments.addAll(copies);

            // scale is stored together with the fitted copies, so binding uses the same unit the
            // fit was computed with.
            this.scale = scale;
            notifyDataSetChanged();
        }

        private class SegmentHolder extends RecyclerView.ViewHolder {
            TextView label;
            View bar;

            public SegmentHolder(@NonNull View itemView) {
                super(itemView);

                label = itemView.findViewById(R.id.lblLabel);
                bar = itemView.findViewById(R.id.container);
            }
        }
    }

    /**
     * value is in the chart's own units and becomes pixels by multiplying with barUnit.
     */
    public static class Segment {
        public String label;
        public float value;
        public int type;

        public Segment copy() {
            Segment copy = new Segment();
            copy.label = label;
            copy.value = value;
            copy.type = type;
            return copy;
        }
    }

    /**
     * label and isFuture, read by DayAdapter, come from WeekDays.DayItem; segments are stacked in
     * list order from the bottom up.
     */
    public static class DayData extends WeekDays.DayItem {
        public List<Segment> segments = new ArrayList<>();
    }
}
