/*
 * Gives a DailySummaryCard the pager's width, falling back to the screen width when the view has
 * not yet recorded a size.
 */
package simple.babytracker.newbornfeeding.babycare.view;

import app.tracker.card.DailySummaryCard;
import app.util.ScreenUtil;

class TrackerWidthProvider implements DailySummaryCard.WidthProvider {

    final TrackerPageFactory factory;


    TrackerWidthProvider(TrackerPageFactory pageFactory) {
        factory = pageFactory;
    }

    @Override
    public int getWidth() {
        // A stored width of 0 means no size has been recorded; the screen width is saved, so later
        // calls skip the lookup until onSizeChanged replaces it.
        if (TrackerRecyclerView.peekViewWidth(factory.recyclerView) == 0 && factory.activity != null)
            TrackerRecyclerView.assignViewWidth(factory.recyclerView, ScreenUtil.getScreenWidth(factory.activity));
        return TrackerRecyclerView.peekViewWidth(factory.recyclerView);
    }
}
