/*
 * Dialog that lets the user choose a feeding amount in one of four units. The value is split
 * across an integer picker, tenths and hundredths pickers and a text input, and these are kept in
 * sync with each other. initPickers sets up the pickers and hands the starting value to
 * applyValue, which rounds the value for the selected unit, fills the text and the pickers and
 * clamps the integer part to that unit's maximum. Edits flow back through onValueChanged and
 * onUnitSelected, which use computeValue and applyValue, and onConfirm passes the combined value
 * and unit index to the listener. The integerPart, tenthsPart, hundredthsPart and selectedOption
 * fields hold the current state between these calls.
 */
package simple.babytracker.newbornfeeding.babycare.dialog.selectvalue;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.EditText;

import feeding.FeedingUnits;
import app.text.StringDecoder;
import app.util.AppUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class FeedValueSelector extends SelectValueDialog {
    /**
     * Integer units are rounded half-up (rounding mode 4) to a whole number, so 2.5 becomes 3, and
     * the fraction pickers are hidden and zeroed. Other units are rounded half-up to two decimals,
     * so 3.456 becomes 3.46, and the tenths and hundredths parts are derived from that rounded
     * value through AppUtils.
     */
    private void applyValue(float value, int option) {
        int unitOption = FeedingUnits.INSTANCE.toUnit(option);
        if (FeedingUnits.INSTANCE.isIntegerUnit(unitOption)) {
            value = new BigDecimal(value).setScale(0, 4).floatValue();
            setFractionVisible(false);
            setInputText("" + ((int) value));
            this.tenthsPart = 0;
            this.hundredthsPart = 0;
        } else {
            value = new BigDecimal(value).setScale(2, 4).floatValue();
            setFractionVisible(true);
            this.tenthsPart = AppUtils.computeCheckDigit(value);
            this.hundredthsPart = AppUtils.computeCheckDigitAlt(value);
            setInputText("" + value);
        }
        // The integer part is taken after rounding, so 3.46 gives 3 while the fraction digits come
        // from the parts set above.
        this.integerPart = (int) value;
        // Upper bound of the integer picker depends on the unit
        switch (unitOption) {
            case 5000:
            case 5002:
                setIntegerRange(this.integerPicker, 0, 500);
                if (this.integerPart > 500) {
                    this.integerPart = 500;
                    break;
                }
                break;
            case 5001:
                setIntegerRange(this.integerPicker, 0, 16);
                if (this.integerPart > 16) {
                    this.integerPart = 16;
                    break;
                }
                break;
            default:
                setIntegerRange(this.integerPicker, 0, 100);
                if (this.integerPart > 100) {
                    this.integerPart = 100;
                    break;
                }
                break;
        }
        // The pickers are set only after the ranges are in place, so the integer value lands
        // inside the new bounds.
        setPickerValue(this.tenthsPicker, this.tenthsPart);
        setPickerValue(this.hundredthsPicker, this.hundredthsPart);
        this.pickerLabel.setText(StringDecoder.decode("", ""));
        setPickerValue(this.integerPicker, this.integerPart);
    }

    // Combines the integer, tenths and hundredths picker values into one number
    private float computeValue(int integerValue, int tenthsValue, int hundredthsValue, int unitIndex) {
        int unitOption = FeedingUnits.INSTANCE.toUnit(unitIndex);
        // For example 3, 4 and 5 sum to 3.45. For integer units that sum is passed through
        // AppUtils.roundToInt instead of being returned as is.
        if (FeedingUnits.INSTANCE.isIntegerUnit(unitOption)) {
            return AppUtils.roundToInt(integerValue + tenthsValue / 10.0f + hundredthsValue / 100.0f);
        }
        return integerValue + tenthsValue / 10.0f + hundredthsValue / 100.0f;
    }

    /**
     * Empty or null text becomes an empty string, and the cursor is moved to the end so further
     * typing appends.
     */
    private void setInputText(String text) {
        this.valueInput.setText(TextUtils.isEmpty(text) ? "" : text);
        EditText editText = this.valueInput;
        editText.setSelection(editText.getText().length());
    }

    @Override
    public void initPickers(Context context, float value, int option) {
        setValueStrings(this.unitPicker, FeedingUnits.INSTANCE.getUnitLabels(context));
        setIntegerRange(this.tenthsPicker, 0, 9);
        setIntegerRange(this.hundredthsPicker, 0, 9);
        this.selectedOption = option;
        onOptionSelected(option, value);
        applyValue(value, this.selectedOption);
    }

    @Override
    public List<Pair<Integer, String>> getOptions() {
        // Builds one entry for each of units 5000 to 5003, pairing the unit's option id with its
        // display name, in that fixed order.
        List<Pair<Integer, String>> options = new ArrayList<>();
        Pair pair = new Pair(FeedingUnits.INSTANCE.getOptionId(5000), getString(FeedingUnits.INSTANCE.getNameRes(5000)));
        Pair pair2 = new Pair(FeedingUnits.INSTANCE.getOptionId(5001), getString(FeedingUnits.INSTANCE.getNameRes(5001)));
        Pair pair3 = new Pair(FeedingUnits.INSTANCE.getOptionId(5002), getString(FeedingUnits.INSTANCE.getNameRes(5002)));
        Pair pair4 = new Pair(FeedingUnits.INSTANCE.getOptionId(5003), getString(FeedingUnits.INSTANCE.getNameRes(5003)));
        options.add(pair);
        options.add(pair2);
        options.add(pair3);
        options.add(pair4);
        return options;
    }

    @Override
    public void onConfirm(int integerValue, int tenthsValue, int hundredthsValue, int unitIndex) {
        // The value is recomputed from the three picker parts with the confirmed unit index. With
        // no listener set, confirming does nothing.
        OnValueSelectedListener onValueSelectedListener = this.valueListener;
        if (onValueSelectedListener != null) {
            onValueSelectedListener.onValueSelected(computeValue(integerValue, tenthsValue, hundredthsValue, unitIndex), unitIndex);
        }
    }

    @Override
    public void onOptionSelected(int option, float value) {
        setPickerValue(this.unitPicker, option);
        this.selectedValueText.setText(FeedingUnits.INSTANCE.getValueRes(FeedingUnits.INSTANCE.toUnit(option), value));
    }

    @Override
    public void onRangeStateChanged(int type, boolean outOfRange) {
    }

    @Override
    public void onValueChanged(boolean isInputMode, String text) {
        try {
            float value = 0.0f;
            int unit;
            if (isInputMode) {
                if (!TextUtils.isEmpty(text)) {
                    value = Float.parseFloat(text);
                }
                applyValue(value, this.selectedOption);
                setPickerValue(this.unitPicker, this.selectedOption);
                return;
            }
            unit = FeedingUnits.INSTANCE.toUnit(this.selectedOption);
            value = computeValue(this.integerPart, this.tenthsPart, this.hundredthsPart, this.selectedOption);
            if (FeedingUnits.INSTANCE.isIntegerUnit(unit)) {
                setInputText("" + ((int) value));
                return;
            }
            setInputText("" + new BigDecimal(value).setScale(2, 4).floatValue());
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onUnitSelected(int unitIndex) {
        applyValue(computeValue(this.integerPart, this.tenthsPart, this.hundredthsPart, unitIndex), unitIndex);
        this.selectedValueText.setText(FeedingUnits.INSTANCE.getNameRes(FeedingUnits.INSTANCE.toUnit(unitIndex)));
    }

    @Override
    public int getInputTypeFor(int option) {
        return FeedingUnits.INSTANCE.isIntegerUnit(FeedingUnits.INSTANCE.toUnit(option)) ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Context context = getContext();
    }

    @Override
    public String getDialogTag() {
        return StringDecoder.decode("", "");
    }

    @Override
    public float[] getRange(int option) {
        int unitOption = FeedingUnits.INSTANCE.toUnit(option);
        int maxValue = (unitOption == 5000
                || unitOption == 5002) ? 500 : unitOption == 5001 ? 16 : 100;
        return FeedingUnits.INSTANCE.isIntegerUnit(unitOption) ? new float[]{0.0f, maxValue} : new float[]{0.0f, maxValue + 0.99f};
    }

    @Override
    public String formatOptionText(int option, float value) {
        return getString(FeedingUnits.INSTANCE.getValueRes(FeedingUnits.INSTANCE.toUnit(option), value));
    }
}
