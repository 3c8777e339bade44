// Stand-in for Firebase Authentication's AuthCredential (firebase-auth is not served): the
// provider and id token that the local, in-process FirebaseAuth signs in with.
package com.google.firebase.auth;

public class AuthCredential {

    final String provider;
    final String idToken;

    AuthCredential(String provider, String idToken) {
        this.provider = provider;
        this.idToken = idToken;
    }
}
