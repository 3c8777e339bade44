package simple.babytracker.newbornfeeding.babycare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.google.firebase.auth.FirebaseUser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import app.babycare.BabyManager;
import app.babycare.BabyRepository;
import app.babycare.SessionState;
import app.util.GoogleSignInHelper;
import app.util.SignInController;
import simple.babytracker.newbornfeeding.babycare.vo.BabyVo;

/**
 * Shared test set-up, going through the app's own code: the one shared preferences slot, the
 * anonymous sign-in (SignInController with the Auth stand-in), and a current baby created as
 * GuideActivity.saveBaby/persistBaby does it.
 */
public final class TestData {

    private TestData() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Clears the one shared preferences slot (every hidden file name and key is ""). */
    public static void clearPrefs() {
        context().getSharedPreferences("", 0).edit().clear().commit();
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out waiting on the main looper");
    }

    /** Runs the main looper until it has nothing due. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Advances the main looper's clock, running what falls due (delayed posts). */
    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Gives the data folder free space, as a device has (Robolectric reports none). */
    public static void giveDataFolderSpace() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
    }

    /**
     * Signs in as the app does when it has no Google account: SignInController.startSignIn(true)
     * (GoogleSignInHelper.refreshSignIn: FirebaseAuth.signInAnonymously, then the user document is
     * loaded or created and SessionState holds the current user). Clears the prefs slot first and
     * afterwards (the sign-in stores a String there). Returns the signed-in user.
     */
    public static FirebaseUser signIn() {
        clearPrefs();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicBoolean done = new AtomicBoolean();
        Exception[] failure = new Exception[1];
        SignInController controller = new SignInController(activity);
        controller.setCallback(new GoogleSignInHelper.SignInCallback() {
            @Override
            public void onSuccess() {
                done.set(true);
            }

            @Override
            public void onFailure(Exception e) {
                failure[0] = e;
                done.set(true);
            }
        });
        controller.startSignIn(true);
        idleUntil(done::get);
        if (failure[0] != null) {
            throw new AssertionError("sign-in failed", failure[0]);
        }
        clearPrefs();
        return SessionState.getAuthUser(activity);
    }

    /**
     * Signs in (see {@link #signIn()}) and creates a baby as GuideActivity does: the user as owner
     * caretaker (authority 1, accepted), BabyRepository.addBaby, the cached baby id, and the baby
     * listener (as StartActivity attaches it) that makes it BabyManager's current baby. Clears the
     * prefs slot at the end (the cached id stays in BabyManager's memory). Returns the current baby.
     */
    public static BabyVo createCurrentBaby(String name) {
        Context context = context();
        FirebaseUser user = signIn();
        BabyVo baby = new BabyVo();
        baby.name = name;
        baby.genderType = 1;
        baby.birthdayDate = System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000;
        baby.babyId = BabyManager.generateId(SessionState.getAuthUid(context));
        BabyVo.BabyCaretakerVo userVo = new BabyVo.BabyCaretakerVo();
        userVo.userAuthority = 1;
        userVo.userId = user != null ? user.getUid() : "";
        userVo.userEmail = user != null ? user.getEmail() : "";
        userVo.relationshipBabyId = baby.relationshipGuideBabyIndex;
        userVo.acceptStatus = 1;
        baby.babyCaretakerVoList.add(userVo);
        BabyRepository.addBaby(context, baby);
        BabyManager.saveCachedBabyId(context, baby.babyId);
        BabyManager.attachBabyListener(context, loaded -> { });
        String id = baby.babyId;
        idleUntil(() -> BabyManager.getCurrentBaby() != null
                && id.equals(BabyManager.getCurrentBaby().babyId));
        clearPrefs();
        return BabyManager.getCurrentBaby();
    }
}
