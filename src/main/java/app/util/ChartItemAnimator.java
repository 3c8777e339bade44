package app.util;

import android.view.View;

/**
 * 图表 Item 动画适配器。
 * 实现类负责对子 View 执行选中/非选中动画，以及重置 View 状态。
 */
public abstract class ChartItemAnimator {
    /** 执行选中动画 */
    public abstract void animateSelected(View view, float chartHeight);

    /** 执行非选中动画 */
    public abstract void animateUnselected(View view, float chartHeight);

    /** 重置 View 到初始状态（在首次取得图表高度前调用） */
    public abstract void resetView(View view);
}
