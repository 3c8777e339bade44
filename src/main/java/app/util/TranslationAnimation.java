/*
 * Slides chart item views vertically with ViewPropertyAnimator. resetView parks a view at a
 * dimension offset, animateSelected moves it to a given offset, and animateUnselected jumps to the
 * offset and glides back to 0. Durations come from ChartItemAnimation.companion.
 */
package app.util;

import android.view.View;
import simple.babytracker.newbornfeeding.babycare.R;

public final class TranslationAnimation extends ChartItemAnimator {
    @Override
    public void animateUnselected(View view, float offsetY) {
        view.setTranslationY(offsetY);
        view.animate().translationY(0.0f).setDuration(ChartItemAnimation.companion.getFullDelay()).start();
    }

    @Override
    public void resetView(View view) {
        view.setTranslationY(view.getResources().getDimension(R.dimen.chart_item_translation));
    }

    @Override
    public void animateSelected(View view, float offsetY) {
        view.animate().translationY(offsetY).setDuration(ChartItemAnimation.companion.getAppearDelay()).start();
    }
}
