/*
 * Screen hosting ReminderListFragment. launch starts it with a slide-in-from-bottom animation, and
 * initData creates the fragment with one boolean argument set to true and places it in
 * fragmentContainer. refreshFragment forwards refresh requests to that fragment. Leaving by the
 * back key runs closeWithTransition, which pairs finish with a slide-out-to-bottom animation.
 */
package simple.babytracker.newbornfeeding.babycare.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentTransaction;

import simple.babytracker.newbornfeeding.babycare.base.BaseActivity;
import app.text.StringDecoder;
import app.util.WindowInsetsKt;

import app.analysis.ReminderListFragment;

import simple.babytracker.newbornfeeding.babycare.R;

public class ReminderActivity extends BaseActivity {

    private ReminderListFragment reminderFragment;


    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, ReminderActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_bottom, 2130772023);
    }

    /**
     * Does nothing until initData has created the fragment, so calls made before that are dropped.
     */
    public void refreshFragment() {
        if (reminderFragment != null) {
            reminderFragment.refreshData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeWithTransition();
            // Consumes the back key, so only the animated close runs.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void initViews() {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_reminder;
    }

    public String getTitleText() {

        return StringDecoder.decode("", "");
    }

    @Override
    public void initData() {
        // Any exception while creating or committing the fragment is printed and otherwise
        // ignored.
        try {
            reminderFragment = new ReminderListFragment();
            Bundle args = new Bundle();
            args.putBoolean(StringDecoder.decode("", ""), true);
            reminderFragment.setArguments(args);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // replace swaps out whatever fragment already sits in the container, and commit
            // schedules the change rather than applying it at once.
            transaction.replace(R.id.fragmentContainer, reminderFragment, StringDecoder.decode("", ""));
            transaction.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setupStatusBar() {
        WindowInsetsKt.setLightStatusBars(this, true);
    }

    public void closeWithTransition() {
        finish();
        // Called right after finish(): hold applies to the screen underneath and slide_out_bottom
        // to this one as it leaves.
        overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
    }
}
