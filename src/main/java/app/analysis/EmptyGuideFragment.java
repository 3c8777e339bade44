/*
 * Blank guide step that inflates the blank layout, reacts to nothing and reports itself as not the
 * last step.
 */
package app.analysis;

import android.view.View;

import app.text.StringDecoder;

import simple.babytracker.newbornfeeding.babycare.R;

/**
 * 功能：空白引导页，不包含具体内容
 */
public class EmptyGuideFragment extends BaseGuideFragment implements View.OnClickListener {

    public String getPageTitle() {
        return StringDecoder.decode("", "");
    }

    @Override
    public int getLayoutResId() {
        return R.layout.guide_blank;
    }

    @Override
    public void bindViews() {
    }

    @Override
    public boolean isLastStep() {
        return false;
    }

    @Override
    public void refreshUi() {
    }

    @Override
    public void onClick(View v) {
        // The id is read but no action follows, so clicks have no effect.
        v.getId();
    }

    @Override
    public void initViews() {
    }

}
