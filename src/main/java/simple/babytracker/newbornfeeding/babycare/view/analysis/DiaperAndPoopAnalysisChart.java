/*
 * Shows a weekly grid chart: one header column of row labels followed by one square column per day
 * entry. setupAdapter picks the item layout and the transition that taskQueue uses, so it must run
 * before data can be shown. setData queues the row count and entries on that ChartItemAnimation.
 * When the queue runs them, updateHeight resizes the view to fit the rows and passes the column
 * width and row count to DiaperAdapter. Each day cell hands its values to DiaperAndPoopItemBgView
 * for the grid and to DiaperAndPoopItemView for the icons.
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
import app.util.ScaleTransition;
import app.util.TranslationAnimation;
import app.util.WeekDays;

public class DiaperAndPoopAnalysisChart extends RecyclerView {

    private List<DiaperEntry> items = new ArrayList<>();
    private DiaperAdapter adapter;
    private float itemWidth = 0;
    /**
     * The number of grid rows. It sets the view's height and is also the top label drawn in the
     * header column.
     */
    public int rowCount = 0;
    private float horizontalMargin;

    public float topPadding;
    public float bottomPadding;

    private ChartItemAnimation taskQueue;

    public DiaperAndPoopAnalysisChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        taskQueue = new ChartItemAnimation();
        initLayout();
    }

    private void updateHeight(){
        // The header column takes horizontalMargin and the seven day columns share the rest. For
        // example, a width of 1080 with a margin of 80 gives 142.86 per column.
        itemWidth = (getWidth()-horizontalMargin)/7;
        try {
            // The column width is cut to an int before multiplying, so each row is as tall as a
            // column is wide. With 5 rows the height is 710 plus the top and bottom padding.
            int normalHeight = (int) (rowCount * (int) itemWidth + topPadding + bottomPadding);
            if (getHeight() != normalHeight) {
                // Layout params are changed only when the height differs, which avoids a new
                // layout pass on every size change. Any exception, such as params not being set
                // yet, skips the resize but still refreshes the adapter.
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                layoutParams.height = normalHeight;
                setLayoutParams(layoutParams);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        refreshAdapter();
    }

    public void cancelPending(){
        taskQueue.startAnimation();
    }

    public void initLayout(){
        topPadding = getResources().getDimension(R.dimen.home_view_pager_top_padding);
        bottomPadding = getResources().getDimension(R.dimen.home_view_pager_bottom_padding);
        horizontalMargin = getResources().getDimension(R.dimen.home_view_pager_padding);
        setLayoutManager(new LinearLayoutManager(getContext(),  0, false));
    }

    public void setupAdapter(boolean showSpacer, int itemResId){
        // The spacer layout is paired with TranslationAnimation and the other layout with
        // ScaleTransition.
        taskQueue.setAdapter(showSpacer ? new TranslationAnimation() : new ScaleTransition());
        this.adapter = new DiaperAdapter(itemResId, showSpacer, horizontalMargin, taskQueue);
        setAdapter(this.adapter);
    }

    public void setData(int rowCount, List<DiaperEntry> data){
        taskQueue.setPendingAction(new Runnable() {
            @Override
            public void run() {
                // The values are read only when the queue runs this, so a rowCount set before then
                // is what the adapter sees.
                DiaperAndPoopAnalysisChart.this.rowCount = rowCount;
                items.clear();
                items.addAll(data);
                updateHeight();
            }
        });

    }

    public void refreshAdapter(){
        if(adapter!=null) adapter.setItems(itemWidth, rowCount, items);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateHeight();
    }

    private static class DiaperAdapter extends RecyclerView.Adapter<DiaperAdapter.DiaperItemHolder>{

        private List<DiaperEntry> items = new ArrayList<>();
        private float itemWidth = 0;
        private int selectedRow;
        private int itemLayoutRes;
        private float headerWidth;
        private boolean showSpacer;
        private ChartItemAnimation taskQueue;

        public DiaperAdapter(int itemLayoutRes, boolean showSpacer, float headerWidth, ChartItemAnimation taskQueue){
            this.itemLayoutRes = itemLayoutRes;
            this.headerWidth = headerWidth;
            this.showSpacer = showSpacer;
            this.taskQueue = taskQueue;
        }

        @Override
        public void onBindViewHolder(DiaperAdapter.DiaperItemHolder holder, int position) {
            // position 0 is the axis column with the row labels
            if(position==0){
                holder.container.getLayoutParams().width = (int) headerWidth;
                holder.background.setData(true, selectedRow, (int) itemWidth, new ArrayList<>());
                holder.value.setVisibility(View.GONE);
                holder.icon.setVisibility(View.GONE);
                if(holder.label!=null) holder.label.setVisibility(View.GONE);
                if(holder.divider!=null) holder.divider.setVisibility(View.GONE);
                return;
            }
            // Day columns start at adapter position 1, so entry index is position minus 1.
            holder.container.getLayoutParams().width = (int) itemWidth;
            DiaperEntry entry = items.get(position-1);
            if(entry==null)return;
            holder.value.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.VISIBLE);
            if(holder.divider!=null) holder.divider.setVisibility(View.VISIBLE);
            holder.value.setText(entry.label);
            // Only today's label is at full opacity. Every other day is drawn at 60%.
            if(entry.isToday) holder.value.setAlpha(1f);
            else holder.value.setAlpha(0.6f);

            // The count label is optional in the item layout, so each use checks it for null.
            if(holder.label!=null){
                holder.label.setVisibility(View.VISIBLE);
                if(entry.isFuture&&entry.count<=0) holder.label.setAlpha(0.6f);
                else holder.label.setAlpha(1f);
                holder.label.setText(entry.count+StringDecoder.decode("", ""));
            }

            // The row count is passed as the background's maxCount and the column width as its row
            // height.
            holder.background.setData(false, selectedRow, (int) itemWidth, entry.values);
            holder.icon.setValues(entry.values);
        }

        @Override
        public DiaperAdapter.DiaperItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DiaperAdapter.DiaperItemHolder(LayoutInflater.from(parent.getContext()).inflate(itemLayoutRes, parent, false));
        }

        public void setItems(float width, int selectedRow, List<DiaperEntry> data){
            items.clear();
            items.addAll(data);
            itemWidth = width;
            this.selectedRow = selectedRow;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // The extra item is the header column at position 0, so an empty list still shows the
            // axis.
            return items.size()+1;
        }

        private class DiaperItemHolder extends RecyclerView.ViewHolder{

            TextView label;
            TextView value;
            DiaperAndPoopItemBgView background;
            DiaperAndPoopItemView icon;
            ConstraintLayout container;
            View divider;

            public DiaperItemHolder(View itemView) {
                super(itemView);
                // The label and value fields are bound to the caption and label ids the other way
                // round.
                label = itemView.findViewById(R.id.caption);
                value = itemView.findViewById(R.id.label);
                background = itemView.findViewById(R.id.background);
                icon = itemView.findViewById(R.id.icon);
                container = itemView.findViewById(R.id.container);
                divider = itemView.findViewById(R.id.divider_line);
                // The spacer flag is fixed per holder when it is created, because the adapter's
                // showSpacer never changes after construction.
                background.setShowSpacer(showSpacer);
            }
        }
    }

    public static class DiaperEntry extends WeekDays.DayItem {
        public List<Integer> values = new ArrayList<>();
        public int count;
    }
}
