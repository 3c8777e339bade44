/*
 * A bottom-anchored dialog base class that lets the user pick a number either on up to three
 * NumberPickerView wheels or by typing it, with subclasses supplying picker setup, parsing, range
 * and result handling. createContentView binds the views, restores the last chosen mode from
 * prefs, and wires the listeners. Wheel moves are copied into the selected* fields, and typed text
 * is range-checked on every edit to enable or disable confirm. Callers must use showDialog so the
 * hints and initial value are set before onCreateDialog builds the content. isShowingState, set in
 * onResume and cleared in onPause, stops the delayed keyboard popup after the dialog is paused.
 */
package simple.babytracker.newbornfeeding.babycare.dialog.selectvalue;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import app.base.SafeClickListener;
import app.prefs.BobyTrackerPrefs;
import app.text.StringDecoder;

import simple.babytracker.newbornfeeding.babycare.R;

import app.util.LocaleUtils;
import app.util.UnitUtils;
import app.util.ViewUtils;

/**
 * Subclasses implement the abstract hooks; the fields below are shared between this base class and
 * them.
 */
public abstract class SelectValueDialog2 extends DialogFragment {
    // Тексты
    public String textHint;
    /**
     * Label shown in input mode; textHint is the label for picker mode (see updateLabel).
     */
    public String inputHint;
    /**
     * Set only by showDialog and read once when onCreateDialog builds the content.
     */
    private float initialValue;

    // Текущие значения пикеров
    public int selectedInteger = 0;
    /**
     * These hold raw picker values, not displayed labels; with a step above 1 the value is an
     * index, as setupPickerRange shows.
     */
    public int selectedDecimal = 0;
    public int selectedThird = 0;

    // Система измерения
    public boolean useMetric = true;

    /**
     * True only between onResume and onPause; the delayed focus runnable in toggleInputMode checks
     * it.
     */
    private boolean isShowingState;

    // ===== View refs =====
    public NumberPickerView integerPicker;
    public NumberPickerView decimalPicker;
    public NumberPickerView thirdPicker;
    public TextView titleView;
    public TextView subtitleView;
    public TextView unitView;
    public TextView labelView;     // заголовок для режима ввода
    public TextView rangeHintView; // текст ошибки (выход за границы)
    public TextView inputHintView;

    /**
     * Enabled or disabled by updateRangeHint while typing, and re-enabled when switching back to
     * pickers.
     */
    private View confirmButton;


    // ===== Поля для режима ввода =====
    private View inputPanel;        // LL_InputMode
    private View pickerPanel;       // LL_PickerMode
    private ImageView modeToggle;    // BTN_Toggle
    protected EditText inputField;      // ET_Value
    /**
     * Restored from prefs in createContentView and flipped and persisted by the mode toggle.
     */
    protected boolean inputMode;

    /**
     * Invoked from onDestroyView rather than from the dialog itself, always with a null argument.
     */
    private DialogInterface.OnDismissListener dismissListener;
    public OnValueSelectedListener valueListener;

    /**
     * Returns early unless getValueRange gives exactly two elements {min, max}. Whole bounds print
     * without decimals: min 2.0 gives (20 % 10 == 0) "2", while 0.5 gives 5, so it prints "0.5".
     * Out of range also disables confirm.
     */
    private void updateRangeHint(float currentValue) {
        float[] range = getValueRange();
        if (range == null || range.length != 2) return;

        float min = range[0];
        float max = range[1];

        boolean isOutside = currentValue < min || currentValue > max;

        if (isOutside) {
            rangeHintView.setText(getString(R.string.ge_91, StringDecoder.decode("", "") + ((min * 10)%10 == 0 ? ((int) min)+"" : min)+"" + StringDecoder.decode("", "") + ((max * 10)%10 == 0 ? ((int) max)+"" : max)+"" + StringDecoder.decode("", "")));
            rangeHintView.setVisibility(View.VISIBLE);
            confirmButton.setEnabled(false);
        } else {
            confirmButton.setEnabled(true);
            rangeHintView.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Receives the chosen value as a float.
     */
    public interface OnValueSelectedListener {
        void onValueSelected(float value);
    }

    protected void setThirdPickerVisible(boolean visible) {
        thirdPicker.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Binds every view first, then sets the mode, pickers and label; toggleInputMode and
     * updateLabel read the bound views, so this order must hold.
     */
    private View createContentView(Context context, String text, float initialValue) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_select_value_dialog, null);

        integerPicker = view.findViewById(R.id.integerPicker);
        decimalPicker = view.findViewById(R.id.decimalPicker);
        thirdPicker = view.findViewById(R.id.thirdPicker);
        titleView = view.findViewById(R.id.title);
        subtitleView = view.findViewById(R.id.subtitle);
        unitView = view.findViewById(R.id.unit);
        useMetric = UnitUtils.isMetric(context);

        // Инициализация для режима ввода
        confirmButton = view.findViewById(R.id.BTN_Confirm);
        rangeHintView = view.findViewById(R.id.G_RangeHint);
        inputPanel = view.findViewById(R.id.LL_InputMode);
        pickerPanel = view.findViewById(R.id.LL_PickerMode);
        modeToggle = view.findViewById(R.id.BTN_Toggle);
        inputField = view.findViewById(R.id.ET_Value);
        inputHintView = view.findViewById(R.id.ET_Value_HINT);
        labelView = view.findViewById(R.id.G_Label);

        inputField.setInputType(getInputType());

        // A stored 1 means the user last used typing mode; any other value, including the default
        // 0, opens the pickers.
        int rule = BobyTrackerPrefs.getInt(getContext(), StringDecoder.decode("", ""), 0);

        inputMode = rule == 1;

        toggleInputMode();

        initPickers(context, initialValue);

        updateLabel();

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subclasses learn the active mode first, so onPickerValuesConfirmed can choose
                // between typed text and wheel values.
                onInputModeChanged(inputMode);
                onPickerValuesConfirmed(selectedInteger, selectedDecimal, selectedThird);
                // Dismisses after 150 ms; an exception from dismiss is caught and printed, not
                // thrown.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dismiss();
                        } catch (Exception i) {
                            i.printStackTrace();
                        }
                    }
                }, 150l);
            }
        });

        view.findViewById(R.id.IB_Close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        // A tap on the empty area above the content closes the dialog, as the close button does.
        view.findViewById(R.id.EmptyTop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Each wheel listener copies the picker value into its field, so the confirm click reads
        // the last positions.
        integerPicker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                selectedInteger = integerPicker.getValue();
            }
        });

        decimalPicker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                selectedDecimal = decimalPicker.getValue();
            }
        });

        thirdPicker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                selectedThird = thirdPicker.getValue();
            }
        });


        inputField.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {

                    // Empty text counts as 0, so clearing the field runs the range check against
                    // 0.
                    String inputText = TextUtils.isEmpty(s) ? "" : s.toString();

                    if(LocaleUtils.isRomanceLanguage(getContext())){
                      inputText = inputText.replaceAll(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    }

                    float currentValue;

                    if (TextUtils.isEmpty(inputText)) {
                        currentValue = 0;
                    }else{
                        // Unparsable text throws here; the catch prints it and leaves the hint and
                        // button as they were.
                        currentValue = Float.parseFloat(inputText);
                    }

                    updateRangeHint(currentValue);
                }catch (Exception i){
                    i.printStackTrace();
                }
            }
        });

        // Переключатель режимов
        modeToggle.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                inputMode = !inputMode;

                // Saves the new mode so the next dialog opens in it.
                BobyTrackerPrefs.putInt(getContext(), StringDecoder.decode("", ""), inputMode ? 1 : 0);

                // Passes the mode being left, the opposite of the confirm click, which passes the
                // current one.
                onInputModeChanged(!inputMode);

                updateLabel();


                // Entering typing mode rechecks the subclass-parsed value at once; going back to
                // pickers clears any error and enables confirm.
                if(inputMode){
                    updateRangeHint(parseInputValue(true));
                }else{
                    confirmButton.setEnabled(true);
                    rangeHintView.setVisibility(View.INVISIBLE);
                }


                toggleInputMode();

            }
        });

        return view;
    }

    public void setupPicker(NumberPickerView picker, int min, int max) {
        setupPickerRange(picker, min, max, 1);
    }

    /**
     * Labels are min, min+step, …, max and values run from min/step to max/step. Example: min 10,
     * max 30, step 5 gives count 5, labels 10–30, values 2–6, so value 4 shows "20".
     */
    public void setupPickerRange(NumberPickerView picker, int min, int max, int step) {
        int count = (max - min) / step + 1;
        String[] displayed = new String[count];
        for (int i = 0; i < count; i++) displayed[i] = String.valueOf(min + i * step);

        // Collapses the range to one item before swapping the labels, so the old range never spans
        // more items than the new label array.
        picker.setMinValue(0);
        picker.setMaxValue(0);
        picker.setDisplayedValues(displayed);
        picker.setMinValue(min / step);
        picker.setMaxValue(max / step);
    }

    public void setPickerValue(NumberPickerView picker, int value) {
        setPickerValueWithStep(picker, value, 1);
    }

    /**
     * Maps a real number to a picker value by integer division and clamps it to the range. With
     * step 5, value 22 gives 4 (label 20), and a value below the range snaps to the minimum.
     */
    public void setPickerValueWithStep(NumberPickerView picker, int value, int step) {
        int minVal = picker.getMinValue();
        int maxVal = picker.getMaxValue();
        int index = value / step;
        if (index < minVal) picker.setValue(minVal);
        else if (index > maxVal) picker.setValue(maxVal);
        else picker.setValue(index);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Touches outside and back presses cancel, and the content comes from the fields set by
        // showDialog.
        Dialog dialog = new Dialog(getActivity(), R.style.FixedColorBottomSheetDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(createContentView(getActivity(), textHint, initialValue));
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        isShowingState = true;

        // Sizes the window each resume to full width and a fixed height, anchored to the bottom.
        int height = getResources().getDimensionPixelSize(R.dimen.dialog_height);
        android.view.Window window = requireDialog().getWindow();
        window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, height);
        window.setGravity(Gravity.BOTTOM);
    }


    /**
     * Empty text falls back to a decoded default, then gets the same locale-based replacement as
     * the text watcher.
     */
    protected String getInputText() {


        String inputText = TextUtils.isEmpty(inputField.getText().toString()) ? StringDecoder.decode("", "") : inputField.getText().toString();

        if(LocaleUtils.isRomanceLanguage(getContext())){
            return inputText.replaceAll(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }

        return inputText;
    }

    // --- Абстрактные методы ---
    public abstract void initPickers(Context context, float initialValue);
    /**
     * Gets the raw picker values, even in typing mode; subclasses read getInputText when
     * onInputModeChanged reported typing mode.
     */
    public abstract void onPickerValuesConfirmed(int integer, int decimal, int third);
    public abstract String getDialogTag();

    public abstract int getInputType();
    /**
     * Called with true when switching into typing mode to feed the range check.
     */
    public abstract float parseInputValue(boolean fromInput);
    public abstract void onInputModeChanged(boolean inputMode);
    /**
     * Must return {min, max}; any other shape turns off range checking.
     */
    public abstract float[] getValueRange();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Listeners get null in place of a DialogInterface.
        if (dismissListener != null) dismissListener.onDismiss(null);
    }

    /**
     * Only typing mode can have the keyboard up, so picker mode skips this.
     */
    private void hideKeyboard() {

        // Скрываем если в режиме ввода
        if (inputMode) {

            inputField.clearFocus();
            ViewUtils.hideKeyboard(getContext(), inputField);
            ViewUtils.hideKeyboardFromActivity(getActivity());
        }
    }
    @Override
    public void onPause() {
        // Cleared before the keyboard is hidden, so a pending focus runnable that fires later does
        // not reopen it.
        isShowingState = false;
        hideKeyboard();

        super.onPause();
    }

    // Метод переключения режимов
    protected void toggleInputMode() {
        if (inputMode) {
            inputPanel.setVisibility(View.VISIBLE);
            pickerPanel.setVisibility(View.GONE);
            modeToggle.setImageResource(R.drawable.ic_hash);

            // Waits 500 ms before focusing and showing the keyboard, then returns if paused;
            // errors in this step are ignored.
            inputPanel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if(!isShowingState)return;
                        inputField.setFocusable(true);
                        inputField.setFocusableInTouchMode(true);
                        inputField.requestFocus();
                        int textLength = inputField.getText() != null ? inputField.getText().length() : 0;
                        // Puts the cursor after any existing text.
                        inputField.setSelection(textLength);

                        ViewUtils.showKeyboard(getContext(), inputField);

                    }catch (Exception i){
                    }
                }
            }, 500l);

        } else {

            inputPanel.setVisibility(View.GONE);
            pickerPanel.setVisibility(View.VISIBLE);
            modeToggle.setImageResource(R.drawable.ic_text);
            inputField.clearFocus();
            ViewUtils.hideKeyboard(getContext(), inputField);
            ViewUtils.hideKeyboardFromActivity(getActivity());


        }
    }

    /**
     * A null or empty hint shows an empty label.
     */
    protected void updateLabel() {
        if (inputMode) {
            labelView.setText(!TextUtils.isEmpty(inputHint) ? inputHint : "");
        } else {
            labelView.setText(!TextUtils.isEmpty(textHint) ? textHint : "");
        }
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public void setValueListener(OnValueSelectedListener listener) {
        this.valueListener = listener;
    }

    /**
     * Fields are set before show because onCreateDialog reads them; a failing show is printed and
     * the instance is still returned.
     */
    public SelectValueDialog2 showDialog(FragmentManager fragmentManager, String textHint, String inputHint, float initialValue) {
        this.textHint = textHint;
        this.initialValue = initialValue;
        this.inputHint = inputHint;
        try {
            show(fragmentManager, getDialogTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Changes the host activity's window, so the keyboard stays hidden there until something
        // shows it explicitly.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );
    }


}
