/*
 * Robolectric tests that drive the baby data layer and the family-sharing dialogs against stored
 * documents, each from a plain host Activity. Every test starts from setUp's current baby "Mia"
 * and writes through repository, controller or dialog calls. It then waits for listeners or Tasks
 * with TestData's idling helpers and asserts on the read-back documents, the session state or the
 * dialog's result. SessionState and BabyManager hold global session state (current user, current
 * baby, listeners), so tests that attach listeners release them before returning. The helpers turn
 * the host's last launch into a built activity and make caretaker records whose ids follow the
 * same "uid-" plus e-mail form as the session user.
 */
package simple.babytracker.newbornfeeding.babycare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.ListenerRegistration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import app.babycare.BabyImageStorage;
import app.babycare.BabyManager;
import app.babycare.BabyRepository;
import app.babycare.FirestoreQueries;
import app.babycare.SessionState;
import app.share.BabyCardDialog;
import app.util.GoogleSignInHelper;
import app.util.SignInController;
import app.util.UnbindController;
import simple.babytracker.newbornfeeding.babycare.dialog.BabyJoinDialogActivity;
import simple.babytracker.newbornfeeding.babycare.dialog.ConnectBabyFamilyDialogActivity;
import simple.babytracker.newbornfeeding.babycare.dialog.ConnectBabyFamilySuccessDialogActivity;
import simple.babytracker.newbornfeeding.babycare.dialog.UnbindShareBabyDialogActivity;
import simple.babytracker.newbornfeeding.babycare.vo.BabyVo;
import simple.babytracker.newbornfeeding.babycare.vo.UserVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyDocument;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyEventDocument;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.UserDocument;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.NursingBabyEventVo;

/** Data jobs: babies, events, account, family sharing, baby photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataJobsTest {

    /**
     * Created fresh for each test in setUp; its babyId is the key every stored-baby and event
     * lookup below uses.
     */
    private BabyVo baby;
    private Activity host;

    /**
     * Every test relies on this baby being stored and current: storedBaby(baby.babyId) and
     * BabyManager.getCurrentBaby() both find it without further setup.
     */
    @Before
    public void setUp() {
        baby = TestData.createCurrentBaby("Mia");
        host = Robolectric.buildActivity(Activity.class).setup().get();
        host.setTheme(R.style.AppTheme);
    }

    /**
     * Idles until the Task reports complete, then reads its result; a failed Task makes getResult
     * throw, so the test fails at this read instead of passing a null along.
     */
    private static <T> T await(Task<T> task) {
        TestData.idleUntil(task::isComplete);
        return task.getResult();
    }

    /**
     * toObject maps the snapshot to BabyDocument and gives null when no document exists, so a
     * missing baby surfaces as a NullPointerException at the first field read.
     */
    private static BabyDocument storedBaby(String id) {
        return await(FirestoreQueries.fetchBaby(id)).toObject(BabyDocument.class);
    }

    /** The activity the host started last, created from that intent. */
    private <A extends Activity> A startedFromHost(Class<A> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call sees the
        // next launch; checking the component first gives a clear failure when a different
        // activity was started.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the captured intent lets the activity read the launcher's extras during
        // setup, as a real launch would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A caretaker user as a Google sign-in would make it (the Auth stand-in has no e-mail). */
    private static UserVo caretakerUser(String email) {
        UserVo user = new UserVo();
        // Same "uid-" + email form that caretaker() gives userId, so the session user and a
        // caretaker entry with this e-mail carry the same id; the baby-card check looks for
        // exactly this value.
        user.n_uid = user.f_uid = "uid-" + email;
        user.email = email;
        SessionState.setCurrentUser(user);
        return user;
    }

    /**
     * authority and acceptStatus are passed through as raw ints; these tests use authority 2 with
     * acceptStatus 0 for a pending join and 1 for a caretaker being unbound.
     */
    private static BabyVo.BabyCaretakerVo caretaker(String email, int authority, int acceptStatus) {
        BabyVo.BabyCaretakerVo vo = new BabyVo.BabyCaretakerVo();
        vo.userEmail = email;
        vo.userId = "uid-" + email;
        vo.userAuthority = authority;
        vo.acceptStatus = acceptStatus;
        return vo;
    }

    @Test
    public void babies_createObserveEditDelete() {
        BabyDocument stored = storedBaby(baby.babyId);
        assertEquals("Mia", stored.name);
        // The creating account's auth uid is stored as the first entry of userIdList.
        assertEquals(SessionState.getAuthUid(host), stored.userIdList.get(0));
        List<List<BabyVo>> lists = new ArrayList<>();
        // Two observers: the session-wide baby list and BabyManager's listener on the current
        // baby; the wait below needs one delivery from each.
        SessionState.registerBabyListener(host, lists::add);
        List<BabyVo> loaded = new ArrayList<>();
        BabyManager.attachBabyListener(host, loaded::add);
        TestData.idleUntil(() -> loaded.size() == 1 && lists.size() == 1);
        assertEquals("Mia", BabyManager.getCurrentBaby().name);
        // the baby list query filters on a hidden (empty) field name: it finds nothing
        assertTrue(lists.get(0).isEmpty());

        // edit and delete write BabyDocument.update(), whose field names are all hidden (""):
        // the observers see the change, the stored name and status stay as created
        BabyVo edit = BabyManager.getCurrentBaby();
        edit.name = "Lea";
        assertTrue(BabyRepository.saveBaby(edit));
        // A second callback proves the listener saw the edit even though the stored name is
        // unchanged.
        TestData.idleUntil(() -> loaded.size() == 2);
        BabyRepository.activateBaby(BabyManager.getCurrentBaby());
        // activateBaby returns nothing to wait on, so the scheduler is idled before reading the
        // document back.
        TestData.idle();
        stored = storedBaby(baby.babyId);
        assertEquals("Mia", stored.name);
        assertEquals(0, stored.babyStatus);
        // Both listeners are released so later tests are not called back with this test's baby.
        SessionState.releaseBabyListener();
        BabyManager.clearListeners();
    }

    @Test
    public void events_addEditDeleteAndQueries() {
        NursingBabyEventVo nursing = new NursingBabyEventVo(System.currentTimeMillis());
        // Type 3 matches the single type passed to the range query below.
        nursing.eventType = 3;
        nursing.leftDuration = 60_000;
        BabyRepository.createEvent(host, nursing);
        // createEvent sets the id before returning, so it can be used at once without waiting.
        assertNotNull(nursing.id);
        // One-slot array because the lambda can only capture an effectively final holder.
        NursingBabyEventVo[] read = new NursingBabyEventVo[1];
        BabyRepository.fetchNursingById(host, nursing.id, n -> read[0] = n);
        TestData.idleUntil(() -> read[0] != null);
        assertEquals(60_000, read[0].leftDuration);

        nursing.leftDuration = 120_000;
        BabyRepository.saveEventToCloud(host, nursing);
        // Reset so the wait that follows sees only the second read, not the result of the first.
        read[0] = null;
        BabyRepository.fetchNursingById(host, nursing.id, n -> read[0] = n);
        TestData.idleUntil(() -> read[0] != null);
        assertEquals(120_000, read[0].leftDuration);

        // the day and range queries filter on hidden (empty) field names: they find nothing
        TestData.clearPrefs();
        List<List<BabyEventDocument>> day = new ArrayList<>();
        ListenerRegistration dayQuery = BabyRepository.fetchEventsForDate(host, new Date(), day::add);
        List<List<BabyEventDocument>> range = new ArrayList<>();
        // A range from 0 to Long.MAX_VALUE admits every timestamp, leaving the type list as the
        // only limit.
        ListenerRegistration rangeQuery = BabyRepository.fetchEventsByTypes(host, 0, Long.MAX_VALUE,
                false, Arrays.asList(3), (s, e, events) -> range.add(events));
        TestData.idleUntil(() -> day.size() == 1 && range.size() == 1);
        // Both registrations are removed once each has delivered its first snapshot, so no
        // listener outlives the test.
        dayQuery.remove();
        rangeQuery.remove();
        assertTrue(day.get(0).isEmpty());
        assertTrue(range.get(0).isEmpty());

        // delete marks the event under the hidden status field; the document stays
        BabyRepository.deleteConfigItem(host, nursing.id);
        // Read as a raw snapshot so the marker can be checked by key rather than through a mapped
        // class.
        DocumentSnapshot deleted = await(FirestoreQueries.fetchEvent(baby.babyId, nursing.id));
        assertTrue(deleted.exists());
        assertEquals("", deleted.getData().get(""));
    }

    @Test
    public void account_signInKeepsUserDocumentAndSignsOut() {
        String uid = SessionState.getAuthUid(host);
        // setUp's sign-in has already written a user document for the auth uid.
        UserDocument kept = await(FirestoreQueries.fetchUser(host, uid)).toObject(UserDocument.class);
        assertEquals(uid, kept.n_uid);
        assertEquals(uid, SessionState.getCurrentUser().n_uid);

        // signed in again: the kept user document is loaded, not made anew
        kept.userName = "kept";
        await(FirestoreQueries.setUserDocument(kept));
        // With the session user cleared, "kept" can come back only from the stored document loaded
        // during sign-in.
        SessionState.setCurrentUser(null);
        boolean[] done = new boolean[1];
        SignInController controller = new SignInController(host);
        controller.setCallback(new GoogleSignInHelper.SignInCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFailure(Exception e) {
                // Any sign-in failure fails the test instead of leaving the wait to time out.
                throw new AssertionError(e);
            }
        });
        controller.startSignIn(true);
        TestData.idleUntil(() -> done[0]);
        assertEquals("kept", SessionState.getCurrentUser().userName);
        // Signing in again keeps the same auth uid, so the kept document is the one for this
        // account.
        assertEquals(uid, SessionState.getAuthUid(host));

        // signOut takes a FragmentActivity, so a separate one is built; its completion callback is
        // a no-op because the check that follows is synchronous.
        GoogleSignInHelper.signOut(Robolectric.buildActivity(
                androidx.fragment.app.FragmentActivity.class).setup().get(), () -> { });
        assertFalse(SessionState.isAuthenticated(host));
    }

    @Test
    public void family_inviteByEmailIsCheckedAndSuccessDialogShows() {
        TestData.clearPrefs();
        ConnectBabyFamilyDialogActivity.launch(host, baby.name);
        ConnectBabyFamilyDialogActivity invite = startedFromHost(ConnectBabyFamilyDialogActivity.class);
        TextView email = invite.findViewById(R.id.edit_email);
        // the e-mail pattern is a hidden string (""): AppUtils.matchesPattern refuses every address
        for (String address : new String[] {"grandma@example.com", "", "not-an-email"}) {
            email.setText(address);
            invite.findViewById(R.id.text_confirm).performClick();
            assertEquals(invite.getString(R.string.email_invalid_format), ShadowToast.getTextOfLatestToast());
        }
        // No caretaker was added: the current baby still holds only its one entry.
        assertEquals(1, BabyManager.getCurrentBaby().babyCaretakerVoList.size());
        // A refused address keeps the dialog open for another try.
        assertFalse(invite.isFinishing());

        ConnectBabyFamilySuccessDialogActivity.launch(host, "grandma@example.com", baby.name);
        ConnectBabyFamilySuccessDialogActivity success =
                startedFromHost(ConnectBabyFamilySuccessDialogActivity.class);
        // both extras share the hidden key: the baby name stands for both names
        assertEquals(success.getString(R.string.connect_family_success_title, "Mia", "Mia"),
                ((TextView) success.findViewById(R.id.titleText)).getText().toString());
        // The action button closes the success dialog.
        success.findViewById(R.id.actionButton).performClick();
        assertTrue(success.isFinishing());
    }

    @Test
    public void family_joinAcceptDeclineOrClose() {
        BabyJoinDialogActivity.start(host, baby, false);
        // its two extras share one hidden key: the baby is overwritten, the dialog closes at once
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        assertTrue(Robolectric.buildActivity(BabyJoinDialogActivity.class, started).setup().get().isFinishing());

        // The session user matches the caretaker entry added below, making the dialog treat this
        // user as the invitee.
        caretakerUser("dad@example.com");
        for (int button : new int[] {R.id.btn_positive, R.id.btn_negative, R.id.btn_close}) {
            boolean accept = button == R.id.btn_positive;
            BabyVo shared = baby.copy();
            // A pending entry (acceptStatus 0) appended after the baby's existing one.
            shared.babyCaretakerVoList.add(caretaker("dad@example.com", 2, 0));
            // Built here with the shared baby as its only extra, so nothing overwrites it and the
            // dialog stays open.
            Intent intent = new Intent(host, BabyJoinDialogActivity.class).putExtra("", shared);
            BabyJoinDialogActivity join = Robolectric.buildActivity(BabyJoinDialogActivity.class, intent)
                    .setup().get();
            // The title names the e-mail of the list's first entry, not the invitee appended at
            // the end.
            assertEquals(join.getString(R.string.join_baby, shared.babyCaretakerVoList.get(0).userEmail, "Mia"),
                    ((TextView) join.findViewById(R.id.title)).getText().toString());
            TestData.clearPrefs();
            join.findViewById(button).performClick();
            assertTrue(join.isFinishing());
            // All three buttons finish with result code 312; only the boolean extra tells accept
            // apart.
            assertEquals(312, shadowOf(join).getResultCode());
            // The default is the opposite of the expected value, so the assertion also fails if
            // the extra is missing.
            assertEquals(accept, shadowOf(join).getResultIntent().getBooleanExtra("", !accept));
        }
        // None of the three choices changes the cached current baby id.
        assertEquals(baby.babyId, BabyManager.getCachedBabyId(host));
    }

    @Test
    public void family_unbindModesAndDeletedBabyCard() {
        caretakerUser("dad@example.com");
        BabyVo current = BabyManager.getCurrentBaby();
        // Index 1, after the baby's own entry; the click below is expected to change this entry.
        current.babyCaretakerVoList.add(caretaker("dad@example.com", 2, 1));
        UnbindShareBabyDialogActivity.BabyShareInfo info = new UnbindShareBabyDialogActivity.BabyShareInfo();
        info.account = "dad@example.com";
        info.displayName = "Mia";
        info.secondaryText = "Dad";
        info.babyId = baby.babyId;
        // the mode and the share info share one hidden key, so even a mode-3 start opens as mode 1
        UnbindShareBabyDialogActivity.start(host, 3, info);
        UnbindShareBabyDialogActivity unbind = startedFromHost(UnbindShareBabyDialogActivity.class);
        // The title is built from the share info's display name and secondary text.
        assertEquals(unbind.getString(R.string.kk_share_consumer_notification_title, "Mia", "Dad"),
                ((TextView) unbind.findViewById(R.id.title)).getText().toString());
        unbind.findViewById(R.id.option).performClick();
        // mode 1: the owner removes the caretaker (acceptStatus 3)
        assertEquals(3, current.babyCaretakerVoList.get(1).acceptStatus);
        assertTrue(unbind.isFinishing());

        // a caretaker of a baby its owner deleted is told so once, by the baby card
        BabyVo deleted = baby.copy();
        deleted.babyId = "deleted-" + baby.babyId;
        deleted.babyStatus = 1;
        deleted.babyCaretakerVoList.add(caretaker("dad@example.com", 2, 1));
        TestData.clearPrefs();
        // Both babies are passed, the current one and the deleted one; the controller is built
        // with a null argument.
        new UnbindController(null).processBabyList(host, Arrays.asList(current, deleted));
        TestData.idle();
        BabyCardDialog card = (BabyCardDialog) ShadowDialog.getLatestDialog();
        assertTrue(card.isShowing());
        // The session user's uid is recorded on the deleted baby, which is what keeps the card
        // from showing again.
        assertTrue(deleted.babyDeleteReminder.contains("uid-dad@example.com"));
        card.findViewById(R.id.ibClose).performClick();
        assertFalse(card.isShowing());
    }

    @Test
    public void photo_uploadAndReadBack() {
        // 8 by 6 pixels, so the decoded size after the round trip shows the upload kept the image.
        Bitmap avatar = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        avatar.eraseColor(Color.RED);
        String[] uploaded = new String[1];
        BabyImageStorage.uploadImage(host, baby.babyId, "", avatar, new BabyImageStorage.UploadCallback() {
            @Override
            public void onUploaded(String icon) {
                uploaded[0] = icon;
            }

            @Override
            public void onFailure(Exception e) {
                throw new AssertionError(e);
            }
        });
        TestData.idleUntil(() -> uploaded[0] != null);
        // Reads at most 1 << 20 = 1,048,576 bytes, far more than an 8 by 6 image needs.
        byte[] bytes = await(BabyImageStorage.getImageReference(baby.babyId, uploaded[0]).getBytes(1 << 20));
        Bitmap back = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(8, back.getWidth());
        assertEquals(6, back.getHeight());
        // With no bitmap and no callback, uploadImage returns null instead of starting an upload.
        assertNull(BabyImageStorage.uploadImage(host, baby.babyId, "", null, null));
    }
}
