// Stand-in for the callback of the maker's rating-dialog library (not served); see
// app.review.ReviewRequester.
package app.rating;

public interface ReviewCallback {
    void onShown();

    void onDismissed();

    void onLog(String title, String request, String response);

    void onError(Throwable throwable);

    /** A rating high enough to be sent to the app store. */
    void onRated(int ratingScore);

    /** A low rating: the user is asked what went wrong instead. */
    void onFeedbackRequested(int ratingScore);
}
