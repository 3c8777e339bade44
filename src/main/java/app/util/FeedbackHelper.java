/*
 * Gathers user identity and device details and passes them to FeedbackSender to build a feedback
 * message. startFeedback runs a FeedbackTask on a new thread, which reports the encoded user info
 * and then posts FeedbackShowTask back to the UI thread, where composeFeedback builds the device
 * report and sends it. getUserInfo and sendFeedback are the package-level entry points those two
 * task classes call.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import app.babycare.BabyManager;
import app.babycare.SessionState;
import app.codec.ConfigGate;
import app.config.FeedbackConfig;
import app.feedback.FeedbackSender;
import app.mail.FeedbackBuilder;
import app.mail.FeedbackCallback;
import app.prefs.BobyTrackerPrefs;
import app.text.StringDecoder;

import java.util.Locale;
import java.util.TimeZone;

import simple.babytracker.newbornfeeding.babycare.R;

public class FeedbackHelper {
    private static final String lookupKey =
            StringDecoder.decode("", "");
    /**
     * Key passed to ConfigGate.encode when buildUserInfo encodes the user-info text.
     */
    private static final char[] keyChars =
            {'p', 'l', 'a', 'c', 'e', 'h', 'o', 'l', 'd', 'e', 'r'};

    static String getUserInfo(Context context) {
        return buildUserInfo(context);
    }

    static void sendFeedback(Activity activity, String body) {
        composeFeedback(activity, body);
    }

    /**
     * Adds the signed-in user's uid only when SessionState returns a user, always appends the
     * cached baby id, and returns the result encoded with keyChars, not as plain text.
     */
    private static String buildUserInfo(Context context) {
        com.google.firebase.auth.FirebaseUser user = SessionState.getAuthUser(context);
        StringBuilder builder = new StringBuilder();
        if (user != null) {
            builder.append(StringDecoder.decode("", ""));
            builder.append(user.getUid());
        }
        builder.append(StringDecoder.decode("", ""));
        builder.append(BabyManager.getCachedBabyId(context));
        return ConfigGate.encode(builder.toString(), keyChars);
    }

    /**
     * A null activity is ignored; otherwise the work starts on a new background thread and this
     * call returns at once.
     */
    public static void startFeedback(Activity activity, String body) {
        if (activity == null) {
            return;
        }
        new Thread(new FeedbackTask(activity, body)).start();
    }

    /**
     * Reached on the UI thread through FeedbackShowTask's runOnUiThread post.
     */
    private static void composeFeedback(Activity activity, String body) {
        String appCode;
        // A failed version or name lookup falls back to an empty string so the report is still
        // built.
        try {
            appCode = StringDecoder.decode("", "")
                    + activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            appCode = "";
        }
        String appName;
        try {
            appName = activity.getString(R.string.app_name);
        } catch (Exception e) {
            e.printStackTrace();
            appName = "";
        }
        // After the user's body and a blank line come the app version and name, model, a stored
        // preference value, OS release, screen width and height, density dpi, language and
        // country, and the time zone's short standard name.
        StringBuffer builder = new StringBuffer();
        builder.append(body);
        builder.append("\n\n");
        builder.append(activity.getString(R.string.userfideback_fun_device_info));
        builder.append(StringDecoder.decode("", "")
                + appCode +
                StringDecoder.decode("", "") +
                appName);
        builder.append(StringDecoder.decode("", "") + Build.MODEL);
        builder.append(StringDecoder.decode("", "") + BobyTrackerPrefs.getString(activity.getApplicationContext(),
                StringDecoder.decode("", ""), ""));
        builder.append(StringDecoder.decode("", "") + Build.VERSION.RELEASE);
        builder.append(StringDecoder.decode("", ""));
        builder.append(ScreenUtil.getScreenWidth(activity) +
                StringDecoder.decode("", "") +
                ScreenUtil.getScreenHeight(activity));
        builder.append(StringDecoder.decode("", ""));
        builder.append(activity.getResources().getDisplayMetrics().densityDpi + StringDecoder.decode("", ""));
        builder.append(StringDecoder.decode("", ""));
        Locale locale = activity.getResources().getConfiguration().locale;
        builder.append(locale.getLanguage() + StringDecoder.decode("", "") + locale.getCountry());
        builder.append(StringDecoder.decode("", ""));
        builder.append(TimeZone.getDefault().getDisplayName(false, 0));
        builder.append(StringDecoder.decode("", ""));

        // info refers to the same buffer so the callback can read it; when FeedbackSender calls
        // onBuild, the builder is filled with it, a screenshot file name and
        // FeedbackConfig.getExtra().
        final StringBuffer info = builder;
        FeedbackSender.instance.send(activity, body, new FeedbackCallback() {
            @Override
            public void onBuild(Context context, FeedbackBuilder builder) {
                builder.fill(StringDecoder.decode("", ""),
                        context.getString(R.string.fun_with_flags_feedback_screenshot_file_name),
                        info.toString(),
                        FeedbackConfig.getExtra()
                );
            }
        });
    }
}
