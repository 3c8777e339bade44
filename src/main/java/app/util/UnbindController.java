/*
 * Coordinates sign-out when the stored key differs from the current auth uid. It also decides
 * whether the current user still has a usable baby or must be sent to the guide screen.
 * startUnbind lazily creates a SignInController, attaches an UnbindResultCallback, shows a
 * non-cancelable progress dialog and starts the flow. The callback later closes the dialog through
 * dismissProgressDialog and forwards the result to the callback given to the constructor. The
 * no-baby branches set guideLaunched and skip launching while it is true, so they start the guide
 * once until setGuideLaunched clears it; the unauthenticated branch of checkAccess ignores the
 * flag.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;

import app.babycare.BabyManager;
import app.babycare.BabyRepository;
import app.babycare.SessionState;
import app.resources.BabyResources;
import app.share.BabyCardDialog;

import java.util.List;

import simple.babytracker.newbornfeeding.babycare.activity.GuideActivity;
import simple.babytracker.newbornfeeding.babycare.dialog.UnbindShareBabyDialogActivity;
import simple.babytracker.newbornfeeding.babycare.vo.BabyVo;
import simple.babytracker.newbornfeeding.babycare.vo.UserVo;

import kotlin.text.StringsKt;
import simple.babytracker.newbornfeeding.babycare.R;

public final class UnbindController {
    private boolean guideLaunched;
    private final GoogleSignInHelper.SignInCallback callback;
    private SignInController loader;
    private ProgressDialog progressDialog;

    public static final Companion Companion = new Companion();

    public UnbindController(GoogleSignInHelper.SignInCallback signInCallback) {
        callback = signInCallback;
    }

    /**
     * Static bridge that lets UnbindResultCallback close the private progress dialog.
     */
    public static final void dismissProgressDialog(UnbindController controller) {
        controller.hideProgress();
    }

    private final void hideProgress() {
        // Any exception from dismiss is printed, and in that case progressDialog keeps its
        // reference.
        try {
            Dialog dialog = this.progressDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
            this.progressDialog = null;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * For each baby with status 1 that this user has not been reminded about, it finds the user's
     * caretaker entries whose authority is not 1. For each such entry it appends a comma and n_uid
     * to babyDeleteReminder, saves the baby and shows a BabyCardDialog. For example, reminder "a"
     * with n_uid "b" becomes "a,b", and an empty reminder becomes ",b". A non-empty reminder
     * combined with an empty n_uid also skips the baby. Only the last dialog shown gets
     * finishOnDismiss.
     */
    private final void checkCaretakers(Activity activity, List<? extends BabyVo> babyList, boolean finishOnDismiss) {
        try {
            UserVo userVo = SessionState.getCurrentUser();
            if (userVo != null && babyList != null && !babyList.isEmpty()) {
                BabyCardDialog lastDialog = null;
                for (BabyVo babyVo : babyList) {
                    /* 跳过未删除的宝宝，以及已提醒过当前用户的宝宝 */
                    if (babyVo.babyStatus != 1 || (!TextUtils.isEmpty(babyVo.babyDeleteReminder) && (TextUtils.isEmpty(userVo.n_uid) || StringsKt.contains(babyVo.babyDeleteReminder, userVo.n_uid, false)))) {
                        continue;
                    }
                    List<BabyVo.BabyCaretakerVo> caretakers = babyVo.babyCaretakerVoList;
                    if (caretakers != null) {
                        for (BabyVo.BabyCaretakerVo babyCaretakerVo : caretakers) {
                            if (TextUtils.equals(babyCaretakerVo.userEmail, userVo.email) && babyCaretakerVo.userAuthority != 1) {
                                String reminders = TextUtils.isEmpty(babyVo.babyDeleteReminder) ? "" : babyVo.babyDeleteReminder;
                                babyVo.babyDeleteReminder = reminders + "," + userVo.n_uid;
                                BabyRepository.saveBaby(babyVo);
                                BabyCardDialog.Builder builder = new BabyCardDialog.Builder();
                                BabyCardDialog babyCardDialog = builder.setBaby(babyVo).buildAndShow(activity);
                                lastDialog = babyCardDialog;
                            }
                        }
                    }
                }
                if (lastDialog != null && finishOnDismiss) {
                    lastDialog.setFinishOnDismiss(true);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Any existing dialog is closed first, so only one is tracked. With a null activity, the old
     * dialog is still closed but no new one is shown.
     */
    private final void showProgress(Activity activity, String message) {
        hideProgress();
        if (activity == null) {
            return;
        }
        ProgressDialog dialog = new ProgressDialog(activity);
        this.progressDialog = dialog;
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The loader is reused across calls but gets a new callback bound to the given activity each
     * time. The result of startSignIn(false) arrives in UnbindResultCallback.
     */
    public final void startUnbind(Activity activity) {
        if (this.loader == null) {
            this.loader = new SignInController(activity);
        }
        SignInController currentLoader = this.loader;
        if (currentLoader != null) {
            currentLoader.setCallback(new UnbindResultCallback(activity, this));
        }
        if (activity != null) {
            String message = activity.getString(R.string.signing_out);
            showProgress(activity, message);
        }
        SignInController signInLoader = this.loader;
        if (signInLoader != null) {
            signInLoader.startSignIn(false);
        }
    }

    /**
     * Returns true only when the given baby has an id and a status other than 1. Otherwise it
     * switches to the first active baby that passes the same test and returns false. If there is
     * none and no GuideActivity is on the stack, it clears the cached baby id, runs
     * checkCaretakers with finishOnDismiss, opens the guide and finishes this activity.
     */
    public final boolean checkBabyAccess(Activity activity, BabyVo babyVo) {
        if (babyVo != null && !TextUtils.isEmpty(babyVo.babyId) && babyVo.babyStatus != 1) {
            return true;
        }
        if (SessionState.getActiveBabies() != null && SessionState.getActiveBabies().size() > 0) {
            List<BabyVo> activeBabies = SessionState.getActiveBabies();
            for (BabyVo activeBaby : activeBabies) {
                if (!TextUtils.isEmpty(activeBaby.babyId) && activeBaby.babyStatus != 1) {
                    BabyManager.switchBaby(activity, activeBaby.babyId);
                    return false;
                }
            }
        }
        if (!ActivityStackManager.getInstance().containsActivity(GuideActivity.class)) {
            if (!this.guideLaunched) {
                this.guideLaunched = true;
                BabyManager.saveCachedBabyIdToDisk(activity, "");
                checkCaretakers(activity, SessionState.getBabies(), true);
                GuideActivity.startGuideActivity(activity, 2, 2);
                activity.finish();
            }
        }
        return false;
    }

    /**
     * Checks run in this order. If not authenticated, it opens the guide with the given type and
     * returns 501. If there is no cached baby id, it returns 502, opening the guide only when the
     * guide is neither on the stack nor already launched. If the stored key is empty or equals the
     * auth uid, it returns 200. Otherwise it starts the unbind and returns 503.
     */
    public int checkAccess(Activity activity, int type) {
        if (!SessionState.isAuthenticated(activity)) {
            GuideActivity.startGuideActivity(activity, 1, type);
            return 501;
        }
        if (TextUtils.isEmpty(BabyManager.getCachedBabyId(activity))) {
            if (ActivityStackManager.getInstance().containsActivity(GuideActivity.class) || this.guideLaunched) {
                return 502;
            }
            this.guideLaunched = true;
            GuideActivity.startGuideActivity(activity, 2, type);
            return 502;
        }
        String storedKey = SessionState.getStoredKey(activity);
        if (TextUtils.isEmpty(storedKey) || TextUtils.equals(SessionState.getAuthUid(activity), storedKey)) {
            return 200;
        }
        startUnbind(activity);
        return 503;
    }

    /**
     * Applies when the list is non-empty and holds an active baby. It shows caretaker reminders,
     * then looks through babies whose status is not 1 for the user's caretaker entry. acceptStatus
     * 4 selects that baby; acceptStatus 3 selects it and looks up its owner caretaker. The last
     * match wins. If an owner is found, a share-unbind dialog opens; otherwise the entry is
     * removed and the baby saved.
     */
    public final boolean processBabyList(Activity activity, List<? extends BabyVo> babyList) {
        boolean result;
        if (babyList != null && !babyList.isEmpty() && SessionState.hasActiveBaby(babyList)) {
            checkCaretakers(activity, babyList, false);
            UserVo userVo = SessionState.getCurrentUser();
            String cachedBabyId = BabyManager.getCachedBabyId(activity);
            if (userVo != null) {
                BabyVo targetBaby = null;
                boolean cachedBabyFound = false;
                BabyVo.BabyCaretakerVo ownerCaretaker = null;
                int caretakerIndex = -1;
                for (BabyVo baby : babyList) {
                    if (baby.babyStatus != 1) {
                        if (TextUtils.equals(cachedBabyId, baby.babyId)) {
                            cachedBabyFound = true;
                        }
                        List<BabyVo.BabyCaretakerVo> babyCaretakerVoList = baby.babyCaretakerVoList;
                        int index = 0;
                        // index counts every entry, so caretakerIndex is a position within this
                        // baby's list, which the remove below relies on.
                        for (BabyVo.BabyCaretakerVo babyCaretakerVo : babyCaretakerVoList) {
                            if (TextUtils.equals(babyCaretakerVo.userEmail, userVo.email)) {
                                int acceptStatus = babyCaretakerVo.acceptStatus;
                                if (acceptStatus != 4) {
                                    if (acceptStatus == 3) {
                                        ownerCaretaker = BabyManager.findOwnerCaretaker(baby.babyCaretakerVoList);
                                        caretakerIndex = index;
                                        targetBaby = baby;
                                    }
                                } else {
                                    caretakerIndex = index;
                                    targetBaby = baby;
                                }
                            }
                            index++;
                        }
                    }
                }
                if (targetBaby != null) {
                    if (ownerCaretaker != null) {
                        UnbindShareBabyDialogActivity.BabyShareInfo babyShareInfo = new UnbindShareBabyDialogActivity.BabyShareInfo();
                        babyShareInfo.photoUrl = targetBaby.iconImagePath;
                        babyShareInfo.colorIndex = targetBaby.babyFrameColorId;
                        babyShareInfo.account = ownerCaretaker.userEmail;
                        babyShareInfo.babyId = targetBaby.babyId;
                        babyShareInfo.displayName = targetBaby.name;
                        babyShareInfo.secondaryText = activity.getString(BabyResources.RelationshipLabels.getLabelRes(ownerCaretaker.relationshipBabyId));
                        UnbindShareBabyDialogActivity.start(activity, 3, babyShareInfo);
                    } else {
                        // remove(int) removes by position, so caretakerIndex must refer to
                        // targetBaby's own list.
                        targetBaby.babyCaretakerVoList.remove(caretakerIndex);
                        BabyRepository.saveBaby(targetBaby);
                    }
                    return true;
                }
                if (!cachedBabyFound) {
                    // Runs only when no baby matches the cached id. It walks from the end, so the
                    // last eligible baby is chosen: with [A (status 1), B, C] it switches to C.
                    for (int position = babyList.size() - 1; -1 < position; position--) {
                        BabyVo candidate = babyList.get(position);
                        if (candidate != null && candidate.babyStatus != 1) {
                            BabyManager.switchBaby(activity, candidate.babyId);
                            break;
                        }
                    }
                }
            }
            // Returns true even when userVo is null, as long as an active baby was present.
            result = true;
        } else {
            // A non-empty list with no active baby runs caretaker reminders with finishOnDismiss
            // before the guide opens. The block after it then does nothing because guideLaunched
            // is already true, so that block acts only for a null or empty list.
            if (babyList != null && !babyList.isEmpty()) {
                if (!ActivityStackManager.getInstance().containsActivity(GuideActivity.class)) {
                    if (!this.guideLaunched) {
                        this.guideLaunched = true;
                        BabyManager.saveCachedBabyIdToDisk(activity, "");
                        checkCaretakers(activity, babyList, true);
                        GuideActivity.startGuideActivity(activity, 2, 2);
                        activity.finish();
                    }
                }
            }
            if (!ActivityStackManager.getInstance().containsActivity(GuideActivity.class)) {
                if (!this.guideLaunched) {
                    this.guideLaunched = true;
                    BabyManager.saveCachedBabyIdToDisk(activity, "");
                    GuideActivity.startGuideActivity(activity, 2, 2);
                    activity.finish();
                }
            }
            result = false;
        }
        return result;
    }

    public final GoogleSignInHelper.SignInCallback getCallback() {
        return this.callback;
    }

    /**
     * Must be called from the host activity's onActivityResult so the sign-in result reaches the
     * loader. It does nothing until startUnbind has created a loader.
     */
    public final void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        SignInController currentLoader = this.loader;
        if (currentLoader != null) {
            currentLoader.onActivityResult(activity, requestCode, resultCode, intent);
        }
    }

    /**
     * Lets the host clear the flag so the guide can be launched again.
     */
    public final void setGuideLaunched(boolean launched) {
        this.guideLaunched = launched;
    }

    public static final class Companion {
        private Companion() {
        }
    }

}
