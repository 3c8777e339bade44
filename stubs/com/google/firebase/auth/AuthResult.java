// Stand-in for Firebase Authentication's AuthResult (firebase-auth is not served): the result of a
// sign-in of the local, in-process FirebaseAuth.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
