/*
 * Lets baby-setup fragments ask a hosting MainActivity to open its main screen; it does nothing
 * when detached or hosted elsewhere.
 */
package app.analysis;

import app.base.BaseFragment;

import simple.babytracker.newbornfeeding.babycare.MainActivity;

public abstract class BabyBaseFragment extends BaseFragment {

    public void goToMainScreen() {
        if (!isAdded()) {
            return;
        }

        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).openMainScreen();
        }
    }

}
