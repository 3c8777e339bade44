/*
 * Wraps Google account sign-in and Firebase authentication behind a single SignInCallback.
 * startGoogleSignIn launches the Google picker with RC_SIGN_IN, and the hosting activity must
 * forward its result to onActivityResult. That method extracts the account, and
 * firebaseAuthWithGoogle exchanges its ID token for a Firebase credential. refreshSignIn instead
 * succeeds at once for an already authenticated session, or falls back to anonymous Firebase
 * sign-in and stores the new uid. All these paths share the callback field, so setCallback must be
 * called before a flow starts, and each outcome is also logged through BabyEventLogger.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import app.babycare.SessionState;
import app.text.StringDecoder;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.GoogleAuthProvider;

public class GoogleSignInHelper {

    /**
     * Receives the outcome of a sign-in flow; failures carry either the Google ApiException or a
     * newly created exception.
     */
    public interface SignInCallback {
        void onSuccess();
        void onFailure(Exception e);
    }
    /**
     * Invoked once the Google client sign-out task finishes, whether it succeeded or failed,
     * because it is driven by an OnCompleteListener.
     */
    public interface SignOutCallback {
        void onComplete();
    }
    /**
     * Request code checked in onActivityResult; results with any other code are ignored by this
     * class.
     */
    private static final int RC_SIGN_IN = 7701;
    /**
     * Web client ID passed to requestIdToken, so the returned Google account carries an ID token
     * that firebaseAuthWithGoogle can turn into a Firebase credential.
     */
    private final static String webClientId = StringDecoder.decode("",
            "");
    /**
     * Shared by every flow and may be null, so each call site checks it before invoking.
     */
    private SignInCallback callback;

    /**
     * Firebase is signed out first and synchronously, then the Google client sign-out runs
     * asynchronously and the callback fires only when that task completes. If anything throws
     * before the listener is attached, the exception is only printed and the callback never runs.
     */
    public static void signOut(final FragmentActivity activity, final SignOutCallback callback) {
        try {
            // Firebase 인증 해제
            FirebaseAuth.getInstance().signOut();
            // Google 인증 해제
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                    GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(webClientId)
                    .requestEmail()
                    .build();
            GoogleSignIn.getClient(activity, gso).signOut()
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override public void onComplete(Task<Void> task) {
                            if (callback != null) {
                                callback.onComplete();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only launches the picker; the account arrives later through the activity's onActivityResult.
     * If building the client or launching the intent throws, the failure goes to the callback
     * instead of propagating.
     */
    public void startGoogleSignIn(Activity activity) {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(webClientId)
                .requestEmail()
                .build();
        try {
            Intent intent = GoogleSignIn.getClient(activity, gso).getSignInIntent();
            activity.startActivityForResult(intent, RC_SIGN_IN);
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(new Exception(StringDecoder.decode("", "")));
            }
        }
    }

    /**
     * The outcome is read from data by getSignedInAccountFromIntent. A cancelled or failed picker
     * makes getResult throw ApiException, which is passed to the callback unchanged and logged as
     * a failure.
     */
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(context, account);
            } catch (ApiException e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
                BabyEventLogger.logCountry(context, false, e);
            }
        }
    }


    /**
     * Only the account's ID token is used (the access token is null). Both outcomes are logged
     * before the callback runs; on failure the callback gets a new exception, and the Firebase
     * exception is only logged.
     */
    private void firebaseAuthWithGoogle(Context context, GoogleSignInAccount acct) {
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();

        Task<AuthResult> task = firebaseAuth.signInWithCredential(GoogleAuthProvider.getCredential(acct.getIdToken(), null));
        task.addOnSuccessListener(new OnSuccessListener<AuthResult>() {
            @Override
            public void onSuccess(AuthResult authResult) {
                BabyEventLogger.logCountry(context, true, null);
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                BabyEventLogger.logCountry(context, false, e);
                if (callback != null) {
                    callback.onFailure(new Exception(StringDecoder.decode("", "")));
                }
            }
        });
    }

    public void setCallback(SignInCallback callback) {
        this.callback = callback;
    }

    /**
     * Restores a session without UI. A null activity fails immediately, and an already
     * authenticated session succeeds with no network call. Otherwise an anonymous Firebase account
     * is created.
     */
    public void refreshSignIn(final Activity activity) {
        if (activity == null) {
            if (callback != null) {
                callback.onFailure(new Exception(StringDecoder.decode("", "")));
            }
            return;
        }

        if (SessionState.isAuthenticated(activity)) {
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }

        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        Task<AuthResult> task = firebaseAuth.signInAnonymously();
        task.addOnSuccessListener(new OnSuccessListener<AuthResult>() {
            @Override
            public void onSuccess(AuthResult authResult) {
                BabyEventLogger.logCountry(activity, true, null);
                if (activity != null) {
                    // Stores the anonymous uid as the session key, which SignInController later
                    // reads as the old key whose caretaker entries move to the Google account.
                    SessionState.storeKey(activity, SessionState.getAuthUid(activity));
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                BabyEventLogger.logCountry(activity, false, e);
                if (callback != null) {
                    callback.onFailure(new Exception(StringDecoder.decode("", "")));
                }
            }
        });
    }
}
