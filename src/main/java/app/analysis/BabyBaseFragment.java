package app.analysis;

import app.base.BaseFragment;

import simple.babytracker.newbornfeeding.babycare.MainActivity;

public abstract class BabyBaseFragment extends BaseFragment {

    public void goToMainScreen() {
        if (!c0()) {
            return;
        }

        if (n() instanceof MainActivity) {
            ((MainActivity) n()).openMainScreen();
        }
    }

}
