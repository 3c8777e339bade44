/*
 * Runs the launch splash: shouldSkipInit passes a config gate and a task-root check, registers
 * data listeners and starts analytics, and then initData plays a Lottie animation and posts
 * delayed messages to uiHandler. Those messages swap in a static logo, recolor the background and
 * finally call navigateToNext, guarded by readyToNavigate and navigationStarted. On Android 11 to
 * 12L devices whose manufacturer matches one of the vendor checks, readyToNavigate follows window
 * focus and the start is rescheduled from the animation's remaining fraction; on all other devices
 * it becomes true in onCreate or on focus change. navigateToNext goes to the guide, or to the main
 * screen based on updateHelper's access check, and that check's sign-in callbacks also open the
 * main screen.
 */
package simple.babytracker.newbornfeeding.babycare.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import app.babycare.BabyManager;
import app.babycare.BabyRepository;
import app.babycare.SessionState;
import app.premium.MyIabHelper;
import app.prefs.TrackerPrefs;
import app.text.StringDecoder;
import app.util.ActivityStackManager;
import app.util.AppUtils;
import app.util.BabyEventLogger;
import app.util.GoogleSignInHelper;
import app.util.LaunchTracker;
import app.util.NotificationHelper;
import app.util.SleepTracker;
import app.util.UnbindController;

import simple.babytracker.newbornfeeding.babycare.base.BaseActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import dialog.DialogFactory;

import analytics.AnalyticsSession;
import config.ConfigGate;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.List;
import java.util.concurrent.Executors;

import simple.babytracker.newbornfeeding.babycare.MainActivity;
import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.ads.AdConfig;
import simple.babytracker.newbornfeeding.babycare.ads.SplashFullAds;
import simple.babytracker.newbornfeeding.babycare.vo.BabyConfigListVo;
import simple.babytracker.newbornfeeding.babycare.vo.BabyVo;
import simple.babytracker.newbornfeeding.babycare.vo.UserVo;

// Launch Splash Activity
public class StartActivity extends BaseActivity {

    private View splashBackground;
    private LottieAnimationView splashAnimation;
    private ImageView logoImage;

    /**
     * Message codes handled by uiHandler: try to navigate, recolor the background, and show the
     * static logo.
     */
    private static final int MSG_TRY_START = 0;
    private static final int MSG_SET_BACKGROUND_STYLE = 1;
    private static final int MSG_SHOW_STATIC_LOGO = 2;

    /**
     * Base splash length: the background changes at 1700 ms and navigation is attempted at 1800
     * ms.
     */
    private int splashDelayMs = 1700;

    /**
     * Boxed flags: readyToNavigate gates MSG_TRY_START, paused makes the animator pause once it
     * passes 0.2, and hasSavedState records whether onCreate got saved state.
     */
    private Boolean readyToNavigate = false, paused = false, hasSavedState = false;
    /**
     * MSG_TRY_START can be posted both by initData and by focus changes, so this flag keeps that
     * path from navigating more than once.
     */
    private boolean navigationStarted = false;

    /**
     * Latest animated fraction from the Lottie animator; computeRemainingDelay uses it to shorten
     * the wait.
     */
    private float animationFraction = 0f;

    private UnbindController updateHelper;

    /**
     * The sign-in callback reacts the same way to success and failure: it opens the main screen
     * and closes the splash.
     */
    public StartActivity() {
        updateHelper =
                new UnbindController(
                        new GoogleSignInHelper.SignInCallback() {

                            @Override
                            public void onSuccess() {
                                MainActivity.Companion.start(StartActivity.this, true);
                                finishSplash();
                            }

                            @Override
                            public void onFailure(Exception e) {
                                MainActivity.Companion.start(StartActivity.this, true);
                                finishSplash();
                            }
                        });
    }

    /**
     * Runs on the main looper, so every handler branch may touch views directly.
     */
    private Handler uiHandler =
            new Handler(Looper.getMainLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_SET_BACKGROUND_STYLE:
                            applySplashBackground();
                            break;
                        case MSG_SHOW_STATIC_LOGO:
                            splashAnimation.setVisibility(View.GONE);
                            logoImage.setVisibility(View.VISIBLE);
                            break;
                        case MSG_TRY_START:
                            // A start message that arrives while not ready is dropped; on the
                            // vendor-delay devices a later focus gain posts a new one.
                            if (!readyToNavigate) return;
                            if (!navigationStarted) {
                                navigationStarted = true;
                                navigateToNext();
                            }
                            break;
                    }
                }
            };

    /**
     * Scales the base delay by how much of the animation is left; at fraction 0.25 it gives 1700 ×
     * 0.75 = 1275 ms, so the start is tried after 1375 ms.
     */
    private Long computeRemainingDelay() {
        return (long) (splashDelayMs * (1f - animationFraction));
    }

    private void finishSplash() {
        finish();
    }

    /**
     * The app instance id comes back through a Task callback, while the advertising id is fetched
     * on a new single-thread executor because getAdvertisingIdInfo blocks and cannot run on the
     * main thread.
     */
    private void initAnalytics() {
        FirebaseAnalytics.getInstance(this)
                .getAppInstanceId()
                .addOnCompleteListener(task -> handleInstanceTask(task));
        Executors.newSingleThreadExecutor().execute(() -> fetchDeviceToken());
    }

    /**
     * When NotificationHelper.isDeviceEnabled is true, the guide opens with the arguments 1 and 2
     * and the access check is never run.
     */
    private void navigateToNext() {
        if (NotificationHelper.isDeviceEnabled(this)) {
            GuideActivity.startGuideActivity(StartActivity.this, 1, 2);
            finishSplash();
            return;
        }

        // A result of 200 opens the main screen, 501 or 502 only close the splash, and any other
        // value leaves the splash open, so that updateHelper's callbacks or onActivityResult can
        // finish the flow.
        int updateResult = updateHelper.checkAccess(this, 2);

        if (updateResult == 200) {
            MainActivity.Companion.start(this, true);
            finishSplash();
        } else if (updateResult == 502 || updateResult == 501) {
            finishSplash();
        }
    }

    /**
     * Compares the manufacturer, ignoring case, with one decoded name; needsSplashDelay combines
     * this with the two checks below.
     */
    private Boolean isFirstVendor() {
        return Build.MANUFACTURER.equalsIgnoreCase(
                StringDecoder.decode(
                        "", ""));
    }

    private Boolean isVendorGroup() {
        String token = Build.MANUFACTURER;
        return token.equalsIgnoreCase(
                        StringDecoder.decode(
                                "", ""))
                || token.equalsIgnoreCase(
                        StringDecoder.decode(
                                "", ""))
                || token.equalsIgnoreCase(
                        StringDecoder.decode(
                                "", ""));
    }

    private Boolean isSecondVendor() {
        return Build.MANUFACTURER.equalsIgnoreCase(
                StringDecoder.decode(
                        "", ""));
    }

    /**
     * A failed task is ignored; on success the id is logged and then stored with
     * TrackerPrefs.saveUserToken.
     */
    private void handleInstanceTask(Task<String> task) {
        if (!task.isSuccessful()) {
            return;
        }

        String token = task.getResult();
        Log.e(
                StringDecoder.decode("", ""),
                StringDecoder.decode(
                                "",
                                "")
                        + token);

        TrackerPrefs.saveUserToken(token, this);
    }

    /**
     * Runs off the main thread; if any step throws, the error is logged and no account id is
     * saved.
     */
    private void fetchDeviceToken() {
        try {
            String advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(this).getId();
            Log.e(
                    StringDecoder.decode("", ""),
                    StringDecoder.decode(
                                    "",
                                    "")
                            + advertisingId);

            TrackerPrefs.saveAccountId(advertisingId, this);

        } catch (Exception error) {
            error.printStackTrace();
            Log.e(
                    StringDecoder.decode("", ""),
                    StringDecoder.decode(
                                    "",
                                    "")
                            + error.getMessage());
        }
    }

    /**
     * True only for SDK levels R through S_V2 (Android 11 to 12L) and a manufacturer matching one
     * of the vendor checks; such devices wait for window focus before navigating.
     */
    private Boolean needsSplashDelay() {
        int sdkVersion = Build.VERSION.SDK_INT;
        return sdkVersion >= Build.VERSION_CODES.R
                && sdkVersion <= Build.VERSION_CODES.S_V2
                && (isVendorGroup() || isSecondVendor() || isFirstVendor());
    }

    /**
     * Each callback body is empty, so this screen takes no action on the results these
     * registrations deliver.
     */
    private void preloadData() {
        SessionState.registerUserListener(
                this,
                new BabyRepository.UserInfoCallback() {

                    @Override
                    public void onUserInfoLoaded(UserVo userInfo) {}
                });

        BabyManager.attachBabyListener(
                this,
                new BabyRepository.BabyCallback() {

                    @Override
                    public void onBabyLoaded(BabyVo babyVo) {}
                });

        BabyManager.attachConfigListener(
                this,
                new BabyRepository.ConfigListCallback() {

                    @Override
                    public void onConfigsLoaded(List<BabyConfigListVo> configs) {}
                });

        SessionState.registerBabyListener(
                this,
                new BabyRepository.BabyListOnlyCallback() {
                    @Override
                    public void onBabyListLoaded(List<BabyVo> babyVoList) {}
                });

        SleepTracker.getInstance()
                .start(
                        this,
                        new SleepTracker.SleepTrackerListener() {

                            @Override
                            public void onEventsChanged() {}
                        });
    }

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, StartActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Replaces the white background set in initData with the fixed ARGB color 0xFFFBFF87.
     */
    private void applySplashBackground() {
        try {
            if (splashBackground != null) splashBackground.setBackgroundColor(0xFFFBFF87);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every activity result is forwarded to updateHelper along with this activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        updateHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * The back key is ignored while the splash is showing.
     */
    @Override
    public void onBackPressed() {
        // Do nothing
    }

    /**
     * On a fresh start readyToNavigate becomes true unless the vendor delay applies; after a
     * restore it keeps its false default until onWindowFocusChanged sets it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            hasSavedState = true;
        }
        if (!hasSavedState) {
            readyToNavigate = !needsSplashDelay();
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * On vendor-delay devices a pause cancels any pending start and clears readiness, so
     * navigation waits for the next focus gain.
     */
    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        if (needsSplashDelay()) {
            readyToNavigate = false;
            uiHandler.removeMessages(MSG_TRY_START);
        }
    }

    /**
     * Clears paused and resumes the animation that the update listener may have paused; when
     * splashAnimation is null, paused stays true.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (splashAnimation != null) {
            paused = false;
            splashAnimation.resumeAnimation();
        }
    }

    /**
     * On vendor-delay devices every focus change cancels the pending background and start
     * messages, and a focus gain reposts them after the remaining delay, with the start 100 ms
     * after the recolor; on other devices readiness is simply set to true.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (needsSplashDelay()) {
            uiHandler.removeMessages(MSG_TRY_START);
            uiHandler.removeMessages(MSG_SET_BACKGROUND_STYLE);

            super.onWindowFocusChanged(hasFocus);
            readyToNavigate = hasFocus;
            if (hasFocus) {
                uiHandler.sendEmptyMessageDelayed(MSG_SET_BACKGROUND_STYLE, computeRemainingDelay());
                uiHandler.sendEmptyMessageDelayed(MSG_TRY_START, computeRemainingDelay() + 100);
            }
        } else {
            readyToNavigate = true;
        }
    }

    @Override
    public void initViews() {
        splashBackground = findViewById(R.id.main);
        splashAnimation = findViewById(R.id.animation_view);
        logoImage = findViewById(R.id.logo_image);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.start_activity;
    }

    @Override
    public void initData() {

        // When available space is below 10, a dialog is shown whose click finishes the activity,
        // and no splash message is ever posted.
        if (AppUtils.getAvailableSpace() < 10f) {
            new DialogFactory.DialogBuilder()
                    .setOnClickListener(
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        finish();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                    .show(this);
            return;
        }

        new MyIabHelper(this);

        // The screen starts white and switches to the styled color when MSG_SET_BACKGROUND_STYLE
        // fires at splashDelayMs.
        if (splashBackground != null) splashBackground.setBackgroundColor(0xFFFFFFFF);

        uiHandler.sendEmptyMessageDelayed(MSG_SET_BACKGROUND_STYLE, splashDelayMs);
        uiHandler.sendEmptyMessageDelayed(MSG_TRY_START, splashDelayMs + 100);

        if (SplashFullAds.getInstance().canShowAd(this))
            SplashFullAds.getInstance().showAd(this);

        // Fallback: the static logo replaces the animation at 900 ms unless the update listener
        // removes this message first.
        uiHandler.sendEmptyMessageDelayed(MSG_SHOW_STATIC_LOGO, 900);
        logoImage.setVisibility(View.GONE);
        try {
            splashAnimation.setVisibility(View.VISIBLE);
            splashAnimation.loop(true);
            // setRepeatCount(0) comes after loop(true), so the animation plays once.
            splashAnimation.setRepeatCount(0);
            splashAnimation.setAnimation(
                    StringDecoder.decode(
                            "",
                            ""));
            splashAnimation.playAnimation();

            splashAnimation.addAnimatorUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            try {
                                animationFraction = animation.getAnimatedFraction();
                                // Once the animated value is between 0.1 and 0.4, the animation is
                                // progressing, so the static-logo fallback is cancelled.
                                if ((float) animation.getAnimatedValue() > 0.1
                                        && (float) animation.getAnimatedValue() < 0.4) {
                                    uiHandler.removeMessages(MSG_SHOW_STATIC_LOGO);
                                }

                                // While the activity is paused, the animation stops once the value
                                // passes 0.2; onResume resumes it.
                                if (paused && (float) animation.getAnimatedValue() > 0.2) {
                                    splashAnimation.pauseAnimation();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setupStatusBar() {}

    /**
     * Returning true skips the rest of initialization; the screen does this when the config gate
     * fails, when it was started on top of an existing task with the matching category and action,
     * and when the main screen is already in the stack.
     */
    @Override
    public boolean shouldSkipInit() {
        if (!ConfigGate.check(
                this,
                StringDecoder.decode("", ""))) {
            return true;
        }
        Intent intent;
        // The splash is only closed here if it is not the task root and the intent's category and
        // action both match the decoded values.
        if (!isTaskRoot()
                && (intent = getIntent()) != null
                && intent.hasCategory(
                        StringDecoder.decode("", ""))
                && StringDecoder.decode("", "").equals(intent.getAction())) {
            finishSplash();
            return true;
        }

        preloadData();

        intent = getIntent();
        // When this extra is set, the integer extra, or -1 if absent, is logged before the stack
        // check.
        boolean launchFlag = intent.getBooleanExtra(StringDecoder.decode("", ""), false);
        if (launchFlag) {
            BabyEventLogger.logLongMessage(
                    StartActivity.this,
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
                            + getIntent()
                                    .getIntExtra(
                                            StringDecoder.decode("", ""),
                                            -1));
        }

        /* Main screen is already in the stack: skip the rest of the splash flow **/
        if (launchFlag && ActivityStackManager.getInstance().containsActivity(MainActivity.class)) {
            // Calls navigateToNext directly, bypassing the readyToNavigate and navigationStarted
            // gates that the handler path uses.
            navigateToNext();
            return true;
        }

        // Launch recording, the analytics session, the feedback report and the analytics ids run
        // only when the splash goes through its full flow.
        LaunchTracker.recordLaunch(this);

        AnalyticsSession.ANALYTICS_SESSION.start(this);

        AdConfig.reportFeedback(this);

        initAnalytics();

        return super.shouldSkipInit();
    }

    public String getTitleKey() {
        return StringDecoder.decode("", "");
    }
}
