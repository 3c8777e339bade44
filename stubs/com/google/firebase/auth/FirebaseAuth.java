// Stand-in for Firebase Authentication's FirebaseAuth (firebase-auth is not served): a local,
// in-process sign-in. signInAnonymously gives an anonymous local user (the same one while it stays
// signed in); signInWithCredential gives the local user of that credential (the same id token, the
// same uid). No account server is reached, so users carry no e-mail, name, phone or photo.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<AuthResult> signInAnonymously() {
        if (currentUser == null || !currentUser.isAnonymous()) {
            currentUser = new FirebaseUser(this, UUID.randomUUID().toString(), true);
        }
        return result(currentUser);
    }

    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String uid = UUID.nameUUIDFromBytes((credential.provider + ":" + credential.idToken)
                .getBytes(StandardCharsets.UTF_8)).toString();
        currentUser = new FirebaseUser(this, uid, false);
        return result(currentUser);
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    synchronized void deleted(FirebaseUser user) {
        if (currentUser != null && currentUser.getUid().equals(user.getUid())) {
            currentUser = null;
        }
    }

    private static Task<AuthResult> result(FirebaseUser user) {
        return Tasks.forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }
}
