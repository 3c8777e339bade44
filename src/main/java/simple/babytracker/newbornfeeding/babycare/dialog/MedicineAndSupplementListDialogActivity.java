/*
 * Shows a bottom-sheet list of saved medicine, supplement or vaccine names for one list type. The
 * user can pick a name, add a new one or switch the list into edit mode, and the choice goes back
 * to the activity that opened the sheet. start puts the list type in the launch intent. initData
 * reads it, sizes the sheet, fills the adapter from BabyManager's list, animates the sheet in and
 * then subscribes through BabyRepository for live entries. A pick reaches finishWithResult, which
 * returns result code 2002 with the value. The listener registration is shared state:
 * loadConfigItems replaces it and onDestroy removes it.
 */
package simple.babytracker.newbornfeeding.babycare.dialog;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.text.StringDecoder;

import com.google.firebase.firestore.ListenerRegistration;

import adapters.BabyConfigAdapter;

import app.babycare.BabyManager;
import app.babycare.BabyRepository;

import simple.babytracker.newbornfeeding.babycare.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;
import app.util.ViewUtils;
import app.util.WindowInsetsKt;

import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.vo.BabyConfigListVo;

public class MedicineAndSupplementListDialogActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra under which finishWithResult puts the chosen value in the result intent.
     */
    public static final String resultExtraKey = StringDecoder.decode("", "");

    /**
     * Extra that carries the list type from start to initData; 1 selects supplements, 2 vaccines,
     * and any other value medicines.
     */
    private static final String typeExtraKey =
            StringDecoder.decode("", "");
    private int listType;
    private EditText inputField;
    private RecyclerView itemList;
    private BabyConfigAdapter adapter;
    /**
     * Live subscription from loadConfigItems, kept so that a reload or onDestroy can remove it and
     * no old callback keeps writing to the adapter.
     */
    private ListenerRegistration listRegistration;
    /**
     * Edit-mode flag flipped by the toggle button. It reaches the adapter through setEditable and
     * also on every setItems call, so a refreshed list keeps the current mode.
     */
    private boolean showAll = false;
    private View saveButton;
    private View toggleButton;
    private View dimView;
    /**
     * Region outside the sheet (view id done); a tap on it closes the dialog the same way as Back.
     */
    private View dismissArea;
    private View sheet;
    private TextView titleView;
    private View backgroundView;

    /**
     * Hides the dim layer, returns result code 2002 with the value under resultExtraKey, and swaps
     * the exit animation for a fade-out. Back, the dismiss area and a list pick all end here.
     */
    private void finishWithResult(String value) {
        dimView.setVisibility(View.GONE);
        Intent intent = new Intent();
        intent.putExtra(resultExtraKey, value);
        setResult(2002, intent);
        finish();
        overridePendingTransition(0, R.anim.smooth_fade_out);
    }

    /**
     * The sheet's share of the screen height, from EventDialogActivity.computeScreenRatio with 0.7
     * as the base; initData splits the vertical weights with it.
     */
    private float getSheetRatio() {
        return EventDialogActivity.computeScreenRatio(this, 0.7f);
    }

    // Entries with showStatus 1 are left out of the list.
    private boolean isHidden(BabyConfigListVo babyConfigListVo) {
        if (babyConfigListVo == null) {
            return false;
        }
        try {
            return (1 == babyConfigListVo.showStatus);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return false;
    }

    /**
     * Builds the adapter with its pick and delete callbacks and seeds it from BabyManager's list
     * for the current type, so rows show before loadConfigItems delivers anything.
     */
    private void setupAdapter() {
        itemList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BabyConfigAdapter(new BabyConfigAdapter.OnConfigActionListener() {
            @Override
            public void onSelect(String value) {
                // The result is sent 300 ms after the tap, not at once.
                itemList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishWithResult(value);
                    }
                }, 300);
            }

            @Override
            public void onDelete(String x) {
                // Deletion goes only to the repository and the adapter is not touched here, so the
                // row changes only when a later setItems call brings a list without it.
                BabyRepository.removeBabyEntry(MedicineAndSupplementListDialogActivity.this, x);
            }
        });
        itemList.setAdapter(adapter);
        adapter.setItems(getConfigList(), showAll);
    }

    /**
     * Chooses BabyManager's list for listType. Any value other than 1 or 2 falls back to
     * medicines, the same split used by getTypeName, getHintRes and getTitleRes.
     */
    private List<BabyConfigListVo> getConfigList() {
        switch (listType) {
            case 1:
                return BabyManager.getSupplementConfigList();
            case 2:
                return BabyManager.getVaccineConfigList();
            default:
                return BabyManager.getMedicineConfigList();
        }
    }

    /**
     * This type name is used both to query entries in loadConfigItems and to tag new entries in
     * onClick, so both agree for a given listType.
     */
    private String getTypeName() {
        switch (listType) {
            case 1:
                return StringDecoder.decode("", "");
            case 2:
                return StringDecoder.decode("", "");
            default:
                return StringDecoder.decode("", "");
        }
    }

    private int getHintRes() {
        switch (listType) {
            case 1:
                return R.string.add_new_supplement_hint;
            case 2:
                return R.string.add_vaccine_hint;
            default:
                return R.string.add_new_medicine_hint;
        }
    }

    private int getTitleRes() {
        switch (listType) {
            case 1:
                return R.string.supplement;
            case 2:
                return R.string.vaccination;
            default:
                return R.string.medicine;
        }
    }

    /**
     * Opens the dialog with request code 2001 and no window transition; the caller's
     * onActivityResult should match that request code together with result code 2002.
     */
    public static void start(Activity activity, int listType) {
        Intent intent = new Intent(activity, MedicineAndSupplementListDialogActivity.class);
        intent.putExtra(typeExtraKey, listType);
        activity.startActivityForResult(intent, 2001);
        activity.overridePendingTransition(0, 0); // no window animation; the sheet animates itself
    }

    /**
     * Replaces any earlier subscription with one for this type's entries. Each list it delivers is
     * copied without null and hidden entries, and a null list becomes empty, so the adapter is
     * cleared rather than left stale. For example, [A, null, B with showStatus 1] ends up as [A].
     */
    private void loadConfigItems() {
        if (listRegistration != null) {
            listRegistration.remove();
        }

        listRegistration = BabyRepository.fetchConfigListByType(this, getTypeName(), new BabyRepository.ConfigListCallback() {
            @Override
            public void onConfigsLoaded(List<BabyConfigListVo> items) {
                try {
                    List<BabyConfigListVo> medicineBabyConfigVos;
                    if (items == null) {
                        medicineBabyConfigVos = new ArrayList<>();
                    } else {
                        medicineBabyConfigVos = items;
                    }
                    List<BabyConfigListVo> resultItems = new ArrayList<>();
                    int size = medicineBabyConfigVos.size();
                    for (int i = 0; i < size; i++) {
                        BabyConfigListVo item = medicineBabyConfigVos.get(i);
                        if (item == null) {
                            continue;
                        }
                        if (!isHidden(item)) {
                            resultItems.add(item);
                        }
                    }
                    adapter.setItems(resultItems, showAll);
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }
        });
    }

    /**
     * Makes the sheet, dim layer and background fully transparent. After layout it slides the
     * sheet up from one sheet height below its place while the dim layer fades to 0.7. The
     * background reaches 0.69 only when the dim fade ends.
     */
    public void animateIn() {
        try {
            sheet.setAlpha(0f);
            dimView.setAlpha(0f);
            backgroundView.setAlpha(0f);


            // Posting waits for a layout pass, so getHeight returns the measured height instead of
            // zero. With a height of 800 px, the sheet starts 800 px lower and moves up by 800 px
            // over 300 ms.
            sheet.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        int height = sheet.getHeight();
                        sheet.setY(sheet.getY() + height);
                        sheet.setAlpha(1f);
                        sheet.animate()
                                .translationYBy(-height)
                                .setDuration(300)
                                .start();
                        dimView.animate()
                                .alpha(0.7f)
                                .setDuration(300)
                                .setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        backgroundView.setAlpha(0.69f);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                }).start();
                    } catch (Exception ex) {
                        // On failure the views jump straight to their end alphas, so the dialog is
                        // not left invisible.
                        ex.printStackTrace();
                        sheet.setAlpha(1f);
                        backgroundView.setAlpha(0.69f);
                        dimView.setAlpha(0.7f);
                    }

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            sheet.setAlpha(1f);
            backgroundView.setAlpha(0.69f);
            dimView.setAlpha(0.7f);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Resize mode is set before super.onCreate, so it is already in place when the base
        // class's onCreate runs.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Removing the registration stops list callbacks from reaching an adapter whose activity
        // is gone.
        if (listRegistration != null) {
            listRegistration.remove();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is taken over so that it goes through finishWithResult, giving result code 2002 and
        // the fade-out instead of the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult("");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.done:
                finishWithResult("");
                break;
            case R.id.save_button:
                // A name must be non-empty and at most 100 characters, so a 101-character name is
                // refused with a toast. A valid name is saved under this list's type name, and the
                // field is cleared.
                String name = inputField.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(this, getString(R.string.enter_name_hint), Toast.LENGTH_SHORT).show();
                } else if (name.length() > 100) {
                    Toast.makeText(this, getString(R.string.vui_long_nhap_khong_qu,
                            StringDecoder.decode("", "")), Toast.LENGTH_SHORT).show();
                } else {
                    BabyConfigListVo configItem = new BabyConfigListVo(name, getTypeName());
                    BabyRepository.saveConfigItem(this, configItem);
                    inputField.setText("");
                }
                break;
            case R.id.toggle_button:
                // Flipping the flag does not reload the list; it only switches the adapter's edit
                // mode.
                showAll = !showAll;
                if (adapter != null) {
                    adapter.setEditable(showAll);
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the soft keyboard whenever the dialog leaves the foreground, including the finish
        // after a pick.
        ViewUtils.hideKeyboard(this, inputField);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_medicine_and_supplement_list_dialog;
    }

    @Override
    public void initViews() {
        dismissArea = findViewById(R.id.done);
        sheet = findViewById(R.id.dialog_sheet);
        dimView = findViewById(R.id.dim_view);
        inputField = findViewById(R.id.input_field);
        itemList = findViewById(R.id.item_list);
        saveButton = findViewById(R.id.save_button);
        toggleButton = findViewById(R.id.toggle_button);
        backgroundView = findViewById(R.id.decor_view);
        titleView = findViewById(R.id.screen_title);
    }

    public String getScreenName() {
        return StringDecoder.decode("", "");
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // A missing intent or extra gives 0, which shows the medicine list.
        listType = (intent != null) ? intent.getIntExtra(typeExtraKey, 0) : 0;

        float sheetRatio = getSheetRatio();
        // The dismiss area and the sheet share the vertical space by weight: with a ratio of 0.7,
        // the dismiss area gets 0.3 and the sheet gets 0.7.
        ConstraintLayout.LayoutParams dismissLp = (ConstraintLayout.LayoutParams) dismissArea.getLayoutParams();
        dismissLp.verticalWeight = (1f - sheetRatio);
        dismissArea.setLayoutParams(dismissLp);

        ConstraintLayout.LayoutParams sheetLp =
                (ConstraintLayout.LayoutParams) sheet.getLayoutParams();
        sheetLp.verticalWeight = sheetRatio;
        sheet.setLayoutParams(sheetLp);

        titleView.setText(getTitleRes());
        inputField.setHint(getString(getHintRes()));
        inputField.setHintTextColor(0xFF9B9B9B);
        setupAdapter();

        // When nothing is listed yet, focus goes to the name field so a first entry can be typed
        // at once.
        if (!adapter.hasItems()) {
            AppUtils.focusInputField(this, inputField);
        }

        animateIn();
        loadConfigItems();
        // Click listeners are attached last, after the adapter exists, because onClick's toggle
        // branch and the pick path rely on it.
        saveButton.setOnClickListener(this);
        toggleButton.setOnClickListener(this);
        dismissArea.setOnClickListener(this);
    }

    @Override
    public void setupStatusBar() {
        WindowInsetsKt.setLightStatusBars(this, false);
        WindowInsetsKt.applyInsetsToContent(this, WindowInsetsKt.captionBarTypes, true);
    }
}
