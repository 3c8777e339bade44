/*
 * Shows a full-screen picker listing the active babies from SessionState, followed by one extra
 * "add baby" row, and lets the user switch the current baby, edit a baby, or start adding one.
 * initData uses the views that initViews looks up, so it relies on initViews having run first. The
 * back key, a tap on the root layout and every row action all leave through dismissActivity and
 * hideAndFinish, which finish with no transition animation. The adapter caches the current baby id
 * and re-reads it after a switch, so the highlight and check icon move before the screen closes.
 */
package simple.babytracker.newbornfeeding.babycare.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.Insets;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.babycare.BabyManager;
import app.babycare.SessionState;
import app.text.StringDecoder;
import app.util.BabyEventLogger;
import app.util.DebouncedClickListener;
import app.util.DrawableUtils;
import app.util.WindowInsetsKt;

import kotlin.Unit;

import simple.babytracker.newbornfeeding.babycare.base.BaseActivity;

import app.theme.BabyColors;


import java.util.ArrayList;
import java.util.List;

import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.vo.BabyVo;

/** Babies Avatar Popup */
public class SelectBabyActivity extends BaseActivity {

    /**
     * Root view of the popup: it fades in over 300 ms in initData, and a click on it dismisses the
     * screen.
     */
    private ConstraintLayout rootLayout;
    private RecyclerView recyclerView;
    /**
     * Pixel size of dp_25, passed as the last argument when the add row's frame is built; it is
     * set in initData before the adapter is attached, so every bind sees the loaded value.
     */
    private int cardMargin;
    /**
     * Hidden in hideAndFinish just before finish().
     */
    private View overlayView;

    /**
     * overridePendingTransition(0, 0) right after startActivity makes the picker appear without
     * the system open animation.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, SelectBabyActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Every way out of the picker ends here; overridePendingTransition(0, 0) is called after
     * finish() so that it also suppresses the closing animation.
     */
    private void hideAndFinish() {
        overlayView.setVisibility(View.GONE);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Returning true consumes the back key, so the default back handling does not run as well; all
     * other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hideAndFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void initViews() {
        rootLayout = findViewById(R.id.main);
        recyclerView = findViewById(R.id.rvBabyChoice);

        overlayView = findViewById(R.id.overlayView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_bady_choice;
    }

    public String getTitleKey() {
        return StringDecoder.decode("", "");
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);

    }

    @Override
    public void initData() {
        // getDimension returns pixels as a float; the cast drops the fraction.
        cardMargin = (int) getResources().getDimension(R.dimen.dp_25);

        // Setting alpha to 0 before animating to 1 gives a 300 ms fade-in instead of an abrupt
        // appearance.
        rootLayout.setAlpha(0f);
        rootLayout.animate()
                .alpha(1f)
                .setDuration(300)
                .start();

        rootLayout.setOnClickListener(v -> dismissActivity(this));

        // The adapter copies this list into its own ArrayList, so later changes to the session's
        // list do not appear until the picker is opened again.
        List<BabyVo> babyList = SessionState.getActiveBabies();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new BabyListAdapter(babyList));
    }

    @Override
    public void setupStatusBar() {
        // Listens for insets of systemBarTypes on topBar and passes each inset to applyTopMargin.
        WindowInsetsKt.applyInsetsListener(
                findViewById(R.id.topBar),
                WindowInsetsKt.systemBarTypes,
                true,
                (view, insets) -> applyTopMargin(view, insets));

        WindowInsetsKt.setLightStatusBars(this, false);
    }

    /**
     * Positions 0 to babies.size() - 1 show babies, and position babies.size() is the "add baby"
     * row; with 2 babies there are 3 items, and position 2 is the add row.
     */
    private class BabyListAdapter extends RecyclerView.Adapter<BabyListAdapter.BabyViewHolder> {

        private List<BabyVo> babies = new ArrayList<>();
        private float avatarRadius;
        private float strokeWidth;
        /**
         * Id of the current baby, compared with each row's babyId to decide the highlight and
         * check icon; it is read at construction and again after each switch.
         */
        private String currentBabyId;

        public BabyListAdapter(List<BabyVo> list) {
            babies.clear();
            babies.addAll(list);
            avatarRadius = getResources().getDimension(R.dimen.dp_12);
            strokeWidth = getResources().getDimension(R.dimen.dp_3);
            currentBabyId = BabyManager.getCachedBabyId(SelectBabyActivity.this);
        }

        /**
         * Re-reads the cached id after BabyManager.switchBaby and rebinds every row, so the
         * previous baby loses its highlight and the new one gains it.
         */
        private void refreshCurrentBaby() {
            currentBabyId = BabyManager.getCachedBabyId(SelectBabyActivity.this);
            notifyDataSetChanged();
        }

        @Override
        public BabyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView =
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_baby_choice, parent, false);
            return new BabyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(BabyViewHolder holder, int position) {
            // Rows are recycled, so each branch sets every visibility it needs in both directions;
            // otherwise an add row reusing a baby row's view would keep its edit button, check and
            // info panel.
            if (position >= babies.size()) {
                // Add Baby
                holder.editButton.setVisibility(View.GONE);
                holder.selectedCheck.setVisibility(View.GONE);
                holder.selectedFrame.setVisibility(View.GONE);

                holder.infoPanel.setVisibility(View.GONE);

                holder.contentGroup.setVisibility(View.GONE);

                holder.nameText.setText(R.string.add_baby_name);
                // The add label may take two lines, while baby names are limited to one line in
                // the other branch.
                holder.nameText.setMaxLines(2);

                holder.addIcon.setVisibility(View.VISIBLE);

                // The add row's frame is a stroke drawable built from avatarRadius and cardMargin
                // rather than from any baby's color.
                holder.frameView.setBackground(
                        DrawableUtils.createStrokeDrawable(
                                16777215,
                                avatarRadius,
                                -13602106,
                                cardMargin));

                // Opens GuideActivity with the arguments 2 and 1, then closes the picker.
                holder.selectButton.setOnClickListener(
                        v -> {
                            GuideActivity.startGuideActivity(SelectBabyActivity.this, 2, 1);
                            dismissActivity(SelectBabyActivity.this);
                        });
            } else {
                holder.editButton.setVisibility(View.VISIBLE);
                holder.selectedCheck.setVisibility(View.VISIBLE);
                holder.selectedFrame.setVisibility(View.VISIBLE);

                holder.infoPanel.setVisibility(View.VISIBLE);
                holder.nameText.setMaxLines(1);

                BabyVo baby = babies.get(position);

                holder.contentGroup.setVisibility(View.VISIBLE);
                // An empty or null name skips setText, so nameText keeps whatever text it already
                // held.
                if (!TextUtils.isEmpty(baby.name)) {
                    holder.nameText.setText(baby.name);
                }

                holder.addIcon.setVisibility(View.GONE);

                // TextUtils.equals accepts null on either side, and two nulls count as equal.
                boolean isCurrent = TextUtils.equals(currentBabyId, baby.babyId);

                // Avatar frame
                holder.frameView.setBackground(
                        DrawableUtils.createFrameDrawable(
                                holder.frameView.getContext(),
                                BabyColors.INSTANCE.getColor(baby.babyFrameColorId),
                                avatarRadius,
                                strokeWidth));
                // Highlight border
                holder.selectedFrame.setBackground(
                        DrawableUtils.createSelectionDrawable(
                                holder.frameView.getContext(),
                                isCurrent,
                                BabyColors.INSTANCE.getColor(baby.babyFrameColorId),
                                strokeWidth));
                // Check icon
                holder.selectedCheck.setImageResource(
                        isCurrent ? R.drawable.ic_selected : R.drawable.ic_unselected);
                // Baby Avatar
                DrawableUtils.loadBabyIcon(
                        holder.babyIcon, baby.babyId, baby.iconImagePath, R.drawable.ic_baby);

                // A debounced tap switches to this baby, logs the event, refreshes the rows so the
                // new check mark shows, and closes the picker 500 ms later so that change stays
                // visible briefly.
                holder.selectButton.setOnClickListener(
                        new DebouncedClickListener(
                                new DebouncedClickListener.ClickCallback() {
                                    @Override
                                    public void onDebouncedClick(View view) {
                                        // A baby without an id is ignored, so switchBaby is never
                                        // called with an empty id.
                                        if (baby == null || TextUtils.isEmpty(baby.babyId)) {
                                            return;
                                        }

                                        BabyManager.switchBaby(SelectBabyActivity.this, baby.babyId);

                                        BabyEventLogger.logPlaceholder(
                                                SelectBabyActivity.this,
                                                StringDecoder.decode(
                                                        "", ""));

                                        refreshCurrentBaby();

                                        view.postDelayed(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The dismiss runs 500 ms after the tap, and any
                                                        // exception it throws is caught and dropped.
                                                        try {
                                                            dismissActivity(SelectBabyActivity.this);
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                },
                                                500);
                                    }
                                }));

                // Opens BabyInfoEditActivity for this baby with the argument 1, then closes the
                // picker.
                holder.editButton.setOnClickListener(
                        new DebouncedClickListener(
                                new DebouncedClickListener.ClickCallback() {
                                    @Override
                                    public void onDebouncedClick(View view) {
                                        BabyInfoEditActivity.start(
                                                SelectBabyActivity.this,
                                                baby,
                                                1);
                                        dismissActivity(SelectBabyActivity.this);
                                    }
                                }));
            }
        }

        /**
         * Because of the extra add row, an empty baby list still shows a single row.
         */
        @Override
        public int getItemCount() {
            // babies + 1 for "Add baby"
            return babies.size() + 1;
        }

        /**
         * Looks up all child views once per inflated item, so onBindViewHolder only changes their
         * state.
         */
        class BabyViewHolder extends RecyclerView.ViewHolder {

            ImageView addIcon;
            ImageView babyIcon;
            ImageView selectedCheck;
            View frameView;
            View contentGroup;
            TextView nameText;
            View selectedFrame;
            View infoPanel;
            View editButton;
            View selectButton;

            public BabyViewHolder(View itemView) {
                super(itemView);

                addIcon = itemView.findViewById(R.id.ivAdd);
                babyIcon = itemView.findViewById(R.id.ivBaby);
                selectedCheck = itemView.findViewById(R.id.selectedCheck);
                frameView = itemView.findViewById(R.id.frame);

                contentGroup = itemView.findViewById(R.id.groupContentActive);
                nameText = itemView.findViewById(R.id.name);
                selectedFrame = itemView.findViewById(R.id.selectedFrame);
                infoPanel = itemView.findViewById(R.id.infoPanel);
                editButton = itemView.findViewById(R.id.btnEdit);
                selectButton = itemView.findViewById(R.id.btnSelect);
            }
        }
    }

    /**
     * Static helper used by the lambdas and listeners to reach hideAndFinish.
     */
    private static void dismissActivity(SelectBabyActivity activity) {
        activity.hideAndFinish();
    }

    /**
     * Sets the top bar's top margin to the top system-bar inset so that the bar sits below the
     * status bar; it returns a Unit-typed value to fit the Kotlin callback signature.
     */
    private static Unit applyTopMargin(View view, Insets insets) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.topMargin = insets.top;
        view.setLayoutParams(lp);
        return null;
    }
}
