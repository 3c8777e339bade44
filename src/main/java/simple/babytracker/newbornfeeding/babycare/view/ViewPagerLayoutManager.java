/*
 * Lays pages out in a line, snaps each page to a fixed start offset and reports page events
 * through OnPageChangeListener. The scroll methods record the sign of the latest scroll in
 * scrollDelta. The child attach listener then uses that sign to report whether a page that left
 * the window went forward or back. When scrolling goes idle, onScrollStateChanged asks the
 * CenterSnapHelper which view is the current page and reports it as selected. The snap helper and
 * the child listener are only connected in onAttachedToWindow, so nothing is reported before that.
 */
package simple.babytracker.newbornfeeding.babycare.view;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;

import app.text.StringDecoder;

public class ViewPagerLayoutManager extends LinearLayoutManager {
    private static final String TAG = StringDecoder.decode("", "");
    private RecyclerView recyclerView;
    private OnPageChangeListener pageListener;
    /**
     * Holds the last dx or dy given to a scroll. A value of zero or more counts as forward.
     */
    private int scrollDelta;
    private CenterSnapHelper snapHelper;
    /**
     * The distance in pixels from the padded start edge at which a snapped page's start edge
     * rests.
     */
    private int pageOffset = 0;
    private boolean scrollEnabled = true;

    /**
     * Reports page changes from views entering and leaving the window rather than from scroll
     * offsets.
     */
    private RecyclerView.OnChildAttachStateChangeListener scrollListener= new RecyclerView.OnChildAttachStateChangeListener() {

        @Override
        public void onChildViewDetachedFromWindow(View view) {
            if(scrollDelta>=0){
                //forward
                if(pageListener!=null)pageListener.onPageScrolled(true, getPosition(view));
            }else{
                if(pageListener!=null)pageListener.onPageScrolled(false, getPosition(view));
            }
        }

        @Override
        public void onChildViewAttachedToWindow(View view) {
            // A single attached child means exactly one page is on screen, which is treated as the
            // scroll having come to rest.
            if(pageListener!=null && getChildCount()==1){
                pageListener.onScrollIdle();
            }
        }
    };

    public ViewPagerLayoutManager(Context context, int orientation, int pageMargin) {
        super(context, orientation, false);
        pageOffset = pageMargin;
        initSnapHelper();
    }

    private void initSnapHelper(){
        snapHelper = new CenterSnapHelper();
    }

    /**
     * States 0, 1 and 2 are RecyclerView's idle, dragging and settling states. Only idle sends
     * onPageSelected.
     */
    @Override
    public void onScrollStateChanged(int state) {
        try {
            switch (state) {
                case 0: {
                    View centerView = snapHelper.findSnapView(this);
                    // findSnapView returns null when nothing is visible or the last item is fully
                    // in view. Both cases are reported as the last page with isBottom true.
                    if (centerView == null) {
                        if(pageListener!=null){
                            pageListener.onPageSelected(getItemCount()-1, true);
                        }
                        return;
                    }


                    int pos = this.getPosition(centerView);
                    if (pageListener != null) {
                        pageListener.onPageSelected(pos, pos==getItemCount()-1);
                    }

                    break;
                }
                case 1: {
                    View centerView =snapHelper.findSnapView(this);

                    if (centerView==null) {
                        return;
                    }

                    int pos = getPosition(centerView);
                    break;
                }
                case 2: {
                    View centerView =snapHelper.findSnapView(this);

                    if (centerView==null) {
                        return;
                    }

                    int pos = getPosition(centerView);
                    break;
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public boolean canScrollHorizontally() {
        // Returning false here blocks touch and fling scrolling in both directions, whatever the
        // orientation.
        if(!scrollEnabled) return false;
        return super.canScrollHorizontally();
    }

    @Override
    public boolean canScrollVertically() {
        if(!scrollEnabled)return false;
        return super.canScrollVertically();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The delta is stored before the superclass scrolls, so detach callbacks fired during this
        // scroll already see its direction.
        scrollDelta = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        scrollDelta = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // The snap helper and the listener need the RecyclerView, so they are attached here and
        // not in the constructor.
        snapHelper.attachToRecyclerView(view);
        recyclerView = view;
        recyclerView.addOnChildAttachStateChangeListener(scrollListener);
    }

    public void setPageListener(OnPageChangeListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public interface OnPageChangeListener {
        void onPageSelected(int position, boolean isBottom);
        void onPageScrolled(boolean isForward, int position);
        void onScrollIdle();
    }

    /**
     * Snaps so that the chosen page's start edge sits pageOffset from the padded start, rather
     * than centring it. It is an inner class so that it can read pageOffset.
     */
    public class CenterSnapHelper extends LinearSnapHelper {
        private OrientationHelper verticalHelper;
        private OrientationHelper horizontalHelper;

        private  OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
            // Created lazily and cached, so every later call reuses the helper built for the first
            // layout manager it sees.
            if (horizontalHelper == null) {
                horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
            }
            return horizontalHelper;
        }

        private  OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
            if (verticalHelper == null) {
                verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
            }
            return verticalHelper;
        }

        private int distanceToCenter(View targetView, OrientationHelper helper) {
            // For example, a start edge at 150, padding 0 and a pageOffset of 40 give a scroll of
            // 110 pixels.
            return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding()-pageOffset;
        }

        private View findCenterView(RecyclerView.LayoutManager manager, OrientationHelper helper) {
            try {
                if (manager instanceof LinearLayoutManager) {
                    int firstPosition = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
                    boolean isLastItem = ((LinearLayoutManager) manager).findLastCompletelyVisibleItemPosition() == manager.getItemCount() - 1;
                    // Returning null when the last item is fully visible stops a snap from pulling
                    // the final page back away from the end.
                    if (firstPosition == -1||isLastItem) {
                        return null;
                    }
                    View firstView = manager.findViewByPosition(firstPosition);
                    // Keeps the first visible view while at least half of it is still showing.
                    // With a width of 300, an end edge at 160 keeps it, but an end edge at 120
                    // moves on to the next position.
                    if (helper.getDecoratedEnd(firstView) >= helper.getDecoratedMeasurement(firstView) / 2 && helper.getDecoratedEnd(firstView) > 0) {
                        return firstView;
                    } else {
                        if (((LinearLayoutManager) manager).findLastCompletelyVisibleItemPosition() == manager.getItemCount() - 1) {
                            return null;
                        }
                        return manager.findViewByPosition(firstPosition + 1);
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
            // Reached only for a layout manager that is not a LinearLayoutManager, or after an
            // exception.
            return super.findSnapView(manager);
        }

        @Override
        public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
            // Zero is written for each axis that cannot scroll, and both entries stay zero if an
            // exception occurs.
            int[] out = new int[2];
            try {
                if (layoutManager.canScrollHorizontally()) {
                    out[0] = distanceToCenter(targetView, getHorizontalHelper(layoutManager));
                } else {
                    out[0] = 0;
                }
                if (layoutManager.canScrollVertically()) {
                    out[1] = distanceToCenter(targetView, getVerticalHelper(layoutManager));
                } else {
                    out[1] = 0;
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
            return out;
        }

        @Override
        public View findSnapView(RecyclerView.LayoutManager layoutManager) {
            View snapView = null;
            if (layoutManager instanceof LinearLayoutManager) {
                if (layoutManager.canScrollHorizontally()) {
                    snapView = findCenterView(layoutManager, getHorizontalHelper(layoutManager));
                } else {
                    snapView = findCenterView(layoutManager, getVerticalHelper(layoutManager));
                }
            }else {
                snapView = super.findSnapView(layoutManager);
            }
            return snapView;
        }
    }
}
