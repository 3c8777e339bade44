/*
 * An abstract bottom-sheet dialog fragment that lets the user pick a number, either with up to
 * three digit wheels plus a unit wheel or by typing into a text field, and optionally choose among
 * option chips. Subclasses supply the options, ranges, labels and conversions through the abstract
 * hooks, and the base class calls them as pickers turn, text changes, chips are tapped or the mode
 * is toggled. The picker parts, the chosen option and the typed value are shared fields that those
 * listeners keep in step. showDialog must store its arguments before the framework calls
 * onCreateDialog, which builds the whole view. The chosen mode is saved in preferences and
 * restored the next time the dialog opens.
 */
package simple.babytracker.newbornfeeding.babycare.dialog.selectvalue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import app.security.AntiTamper;
import app.base.SafeClickListener;
import app.prefs.BobyTrackerPrefs;
import app.security3.IntegrityGuard;
import simple.babytracker.newbornfeeding.babycare.R;
import app.text.StringDecoder;
import app.util.LocaleUtils;
import app.util.UnitUtils;
import app.util.ViewUtils;

import java.util.List;

/**
 * Concrete subclasses decide what the digits mean; onConfirm receives the raw picker parts and the
 * chosen option index.
 */
public abstract class SelectValueDialog extends DialogFragment
{
    /**
     * Set in onResume and cleared in onPause; the delayed focus task in updateInputPanels checks
     * it so it does not raise the keyboard once the dialog is paused.
     */
    private boolean resumed;
    private ImageView modeToggle;
    private View inputPanel, pickerPanel, confirmButton;
    protected EditText valueInput;
    /**
     * hintText is shown in picker mode and altHintText in typing mode, as chosen by
     * updateHintText.
     */
    private String altHintText, hintText;
    public TextView rangeHint, hintView;
    private int inputType;
    private float initialValue;
    /**
     * True while the typing panel is shown; read from and written back to preferences as 1 or 0.
     */
    protected boolean inputMode;
    public TextView pickerLabel, selectedValueText;
    public NumberPickerView integerPicker, tenthsPicker, hundredthsPicker, unitPicker;
    /**
     * integerPart, tenthsPart and hundredthsPart mirror the last seen picker values;
     * selectedOption is the index shared by the option chips and the unit picker.
     */
    public int integerPart = 0, tenthsPart = 0, selectedOption = 0, hundredthsPart = 0;
    private LinearLayout optionsContainer;
    public boolean isLocalized = true;
    /**
     * -1 marks "not yet read"; ensureCurrentValue parses the text field only while it still holds
     * -1.
     */
    private float currentValue = -1;

    public static interface OnValueSelectedListener
    {
        void onValueSelected(float value, int option);
    }

    public OnValueSelectedListener valueListener;

    public abstract List<Pair<Integer, String>> getOptions();

    public abstract String getDialogTag();

    public abstract void initPickers(Context context, float initialValue, int inputType);

    public abstract void onRangeStateChanged(int type, boolean outOfRange);

    public abstract float[] getRange(int option);

    public abstract void onValueChanged(boolean isInputMode, String value);

    public abstract void onOptionSelected(int option, float currentValue);

    public abstract String formatOptionText(int option, float currentValue);

    public abstract void onUnitSelected(int unitIndex);

    public abstract void onConfirm(int integerValue, int tenthsValue, int hundredthsValue, int unitIndex);

    public abstract int getInputTypeFor(int option);

    /**
     * Lays the chips out in rows: exactly 4 options give one row of four, otherwise rows of three.
     * For 7 options rowCount is 1 + 7/3 = 3 and the rows take indices 0–2, 3–5 and 6; for 5
     * options rowCount is 2 and the rows hold 0–2 and 3–4. An empty list hides the container.
     */
    private void buildOptionRows()
    {
        List<Pair<Integer, String>> options = getOptions();
        int size = options.size();

        if (size == 0)
        {
            optionsContainer.setVisibility(View.GONE);
            return;
        }

        optionsContainer.setVisibility(View.VISIBLE);
        try {
            // Clears earlier rows so a rebuild does not stack duplicates.
            optionsContainer.removeAllViews();
            Resources res = getResources();
            ColorStateList textColor = res.getColorStateList(R.color.selector_text_compat);

            // 计算行数
            int rowCount = 1;
            if (size > 4) {
                rowCount = 1 + options.size() / 3;
            }


            for (int row = 0; row < rowCount; row++) {
                LinearLayout rowLayout = new LinearLayout(getContext());
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);

                // 每行的列数
                int colCount = (size == 4) ? 4 : 3;

                for (int col = 0; col < colCount; col++) {
                    int index = row * colCount + col;
                    if (index < size) {
                        View optionView = createOptionView(options.get(index), res, textColor);
                        rowLayout.addView(optionView);
                    } else {
                        break;
                    }
                }

                LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                );

                // 不是第一行的话，设置上边距
                if (row > 0) {
                    // Only rows after the first get a top gap, so the block starts flush with the
                    // container.
                    rowLp.topMargin = res.getDimensionPixelSize(R.dimen.space_16dp);
                } else {
                    rowLp.topMargin = 0;
                }
                optionsContainer.addView(rowLayout, rowLp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds one chip, tagged with the option's integer key, which highlightOption and
     * refreshOptionTexts read back as an int. A chip starts selected when its key equals
     * selectedOption at build time.
     */
    private AppCompatTextView createOptionView(Pair<Integer, String> option, Resources res, ColorStateList textColor) {
        if (option == null || res == null || textColor == null) {
            return null;
        }

        AppCompatTextView view = new AppCompatTextView(getContext());
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.dimen_20px));
        view.setPadding(
            res.getDimensionPixelSize(R.dimen.space_8dp),
            res.getDimensionPixelSize(R.dimen.space_12dp),
            res.getDimensionPixelSize(R.dimen.space_8dp),
            res.getDimensionPixelSize(R.dimen.space_12dp)
        );
        view.setTextColor(textColor);

        LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            1f
        );
        itemLp.leftMargin = res.getDimensionPixelSize(R.dimen.space_12dp);
        itemLp.rightMargin = res.getDimensionPixelSize(R.dimen.space_12dp);
        view.setLayoutParams(itemLp);

        view.setBackgroundResource(R.drawable.selector_bg_option_compat);
        view.setText(option.second.toLowerCase());
        if (selectedOption == option.first) {
            view.setSelected(true);
        }
        view.setTag(option.first);
        view.setMaxLines(1);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setTextAppearance(getContext(), R.style.S2);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    v.setSelected(true);
                    // Reads the typed value first if it has not been read yet, so the subclass
                    // gets the value as it stood before the switch.
                    ensureCurrentValue();
                    float originValue = currentValue;
                    // The tag holds the option key, not the chip's position.
                    selectedOption = (int) v.getTag();
                    onOptionSelected(selectedOption, originValue);
                    highlightOption(selectedOption);
                    onValueChanged(inputMode, originValue + "");
                    valueInput.setInputType(getInputTypeFor(selectedOption));
                    // The hooks above may rewrite the text field, whose watcher overwrites
                    // currentValue; this puts the value from before the switch back.
                    currentValue = originValue;
                } catch (Exception e) {}
            }
        });

        return view;
    }

    public void setIntegerRange(NumberPickerView picker, int min, int max) {
        setStepRange(picker, min, max, 1);
    }

    /**
     * Fills the picker with labels min, min+step, … max and sets its value bounds to min/step …
     * max/step. For min 10, max 30, step 5 the labels are "10" to "30" and the picker values run 2
     * to 6. The range is cut to a single slot before the labels are replaced, then widened.
     */
    public void setStepRange(NumberPickerView picker, int min, int max, int step) {
        int size = (max - min) / step + 1;
        String[] values = new String[size];
        for (int i = 0; i < size; i++)
            values[i] = String.valueOf(min + i * step);
        picker.setMinValue(0);
        picker.setMaxValue(0);
        picker.setDisplayedValues(values);
        picker.setMinValue(min / step);
        picker.setMaxValue(max / step);
    }

    /**
     * The picker value is the index into values, from 0 to length − 1.
     */
    public void setValueStrings(NumberPickerView picker, String[] values) {
        picker.setDisplayedValues(values);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
    }

    public void setOnValueSelectedListener(OnValueSelectedListener listener) {
        this.valueListener = listener;
    }

    /**
     * The label belongs with the tenths wheel, so it is hidden or shown together with it.
     */
    public void setFractionVisible(boolean visible) {
        if (visible) {
            tenthsPicker.setVisibility(View.VISIBLE);
            pickerLabel.setVisibility(View.VISIBLE);
            hundredthsPicker.setVisibility(View.VISIBLE);
        } else {
            tenthsPicker.setVisibility(View.GONE);
            pickerLabel.setVisibility(View.GONE);
            hundredthsPicker.setVisibility(View.GONE);
        }
    }

    public void setTenthsVisible(boolean visible) {
        if (visible) {
            tenthsPicker.setVisibility(View.VISIBLE);
            pickerLabel.setVisibility(View.VISIBLE);
        } else {
            tenthsPicker.setVisibility(View.GONE);
            pickerLabel.setVisibility(View.GONE);
        }
    }

    public void setHundredthsVisible(boolean visible) {
        if (visible) {
            hundredthsPicker.setVisibility(View.VISIBLE);
        } else {
            hundredthsPicker.setVisibility(View.GONE);
        }

    }

    public void setPickerValue(NumberPickerView picker, int value) {
        setClampedValue(picker, value, 1);
    }

    /**
     * Divides value by step and clamps to the picker's bounds. With bounds 2–6 and step 5, value
     * 27 gives 5, value 3 gives 0 and is raised to 2, value 40 gives 8 and is lowered to 6.
     */
    public void setClampedValue(NumberPickerView picker, int value, int step) {
        int minVal = picker.getMinValue();
        int maxVal = picker.getMaxValue();

        int adjustedValue = value / step;
        if (adjustedValue < minVal) {
            picker.setValue(minVal);
        } else if (adjustedValue > maxVal) {
            picker.setValue(maxVal);
        } else {
            picker.setValue(adjustedValue);
        }
    }

    /**
     * Inflates the layout, binds views, restores the saved mode and wires all listeners.
     * initPickers runs before the chips are built, so whatever selectedOption it leaves decides
     * which chip starts selected.
     */
    private View createContentView(Context context, String hint, float initialValue, int inputType) {
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_selectvalue, null);
        integerPicker = root.findViewById(R.id.picker);
        tenthsPicker = root.findViewById(R.id.picker2);
        hundredthsPicker = root.findViewById(R.id.picker3);

        unitPicker = root.findViewById(R.id.picker4);
        pickerLabel = root.findViewById(R.id.labelTxt);
        isLocalized = UnitUtils.isMetric(context);

        confirmButton = root.findViewById(R.id.ok_button);
        rangeHint = root.findViewById(R.id.sub_title);

        inputPanel = root.findViewById(R.id.input_panel);
        pickerPanel = root.findViewById(R.id.normal_panel);
        modeToggle = root.findViewById(R.id.clock);
        valueInput = root.findViewById(R.id.amount);
        selectedValueText = root.findViewById(R.id.amount_value);
        optionsContainer = root.findViewById(R.id.option_container);
        hintView = root.findViewById(R.id.hint);
        unitPicker.setContentTextTypeface(Typeface.create(context.getString(R.string.font_regular), Typeface.NORMAL));

        // The inputType argument is passed to getInputTypeFor as an option index, the same way the
        // chosen option is used later.
        valueInput.setInputType(getInputTypeFor(inputType));
        inputMode = BobyTrackerPrefs.getInt(getContext(), StringDecoder.decode("", ""), 0) == 1;
        updateInputPanels();
        updateHintText();
        integerPicker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                // Runs before the stored part is updated, so checkValueBoundary still sees the
                // previous value as integerPart/tenthsPart/hundredthsPart.
                checkValueBoundary();
                integerPart = integerPicker.getValue();
            }
        });
        tenthsPicker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                checkValueBoundary();
                tenthsPart = tenthsPicker.getValue();
            }
        });
        hundredthsPicker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                checkValueBoundary();
                hundredthsPart = hundredthsPicker.getValue();
            }
        });

        unitPicker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                // The unit wheel's value becomes the selected option, so the text field's input
                // type follows the unit.
                selectedOption = unitPicker.getValue();
                onUnitSelected(selectedOption);
                valueInput.setInputType(getInputTypeFor(selectedOption));
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In typing mode the typed text is handed to the subclass first so it can update
                // the parts passed to onConfirm.
                if (inputMode)
                    onValueChanged(true, getInputText());

                onConfirm(integerPart, tenthsPart, hundredthsPart, selectedOption);
                // Dismisses 150 ms later; any exception from dismiss, such as when the fragment is
                // already gone, is only logged.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 150);

            }
        });

        root.findViewById(R.id.row1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        root.findViewById(R.id.dialog_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        initPickers(context, initialValue, inputType);
        buildOptionRows();
        refreshOptionTexts();

        valueInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // For locales LocaleUtils treats as Romance, the text is rewritten by
                    // replaceAll with a pattern and replacement from StringDecoder before parsing;
                    // empty text counts as 0 and unparsable text is only logged.
                    String inputStr = TextUtils.isEmpty(editable) ? "" : editable.toString();
                    if (LocaleUtils.isRomanceLanguage(getContext())) {
                        inputStr = inputStr.replaceAll(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    }
                    currentValue = TextUtils.isEmpty(inputStr) ? 0 : Float.parseFloat(inputStr);
                    updateRangeHint(currentValue);
                    refreshOptionTexts();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        modeToggle.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                try {
                    // Flips the mode and saves it as 1 or 0, then tells the subclass about the
                    // text using the old mode (!inputMode) so it can carry the value across.
                    inputMode = !inputMode;
                    BobyTrackerPrefs.putInt(getContext(), StringDecoder.decode("", ""), inputMode ? 1 : 0);
                    onValueChanged(!inputMode, getInputText());
                    updateHintText();
                    if (inputMode) {
                        // Entering typing mode validates the current text at once; empty text
                        // makes parseFloat throw, which the catch below only logs.
                        updateRangeHint(Float.parseFloat(valueInput.getText().toString()));
                        highlightOption(selectedOption);
                    } else {
                        // Picker values are not range-checked here, so confirm is re-enabled and
                        // the warning hidden.
                        confirmButton.setEnabled(true);
                        rangeHint.setVisibility(View.INVISIBLE);
                    }
                    updateInputPanels();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return root;
    }

    /**
     * Only in typing mode: recomputes each chip label from the typed value through
     * formatOptionText, touches only labels that changed, and copies the selected option's new
     * label into selectedValueText.
     */
    private void refreshOptionTexts() {
        try {
            if (!inputMode) {
                return;
            }
            float inputValue = TextUtils.isEmpty(getInputText()) ? 0 : Float.parseFloat(getInputText());
            for (int r = 0; r < optionsContainer.getChildCount(); r++) {
                ViewGroup row = (ViewGroup) optionsContainer.getChildAt(r);
                for (int i = 0; i < row.getChildCount(); i++) {
                    View child = row.getChildAt(i);
                    int optionIndex = (int) child.getTag();
                    if (child instanceof TextView) {
                        TextView tv = (TextView) child;
                        String text = formatOptionText(optionIndex, inputValue);

                        if (!TextUtils.equals(tv.getText().toString(), text)) {
                            tv.setText(text);
                            if (optionIndex == selectedOption) {
                                selectedValueText.setText(text);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateHintText() {
        if (inputMode)
            hintView.setText(!TextUtils.isEmpty(altHintText) ? altHintText : "");
        else
            hintView.setText(!TextUtils.isEmpty(hintText) ? hintText : "");
    }

    /**
     * Only in typing mode and only when getRange returns exactly two bounds: outside them it shows
     * a warning and disables confirm, inside it hides the warning and enables confirm. A bound
     * with no tenths is shown as an integer, so 2.0 prints "2" while 2.5 prints "2.5".
     */
    private void updateRangeHint(float currentValue) {
        if (!inputMode)
            return;
        float[] range = getRange(selectedOption);
        if (range != null && range.length == 2) {
            if (currentValue < range[0] || currentValue > range[1]) {
                rangeHint.setText(getString(R.string.input_out_of_range_tips, StringDecoder.decode("", "") + (range[0] * 10 % 10 == 0 ? String.valueOf((int) range[0]) : String.valueOf(range[0])) + "" + StringDecoder.decode("", "") + (range[1] * 10 % 10 == 0 ? String.valueOf((int) range[1]) : String.valueOf(range[1])) + StringDecoder.decode("", "")));
                rangeHint.setVisibility(View.VISIBLE);
                confirmButton.setEnabled(false);

            } else {
                confirmButton.setEnabled(true);
                rangeHint.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * Marks selected exactly the chip whose tag equals selectedIndex and clears all others.
     */
    private void highlightOption(int selectedIndex) {
        for (int r = 0; r < optionsContainer.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) optionsContainer.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                View child = row.getChildAt(i);
                int optionIndex = (int) child.getTag();
                child.setSelected(optionIndex == selectedIndex);
            }
        }
    }


    /**
     * Combines the wheels as integer + tenths/10 + hundredths/100 and calls onRangeStateChanged
     * only when the value crosses 1.0. With integer 1 and tenths 0 (1.0), moving tenths to 2 gives
     * 1.2, so it fires with true; moving from 1.2 to 1.1 does not fire.
     */
    private void checkValueBoundary() {
        double prevVal = integerPart + tenthsPart / 10.0f + hundredthsPart / 100.0f;
        double currVal = integerPicker.getValue() + tenthsPicker.getValue() / 10.0f + hundredthsPicker.getValue() / 100.0f;

        if ((prevVal > 1.0 && currVal <= 1.0) || (prevVal <= 1.0 && currVal > 1.0)) {
            onRangeStateChanged(selectedOption, currVal > 1.0);
        }

    }

    private void dismissKeyboard() {
        if (inputMode) {
            valueInput.clearFocus();
            ViewUtils.hideKeyboard(getContext(), valueInput);
            ViewUtils.hideKeyboardFromActivity(getActivity());
        }
    }

    /**
     * Swaps the visible panel and the toggle icon. The focus and keyboard are requested after 500
     * ms, and skipped if the dialog was paused meanwhile; the cursor is put at the end of the
     * text.
     */
    protected void updateInputPanels() {
        if (inputMode) {
            inputPanel.setVisibility(View.VISIBLE);
            pickerPanel.setVisibility(View.GONE);
            modeToggle.setImageResource(R.drawable.icon_keyboard_btn);
            inputPanel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!resumed)
                            return;
                        valueInput.setFocusable(true);
                        valueInput.setFocusableInTouchMode(true);
                        valueInput.requestFocus();
                        int inputLength = valueInput.getText() != null ? valueInput.getText().length() : 0;
                        valueInput.setSelection(inputLength);
                        ViewUtils.showKeyboard(getContext(), valueInput);
                    } catch (Exception e) {
                    }
                }
            }, 500);
        } else {
            inputPanel.setVisibility(View.GONE);
            pickerPanel.setVisibility(View.VISIBLE);
            modeToggle.setImageResource(R.drawable.icon_btn);
            valueInput.clearFocus();
            ViewUtils.hideKeyboard(getContext(), valueInput);
            ViewUtils.hideKeyboardFromActivity(getActivity());
        }
    }


    /**
     * Any parse failure is logged and currentValue stays -1.
     */
    private void ensureCurrentValue() {
        try {
            if (currentValue == -1) {
                currentValue = Float.parseFloat(getInputText());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the arguments before show, because onCreateDialog reads these fields when it builds
     * the view.
     */
    public SelectValueDialog showDialog(FragmentManager fm, String hintText, String altHintText, float initialValue, int inputType) {
        this.hintText = hintText;
        this.initialValue = initialValue;
        this.inputType = inputType;
        this.altHintText = altHintText;
        show(fm, getDialogTag());
        return this;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // The dimension is looked up but its result is not used.
        getResources().getDimensionPixelSize(R.dimen.dimen_1302px);
        Window window = getDialog().getWindow();
        // Full-width, content-height window pinned to the bottom of the screen.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
    }

    @Override
    public void onPause() {
        // Cleared before hiding the keyboard so a pending focus task in updateInputPanels does
        // nothing.
        resumed = false;
        dismissKeyboard();
        super.onPause();
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.BottomSheetDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Builds the content from the fields set in showDialog.
        dialog.setContentView(createContentView(getActivity(), hintText, initialValue, inputType));
        return dialog;
    }

    /**
     * Returns the StringDecoder default when there is no field or text; otherwise the text, with
     * the same locale rewrite as the text watcher so callers can parse it.
     */
    protected String getInputText() {
        if (valueInput == null || valueInput.getText() == null)
            return StringDecoder.decode("", "");
        String inputStr = TextUtils.isEmpty(valueInput.getText().toString()) ? "" : valueInput.getText().toString();
        if (LocaleUtils.isRomanceLanguage(getContext()))
            inputStr = inputStr.replaceAll(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        return inputStr;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        // Passes the host activity to IntegrityGuard and AntiTamper before setting its keyboard
        // mode.
        IntegrityGuard.verifySignature(activity);
        AntiTamper.verify(activity);
        // Keeps the soft keyboard hidden for the host window; typing mode raises it explicitly
        // through ViewUtils.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
