/*
 * Guide step that shows a formatted description text and logs when its views are set up. It
 * reports itself as the last step, and on every resume refreshUi passes true to the host's
 * main-step background through setGuideFlag.
 */
package app.analysis;

import android.widget.TextView;

import app.text.StringDecoder;
import app.util.BabyEventLogger;

import simple.babytracker.newbornfeeding.babycare.R;

/**
 * 功能：信息提示引导页，显示新手指引中的说明内容
 * 步骤：
 * 1. 展示说明文本
 * 约束：只负责展示引导信息，不承载业务逻辑
 */
public class InfoGuideFragment extends BaseGuideFragment {

    private TextView infoText;

    @Override
    public void bindViews() {
        infoText = (TextView) findView(R.id.txt_info_desc);
    }

    public String getPageTitle() {
        return StringDecoder.decode("", "");
    }

    @Override
    public int getLayoutResId() {
        return R.layout.guide_info_active;
    }

    @Override
    public void initViews() {
        // The second string is substituted as the format argument of txt_guide_desc.
        infoText.setText(getString(R.string.txt_guide_desc, getString(R.string.txt_guide_v2_desc4)));
        BabyEventLogger.logLongMessage(requireContext(), StringDecoder.decode("", ""), "");
    }

    @Override
    public boolean isLastStep() {
        return true;
    }

    @Override
    public void refreshUi() {
        this.setGuideFlag(true);
    }

}
