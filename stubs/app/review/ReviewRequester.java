// Stand-in for the maker's rating-dialog library (not served): a plain dialog with five stars.
// Four or five stars open the app's store page (onRated); fewer ask for feedback instead
// (onFeedbackRequested). The dialog shows only once it is enabled.
package app.review;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;

import app.rating.ReviewCallback;

import simple.babytracker.newbornfeeding.babycare.R;

public class ReviewRequester {

    private static final int STORE_RATING = 4;

    private boolean enabled;

    /**
     * The two flags choose variants of the library dialog that no caller uses (all pass false);
     * this stand-in has the one plain dialog, shown over the activity given to show().
     */
    public ReviewRequester(Activity activity, boolean flagA, boolean flagB) {
    }

    static Intent storeIntent(Context context) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void show(final Activity host, final ReviewCallback callback) {
        if (!enabled || host == null || host.isFinishing()) {
            return;
        }
        try {
            final RatingBar ratingBar = new RatingBar(host);
            ratingBar.setNumStars(5);
            ratingBar.setStepSize(1f);
            FrameLayout container = new FrameLayout(host);
            container.addView(ratingBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            AlertDialog dialog = new AlertDialog.Builder(host)
                    .setTitle(R.string.r_title_rating)
                    .setView(container)
                    .setPositiveButton(android.R.string.ok, (d, which) -> rate(host, (int) ratingBar.getRating(), callback))
                    .setNegativeButton(android.R.string.cancel, null)
                    .setOnDismissListener(d -> callback.onDismissed())
                    .create();
            dialog.show();
            callback.onShown();
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    private void rate(Activity host, int stars, ReviewCallback callback) {
        callback.onLog("rating", String.valueOf(stars), stars >= STORE_RATING ? "store" : "feedback");
        if (stars >= STORE_RATING) {
            try {
                host.startActivity(storeIntent(host));
            } catch (Exception e) {
                callback.onError(e);
            }
            callback.onRated(stars);
        } else if (stars > 0) {
            callback.onFeedbackRequested(stars);
        }
    }
}
