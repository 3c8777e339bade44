/*
 * Supplies the pager with page renderers. Each createRenderer call builds a new DailySummaryCard
 * for the stored activity and start time.
 */
package simple.babytracker.newbornfeeding.babycare.view;

import android.app.Activity;

import app.tracker.card.DailySummaryCard;

/**
 * 每页是一个DailySummaryCard
 */
class TrackerPageFactory implements ViewPager2.RendererProvider {

    final TrackerRecyclerView recyclerView;

    final Activity activity;
    final long startTime;

    TrackerPageFactory(TrackerRecyclerView recyclerView, Activity activity, long startTime) {
        this.recyclerView = recyclerView;
        this.activity = activity;
        this.startTime = startTime;
    }


    @Override
    public ViewPager2.PageRenderer createRenderer() {
        // Each card gets its own width provider, and every one of them reads and fills the same
        // width stored on the view.
        return new DailySummaryCard(activity, startTime, new TrackerWidthProvider(this));
    }

}
