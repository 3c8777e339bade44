/*
 * Base DialogFragment for bottom-anchored pickers that let the user choose up to two integers,
 * either by scrolling NumberPickerView wheels or by typing into EditText fields. showWithTitle
 * stores the title and initial value, and onCreateDialog inflates the shared layout, binds the
 * views, restores the saved input mode and then calls the subclass hooks onViewsReady and
 * initViews. Wheel changes are written into the text fields, and text edits are parsed back into
 * the wheels, with primaryValue and secondaryValue as the shared state. Typed values are
 * range-checked against the wheel bounds, which enables or disables the confirm button. Confirming
 * passes the three values to onConfirm and dismisses the dialog 150 ms later; the typing-or-wheel
 * choice is stored in FlagPrefs so the next dialog opens the same way.
 */
package simple.babytracker.newbornfeeding.babycare.dialog.selectvalue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import app.base.SafeClickListener;

import app.prefs.FlagPrefs;

import simple.babytracker.newbornfeeding.babycare.R;

import app.text.StringDecoder;

import app.util.ViewUtils;

/**
 * Base dialog for value-picker dialogs.
 * Provides shared logic: picker panel / input panel switching,
 * input-mode persistence, range validation, dismiss management,
 * and setupPicker / setupPickerWithStep helpers.
 */
public abstract class AbstractValuePickerDialog extends DialogFragment {

    // ── Shared picker panel views ──
    public NumberPickerView primaryPicker;
    /**
     * View fields are null until createContentView runs inside onCreateDialog, so setters that
     * touch them before the dialog is shown only store their text.
     */
    public NumberPickerView secondaryPicker;
    public TextView primaryHintView;
    public TextView secondaryHintView;

    // ── Input panel views ──
    protected EditText primaryInput;
    protected EditText secondaryInput;

    // ── Common views ──
    public TextView confirmButton;
    protected AppCompatTextView labelView;
    public TextView unitView;
    private ImageView modeToggleView;
    private View inputPanel;
    private View pickerPanel;
    public TextView primaryNoteView;
    public TextView secondaryNoteView;
    public TextView rangeErrorView;

    // ── State ──
    public int primaryValue = 0;
    /**
     * primaryValue and secondaryValue always hold the last value taken from either a wheel or a
     * text field, whichever changed last, and are what onConfirm receives.
     */
    public int secondaryValue = 0;
    public String title;
    public String unit;
    public String primaryNote;
    public String secondaryNote;
    /**
     * Never changed by the base class; subclasses set it and it is passed through to onConfirm as
     * the third argument.
     */
    public int tertiaryValue = 0;
    /**
     * True means the typing panel is shown; loaded from FlagPrefs when the views are built and
     * written back on every toggle.
     */
    protected boolean inputMode;
    /**
     * Set in onResume and cleared in onPause; the delayed focus task checks it so the keyboard is
     * not raised for a dialog that is no longer in front.
     */
    private boolean isShowing;
    public ValueListener valueListener;
    /**
     * Called from onDestroyView rather than from the Dialog itself, with a null DialogInterface
     * argument.
     */
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * Set by showWithTitle and read once in onCreateDialog, which hands it to initViews.
     */
    private float initialValue;

    // ══════════════════════════════════════════════════════════════════════
    //  Template methods — override in subclasses
    // ══════════════════════════════════════════════════════════════════════

    /** Tag used when showing the dialog. */
    public abstract String resolveTag();

    /** Called after all shared views are found. Override to set up domain-specific UI. */
    public abstract void initViews(Context ctx, float value);

    /** Called when the user confirms. */
    public abstract void onConfirm(int primary, int secondary, int tertiary);

    // ══════════════════════════════════════════════════════════════════════
    //  Lifecycle & setup
    // ══════════════════════════════════════════════════════════════════════

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is built by hand with a full-screen style and no title; cancel on back and on
        // outside touch both dismiss without calling onConfirm.
        android.app.Dialog dialog = new android.app.Dialog(getActivity(), R.style.CustomFullScreenDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        View contentView = createContentView(getActivity(), title,
                initialValue);
        dialog.setContentView(contentView);

        return dialog;
    }

    /**
     * Hides the soft keyboard on the host activity window, not on the dialog window, when the
     * fragment is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * The dialog window exists only once the dialog is shown, so width, height and bottom gravity
     * are applied here rather than in onCreateDialog.
     */
    @Override
    public void onResume() {
        super.onResume();

        isShowing = true;

        getResources().getDimensionPixelSize(R.dimen.dp_460);
        Window window = requireDialog().getWindow();
        window.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
    }

    /**
     * isShowing is cleared before the keyboard is hidden so any pending 500 ms focus task from
     * updateInputMode becomes a no-op.
     */
    @Override
    public void onPause() {
        isShowing = false;
        clearFocusAndHideKeyboard();
        super.onPause();
    }

    /**
     * Because this runs on view destruction, the dismiss listener fires for every way the dialog
     * goes away: confirm, close, cancel, back or outside touch.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dismissListener != null) {
            dismissListener.onDismiss(null);
        }
    }

    // ══════════════════════════════════════════════════════════════════════
    //  Shared setup
    // ══════════════════════════════════════════════════════════════════════

    private View createContentView(Context context, String titleText, float initialValue) {
        // Every view lookup must succeed here, since the listeners below and updateInputMode
        // dereference these fields without null checks.
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_select_value, null);

        this.primaryPicker = contentView.findViewById(R.id.primary_picker);
        this.secondaryPicker = contentView.findViewById(R.id.secondary_picker);
        this.primaryHintView = contentView.findViewById(R.id.primary_hint);
        this.secondaryHintView = contentView.findViewById(R.id.secondary_hint);
        this.labelView = contentView.findViewById(R.id.label);
        this.unitView = contentView.findViewById(R.id.unit);
        this.modeToggleView = contentView.findViewById(R.id.mode_toggle);
        this.inputPanel = contentView.findViewById(R.id.input_panel);
        this.pickerPanel = contentView.findViewById(R.id.picker_panel);
        this.primaryNoteView = contentView.findViewById(R.id.primary_note);
        this.secondaryNoteView = contentView.findViewById(R.id.secondary_note);
        this.rangeErrorView = contentView.findViewById(R.id.range_error);
        this.primaryInput = contentView.findViewById(R.id.primary_input);
        this.secondaryInput = contentView.findViewById(R.id.secondary_input);
        this.confirmButton = contentView.findViewById(R.id.confirm);

        // Stored as 1 for typing mode and anything else for wheel mode; the default 0 means a
        // first launch shows the wheels.
        inputMode = FlagPrefs.getInt(getContext(), StringDecoder.decode("", ""), 0) == 1;
        updateInputMode();

        // onViewsReady runs before initViews, so subclass setup in initViews can override anything
        // the hook changed.
        onViewsReady();

        initViews(context, initialValue);

        // onConfirm runs first with the current values; the dismiss is deferred 150 ms and wrapped
        // in try/catch so a dismiss that fails after the delay is only logged.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onConfirm(primaryValue, secondaryValue, tertiaryValue);
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 150L);
            }
        });

        // Close and cancel both dismiss without calling onConfirm, so no value is reported.
        contentView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Writing the text fires the primary TextWatcher, which parses it back, re-runs validation
        // and sets the wheel to the same value, keeping both panels in step.
        primaryPicker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                primaryValue = primaryPicker.getValue();
                primaryInput.setText(primaryValue + "");
            }
        });

        secondaryPicker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                secondaryValue = secondaryPicker.getValue();
                secondaryInput.setText(secondaryValue + "");
            }
        });

        // Order matters: the flag is saved, onViewsReady lets the subclass adjust, then
        // updateInputMode swaps panels and schedules focus.
        modeToggleView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                inputMode = !inputMode;
                FlagPrefs.putInt(getContext(), StringDecoder.decode("", ""), inputMode ? 1 : 0);
                onViewsReady();
                updateInputMode();
                if (inputMode) {
                    // Values below 10 get a prefix from StringDecoder before being shown; setting
                    // the text triggers the TextWatchers, which reparse it and update the wheels.
                    setPrimaryInputText(primaryValue < 10 ? StringDecoder.decode("", "") + primaryValue : primaryValue + "");
                    setSecondaryInputText(secondaryValue < 10 ? StringDecoder.decode("", "") + secondaryValue : secondaryValue + "");
                    updateConfirmButton();
                    showRangeError(primaryValue);
                } else {
                    // Wheel values are chosen from the wheel's own range, so leaving typing mode
                    // re-enables confirm and hides any range message.
                    confirmButton.setEnabled(true);
                    rangeErrorView.setVisibility(View.INVISIBLE);
                }
            }
        });

        primaryInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Empty text counts as 0; if parseInt throws, for non-digits or a number
                    // beyond int range, primaryValue keeps its old value and the remaining steps
                    // are skipped, with the exception only logged.
                    primaryValue = TextUtils.isEmpty(s.toString()) ? 0 : Integer.parseInt(s.toString());
                    showRangeError(primaryValue);
                    updateConfirmButton();
                    primaryPicker.setValue(primaryValue);
                    onValueEdited();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        secondaryInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Unlike the primary field, no range message is shown for this value;
                    // onSecondaryTextChanged lets subclasses react to the raw text before the
                    // confirm state is recomputed.
                    secondaryValue = TextUtils.isEmpty(s.toString()) ? 0 : Integer.parseInt(s.toString());
                    onSecondaryTextChanged(s.toString());
                    updateConfirmButton();
                    secondaryPicker.setValue(secondaryValue);
                    onValueEdited();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return contentView;
    }

    /** Hook for subclasses to set up secondary text changed behavior. */
    protected void onSecondaryTextChanged(String text) {
    }

    /** Hook for subclasses, called when the views are set up and each time the input mode is toggled. */
    protected void onViewsReady() {
    }

    // ══════════════════════════════════════════════════════════════════════
    //  Input mode management
    // ══════════════════════════════════════════════════════════════════════

    protected void updateInputMode() {
        // Typing mode shows the input panel and uses the picker icon as the toggle; wheel mode
        // does the reverse and drops focus and the keyboard.
        if (inputMode) {
            inputPanel.setVisibility(View.VISIBLE);
            pickerPanel.setVisibility(View.GONE);
            modeToggleView.setImageResource(R.drawable.ic_picker_icon);
            // Focus is requested 500 ms later, after the panel is visible; any exception from
            // focusing is swallowed.
            inputPanel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!isShowing) {
                            return;
                        }
                        focusInput();
                    } catch (Exception ignored) {
                    }
                }
            }, 500L);
        } else {
            // Keyboard hiding is attempted through both fields and the activity so it closes
            // whichever view held it.
            inputPanel.setVisibility(View.GONE);
            pickerPanel.setVisibility(View.VISIBLE);
            modeToggleView.setImageResource(R.drawable.ic_key_icon);
            secondaryInput.clearFocus();
            primaryInput.clearFocus();
            ViewUtils.hideKeyboard(getContext(), primaryInput);
            ViewUtils.hideKeyboard(getContext(), secondaryInput);
            ViewUtils.hideKeyboardFromActivity(getActivity());
        }
    }

    /** Focus primary input; subclasses may override. */
    protected void focusInput() {
        focusEditText(primaryInput);
    }

    /** Helper to focus an EditText with keyboard. */
    protected void focusEditText(EditText editText) {
        // The field is made focusable before requestFocus, and the cursor is moved to the end so
        // typing appends to the current value.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // Move cursor to the end
        editText.setSelection(editText.getText() != null ? editText.getText().length() : 0);
        ViewUtils.showKeyboard(getContext(), editText);
    }

    /**
     * Only acts in typing mode, since in wheel mode the keyboard was already hidden by
     * updateInputMode.
     */
    private void clearFocusAndHideKeyboard() {
        if (inputMode) {
            secondaryInput.clearFocus();
            primaryInput.clearFocus();
            ViewUtils.hideKeyboard(getContext(), primaryInput);
            ViewUtils.hideKeyboard(getContext(), secondaryInput);
            ViewUtils.hideKeyboardFromActivity(getActivity());
        }
    }

    // ══════════════════════════════════════════════════════════════════════
    //  Validation
    // ══════════════════════════════════════════════════════════════════════

    protected void updateConfirmButton() {
        // Confirm is enabled only when both values lie within their wheel bounds; for example
        // bounds 0..23 with a typed 25 disable it.
        if (primaryValue > primaryPicker.getMaxValue() || primaryValue < primaryPicker.getMinValue()) {
            confirmButton.setEnabled(false);
            return;
        }
        if (secondaryValue > secondaryPicker.getMaxValue() || secondaryValue < secondaryPicker.getMinValue()) {
            confirmButton.setEnabled(false);
            return;
        }
        confirmButton.setEnabled(true);
    }

    /**
     * Shows the allowed primary range, built from the wheel's min and max with StringDecoder text
     * around them, or hides the message while keeping its space.
     */
    private void showRangeError(int value) {
        if (value > primaryPicker.getMaxValue() || value < primaryPicker.getMinValue()) {
            rangeErrorView.setText(getString(R.string.lactation_cow_input_number,
                    StringDecoder.decode("", "") + primaryPicker.getMinValue() + StringDecoder.decode("", "") + primaryPicker.getMaxValue() + StringDecoder.decode("", "")));
            rangeErrorView.setVisibility(View.VISIBLE);
        } else {
            rangeErrorView.setVisibility(View.INVISIBLE);
        }
    }

    /** Override to add custom logic after a value is edited. */
    protected void onValueEdited() {
    }

    /**
     * Lets subclasses read the current mode without touching the field.
     */
    protected boolean isInputMode() {
        return inputMode;
    }

    // ══════════════════════════════════════════════════════════════════════
    //  Setters for external use
    // ══════════════════════════════════════════════════════════════════════

    public void setTitle(String text) {
        // Each setter keeps the value in a field and, if the view already exists, shows the text
        // or hides the view for null or empty text.
        this.title = text;
        setTextOrHide(text, labelView);
    }

    public void setUnit(String text) {
        this.unit = text;
        setTextOrHide(text, unitView);
    }

    public void setPrimaryHint(String text) {
        this.primaryNote = text;
        setTextOrHide(text, primaryHintView);
        setTextOrHide(text, primaryNoteView);
    }

    public void setSecondaryHint(String text) {
        this.secondaryNote = text;
        setTextOrHide(text, secondaryHintView);
        setTextOrHide(text, secondaryNoteView);
    }

    /**
     * A null view is skipped, so these setters are harmless before the dialog is shown.
     */
    private void setTextOrHide(String text, TextView view) {
        if (view == null) return;
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        }
    }

    /**
     * Null or empty text clears the field; the cursor is then placed at the end. The change fires
     * the TextWatcher, which updates primaryValue and the wheel.
     */
    public void setPrimaryInputText(String text) {
        if (primaryInput != null) {
            primaryInput.setText(TextUtils.isEmpty(text) ? "" : text);
            primaryInput.setSelection(primaryInput.getText().length());
        }
    }

    public void setSecondaryInputText(String text) {
        // Same as the primary setter but any exception, including one from a subclass hook called
        // by the TextWatcher, is only logged.
        try {
            if (secondaryInput != null) {
                secondaryInput.setText(TextUtils.isEmpty(text) ? "" : text);
                secondaryInput.setSelection(secondaryInput.getText().length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With step 1 the wheel index equals the value, clamped to the wheel bounds.
     */
    public void setPickerValue(NumberPickerView picker, int value) {
        setPickerValueWithStep(picker, value, 1);
    }

    // ══════════════════════════════════════════════════════════════════════
    //  Picker setup helpers
    // ══════════════════════════════════════════════════════════════════════

    public void setupPicker(NumberPickerView picker, int min, int max) {
        setupPickerWithStep(picker, min, max, 1);
    }

    public void setupPickerWithStep(NumberPickerView picker, int min, int max, int step) {
        // Builds one label per step from min to max inclusive; for min 0, max 30, step 5 count is
        // 7 and the labels read 0, 5, ... 30, with values below 10 given a StringDecoder prefix.
        int count = (max - min) / step + 1;
        String[] displayValues = new String[count];
        for (int i = 0; i < count; i++) {
            int value = min + i * step;
            displayValues[i] = value < 10 ? StringDecoder.decode("", "") + value : String.valueOf(value);
        }
        // The range is collapsed to a single slot before the new labels are set, and only then
        // widened to the final bounds.
        picker.setMinValue(0);
        picker.setMaxValue(0);
        picker.setDisplayedValues(displayValues);
        // Wheel bounds are indices, not real values: for min 10, max 30, step 5 the wheel runs
        // 2..6, five positions for the five labels.
        picker.setMinValue(min / step);
        picker.setMaxValue(max / step);
    }

    /**
     * Converts a real value to a wheel index and clamps it to the wheel bounds instead of failing
     * on out-of-range input.
     */
    public void setPickerValueWithStep(NumberPickerView picker, int value, int step) {
        int minVal = picker.getMinValue();
        int maxVal = picker.getMaxValue();
        // Integer division rounds down for positive values: value 17 with step 5 gives index 3;
        // value 45 gives 9, which with bounds 0..6 is clamped to 6.
        int index = value / step;
        if (index < minVal) {
            picker.setValue(minVal);
        } else if (index > maxVal) {
            picker.setValue(maxVal);
        } else {
            picker.setValue(index);
        }
    }

    // ══════════════════════════════════════════════════════════════════════
    //  Toggle visibility
    // ══════════════════════════════════════════════════════════════════════

    public void setToggleVisible(boolean visible) {
        // Has effect only once the views are bound; called earlier it does nothing.
        if (modeToggleView != null) {
            modeToggleView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    // ══════════════════════════════════════════════════════════════════════
    //  Listeners
    // ══════════════════════════════════════════════════════════════════════

    public void setOnValueSetListener(ValueListener listener) {
        this.valueListener = listener;
    }

    /**
     * See dismissListener: the callback comes from onDestroyView with a null dialog argument.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * Must be used to open the dialog, since title and initialValue have to be set before
     * onCreateDialog reads them.
     */
    public AbstractValuePickerDialog showWithTitle(FragmentManager manager, String titleText, float initialValue) {
        this.title = titleText;
        this.initialValue = initialValue;
        try {
            // The tag comes from the subclass; if show throws, the exception is only logged and
            // this instance is still returned.
            show(manager, resolveTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    // ── Inner interfaces ──

    public interface ValueListener {
        /**
         * Receives a single float value.
         */
        void onValueSet(float value);
    }

}
