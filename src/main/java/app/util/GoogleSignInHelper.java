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
import com.google.android.gms.common.api.b_2;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.h_2;

public class GoogleSignInHelper {

    public interface SignInCallback {
        void onSuccess2();
        void onFailure2(Exception e);
    }
    public interface SignOutCallback {
        void onComplete2();
    }
    private static final int RC_SIGN_IN = 7701;
    private final static String webClientId = StringDecoder.decode("",
            "");
    private SignInCallback callback;

    public static void signOut2(final FragmentActivity activity, final SignOutCallback callback) {
        try {
            // Firebase 인증 해제
            FirebaseAuth.getInstance().t();
            // Google 인증 해제
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                    GoogleSignInOptions.s)
                    .d(webClientId)
                    .b()
                    .a();
            GoogleSignIn.getClient(activity, gso).signOut()
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override public void onComplete(Task<Void> task) {
                            if (callback != null) {
                                callback.onComplete2();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startGoogleSignIn(Activity activity) {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.s)
                .d(webClientId)
                .b()
                .a();
        try {
            Intent intent = GoogleSignIn.getClient(activity, gso).b();
            activity.startActivityForResult(intent, RC_SIGN_IN);
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure2(new Exception(StringDecoder.decode("", "")));
            }
        }
    }

    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(b_2.class);
                firebaseAuthWithGoogle(context, account);
            } catch (b_2 e) {
                if (callback != null) {
                    callback.onFailure2(e);
                }
                BabyEventLogger.logCountry(context, false, e);
            }
        }
    }


    private void firebaseAuthWithGoogle(Context context, GoogleSignInAccount acct) {
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();

        Task<h_2> task = firebaseAuth.r(com.google.firebase.auth.D_2.a(acct.a0(), null));
        task.addOnSuccessListener(new OnSuccessListener<h_2>() {
            @Override
            public void onSuccess(h_2 authResult) {
                BabyEventLogger.logCountry(context, true, null);
                if (callback != null) {
                    callback.onSuccess2();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                BabyEventLogger.logCountry(context, false, e);
                if (callback != null) {
                    callback.onFailure2(new Exception(StringDecoder.decode("", "")));
                }
            }
        });
    }

    public void setCallback(SignInCallback callback) {
        this.callback = callback;
    }

    public void refreshSignIn(final Activity activity) {
        if (activity == null) {
            if (callback != null) {
                callback.onFailure2(new Exception(StringDecoder.decode("", "")));
            }
            return;
        }

        if (SessionState.isAuthenticated(activity)) {
            if (callback != null) {
                callback.onSuccess2();
            }
            return;
        }

        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        Task<h_2> task = firebaseAuth.q();
        task.addOnSuccessListener(new OnSuccessListener<h_2>() {
            @Override
            public void onSuccess(h_2 authResult) {
                BabyEventLogger.logCountry(activity, true, null);
                if (activity != null) {
                    SessionState.storeKey(activity, SessionState.getAuthUid(activity));
                }
                if (callback != null) {
                    callback.onSuccess2();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                BabyEventLogger.logCountry(activity, false, e);
                if (callback != null) {
                    callback.onFailure2(new Exception(StringDecoder.decode("", "")));
                }
            }
        });
    }
}
