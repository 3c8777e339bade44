/*
 * Lets the user pick a volume that is reported as a whole number of millilitres. In metric the
 * single integer picker holds a step index, so its value times stepSize is the amount, up to
 * maxIntegerLimit. Otherwise an integer picker and a 0–9 tenths picker show fluid ounces up to
 * maxDecimalLimit, converted back to millilitres on confirm. initPickers, getValueRange and the
 * conversions read the fields set by setStepRange, so it must be called before those run.
 */
package simple.babytracker.newbornfeeding.babycare.dialog.selectvalue;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import app.text.StringDecoder;

import java.math.BigDecimal;

import app.util.AppUtils;
import app.util.UnitUtils;

public class StepPickerFragment extends SelectValueDialog2 {

    /**
     * Defaults of 999, 999 and a step of 1 apply until setStepRange is called.
     */
    private int maxIntegerLimit = 999;
    private int maxDecimalLimit = 999;
    private int stepSize = 1;

    private void updateDisplay() {
        float value;
        if (useMetric) {
            // The metric picker value is a step index, e.g. 6 with a step of 5 shows 30.
            value = integerPicker.getValue() * stepSize;
        } else {
            value = integerPicker.getValue() + (decimalPicker.getValue() / 10f);
        }
        inputField.setText(useMetric ? (int) value + "" : value + "");
    }

    private void setPickerValue(float value) {
        if (useMetric) {
            // The value is snapped to the nearest step, e.g. 32 with a step of 5 gives index 6,
            // shown as 30.
            selectedInteger = (int) UnitUtils.roundToDecimals(value / stepSize, 0);
            setPickerValueWithStep(integerPicker, selectedInteger * stepSize, stepSize);
        } else {
            float fraction = value % 1.0f;
            int intPart = AppUtils.roundToInt(value - fraction);
            selectedInteger = intPart;
            setPickerValue(integerPicker, intPart);
            int decimalPart = AppUtils.roundToInt(fraction * 10.0f);
            selectedDecimal = decimalPart;
            setPickerValue(decimalPicker, decimalPart);
        }
    }

    @Override
    public void onInputModeChanged(boolean inputMode) {
        try {
            if (inputMode) {
                // Typed text is rounded to one decimal first; in metric it is then snapped to the
                // step. Bad text is caught and leaves the pickers unchanged.
                setPickerValue(new BigDecimal(this.getInputText()).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());
            } else {
                updateDisplay();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setStepRange(int stepSize, int maxIntegerLimit, int maxDecimalLimit,
                          SelectValueDialog2.OnValueSelectedListener listener) {
        // Also replaces valueListener, so the listener passed here is the one notified on confirm.
        this.valueListener = listener;
        this.stepSize = stepSize;
        this.maxIntegerLimit = maxIntegerLimit;
        this.maxDecimalLimit = maxDecimalLimit;
    }

    @Override
    public float parseInputValue(boolean inputMode) {
        try {
            if (inputMode) {
                return Float.parseFloat(getInputText());
            } else {
                if (useMetric) {
                    int intPart = integerPicker.getValue();
                    return intPart * stepSize;
                } else {
                    int intPart = integerPicker.getValue();
                    int decimalPart = decimalPicker.getValue();
                    return intPart + (decimalPart / 10f);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public int getInputType() {
        // Metric input is whole numbers only.
        return useMetric ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
    }

    @Override
    public String getDialogTag() {
        return StringDecoder.decode("", "");
    }

    @Override
    public float[] getValueRange() {
        // The metric bound is maxIntegerLimit as is; in fluid ounces 0.9 is added so the top
        // integer can carry a tenth.
        return new float[]{0, useMetric ? maxIntegerLimit : maxDecimalLimit + 0.9f};
    }

    @Override
    public void initPickers(Context context, float value) {
        subtitleView.setText(UnitUtils.getVolumeUnit(context));
        inputHintView.setText(UnitUtils.getVolumeUnit(context));
        // 设置整数和小数部分的选择器

        if (useMetric) {
            // Metric needs no tenths, so the decimal picker and titleView are hidden.
            setupPickerRange(integerPicker, 0, maxIntegerLimit, stepSize);
            decimalPicker.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            selectedInteger = (int) UnitUtils.roundToDecimals(value / stepSize, 0);
            setPickerValueWithStep(integerPicker, selectedInteger * stepSize, stepSize);
            // In input mode the text shows the value rounded to a whole number, otherwise the
            // snapped value, e.g. 32 with a step of 5 shows 32 or 30.
            inputField.setText(inputMode ? ((int) UnitUtils.roundToDecimals(value, 0)) + "" : (selectedInteger * stepSize) + "");
        } else {
            setupPicker(integerPicker, 0, maxDecimalLimit);
            titleView.setText(StringDecoder.decode("", ""));
            // The incoming millilitres are converted to fluid ounces and rounded half-up to one
            // decimal before splitting.
            BigDecimal vs = new BigDecimal(UnitUtils.mlToFluidOunce(value)).setScale(1, BigDecimal.ROUND_HALF_UP);
            value = vs.floatValue();
// 根据初始值设置选择器位置
            float fraction = value % 1.0f;
            selectedInteger = AppUtils.roundToInt(value - fraction);
            setPickerValue(integerPicker, selectedInteger);
            selectedDecimal = AppUtils.roundToInt(fraction * 10.0f);
            setupPicker(decimalPicker, 0, 9);
            setPickerValue(decimalPicker, selectedDecimal);
            inputField.setText(value + "");
        }
    }

    @Override
    public void onPickerValuesConfirmed(int unitPickerValue, int intPickerValue, int decimalPickerValue) {
        // Metric input mode takes the typed text rounded half-up to an integer, metric picker mode
        // takes index times stepSize, and otherwise integer plus tenths fluid ounces are converted
        // to millilitres, e.g. 4 and 5 give 4.5 fl oz. Bad typed text throws here, as nothing
        // catches it.
        float value = useMetric ? (inputMode ? new BigDecimal(this.getInputText()).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue() : unitPickerValue * stepSize) : UnitUtils.fluidOunceToMl2(unitPickerValue + (intPickerValue / 10f));
        if (valueListener != null) {
            // The result is rounded to a whole number before it reaches the listener.
            valueListener.onValueSelected((int) UnitUtils.roundToDecimals(value, 0));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
    }
}
