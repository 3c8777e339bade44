/*
 * Shows a baby-event editor as a bottom sheet that slides up over a dimmed backdrop, with an
 * optional inline banner and a note field. initData builds everything in a fixed order: it reads
 * the read-only flag, runs the ad logic so the container's visibility is settled, and derives the
 * sheet's share of the screen from that. It then wires the note watcher, lays out the sheet,
 * inflates the subclass content and starts the entry animation. Subclasses supply the event, the
 * content layout and the default ratio. The action button stays disabled until hasEvent reports
 * true; saving, deleting and cancelling all end in closeWithResult.
 */
package simple.babytracker.newbornfeeding.babycare.dialog;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.NestedScrollView;

import app.ads.ActivityAdLoader;
import app.babycare.BabyEventUtils;
import app.babycare.BabyRepository;
import app.babycare.Sentinels;
import simple.babytracker.newbornfeeding.babycare.base.BaseActivity;
import app.premium.PremiumStates;
import app.text.StringDecoder;
import app.util.PrivacyPrefs;
import app.util.BabyEventLogger;
import app.util.DrawableUtils;
import app.util.ViewUtils;
import app.util.Logger;
import app.util.ScreenUtil;
import app.util.WindowInsetsKt;

import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.ads.InlineAdLoader;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyEventDocument;
import android.view.WindowManager;

public abstract class EventDialogActivity extends BaseActivity {

    /**
     * Intent extra keys are built once when the class loads; only EXTRA_READ_ONLY_KEY is read in
     * this class, in initData.
     */
    public static final String EXTRA_RESULT_KEY = StringDecoder.decode("", "");
    public static final String EXTRA_READ_ONLY_KEY = StringDecoder.decode("", "");
    public static final String EXTRA_SOURCE_KEY = StringDecoder.decode("", "");

    private NestedScrollView scrollView;
    protected ConstraintLayout rootLayout;
    private LinearLayout adContainer;
    private View dimView;
    private View bannerView;
    private View topView;
    private View shadowView;
    private View footerView;
    private ImageView closeButton;
    private ImageView deleteButton;
    private TextView actionButton;
    private View backgroundView;
    protected EditText noteInput;
    /**
     * Set to true only by deleteEvent here.
     */
    protected boolean eventSaved;
    /**
     * 0 means not yet set, 1 enabled and 2 disabled; setActionEnabled uses it to skip repeat calls
     * for the state already applied.
     */
    private int buttonMode = 0;
    private boolean readOnly = false;
    /**
     * Tracked by onResume and onPause so the insets listener adds keyboard padding only while the
     * activity is in the foreground.
     */
    private boolean resumed = false;

    /** Fraction of the screen height used by the sheet, scaled by the screen's aspect ratio. */
    public static float computeScreenRatio(Context context, float ratio) {
        // Narrow screens of 480 or less get a flat bump with no upper cap, e.g. ratio 0.6 gives
        // 0.75. Otherwise the ratio scales with width/height against 0.462. With 1080x1920 and
        // 0.6: 0.5625/0.462*0.6 ≈ 0.73. With 1080x2340 the result is about 0.599, which the floor
        // raises back to 0.6. A result above 0.98 is clamped to 0.98.
        float screenWidth = ScreenUtil.getScreenWidth(context);
        float aspect = screenWidth / ScreenUtil.getScreenHeight(context);
        if (screenWidth <= 480.0f) {
            return ratio + 0.15f;
        }
        float scaled = aspect / 0.462f * ratio;
        if (scaled > 0.98f) {
            scaled = 0.98f;
        }
        return scaled < ratio ? ratio : scaled;
    }

    // Enlarges the default ratio by the room the banner takes when it is shown.
    private float computeSheetRatio() {
        // Worked case: default 0.6, extra height 100px, screen 2000px, banner height 150px gives
        // 100*0.6/1850 + 0.6 ≈ 0.632, capped at 1.0. If the container is hidden or a lookup
        // throws, the default ratio is returned unchanged.
        float defaultRatio = getDefaultRatio();
        try {
            if (adContainer.getVisibility() == 0) {
                int cachedHeight = ScreenUtil.screenHeight;
                // A cached height of 0 counts as not yet measured, so the height is read from the
                // context.
                int screenHeight = cachedHeight == 0 ? ScreenUtil.getScreenHeight(getApplicationContext()) : cachedHeight;
                // Inside this branch the container is always visible, so the banner height is the
                // value chosen.
                int margin = adContainer.getVisibility() == 0
                        ? getResources().getDimensionPixelSize(R.dimen.banner_height_bottom_event)
                        : getResources().getDimensionPixelSize(R.dimen.event_margin_top_bottom);
                return Math.min(getResources().getDimensionPixelSize(R.dimen.event_dialog_extra_height) * defaultRatio / (screenHeight - margin) + defaultRatio, 1.0f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultRatio;
    }

    private void loadAd() {
        // Premium and disallowed-region cases hide both the container and the banner row. When
        // shouldLoadAd returns false, visibility is left as the layout set it.
        if (PremiumStates.isPremium(this)) {
            adContainer.setVisibility(View.GONE);
            setBannerVisible(false);
            return;
        }
        if (!PrivacyPrefs.isRegionAllowed(this)) {
            setBannerVisible(false);
            adContainer.setVisibility(View.GONE);
            return;
        }
        if (!shouldLoadAd()) {
            return;
        }
        InlineAdLoader.InlineAdLoaderHolder holder = InlineAdLoader.holder;
        // A cached ad is shown at once. Otherwise a load starts and the listener reacts later,
        // with the banner row following whether show succeeded.
        if (holder.getInstance().hasCachedView()) {
            setBannerVisible(holder.getInstance().show(this, adContainer));
        } else {
            holder.getInstance().load(this);
            holder.getInstance().setListener(new ActivityAdLoader.Listener() {
                @Override
                public void onRelease() {
                    Logger.logDebug(StringDecoder.decode("", ""));
                    // The callbacks may run after the views are gone, hence the null guard.
                    if (adContainer != null) {
                        setBannerVisible(false);
                        adContainer.setVisibility(View.GONE);
                        adContainer.removeAllViews();
                    }
                }

                @Override
                public void onClose() {
                    // Closing hides the banner row and clears the ad views but leaves the
                    // container's own visibility alone; release hides the container too.
                    setBannerVisible(false);
                    Logger.logDebug(StringDecoder.decode("", ""));
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                    }
                }

                @Override
                public void onReady() {
                    Logger.logDebug(StringDecoder.decode("", ""));
                    ActivityAdLoader loader = InlineAdLoader.holder.getInstance();
                    boolean shown = loader.show(EventDialogActivity.this, adContainer);
                    setBannerVisible(shown);
                }
            });
        }
    }

    private void setBannerVisible(boolean visible) {
        View view = this.bannerView;
        if (view != null) {
            view.setVisibility(visible ? 0 : 8);
        }
    }

    private void applyWindowInsets() {
        // Insets go on the content root, so the whole sheet is padded rather than each child.
        View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        if (rootView == null) {
            return;
        }
        ViewCompat.setOnApplyWindowInsetsListener(rootView, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                Insets ime = insets.getInsets(WindowInsetsCompat.Type.ime());
                // While resumed, keep the content above the keyboard.
                int bottom = resumed ? Math.max(ime.bottom, systemBars.bottom) : systemBars.bottom;
                // Top padding is forced to 0 so the sheet can reach the top of the screen. The
                // insets are returned unconsumed so child views still receive them.
                view.setPadding(systemBars.left, 0, systemBars.right, bottom);
                return insets;
            }
        });
        // Requests a first pass so padding is applied without waiting for the next inset change.
        ViewCompat.requestApplyInsets(rootView);
    }

    public void closeWithResult(boolean changed) {
        // The background is hidden before finishing so it does not linger during the exit
        // animation. The result code 298 is set only when changed is true, so cancel and delete
        // leave the default result.
        backgroundView.setVisibility(View.GONE);
        if (changed) {
            setResult(298);
        }
        finish();
        overridePendingTransition(0, R.anim.event_animate_out);
    }

    /**
     * Subclasses can return false to skip loading without hiding the container.
     */
    public boolean shouldLoadAd() {
        return true;
    }

    public void setActionEnabled(boolean enabled) {
        // updateActionState calls this on every keystroke, so an unchanged state returns early and
        // avoids rebuilding the listener and background each time.
        int mode = this.buttonMode;
        if (mode == 1 && enabled) {
            return;
        }
        if (mode == 2 && !enabled) {
            return;
        }
        if (enabled) {
            this.buttonMode = 1;
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Saves and closes first; the log call after it uses the event title and is
                    // skipped when there is no event.
                    saveAndClose();
                    if (getEvent() == null) {
                        return;
                    }
                    String encoded;
                    String key;
                    if (isReadOnly()) {
                        encoded = "";
                        key = "";
                    } else {
                        encoded = "";
                        key = "";
                    }
                    BabyEventLogger.logLongMessage(EventDialogActivity.this, StringDecoder.decode(encoded, key),
                            BabyEventLogger.getEventTitle(getEvent().eventType));
                }
            });
            actionButton.setBackgroundResource(R.drawable.main_dialog_button);
        } else {
            this.buttonMode = 2;
            actionButton.setOnClickListener(null);
            actionButton.setBackgroundResource(R.drawable.main_dialog_button_disable);
        }
    }

    public void updateActionState() {
        if (hasEvent()) {
            setActionEnabled(true);
        } else {
            setActionEnabled(false);
        }
    }

    public void deleteEvent() {
        // With no event nothing is logged or deleted and the dialog stays open.
        if (getEvent() == null) {
            return;
        }
        BabyEventLogger.logLongMessage(this, StringDecoder.decode("", ""), BabyEventLogger.getEventTitle(getEvent().eventType));
        eventSaved = true;
        BabyRepository.deleteConfigItem(this, getEvent().id);
        // Passes false, so no result code is set even though the item was deleted.
        closeWithResult(false);
    }

    public String getNoteText() {
        return noteInput.getText().toString();
    }

    public NestedScrollView getScrollView() {
        return scrollView;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * Fixed height follows the note setting unless a subclass overrides it; layoutSheet otherwise
     * uses MATCH_PARENT.
     */
    protected boolean useFixedHeight() {
        return isNoteEnabled();
    }

    public boolean isNoteEnabled() {
        return true;
    }

    public void saveAndClose() {
        // Reset happens before the null check, so it runs even when nothing is saved.
        Sentinels.unsetValue = -1;
        if (getEvent() == null) {
            return;
        }
        saveEvent();
        closeWithResult(true);
    }

    public boolean removeEvent() {
        // Returns true only when an event exists and hasEvent agrees, after handing it to
        // BabyRepository.createEvent.
        if (getEvent() != null && hasEvent()) {
            BabyRepository.createEvent(this, getEvent());
            return true;
        }
        return false;
    }

    public void setNoteText(String note) {
        noteInput.setText(note);
    }

    public void hideBackground() {
        backgroundView.setVisibility(View.GONE);
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setActionText(String text) {
        actionButton.setText(text);
    }

    public void setShadowVisible(boolean visible) {
        shadowView.setVisibility(visible ? 0 : 8);
    }

    public void animateEntry() {
        try {
            // Views start transparent so nothing flashes at the final spot before the slide
            // begins.
            topView.setAlpha(0.0f);
            backgroundView.setAlpha(0.0f);
            shadowView.setAlpha(0.0f);
            // Posted so the sheet has been laid out and getHeight is non-zero when the offset is
            // computed.
            topView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Slide the sheet up from below its own height.
                        int height = topView.getHeight();
                        topView.setY(height + topView.getY());
                        topView.setAlpha(1.0f);
                        topView.animate().translationYBy(-height).setDuration(300L).start();
                        backgroundView.animate().alpha(0.7f).setDuration(300L).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animator) {
                                // The shadow appears only after the backdrop fade finishes.
                                shadowView.setAlpha(0.69f);
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {
                            }

                            @Override
                            public void onAnimationStart(Animator animator) {
                            }
                        }).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On any failure the final alphas are applied directly so the sheet is
                        // never left invisible.
                        topView.setAlpha(1.0f);
                        shadowView.setAlpha(0.69f);
                        backgroundView.setAlpha(0.7f);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            topView.setAlpha(1.0f);
            shadowView.setAlpha(0.69f);
            backgroundView.setAlpha(0.7f);
        }
    }

    protected void layoutSheet() {
        // Posted so the ad container's visibility and the screen size are settled before
        // measuring.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    int cachedHeight = ScreenUtil.screenHeight;
                    // Height is the usable screen minus the bottom margin, times
                    // computeSheetRatio, minus the action bar. Example: (2000-150)*0.632 ≈ 1169,
                    // minus 120 gives 1049px.
                    int sheetHeight = (int) ((int) (((cachedHeight == 0 ? ScreenUtil.getScreenHeight(getApplicationContext()) : cachedHeight)
                            - (adContainer.getVisibility() == 0
                            ? getResources().getDimensionPixelSize(R.dimen.banner_height_bottom_event)
                            : getResources().getDimensionPixelSize(R.dimen.event_margin_top_bottom))) * computeSheetRatio())
                            - getResources().getDimension(R.dimen.x_action_height));
                    // Keeps the banner row in step with the container after the ad logic has run.
                    setBannerVisible(adContainer.getVisibility() == 0);
                    // Width is MATCH_PARENT (-1); the height is fixed only when useFixedHeight is
                    // true. Exceptions are swallowed, leaving the layout's own params.
                    rootLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, !useFixedHeight() ? -1 : sheetHeight));
                } catch (Exception ignored) {
                }
            }
        });
    }

    protected void saveEvent() {
        // The note is copied into the event only when the field is enabled, so a hidden field
        // never overwrites it.
        if (isNoteEnabled()) {
            getEvent().note = getNoteText();
        }
        // Read-only mode passes the event to saveEventToCloud; otherwise it goes through
        // removeEvent.
        if (isReadOnly()) {
            BabyRepository.saveEventToCloud(this, getEvent());
        } else {
            removeEvent();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Set before super.onCreate so the window has resize-on-keyboard and a hidden keyboard
        // before the base activity runs.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onCreate(bundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // noteInput can still be null if views were never bound.
        if (noteInput != null) {
            ViewUtils.hideKeyboard(this, noteInput);
            noteInput.clearFocus();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // 4 is the Android back key, which closes without a result just like the close button and
        // the dim area.
        if (keyCode == 4) {
            closeWithResult(false);
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.resumed = false;
        ViewUtils.hideKeyboard(this, noteInput);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.resumed = true;
    }

    @Override
    public void initViews() {
        // Binds the shared frame views; subclass views are found later in findContentViews.
        rootLayout = findViewById(R.id.event_root_view);
        scrollView = findViewById(R.id.scroll_view);
        dimView = findViewById(R.id.dim_view);
        topView = findViewById(R.id.top_view);
        shadowView = findViewById(R.id.shadow_view);
        adContainer = findViewById(R.id.ad_container);
        bannerView = findViewById(R.id.banner_layout);
        closeButton = findViewById(R.id.close_button);
        deleteButton = findViewById(R.id.delete_button);
        actionButton = findViewById(R.id.action_button);
        backgroundView = findViewById(R.id.background);
        noteInput = findViewById(R.id.note);
        footerView = findViewById(R.id.footer);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_event_dialog;
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // Must be read before the delete button's visibility and the save path use it.
        this.readOnly = intent.getBooleanExtra(EXTRA_READ_ONLY_KEY, false);
        // Runs before computeSheetRatio because the ratio depends on the ad container's
        // visibility.
        loadAd();
        float sheetRatio = computeSheetRatio();
        ConstraintLayout.LayoutParams dimParams = (ConstraintLayout.LayoutParams) dimView.getLayoutParams();
        // The dim area and the scroll view split the vertical weight, so the sheet takes
        // sheetRatio and the rest stays dimmed.
        dimParams.verticalWeight = 1.0f - sheetRatio;
        dimView.setLayoutParams(dimParams);
        ConstraintLayout.LayoutParams scrollParams = (ConstraintLayout.LayoutParams) scrollView.getLayoutParams();
        scrollParams.verticalWeight = sheetRatio;
        scrollView.setLayoutParams(scrollParams);
        noteInput.clearFocus();
        ViewUtils.hideKeyboard(this, noteInput);
        noteInput.setVisibility(isNoteEnabled() ? 0 : 8);
        noteInput.setHintTextColor(getResources().getColor(R.color.note_hint));
        noteInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Re-evaluates the action button on every change. Above 3000 characters a short
                // toast (duration 0) is shown for each further change.
                updateActionState();
                if (charSequence.length() > 3000) {
                    Toast.makeText(noteInput.getContext(),
                            getString(R.string.too_long_note, StringDecoder.decode("", "")), 0).show();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }
        });
        layoutSheet();
        View contentView = LayoutInflater.from(rootLayout.getContext()).inflate(getContentLayoutId(), rootLayout, false);
        // Inserted at index 0 so the subclass content is drawn beneath the frame's other children.
        rootLayout.addView(contentView, 0, new ConstraintLayout.LayoutParams(-1, -1));
        // Starts disabled; updateActionState enables it once hasEvent is true.
        setActionEnabled(false);
        dimView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeWithResult(false);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeWithResult(false);
            }
        });
        // The delete button shows only in read-only mode, and deleting asks for confirmation
        // first.
        deleteButton.setVisibility(readOnly ? 0 : 8);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(view.getContext(), R.style.MaterialDialog)
                        .setTitle(R.string.delete_dialog_title)
                        .setMessage(getString(R.string.delete_dialog_description))
                        .setPositiveButton(getString(R.string.delete_dialog_title), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                deleteEvent();
                            }
                        })
                        .setNegativeButton(getString(R.string.delete_dialog_no), null)
                        .create().show();
            }
        });
        animateEntry();
        // Subclass hooks run after the frame is built, first binding views and then filling them.
        findContentViews(contentView);
        setupContent();
        ImageView imageView = contentView.findViewById(R.id.event_image);
        // The icon and tint are set only if the layout has an event_image view and an event
        // exists.
        if (imageView != null && getEvent() != null) {
            imageView.setImageResource(BabyEventUtils.getIconRes(getEvent().eventType, true));
            imageView.setBackground(DrawableUtils.fromColor(BabyEventUtils.getColor(getEvent().eventType)));
        }
    }

    @Override
    public void setupStatusBar() {
        applyWindowInsets();
        // Passing false makes status bar icons light to suit the dark backdrop.
        WindowInsetsKt.setLightStatusBars(this, false);
    }

    /**
     * Controls whether the action button is enabled; also required by removeEvent.
     */
    public abstract boolean hasEvent();

    /**
     * May return null; every caller here checks before using it.
     */
    public abstract BabyEventDocument getEvent();

    public abstract int getContentLayoutId();

    /**
     * Base share of the screen, before the banner adjustment in computeSheetRatio.
     */
    public abstract float getDefaultRatio();

    public abstract void setupContent();

    public abstract void findContentViews(View view);

    /**
     * The override skips super, so the framework saves no view state for this activity.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
    }
}
