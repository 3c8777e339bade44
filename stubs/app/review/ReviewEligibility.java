// Stand-in for the eligibility check of the maker's rating-dialog library (not served): a device
// is left out of rating requests when no app on it can open the app's store page.
package app.review;

import android.content.Context;

public class ReviewEligibility {

    public boolean isExcluded(Context context) {
        return ReviewRequester.storeIntent(context).resolveActivity(context.getPackageManager()) == null;
    }
}
