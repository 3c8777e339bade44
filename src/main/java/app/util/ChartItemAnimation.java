/*
 * Drives a two-phase entrance animation for chart item views through a replaceable
 * ChartItemAnimator. startAnimation sets the start state, clears the record of drawn indices, runs
 * the selected animation on each registered view that is still alive, and marks the controller as
 * running. A Handler callback clears the running flag after appearDelay plus 100 ms. An action
 * given to setPendingAction during that window is held until the callback, which switches to the
 * end state and then runs it; otherwise the action runs at once. The chart height is taken from a
 * view's height after layout and cached for later calls.
 */
package app.util;

import android.os.Handler;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArraySet;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * 图表入场动画控制器。
 * 管理一组 View 的入场动画。
 * 动画状态：开始动画 → state=0（选中态）→ 动画结束 → state=1（默认态）
 */
public final class ChartItemAnimation {

    /**
     * 动画结束时的目标状态值
     */
    private final int endState = 1;
    /**
     * 动画开始时的目标状态值
     */
    private final int startState = 0;
    /**
     * 当前动画状态
     */
    private int state = startState;
    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
     * this object, and the delayed end-of-run callback runs on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Weak references let registered views be garbage collected; startAnimation skips any
     * reference that has been cleared.
     */
    private final CopyOnWriteArraySet<WeakReference<View>> views = new CopyOnWriteArraySet<WeakReference<View>>();
    /**
     * 已完成绘制的 View 索引集合，防止重复绘制
     */
    private final CopyOnWriteArraySet<Integer> drawnIndices = new CopyOnWriteArraySet<Integer>();
    /**
     * 图表高度，用于动画计算
     */
    private float chartHeight = -1.0f;
    /**
     * 是否正在运行动画
     */
    private boolean running = false;
    /**
     * 待执行的操作，在动画结束后执行
     */
    private Runnable pendingAction = null;
    /**
     * 动画适配器，负责执行实际的 View 动画
     */
    private ChartItemAnimator adapter = new ScaleTransition();

    public static final Companion companion = new Companion();

    /**
     * 动画时长配置（毫秒）
     */
    private static final long appearDelay = 150L;
    private static final long fullDelay = appearDelay * 2;


    public static final class Companion {
        public long getAppearDelay() {
            return appearDelay;
        }

        public long getFullDelay() {
            return fullDelay;
        }


        private Companion() {
        }
    }

    /** 按状态对 View 执行对应动画 */
    private final void animateView(final View view, final int state, final int viewIndex) {
        // Kept as a function so it can run either immediately or after layout below. The end-state
        // branch records viewIndex, so a second call with the same index does nothing until
        // drawnIndices is cleared.
        Function0<Unit> performer = () -> {
            if (state == startState) {
                /* 开始动画：选中态（state=0） */
                adapter.animateSelected(view, chartHeight);
            } else if (state == endState) {
                /* 如果已绘制过，跳过 */
                if (drawnIndices.contains(viewIndex)) {
                    return Unit.INSTANCE;
                }
                /* 结束动画：默认态（state=1） */
                adapter.animateUnselected(view, chartHeight);
                drawnIndices.add(viewIndex);
            }
            return Unit.INSTANCE;
        };

        // A negative height, starting at -1, means nothing has been measured yet. The view is
        // reset and the animation waits for view.post, so getHeight returns a laid-out value. Once
        // the height is known, the animation uses the cached value, and the posted read only
        // refreshes it for later calls.
        if (chartHeight < 0) {
            adapter.resetView(view);
            view.post(() -> {
                chartHeight = view.getHeight();
                performer.invoke();
            });
        } else {
            performer.invoke();
            view.post(() -> chartHeight = view.getHeight());
        }
    }

    /**
     * 开始入场动画。
     * 遍历 View 执行选中动画，延迟后结束运行状态并执行待执行操作。
     */
    public void startAnimation() {
        state = startState;
        /* 清空已绘制索引集合，准备新一轮动画 */
        drawnIndices.clear();
        for (WeakReference<View> viewRef : views) {
            View v = viewRef.get();
            if (v != null) {
                animateView(v, state, 0);
            }
        }
        running = true;

        /* 在 appearDelay + 100ms 后结束运行状态，如有待执行操作则切换到默认态并执行 */
        handler.postDelayed(() -> {
            running = false;
            if (pendingAction != null) {
                // The end state is set before the action runs, so the action sees state 1.
                resetToEndState();
                pendingAction.run();
            }
            pendingAction = null;
        }, appearDelay + 100);
    }

    /**
     * 设置动画适配器
     */
    public void setAdapter(ChartItemAnimator chartItemAnimationAdatper) {
        this.adapter = chartItemAnimationAdatper;
    }

    /**
     * 设置待执行操作。
     * 如果动画正在运行，等动画结束后执行；否则立即重置状态并执行。
     */
    public void setPendingAction(Runnable action) {
        // While running, a later call replaces an earlier stored action, so only the last one runs
        // when the delayed callback fires.
        if (running) {
            this.pendingAction = action;
        } else {
            this.pendingAction = null;
            resetToEndState();
            if (action != null) {
                action.run();
            }
        }
    }

    private void resetToEndState() {
        this.state = endState;
    }
}
