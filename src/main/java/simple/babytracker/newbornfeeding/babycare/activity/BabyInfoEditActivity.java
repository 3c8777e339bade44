/*
 * Edit screen for one baby's profile. It reads a BabyVo from the launching Intent and keeps two
 * objects: a working copy that every edit writes into at once, and a snapshot taken at load time.
 * The user can change gender, birthday, name, caretaker relationship, frame color and avatar, and
 * each change also repaints its own view. Saving compares the working copy with the snapshot,
 * uploads a newly chosen avatar bitmap first if there is one, then passes the baby to
 * BabyRepository and closes with a slide-down animation. The working copy, the snapshot and the
 * picked photo Uri are kept in the saved-instance Bundle so they survive when the activity is
 * recreated.
 */
package simple.babytracker.newbornfeeding.babycare.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.text.DateFormat;
import java.util.Calendar;



import simple.babytracker.newbornfeeding.babycare.base.BaseActivity;

import app.analysis.BabyFrameColorFragment;

import app.babycare.BabyImageStorage;
import app.babycare.BabyManager;
import app.babycare.BabyRepository;

import app.share.BabySelectDialog;

import app.share2.BitmapHelper;
import app.share2.ShareHelper;

import app.text.StringDecoder;

import app.util.BabyEventLogger;
import app.util.DatePickerFactory;
import app.util.DateTimeUtils;
import app.util.DrawableUtils;
import app.util.LocaleUtils;
import app.util.ViewUtils;
import app.util.WindowInsetsKt;

import app.theme.BabyColors;
import app.resources.BabyResources;

import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.vo.BabyVo;

/**
 * One onClick handler serves every clickable view that initData registers, and it branches on the
 * view id.
 */
public class BabyInfoEditActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView colorList;
    private ShareHelper imagePicker;

    private ImageView backButton;            // 返回按钮
    private ImageView babyIcon;              // 宝宝头像
    private View frameView;                  // 头像边框
    private TextView deleteButton;           // 删除按钮

    private TextView relationshipText;
    private TextView maleText;               // 男
    private TextView femaleText;             // 女

    private EditText nameEdit;              // 昵称输入
    private TextView birthdayText;           // 生日文本

    private LinearLayout maleLayout;
    private LinearLayout femaleLayout;
    private LinearLayout birthdayLayout;

    /**
     * Set by the picker's onUriReady callback. After the activity is recreated, the avatar bitmap
     * is decoded again from this Uri.
     */
    private Uri pickedUri;                   // 选择的照片 URI
    /**
     * Working copy that every edit mutates; originalBaby below is the snapshot that submitChanges
     * compares against to decide whether anything changed.
     */
    private BabyVo baby;                     // 当前宝宝信息
    private BabyVo originalBaby;
    private BabyFrameColorFragment.FrameColorAdapter colorAdapter;
    private Spinner relationshipSpinner;
    /**
     * Read from EXTRA_MODE with a default of 2. It only chooses which action string is logged on
     * load and on save.
     */
    private int mode;

    /**
     * overridePendingTransition must follow finish() directly to replace the default exit
     * animation; slide_out_down reverses the slide_up_in used by start().
     */
    private void exitWithAnimation() {
        finish();
        overridePendingTransition(R.anim.stay_in_place_1, R.anim.slide_out_down);
    }

    /** ──────────────────────────────────────────────
     *  UI 更新 / 工具方法
     * ────────────────────────────────────────────── */

    /**
     * 设置生日显示文本。
     */
    private void updateBirthdayText() {
        if (baby == null) return;

        Calendar cal = DateTimeUtils.newCalendar();
        cal.setTimeInMillis(baby.birthdayDate);

        // Birthday millis are shown in the full date style of the current locale.
        DateFormat format = LocaleUtils.getFullDateFormat(this, LocaleUtils.getCurrentLocale(this));
        String timeString = format.format(cal.getTime());

        birthdayText.setText(timeString);
    }

    /**
     * Selected uses main_rounded_bg with md_theme_primary, unselected uses white_rounded_bg with
     * md_theme_onPrimaryContainer. The same color tints the boy icon so icon and text always
     * match; the relative-start slot keeps the icon on the leading side in right-to-left layouts.
     */
    private void updateMaleSelection(boolean selected) {

        maleLayout.setBackgroundResource(
                selected ? R.drawable.main_rounded_bg : R.drawable.white_rounded_bg
        );

        int color = getResources().getColor(
                selected ? R.color.md_theme_primary : R.color.md_theme_onPrimaryContainer
        );

        maleText.setTextColor(color);

        Drawable icon = DrawableUtils.getTintedDrawable(
                maleText.getContext(),
                R.drawable.boy,
                color
        );

        maleText.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
    }

    /**
     * Same styling as updateMaleSelection, applied to the female button with the girl icon.
     */
    private void updateFemaleSelection(boolean selected) {

        femaleLayout.setBackgroundResource(
                selected ? R.drawable.main_rounded_bg : R.drawable.white_rounded_bg
        );

        int color = getResources().getColor(
                selected ? R.color.md_theme_primary : R.color.md_theme_onPrimaryContainer
        );

        femaleText.setTextColor(color);

        Drawable icon = DrawableUtils.getTintedDrawable(
                femaleText.getContext(),
                R.drawable.girl,
                color
        );

        femaleText.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
    }

    /**
     * 设置性别（男或女），并更新UI。
     */
    private void setGender(int genderType) {
        if (baby == null) return;
        // The value is stored before any branch runs. 1 selects male, 0 selects female and any
        // negative clears both buttons; other positive values are stored but leave the button
        // styling as it was.
        baby.genderType = genderType;

        // 统一切换按钮样式与文字颜色
        if (genderType < 0) {
            // 取消性别选择
            updateMaleSelection(false);
            updateFemaleSelection(false);
        } else if (genderType == 1) {
            // 选择男孩
            updateMaleSelection(true);
            updateFemaleSelection(false);
        } else if (genderType == 0) {
            // 选择女孩
            updateMaleSelection(false);
            updateFemaleSelection(true);
        }
    }

    /**
     * 加载头像：优先显示已选位图，否则按图片路径加载，占位图兜底。
     */
    private void updateBabyIcon() {
        if (baby == null) return;

        // A freshly picked bitmap takes priority. The Glide clear cancels any pending path load
        // into the same ImageView so it cannot replace the bitmap afterwards.
        if (baby.babyIconBitmap != null) {
            Glide.with(babyIcon).clear(babyIcon);
            babyIcon.setImageBitmap(baby.babyIconBitmap);
        } else {
            // With no new bitmap, the avatar loads from the stored path keyed by babyId, and
            // baby_placeholder covers an empty or failed path.
            DrawableUtils.loadIcon(
                    babyIcon,
                    baby.babyId,
                    baby.iconImagePath,
                    R.drawable.baby_placeholder
            );
        }
    }

    /**
     * 统一更新头像边框颜色。
     */
    private void updateFrameColor() {
        if (baby == null) return;
        // Frame is a white fill with a stroke_width border in the color mapped from
        // babyFrameColorId, and roundSquare_size as the corner radius.
        frameView.setBackground(
                DrawableUtils.createFrameDrawable(
                        Color.WHITE,
                        getResources().getDimension(R.dimen.stroke_width),
                        BabyColors.INSTANCE.getColor(baby.babyFrameColorId),
                        (int) getResources().getDimension(R.dimen.roundSquare_size)
                )
        );
    }

    /**
     * 初始化关系选择 Spinner。
     */
    private void setupRelationshipSpinner() {
        if (baby == null) return;

        // The relationship belongs to the current user's caretaker entry; without one, the spinner
        // keeps no adapter or listener.
        BabyVo.BabyCaretakerVo caretaker = baby.getCurrentUserBabyCaretakerVo();

        if (caretaker == null) return;

        relationshipSpinner.setDropDownVerticalOffset((int) getResources().getDimension(R.dimen.spinner_offset_y));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_relationship, BabyResources.RelationshipLabels.getLabels(this));
        relationshipSpinner.setAdapter(adapter);

        // Each selection maps the list position back to a relationship value through
        // RelationshipLabels.getValue and stores it on the caretaker object returned above.
        relationshipSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (caretaker == null) return;

                // 更新关系 ID
                caretaker.relationshipBabyId = BabyResources.RelationshipLabels.getValue(position);
                BabyEventLogger.logLongMessage(BabyInfoEditActivity.this, StringDecoder.decode("", ""), StringDecoder.decode("", "") + caretaker.relationshipBabyId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // 不处理
            }
        });

        // 默认选中当前关系
        relationshipSpinner.setSelection(BabyResources.RelationshipLabels.indexOf(caretaker.relationshipBabyId));
    }

    /**
     * 处理宝宝信息的保存：
     * - 若有头像，先上传图片，再保存信息
     * - 若无头像，直接保存
     */
    private void submitChanges() {
        // Both objects are needed for the change check. Without them (baby missing from the
        // Intent, or a restore without them) the save does nothing.
        if (originalBaby == null) {
            return;
        }
        if (baby == null) return;

        // The name is copied from the EditText only here, not on each keystroke, so it must be
        // written into baby before the equality check.
        baby.name = nameEdit.getText().toString();
        // Nothing differs from the snapshot, so only a toast appears and the screen stays open.
        if (baby.equals(originalBaby)) {
            Toast.makeText(this, getString(R.string.no_changes_made), Toast.LENGTH_SHORT).show();
            return;
        }

        // The version rises only when caretaker data differs from the snapshot, for example after
        // a relationship change: 3 becomes 4 for this save.
        if (!baby.babyCaretakerEquals(originalBaby)) {
            baby.userConfigVersion++;
        }

        // A non-null bitmap means a new avatar was chosen in this session, because the clearing
        // callback sets it back to null.
        if (baby.babyIconBitmap != null) {
            // 有头像，先上传
            showProgress(getString(R.string.switching_avatar));
            // The upload runs first so that iconImagePath can point at the new download path
            // before the baby is saved.
            BabyImageStorage.uploadImage(this, baby.babyId, "", baby.babyIconBitmap, new BabyImageStorage.UploadCallback() {
                @Override
                public void onUploaded(String download) {
                    if (baby == null) {
                        return;
                    }

                    // The previous path is kept so the old image can be deleted once the new path
                    // has been stored and the baby saved.
                    String oldImagePath = baby.iconImagePath;
                    baby.iconImagePath = download;

                    dismissProgress();

                    // 上传成功后保存宝宝信息
                    saveBabyAndExit();

                    //  删除旧头像
                    BabyImageStorage.deleteImage(BabyInfoEditActivity.this, baby.babyId, oldImagePath);
                }

                @Override
                public void onFailure(Exception e) {
                    // On failure the progress dialog closes and a toast shows, but the screen
                    // stays open with all edits in place so the user can tap save again.
                    dismissProgress();

                    Toast.makeText(BabyInfoEditActivity.this, getString(R.string.LoadFail), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // 没有头像，直接保存
            saveBabyAndExit();
        }
    }

    /**
     * Builds a picker whose callbacks match those in openIconPicker. onActivityResult uses it when
     * no picker exists yet, for example after the activity is recreated, so a returning image
     * still reaches baby.
     */
    private void initImagePicker() {
        imagePicker = new ShareHelper(this, new ShareHelper.ShareListener() {
            @Override
            public void dismiss() {
            }

            @Override
            public void onCamera() {
            }

            // This callback clears the avatar: with no bitmap and an empty path, updateBabyIcon
            // falls back to the placeholder.
            @Override
            public void onGallery() {
                if (baby == null) return;
                baby.babyIconBitmap = null;
                baby.iconImagePath = "";
                updateBabyIcon();
            }

            @Override
            public void onPermissionGranted() {
            }

            // A delivered bitmap becomes the pending avatar; it is uploaded only on save.
            @Override
            public void onBitmapReady(Bitmap bmp, int dir) {
                if (baby == null) return;
                baby.babyIconBitmap = bmp;
                BabyEventLogger.logLongMessage(BabyInfoEditActivity.this, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                updateBabyIcon();
            }

            // The Uri is kept only so the bitmap can be rebuilt in onRestoreInstanceState.
            @Override
            public void onUriReady(Uri uri) {
                pickedUri = uri;
            }
        });
    }

    /**
     * 显示删除宝宝的确认对话框。
     */
    private void showDeleteDialog() {

        // The dialog receives the baby being edited; only which == 1 triggers the action, and any
        // other choice simply closes it.
        BabySelectDialog.Builder builder = new BabySelectDialog.Builder();

        builder.setOnClickListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 1) {
                    // 用户确认删除，执行删除操作
                    BabyEventLogger.logLongMessage(BabyInfoEditActivity.this, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    // On confirmation the baby goes to BabyRepository.activateBaby, an event is
                    // logged and the screen closes without saving other edits.
                    BabyRepository.activateBaby(baby);
                    BabyEventLogger.logPlaceholder(BabyInfoEditActivity.this, StringDecoder.decode("", ""));
                    exitWithAnimation();
                }
            }
        });

        builder.setBaby(baby).show(this);

    }

    /**
     * The field is nulled after dismiss, so repeated calls do nothing. The catch covers dismiss
     * throwing when the dialog's window is already detached.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared final step of both save paths, run directly or from the upload callback. It logs the
     * mode-dependent action, saves, logs again and closes.
     */
    private void saveBabyAndExit() {
        if (baby == null) return;

        String action = mode == 2 ? StringDecoder.decode("", "") : StringDecoder.decode("", "");

        BabyEventLogger.logLongMessage(this, StringDecoder.decode("", ""), action);

        BabyRepository.saveBaby(baby);

        BabyEventLogger.logPlaceholder(this, StringDecoder.decode("", ""));

        exitWithAnimation();
    }

    private void pickBirthday() {

        if (baby == null) return;

        // The picker opens at the current birthday; a selection overwrites birthdayDate in millis
        // and refreshes the label, and cancelling leaves both unchanged.
        DatePickerFactory.showTimePicker(BabyInfoEditActivity.this, baby.birthdayDate, new DatePickerFactory.TimeSelectionListener() {
            @Override
            public void onTimeSelected(long selectedDateMillis) {
                baby.birthdayDate = selectedDateMillis;
                BabyEventLogger.logLongMessage(BabyInfoEditActivity.this, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                updateBirthdayText();
            }
        });
    }

    /** ──────────────────────────────────────────────
     * Navigation
     * ────────────────────────────────────────────── */

    private static final String EXTRA_BABY = StringDecoder.decode("", "");
    /**
     * Intent extra keys shared by start() and initData.
     */
    private static final String EXTRA_MODE = StringDecoder.decode("", "");

    /**
     * 启动宝宝信息编辑页面。
     */
    public static void start(
            Activity activity,
            BabyVo baby,
            int mode
    ) {

        // A null caller or baby launches nothing.
        if (activity == null || baby == null) return;

        Intent intent = new Intent(activity, BabyInfoEditActivity.class);
        // The baby travels as a Parcelable and initData reads it back. A missing mode extra falls
        // back to 2 there.
        intent.putExtra(EXTRA_BABY, baby);
        intent.putExtra(EXTRA_MODE, mode);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_up_in, R.anim.stay_in_place_2);
    }

    /**
     * Bundle keys written in onSaveInstanceState and read back in onRestoreInstanceState.
     */
    private static final String STATE_PICKED_URI = StringDecoder.decode("", "");

    private static final String STATE_BABY = StringDecoder.decode("", "");

    private static final String STATE_ORIGINAL_BABY = StringDecoder.decode("", "");

    private ProgressDialog progressDialog;

    /**
     * Any earlier dialog is closed first so the field holds only one. The dialog cannot be
     * cancelled, so the user cannot back out while the upload runs; both upload callbacks close
     * it.
     */
    private void showProgress(String msg) {

        dismissProgress();

        try {
            progressDialog = new ProgressDialog(this, R.style.CustomProgressDialogStyle);
            progressDialog.setMessage(msg);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The delete button is visible only when the user's authority is 1; every other value hides it
     * and takes it out of the layout.
     */
    private void updateDeleteVisibility() {
        int auth = BabyManager.getUserAuthority(baby);

        // 权限值为 1 时才显示删除按钮
        deleteButton.setVisibility(
                auth == 1
                        ? View.VISIBLE
                        : View.GONE
        );
    }

    /**
     * Repaints every field from baby. Callers need a non-null baby, because baby.genderType is
     * read before any guard runs.
     */
    private void refreshViews() {
        setGender(baby.genderType);
        updateBirthdayText();
        setupRelationshipSpinner();
        updateFrameColor();
        updateBabyIcon();
        updateDeleteVisibility();
    }

    /**
     * 打开头像选择对话框。
     */
    public void openIconPicker() {

        if (baby == null) return;

        if (imagePicker == null) imagePicker = new ShareHelper(this);

        // True when either a new bitmap or a non-empty stored path exists, telling the picker that
        // an avatar is currently set.
        boolean hasOldIcon = baby.babyIconBitmap != null || !TextUtils.isEmpty(baby.iconImagePath);

        // The avatar view's current size is passed as the target size for the picked image.
        imagePicker.showPicker(
                babyIcon.getWidth(),
                babyIcon.getHeight(),
                hasOldIcon,
                false,
                new ShareHelper.ShareListener() {
                    @Override
                    public void dismiss() {
                    }

                    @Override
                    public void onCamera() {
                    }

                    @Override
                    public void onGallery() {
                        if (baby == null) return;
                        baby.babyIconBitmap = null;
                        baby.iconImagePath = "";
                        updateBabyIcon();
                    }

                    @Override
                    public void onPermissionGranted() {
                    }

                    @Override
                    public void onBitmapReady(Bitmap b, int o) {
                        if (baby == null) return;
                        baby.babyIconBitmap = b;
                        BabyEventLogger.logLongMessage(BabyInfoEditActivity.this, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                        updateBabyIcon();
                    }

                    @Override
                    public void onUriReady(Uri uri) {
                        pickedUri = uri;
                    }

                });
    }

    /** ──────────────────────────────────────────────
     *  生命周期 & 系统交互
     * ────────────────────────────────────────────── */

    @Override
    public void onActivityResult(int req, int res, Intent data) {
        // The picker is rebuilt if missing so a result arriving after recreation, or before
        // openIconPicker ran, is still handled.
        super.onActivityResult(req, res, data);
        if (imagePicker == null) initImagePicker();
        if (imagePicker != null) {
            imagePicker.onActivityResult(req, res, data);
        }
    }

    /**
     * 处理点击事件：返回、选择生日、切换性别、删除宝宝、更换头像、保存编辑。
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (id == R.id.man_layout) {
            // 选择男孩
            BabyEventLogger.logLongMessage(this, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            setGender(1);

        } else if (id == R.id.woman_layout) {
            // 选择女孩
            BabyEventLogger.logLongMessage(this, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            setGender(0);

        } else if (id == R.id.delete) {
            // 删除宝宝
            BabyEventLogger.logLongMessage(this, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            showDeleteDialog();

        } else if (id == R.id.baby_frame) {
            // 更换头像
            openIconPicker();

        } else if (id == R.id.relationship_set) {
            // Tapping relationship_set acts as the save button: it logs a message built from
            // relationshipGuideBabyIndex plus a gender label chosen as 1 male, 0 female or empty
            // otherwise, then calls submitChanges.
            String relationship = BabyEventLogger.getErrorTitle(baby.relationshipGuideBabyIndex);

            String gender = "";
            if (baby.genderType == 1) {
                // 男孩
                gender = StringDecoder.decode("", "");
            } else if (baby.genderType == 0) {
                // 女孩
                gender = StringDecoder.decode("", "");
            }
            relationship += StringDecoder.decode("", "") + gender;
            BabyEventLogger.logLongMessage(this, StringDecoder.decode("", ""), relationship);
            BabyEventLogger.logLongMessage(this, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            submitChanges();

        } else if (id == R.id.finish_button) {
            // The finish button closes without saving, so unsaved edits are dropped.
            BabyEventLogger.logLongMessage(this, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            exitWithAnimation();
        } else if (id == R.id.birthday_layout) {
            pickBirthday();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the picker's resources and drops the reference so later callbacks create a new
        // one.
        if (imagePicker != null) {
            imagePicker.release();
            imagePicker = null;
        }
    }

    /**
     * 拦截返回键，记录日志后带动画退出。
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is intercepted so it logs and uses the custom exit animation; returning true stops
        // default back handling from also finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BabyEventLogger.logLongMessage(this, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            exitWithAnimation();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int req, String[] perms, int[] res) {
        super.onRequestPermissionsResult(req, perms, res);
        // Permission results are forwarded only when a picker exists.
        if (imagePicker != null) imagePicker.onRequestPermissionsResult(req, perms, res);
    }

    /**
     * Activity 恢复实例时恢复关键数据。
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restores the edited copy, the load-time snapshot and the picked Uri, so both in-progress
        // edits and change detection carry over.
        pickedUri = savedInstanceState.getParcelable(STATE_PICKED_URI);
        baby = savedInstanceState.getParcelable(STATE_BABY);
        originalBaby = savedInstanceState.getParcelable(STATE_ORIGINAL_BABY);

        // The target decode size is roundSquare_size_big on both sides.
        int size = (int) getResources().getDimension(R.dimen.roundSquare_size_big);
        refreshViews();

        if (pickedUri != null) {
            // The bitmap is decoded again from the saved Uri as ARGB_8888. If decoding returns
            // null, updateBabyIcon falls back to the stored path or the placeholder.
            baby.babyIconBitmap = BitmapHelper.decodeScaledBitmap(
                    this,
                    size,
                    size,
                    pickedUri,
                    Bitmap.Config.ARGB_8888
            );
            if (baby.babyIconBitmap != null) babyIcon.setImageBitmap(baby.babyIconBitmap);
            updateBabyIcon();
        }

    }

    /**
     * Activity 保存实例状态时缓存当前数据。
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Values go into the Bundle before the superclass saves its own state.
        outState.putParcelable(STATE_PICKED_URI, pickedUri);
        outState.putParcelable(STATE_BABY, baby);
        outState.putParcelable(STATE_ORIGINAL_BABY, originalBaby);
        super.onSaveInstanceState(outState);
    }


    /** ──────────────────────────────────────────────
     * BaseActivity
     * ────────────────────────────────────────────── */

    @Override
    public void initViews() {
        // The back button is finish_button, and relationship_set is the view whose click triggers
        // the save.
        backButton = findViewById(R.id.finish_button);
        babyIcon = findViewById(R.id.baby_icon);
        relationshipText = findViewById(R.id.relationship_set);
        femaleText = findViewById(R.id.woman);
        maleText = findViewById(R.id.man);
        birthdayText = findViewById(R.id.birthday);
        deleteButton = findViewById(R.id.delete);
        frameView = findViewById(R.id.baby_frame);
        nameEdit = findViewById(R.id.baby_name_edit);
        maleLayout = findViewById(R.id.man_layout);
        femaleLayout = findViewById(R.id.woman_layout);
        birthdayLayout = findViewById(R.id.birthday_layout);
        colorList = findViewById(R.id.color_list);
        relationshipSpinner = findViewById(R.id.relationship_spinner);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.baby_info_edit_layout;
    }

    public String getScreenTitle() {
        return StringDecoder.decode("", "");
    }

    @Override
    public void initData() {
        // A missing mode extra defaults to 2, matching the save-time logging.
        baby = getIntent().getParcelableExtra(EXTRA_BABY);
        mode = getIntent().getIntExtra(EXTRA_MODE, 2);

        // Without a baby the screen closes immediately, and nothing is bound.
        if (baby == null) {
            exitWithAnimation();
            return;
        }

        String action = mode == 2 ? StringDecoder.decode("", "") : StringDecoder.decode("", "");

        BabyEventLogger.logLongMessage(this, StringDecoder.decode("", ""), action);

        nameEdit.clearFocus();
        ViewUtils.hideKeyboard(this, nameEdit);

        // The snapshot is taken before any listener is attached, so it reflects the baby as loaded
        // from the Intent.
        originalBaby = baby.copy();

        backButton.setOnClickListener(this);
        relationshipText.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        maleLayout.setOnClickListener(this);
        femaleLayout.setOnClickListener(this);
        frameView.setOnClickListener(this);

        // The name is shown from baby here and read back only in submitChanges.
        nameEdit.setText(baby.name);

        refreshViews();

        colorList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // Each chosen color index is mapped to a color id and stored on baby, then the frame is
        // repainted; the repaint does nothing when baby is null.
        colorAdapter = new BabyFrameColorFragment.FrameColorAdapter(new BabyFrameColorFragment.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int colorIndex) {
                if (baby != null) {
                    baby.babyFrameColorId = BabyColors.INSTANCE.getColorId(colorIndex);
                    BabyEventLogger.logLongMessage(BabyInfoEditActivity.this, StringDecoder.decode("", ""), StringDecoder.decode("", "") + baby.babyFrameColorId);
                }
                updateFrameColor();
            }
        });
        // 关键：在布局完成后再计算
        colorList.post(() -> {
            float availableWidth = colorList.getWidth();

            // N items of 3.3 units with gaps of 1 unit fill 4.3N−1 units. For example, 8 colors in
            // 688px give spacing 688/33.4 ≈ 20.6 and item width 67, and 8×67 + 7×20 = 676 fits.
            float spacing = availableWidth / (BabyColors.INSTANCE.size() * 4.3f - 1);
            int itemWidth = (int) (spacing * 3.3f);
            // Item size is set together with the index of the current frame color.
            colorAdapter.setItemSize(itemWidth, BabyColors.INSTANCE.indexOf(baby.babyFrameColorId));
            colorList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // Every item except the last gets a right gap of the truncated spacing, so no
                    // gap trails the row.
                    int position = parent.getChildAdapterPosition(view);
                    // 除了最后一个，其它都加右间距
                    if (position != parent.getAdapter().getItemCount() - 1) {
                        outRect.right = (int) spacing;
                    } else {
                        outRect.right = 0;
                    }
                }
            });
        });
        colorList.setAdapter(colorAdapter);
    }

    @Override
    public void setupStatusBar() {
        // Window insets are applied to the content, and status bar icons are drawn dark for a
        // light background.
        WindowInsetsKt.applyInsetsToContent(this, WindowInsetsKt.defaultInsetTypes, true);
        WindowInsetsKt.setLightStatusBars(this, true);
    }
}
