/*
 * Chart item animator that scales a view vertically around the given y anchor. It collapses the
 * view to zero height over the appear delay, or grows it from zero to full height over the full
 * delay; both delays come from ChartItemAnimation.companion.
 */
package app.util;

import android.view.View;

public final class ScaleTransition extends ChartItemAnimator {
    @Override
    public void animateSelected(View view, float anchorY) {
        view.setPivotY(anchorY);
        view.animate()
                .scaleY(0.0F)
                .setDuration(ChartItemAnimation.companion
                        .getAppearDelay())
                .start();
    }

    @Override
    public void resetView(View view) {
        view.setScaleY(0.0F);
    }

    @Override
    public void animateUnselected(View view, float anchorY) {
        view.setPivotY(anchorY);
        // Snapping to zero first makes the growth always start from collapsed, even if an earlier
        // animation stopped midway.
        view.setScaleY(0.0F);
        view.animate()
                .scaleY(1.0F)
                .setDuration(ChartItemAnimation.companion
                        .getFullDelay())
                .start();
    }
}
