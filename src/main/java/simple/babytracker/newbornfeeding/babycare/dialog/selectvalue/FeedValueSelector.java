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
    private void applyValue(float f, int i) {
        int unitOption = FeedingUnits.INSTANCE.toUnit(i);
        if (FeedingUnits.INSTANCE.isIntegerUnit(unitOption)) {
            f = new BigDecimal(f).setScale(0, 4).floatValue();
            setFractionVisible(false);
            setInputText("" + ((int) f));
            this.tenthsPart = 0;
            this.hundredthsPart = 0;
        } else {
            f = new BigDecimal(f).setScale(2, 4).floatValue();
            setFractionVisible(true);
            this.tenthsPart = AppUtils.computeCheckDigit(f);
            this.hundredthsPart = AppUtils.computeCheckDigitAlt(f);
            setInputText("" + f);
        }
        this.integerPart = (int) f;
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
        setPickerValue(this.tenthsPicker, this.tenthsPart);
        setPickerValue(this.hundredthsPicker, this.hundredthsPart);
        this.pickerLabel.setText(StringDecoder.decode("", ""));
        setPickerValue(this.integerPicker, this.integerPart);
    }

    // Combines the integer, tenths and hundredths picker values into one number
    private float computeValue(int i, int i2, int i3, int i4) {
        int unitOption = FeedingUnits.INSTANCE.toUnit(i4);
        if (FeedingUnits.INSTANCE.isIntegerUnit(unitOption)) {
            return AppUtils.roundToInt(i + i2 / 10.0f + i3 / 100.0f);
        }
        return i + i2 / 10.0f + i3 / 100.0f;
    }

    private void setInputText(String str) {
        this.valueInput.setText(TextUtils.isEmpty(str) ? "" : str);
        EditText editText = this.valueInput;
        editText.setSelection(editText.getText().length());
    }

    @Override
    public void initPickers(Context context, float f, int i) {
        setValueStrings(this.unitPicker, FeedingUnits.INSTANCE.getUnitLabels(context));
        setIntegerRange(this.tenthsPicker, 0, 9);
        setIntegerRange(this.hundredthsPicker, 0, 9);
        this.selectedOption = i;
        onOptionSelected(i, f);
        applyValue(f, this.selectedOption);
    }

    @Override
    public List<Pair<Integer, String>> getOptions() {
        List<Pair<Integer, String>> arrayList = new ArrayList<>();
        Pair pair = new Pair(FeedingUnits.INSTANCE.getOptionId(5000), getString(FeedingUnits.INSTANCE.getNameRes(5000)));
        Pair pair2 = new Pair(FeedingUnits.INSTANCE.getOptionId(5001), getString(FeedingUnits.INSTANCE.getNameRes(5001)));
        Pair pair3 = new Pair(FeedingUnits.INSTANCE.getOptionId(5002), getString(FeedingUnits.INSTANCE.getNameRes(5002)));
        Pair pair4 = new Pair(FeedingUnits.INSTANCE.getOptionId(5003), getString(FeedingUnits.INSTANCE.getNameRes(5003)));
        arrayList.add(pair);
        arrayList.add(pair2);
        arrayList.add(pair3);
        arrayList.add(pair4);
        return arrayList;
    }

    @Override
    public void onConfirm(int i, int i2, int i3, int i4) {
        OnValueSelectedListener onValueSelectedListener = this.valueListener;
        if (onValueSelectedListener != null) {
            onValueSelectedListener.onValueSelected(computeValue(i, i2, i3, i4), i4);
        }
    }

    @Override
    public void onOptionSelected(int i, float f) {
        setPickerValue(this.unitPicker, i);
        this.selectedValueText.setText(FeedingUnits.INSTANCE.getValueRes(FeedingUnits.INSTANCE.toUnit(i), f));
    }

    @Override
    public void onRangeStateChanged(int i, boolean z) {
    }

    @Override
    public void onValueChanged(boolean z, String str) {
        try {
            float f = 0.0f;
            int i;
            if (z) {
                if (!TextUtils.isEmpty(str)) {
                    f = Float.parseFloat(str);
                }
                applyValue(f, this.selectedOption);
                setPickerValue(this.unitPicker, this.selectedOption);
                return;
            }
            i = FeedingUnits.INSTANCE.toUnit(this.selectedOption);
            f = computeValue(this.integerPart, this.tenthsPart, this.hundredthsPart, this.selectedOption);
            if (FeedingUnits.INSTANCE.isIntegerUnit(i)) {
                setInputText("" + ((int) f));
                return;
            }
            setInputText("" + new BigDecimal(f).setScale(2, 4).floatValue());
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onUnitSelected(int i) {
        applyValue(computeValue(this.integerPart, this.tenthsPart, this.hundredthsPart, i), i);
        this.selectedValueText.setText(FeedingUnits.INSTANCE.getNameRes(FeedingUnits.INSTANCE.toUnit(i)));
    }

    @Override
    public int getInputTypeFor(int i) {
        return FeedingUnits.INSTANCE.isIntegerUnit(FeedingUnits.INSTANCE.toUnit(i)) ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_NUMBER_FLAG_DECIMAL;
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
    public float[] getRange(int i) {
        int unitOption = FeedingUnits.INSTANCE.toUnit(i);
        int maxValue = (unitOption == 5000
                || unitOption == 5002) ? 500 : unitOption == 5001 ? 16 : 100;
        return FeedingUnits.INSTANCE.isIntegerUnit(unitOption) ? new float[]{0.0f, maxValue} : new float[]{0.0f, maxValue + 0.99f};
    }

    @Override
    public String formatOptionText(int i, float f) {
        return getString(FeedingUnits.INSTANCE.getValueRes(FeedingUnits.INSTANCE.toUnit(i), f));
    }
}
