/*
 * Lets the user pick a temperature with one decimal, such as 36.8, between 20 and 50 °C or the
 * Fahrenheit equivalent, and always reports Celsius. initPickers converts and rounds the incoming
 * Celsius value and splits it across an integer picker and a 0–9 tenths picker, mirrored in
 * inputField. onInputModeChanged keeps text and pickers in step when switching between typing and
 * picking.
 */
package simple.babytracker.newbornfeeding.babycare.dialog.selectvalue;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;

import app.text.StringDecoder;

import java.math.BigDecimal;

import app.util.AppUtils;
import app.util.UnitUtils;

/**
 * 用于选择带一位小数的温度值，例如 36.8。
 */
public class OneDecimalPickerFragment extends SelectValueDialog2 {

 /**
  * Integer plus one tenths digit, e.g. 36 and 8 give 36.8.
  */
 private void updateDisplayFromPickers() {
        float value = integerPicker.getValue() + (decimalPicker.getValue() / 10f);
        inputField.setText(value + "");
    }

    /**
     * The tenths digit is rounded, not truncated, because the float remainder of a value like 36.8
     * can fall just below 0.8.
     */
    private void setPickerValue(float value) {
        float fraction = value % 1.0f;
        int intPart = AppUtils.roundToInt(value - fraction);
        selectedInteger = intPart;
        setPickerValue(integerPicker, intPart);
        int decimalPart = AppUtils.roundToInt(fraction * 10.0f);
        selectedDecimal = decimalPart;
        setPickerValue(decimalPicker, decimalPart);
    }

    @Override
    public void onInputModeChanged(boolean inputMode) {
        try {
            if (inputMode) {
                // Empty or non-numeric text throws and is caught, so the pickers stay where they
                // were.
                setPickerValue(new BigDecimal(this.getInputText()).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());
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
                return intPart + (decimalPart / 10f);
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
        // 范围为 20–50 摄氏度，非公制时换算为华氏度
        float ranges = !useMetric ? (int) (UnitUtils.celsiusToFahrenheit(20) - 1) : 20;
        // In Fahrenheit the bounds are widened by one degree at each end and truncated to whole
        // degrees; the 0.9 admits any tenth on the top integer. These must match the picker bounds
        // in initPickers.
        float rangee = (useMetric ? 50 : (int) (UnitUtils.celsiusToFahrenheit(50) + 1)) + 0.9f;
        return new float[]{ranges, rangee};
    }

    @Override
    public void initPickers(Context context, float value) {
        subtitleView.setText(UnitUtils.getTemperatureUnit(context));
        inputHintView.setText(UnitUtils.getTemperatureUnit(context));

        // 设置整数和小数部分的选择器
        int rangets = useMetric ? 20 : (int) (UnitUtils.celsiusToFahrenheit(20) - 1);
        int rangete = useMetric ? 50 : (int) (UnitUtils.celsiusToFahrenheit(50) + 1);

        setupPicker(integerPicker, rangets, rangete);
        setupPicker(decimalPicker, 0, 9);
        titleView.setText(StringDecoder.decode("", ""));
        // The incoming value is Celsius; it is converted when not metric and then rounded half-up
        // to one decimal.
        float v = !useMetric ? UnitUtils.celsiusToFahrenheit(value) : value;
        BigDecimal vs = new BigDecimal(v).setScale(1, BigDecimal.ROUND_HALF_UP);
        value = vs.floatValue();
        // 根据初始值设置选择器位置
        setPickerValue(value);
        inputField.setText(value + "");
    }

    @Override
    public void onPickerValuesConfirmed(int unitPickerValue, int intPickerValue, int decimalPickerValue) {
        // Integer plus tenths, e.g. 98 and 6 give 98.6, converted back to Celsius when not metric.
        float value = unitPickerValue + (intPickerValue / 10f);
        if (!useMetric) {
            value = UnitUtils.fahrenheitToCelsius(value);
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
