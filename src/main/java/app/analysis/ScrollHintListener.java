/*
 * Shows or hides a pair of hint views from the horizontal scroll state of a RecyclerView.
 * onScrolled recomputes the wanted state after every scroll, and hintsVisible caches the current
 * state so visibility changes only on a transition. shouldShowList forces both hints visible when
 * given a non-positive width. The screen-to-dimension width ratio is computed lazily from the
 * context.
 */
package app.analysis;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ScreenUtil;
import kotlin.Lazy;
import kotlin.LazyKt;

import simple.babytracker.newbornfeeding.babycare.R;

/**
 * 功能：横向滚动提示监听器，控制左右提示显示
 * 步骤：
 * 1. 监听列表横向滚动状态
 * 2. 根据是否到边界更新提示视图
 */
public final class ScrollHintListener extends RecyclerView.OnScrollListener {
    private final Context context;
    private final View leftHint;
    private final View rightHint;
    private int offset;
    private boolean hintsVisible;
    /**
     * Screen width divided by the dp_372 dimension, computed only on first access.
     */
    private final Lazy widthRatio;


    private static final float computeWidthRatio(ScrollHintListener listener) {
        return ScreenUtil.getScreenWidth(listener.context) / listener.context.getResources().getDimension(R.dimen.dp_372);
    }

    public ScrollHintListener(Context context, View leftHint, View rightHint) {
        super();
        this.context = context;
        this.leftHint = leftHint;
        this.rightHint = rightHint;
        final ScrollHintListener listener = this;
        this.widthRatio = LazyKt.lazy(() -> computeWidthRatio(listener));
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int position = 0;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            // LinearLayoutManager returns -1 when no item is fully visible, which makes
            // positionCount 0. Any other layout manager leaves position at 0.
            position = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
        }
        int positionCount = position + 1;
        // This reduces to: hide the hints only when the list is at its left edge, the adapter has
        // items, and the last fully visible item is not the final one. With 10 items at the left
        // edge and position 3 fully visible, 4 differs from 10, so the hints hide. After scrolling
        // right, or when all 10 items fit, they show.
        if (!recyclerView.canScrollHorizontally(-1)
                && (recyclerView.canScrollHorizontally(-1)
                || (((recyclerView.getAdapter() != null ? recyclerView.getAdapter().getItemCount() : 0) != 0)
                && ((recyclerView.getAdapter() != null ? recyclerView.getAdapter().getItemCount() : 0) != positionCount)))) {
            // The hints are only touched when the state flips, so repeated scroll events do no
            // redundant work.
            if (this.hintsVisible) {
                this.leftHint.setVisibility(View.GONE);
                this.rightHint.setVisibility(View.GONE);
                this.hintsVisible = false;
            }
        } else if (!this.hintsVisible) {
            this.leftHint.setVisibility(View.VISIBLE);
            this.rightHint.setVisibility(View.VISIBLE);
            this.hintsVisible = true;
        }

    }

    /**
     * A non-positive width makes both hints visible and returns false. Any positive width returns
     * true without touching the views or hintsVisible.
     */
    public final boolean shouldShowList(int maxWidth) {
        boolean visible = true;
        if (maxWidth <= 0) {
            this.leftHint.setVisibility(View.VISIBLE);
            this.rightHint.setVisibility(View.VISIBLE);
            visible = false;
        }

        return visible;
    }

    /**
     * Stores the given height as the offset.
     */
    public final void setScrollOffset(int navigationBarHeight) {
        this.offset = navigationBarHeight;
    }
}
