/*
 * Shows a horizontal bar chart with one column per entry, each column a seventh of the view's
 * width. setData passes the new maximum and entries to the ChartItemAnimation queue as a Runnable,
 * so they reach the adapter only when that queue runs it. onSizeChanged works out the column width
 * and pushes the width, maximum and entries into BottleAdapter. The adapter then sets each bar's
 * vertical bias from the entry's ratio divided by the maximum.
 */
package simple.babytracker.newbornfeeding.babycare.view.analysis;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import simple.babytracker.newbornfeeding.babycare.R;
import app.text.StringDecoder;
import app.util.ChartItemAnimation;
import app.util.DrawableUtils;
import app.util.WeekDays;

public class BottleAndSupplementAnalysisChart extends RecyclerView {

    private List<ChartEntry> items = new ArrayList<>();
    private BottleAdapter adapter;
    private float barWidth = 0;
    private ChartItemAnimation taskQueue;

    /**
     * The scale divisor for ratios. It keeps its old value until a queued setData runs.
     */
    private float maxValue = 0;

    public BottleAndSupplementAnalysisChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        taskQueue = new ChartItemAnimation();
        initLayout();
    }

    private void initLayout(){
        setLayoutManager(new LinearLayoutManager(getContext(),  0, false));
        adapter = new BottleAdapter(getContext(), taskQueue);
        setAdapter(adapter);
    }

    private void updateBarWidth(){
        // This is int division before widening to float: a width of 1000 gives 142.0.
        barWidth = getWidth()/7;
        refreshAdapter();
    }

    public void cancelPending(){
        taskQueue.startAnimation();
    }

    public void setData(float maxValue, List<ChartEntry> data){
        taskQueue.setPendingAction(new Runnable() {
            @Override
            public void run() {
                // Fields are copied only when the queue runs this Runnable. Calls to
                // refreshAdapter before then rebind the previous data.
                BottleAndSupplementAnalysisChart.this.maxValue = maxValue;
                items.clear();
                items.addAll(data);
                refreshAdapter();
            }
        });
    }

    public void refreshAdapter(){
        if(adapter!=null) adapter.setItems(barWidth, maxValue, items);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBarWidth();
    }

    public void setBgColor(int bgColor){
        if(adapter!=null)adapter.setBgColor(bgColor);
    }

    private static class BottleAdapter extends RecyclerView.Adapter<BottleAdapter.BottleItemHolder>{

        private List<ChartEntry> items = new ArrayList<>();
        private int bgColor;
        private float itemWidth = 0;
        private int maxValue = 0;
        private int spacing = 0;
        private ChartItemAnimation taskQueue;

        public BottleAdapter(Context context, ChartItemAnimation taskQueue){
            // Reuses the rounded corner radius dimension as the corner radius of each value
            // label's background.
            spacing = (int)context.getResources().getDimension(R.dimen.rounded_corner_radius);
            this.taskQueue = taskQueue;
        }

        @Override
        public void onBindViewHolder(BottleItemHolder holder, int position) {
            holder.container.getLayoutParams().width = (int) itemWidth;
            // The divider shows only on the last item, and also on any item with an index above
            // it.
            if(position>=items.size()-1) holder.divider.setVisibility(View.VISIBLE);
            else holder.divider.setVisibility(View.GONE);
            ChartEntry entry = items.get(position);

            // A future day with no count is drawn at 60% opacity.
            if(entry.isFuture&&entry.count<=0){
                holder.label.setAlpha(0.6f);
                holder.caption.setAlpha(0.6f);
            }else {
                holder.label.setAlpha(1f);
                holder.caption.setAlpha(1f);
            }
            holder.label.setText(entry.label);
            holder.value.setText(entry.name);
            holder.caption.setText(entry.count+StringDecoder.decode("", ""));
            holder.value.setBackground(DrawableUtils.createRoundedBackground(bgColor, spacing));

            // maxValue was cut to an int in setItems, so ratio 3 with maxValue 6 gives 0.5. Any
            // non-zero result below 0.15 is raised to 0.15 so that small bars stay visible.
            float ration = entry.ratio/maxValue;
            if(ration<0.15f) ration = 0.15f;
            // A count of zero or less hides the value label and sets the ratio to 0, whatever the
            // ratio says.
            if(entry.count<=0){
                ration = 0;
                holder.value.setVisibility(View.GONE);
            }else {
                holder.value.setVisibility(View.VISIBLE);
            }
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) holder.bar.getLayoutParams();
            // A larger ratio gives a smaller bias: 0.5 gives 0.5, and the minimum 0.15 gives 0.85.
            layoutParams.verticalBias = 1-ration;
            holder.bar.setLayoutParams(layoutParams);
        }

        @Override
        public BottleItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BottleItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_chart_bottle_and_supplement, parent, false));
        }

        public void setBgColor(int bgColor){
            this.bgColor = bgColor;
        }

        /**
         * The list is copied, so later changes to the caller's list do not reach the adapter until
         * the next call.
         */
        public void setItems(float width, float maxVal, List<ChartEntry> data){
            items.clear();
            items.addAll(data);
            itemWidth = width;
            maxValue = (int)maxVal;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        private class BottleItemHolder extends RecyclerView.ViewHolder{

            ConstraintLayout container;
            View divider;
            TextView label;
            TextView value;
            View bar;
            View spacer;
            TextView caption;


            public BottleItemHolder( View itemView) {
                super(itemView);
                container = itemView.findViewById(R.id.container);
                divider = itemView.findViewById(R.id.divider);
                bar = itemView.findViewById(R.id.bar);
                spacer = itemView.findViewById(R.id.spacer);
                label = itemView.findViewById(R.id.label);
                value = itemView.findViewById(R.id.value);
                caption = itemView.findViewById(R.id.caption);
            }
        }
    }

    public static class ChartEntry extends WeekDays.DayItem {
        public String name;
        public int count;
        public float ratio;
    }
}
