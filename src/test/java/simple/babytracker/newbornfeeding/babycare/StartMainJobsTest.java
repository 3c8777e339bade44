package simple.babytracker.newbornfeeding.babycare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static simple.babytracker.newbornfeeding.babycare.TestData.idleFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;


import app.babycare.BabyManager;
import app.babycare.FirestoreQueries;
import app.analysis.TrackerFragment;
import app.util.GoogleSignInHelper;
import app.util.UnbindController;
import simple.babytracker.newbornfeeding.babycare.activity.GuideActivity;
import simple.babytracker.newbornfeeding.babycare.ads.SplashFullAds;
import simple.babytracker.newbornfeeding.babycare.activity.StartActivity;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyDocument;

/**
 * The splash (StartActivity), the first-run guide (GuideActivity) and the main screen's
 * drawer. Every hidden prefs key is "", so each test clears that one slot (test code) after the
 * Application has written a String there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMainJobsTest {

    @Before
    public void setUp() {
        TestData.clearPrefs();
        // A device has free space; Robolectric reports 0 MB unless the data folder is registered.
        TestData.giveDataFolderSpace();
    }

    private static void signOut() {
        FirebaseAuth.getInstance().signOut();
        BabyManager.saveCachedBabyIdToDisk(TestData.context(), "");
        TestData.clearPrefs();
    }

    /**
     * Starts the splash with the launcher's intent and waits past its 1.7 s delay. The splash
     * animation's asset name is hidden (""), so Lottie's default failure listener would throw
     * "Unable to parse composition" on the main looper (the code as given): test code sets a
     * quiet failure listener after create() so the rest of the start can be tested.
     */
    private static StartActivity startSplash() {
        // LaunchTracker's JSON and the splash ad's consent flag share the hidden key "" in one prefs
        // file, so a splash ad request made after the launch is counted throws ClassCastException
        // (as given). With a splash ad request already in flight (the app's own SplashFullAds.load,
        // made before the collision is written), the splash skips its own request, as the code
        // provides for, so the rest of the start can be tested.
        Activity earlier = Robolectric.buildActivity(Activity.class).setup().get();
        SplashFullAds.getInstance().load(earlier);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(TestData.context(), StartActivity.class);
        ActivityController<StartActivity> c = Robolectric.buildActivity(StartActivity.class, launcher).create();
        LottieAnimationView animation = c.get().findViewById(R.id.animation_view);
        animation.setFailureListener(e -> { });
        c.start().resume().visible();
        idleFor(2000);
        return c.get();
    }

    private static BabyDocument storedBaby(String id) {
        Task<DocumentSnapshot> task = FirestoreQueries.fetchBaby(id);
        TestData.idleUntil(task::isComplete);
        return task.getResult().toObject(BabyDocument.class);
    }

    private static String startedClass(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static GuideActivity startGuide(Intent intent) {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
        idleFor(500);
        return guide;
    }

    /** The guide as it reads its intent: only the mode, under its (hidden, "") key. */
    private static GuideActivity startGuideInMode(int mode) {
        return startGuide(new Intent(TestData.context(), GuideActivity.class).putExtra("", mode));
    }

    private static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
        idleFor(500);
    }

    private static int page(GuideActivity guide) {
        return ((ViewPager) guide.findViewById(R.id.viewPager)).getCurrentItem();
    }

    private static MainActivity startMain() {
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        MainActivity.Companion.start(launcher, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        idleFor(1000);
        return main;
    }

    /** The drawer's own menu (the tracker tab has a recycler_view too). */
    private static RecyclerView drawerMenu(MainActivity main) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        return ((ViewGroup) drawer.getChildAt(1)).findViewById(R.id.recycler_view);
    }

    /** Lays the drawer's menu out (the closed drawer gets no layout pass here). */
    private static void layOut(RecyclerView menu) {
        menu.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST));
        menu.layout(0, 0, 600, menu.getMeasuredHeight());
    }

    /** Runs the drawer's slide as frames would (computeScroll each frame). */
    private static void settle(DrawerLayout drawer) {
        for (int i = 0; i < 60; i++) {
            idleFor(16);
            drawer.computeScroll();
        }
    }

    @Test
    public void firstStartGoesFromSplashThroughGuideToMainScreen() {
        signOut();
        StartActivity splash = startSplash();
        Intent toGuide = shadowOf(splash).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), toGuide.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Mode and source type share the hidden key "": the later put (type 2) wins, so the guide
        // opens in mode 2 (the three "new baby" pages), see notes.
        GuideActivity guide = startGuide(toGuide);
        assertEquals(3, ((ViewPager) guide.findViewById(R.id.viewPager)).getAdapter().getCount());
        ((EditText) guide.findViewById(R.id.nameEdit)).setText("Leo");
        click(guide, R.id.maleLayout);
        click(guide, R.id.background_layout);
        click(guide, R.id.background_layout);
        assertEquals(2, page(guide));
        click(guide, R.id.background_layout);

        TestData.idleUntil(() -> shadowOf(guide).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), startedClass(guide));
        assertNull("the baby is added once, main opens once", startedClass(guide));
        BabyDocument stored = storedBaby(BabyManager.getCachedBabyId(guide));
        assertEquals("Leo", stored.name);
        assertEquals(1, stored.genderType);
    }

    @Test
    public void laterStartGoesFromSplashToMainScreen() {
        TestData.createCurrentBaby("Ava");
        StartActivity splash = startSplash();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(MainActivity.Companion.getShowAdKey(), false));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void guideFirstRunWalksBabyPagesAndSkipSignsIn() {
        signOut();
        GuideActivity guide = startGuideInMode(1);
        assertEquals(5, ((ViewPager) guide.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.guide_intro_layout).getVisibility());
        click(guide, R.id.main_next_btn);
        assertEquals(1, page(guide));

        ((EditText) guide.findViewById(R.id.nameEdit)).setText("Mia");
        Bundle state = new Bundle();
        new android.app.Instrumentation().callActivityOnSaveInstanceState(guide, state);
        assertTrue("the typed name is kept with the views' state", state.containsKey("android:viewHierarchyState"));
        click(guide, R.id.femaleLayout);
        click(guide, R.id.background_layout);
        click(guide, R.id.background_layout);
        click(guide, R.id.background_layout);
        assertEquals(4, page(guide));
        assertEquals(View.VISIBLE, guide.findViewById(R.id.guide_end_layout).getVisibility());

        click(guide, R.id.btn_skip);
        TestData.idleUntil(() -> shadowOf(guide).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), startedClass(guide));
        assertTrue(guide.isFinishing());

        assertNotNull("skip signs in anonymously", FirebaseAuth.getInstance().getCurrentUser());
        // The draft baby (BabyManager.saveBaby) and the sign-in's stored key share the hidden prefs
        // key "": loadSavedBaby then reads the key, not the draft, so this path opens the main
        // screen without the baby (as given, see notes). Mode 2 (the splash's guide) saves it.
    }

    @Test
    public void mainScreenShowsTrackerAndDrawerSwitchesTabs() {
        TestData.createCurrentBaby("Ava");
        MainActivity main = startMain();
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.fl_bottom);
        assertTrue(tab instanceof TrackerFragment);

        RecyclerView menu = drawerMenu(main);
        layOut(menu);
        assertEquals(4, menu.getAdapter().getItemCount());
        String[] labels = {main.getString(R.string.home_name), main.getString(R.string.dolist_name),
                main.getString(R.string.device_relation), main.getString(R.string.notification_name)};
        for (int i = 0; i < 4; i++) {
            View item = menu.getChildAt(i);
            assertEquals(labels[i], ((TextView) item.findViewById(R.id.item_title)).getText().toString());
        }

        // A tab's menu button calls openMainScreen: header refreshed, drawer opened.
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        main.openMainScreen();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // The anonymous user has no stored key: the header offers to sync (sign in).
        assertEquals(main.getString(R.string.sync_data),
                ((TextView) main.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_skip).getVisibility());

        // Item 0 shows the tracker tab and closes the drawer. (Tabs 1-3: their fragment tags are
        // all hidden (""), so findFragmentByTag finds the tracker and the cast fails: as given.)
        assertTrue(menu.getChildAt(0).findViewById(R.id.item_layout).performClick());
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_bottom) instanceof TrackerFragment);

        // Back closes an open drawer first.
        main.openMainScreen();
        settle(drawer);
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        // The header's sync entry opens the guide in its sign-in mode, for result 477.
        main.findViewById(R.id.tv_skip).performClick();
        ShadowActivity.IntentForResult forResult =
                shadowOf(main).getNextStartedActivityForResult();
        while (forResult != null && forResult.requestCode != 477) {
            forResult = shadowOf(main).getNextStartedActivityForResult();
        }
        assertNotNull(forResult);
        assertEquals(GuideActivity.class.getName(), forResult.intent.getComponent().getClassName());

        // the saved state keeps the views' own state too
        Bundle state = new Bundle();
        main.onSaveInstanceState(state);
        assertTrue(state.containsKey("android:viewHierarchyState"));
    }

    @Test
    public void drawerRedDotFollowsBannerFlag() {
        TestData.createCurrentBaby("Ava");
        MainActivity main = startMain();
        RecyclerView menu = drawerMenu(main);
        main.setBannerVisible(true);
        layOut(menu);
        assertEquals(View.VISIBLE, menu.getChildAt(3).findViewById(R.id.red_dot).getVisibility());
        main.setBannerVisible(false);
        layOut(menu);
        assertEquals(View.GONE, menu.getChildAt(3).findViewById(R.id.red_dot).getVisibility());
        main.setBannerVisible(null);
        assertEquals(View.GONE, menu.getChildAt(3).findViewById(R.id.red_dot).getVisibility());
    }

    @Test
    public void checkAccessRoutesBySignInBabyAndKey() {
        GoogleSignInHelper.SignInCallback none = new GoogleSignInHelper.SignInCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(Exception e) {
            }
        };
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        signOut();
        assertEquals(501, new UnbindController(none).checkAccess(activity, 2));
        assertEquals(GuideActivity.class.getName(), startedClass(activity));

        TestData.signIn();
        BabyManager.saveCachedBabyIdToDisk(activity, "");
        TestData.clearPrefs();
        UnbindController controller = new UnbindController(none);
        assertEquals(502, controller.checkAccess(activity, 2));
        assertEquals(GuideActivity.class.getName(), startedClass(activity));
        assertEquals("the guide opens once", 502, controller.checkAccess(activity, 2));
        assertNull(startedClass(activity));

        BabyManager.saveCachedBabyId(activity, "baby-1");
        TestData.clearPrefs();
        assertEquals(200, new UnbindController(none).checkAccess(activity, 2));
        assertNull(startedClass(activity));
    }

    @Test
    public void guideRefusesIncompleteBabyAndGoesBack() {
        TestData.signIn();
        GuideActivity guide = startGuideInMode(2);
        ShadowToast.reset();
        click(guide, R.id.background_layout);
        assertEquals(guide.getString(R.string.baby_please_enter_your_baby_name), ShadowToast.getTextOfLatestToast());
        assertEquals(0, page(guide));
        ((EditText) guide.findViewById(R.id.nameEdit)).setText("Noa");
        click(guide, R.id.background_layout);
        assertEquals(guide.getString(R.string.baby_please_select_sex), ShadowToast.getTextOfLatestToast());
        assertEquals(0, page(guide));

        click(guide, R.id.femaleLayout);
        click(guide, R.id.background_layout);
        assertEquals(1, page(guide));
        guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idleFor(500);
        assertEquals(0, page(guide));
        assertFalse(guide.isFinishing());
        guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(guide.isFinishing());

        // Sign-in mode (3): one end page whose skip button reads "done" and just closes.
        GuideActivity signIn = startGuideInMode(3);
        assertEquals(guide.getString(R.string.done),
                ((TextView) signIn.findViewById(R.id.btn_skip)).getText().toString());
        click(signIn, R.id.btn_skip);
        assertTrue(signIn.isFinishing());
    }

    @Test
    public void splashWithLowStorageOnlyShowsDialog() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 0, 0);
        signOut();
        Intent launcher = new Intent(TestData.context(), StartActivity.class);
        StartActivity splash = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
        idleFor(2000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        assertNull("no navigation", startedClass(splash));
        assertFalse(splash.isFinishing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
        assertTrue(splash.isFinishing());
    }
}
