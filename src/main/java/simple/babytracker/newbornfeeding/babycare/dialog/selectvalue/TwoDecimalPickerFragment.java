/*
 * Lets the user pick a weight with two decimals, shown in kilograms or pounds according to
 * useMetric and always reported in kilograms. Three pickers hold the integer part, the tenths
 * digit and the hundredths digit (thirdPicker), and inputField mirrors them. initPickers converts
 * and rounds the incoming kilograms and spreads them across the pickers; onInputModeChanged keeps
 * text and pickers in step when switching modes.
 */
package simple.babytracker.newbornfeeding.babycare.dialog.selectvalue;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;

import app.text.StringDecoder;

import java.math.BigDecimal;

import app.util.AppUtils;
import app.util.UnitUtils;

public class TwoDecimalPickerFragment extends SelectValueDialog2 {

    private void updateDisplayFromPickers() {
        // e.g. 3, 4 and 5 sum to about 3.45; rounding to two places removes float noise before
        // display.
        float value = integerPicker.getValue() + (decimalPicker.getValue() / 10f) + (thirdPicker.getValue() / 100f);
        BigDecimal vs = new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP);
        inputField.setText(vs.floatValue() + "");
    }


    private void setPickerValue(float value) {
        // 根据初始值设置选择器位置
        int intPart = (int) value;
        selectedInteger = intPart;
        setPickerValue(integerPicker, intPart);
        int decimalPart = AppUtils.computeCheckDigit(value);
        selectedDecimal = decimalPart;
        setPickerValue(decimalPicker, decimalPart);
        int thirdPart = AppUtils.computeCheckDigitAlt(value);
        selectedThird = thirdPart;
        setPickerValue(thirdPicker, thirdPart);
    }

    @Override
    public void onInputModeChanged(boolean inputMode) {
        try {
            if (inputMode) {
                // Typed text is rounded half-up to two decimals first; bad text is caught and
                // leaves the pickers unchanged.
                setPickerValue(new BigDecimal(this.getInputText()).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
            } else {
                updateDisplayFromPickers();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public float parseInputValue(boolean inputMode) {
        try {
            if (inputMode) {
                // Typed text is returned unrounded; any failure yields 0.
                return Float.parseFloat(getInputText());
            } else {
                int intPart = integerPicker.getValue();
                int decimalPart = decimalPicker.getValue();
                int thirdPart = thirdPicker.getValue();
                return intPart + (decimalPart / 10f) + (thirdPart / 100f);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public int getInputType() {
        return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
    }

    @Override
    public String getDialogTag() {
        return StringDecoder.decode("", "");
    }

    @Override
    public float[] getValueRange() {
        float ranges = 0;
        // The 0.99 lets the top integer carry any two decimals; the integer bound must match the
        // picker maximum in initPickers.
        float rangee = (useMetric ? 50 : (int) UnitUtils.kgToPound(50)) + 0.99f;
        return new float[]{ranges, rangee};
    }

    @Override
    public void initPickers(Context context, float value) {
        this.subtitleView.setText(UnitUtils.getWeightUnit(context));
        this.inputHintView.setText(UnitUtils.getWeightUnit(context));
        // 设置整数和小数部分的选择器
        setupPicker(integerPicker, 0, useMetric ? 50 : (int) UnitUtils.kgToPound(50));
        setupPicker(decimalPicker, 0, 9);
        // The hundredths picker is made visible before its 0–9 range is set.
        setThirdPickerVisible(true);
        setupPicker(thirdPicker, 0, 9);
        titleView.setText(StringDecoder.decode("", ""));
        float v = !useMetric ? UnitUtils.kgToPound(value) : value;
        // The string form avoids the float's binary expansion, so 3.455 rounds half-up to 3.46 as
        // written.
        BigDecimal vs = new BigDecimal(v + "").setScale(2, BigDecimal.ROUND_HALF_UP);
        value = vs.floatValue();
        // 根据初始值设置选择器位置
        setPickerValue(value);
        inputField.setText(value + "");
    }

    @Override
    public void onPickerValuesConfirmed(int unitPickerValue, int intPickerValue, int decimalPickerValue) {
        // Integer, tenths and hundredths, e.g. 7, 2 and 5 give 7.25, converted back to kilograms
        // when not metric.
        float value = unitPickerValue + (intPickerValue / 10f) + (decimalPickerValue / 100f);
        if (!useMetric) {
            value = UnitUtils.poundToKg(value);
        }
        if (valueListener != null) {
            valueListener.onValueSelected(value);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
    }
}
