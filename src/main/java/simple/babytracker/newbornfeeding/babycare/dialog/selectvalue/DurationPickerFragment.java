/*
 * Lets the user pick a duration in whole seconds, split into a primary count of sixties (0–99) and
 * a secondary remainder (0–59). initViews splits the incoming seconds across both pickers and
 * their text inputs. onConfirm recombines them as primary*60+secondary and hands the result to
 * valueListener. onSecondaryTextChanged rewrites typed secondary text so it never holds a number
 * of 60 or more.
 */
package simple.babytracker.newbornfeeding.babycare.dialog.selectvalue;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.widget.TextViewCompat;

import simple.babytracker.newbornfeeding.babycare.R;
import app.text.StringDecoder;

public class DurationPickerFragment extends AbstractValuePickerDialog {

    private void setupSeekBar() {
        try {
            Resources resources = getResources();
            // Makes labelView auto-size its text uniformly, between the picker item width and
            // height dimensions in steps of 1; the last argument 0 is TypedValue.COMPLEX_UNIT_PX.
            // A failure is only printed, so the dialog still opens.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(labelView,
                    resources.getDimensionPixelSize(R.dimen.num_picker_item_width),
                    resources.getDimensionPixelSize(R.dimen.num_picker_item_height), 1, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSecondaryTextChanged(String text) {
        try {
            if (TextUtils.isEmpty(text)) {
                return;
            }
            int length = text.length();
            // For text of three or more characters only characters 1 and 2 are parsed, e.g. "045"
            // gives 45 and "075" gives 75; shorter text is parsed whole. Non-numeric text throws
            // NumberFormatException, which is caught below.
            int value = Integer.parseInt(text.length() >= 3 ? text.substring(1, 3) : text);
            if (value < 60) {
                // Text shorter than three characters with a value below 60 is left as typed;
                // longer text is replaced by its parsed two-digit value, with zero shown as the
                // decoded placeholder.
                if (length >= 3) {
                    setSecondaryInputText(  value==0?StringDecoder.decode("",""):value + "");
                }
            } else {
                // A value of 60 or more keeps only its last digit after the decoded prefix, e.g.
                // "75" keeps 5.
                setSecondaryInputText(StringDecoder.decode("","") +(value % 10));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onViewsReady() {
        if (isInputMode()) {
            setTitle(getString(R.string.hour));
        } else {
            setTitle(getString(R.string.cleaning_frequency));
        }
    }

    @Override
    public String resolveTag() {
        return StringDecoder.decode("","");
    }

    @Override
    public void initViews(Context context, float value) {
        confirmButton.setText(getString(R.string.done));
        setupSeekBar();
        setUnit("");
        setPrimaryHint(getString(R.string.mi));
        setSecondaryHint(getString(R.string.second));
        setToggleVisible(true);
        setupPicker(primaryPicker, 0, 99);
        setupPicker(secondaryPicker, 0, 59);
        // The fraction is dropped first: 125.7 becomes 125, giving primary 2 and secondary 5.
        int secondTime = (int) value;
        primaryValue = secondTime / 60;
        // Zero is shown as the decoded placeholder rather than "0"; the pickers still get 0.
        setPrimaryInputText(primaryValue == 0 ? StringDecoder.decode("","") : primaryValue + "");
        setPickerValue(primaryPicker, primaryValue);
        secondaryValue = secondTime % 60;
        setSecondaryInputText(secondaryValue == 0 ? StringDecoder.decode("","") : secondaryValue + "");
        setPickerValue(secondaryPicker, secondaryValue);
        updateConfirmButton();
    }

    @Override
    public void onConfirm(int primaryValue, int secondaryValue, int progress) {
        // Inverse of the split in initViews, e.g. 2 and 5 give 125.
        float value = primaryValue * 60 + secondaryValue;
        if (valueListener != null) {
            valueListener.onValueSet(value);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
    }
}
