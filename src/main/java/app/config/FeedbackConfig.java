package app.config;

/**
 * Feedback-mail settings of the app's remote configuration (kept by AppConfigStore). Nothing
 * fetches remote configuration here, so the extra line is empty unless the store holds one.
 */
public final class FeedbackConfig {

    private static final String KEY_EXTRA = "feedback_extra";

    private FeedbackConfig() {
    }

    /** An extra line for the feedback mail. */
    public static String getExtra() {
        return AppConfigStore.getInstance(null).getString(KEY_EXTRA, "");
    }
}
