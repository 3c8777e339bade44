// Stand-in for Firebase Authentication's GoogleAuthProvider (firebase-auth is not served): turns a
// Google id token into a credential for the local, in-process FirebaseAuth.
package com.google.firebase.auth;

public class GoogleAuthProvider {

    public static final String PROVIDER_ID = "google.com";

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(PROVIDER_ID, idToken);
    }
}
