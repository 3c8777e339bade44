/*
 * Base for guide steps hosted in GuideActivity. It calls refreshUi on every resume and gives
 * subclasses the host's shared BabyVo, its icon picker and its main-step background switch. Each
 * accessor first checks that the fragment is attached and that the host is a GuideActivity.
 */
package app.analysis;

import app.base.BaseFragment;
import app.share2.ShareHelper;
import simple.babytracker.newbornfeeding.babycare.activity.GuideActivity;
import simple.babytracker.newbornfeeding.babycare.vo.BabyVo;

/**
 * 功能：引导模块基类，定义步骤引导的通用行为
 * 步骤：
 * 1. 恢复时刷新当前引导页
 * 2. 提供宝宝信息与头像选择等引导页资源的访问
 * 约束：子类需要明确实现具体步骤内容
 */
public abstract class BaseGuideFragment extends BaseFragment {

    @Override
    public void onResume() {
        super.onResume();
        this.refreshUi();
    }

    @Override
    public void initData() {
    }

    public abstract boolean isLastStep();

    public abstract void refreshUi();

    /**
     * Silently does nothing when detached or when hosted outside GuideActivity.
     */
    public void setGuideFlag(boolean value) {
        if (!this.isAdded()) {
            return;
        }
        if (this.getActivity() instanceof GuideActivity) {
            ((GuideActivity) this.getActivity()).setMainStepBackground(value);
        }
    }

    /**
     * Never returns null. When detached, hosted elsewhere, or given null by the host, it returns a
     * fresh empty BabyVo whose changes are not kept anywhere.
     */
    public BabyVo getBabyVo() {
        BabyVo nonStudentVO = new BabyVo();
        if (!this.isAdded()) {
            return nonStudentVO;
        }
        if (this.getActivity() instanceof GuideActivity) {
            nonStudentVO = ((GuideActivity) this.getActivity()).getOrCreateBabyVo();
        }
        if (nonStudentVO == null) {
            nonStudentVO = new BabyVo();
        }
        return nonStudentVO;
    }

    /**
     * Returns null when detached or when the host is not a GuideActivity, so callers must handle
     * null.
     */
    public ShareHelper getGuideController() {
        if (!this.isAdded()) {
            return null;
        }
        if (this.getActivity() instanceof GuideActivity) {
            return ((GuideActivity) this.getActivity()).getIconPicker();
        }
        return null;
    }


}
