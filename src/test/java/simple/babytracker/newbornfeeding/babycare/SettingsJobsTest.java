/*
 * Robolectric tests that drive the settings tab through its rows, dropdowns and dialogs, then
 * check the stored preference, the global SessionState, or the activity the host was asked to
 * start. host() builds a FragmentActivity, attaches a fresh SettingsFragment, lets delayed work
 * run and clears earlier start requests; the fields controller, activity and fragment hold that
 * page for one test. Helpers locate a row by its title text, pick an item from the popup a row
 * opens, read the next started activity, and search a dialog's view tree by type. Language index,
 * analytics consent, premium state and the babies list live beyond one test, so tearDown destroys
 * the host first and then resets each of them.
 */
package simple.babytracker.newbornfeeding.babycare;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import adapters.UserAdapter;
import analytics.AnalyticsSession;
import app.analysis.SettingsFragment;
import app.babycare.BabyManager;
import app.babycare.SessionState;
import app.premium.PremiumStateManager;
import app.premium.PremiumStates;
import app.share.DeleteAccountDialog;
import app.share.UserProfileDialog;
import app.util.LocaleUtils;
import simple.babytracker.newbornfeeding.babycare.activity.BabyEventCustomizedActivity;
import simple.babytracker.newbornfeeding.babycare.activity.BabyInfoEditActivity;
import simple.babytracker.newbornfeeding.babycare.activity.PrivacyActivity;
import simple.babytracker.newbornfeeding.babycare.activity.StartActivity;
import simple.babytracker.newbornfeeding.babycare.activity.TimerNotificationActivity;
import simple.babytracker.newbornfeeding.babycare.dialog.ConnectBabyFamilyDialogActivity;
import simple.babytracker.newbornfeeding.babycare.vo.BabyVo;
import simple.babytracker.newbornfeeding.babycare.vo.UserVo;

/**
 * The settings tab. MainActivity's fragment tags are hidden (""), so the tab is hosted in
 * a plain FragmentActivity, as MainActivity adds it; the shared prefs slot is cleared by TestData.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsJobsTest {

    /**
     * Null until host() runs. A test that destroys the page itself sets it back to null so
     * tearDown does not destroy it twice.
     */
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;
    private SettingsFragment fragment;
    private BabyVo baby;

    @Before
    public void setUp() {
        // Each test gets data-folder space and a current baby named Mia; the returned BabyVo is
        // kept for the baby-list checks.
        TestData.giveDataFolderSpace();
        baby = TestData.createCurrentBaby("Mia");
    }

    @After
    public void tearDown() {
        // Pausing, stopping and destroying the host ends the fragment's lifecycle before the
        // global state below is reset.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // The babies list is static session state, so a list filled by one test would otherwise
        // leak into the next.
        SessionState.getBabies().clear();
        LocaleUtils.saveLanguageIndex(TestData.context(), -1);
        AnalyticsSession.ANALYTICS_SESSION.setEnabled(TestData.context(), true);
        TestData.clearPrefs();
    }

    /**
     * commitNow attaches the fragment synchronously so its view exists at once; 500 ms of looper
     * time lets its delayed setup finish; clearing recorded starts means nextStarted() sees only
     * what the test triggers.
     */
    private void host() {
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
        fragment = new SettingsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        advance(500);
        shadowOf(activity).clearNextStartedActivities();
    }

    /**
     * Advances the main looper's clock, running any message due within ms; delayed posts only fire
     * this way.
     */
    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The settings row whose title is the given string, or null. */
    private View row(int titleRes) {
        // Only attached children of the RecyclerView are searched, so a row that is absent or off
        // screen gives null, which several tests assert on purpose.
        RecyclerView list = fragment.requireView().findViewById(R.id.settings_list);
        String title = activity.getString(titleRes);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.settings_item_title);
            // contentEquals compares with any CharSequence, including styled text from the title
            // view.
            if (t != null && title.contentEquals(t.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private String subtitle(int titleRes) {
        return ((TextView) row(titleRes).findViewById(R.id.settings_item_subtitle)).getText().toString();
    }

    /** Taps the row, then picks an entry of the dropdown it opens. */
    private void choose(int titleRes, int index) {
        row(titleRes).performClick();
        // The dropdown a row opens is the latest popup window the application recorded, and its
        // content is a ListView.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Passes the index as view position, list position and row id together, as a real tap on
        // that item would.
        list.performItemClick(list.getChildAt(index), index, index);
        advance(500);
    }

    /** The class name of the next activity the host started. */
    private String nextStarted() {
        // getNextStartedActivity removes the intent it returns, so two calls read two successive
        // starts.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return intent.getComponent().getClassName();
    }

    private static AlertDialog latestAlert() {
        // Casts to the AppCompat dialog; the profile confirm uses a framework AlertDialog and is
        // cast separately there.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void preferencesArePickedFromTheirRowsAndKept() {
        // All three preferences start at 0 so that each pick below is a real change.
        SessionState.setUnit(TestData.context(), 0);
        SessionState.setAgeNotation(TestData.context(), 0);
        SessionState.setFirstDayOfWeek(TestData.context(), 0);
        host();
        // The second argument is the dropdown position: unit 1, age notation 1, first day of week
        // 2.
        choose(R.string.lbl_def_unit, 1);
        choose(R.string.lbl_age_def, 1);
        choose(R.string.lbl_first_day_of_week, 2);

        // Each pick is written straight into the current user's profile.
        assertEquals(1, SessionState.getCurrentUser().unit);
        assertEquals(1, SessionState.getCurrentUser().ageNotation);
        assertEquals(2, SessionState.getCurrentUser().firstDayOfWeek);
        assertEquals(activity.getString(R.string.lbl_sort_day), subtitle(R.string.lbl_def_unit));
        assertEquals(activity.getString(R.string.r_label_monday), subtitle(R.string.lbl_age_def));
        assertEquals(activity.getString(R.string.r_unit_all), subtitle(R.string.lbl_first_day_of_week));
    }

    @Test
    public void languagePickIsKeptAndRestartsTheApp() {
        // Starting from 0 makes picking 3 a change, and a changed language restarts through
        // StartActivity.
        LocaleUtils.saveLanguageIndex(TestData.context(), 0);
        host();
        choose(R.string.lbl_language, 3);

        assertEquals(3, LocaleUtils.loadLanguageIndex(TestData.context()));
        assertEquals(StartActivity.class.getName(), nextStarted());
    }

    @Test
    public void babyListEditsTheBabyAndCaretakerGridInvites() {
        // the babies query (FirestoreQueries.queryBabiesByCreator) filters on a hidden field name
        // (""), so it finds none here: the test puts the current baby in the list the page reads
        SessionState.getBabies().clear();
        // Puts the current baby into the list the page reads, so the baby list has one row.
        SessionState.getBabies().add(baby);
        host();
        // refreshUser rebuilds the page from session state; the following advance lets the rebuilt
        // lists bind.
        fragment.refreshUser();
        advance(500);
        RecyclerView babies = fragment.requireView().findViewById(R.id.baby_list);
        View babyRow = babies.getChildAt(0);
        assertEquals("Mia", ((TextView) babyRow.findViewById(R.id.settings_baby_name)).getText().toString());
        // The current baby's selector starts out checked.
        assertTrue(((android.widget.CompoundButton) babyRow.findViewById(R.id.settings_baby_select)).isChecked());
        babyRow.performClick();
        assertEquals(BabyInfoEditActivity.class.getName(), nextStarted());
        babyRow.findViewById(R.id.settings_baby_select).performClick();
        // Tapping the selector stores that baby's id as the cached current baby.
        assertEquals(baby.babyId, BabyManager.getCachedBabyId(TestData.context()));

        RecyclerView grid = fragment.requireView().findViewById(R.id.premier_feature_list);
        // caretakers are looked up by e-mail; the anonymous test user has none, so the grid holds
        // only its "add" cell
        assertEquals(1, grid.getAdapter().getItemCount());
        // The last cell of the grid is the add cell, which opens the family-connect screen.
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        assertEquals(ConnectBabyFamilyDialogActivity.class.getName(), nextStarted());
    }

    @Test
    public void caretakerCellRecycledAsTheAddCellKeepsTheAddIcon() throws Exception {
        // The holder is created and bound by hand so one view can be reused for two positions, as
        // RecyclerView recycling would.
        host();
        RecyclerView grid = fragment.requireView().findViewById(R.id.premier_feature_list);
        UserAdapter adapter = (UserAdapter) grid.getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(grid, 0);
        // A real 8x8 PNG gives the image loader a file it can decode, so a late load result is
        // actually produced.
        java.io.File photo = new java.io.File(activity.getCacheDir(), "caretaker.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // A caretaker with a photo path, bound first so that its image load starts on this holder.
        UserVo caretaker = new UserVo();
        caretaker.email = "dad@example.com";
        caretaker.iconPhotoUrl = photo.getAbsolutePath();
        // the caretaker's photo starts loading, then the list refreshes and the cell is the add cell
        adapter.setData("", null, java.util.Collections.singletonList(caretaker));
        ((RecyclerView.Adapter) adapter).onBindViewHolder(holder, 0);
        // Rebinding the same holder with no caretakers turns it into the add cell while the
        // earlier load may still be running.
        adapter.setData("", null, null);
        ((RecyclerView.Adapter) adapter).onBindViewHolder(holder, 0);
        // About 2 s of real sleep with main-looper idling lets a background load complete and
        // deliver its result.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ImageView avatar = holder.itemView.findViewById(R.id.settings_user_avatar);
        // The add icon must still be shown; a photo from the earlier binding must not replace it.
        assertEquals(android.R.drawable.ic_input_add, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void upgradeRowFindsNoStoreAndPaidStateReachesThePage() {
        host();
        // With no store present, the upgrade tap ends in the purchase-failure dialog and premium
        // stays off.
        row(R.string.btn_upgrade).performClick();
        advance(500);
        TextView message = latestAlert().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.text_purchaser_failure_desc), message.getText().toString());
        assertFalse(PremiumStates.isPremiumSafe(activity));
        assertNotNull(row(R.string.btn_upgrade));

        // test-only paid state: the page hears EventPremiumStateChanged and drops the upgrade row
        PremiumStateManager.getInstance(activity).setPremiumSku(PremiumStates.getProductForState(1));
        // The finally resets the SKU to unpaid, since the manager instance and its state outlive
        // this test.
        try {
            advance(500);
            assertTrue(PremiumStates.isPremiumSafe(activity));
            // Once the page hears the paid state, row() no longer finds the upgrade row.
            assertNull(row(R.string.btn_upgrade));
        } finally {
            PremiumStateManager.getInstance(activity).setPremiumSku("unpaid");
        }
    }

    /** A store app that opens market:// pages, as on a device with the app store. */
    private static void registerStore() throws Exception {
        ComponentName store = new ComponentName("store", "store.Details");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(TestData.context().getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(TestData.context().getPackageManager()).addIntentFilterForActivity(store, filter);
    }

    /** Taps the review row and rates in the dialog it opens. */
    private void rate(int stars) {
        // Sets the stars on the first RatingBar found in the dialog and confirms with the positive
        // button.
        row(R.string.r_title_rating).performClick();
        AlertDialog rating = latestAlert();
        find(rating.getWindow().getDecorView(), RatingBar.class).setRating(stars);
        rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestData.idle();
    }

    @Test
    public void reviewRowAsksForARatingThatOpensTheStore() throws Exception {
        // The store must be registered before host(), because the review row is only offered when
        // one is present.
        registerStore();
        host();
        rate(5);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // A 5-star rating opens this app's details page in the store.
        assertEquals("market://details?id=" + activity.getPackageName(), started.getDataString());
    }

    /** The first view of the given type in the tree. */
    private static <T extends View> T find(View v, Class<T> type) {
        // Depth-first, parent before children; returns the first match found, or null when none is
        // in the tree.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void supportRowComposesTheFeedbackMail() {
        host();
        row(R.string.lbl_needhelp).performClick();
        AlertDialog dialog = latestAlert();
        EditText input = find(dialog.getWindow().getDecorView(), EditText.class);
        input.setText("The timer stops");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The chooser is started asynchronously, so the test waits until a start is recorded.
        TestData.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser carries the mail intent in EXTRA_INTENT; the body starts with the typed
        // text.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("The timer stops"));
    }

    @Test
    public void privacyScreenTurnsAnalyticsConsentOff() {
        // Built on its own controller, not host(), so the test destroys it itself at the end.
        ActivityController<PrivacyActivity> c = Robolectric.buildActivity(PrivacyActivity.class,
                new Intent(TestData.context(), PrivacyActivity.class)).setup();
        PrivacyActivity privacy = c.get();
        privacy.findViewById(R.id.consentSettings).performClick();
        // The consent control turns analytics off; tearDown turns it back on.
        assertFalse(AnalyticsSession.ANALYTICS_SESSION.isEnabled(privacy));
        privacy.findViewById(R.id.adChoice).performClick();
        // The ad-choice control opens a VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(privacy).getNextStartedActivity().getAction());
        privacy.findViewById(R.id.ibBack).performClick();
        assertTrue(privacy.isFinishing());
        c.destroy();
    }

    @Test
    public void deleteAccountDeletesTheUser() {
        host();
        fragment.refreshUser();
        // This control opens the user profile dialog.
        fragment.requireView().findViewById(R.id.need_help).performClick();
        UserProfileDialog profile = (UserProfileDialog) ShadowDialog.getLatestDialog();
        assertTrue(profile.isShowing());
        assertEquals(View.GONE, profile.findViewById(R.id.name_text).getVisibility());
        profile.findViewById(R.id.delete_trigger_button).performClick();
        // The delete dialog opens after a delay, so a second is advanced before reading the latest
        // dialog.
        advance(1000);
        DeleteAccountDialog delete = (DeleteAccountDialog) ShadowDialog.getLatestDialog();
        delete.findViewById(R.id.deleteAccountConfirm).performClick();
        // Waits for the deletion to dismiss the dialog.
        TestData.idleUntil(() -> !delete.isShowing());

        assertFalse(profile.isShowing());
        // After deletion there is no signed-in user, and the profile dialog is closed.
        assertNull(SessionState.getAuthUser(activity));
        // the restart into the guide follows GoogleSignInHelper.signOut, whose web client id is a
        // hidden string (""): GoogleSignInOptions refuses it, so the restart is not reached here
        advance(1500);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void profileConfirmResetsDataBeforeTheRestart() {
        // Index 2 is saved so that the reset to -1 can be seen afterwards.
        LocaleUtils.saveLanguageIndex(TestData.context(), 2);
        host();
        fragment.requireView().findViewById(R.id.need_help).performClick();
        UserProfileDialog profile = (UserProfileDialog) ShadowDialog.getLatestDialog();
        profile.findViewById(R.id.edit_button).performClick();
        android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestData.idle();
        // The confirm shows the success toast and clears the saved language.
        assertEquals(activity.getString(R.string.me_deleted_success), ShadowToast.getTextOfLatestToast());
        assertEquals(-1, LocaleUtils.loadLanguageIndex(TestData.context()));
        // the restart goes through GoogleSignInHelper.signOut (hidden web client id, refused); were it
        // reached, it would end the process 1 s later: the page is destroyed first (isAdded() check)
        controller.pause().stop().destroy();
        controller = null;
    }

    @Test
    public void timerAndEventRowsOpenTheirScreens() {
        host();
        // Each row opens its screen: the timer-notification row opens TimerNotificationActivity
        // and the event-customization row opens BabyEventCustomizedActivity.
        row(R.string.title_remind_option).performClick();
        assertEquals(TimerNotificationActivity.class.getName(), nextStarted());
        advance(500);
        row(R.string.title_eventcustom).performClick();
        assertEquals(BabyEventCustomizedActivity.class.getName(), nextStarted());
    }

    @Test
    public void pickingTheCurrentLanguageKeepsTheApp() {
        LocaleUtils.saveLanguageIndex(TestData.context(), 0);
        host();
        // Picking the language already saved keeps it and starts nothing.
        choose(R.string.lbl_language, 0);
        assertEquals(0, LocaleUtils.loadLanguageIndex(TestData.context()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withConsentOffPrivacyRowOpensThePolicyPage() {
        // With consent off, the privacy row opens the policy page as an implicit VIEW intent with
        // no component set.
        AnalyticsSession.ANALYTICS_SESSION.setEnabled(TestData.context(), false);
        host();
        row(R.string.title_privacy_policy).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertNull(page.getComponent());
    }

    @Test
    public void reviewRowNeedsAStoreAndALowRatingAsksForFeedback() throws Exception {
        host();
        // Without a store app the review row is not shown at all.
        assertNull(row(R.string.r_title_rating));
        // The first page is destroyed before a second host() replaces the fields.
        controller.pause().stop().destroy();
        registerStore();
        host();
        rate(2);
        // A low rating opens a feedback dialog with a text field and does not open the store.
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void guestPageHidesTheAccountAndVersionTapOpensNothing() {
        host();
        // updateSyncState(true) shows the guest layout: the premium layout and the account control
        // are hidden.
        fragment.updateSyncState(true);
        View view = fragment.requireView();
        assertEquals(View.GONE, view.findViewById(R.id.skin_layout_premier).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.skin_layout_free).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.need_help).getVisibility());
        // The latest dialog, possibly null, is taken before the tap; it must be unchanged
        // afterwards, proving the version tap opened nothing.
        Dialog before = ShadowDialog.getLatestDialog();
        view.findViewById(R.id.app_version).performClick();
        assertSame(before, ShadowDialog.getLatestDialog());
    }
}
