/*
 * Shows a horizontal bar chart as a RecyclerView: a leading scale column followed by seven day
 * columns. setData changes nothing at once; it hands a Runnable to the shared ChartItemAnimation,
 * and maxValue and items are replaced and pushed to the adapter only when that Runnable runs.
 * onSizeChanged computes the bar width from the view width, so bars bound before the first layout
 * have width 0 until it fires. The adapter treats position 0 as the scale column and maps every
 * other position to the bar list, shifted down by one.
 */
package simple.babytracker.newbornfeeding.babycare.view.analysis;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.text.StringDecoder;

import java.util.ArrayList;
import java.util.List;

import app.util.ChartItemAnimation;
import app.util.WeekDays;
import simple.babytracker.newbornfeeding.babycare.R;

public class PumpingAndNursingAnalysisChart extends RecyclerView {

    private List<BarData> items = new ArrayList<>();
    /**
     * Top of the scale. setData's Runnable always leaves it as a multiple of 5, and bar values are
     * divided by it.
     */
    public float maxValue = 0;
    /**
     * Width of one bar column; it stays 0 until onSizeChanged.
     */
    private float itemWidth = 0;
    private ChartItemAnimation taskQueue = new ChartItemAnimation();
    private ItemAdapter adapter;
    /**
     * Width of the leading scale column, also subtracted before the rest is split into seven.
     */
    private float edgeMargin;

    public PumpingAndNursingAnalysisChart(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    private void initView() {
        edgeMargin = getResources().getDimension(R.dimen.chart_edge_margin);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), HORIZONTAL, false);
        setLayoutManager(layoutManager);
        adapter = new ItemAdapter(taskQueue);
        setAdapter(adapter);
    }

    private void updateItemWidth() {
        // Seven equal columns share what is left after the scale column: a 1080 px view with a 120
        // px margin gives 137.14, truncated to 137 when bound.
        itemWidth = (getWidth() - edgeMargin) / 7;
        refreshAdapter();
    }

    public void setData(int maxValue, List<BarData> items){
        taskQueue.setPendingAction(new Runnable() {
            @Override
            public void run() {
                // An empty week still gets a 0–5 scale.
                if(maxValue == 0){
                    PumpingAndNursingAnalysisChart.this.maxValue = 5;
                }else{
                    // Rounds up to the next multiple of 5 strictly above the value: 12 becomes 15,
                    // and 10 also becomes 15.
                    PumpingAndNursingAnalysisChart.this.maxValue = (float) (((int) maxValue / 5) + 1) * 5;
                }

                PumpingAndNursingAnalysisChart.this.items.clear();
                PumpingAndNursingAnalysisChart.this.items.addAll(items);

                refreshAdapter();
            }
        });
    }


    public void refreshAdapter(){
        if(adapter != null) {
            adapter.setData(itemWidth, maxValue, edgeMargin, items);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateItemWidth();
    }

    public void clearPendingTasks() {
        taskQueue.startAnimation();
    }

    private static class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {

        private List<BarData> items = new ArrayList<>();
        private float itemWidth = 0;
        private float firstItemWidth = 0;
        private int maxValue = 0;
        private ChartItemAnimation taskQueue;

        public ItemAdapter(ChartItemAnimation taskQueue) {
            this.taskQueue = taskQueue;
        }

        /**
         * Copies the list contents, truncates maxValue to an int and takes the chart's edgeMargin
         * as firstItemWidth. notifyDataSetChanged then rebinds every row.
         */
        public void setData(float itemWidth, float maxValue, float firstItemWidth, List<BarData> items){
            this.items.clear();
            this.items.addAll(items);
            this.itemWidth = itemWidth;
            this.maxValue = (int) maxValue;
            this.firstItemWidth = firstItemWidth;
            this.notifyDataSetChanged();
        }

        /**
         * Holds one inflated row. firstRowGroup carries the scale labels and secondRowGroup the
         * bar content, and binding shows one group while hiding the other.
         */
        private class ItemViewHolder extends RecyclerView.ViewHolder {
            TextView title;
            TextView leftValue;
            TextView rightValue;
            TextView topValue;
            TextView bottomValue;
            View barTop;
            View barBottom;
            View footer;
            View barContainer;
            Group firstRowGroup;

            TextView scaleLabel1;
            TextView scaleLabel2;
            TextView scaleLabel3;
            TextView scaleLabel4;
            TextView scaleLabel5;
            TextView scaleLabel6;

            Group secondRowGroup;
            View divider;

            public ItemViewHolder(@NonNull View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.chart_title);
                leftValue = itemView.findViewById(R.id.chart_left_value);
                rightValue = itemView.findViewById(R.id.chart_right_value);
                topValue = itemView.findViewById(R.id.chart_top_value);
                bottomValue = itemView.findViewById(R.id.chart_bottom_value);
                barTop = itemView.findViewById(R.id.chart_bar_top);
                barBottom = itemView.findViewById(R.id.chart_bar_bottom);
                barContainer = itemView.findViewById(R.id.item_layout);
                divider = itemView.findViewById(R.id.chart_divider);

                firstRowGroup = itemView.findViewById(R.id.chart_first_row);
                secondRowGroup = itemView.findViewById(R.id.chart_second_row);

                scaleLabel1 = itemView.findViewById(R.id.chart_scale_1);
                scaleLabel2 = itemView.findViewById(R.id.chart_scale_2);
                scaleLabel3 = itemView.findViewById(R.id.chart_scale_3);
                scaleLabel4 = itemView.findViewById(R.id.chart_scale_4);
                scaleLabel5 = itemView.findViewById(R.id.chart_scale_5);
                scaleLabel6 = itemView.findViewById(R.id.chart_scale_6);

                footer = itemView.findViewById(R.id.chart_footer);
            }
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ItemViewHolder holder = new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pumping_nursing_chart, parent, false));
            return holder;
        }


        /**
         * The view must sit in a ConstraintLayout or the cast throws. Reassigning the params
         * applies the new bias at the next layout.
         */
        private void setVerticalBias(View view, float percent) {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) view.getLayoutParams();
            lp.verticalBias = percent;
            view.setLayoutParams(lp);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            if(position == 0){
                ViewGroup.LayoutParams lp = holder.barContainer.getLayoutParams();
                lp.width = (int) firstItemWidth;

                // 第0项是刻度列
                holder.secondRowGroup.setVisibility(View.INVISIBLE);
                holder.firstRowGroup.setVisibility(View.VISIBLE);
                holder.divider.setVisibility(View.GONE);

                // 设置刻度标签
                holder.scaleLabel1.setText(maxValue + "");
                // Integer steps of maxValue: 15 gives the labels 15, 12, 9, 6, 3.
                holder.scaleLabel2.setText((maxValue / 5 * 4) + "");
                holder.scaleLabel3.setText((maxValue / 5 * 3) + "");
                holder.scaleLabel4.setText((maxValue / 5 * 2) + "");
                holder.scaleLabel5.setText((maxValue / 5)+ "");
                holder.scaleLabel6.setText(StringDecoder.decode("", ""));

            }else {
                holder.secondRowGroup.setVisibility(View.VISIBLE);
                holder.firstRowGroup.setVisibility(View.GONE);
                ViewGroup.LayoutParams lp = holder.barContainer.getLayoutParams();
                lp.width = (int) itemWidth;
                // Bars start at position 1, so modelPos indexes items from 0.
                int modelPos = position - 1;
                // Only the last bar shows its divider.
                if(modelPos >= items.size() - 1){
                    holder.divider.setVisibility(View.VISIBLE);
                }else{
                    holder.divider.setVisibility(View.GONE);
                }

                BarData item = items.get(modelPos);
                // A null entry returns early, so a recycled holder keeps the text and bars it last
                // showed.
                if(item == null){
                    return;
                }
                holder.title.setText(item.label);
                if(item.isToday){
                    holder.title.setAlpha(1f);
                }else{
                    holder.title.setAlpha(0.6f);
                }
                // A future day with any count above zero stays fully opaque.
                if(item.isFuture && item.leftCount <= 0 && item.rightCount <= 0){
                    // 只有未来才有透明的效果
                    holder.leftValue.setAlpha(0.6f);
                    holder.rightValue.setAlpha(0.6f);
                }else{
                    holder.leftValue.setAlpha(1f);
                    holder.rightValue.setAlpha(1f);
                }
                holder.topValue.setText(item.topText + "");
                holder.bottomValue.setText(item.bottomText + "");
                holder.leftValue.setText(item.leftCount + StringDecoder.decode("", ""));
                holder.rightValue.setText(item.rightCount + StringDecoder.decode("", ""));

                // topRatio is a value on the same scale as maxValue, not a fraction: 9 against
                // maxValue 15 gives 0.6 and a bias of 0.4. The value is flipped because a bias of
                // 0 pins the view to the top.
                float topRatio = item.topRatio / maxValue;
                setVerticalBias(holder.barTop, 1.0f - topRatio);
                float bottomRatio = item.bottomRatio / maxValue;
                setVerticalBias(holder.barBottom, 1.0f - bottomRatio);
            }
        }

        @Override
        public int getItemCount() {
            // One extra row for the scale column at position 0.
            return items.size() + 1;
        }

    }

    /**
     * One day's bar data, added to the label and the isToday and isFuture flags it inherits.
     * topRatio and bottomRatio use the same units as maxValue, and leftCount and rightCount are
     * shown as text under the bar.
     */
    public static class BarData extends WeekDays.DayItem {
        public float topRatio;
        public float bottomRatio;
        public String topText = "";
        public String bottomText = "";
        public int leftCount;
        public int rightCount;
    }
}
