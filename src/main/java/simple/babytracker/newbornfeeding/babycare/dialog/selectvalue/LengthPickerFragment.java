/*
 * Lets the user pick a length with one decimal place, shown in centimetres or inches according to
 * useMetric but always reported in centimetres. initPickers converts and rounds the incoming
 * value, then splits it across an integer picker and a 0–9 tenths picker and mirrors it in
 * inputField. onInputModeChanged copies typed text into the pickers or picker values into the
 * text, so both stay in step when the mode flips. The upper bound is 80 cm when textHint equals
 * the R.string.mom label and 130 cm otherwise, truncated to whole inches when not metric.
 */
package simple.babytracker.newbornfeeding.babycare.dialog.selectvalue;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import simple.babytracker.newbornfeeding.babycare.R;
import app.text.StringDecoder;

import java.math.BigDecimal;

import app.util.AppUtils;
import app.util.UnitUtils;

public class LengthPickerFragment extends SelectValueDialog2 {

   private void updateDisplayFromPickers() {
        // The tenths picker holds one digit, e.g. 52 and 3 give 52.3.
        float value = integerPicker.getValue() + (decimalPicker.getValue() / 10f);
        inputField.setText(value + "");
    }


    /**
     * Keeps selectedInteger and selectedDecimal in step with the pickers. The tenths digit goes
     * through roundToInt instead of being truncated because the float remainder of 52.3 is
     * slightly below 0.3, so truncating fraction*10 would give 2.
     */
    private void setPickerValue(float value) {
        // 根据初始值设置选择器位置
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
                // Typed text is rounded half-up to one decimal before moving the pickers; empty or
                // non-numeric text throws and is caught, leaving the pickers unchanged.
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
                // Typed text is returned unrounded; any parse failure yields 0.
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
        float ranges = 0;
        // The 0.9 lets the top integer carry any tenth, e.g. metric without the mom hint gives
        // 130.9. Must match the integer picker maximum in initPickers.
        float rangee = (TextUtils.equals(this.textHint, getString(R.string.mom)) ? (useMetric ? 80 : (int) UnitUtils.cmToInch(80))
                : (useMetric ? 130 : (int) UnitUtils.cmToInch(130))) + 0.9f;
        return new float[]{ranges, rangee};
    }

    @Override
    public void initPickers(Context context, float value) {
        this.subtitleView.setText(UnitUtils.getLengthUnit(context));
        this.inputHintView.setText(UnitUtils.getLengthUnit(context));
        // 设置整数和小数部分的选择器
        int rangee = (TextUtils.equals(this.textHint, getString(R.string.mom)) ? (useMetric ? 80 : (int) UnitUtils.cmToInch(80))
                : (useMetric ? 130 : (int) UnitUtils.cmToInch(130)));
        setupPicker(integerPicker, 0, rangee);
        setupPicker(decimalPicker, 0, 9);
        decimalPicker.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(StringDecoder.decode("", ""));
        // The incoming value is in centimetres and is converted to inches before display when not
        // metric.
        float v = useMetric ? value : UnitUtils.cmToInch(value);
        // new BigDecimal(float) takes the exact binary value, so rounding to one decimal turns
        // e.g. 52.29999 into 52.3.
        BigDecimal vs = new BigDecimal(v).setScale(1, BigDecimal.ROUND_HALF_UP);
        value = vs.floatValue();
        // 根据初始值设置选择器位置
        setPickerValue(value);
        inputField.setText( value + "");
    }

    @Override
    public void onPickerValuesConfirmed(int unitPickerValue, int intPickerValue, int decimalPickerValue) {
        // unitPickerValue is the integer part and intPickerValue the tenths, e.g. 20 and 5 give
        // 20.5, which is converted back to centimetres when not metric.
        float value = unitPickerValue + (intPickerValue / 10f);
        if (!useMetric) {
            value = UnitUtils.inchToCm(value);
        }
        if (valueListener != null) {
            valueListener.onValueSelected(value);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
    }
}
