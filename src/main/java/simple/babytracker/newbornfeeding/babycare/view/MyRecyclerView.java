/*
 * RecyclerView that ignores children's requests to stop interception. It takes over a touch stream
 * only after the finger has moved past the touch slop along an axis the layout manager can scroll.
 * It tracks the active pointer and the point where that finger went down. Each move is measured
 * from that point, not from the previous move. Its own slop is kept in step with
 * setScrollingTouchSlop.
 */
package simple.babytracker.newbornfeeding.babycare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewConfigurationCompat;

public class MyRecyclerView extends RecyclerView {

    /**
     * Stays -1 until the first ACTION_DOWN. A move whose pointer index cannot be found is never
     * intercepted.
     */
    private int activePointerId = -1;
    private int touchSlop;
    private int lastX;
    private int lastY;

    public MyRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Because children's requests are ignored, a nested view cannot stop this list from taking
     * over a drag it decides to scroll.
     */
    @Override

    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // 不做任何事，屏蔽掉
    }

    public MyRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        final int action = MotionEventCompat.getActionMasked(ev);
        final int actionIndex = MotionEventCompat.getActionIndex(ev);
        switch (action) {
            //按下
            case MotionEvent.ACTION_DOWN:
                // 记录按下的位置和 pointId
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                // Adding 0.5 before the int cast rounds non-negative coordinates to the nearest
                // pixel.
                lastX = (int) (ev.getX() + 0.5f);
                lastY = (int) (ev.getY() + 0.5f);
                return super.onInterceptTouchEvent(ev);
            case MotionEvent.ACTION_POINTER_DOWN:
                // 多点触摸，重置 pointId ，计算位置
                activePointerId = MotionEventCompat.getPointerId(ev, actionIndex);
                lastX = (int) (MotionEventCompat.getX(ev, actionIndex) + 0.5f);
                lastY = (int) (MotionEventCompat.getY(ev, actionIndex) + 0.5f);
                return super.onInterceptTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:

                int index = MotionEventCompat.findPointerIndex(ev, activePointerId);
                if (index < 0) {
                    return false;
                }

                final int x = (int) (MotionEventCompat.getX(ev, index) + 0.5f);
                final int y = (int) (MotionEventCompat.getY(ev, index) + 0.5f);
                // Once a drag is under way, the default logic decides, with no slop check here.
                if (getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
                    return super.onInterceptTouchEvent(ev);
                }

                //计算手指移动的距离
                final int dx = x - lastX;
                final int dy = y - lastY;
                //判断是否可以水平滑动
                boolean canScrollHorizontally = getLayoutManager().canScrollHorizontally() ? true : false;
                //判断是否可以垂直滑动
                boolean canScrollVertically = getLayoutManager().canScrollVertically() ? true : false;
                //移动距离超过阈值且主要沿可滑动方向时才交给父类判断是否拦截
                boolean scrollHorizontally = canScrollHorizontally && Math.abs(dx) > touchSlop && (Math.abs(dx) >= Math.abs(dy) || canScrollVertically);
                // A drag must be at least as long along its own axis as across it unless the other
                // axis is scrollable too. For example, with horizontal-only scrolling, slop 8, dx
                // 10 and dy 30 set both flags false, so the move is not intercepted.
                boolean scrollVertically = canScrollVertically && Math.abs(dy) > touchSlop && (Math.abs(dy) >= Math.abs(dx) || canScrollHorizontally);

                if (scrollHorizontally || scrollVertically) {
                    return super.onInterceptTouchEvent(ev);
                }
                return false;

            default:
                return super.onInterceptTouchEvent(ev);

        }
    }

    @Override
    public void setScrollingTouchSlop(int slopConstant) {
        super.setScrollingTouchSlop(slopConstant);
        final ViewConfiguration vc = ViewConfiguration.get(getContext());
        switch (slopConstant) {
            // 0 and 1 match RecyclerView.TOUCH_SLOP_DEFAULT and TOUCH_SLOP_PAGING; any other value
            // keeps the previous slop.
            case 0:
                touchSlop = vc.getScaledTouchSlop();
                break;
            case 1:
                touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(vc);
                break;
        }
    }
}
