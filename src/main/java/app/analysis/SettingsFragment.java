/*
 * Drives a settings screen made of a header, a baby list, a caretaker grid and a list of
 * SettingsItem rows, and reacts to taps on each of them. bindViews has to run before initViews,
 * which wires debounced click handlers, builds the three lists, picks the signed-in or signed-out
 * layout and shows the version line. Row taps reach onItemAction, which finds the row in
 * settingsItems by adapter position and maps its item id back to a SettingsItemType. Preference
 * changes rebuild the rows through refreshSettings, while language, switch, sign-out and deletion
 * paths relaunch activities or end the process. EventBus registration lasts from onCreate to
 * onDestroy so that premium and page-update events rebuild the list.
 */
package app.analysis;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseUser;

import adapters.BabyAdapter;
import adapters.UserAdapter;
import analytics.AnalyticsSession;
import app.babycare.BabyManager;
import app.babycare.SessionState;
import app.share.DebugMenu;
import app.share.UserProfileDialog;
import app.prefs.AppPrefs;
import app.prefs.SpStore;
import app.premium.MyIabHelper;
import app.premium.PremiumStates;
import app.reminder.ReminderScheduler;
import app.review.ReviewRequester;
import settings.ItemAdapter;
import settings.SettingsAdapter;
import settings.SettingsItem;
import settings.SettingsItemType;
import app.text.StringDecoder;
import app.util.AppUtils;
import app.util.BabyEventLogger;
import app.util.DateTimeUtils;
import app.util.DebouncedClickListener;
import app.util.DialogUtils;
import app.util.GoogleSignInHelper;
import app.util.LocaleUtils;
import app.util.Logger;
import app.util.NotificationHelper;
import app.util.NursingCountdownManager;
import app.util.ReviewPrompt;
import app.util.WindowInsetsKt;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import simple.babytracker.newbornfeeding.babycare.MainActivity;
import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.activity.BabyEventCustomizedActivity;
import simple.babytracker.newbornfeeding.babycare.activity.BabyInfoEditActivity;
import simple.babytracker.newbornfeeding.babycare.activity.GuideActivity;
import simple.babytracker.newbornfeeding.babycare.activity.PrivacyActivity;
import simple.babytracker.newbornfeeding.babycare.activity.StartActivity;
import simple.babytracker.newbornfeeding.babycare.activity.TimerNotificationActivity;
import simple.babytracker.newbornfeeding.babycare.ads.AdConfig;
import simple.babytracker.newbornfeeding.babycare.ads.BannerAds;
import simple.babytracker.newbornfeeding.babycare.ads.FullAdLoader;
import simple.babytracker.newbornfeeding.babycare.ads.InlineAdLoader;
import simple.babytracker.newbornfeeding.babycare.ads.NativeAdLoader;
import simple.babytracker.newbornfeeding.babycare.ads.NativeAds;
import simple.babytracker.newbornfeeding.babycare.ads.SplashFullAds;
import simple.babytracker.newbornfeeding.babycare.common.iap.EventPremiumStateChanged;
import simple.babytracker.newbornfeeding.babycare.common.iap.EventUpdateSettingPage;
import simple.babytracker.newbornfeeding.babycare.dialog.ConnectBabyFamilyDialogActivity;
import simple.babytracker.newbornfeeding.babycare.vo.BabyVo;
import simple.babytracker.newbornfeeding.babycare.vo.UserVo;

/**
 * Header views are handled through DebouncedClickListener.ClickCallback, and settings rows through
 * ItemAdapter.ItemActionListener.
 */
public class SettingsFragment extends BabyBaseFragment implements DebouncedClickListener.ClickCallback, ItemAdapter.ItemActionListener {
    private ConstraintLayout layoutPremium;
    private ConstraintLayout layoutFree;
    private TextView titleView, nameView, upgradeView, versionView, supportView;
    private ImageView avatarView, closeView, guideView;
    private UserAdapter featureAdapter;
    private Group emptyGroup;
    /**
     * Created in initViews only when an activity is attached; showHelper skips the purchase when
     * it is still null.
     */
    private MyIabHelper helper;
    /**
     * Created on the first handled tap on the version line and reused for later taps, so whatever
     * state DebugMenu keeps carries over between taps.
     */
    private DebugMenu progressDialog = null;

    private RecyclerView babyList;
    private RecyclerView featureList;
    private RecyclerView settingsList;

    private BabyAdapter babyAdapter;
    private SettingsAdapter settingsAdapter;
    /**
     * The same list instance is handed to SettingsAdapter, and fillSettingsItems clears and
     * refills it in place, so the adapter sees new rows after notifyDataSetChanged; onItemAction
     * positions index into it.
     */
    private List<SettingsItem> settingsItems;

    /**
     * The three label arrays are filled in setupSettingsList before the first fillSettingsItems
     * call, which indexes into them: A and B have two entries and C has three.
     */
    private String [] tabLabelsA ;
    private String [] tabLabelsB ;
    private String [] tabLabelsC ;


    @Override
    public int getLayoutResId() {
        return R.layout.f_settings;
    }

    /**
     * When NotificationHelper.enabled is set and a stored int equals 1, ads are released, the rows
     * are rebuilt, a toast is shown and no purchase starts; every other case goes straight to
     * showHelper.
     */
    private void checkPremiumThenOpen() {
        if (NotificationHelper.enabled) {
            // The stored value defaults to 0 when absent, so only an explicit 1 takes the early
            // return.
            if (AppPrefs.getInt(getContext(), StringDecoder.decode("", ""), 0) == 1) {
                clearAdsAndRefresh();
                Toast.makeText(getContext(), StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
                return;
            }
            showHelper();
        }else{
            showHelper();
        }
    }

    /**
     * Wipes AppPrefs, cancels reminders and stores -1 as the language index; it does not end
     * anything itself, and resetData follows it with restartApp.
     */
    private void resetAndExit() {
        AppPrefs.clear(getContext());
        ReminderScheduler.cancelAllReminders(getContext(), StringDecoder.decode("", ""));
        LocaleUtils.saveLanguageIndex(getActivity(), -1);
    }

    @Override
    public void bindViews() {
        layoutPremium = findView(R.id.skin_layout_premier);
        layoutFree = findView(R.id.skin_layout_free);
        titleView = findView(R.id.title_settings);
        nameView = findView(R.id.baby_name);
        avatarView = findView(R.id.babyAvatar);
        closeView = findView(R.id.exit_settings);
        babyList = findView(R.id.baby_list);
        guideView = findView(R.id.idea);
        featureList = findView(R.id.premier_feature_list);
        settingsList = findView(R.id.settings_list);
        emptyGroup = findView(R.id.group_empty_member);
        upgradeView = findView(R.id.upgrade_text);
        versionView = findView(R.id.app_version);
        supportView = findView(R.id.need_help);

    }

    public String getTitle() {
        return StringDecoder.decode("", "");
    }

    @Override
    public void initViews() {
        // Each view gets its own DebouncedClickListener, and all of them route to
        // onDebouncedClick, which branches on the view id.
        titleView.setOnClickListener(new DebouncedClickListener(this));
        upgradeView.setOnClickListener(new DebouncedClickListener(this));
        closeView.setOnClickListener(new DebouncedClickListener(this));
        guideView.setOnClickListener(new DebouncedClickListener(this));
        supportView.setOnClickListener(new DebouncedClickListener(this));
        if (getActivity() != null) {
            helper = new MyIabHelper(getActivity());
        }
        setupBabyList();
        setupFeatureList();

        // The argument is the inverse of the signed-in flag, so a signed-out session takes the
        // true branch of showPremiumState, which shows layoutFree and hides supportView.
        showPremiumState(!SessionState.isSignedIn(getActivity()));

        setupSettingsList();
        showVersion();
    }

    @Override
    public void setupStatusBar() {
        WindowInsetsKt.applyInsetsToFragment(this, WindowInsetsKt.defaultInsetTypes, true);
    }

    @Override
    public void onDebouncedClick(View view) {
        // Taps that land after the fragment has detached are dropped, because the branches need
        // the activity.
        if (!isAdded()) return;

        int id = view.getId();

        // The title and the upgrade text share one path; the premium screen opens only when the
        // host is MainActivity, and otherwise only the log entry is written.
        if (id == R.id.title_settings || id == R.id.upgrade_text) {
            BabyEventLogger.logLongMessage(view.getContext(), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            if(getActivity() instanceof MainActivity){
                ((MainActivity)getActivity()).openPremium();
            }
        } else if (id == R.id.exit_settings) {
            // close
            goToMainScreen();
            BabyEventLogger.logLongMessage(view.getContext(), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            BabyEventLogger.logLongMessage(view.getContext(), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        } else  if (id == R.id.need_help) {
            BabyEventLogger.logLongMessage(view.getContext(), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            confirmDeleteData();
        }else if (id == R.id.idea) {
            BabyEventLogger.logLongMessage(view.getContext(), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            BabyEventLogger.logLongMessage(view.getContext(), StringDecoder.decode("", ""), "");
            // GuideActivity gets the arguments 2 and 1 here, while restartApp starts it with 1 and
            // 2.
            GuideActivity.startGuideActivity(getActivity(),2,1);
        }
    }

    @Override
    public void onItemAction(ItemAdapter adapter, int position, Object payload) {
        // A negative position, such as RecyclerView's -1 for a row with no position, is ignored,
        // and so is any tap without an activity or context, since every branch needs them.
        if (position < 0 || !isAdded() || getActivity() == null || getContext() == null) {
            return;
        }
        SettingsItem item = settingsItems.get(position);
        SettingsItemType itemType = SettingsItemType.fromItemId(item.getItemId());
        switch (itemType) {
            case EVENTS: {
                BabyEventLogger.logLongMessage(getActivity(), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                BabyEventCustomizedActivity.launch(getActivity(), StringDecoder.decode("", ""));
                break;
            }
            case TIMER_NOTIFICATION: {
                BabyEventLogger.logLongMessage(getActivity(), StringDecoder.decode("", ""), "");
                // The checked flag is set in fillSettingsItems as the inverse of isDisplayEnabled;
                // a checked row enables display, clears the flag, redraws the row and hides the
                // banner, and the timer screen opens in either case.
                if (item.isChecked()) {
                    NursingCountdownManager.getInstance().setDisplayEnabled(getContext(), true);
                    item.setChecked(false);
                    if (adapter != null) {
                        adapter.notifyItemChanged(position);
                    }
                    if(getActivity() instanceof MainActivity){
                        ((MainActivity)getActivity()).setBannerVisible(Boolean.FALSE);
                    }

                }
                TimerNotificationActivity.launch(getActivity());
                break;
            }
            case LANGUAGE: {
                BabyEventLogger.logLongMessage(getActivity(), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                BabyEventLogger.logLongMessage(getActivity(), StringDecoder.decode("", ""), "");
                // The dropdown is anchored at the tapped view; only an index that differs from the
                // row's saved one resets navigation, stores the index and relaunches through
                // StartActivity before finishing the ads and activities.
                DialogUtils.showDropdownList(getActivity(), (View)payload, item.getOptions(), item.getSelectedIndex(), new DialogUtils.ItemPickListener() {
                    @Override
                    public void onItemPicked(int index) {
                        if (!SettingsFragment.this.isAdded()) {
                            return;
                        }
                        if (index != item.getSelectedIndex()) {
                            FragmentActivity activity = SettingsFragment.this.getActivity();
                            if(activity instanceof MainActivity){
                                ((MainActivity)activity).resetNavigation();
                            }
                            LocaleUtils.saveLanguageIndex(SettingsFragment.this.getActivity(), index);
                            StartActivity.launch(SettingsFragment.this.getActivity());
                            AppUtils.finishAdsAndActivities(SettingsFragment.this.getActivity());
                        }
                    }
                });
                break;
            }
            case UNIT: {
                BabyEventLogger.logLongMessage(getActivity(), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                // selectedUnit is 1 when the unit is the default and 0 otherwise; the dropdown
                // preselects selectedUnit ^ 1, so the default maps to index 0, the same index
                // fillSettingsItems uses for the subtitle.
                final int selectedUnit = SessionState.isUnitDefault(getActivity()) ? 1 : 0;
                DialogUtils.showDropdownList(getActivity(), (View)payload, tabLabelsA, selectedUnit ^ 1, new DialogUtils.ItemPickListener() {
                    @Override
                    public void onItemPicked(int index) {
                        if (!SettingsFragment.this.isAdded()) {
                            return;
                        }
                        // A write happens only when the pick differs from the preselected index.
                        // With the default unit, selectedUnit is 1: picking 0 gives true != true,
                        // which is false, so nothing is saved, while picking 1 gives false !=
                        // true, so index 1 is stored and the rows are rebuilt.
                        if ((index == 0) != (selectedUnit != 0)) {
                            BabyEventLogger.logLongMessage(SettingsFragment.this.getActivity(), StringDecoder.decode("", ""), StringDecoder.decode("", "") + index);
                            BabyEventLogger.logLongMessage(SettingsFragment.this.getActivity(), StringDecoder.decode("", ""), index == 0 ? StringDecoder.decode("", "") : StringDecoder.decode("", ""));
                            SessionState.setUnit(SettingsFragment.this.getActivity(), index);
                            SettingsFragment.this.refreshSettings();
                        }
                    }
                });
                break;
            }
            case AGE_NOTATION: {
                // Uses the same 1/0 and XOR scheme as UNIT, applied to the age-notation default
                // and tabLabelsB.
                final int deflt = SessionState.isAgeNotationDefault(getActivity()) ? 1 : 0;
                DialogUtils.showDropdownList(getActivity(), (View)payload, tabLabelsB, deflt ^ 1, new DialogUtils.ItemPickListener() {
                    @Override
                    public void onItemPicked(int index) {
                        if (!SettingsFragment.this.isAdded()) {
                            return;
                        }
                        if ((index == 0) != (deflt != 0)) {
                            BabyEventLogger.logLongMessage(SettingsFragment.this.getActivity(), StringDecoder.decode("", ""), StringDecoder.decode("", "") + index);
                            BabyEventLogger.logLongMessage(SettingsFragment.this.getActivity(), StringDecoder.decode("", ""), index == 0 ? StringDecoder.decode("", "") : StringDecoder.decode("", ""));
                            SessionState.setAgeNotation(SettingsFragment.this.getActivity(), index);
                            SettingsFragment.this.refreshSettings();
                        }
                    }
                });
                break;
            }

            case SWITCH: {
                // The checked flag is cleared both in storage and on the row, then the on state is
                // flipped and stored, and the row is redrawn before the delayed shutdown.
                BabyEventLogger.logLongMessage(getActivity(), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                if (item.isChecked()) {
                    SpStore.putBooleanCommit(getContext(), StringDecoder.decode("", ""), false);
                    item.setChecked(false);
                }
                item.setOn(!item.isOn());
                SpStore.putBooleanCommit(getContext(), StringDecoder.decode("", ""), item.isOn());
                if (adapter != null) {
                    adapter.notifyItemChanged(position);
                }
                // restart the app shortly after the switch is saved
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // If the fragment has already lost its activity when the 300 ms delay
                        // ends, nothing runs and the toggled value stays stored without a
                        // relaunch.
                        if (SettingsFragment.this.getActivity() != null) {
                            Activity activity = SettingsFragment.this.getActivity();
                            if(activity instanceof MainActivity){
                                ((MainActivity)activity).resetNavigation();
                            }
                            // The activity is finished and StartActivity is launched from it, then
                            // the remaining activities and ads are finished before the process
                            // kills its own pid; System.exit runs only if the process is still
                            // alive after that.
                            activity.finish();
                            StartActivity.launch(activity);
                            AppUtils.finishAdsAndActivities(activity);
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(0);
                        }
                    }
                }, 300L);
                // Returns rather than breaks; no code follows the switch, so the effect is the
                // same.
                return;
            }
            case SUPPORT: {
                BabyEventLogger.logLongMessage(getActivity(), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                BabyEventLogger.logLongMessage(getActivity(), StringDecoder.decode("", ""), "");
                // The support row shows the picker dialog from DialogUtils.
                DialogUtils.createPickerDialog(getActivity()).show();
                break;
            }
            case REVIEW: {
                BabyEventLogger.logLongMessage(getActivity(), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                BabyEventLogger.logLongMessage(getActivity(), StringDecoder.decode("", ""), "");
                // A failure while building or showing the review request is printed, and the tap
                // has no other effect.
                try {
                    ReviewRequester reviewRequester = new ReviewRequester(getActivity(), false,false);
                    reviewRequester.setEnabled(true);
                    reviewRequester.show(getActivity(), new ReviewPrompt.ReviewPromptListener(getActivity()));
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            }
            case PRIVACY: {
                BabyEventLogger.logLongMessage(getActivity(), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                BabyEventLogger.logLongMessage(getActivity(), StringDecoder.decode("", ""), "");
                // This is the same analytics check that privacyLabel uses, so the row's title and
                // the page it opens follow the same condition.
                if (AnalyticsSession.ANALYTICS_SESSION.isEnabled(requireContext())) {
                    requireContext().startActivity(new Intent(requireActivity(), PrivacyActivity.class));
                } else {
                    AdConfig.openPage(getActivity(), getString(R.string.title_privacy_policy), ContextCompat.getColor(getActivity(), R.color.c_white), StringDecoder.decode("", ""));
                }
                break;
            }
            case FIRST_DAY_OF_WEEK: {
                BabyEventLogger.logLongMessage(getActivity(), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                // The current value is read when the row is tapped and compared with the pick.
                // Stored values must stay within 0..2, because fillSettingsItems indexes
                // tabLabelsC with this value.
                final int currentDay = DateTimeUtils.getUserFirstDayOfWeek();
                DialogUtils.showDropdownList(getActivity(), (View)payload, item.getOptions(), item.getSelectedIndex(), new DialogUtils.ItemPickListener() {
                    @Override
                    public void onItemPicked(int index) {
                        if (!SettingsFragment.this.isAdded()) {
                            return;
                        }
                        if (currentDay != index) {
                            SessionState.setFirstDayOfWeek(getContext(), index);

                            BabyEventLogger.logLongMessage(SettingsFragment.this.getActivity(), StringDecoder.decode("", ""), StringDecoder.decode("", "") + index);
                            SettingsFragment.this.refreshSettings();
                        }
                    }
                });
                break;
            }
            case UPGRADE: {
                BabyEventLogger.logLongMessage(getActivity(), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                BabyEventLogger.logLongMessage(getActivity(), StringDecoder.decode("", ""), "");
                // The purchase or early-return path runs first; afterwards a checked upgrade row
                // has its flag cleared in storage and on screen.
                checkPremiumThenOpen();
                if (item.isChecked()) {
                    SpStore.putBooleanCommit(getContext(), StringDecoder.decode("", ""), false);
                    item.setChecked(false);
                    if (adapter != null) {
                        adapter.notifyItemChanged(position);
                    }
                }
                break;
            }
            default:break;
        }
    }

    public void resetData() {
        // Reached from the deletion dialog's onDeleted callback. After wiping local state,
        // restartApp(false, true) shows no sign-out toast and ends the process once sign-out
        // finishes and the delay passes.
        if (!isAdded()) {
            return;
        }

        resetAndExit();

        restartApp(false, true);
    }

    private void showHelper() {
        // Starts the purchase with product argument 1 on the attached activity.
        if (helper != null && getActivity() != null) {
            helper.purchaseProduct(getActivity(), 1);
        }
    }

    private String privacyLabel() {
        // The row title depends on the analytics session: the update-policy title when it is
        // enabled, the plain privacy title otherwise.
        if (AnalyticsSession.ANALYTICS_SESSION.isEnabled(requireContext())) {
            return getString(R.string.r_mm_update_policy_title);
        } else {
            return getString(R.string.title_privacy_policy);
        }
    }

    /**
     * The text is built as a prefix, then versionName, then the R.string.ver suffix. Any Exception
     * or Error leaves whatever was assigned before it, so a failed package lookup shows the suffix
     * alone, and a failed getString shows an empty line.
     */
    private void showVersion() {
        String version = "";
        try {
            version = getString(R.string.ver);
            version = StringDecoder.decode("", "") + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName + version;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        versionView.setText(version);

        // click version
        versionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Version taps do nothing unless NotificationHelper.enabled is set.
                if(!NotificationHelper.enabled)return;

                if (!isAdded()) return;

                if (progressDialog == null) {
                    progressDialog = new DebugMenu(getActivity());
                }
                progressDialog.onVersionClick();
            }
        });
    }


    /**
     * Vertical list of babies: a click opens the edit screen with mode 2, and a selection switches
     * the current baby by id; refreshBabyList fills the list at the end.
     */
    private void setupBabyList() {
        babyList.setLayoutManager(new LinearLayoutManager(getContext()));
        babyAdapter = new BabyAdapter(new BabyAdapter.OnBabyActionListener() {
            @Override
            public void onBabyClick(BabyVo baby) {
                if (!isAdded()) return;

                // Open BabyInfo Edit Activity
                BabyInfoEditActivity.start(getActivity(), baby, 2);

                BabyEventLogger.logLongMessage(getActivity(), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }

            @Override
            public void onBabySelect(BabyVo baby) {
                if (!isAdded() || baby == null) return;

                BabyManager.switchBaby(getActivity(), baby.babyId);
                BabyEventLogger.logPlaceholder(getContext(), StringDecoder.decode("", ""));
                BabyEventLogger.logLongMessage(getActivity(), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
        });
        babyList.setAdapter(babyAdapter);
        refreshBabyList();
    }

    /**
     * Two-column grid of caretakers. Adding a caretaker needs a current baby, because its name is
     * passed to the connect dialog.
     */
    private void setupFeatureList() {
        featureList.setLayoutManager(new GridLayoutManager(getContext(), 2));
        featureAdapter = new UserAdapter(getActivity(), new UserAdapter.OnAddCaretakerListener() {
            @Override
            public void onAddCaretaker() {
                if (!isAdded() || BabyManager.getCurrentBaby() == null) return;

                BabyEventLogger.logLongMessage(getActivity(), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                BabyEventLogger.logLongMessage(getActivity(), StringDecoder.decode("", ""), "");
                ConnectBabyFamilyDialogActivity.launch(getActivity(), BabyManager.getCurrentBaby().name);
            }
        });
        featureList.setAdapter(featureAdapter);
        // getDimension returns pixels as a float, and the decoration truncates it with an int
        // cast; for example, 8.75 becomes 8.
        float itemSpace = getResources().getDimension(R.dimen.grid_space);
        featureList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                       RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                // Even adapter positions form the left column and get a right gap, and odd
                // positions get a left gap, so with an 8 px space the columns sit 16 px apart. A
                // view with position -1 gives -1 % 2 == -1 and takes the left-gap branch.
                if (position % 2 == 0) {
                    outRect.right = (int) itemSpace;
                } else {
                    outRect.left = (int) itemSpace;
                }
            }
        });

        // Needs a non-null activity for its application context. The callback fills the grid only
        // while the adapter and a current baby exist, and onDestroyView calls
        // BabyManager.clearCaretakerListener when the views go away.
        BabyManager.loadCaretakers(getActivity().getApplicationContext(), new BabyManager.CaretakerListCallback() {
            @Override
            public void onCaretakersLoaded(String babyId, List<UserVo> users) {
                if (featureAdapter != null && BabyManager.getCurrentBaby() != null) {
                    featureAdapter.setData(babyId, BabyManager.getCurrentBaby().babyCaretakerVoList, users);
                }
            }
        });
    }

    private void setupSettingsList() {
        // The label arrays are built before fillSettingsItems, which reads them for the unit, age
        // and week subtitles.
        tabLabelsA = new String[]{
                getString(R.string.r_label_today),
                getString(R.string.lbl_sort_day)
        };
        tabLabelsB =  new String[]{
                getString(R.string.r_label_sunday),
                getString(R.string.r_label_monday)
        };
        tabLabelsC =  new String[]{
                getString(R.string.r_unit_days),
                getString(R.string.r_unit_months),
                getString(R.string.r_unit_all)
        };
        settingsItems = new ArrayList<>();
        fillSettingsItems(settingsItems);
        settingsAdapter = new SettingsAdapter(getActivity(), settingsItems);
        settingsAdapter.setListener(this);
        // Nested scrolling is turned off so the rows scroll with the enclosing layout rather than
        // on their own.
        settingsList.setNestedScrollingEnabled(false);
        settingsList.setAdapter(settingsAdapter);
        settingsList.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    private void fillSettingsItems(List<SettingsItem> items) {
        // When detached, it returns before clear(), so the list keeps its previous rows.
        if(!isAdded())return;
        // Rows are rebuilt from scratch in a fixed order. The upgrade and review rows are
        // conditional, so positions can shift between builds, which is why onItemAction reads the
        // type from the row and not from the position.
        items.clear();
        // header (view type 1 = header, 0 = item, 2 = switch)
        SettingsItem header = new SettingsItem();
        header.setViewType(1);
        header.setTitle(getString(R.string.lbl_app_settings));
        header.setItemId(SettingsItemType.HEADER.ordinal());
        items.add(header);
        // events
        SettingsItem eventItem = new SettingsItem();
        eventItem.setViewType(0);
        eventItem.setTitle(getString(R.string.title_eventcustom));
        eventItem.setIconRes(R.drawable.ic_add_event);
        eventItem.setItemId(SettingsItemType.EVENTS.ordinal());
        items.add(eventItem);
        // language
        SettingsItem language = new SettingsItem();
        language.setViewType(0);
        language.setTitle(getString(R.string.lbl_language));
        language.setIconRes(R.drawable.ic_language);
        language.setOptions(LocaleUtils.getLanguageNames());
        language.setSelectedIndex(LocaleUtils.getLanguageIndex(getActivity()));
        language.setSubtitle(LocaleUtils.getLanguageName(getActivity()));
        language.setItemId(SettingsItemType.LANGUAGE.ordinal());
        items.add(language);
        // unit
        boolean isKg = SessionState.isUnitDefault(getActivity());
        SettingsItem unit = new SettingsItem();
        unit.setViewType(0);
        unit.setTitle(getString(R.string.lbl_def_unit));
        unit.setIconRes(R.drawable.ic_unit);
        // The default unit maps to index 0, matching the preselection in the UNIT branch.
        unit.setSubtitle(tabLabelsA[isKg ? 0 : 1]);
        unit.setItemId(SettingsItemType.UNIT.ordinal());
        items.add(unit);
        // Notification
        SettingsItem timer = new SettingsItem();
        timer.setViewType(0);
        timer.setTitle(getString(R.string.title_remind_option));
        // checked is true when display is disabled, which is the case the TIMER_NOTIFICATION tap
        // handles.
        boolean isDisplay = !NursingCountdownManager.getInstance().isDisplayEnabled(getContext());
        timer.setChecked(isDisplay);
        timer.setIconRes(R.drawable.ic_notif);
        timer.setItemId(SettingsItemType.TIMER_NOTIFICATION.ordinal());
        items.add(timer);
        // Age notation
        boolean isAge = SessionState.isAgeNotationDefault(getActivity());
        SettingsItem age = new SettingsItem();
        age.setViewType(0);
        age.setTitle(getString(R.string.lbl_age_def));
        age.setIconRes(R.drawable.ic_age);
        age.setSubtitle(tabLabelsB[isAge ? 0 : 1]);
        age.setItemId(SettingsItemType.AGE_NOTATION.ordinal());
        items.add(age);
        // Week option
        SettingsItem weekOption = new SettingsItem();
        weekOption.setViewType(0);
        weekOption.setTitle(getString(R.string.lbl_first_day_of_week));
        weekOption.setOptions(tabLabelsC);
        // The same stored value drives both the preselected index and the subtitle.
        weekOption.setSelectedIndex(DateTimeUtils.getUserFirstDayOfWeek());
        weekOption.setIconRes(R.drawable.ic_week);
        weekOption.setSubtitle(tabLabelsC[DateTimeUtils.getUserFirstDayOfWeek()]);
        weekOption.setItemId(SettingsItemType.FIRST_DAY_OF_WEEK.ordinal());
        items.add(weekOption);
        SettingsItem trial = new SettingsItem();
        trial.setViewType(2);
        trial.setTitle(getString(R.string.lbl_free_trial));
        trial.setDescription(getString(R.string.desc_buy_free_trial));
        trial.setIconRes(R.drawable.ic_trial);
        // Both the checked and on flags default to true when nothing is stored, so a fresh install
        // shows the switch on and marked.
        trial.setChecked(SpStore.getBoolean(getContext(), StringDecoder.decode("", ""), true));
        trial.setOn(SpStore.getBoolean(getContext(), StringDecoder.decode("", ""), true));
        trial.setItemId(SettingsItemType.SWITCH.ordinal());
        items.add(trial);
        // header
        SettingsItem headerSupport = new SettingsItem();
        headerSupport.setViewType(1);
        headerSupport.setTitle(getString(R.string.lbl_support));
        headerSupport.setItemId(SettingsItemType.HEADER.ordinal());
        items.add(headerSupport);
        // Premium users do not get an upgrade row, so clearAdsAndRefresh removes it once premium
        // is active.
        if(!PremiumStates.isPremiumSafe(getContext())){
            // upgrade
            SettingsItem upgrade = new SettingsItem();
            upgrade.setViewType(0);
            upgrade.setTitle(getString(R.string.btn_upgrade));
            upgrade.setChecked(SpStore.getBoolean(getContext(), StringDecoder.decode("", ""), true));
            upgrade.setIconRes(R.drawable.ic_star);
            upgrade.setItemId(SettingsItemType.UPGRADE.ordinal());
            upgrade.setSubtitle(reminderSummary());
            items.add(upgrade);
        }
        // review
        if (ReviewPrompt.canShowPrompt(getActivity())) {
            SettingsItem review = new SettingsItem();
            review.setViewType(0);
            review.setTitle(getString(R.string.r_title_rating));
            review.setIconRes(R.drawable.ic_rating);
            review.setItemId(SettingsItemType.REVIEW.ordinal());
            items.add(review);
        }
        // support
        SettingsItem support = new SettingsItem();
        support.setViewType(0);
        support.setTitle(getString(R.string.lbl_needhelp));
        support.setIconRes(R.drawable.ic_help);
        support.setItemId(SettingsItemType.SUPPORT.ordinal());
        items.add(support);
        // privacy
        SettingsItem privacy = new SettingsItem();
        privacy.setViewType(0);
        privacy.setTitle(privacyLabel());
        privacy.setIconRes(R.drawable.ic_privacy);
        privacy.setItemId(SettingsItemType.PRIVACY.ordinal());
        items.add(privacy);
    }

    private String reminderSummary() {
        // The upgrade subtitle is the PremiumStates title for state 1.
        return PremiumStates.getTitleForState(getContext(), 1);
    }


    private void clearAdsAndRefresh() {
        // Ads are released before the rows are rebuilt, so the rebuilt list reflects the premium
        // check in fillSettingsItems.
        releaseAds();
        refreshSettings();
    }

    private void releaseAds() {
        // Releases each ad loader singleton for this activity: banner, native, full-screen,
        // inline, splash and native loader.
        BannerAds.Companion.getInstance().release(getActivity());
        NativeAds.Companion.getInstance().release(getActivity());
        FullAdLoader.Companion.getInstance().release(getActivity());
        InlineAdLoader.Companion.getInstance().release(getActivity());
        SplashFullAds.getInstance().release(getActivity());
        NativeAdLoader.Companion.getInstance().release(getActivity());
    }

    private void confirmDeleteData() {
        // Three outcomes follow. onSuccess signs out with a toast and keeps the process; onError
        // logs, warns and signs out quietly; onDeleted wipes local data through resetData, which
        // also ends the process.
        BabyEventLogger.logLongMessage(getActivity(), StringDecoder.decode("", ""), "");
        UserProfileDialog dialog = new UserProfileDialog(getActivity());
        dialog.setCallback(new UserProfileDialog.Callback() {
            @Override
            public void onSuccess() {
                restartApp(true, false);
            }

            @Override
            public void onError(Exception e) {
                if (!isAdded()) return;

                String error = "";
                // A null exception leaves the logged message empty, and getMessage may itself
                // return null.
                if (e != null) {
                    error = e.getMessage();
                }
                BabyEventLogger.logLongMessage(getActivity(), StringDecoder.decode("", ""), error);
                Toast.makeText(getActivity(), getString(R.string.me_deleted_error), Toast.LENGTH_SHORT).show();
                restartApp(false, false);
            }

            @Override
            public void onDeleted() {
                if (!isAdded()) return;

                BabyEventLogger.logLongMessage(getActivity(), StringDecoder.decode("", ""), "");
                Toast.makeText(getActivity(), getString(R.string.me_deleted_success), Toast.LENGTH_SHORT).show();
                resetData();
            }
        });
        dialog.show();
    }

    private void restartApp(boolean message, boolean getExactly) {
        // After sign-out completes, and only if the fragment is still attached, an optional toast
        // is shown, then the local reset runs 1000 ms later on layoutPremium's message queue.
        GoogleSignInHelper.signOut(getActivity(), new GoogleSignInHelper.SignOutCallback() {
            @Override
            public void onComplete() {
                if (!isAdded()) return;

                Logger.reportText(getActivity(), StringDecoder.decode("", ""));
                if (message) {
                    Toast.makeText(getActivity(), getString(R.string.title_signout_success), Toast.LENGTH_SHORT).show();
                }

                layoutPremium.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The attachment check is repeated because the fragment can detach during
                        // the delay.
                        if (!isAdded()) return;

                        // The stored baby id is replaced with an empty string and the in-memory
                        // baby and user are cleared before the guide starts and the main screen
                        // reloads.
                        BabyManager.saveCachedBabyId(getActivity(), "");
                        BabyManager.setCurrentBaby(null);
                        SessionState.setCurrentUser(null);
                        GuideActivity.startGuideActivity(getActivity(), 1, 2);
                        if(getActivity() instanceof MainActivity){
                            ((MainActivity)getActivity()).reloadMain();
                        }
                        // Only resetData passes true, so only the deletion path ends the process
                        // here.
                        if (getExactly) {
                            try {
                                android.os.Process.killProcess(android.os.Process.myPid());
                                System.exit(0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, 1000L);
            }
        });
    }

    /**
     * Shows either the empty group or the caretaker grid, never both; showPremiumState passes its
     * own flag, so the signed-out case shows the empty group.
     */
    private void setEmptyVisible(boolean isEmpty) {
        if (isEmpty) {
            emptyGroup.setVisibility(View.VISIBLE);
            featureList.setVisibility(View.GONE);
        } else {
            emptyGroup.setVisibility(View.GONE);
            featureList.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Called when the views go away; the caretaker callback set up in setupFeatureList touches
        // featureAdapter.
        BabyManager.clearCaretakerListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        BabyEventLogger.logLongMessage(requireContext(), StringDecoder.decode("", ""), "");
    }


    public void refreshBabyList() {
        if (isAdded() && babyAdapter != null) {
            // Passes the cached baby id along with the active babies, then asks BabyManager to
            // refresh caretakers with the application context.
            babyAdapter.setBabies(BabyManager.getCachedBabyId(getContext()), SessionState.getActiveBabies());
            BabyManager.refreshCaretakers(getActivity().getApplicationContext());
        }
    }

    public void showPremiumState(boolean isPremium) {
        // true hides layoutPremium and shows layoutFree. false shows the user's photo and name,
        // but returns before the empty-group and support updates when the fragment is detached or
        // no Firebase user exists, so those keep their previous state.
        if (isPremium) {
            layoutPremium.setVisibility(View.GONE);
            layoutFree.setVisibility(View.VISIBLE);
        } else {
            layoutPremium.setVisibility(View.VISIBLE);
            layoutFree.setVisibility(View.GONE);
            if (!isAdded()) return;

            FirebaseUser user = SessionState.getAuthUser(getContext());
            if (user == null) return;

            // Glide shows avatar_default while loading, on error and when the photo URL is null.
            Glide.with(this).load(user.getPhotoUrl()).placeholder(R.drawable.avatar_default).error(R.drawable.avatar_default).fallback(R.drawable.avatar_default).into(avatarView);
            nameView.setText(user.getDisplayName());
        }
        setEmptyVisible(isPremium);
        supportView.setVisibility(isPremium ? View.GONE : View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(EventPremiumStateChanged event) {
        // Runs on the main thread; it acts only when premium is now active, releasing ads and
        // dropping the upgrade row.
        if (PremiumStates.isPremiumSafe(getContext())) {
            clearAdsAndRefresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessageUpdatePage(EventUpdateSettingPage event) {
        // Rebuilds the rows on the main thread whenever the page-update event is posted.
        refreshSettings();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Registers for the two @Subscribe handlers; an exception from EventBus, such as one
            // from registering twice, is printed and ignored.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshSettings() {
        // The shared list is refilled in place, and the whole adapter is notified; the adapter is
        // null before initViews.
        fillSettingsItems(settingsItems);
        if (settingsAdapter != null) {
            settingsAdapter.notifyDataSetChanged();
        }
    }

    // Called by MainActivity when the babies, the user or the sign-in state change (the page may
    // not have its views yet).
    public void refreshData() {
        if (getView() == null) return;
        refreshBabyList();
        refreshSettings();
    }

    /**
     * Takes the false branch of showPremiumState to show the signed-in layout with the current
     * user's avatar and name.
     */
    public void refreshUser() {
        if (getView() == null) return;
        showPremiumState(false);
    }

    /**
     * Takes the true branch to show the signed-out layout and the empty caretaker group.
     */
    public void clearUser() {
        if (getView() == null) return;
        showPremiumState(true);
    }

    /**
     * Guests get the signed-out layout, and signed-in users get the profile layout.
     */
    public void updateSyncState(boolean isGuest) {
        if (getView() == null) return;
        showPremiumState(isGuest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        try {
            // Unregisters before super.onDestroy, mirroring onCreate, so no events are delivered
            // after destruction; a failure is printed and ignored.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();

    }
}
