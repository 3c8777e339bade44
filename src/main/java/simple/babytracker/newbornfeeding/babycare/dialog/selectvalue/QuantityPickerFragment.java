/*
 * Lets the user pick an amount together with one of five unit options built from type codes
 * 4000–4004 through QuantityTypes. Each option's type decides whether the amount is whole, has one
 * decimal or two, and caps the integer part at 100 for 4000, 4003 and 4004, at 16 for 4001, and at
 * 500 otherwise. applyValue rounds an amount for the type, shows or hides the fraction pickers,
 * writes the text input and stores integerPart, tenthsPart and hundredthsPart. computeValue
 * recombines those fields on confirm, on a unit change and when the text must follow the pickers.
 * onRangeStateChanged swaps the unit picker labels depending on whether the amount exceeds 1.
 */
package simple.babytracker.newbornfeeding.babycare.dialog.selectvalue;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Pair;

import quantity.QuantityTypes;
import app.text.StringDecoder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;

public class QuantityPickerFragment extends SelectValueDialog {

    private void applyValue(float amount,  int optionKey) {
        QuantityTypes quantityTypes = QuantityTypes.INSTANCE;
        int typeKey = quantityTypes.toTypeCode(optionKey);
        float roundedValue;
        if (quantityTypes.isInteger(typeKey)) {
            // Building the BigDecimal from the float's string avoids its binary expansion, so 2.5
            // rounds to 3 as written.
            roundedValue = new BigDecimal(amount + "").setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
            // Fraction pickers are hidden and both fraction fields zeroed so computeValue does not
            // pick up digits from a previous decimal type.
            setFractionVisible(false);
            setInputText(((int) roundedValue) + "");
            tenthsPart = 0;
            hundredthsPart = 0;
        } else {
            setTenthsVisible(true);
            if (quantityTypes.isTwoDecimal(typeKey)) {
                setHundredthsVisible(true);
                roundedValue = new BigDecimal(amount + "").setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                // Both digits are derived from the value already rounded to two places.
                tenthsPart = AppUtils.computeCheckDigit(roundedValue);
                hundredthsPart = AppUtils.computeCheckDigitAlt(roundedValue);
                setPickerValue(hundredthsPicker, hundredthsPart);
                // Rebuilds the amount from its parts and rounds again to two places to drop float
                // noise before display.
                BigDecimal bigDecimal = new BigDecimal((int) roundedValue + (tenthsPart / 10f) + (hundredthsPart / 100f));
                bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
                setInputText(bigDecimal.floatValue() + "");
            } else {
                roundedValue = new BigDecimal(amount + "").setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                tenthsPart = AppUtils.computeCheckDigit(roundedValue);
                setHundredthsVisible(false);
                hundredthsPart = 0;
                // e.g. 2.34 on a one-decimal type becomes 2.3 in the text.
                setInputText(((int) roundedValue + (tenthsPart / 10f)) + "");
            }
        }
        // Only integerPart is clamped below; the text written above keeps the unclamped amount.
        // These caps must match getRange.
        integerPart = (int) roundedValue;
        if (typeKey == 4000 || typeKey == 4003 || typeKey == 4004) {
            setIntegerRange(integerPicker, 0, 100);
            if (integerPart > 100) {
                integerPart = 100;
            }
        } else if (typeKey == 4001) {
            setIntegerRange(integerPicker, 0, 16);
            if (integerPart > 16) {
                integerPart = 16;
            }
        } else {
            setIntegerRange(integerPicker, 0, 500);
            if (integerPart > 500) {
                integerPart = 500;
            }
        }
        // Tenths are set before the integer picker; the hundredths picker was already set in the
        // two-decimal branch.
        setPickerValue(tenthsPicker, tenthsPart);
        this.pickerLabel.setText(StringDecoder.decode("", ""));
        setPickerValue(integerPicker, integerPart);
    }

    private void updateErrorState() {
        // The amount is rebuilt from the stored parts, e.g. 0, 5, 0 gives 0.5, so the over-1 state
        // is false.
        float v = integerPart + (tenthsPart / 10f) + (hundredthsPart / 100f);
        onRangeStateChanged(selectedOption, v > 1);
    }

    /**
     * Whole types pass the full sum through roundToInt; decimal types add only the digits their
     * type allows, e.g. 3, 2, 5 gives 3.2 on a one-decimal type and 3.25 on a two-decimal type.
     */
    private float computeValue(int integerPart, int tenthsPart, int hundredthsPart,
                                                    int optionKey) {
        float finalInte = integerPart;
        QuantityTypes quantityTypes = QuantityTypes.INSTANCE;
        int typeKey = quantityTypes.toTypeCode(optionKey);
        if (!quantityTypes.isInteger(typeKey)) {
            float finalTentePart = finalInte + (tenthsPart / 10f);
            if (quantityTypes.isTwoDecimal(typeKey)) {
                return finalTentePart + (hundredthsPart / 100f);
            }
            return finalTentePart;
        }
        return AppUtils.roundToInt(finalInte + (tenthsPart / 10f) + (hundredthsPart / 100f));
    }

    private void setInputText(String text) {
        valueInput.setText(TextUtils.isEmpty(text) ? "" : text);
        // Moves the cursor to the end so further typing appends.
        valueInput.setSelection(valueInput.getText().length());
    }

    @Override
    public void initPickers(Context context, float initAmount, int initOptionKey) {
        // Default unit labels and fraction picker ranges are set first; selectedOption must be
        // stored before applyValue, which is passed that field.
        setValueStrings(unitPicker, QuantityTypes.INSTANCE.getDefaultUnits(context));
        setIntegerRange(tenthsPicker, 0, 9);
        setIntegerRange(hundredthsPicker, 0, 9);
        selectedOption = initOptionKey;
        onOptionSelected(initOptionKey, initAmount);
        applyValue(initAmount,  selectedOption);
    }

    @Override
    public List<Pair<Integer, String>> getOptions() {
        // Order here is the display order of the unit options: 4000, 4001, 4002, 4003, 4004.
        List<Pair<Integer, String>> options = new ArrayList<>();
        Pair<Integer, String> opt0 = new Pair<>(QuantityTypes.INSTANCE.getOptionKey(4000), getString(QuantityTypes.INSTANCE.getOptionLabelRes(4000)));
        Pair<Integer, String> opt1 = new Pair<>(QuantityTypes.INSTANCE.getOptionKey(4001), getString(QuantityTypes.INSTANCE.getOptionLabelRes(4001)));
        Pair<Integer, String> opt2 = new Pair<>(QuantityTypes.INSTANCE.getOptionKey(4002), getString(QuantityTypes.INSTANCE.getOptionLabelRes(4002)));
        Pair<Integer, String> opt3 = new Pair<>(QuantityTypes.INSTANCE.getOptionKey(4003), getString(QuantityTypes.INSTANCE.getOptionLabelRes(4003)));
        Pair<Integer, String> opt4 = new Pair<>(QuantityTypes.INSTANCE.getOptionKey(4004), getString(QuantityTypes.INSTANCE.getOptionLabelRes(4004)));
        options.add(opt0);
        options.add(opt1);
        options.add(opt2);
        options.add(opt3);
        options.add(opt4);
        return options;
    }

    @Override
    public void onConfirm(int integerPart, int tenthsPart, int hundredthsPart,
                          int optionKey) {
        if (valueListener != null) {
            // The listener gets the recombined amount and the option key it was computed for.
            valueListener.onValueSelected(computeValue(integerPart, tenthsPart, hundredthsPart, optionKey),
                    optionKey);
        }
    }

    @Override
    public void onOptionSelected(int optionKey, float amount) {
        setPickerValue(unitPicker, optionKey);
        selectedValueText.setText(QuantityTypes.INSTANCE.getValueLabelRes(QuantityTypes.INSTANCE.toTypeCode(optionKey), amount));
    }

    @Override
    public void onRangeStateChanged(int optionKey, boolean isOverRange) {
        // Returns early when the fragment has no context, since the label lookups below need one.
        Context context = getContext();
        if (context == null) {
            return;
        }
        QuantityTypes quantityTypes = QuantityTypes.INSTANCE;
        int typeKey = quantityTypes.toTypeCode(optionKey);
        if (quantityTypes.hasUnitLabel(typeKey)) {
            // Only types with unit labels swap them; after the swap the option is reselected so
            // the picker keeps its position.
            setValueStrings(unitPicker, isOverRange ? QuantityTypes.INSTANCE.getUnitLabels(context, typeKey): QuantityTypes.INSTANCE.getDefaultUnits(context));
            setPickerValue(unitPicker, optionKey);
        }
    }

    @Override
    public void onValueChanged(boolean fromPicker, String rawInput) {
        try {
            if (fromPicker) {
                // When fromPicker is true, rawInput is parsed (empty counts as 0) and pushed into
                // the pickers and labels; a parse failure is caught below.
                float inputValue = TextUtils.isEmpty(rawInput) ? 0 : Float.parseFloat(rawInput);
                applyValue(inputValue,  selectedOption);
                setPickerValue(unitPicker, selectedOption);
                onRangeStateChanged(selectedOption, inputValue > 1);
            } else {
                // Otherwise the text is rebuilt from the stored parts, formatted to the type's
                // number of decimals.
                QuantityTypes quantityTypes = QuantityTypes.INSTANCE;
                int typeKey = quantityTypes.toTypeCode(selectedOption);
                float computedValue = computeValue(integerPart, tenthsPart, hundredthsPart, selectedOption);
                if (quantityTypes.isInteger(typeKey)) {
                    setInputText(((int) computedValue) + "");
                } else if (quantityTypes.isTwoDecimal(typeKey)) {
                    BigDecimal bigDecimal = new BigDecimal(computedValue).setScale(2, BigDecimal.ROUND_HALF_UP);
                    setInputText(bigDecimal.floatValue() + "");
                } else {
                    BigDecimal bigDecimal = new BigDecimal(computedValue).setScale(1, BigDecimal.ROUND_HALF_UP);
                    setInputText(bigDecimal.floatValue() + "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUnitSelected(int optionKey) {
        // On a unit change the current parts are recombined under the new option's rules, e.g.
        // 2.35 becomes 2 on a whole type, and then reapplied with that option's caps.
        applyValue(computeValue(integerPart, tenthsPart, hundredthsPart, optionKey),
                optionKey);
        selectedValueText.setText(QuantityTypes.INSTANCE.getOptionLabelRes(QuantityTypes.INSTANCE.toTypeCode(optionKey)));
        updateErrorState();
    }

    @Override
    public int getInputTypeFor(int optionKey) {
        QuantityTypes quantityTypes = QuantityTypes.INSTANCE;
        int typeKey = quantityTypes.toTypeCode(optionKey);
        // Whole types get a keyboard without a decimal point.
        return quantityTypes.isInteger(typeKey) ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
    }

    @Override
    public String getDialogTag() {
        return StringDecoder.decode("", "");
    }

    @Override
    public float[] getRange(int optionKey) {
        QuantityTypes quantityTypes = QuantityTypes.INSTANCE;
        int typeKey = quantityTypes.toTypeCode(optionKey);
        // Same caps as applyValue; the top value then gets .99 or .9 for decimal types, e.g. 4001
        // with one decimal gives 16.9.
        int size = (typeKey == 4000||typeKey == 4003||typeKey == 4004) ? 100 : typeKey == 4001 ? 16 : 500;
        if (quantityTypes.isInteger(typeKey)) {
            return new float[]{0.0f, (float) size};
        }
        if (quantityTypes.isTwoDecimal(typeKey)) {
            return new float[]{0.0f, size + 0.99f};
        }
        return new float[]{0.0f, size + 0.9f};
    }

    @Override
    public String formatOptionText(int optionKey, float amount) {
        QuantityTypes quantityTypes = QuantityTypes.INSTANCE;
        return getString(quantityTypes.getValueLabelRes(quantityTypes.toTypeCode(optionKey), amount));
    }
}
