/*
 * Guide step collecting the baby's name, gender and the user's relationship to the baby. Every
 * input writes straight into the BabyVo returned by getBabyVo() and calls updateValidity, which
 * runs a quiet validity check and passes the result to setGuideFlag. Validity needs a non-empty
 * name and a gender other than -1; the same check with toasts decides isLastStep. initViews
 * restores stored values into the widgets, so returning to the step shows earlier input.
 */
package app.analysis;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.resources.BabyResources;
import app.text.StringDecoder;
import app.util.BabyEventLogger;
import app.util.DrawableUtils;

import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.vo.BabyVo;

public class BabyInfoFragment extends BaseGuideFragment implements View.OnClickListener {
    private EditText nameEdit;
    private LinearLayout maleLayout;
    private LinearLayout femaleLayout;
    private TextView maleLabel;
    private TextView femaleLabel;
    private Spinner relationshipSpinner;

    /**
     * Wires the spinner both ways: positions map to stored values through getValue, and the stored
     * value maps back to a position through indexOf for the initial selection.
     */
    private void setUpRelationshipSpinner() {
        // getDimension returns float pixels, truncated here to whole pixels for the dropdown
        // offset.
        relationshipSpinner.setDropDownVerticalOffset((int) getResources().
                getDimension(R.dimen.spacing_48));
        ArrayAdapter<String> mGuideTypeAdapter =
                new ArrayAdapter<>(getActivity(),
                        R.layout.spinner_simple_item, BabyResources.RelationshipLabels.getLabels(getActivity()));
        relationshipSpinner.setAdapter(mGuideTypeAdapter);
        // Attached before the initial setSelection, so that selection's callback, when it arrives,
        // writes the mapped value back and refreshes validity.
        relationshipSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner callbacks can arrive after the fragment detaches, when getActivity and
                // getBabyVo would not be usable.
                if (!isAdded()) {
                    return;
                }

                getBabyVo().relationshipGuideBabyIndex = BabyResources.RelationshipLabels.
                        getValue(position);

                BabyEventLogger.logLongMessage(getActivity(), StringDecoder.decode("", ""),
                        StringDecoder.decode("", "") +
                                getBabyVo().relationshipGuideBabyIndex);

                updateValidity();
            }

            // Leaves the stored relationship unchanged.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        relationshipSpinner.setSelection(BabyResources.RelationshipLabels.indexOf(getBabyVo().relationshipGuideBabyIndex));
    }

    /**
     * Selected means orange background with white text and icon; unselected means gray background
     * with primary-colored text and icon.
     */
    private void updateMaleSelection(boolean selected) {
        maleLayout.setBackgroundResource(selected ? R.drawable.bg_button_orange_white_10dp :
                R.drawable.bg_button_gray_white_10dp);
        int color = getResources().getColor(selected ? R.color.white :
                R.color.colorPrimary);
        maleLabel.setTextColor(color);
        // The icon is tinted to the text color and placed at the start side, which is the right
        // side in RTL layouts.
        maleLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableUtils.getTintedDrawable(maleLabel.getContext(),
                R.drawable.ic_male, color), null, null, null);
    }

    private void updateFemaleSelection(boolean selected) {
        femaleLayout.setBackgroundResource(selected ? R.drawable.bg_button_orange_white_10dp :
                R.drawable.bg_button_gray_white_10dp);
        int color = getResources().getColor(selected ? R.color.white :
                R.color.colorPrimary);
        femaleLabel.setTextColor(color);
        femaleLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableUtils.getTintedDrawable(femaleLabel.getContext(),
                R.drawable.ic_female, color), null, null, null);
    }

    /**
     * Stores the value, then paints the buttons: any negative clears both, 1 selects male, 0
     * selects female, and any other value leaves the buttons as they were. For example,
     * setGenderType(0) highlights female and greys male.
     */
    private void setGenderType(int sex) {
        getBabyVo().genderType = sex;

        if (sex < 0) {
            updateMaleSelection(false);
            updateFemaleSelection(false);
        } else if (sex == 1) {
            updateMaleSelection(true);
            updateFemaleSelection(false);
        } else if (sex == 0) {
            updateMaleSelection(false);
            updateFemaleSelection(true);
        }
        updateValidity();
    }

    /**
     * With showToast false the check is silent for live updates; with true it explains the first
     * failing rule. Name is checked before gender, so with both missing only the name toast
     * appears.
     */
    private boolean isInputValid(boolean showToast) {
        try {
            BabyVo babyVo = getBabyVo();
            if (TextUtils.isEmpty(babyVo.name)) {
                if (showToast) {
                    Toast.makeText(getActivity(), getString(R.string.baby_please_enter_your_baby_name),
                            Toast.LENGTH_SHORT).show();
                }
                return false;
            }

            // Only -1 counts as unselected here, matching the value the buttons never set.
            if (babyVo.genderType == -1) {
                if (showToast) {
                    Toast.makeText(getActivity(), getString(R.string.baby_please_select_sex),
                            Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        } catch (Exception e) {
        }
        return true;
    }

    private void setUpNameInput() {
        // The stored name is set before the watcher is added, so restoring it does not trigger the
        // watcher.
        nameEdit.setHint(getString(R.string.baby_name));
        if (!TextUtils.isEmpty(getBabyVo().name)) {
            nameEdit.setText(getBabyVo().name);
        }
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Writes on every keystroke; clearing the field stores an empty name and makes the
                // step invalid.
                getBabyVo().name = s.toString();
                updateValidity();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void bindViews() {
        relationshipSpinner = (Spinner) findView(R.id.relationshipSpinner);
        maleLayout = (LinearLayout) findView(R.id.maleLayout);
        femaleLayout = (LinearLayout) findView(R.id.femaleLayout);
        femaleLabel = (TextView) findView(R.id.femaleLabel);
        maleLabel = (TextView) findView(R.id.maleLabel);
        nameEdit = (EditText) findView(R.id.nameEdit);
    }

    /**
     * setGenderType runs last and calls updateValidity, so the flag reflects every restored value
     * once setup ends.
     */
    @Override
    public void initViews() {
        maleLayout.setOnClickListener(this);
        femaleLayout.setOnClickListener(this);
        setUpRelationshipSpinner();
        setUpNameInput();
        setGenderType(getBabyVo().genderType);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_baby_info;
    }

    public String getTitle() {
        return StringDecoder.decode("", "");
    }

    /**
     * Logs a summary of relationship and gender even when input is invalid, then returns the
     * toast-showing check, so a failed attempt tells the user what is missing.
     */
    @Override
    public boolean isLastStep() {
        // The relationship part of the summary is whatever getErrorTitle returns for the stored
        // index.
        String age = BabyEventLogger.getErrorTitle(getBabyVo().relationshipGuideBabyIndex);

        // Gender text is empty for any value other than 1 or 0.
        String sexString = getBabyVo().genderType == 1 ? StringDecoder.decode("", "") :
                getBabyVo().genderType == 0 ? StringDecoder.decode("", "") : "";
        String description = age +
                StringDecoder.decode("", "") +
                sexString;
        BabyEventLogger.logLongMessage(requireContext(), StringDecoder.decode("", ""),
                description);
        return isInputValid(true);
    }

    @Override
    public void refreshUi() {
        updateValidity();
    }

    /**
     * Uses the quiet check so typing never raises toasts.
     */
    public void updateValidity() {
        setGuideFlag(isInputValid(false));
    }

    /**
     * Each button logs its tap, then stores its gender code: 1 for male, 0 for female.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.maleLayout: {
                BabyEventLogger.logLongMessage(getActivity(), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""));
                setGenderType(1);
                break;
            }

            case R.id.femaleLayout: {
                BabyEventLogger.logLongMessage(getActivity(), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""));
                setGenderType(0);
                break;
            }
        }
    }
}
