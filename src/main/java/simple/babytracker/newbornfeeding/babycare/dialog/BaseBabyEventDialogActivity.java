/*
 * Shared screen for creating or editing one BabyEventDocument. It builds a common frame with a
 * scroll area, a top spacer, a note field, save, back and delete buttons and an ad panel. It then
 * inserts the subclass layout from getContentLayoutId beneath that frame and hands the new views
 * to findContentViews and initContent. Subclasses supply the event, a validity test and a base
 * height ratio, and refreshButtonState turns isValid into the save button's look and click
 * listener. Saving goes through persistNote, which updates the event in edit mode and otherwise
 * calls deleteEvent, which adds it. Every close goes through closeDialog.
 */
package simple.babytracker.newbornfeeding.babycare.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.base.BaseActivity;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyEventDocument;

import unnamed.AdController;
import unnamed.AdManager;
import unnamed.BabyEventRepository;
import unnamed.DeviceUtils;
import unnamed.DrawableUtils;
import unnamed.EventTypeResources;
import unnamed.KeyboardUtils;
import unnamed.ScreenUtils;
import unnamed.StatusBarHelper;

/**
 * 宝宝事件弹层页的基础容器，统一承载笔记、保存、删除、动画、标题和颜色主题等公共能力。
 */

public abstract class BaseBabyEventDialogActivity extends BaseActivity {

    ConstraintLayout rootLayout;

    View dimView;
    View overlayView;
    LinearLayout panelLayout;

    private ImageView backButton;
    private ImageView deleteButton;
    private TextView saveButton;
    View maskView;
    private View spacerView;
    private NestedScrollView scrollView;
    protected EditText noteInput;

    /**
     * Set to true only by saveEvent in this class, just before the screen closes.
     */
    protected boolean saving;

    /**
     * Lets updateSaveButton skip repeat calls; because it starts at 0, the first call always
     * applies.
     */
    private int buttonState = 0;//保存按钮状态：0 未设置，1 可点击，2 不可点击

    /**
     * Stays false until initData reads the intent extra.
     */
    private boolean editMode = false;


    @Override
    public void setupStatusBar() {
        StatusBarHelper.initStatusBar(this, false);
    }

    public abstract boolean isValid();

    /**
     * 是否需要展示笔记编辑区域
     */
    public boolean isNoteEnabled() {
        return true;
    }

    public void refreshButtonState() {
        if (isValid()) {
            updateSaveButton(true);
        } else {
            updateSaveButton(false);
        }
    }

    /**
     * With an event present, this marks saving, passes the event to
     * BabyEventRepository.deleteEvent and closes without setting a result. A null event makes it a
     * no-op.
     */
    public void saveEvent() {
        if (getEvent() == null) {
            return;
        }
        saving = true;
        BabyEventRepository.deleteEvent(BaseBabyEventDialogActivity.this, getEvent());
        closeDialog(false);
    }

    public boolean shouldShowAds() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, because BaseActivity.onCreate builds the layout and runs
        // initData. The keyboard starts hidden, and the window resizes when the keyboard shows.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onCreate(savedInstanceState);
    }

    public abstract BabyEventDocument getEvent();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always closes through closeDialog(false) and consumes the key, so no result is set
        // and the ad callback is cleared.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeDialog(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the screen leaves the foreground, including when it
        // closes.
        KeyboardUtils.hideKeyboard(this, noteInput);
    }

    public String getNoteText() {
        return noteInput.getText().toString();
    }

    public NestedScrollView getScrollView() {
        return scrollView;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Stores the note and writes the event, then closes with a result. A null event leaves the
     * screen open.
     */
    public void saveAndFinish() {
        if (getEvent() == null) {
            return;
        }
        persistNote();
        closeDialog(true);
    }

    /**
     * Returns true only after BabyEventRepository.addEvent receives the event. A missing event, or
     * isValid returning false, returns false with nothing written.
     */
    public boolean deleteEvent() {
        if (getEvent() == null) {
            return false;
        }
        if (!isValid()) {
            return false;
        }
        BabyEventRepository.addEvent(this, getEvent());
        return true;
    }

    public void hideMaskView() {
        maskView.setVisibility(View.GONE);
    }

    public void prepareEntryAnimation() {
        try {
            dimView.setAlpha(0.f);
            maskView.setAlpha(0.f);
            overlayView.setAlpha(0.f);
            // The views start fully transparent, and the posted runnable runs later on the UI
            // thread.
            dimView.post(new AnimateInRunnable(this));
        } catch (Exception e) {
            e.printStackTrace();
            // If any step above throws, these fixed alpha values are applied so the screen is
            // still visible.
            dimView.setAlpha(1.f);
            overlayView.setAlpha(0.69f);
            maskView.setAlpha(0.7f);
        }
    }

    protected void persistNote() {
        // The note is copied from the input only when the subclass shows the note field, so a
        // hidden field never overwrites the stored note.
        if (isNoteEnabled()) {
            getEvent().note = getNoteText();
        }
        // Edit mode updates the stored event. Otherwise deleteEvent adds it, and it writes nothing
        // if isValid fails.
        if (isEditMode()) {
            BabyEventRepository.updateEvent(BaseBabyEventDialogActivity.this, getEvent());
        } else {
            deleteEvent();
        }
    }

    public void closeDialog(boolean saveAndFinish) {
        // Passes null as the ad manager's callback before the activity finishes.
        AdManager.Companion.getInstance().setAdCallback((AdController.AdCallback) null);
        maskView.setVisibility(View.GONE);
        // Only a true argument sets result code 298; otherwise the result is left as it was.
        if (saveAndFinish) {
            setResult(298);
        }
        finish();
        overridePendingTransition(0, 2130771994);
    }

    public void updateSaveButton(boolean enable) {
        // Repeat calls with the same value return early, so the listener and background are not
        // reset. For example, initData's false sets state 2, a later false returns at once, and a
        // true switches to state 1.
        if (buttonState == 1 && enable) {
            return;
        }
        if (buttonState == 2 && !enable) {
            return;
        }
        if (enable) {
            buttonState = 1;
            saveButton.setOnClickListener(new SaveButtonClickListener(this));
            saveButton.setBackgroundResource(R.drawable.bg_save_enabled);
        } else {
            buttonState = 2;
            // With a null listener, the disabled button ignores taps.
            saveButton.setOnClickListener(null);
            saveButton.setBackgroundResource(R.drawable.bg_save_disabled);
        }
    }

    public void setOverlayVisible(boolean show) {
        overlayView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initViews() {
        // 初始化通用视图
        rootLayout = findViewById(R.id.root_layout);
        scrollView = findViewById(R.id.scroll_view);
        spacerView = findViewById(R.id.top_spacer_view);
        dimView = findViewById(R.id.dim_view);
        overlayView = findViewById(R.id.overlay_view);
        panelLayout = findViewById(R.id.dialog_panel);
        backButton = findViewById(R.id.back_button);
        deleteButton = findViewById(R.id.delete_button);
        saveButton = findViewById(R.id.save_button);
        maskView = findViewById(R.id.mask_view);
        noteInput = findViewById(R.id.note_input);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // Create mode is the default when the extra is absent.
        editMode = intent.getBooleanExtra("intnet_isedit", false);
        //初始化广告
        initAds();
        // Must follow initAds, because the ratio grows only while the ad panel is still visible.
        float topRatio = computeTopRatio();
        ConstraintLayout.LayoutParams topSpacerParams = (ConstraintLayout.LayoutParams) spacerView.getLayoutParams();
        // The spacer takes the 1 - topRatio share and the scroll view takes topRatio of the same
        // parameter, so the two always add up to one; for example, 0.6 gives 0.4 and 0.6.
        topSpacerParams.F = 1 - topRatio;
        spacerView.setLayoutParams(topSpacerParams);

        ConstraintLayout.LayoutParams scrollParams = (ConstraintLayout.LayoutParams) scrollView.getLayoutParams();
        scrollParams.F = topRatio;
        scrollView.setLayoutParams(scrollParams);
        // The note field starts unfocused with the keyboard hidden, matching the hidden soft input
        // state set in onCreate.
        noteInput.clearFocus();
        KeyboardUtils.hideKeyboard(this, noteInput);
        noteInput.setVisibility(isNoteEnabled() ? View.VISIBLE : View.GONE);
        noteInput.setHintTextColor(getResources().getColor(R.color.note_hint_text));
        noteInput.addTextChangedListener(new NoteTextWatcher(this));
        scrollToBottom();
        View contentView = LayoutInflater.from(rootLayout.getContext())
                .inflate(getContentLayoutId(), rootLayout, false);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
        );
        // Index 0 makes the content the first child, so it is drawn beneath the common views from
        // the frame layout.
        rootLayout.addView(contentView, 0, layoutParams);
        // Starts disabled; refreshButtonState enables it once isValid returns true.
        updateSaveButton(false);
        spacerView.setOnClickListener(new CloseClickListener(this));
        backButton.setOnClickListener(new BackButtonClickListener(this));
        // The delete button shows only in edit mode, although its listener is attached in both
        // modes.
        deleteButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
        deleteButton.setOnClickListener(new DeleteButtonClickListener(this));
        prepareEntryAnimation();
        // Content views are found before initContent, so the subclass can use them there.
        findContentViews(contentView);
        initContent();
        ImageView backgroundView = contentView.findViewById(R.id.title_background);
        // Skipped when the content layout has no title_background view or when there is no event.
        if (backgroundView != null && getEvent() != null) {
            backgroundView.setImageResource(EventTypeResources.getIconRes(getEvent().eventType, true));
            backgroundView.setBackground(DrawableUtils.createBackground(EventTypeResources.getColor(getEvent().eventType)));
        }
    }

    /**
     * 初始化广告
     */
    private void initAds() {
        // Hiding the panel here also makes computeTopRatio return the base ratio unchanged.
        if (DeviceUtils.shouldHideAds(this)) {
            panelLayout.setVisibility(View.GONE);
            return;
        }
        // A subclass returning false leaves the panel visible but neither initializes nor loads an
        // ad.
        if (!shouldShowAds()) return;
        AdManager.Companion.getInstance().initAd(this);
        //开启广告
        AdManager.Companion.getInstance().loadAd(this, panelLayout);
    }

    public abstract void initContent();

    public abstract float getBaseRatio();

    private float computeTopRatio() {
        float ratio = getBaseRatio();
        try {
            if (panelLayout.getVisibility() == View.VISIBLE) {
                // Uses the cached ScreenUtils.screenHeight and queries the height only while that
                // cache is still 0.
                int baseH = ScreenUtils.screenHeight == 0 ? ScreenUtils.getScreenHeight(getApplicationContext()) : ScreenUtils.screenHeight;
                // Inside this branch the panel is visible, so the ad-height dimension is the one
                // used.
                int adExtraH = panelLayout.getVisibility() == View.VISIBLE ? getResources().getDimensionPixelSize(R.dimen.event_dialog_ad_height) : getResources().getDimensionPixelSize(R.dimen.event_dialog_margin_no_ad);
                // Adds the chart_point_diameter pixels, scaled by ratio, over the height left
                // after the ad, capped at 1. For example, ratio 0.6, 20 px, a height of 2000 and
                // an ad of 200 give 0.6 + 12/1800 ≈ 0.607.
                return Math.min(ratio + (getResources().getDimensionPixelSize(R.dimen.chart_point_diameter) * ratio) / (baseH - adExtraH), 1.0f);
            } else
                return ratio;
        } catch (Exception e) {
            // Any exception falls back to the unadjusted base ratio.
            e.printStackTrace();
            return ratio;
        }
    }

    public void setNoteText(String note) {
        noteInput.setText(note);
    }

    private void scrollToBottom() {
        // Posted so the scroll runs after the current pass on the UI thread, rather than
        // immediately during initData.
        scrollView.post(new ScrollToBottomRunnable(this));
    }

    public abstract int getContentLayoutId();

    public abstract void findContentViews(View contentView);

    @Override
    public int getLayoutResId() {
        return R.layout.activity_base_baby_event_dialog;
    }

    /**
     * Screens at most 480 px wide get defaultScale + 0.15 with no cap. Otherwise the scale grows
     * with the width-to-height ratio. For example, 1080 by 1920 gives a ratio of 0.5625, so 0.6
     * becomes about 0.730, and 0.8 becomes 0.974, which is then capped at 0.92.
     */
    public static float calculateScale(Context context, float defaultScale) {
        float width = ScreenUtils.getScreenWidth(context);
        float height = ScreenUtils.getScreenHeight(context);
        float ratio = width / height;
        if (width <= 480) {
            return defaultScale + 0.15f;
        }
        float v = defaultScale < ratio / 0.462f * defaultScale ? ratio / 0.462f * defaultScale : defaultScale;
        if (v > 0.920) {
            v = 0.920f;
        }
        // Checked after the cap, so a defaultScale above 0.92 is returned unchanged.
        if (v < defaultScale) {
            v = defaultScale;
        }
        return v;
    }

    public void setButtonText(String text) {
        saveButton.setText(text);
    }
}
