/*
 * Decides whether to ask for an in-app review and counts the calls that lead up to it in stored
 * preferences. check is the counting path and asks at fixed counts. forceShowPrompt asks right
 * away while the count is below 10. Both first require canShowPrompt, which combines
 * ReviewEligibility with a JSON config flag, and then a stored boolean switch.
 * ReviewPromptListener receives the outcome and stores 10 in a counter when the user rates or asks
 * for feedback.
 */
package app.util;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import app.config.AppConfigStore;
import app.prefs.BobyTrackerPrefs;
import app.rating.ReviewCallback;
import app.review.ReviewEligibility;
import app.review.ReviewRequester;
import app.text.StringDecoder;

import org.json.JSONObject;

public class ReviewPrompt {
    private static final String tag = StringDecoder.decode("", "");

    /**
     * Returns true only when ReviewRequester.show returned without throwing.
     */
    public static boolean check(AppCompatActivity activity, ReviewCallback listener) {
        boolean shown = false;
        if (activity != null && canShowPrompt(activity)) {
            if (BobyTrackerPrefs.getBoolean(activity, StringDecoder.decode("", ""), false)) {
                // Trace of the counter: stored 3 becomes 4 with no prompt; 4 prompts and becomes
                // 5; 9 prompts and becomes 10; 10 becomes 11. From 11 on, nothing is written, so
                // the counter stays at 11.
                int count = BobyTrackerPrefs.getInt(activity, StringDecoder.decode("", ""), 0);
                new StringBuilder().append(StringDecoder.decode("", "")).append(count);
                // 4번째, 9번째 호출에서만 리뷰 요청
                if (count == 4 || count == 9) {
                    try {
                        ReviewRequester reviewRequester = new ReviewRequester(activity, false, false);
                        reviewRequester.setEnabled(true);
                        reviewRequester.show(activity, listener);
                        shown = true;
                        StringDecoder.decode("", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The write sits after the try, so a failed show still advances the counter,
                    // and count 4 or 9 never asks twice.
                    BobyTrackerPrefs.putInt(activity, StringDecoder.decode("", ""), count + 1);
                } else if (count <= 10) { // 10 이하일 때만 횟수 증가
                    BobyTrackerPrefs.putInt(activity, StringDecoder.decode("", ""), count + 1);
                }
            } else {
                StringDecoder.decode("", "");
            }

        } else {
            StringDecoder.decode("", "");
        }
        return shown;
    }

    /**
     * 현재 리뷰 평가 대화상자를 띄울 수 있는지 여부를 반환한다.
     *
     * @param context context
     * @return 리뷰 평가 대화상자 표시 가능 여부.
     */
    public static boolean canShowPrompt(Context context) {
        // An exclusion wins over any config value.
        if (new ReviewEligibility().isExcluded(context)) {
            return false;
        } else {
            String configEnableVal = AppConfigStore.getConfigJson(context);
            // An empty config, a missing key, unparsable JSON or a non-integer value all end at
            // the final return true. Only a present key whose value is not 1 blocks the prompt.
            if (!configEnableVal.equals("")) {
                try {
                    JSONObject config = new JSONObject(configEnableVal);
                    if (config.has(StringDecoder.decode("", ""))) {
                        if (config.getInt(StringDecoder.decode("", "")) == 1)
                            return true;
                        else {
                            StringDecoder.decode("", "");
                            return false;
                        }
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
            return true;
        }

    }

    public static void forceShowPrompt(AppCompatActivity activity, ReviewCallback listener) {
        try {
            if (activity == null || !canShowPrompt(activity)) {
                StringDecoder.decode("", "");
                return;
            }
            if (!BobyTrackerPrefs.getBoolean(activity, StringDecoder.decode("", ""), false)) {
                StringDecoder.decode("", "");
                return;
            }
            int count = BobyTrackerPrefs.getInt(activity, StringDecoder.decode("", ""), 0);
            // A stored count of 10 or more stops the immediate request.
            if (count >= 10) {
                return;
            }
            // Unlike check, this path writes no counter.
            ReviewRequester reviewRequester = new ReviewRequester(activity, false, false);
            reviewRequester.setEnabled(true);
            reviewRequester.show(activity, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Shows the prompt now, where it is allowed (MainActivity's name for forceShowPrompt). */
    public static void show(AppCompatActivity activity, ReviewCallback listener) {
        forceShowPrompt(activity, listener);
    }

    /** MainActivity's name for the prompt's usual listener. */
    public static class DefaultListener extends ReviewPromptListener {
        public DefaultListener(Activity activity) {
            super(activity);
        }
    }

    public static class ReviewPromptListener implements ReviewCallback {
        /**
         * A null activity turns the logging and counter callbacks into no-ops.
         */
        private Activity activity;

        public ReviewPromptListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onShown() {

        }

        @Override
        public void onDismissed() {

        }

        @Override
        public void onLog(String title, String reqMsg, String resMsg) {
            if (activity == null) return;
            // The request and response messages are joined into one long message under the given
            // title.
            BabyEventLogger.logLongMessage(activity, title, reqMsg + StringDecoder.decode("", "") + resMsg);
        }

        @Override
        public void onError(Throwable throwable) {

        }

        @Override
        public void onRated(int ratingScore) {
            if (activity == null) return;
            // Stores 10 in a preference count after a rating.
            BobyTrackerPrefs.putInt(activity, StringDecoder.decode("", ""), 10);
        }

        @Override
        public void onFeedbackRequested(int ratingScore) {
            if (activity == null) return;
            // Stores 10 and then opens the dialog built by DialogUtils.createPickerDialog on the
            // same activity.
            BobyTrackerPrefs.putInt(activity, StringDecoder.decode("", ""), 10);
            DialogUtils.createPickerDialog(activity).show();
        }
    }
}
