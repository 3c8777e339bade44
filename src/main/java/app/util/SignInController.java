/*
 * Drives sign-in for an activity and moves data recorded under a previously stored session key to
 * the signed-in account. startSignIn either refreshes silently or launches Google sign-in through
 * a GoogleSignInHelper. When a stored key exists it first keeps a snapshot of the active babies
 * and the current user. After Firebase reports success it fetches the user record on a background
 * thread, creating it through loadUserProfile if it is absent. finishSignIn then rewrites
 * caretaker entries from the old key to the new uid, deletes data under the old key and clears the
 * key. The host must set the outer callback and forward onActivityResult.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import app.babycare.BabyRepository;
import app.babycare.SessionState;
import app.text.StringDecoder;

import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;
import java.util.List;

import simple.babytracker.newbornfeeding.babycare.vo.BabyVo;
import simple.babytracker.newbornfeeding.babycare.vo.UserVo;

public class SignInController {

    /**
     * Created lazily on the first startSignIn and reused afterwards, so onActivityResult does
     * nothing until a sign-in has been started.
     */
    private GoogleSignInHelper helper;
    private GoogleSignInHelper.SignInCallback callback;
    private Activity activity;

    public SignInController(Activity activity) {
        this.activity = activity;
    }

    /**
     * Passes the old stored key itself to deleteBabyById as the id to delete.
     */
    private void clearUserData(String storedKey) {
        BabyRepository.deleteBabyById(storedKey);
    }

    /**
     * Migration runs only for an interactive sign-in with a non-empty stored key. Storing an empty
     * key afterwards keeps the next sign-in from repeating it. The user listener is refreshed in
     * every case before success is reported.
     */
    private void finishSignIn(boolean refresh, String storedKey,
                              FirebaseUser firebaseUser,
                              List<BabyVo> babies) {
        if (!refresh && !TextUtils.isEmpty(storedKey)) {
            reassignCaretakers(refresh, storedKey, firebaseUser, babies);
            clearUserData(storedKey);
            BabyEventLogger.logPlaceholder(activity, StringDecoder.decode("", ""));
            SessionState.storeKey(activity, "");
        }

        SessionState.refreshUserListener(activity);
        if (callback != null) {
            callback.onSuccess();
        }
    }
    /**
     * Repeats the guard, so it does nothing outside the migration case. Each caretaker whose
     * userId equals the old key gets the new uid and email. For example, a baby with two
     * caretakers, one of them matching, changes one entry, increments userConfigVersion once and
     * is saved once. Babies with no match are not saved.
     */
    private void reassignCaretakers(boolean refresh, String storedKey,
                                    FirebaseUser firebaseUser,
                                    List<BabyVo> babies) {
        if (!refresh && !TextUtils.isEmpty(storedKey)) {
            for (BabyVo baby : babies) {
                boolean changed = false;
                for (BabyVo.BabyCaretakerVo c : baby.babyCaretakerVoList) {
                    if (TextUtils.equals(storedKey, c.userId)) {
                        c.userId = firebaseUser.getUid();
                        c.userEmail = firebaseUser.getEmail();
                        changed = true;
                    }
                }
                if (changed) {
                    baby.userConfigVersion++;
                    BabyRepository.saveBaby(baby);
                }
            }
        }
    }

    /**
     * 사용자 프로필(UserVo)을 로드 -> SessionState.setCurrentUser -> finishSignIn 호출
     */
    private void loadUserProfile(boolean refresh, UserVo user,
                                 String storedKey,
                                 FirebaseUser firebaseUser,
                                 List<BabyVo> babies) {
        BabyRepository.initUserFromAuth(activity, refresh, user, new BabyRepository.UserCallback() {
            @Override public void onUserLoaded(UserVo loadedUser) {
                // A null user counts as failure, so finishSignIn only runs after a current user
                // has been set.
                if (loadedUser == null) {
                    if (callback != null) {
                        callback.onFailure(new Exception(StringDecoder.decode("", "")));
                    }
                } else {
                    SessionState.setCurrentUser(loadedUser);
                    finishSignIn(refresh, storedKey, firebaseUser, babies);
                }
            }
            @Override public void onUserError(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }

    /**
     * With refresh true the session is restored through anonymous auth; with false the Google
     * picker opens. A missing activity or no network fails at once, before the helper is created.
     */
    public void startSignIn(boolean refresh) {
        if (activity == null || !NetworkChecker.isConnected(activity)) {
            if (callback != null) {
                callback.onFailure(new Exception(StringDecoder.decode("", "")));
            }
            return;
        }

        if (helper == null) {
            helper = new GoogleSignInHelper();
        }

        String storedKey = SessionState.getStoredKey(activity);
        List<BabyVo> babies = new ArrayList<>();
        UserVo user = null;

        // Captured before authentication starts so that migration works with the babies and
        // profile from the old key. Otherwise babies stays empty and user stays null.
        if (!refresh && !TextUtils.isEmpty(storedKey)) {
            // 기존 사용자의 아기 목록과 프로필을 보관
            List<BabyVo> activeBabies = SessionState.getActiveBabies();
            babies.addAll(activeBabies);
            user = SessionState.getCurrentUser();
        }
        // A final copy is needed so the anonymous callback can capture it.
        final UserVo finalUser = user;

        // 콜백 설정
        helper.setCallback(new GoogleSignInHelper.SignInCallback() {
            @Override
            public void onSuccess() {
                // If the session is not authenticated despite reported success, nothing further
                // happens and neither outer callback method is called.
                if (SessionState.isAuthenticated(activity)) {
                    // The lookup and migration run on BackgroundExecutor, so the outer callback
                    // may be invoked off the calling thread.
                    BackgroundExecutor.getInstance().execute(() -> {
                        FirebaseUser firebaseUser = SessionState.getAuthUser(activity);
                        if (firebaseUser == null
                                || TextUtils.isEmpty(firebaseUser.getUid())) {
                            if (callback != null) {
                                callback.onFailure(new Exception(StringDecoder.decode("", "")));
                            }
                            return;
                        }

                        BabyRepository.fetchUser(activity, firebaseUser.getUid(), new BabyRepository.UserCallback() {
                            @Override public void onUserLoaded(UserVo loadedUser) {
                                // A missing record is handled by loadUserProfile, which
                                // initialises it through initUserFromAuth using the user snapshot
                                // taken earlier.
                                if (loadedUser == null) {
                                    loadUserProfile(refresh, finalUser, storedKey, firebaseUser, babies);
                                } else {
                                    SessionState.setCurrentUser(loadedUser);
                                    finishSignIn(refresh, storedKey, firebaseUser, babies);
                                }
                            }
                            @Override public void onUserError(Exception e) {
                                if (callback != null) {
                                    callback.onFailure(e);
                                }
                            }
                        });
                    });
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });

        if (refresh) {
            helper.refreshSignIn(activity);
        } else {
            helper.startGoogleSignIn(activity);
        }
    }

    /**
     * Forwarded unchanged; the helper itself filters by its own request code.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (helper != null) {
            helper.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void setCallback(GoogleSignInHelper.SignInCallback callback) {
        this.callback = callback;
    }
}
