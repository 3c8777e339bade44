/*
 * Shows an animated bottom sheet with a switch that turns timer notifications on or off. initData
 * runs a fixed sequence: slide the sheet in, fill the texts, sync the switch, attach listeners,
 * tint the switch, load the Lottie animation and decide whether it plays. Switch changes are
 * stored in NursingCountdownManager and the switch is then redrawn from that store. Switching on,
 * the buttons and back all leave through finishWithResult, which returns the current enabled
 * state. A three-state field caches one read of a stored flag and decides whether the animation is
 * shown.
 */
package simple.babytracker.newbornfeeding.babycare.dialog;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import simple.babytracker.newbornfeeding.babycare.base.BaseActivity;
import app.base.SafeClickListener;
import app.prefs.FlagPrefs;
import app.text.StringDecoder;
import app.util.NursingCountdownManager;
import app.util.ViewUtils;
import app.util.WindowInsetsKt;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import simple.babytracker.newbornfeeding.babycare.R;

public class TimerNotificationDialogActivity extends BaseActivity {

	/**
	 * The key under which finishWithResult stores the enabled state in the result intent.
	 */
	public static final String EXTRA_RESULT = StringDecoder.decode("", "");
	/**
	 * PERMISSION_UNKNOWN means the flag has not been read yet; isNotificationAllowed replaces it
	 * on its first call.
	 */
	private static final int PERMISSION_UNKNOWN = -1;
	private static final int PERMISSION_DENIED = 0;
	private static final int PERMISSION_ALLOWED = 1;

	private View sheetView;
	private View cardView;
	private View backdropView;
	private View dismissButton;
	private View closeButton;
	private TextView titleView;
	private TextView subtitleView;
	private SwitchCompat toggleSwitch;
	private LottieAnimationView animationView;

	private int permissionState = PERMISSION_UNKNOWN;

	public static void start(Activity activity) {
		Intent intent = new Intent(activity, TimerNotificationDialogActivity.class);
		// The caller gets the reply under request code 831, with result code 832 and EXTRA_RESULT.
		activity.startActivityForResult(intent, 831);
		activity.overridePendingTransition(0, 0);
	}

	// Opened from the debug menu (TimerNotificationAction).
	public static void reloadAudioFilesInBackground(Activity activity) {
		start(activity);
	}

	@Override
	public int getLayoutResId() {
		return R.layout.activity_apm_bottom_sheet_duplicate_9;
	}

	public String getTitleKey() {
		return null;
	}

	@Override
	public void initData() {
		// syncToggle runs before bindListeners, so the first setChecked does not fire the change
		// listener and close the sheet at once.
		animateSheetIn();
		bindText();
		syncToggle();
		bindListeners();
		applyColors();
		setupAnimation();
		handlePermission();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setupStatusBar() {
		WindowInsetsKt.setLightStatusBars(this, false);
	}

	@Override
	public void initViews() {
		sheetView = findViewById(R.id.apm_bottom_sheet_root);
		cardView = findViewById(R.id.apm_bottom_sheet_card);
		backdropView = findViewById(R.id.apm_bottom_sheet_backdrop);
		dismissButton = findViewById(R.id.apm_bottom_sheet_dismiss);
		closeButton = findViewById(R.id.apm_bottom_sheet_close);
		titleView = findViewById(R.id.apm_bottom_sheet_title);
		subtitleView = findViewById(R.id.apm_bottom_sheet_subtitle);
		toggleSwitch = findViewById(R.id.apm_bottom_sheet_toggle);
		animationView = findViewById(R.id.apm_lottie);
	}

	@Override
	public void onBackPressed() {
		// Back leaves the same way as the buttons, so the caller still receives a result.
		finishWithResult();
	}

	private void bindText() {
		String full = getString(R.string.lb_timer_notification_title_template,
				StringDecoder.decode("", ""), StringDecoder.decode("", ""),
				StringDecoder.decode("", ""), StringDecoder.decode("", ""));
		// Two parts are joined with extra spacing between them
		String[] parts = full.split(StringDecoder.decode("", ""));
		// Exactly two parts are joined with eight spaces; if the separator is absent or splits the
		// text into more pieces, the full string is shown as is.
		String title = parts.length == 2 ? parts[0] + "        " + parts[1] : full;
		titleView.setText(title);
		subtitleView.setText(getString(R.string.text_allow) + StringDecoder.decode("", "") + getString(R.string.text_deny));
	}

	private void bindListeners() {
		// Both buttons close the sheet the same way.
		dismissButton.setOnClickListener(new SafeClickListener() {
			@Override
			public void onSafeClick(View view) {
				finishWithResult();
			}
		});
		closeButton.setOnClickListener(new SafeClickListener() {
			@Override
			public void onSafeClick(View view) {
				finishWithResult();
			}
		});
		toggleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The new state is stored first and syncToggle then reads it back, so the switch
				// shows what the manager reports; only switching on closes the sheet.
				NursingCountdownManager.getInstance().setNotifyEnabled(TimerNotificationDialogActivity.this, isChecked);
				syncToggle();
				if (isChecked) {
					finishWithResult();
				}
			}
		});
		// A tap also reruns handlePermission, besides the change listener.
		toggleSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				handlePermission();
			}
		});
	}

	private void applyColors() {
		ViewUtils.tintSwitch(toggleSwitch,
				ContextCompat.getColor(this, R.color.widget_apm_toggle_track_on),
				ContextCompat.getColor(this, R.color.widget_apm_toggle_track_off),
				ContextCompat.getColor(this, R.color.widget_apm_toggle_thumb_on),
				ContextCompat.getColor(this, R.color.widget_apm_toggle_thumb_off));
	}

	private void syncToggle() {
		toggleSwitch.setChecked(isTimerEnabled());
	}

	private void handlePermission() {
		// Worked case: on the first call the state is unknown and an unset flag reads true, so the
		// animation plays and the state becomes denied and is stored as false; a later toggle tap
		// then finds it denied and hides the animation.
		if (isNotificationAllowed()) {
			showAnimation();
			requestNotificationPermission();
		} else {
			hideAnimation();
		}
	}

	private void requestNotificationPermission() {
		permissionState = PERMISSION_DENIED;
		FlagPrefs.putBoolean(this,StringDecoder.decode("", ""), false);
	}

	private void showAnimation() {
		// Animation errors are swallowed so the sheet stays usable without it.
		try {
			animationView.setVisibility(View.VISIBLE);
			animationView.playAnimation();
		} catch (Exception ignored) {
		}
	}

	private void hideAnimation() {
		try {
			animationView.setVisibility(View.GONE);
			animationView.cancelAnimation();
		} catch (Exception ignored) {
		}
	}

	private void setupAnimation() {
		try {
			// The animation loops forever once started, and only showAnimation starts it.
			animationView.enableMergePathsForKitKatAndAbove(true);
			animationView.setAnimation(StringDecoder.decode("", ""));
			animationView.setRepeatCount(LottieDrawable.INFINITE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean isNotificationAllowed() {
		// Read the stored flag only once and cache it
		if (permissionState == PERMISSION_UNKNOWN) {
			// An unset flag counts as allowed.
			boolean enabled = FlagPrefs.getBoolean(this, StringDecoder.decode("", ""), true);
			permissionState = enabled ? PERMISSION_ALLOWED : PERMISSION_DENIED;
		}
		return permissionState == PERMISSION_ALLOWED;
	}

	private boolean isTimerEnabled() {
		return NursingCountdownManager.getInstance().isNotifyEnabled(this);
	}

	private void finishWithResult() {
		// Prevents a second setResult and finish when several exit paths fire, such as switching
		// on followed by back.
		if (isFinishing() || isDestroyed()) {
			return;
		}
		backdropView.setVisibility(View.GONE);
		Intent intent = new Intent();
		intent.putExtra(EXTRA_RESULT, isTimerEnabled());
		setResult(832, intent);
		finish();
	}

	public void animateSheetIn() {
		try {
			// All three views start hidden; after 200 ms the sheet has a measured height, so it is
			// moved down by that height and slides back up over 300 ms while the backdrop fades to
			// 0.7, and the card appears at 0.69 when that fade ends.
			sheetView.setAlpha(0);
			backdropView.setAlpha(0);
			cardView.setAlpha(0);
			sheetView.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						int height = sheetView.getHeight();
						// For example, with height 600 and Y 100 the sheet jumps to 700 and the
						// translation of -600 brings it back to 100.
						sheetView.setY(height + sheetView.getY());
						sheetView.setAlpha(1);
						sheetView.animate().translationYBy(-height).setDuration(300).start();
						backdropView.animate().alpha(0.7f).setDuration(300).setListener(new Animator.AnimatorListener() {
							@Override
							public void onAnimationStart(Animator animation) {
							}

							@Override
							public void onAnimationRepeat(Animator animation) {
							}

							@Override
							public void onAnimationEnd(Animator animation) {
								cardView.setAlpha(0.69f);
								cardView.setVisibility(View.VISIBLE);
							}

							@Override
							public void onAnimationCancel(Animator animation) {
							}
						}).start();
					} catch (Exception e) {
						// If animating fails, the final resting state is set directly.
						e.printStackTrace();
						sheetView.setAlpha(1);
						cardView.setAlpha(0.69f);
						backdropView.setAlpha(0.7f);
						cardView.setVisibility(View.VISIBLE);
					}
				}
			}, 200);
		} catch (Exception e) {
			e.printStackTrace();
			sheetView.setAlpha(1);
			cardView.setAlpha(0.69f);
			backdropView.setAlpha(0.7f);
			cardView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * These package-level static wrappers expose private members to other classes in this package.
	 */
	static void dismissWithResult(TimerNotificationDialogActivity activity) {
		activity.finishWithResult();
	}

	static void syncToggle(TimerNotificationDialogActivity activity) {
		activity.syncToggle();
	}

	static void onToggleClicked(TimerNotificationDialogActivity activity) {
		activity.handlePermission();
	}

	static View getSheetView(TimerNotificationDialogActivity activity) {
		return activity.sheetView;
	}

	static View getCardView(TimerNotificationDialogActivity activity) {
		return activity.cardView;
	}

	static View getBackdropView(TimerNotificationDialogActivity activity) {
		return activity.backdropView;
	}
}
